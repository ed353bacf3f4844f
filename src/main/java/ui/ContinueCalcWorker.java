/*
 * Copies the files for a chosen result time on a worker thread. When that finishes, it starts the
 * frame's prepare-and-run step, but only if the copy threw nothing.
 */
package ui;

import graph.DataBufferThreeRaw;

import org.jdesktop.swingworker.SwingWorker;

public class ContinueCalcWorker extends SwingWorker<Void, Void>
{
	private DataBufferThreeRaw dataBufferThree = null;
	private Integer resultTimeSelection = 0;
	private GabyUIFrame frame = null;
	/**
	 * volatile so done, which runs on the Swing event thread, sees a value set by the worker
	 * thread.
	 */
	private volatile boolean copyFailed = false;
	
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
			copyFailed = true;
		}

		return null;
	}	
	
    @Override
	public void done()
    {
		if (!copyFailed)
		{
			frame.prepareExecutableDataAndRun();
		}
    }
    
	public void initialize(boolean test)
    {
    	
    }
}
