/*
 * JTable that draws every cell with one shared TransverseDephasingRatesRenderer and passes the
 * level count on to it, so the renderer knows which square of cells is active.
 */
package ui;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TransverseDephasingRatesTable extends JTable {
	private TransverseDephasingRatesRenderer transverseDephasingRatesRenderer = new TransverseDephasingRatesRenderer();
	private int numberLevels = GabyUIFrame.MIN_NUMBER_LEVELS;
	
	public TransverseDephasingRatesTable () {
		super ();
	}
	
	public TransverseDephasingRatesTable(TableModel model) {
		super(model);
	}
	
	public void setNumberOfLevels (int numberLevels) {
		this.numberLevels = numberLevels;
		// The renderer's copy of the count decides which cells paint as active; no repaint is
		// requested here.
		transverseDephasingRatesRenderer.setNumberOfLevels(numberLevels);
	}
	
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return transverseDephasingRatesRenderer;
	}
	
	public TransverseDephasingRatesRenderer getTransverseDephasingRatesRenderer () {
		return transverseDephasingRatesRenderer;
	}
}
