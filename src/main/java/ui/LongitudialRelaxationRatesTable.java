/*
 * Displays a table model through one shared renderer that is returned for every cell. Setting the
 * level count or the owning frame here also forwards it to that renderer, keeping the table and
 * renderer in step.
 */
package ui;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class LongitudialRelaxationRatesTable extends JTable {

	private LongitudialRelaxationRatesTableRenderer longitudialRelaxationRatesTableRenderer = 
			                             new LongitudialRelaxationRatesTableRenderer();
	/**
	 * Kept alongside the renderer's copy; both change only through setNumberOfLevels.
	 */
	private int numberLevels = GabyUIFrame.MIN_NUMBER_LEVELS;
	private GabyUIFrame frame = null;
	
	public LongitudialRelaxationRatesTable() {
		super();
	}

	public LongitudialRelaxationRatesTable(
			TableModel model) {
		super(model);
	}

	public void setNumberOfLevels(int numberLevels) {
		this.numberLevels = numberLevels;
		longitudialRelaxationRatesTableRenderer.setNumberOfLevels(numberLevels);
	}

	public void setFrame(GabyUIFrame frame) {
		this.frame = frame;
		longitudialRelaxationRatesTableRenderer.setFrame(frame);
	}

	/**
	 * The same renderer instance serves every row and column, whatever the column's class.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
	    return longitudialRelaxationRatesTableRenderer;
	}
	
	public LongitudialRelaxationRatesTableRenderer getLongitudialRelaxationRatesTableRenderer() {
		return longitudialRelaxationRatesTableRenderer;
	}

}
