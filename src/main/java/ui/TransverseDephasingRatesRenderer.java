/*
 * Renders the dephasing grid as centred, opaque labels. Row 0 and column 0 show level numbers as
 * headers. Off-diagonal cells inside the active numberLevels square show their value on white.
 * Every other cell is blank on grey.
 */
package ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TransverseDephasingRatesRenderer extends JLabel
		implements TableCellRenderer {
		 
	private int numberLevels = GabyUIFrame.MIN_NUMBER_LEVELS;
	
	public TransverseDephasingRatesRenderer() {
	}
	
	public void setNumberOfLevels (int numberLevels) {
		this.numberLevels = numberLevels;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		// Alignment
		this.setHorizontalAlignment(JLabel.CENTER);
		
		// Background color
		final Color bgColorGrey = new Color(210, 221, 239);
		final Color bgColorWhite = Color.WHITE;
		final Color bgColorDiagonal = new Color(169, 193, 232);
		
		this.setOpaque(true);
		
		if ((row == 0) || (column == 0)) {
			this.setBackground(bgColorDiagonal);
			if ((row == 0) && (column == 0))
				this.setText(" j \\ i");
			else {
				if (row == 0) {
					this.setText(new Integer(column).toString());
				}
				if (column == 0) {
					this.setText(new Integer(row).toString());
				}
			}
		} else {
			// Index 0 is the header, so with numberLevels 3 the active square covers rows and
			// columns 1 to 3.
			if ((row < (numberLevels + 1)) && (column < (numberLevels + 1))) {
				this.setBackground(bgColorWhite);
				if (row != column) {
					Double dValue = (Double) value;
	
					this.setText(dValue.toString());				
				} else {
					this.setBackground(bgColorGrey);
					this.setText("");
				}
			} else {
				this.setBackground(bgColorGrey);
				this.setText("");
			}
		}
		// Runs after the branches above, so diagonal cells, the header corner included, get the
		// header colour instead of grey.
		if (row == column) {
			this.setBackground(bgColorDiagonal);
		}
		
		return this;
	}
}
