/*
 * A JTable that hands every cell to one shared AllowedTransitionsRenderer and seeds that
 * renderer's level count from its model. Setting a new count here updates that single renderer,
 * which covers all cells.
 */
package ui;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class AllowedTransitionsTable extends JTable 
{
	private AllowedTransitionsRenderer allowedTransitionsRenderer = new  AllowedTransitionsRenderer();	
	private int numberEnergyLevels = 0;
	
	
	public AllowedTransitionsTable( ) 
	{
	}

	public AllowedTransitionsTable( TableModel model)
	{
	    super(model);
	    // The model must be an AllowedTransitionsModel, or this cast throws ClassCastException.
	    AllowedTransitionsModel allowedTransitionsModel = (AllowedTransitionsModel) model ;
	    numberEnergyLevels = allowedTransitionsModel.getNumberEnergyLevels();
	    allowedTransitionsRenderer.setNumberOfEnergyLevels( numberEnergyLevels );
	}
	public void setNumberOfEnergyLevels( int numberEnergyLevels )
	{
		this.numberEnergyLevels = numberEnergyLevels;
		allowedTransitionsRenderer.setNumberOfEnergyLevels( numberEnergyLevels );
	}

    /**
     * Returns the same instance for every cell, so renderer state is shared table-wide.
     */
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        return allowedTransitionsRenderer;
    }	 
    public AllowedTransitionsRenderer getAllowedTransitionsRenderer()
    {
    	return allowedTransitionsRenderer;    	
    }
}
