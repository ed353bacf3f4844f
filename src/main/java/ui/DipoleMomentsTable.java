/*
 * A JTable that sends every cell to one shared DipoleMomentsRenderer and keeps that renderer's
 * level count equal to its own.
 */
package ui;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class DipoleMomentsTable extends JTable {
    private DipoleMomentsRenderer dipoleMomentsRenderer = new DipoleMomentsRenderer();
    private int numberEnergyLevels = 0;


    public DipoleMomentsTable() {
        super();
    }

    public DipoleMomentsTable(TableModel model) {
        super(model);
        // This constructor needs a DipoleMomentsModel; any other model throws ClassCastException
        // here.
        DipoleMomentsModel dipoleMomentsModel = (DipoleMomentsModel)model;
        numberEnergyLevels = dipoleMomentsModel.getNumberEnergyLevels();
        dipoleMomentsRenderer.setNumberOfLevels(numberEnergyLevels);
    }

    /**
     * Sets the level count on the renderer as well, so the cells repaint with the new range.
     */
    public void setNumberOfEnergyLevels(int numberEnergyLevels) {
        this.numberEnergyLevels = numberEnergyLevels;
        dipoleMomentsRenderer.setNumberOfLevels(numberEnergyLevels);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return dipoleMomentsRenderer;
    }

    public DipoleMomentsRenderer getDipoleMomentsTableRenderer() {
        return dipoleMomentsRenderer;
    }

}
