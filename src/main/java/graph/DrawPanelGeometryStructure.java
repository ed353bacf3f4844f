package graph;

import geometry.GeometryCalc;
import geometry.GeometryGraphData;

import java.awt.Graphics2D;

import ui.GabyUIFrame;

/*
 * Main panel that is used to display all graphic geometry structure
 * chart will be rebuilt after update of the parameters
 * 
 */

public class DrawPanelGeometryStructure extends DrawPanel {

	private GeometryCalc geometryCalc = new GeometryCalc();

	private GabyUIFrame mainFrame = null;

	public DrawPanelGeometryStructure() {

	}

	public DrawPanelGeometryStructure(GabyUIFrame mainFrame) {

		super(mainFrame);

		this.mainFrame = mainFrame;
	}

	@Override
	public void recalcGraphData(Graphics2D gc) {
		recalcGraphData();
	}

	/**
	 * Geometry is recalculated and the chart rebuilt on every paint.
	 */
	public void recalcGraphData() {
		if (mainFrame == null) {
			return;
		}
		
		//calculate geometry parameters and fill geometry tree
		GeometryGraphData geometryGraphData = geometryCalc.calcGeometry(
				mainFrame.geometryHelper.getGeometryCommonParameters(),
				mainFrame, null, true);

		int sliderValue = mainFrame.sliderGeometryGraph.getValue();
		// A slider value of 0 returns before clearing, so the previously built primitives stay on
		// screen.
		if (sliderValue == 0) {
			return;
		}
		geometryGraphData.setSliderSkip(sliderValue);

		// Cleared first so primitives from earlier repaints do not pile up.
		graphicsData.removeAll();

		//build chart based on the geometry tree
		geometryGraph.buildChart(geometryGraphData, mainFrame, graphicsData,
				false, this, sliderValue);

		setLayerInfo(geometryGraphData,
				mainFrame.geometryHelper.getGeometryMap(),
				mainFrame.textField_GraphLayer,
				mainFrame.textField_GraphSublayer,
				mainFrame.textField_GraphIndex,
				mainFrame.textField_GraphLayerType);

	}
}
