package ui;

import graph.DataBufferThreeRaw;

import org.jdesktop.swingworker.SwingWorker;

public class ContinueCalcWorker extends SwingWorker<Void, Void>
{
	private DataBufferThreeRaw dataBufferThree = null;
	private Integer resultTimeSelection = 0;
	private GabyUIFrame frame = null;
	
	public ContinueCalcWorker(GabyUIFrame frame, DataBufferThreeRaw dataBuffer, Integer resultTimeSelection)
	{
		super();
		dataBufferThree = dataBuffer;
		this.resultTimeSelection = resultTimeSelection;
		this.frame = frame;
	}	
	
	
	@Override
	public Void doInBackground()
	{
		try
		{
			// Copy the files for the selected result time
            dataBufferThree.copyFiles(resultTimeSelection);
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}

		return null;
	}	
	
    @Override
	public void done()
    {
		frame.prepareExecutableDataAndRun();
    }
    
	public void initialize(boolean test)
    {
    	
    }
}
