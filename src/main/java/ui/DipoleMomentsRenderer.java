/*
 * Draws each cell of a square dipole-moment grid in which row 0 and column 0 are headers and the
 * body holds one value per pair of levels. The level count comes from setNumberOfLevels, and it
 * decides which body cells show a number. Header cells read "hω" followed by their index.
 * Off-diagonal cells inside the level range show their Double value on white. Diagonal cells and
 * cells outside the range stay blank. The same label is reused for every cell, so each call sets
 * text and background again.
 */
package ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DipoleMomentsRenderer extends JLabel implements TableCellRenderer {

    /**
     * Starts at 0, so every body cell counts as out of range and stays blank until a count is set.
     */
    private int numberEnergyLevels = 0;

    public void setNumberOfLevels(int numberLevels) {
        numberEnergyLevels = numberLevels;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // A null value only clears the text and returns before any colour or alignment is set.
        if(value==null) {
            setText("");

            return(this);
        }
        
        setHorizontalAlignment(CENTER);
        Color bgColorGrey = new Color(210, 221, 239);
        Color bgColorWhite = Color.WHITE;
        Color bgColorDiagonal = new Color(169, 193, 232);
        
        setOpaque(true);
               
        // Header cells: with 3 levels, row 0 reads "hω1".."hω3" across and column 0 reads
        // "hω1".."hω3" down; the corner (0,0) stays blank.
        if (row==0 || column==0) {
            setBackground(bgColorDiagonal);
            if (row==0 && column==0)
                setText("");
            else {
                if (row==0) {
                    String text = "h\u03C9";
                    text += Integer.toString(column);
                    setText(text);
                }
                if (column==0) {
                    String text = "h\u03C9";
                    text += Integer.toString(row);
                    setText(text);
                }
            }
        } else {
            // Body cells run from 1 to numberEnergyLevels inclusive, because index 0 is the
            // header; with 3 levels, rows and columns 1..3 count.
            if (row<(numberEnergyLevels+1) && column<(numberEnergyLevels+1)) {
                setBackground(bgColorWhite);
                if (row!=column) {
                    // Off-diagonal values in range must be Doubles, or the cast throws.
                    Double dValue = (Double)value;
                    setText(dValue.toString());                    
                } else {
                    setBackground(bgColorGrey);
                    setText("");
                }
            } else {
                setBackground(bgColorGrey);
                setText("");                
            }
        }
        // Applied last, so every diagonal cell, including the corner, takes the darker header
        // colour over any shade set above.
        if (row==column)
            setBackground(bgColorDiagonal);
        
        return this;
    }    
}
