/*
 * Reads result data for a chosen time into a shared three-part buffer off the event thread. After
 * that it asks the frame to repaint its result panes.
 */
package ui;

import graph.DataBufferThreeRaw;

import org.jdesktop.swingworker.SwingWorker;

public class DownloadResultWorker extends SwingWorker<Void, Void> {

    private DataBufferThreeRaw dataBufferThree = null;
    private Long resultTimeSelection = 0l;
    private GabyUIFrame frame = null;

    public DownloadResultWorker(GabyUIFrame frame, DataBufferThreeRaw dataBuffer, Long resultTimeSelection) {
        dataBufferThree = dataBuffer;
        this.resultTimeSelection = resultTimeSelection;
        this.frame = frame;
    }

    @Override
    public Void doInBackground() {

        try {
            dataBufferThree.readData(resultTimeSelection);
        } catch (Exception ex) {
            System.out.println(ex);
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * SwingWorker calls this on the event dispatch thread after doInBackground ends, which makes
     * the repaint call here safe for Swing.
     */
    @Override
    public void done() {
        frame.repaintResultPanes();
    }

    public void initialize(boolean test) {}
}
