/*
 * On every repaint, empties the primitives and has a new LevelConfigurationGraph rebuild them from
 * the frame. It then relabels the frame's diagram button to Back and puts back the default cursor,
 * so a frame must have been supplied.
 */
package graph;

import java.awt.Cursor;
import java.awt.Graphics2D;

import velritix.LevelConfigurationGraph;

import ui.GabyUIFrame;

public class DrawPanelLevelConfiguration extends DrawPanel {

	private GabyUIFrame mainFrame = null;

	public DrawPanelLevelConfiguration() {

	}

	public DrawPanelLevelConfiguration(GabyUIFrame mainFrame) {

		super(mainFrame);

		this.mainFrame = mainFrame;
	}

	@Override
	public void recalcGraphData(Graphics2D gc) {
		graphicsData.removeAll();

		LevelConfigurationGraph levelConfigurationGraph = new LevelConfigurationGraph();

		levelConfigurationGraph.buildChart(gc, mainFrame, graphicsData, false,
				this);

		mainFrame.btnShowDiagram.setText("Back");

		mainFrame.btnShowDiagram.repaint();
		mainFrame.setCursor(Cursor.getDefaultCursor());
	}
}
