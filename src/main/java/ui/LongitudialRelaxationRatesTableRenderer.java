/*
 * Paints each cell of a level-by-level rate grid as a centred, opaque label. Its colour and text
 * depend on the cell's position, the current number of levels, and the frame's transition and
 * degeneracy models. Row 0 and column 0 are headers showing the level index. Cells inside the
 * active square show the value, an "x" or nothing, and cells outside it are greyed. setFrame must
 * be called before rendering.
 */
package ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LongitudialRelaxationRatesTableRenderer extends JLabel
		implements TableCellRenderer {
		 
	/**
	 * Size of the active square; a cell whose row or column index exceeds this value is painted
	 * grey and blank.
	 */
	private int numberLevels = GabyUIFrame.MIN_NUMBER_LEVELS;
	private GabyUIFrame frame = null;
	
	public LongitudialRelaxationRatesTableRenderer() {
	}
	
	public void setFrame (GabyUIFrame frame) {
		this.frame = frame;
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
		final Color bgColorPink = new Color(247, 232, 248);
		final Color bgColorDiagonal = new Color(169, 193, 232);
		
		this.setOpaque(true);
		
		// Without a frame there is no model to consult, so the label keeps whatever background it
		// last had and shows no text.
		if (frame == null) {
			this.setText("");
			return this;
		}
		AllowedTransitionsModel allowedTransitionsModel = frame.getAllowedTransitionsModel();
		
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
			// Index 0 is the header, so levels 1..numberLevels sit at indices 1..numberLevels;
			// with numberLevels 3, cell (3,2) is active and (4,2) is grey.
			if ((row < (numberLevels + 1)) && (column < (numberLevels + 1))) {
				this.setBackground(bgColorWhite);
				if (row != column) {
					Double bVal = (Double) value;
					if (allowedTransitionsModel.allowedTransitionBetweenLevels(
							row, column)) {
						if (bVal == null)
							this.setText("");
						else
							this.setText(bVal.toString());
					} else {
						// A pair with no allowed transition still shows its value, on pink, when
						// the two levels are degenerate; otherwise it is marked x.
						if (frame.getLevelConfigrationModel().isLevelsDegenerated(row, column)) {
							this.setBackground(bgColorPink);
							if (bVal == null)
								this.setText("");
							else
								this.setText(bVal.toString());
						} else {
							this.setText("x");
						}
					}
				} else {
					this.setBackground(bgColorGrey);
					this.setText("");
				}
			} else {
				this.setBackground(bgColorGrey);
				this.setText("");
			}
		}
		// Applied last, so every (k,k) cell, the header corner included, ends up with the diagonal
		// colour instead of grey or white.
		if (row == column) {
			this.setBackground(bgColorDiagonal);
		}
		
		return this;
	}
}
