/*
 * Draws a line chart of (x, y) samples from GeometryGraphData into a Primitive tree for a
 * DrawPanel, and marks spatial points on it as small red squares. buildChart reads the thinned
 * data and finds its value range. It then derives the vertical scale and offset and adds one
 * Primitive per drawn sample, plus one marker per matching spatial point. realHeight, graphOffset,
 * minValueY and scaleY are kept from the last buildChart call, so restoreValueY and
 * convertRealValueToGraphY map between panel pixels and values only after buildChart has run on
 * the current panel.
 */
package geometry;

import graph.DrawPanel;
import graph.DrawPanelGeometryStructure;
import graph.DrawPanelInitialPoint;
import graph.Primitive;
import graph.Shapes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ui.GabyUIFrame;
import ui.GeometryData;

public class GeometryGraph {
	
 	/**
 	 * Panel height in pixels at the last buildChart; both Y conversions measure from this bottom
 	 * edge.
 	 */
 	private int realHeight = 0;
 	int scrollWindowHeight = 75;
 	
 	private double minValueX = 0.0;
 	private double maxValueX = 0.0;
 	private double minValueY = 0.0;
 	private double maxValueY = 0.0;
 	
 	/**
 	 * Empty band above and below the plot: a tenth of the panel height each, since the plot itself
 	 * uses 80% of it.
 	 */
 	private int graphOffset = 0;
 	
 	/**
 	 * Pixels per data unit, rebuilt on every buildChart; null before the first call, so the Y
 	 * conversions throw NullPointerException on unboxing until then.
 	 */
 	private Double scaleX = null;
 	private Double scaleY = null;
 	
 	private GeometryCalc geometryCalc = new GeometryCalc();
 	
	public void buildChart(
			GeometryGraphData geometryGraphData,
			GabyUIFrame mainFrame,
			Primitive grdata, 
			boolean clearGraph, 
			DrawPanel panelDraw,
			int skipValuesNumber
	) {
 		Map<String, GeometryData> geometryMap = mainFrame.geometryHelper.getGeometryMap();
		
		int inputPulseNumber = -1;
 		
 		int drawPanelType = -1;
 		// Each spatial point's type is compared with this value below, so each panel kind shows
 		// only its own points; other panels keep -1.
 		if (panelDraw instanceof DrawPanelGeometryStructure)
 			drawPanelType = 1;
 		else if (panelDraw instanceof DrawPanelInitialPoint) {
 			drawPanelType = 2;
 			// A selected index of -1 leaves the pulse filter below switched off.
 			if (mainFrame != null)
 				inputPulseNumber = mainFrame.comboBoxPulseNumber.getSelectedIndex();
 		}
 	
 		// Both limited getters thin with the same step, so index k in data and supportingData is
 		// the same sample; getSkip is read after them because they are what set it.
 		ArrayList<ArrayList<Double>> data = geometryGraphData.getGraphDataLimited();
 		ArrayList<ArrayList<Integer>> supportingData = geometryGraphData.getSupportingGraphDataLimited();
 		int skip = geometryGraphData.getSkip();
 		int sliderSkip = geometryGraphData.getSliderSkip();

 		Set<GeometryData.SpatialPointsPair> drawnPoints = new HashSet<GeometryData.SpatialPointsPair>();
 		
 		int dataSize = data.size();
 		realHeight = panelDraw.getHeight();
 		// With a 500-pixel panel the plot height is 400 and graphOffset is 50.
 		Double newHeight = ((double)realHeight) * 0.8;
 		int height = newHeight.intValue();
 		graphOffset = (realHeight - height) / 2;
 		int width = panelDraw.getWidth();
 		
 		Dimension prefSize = panelDraw.getPreferredSize();
 		panelDraw.getSize();
 		// Preferred width is one pixel per thinned sample so a scroll pane can show the whole
 		// series; the height is read again after setSize.
 		if (prefSize.width != dataSize) {
 			Dimension ns = new Dimension(dataSize, realHeight);
 			panelDraw.setPreferredSize(ns);
 			panelDraw.setSize(ns);
 		}
 		
 		realHeight = panelDraw.getHeight();
  		
 		minValueX = 0.0;
 		maxValueX = 0.0;
 		minValueY = 0.0;
 		maxValueY = 0.0;
 		boolean first = true;
 		// With empty data the loop does nothing, all bounds stay 0.0 and both scales become 0.0.
 		for (ArrayList<Double> pair : data) {
 			Double x = pair.get(0);
 			Double y = pair.get(1);
 			if (first) {
 				minValueX = x;
 				maxValueX = x;
 				minValueY = y;
 				maxValueY = y;
 				first = false;
 			}
 			else {
	 	 		if (x > maxValueX)	maxValueX = x;
	 	 		if (x < minValueX)	minValueX = x;
	 	 		if (y > maxValueY)	maxValueY = y;
	 	 		if (y < minValueY)	minValueY = y;
 			}
 		}

 		Double amplitudeX = maxValueX - minValueX;
 		scaleX = null;
 		// A constant series has zero range, so the scale comes from twice the value to avoid
 		// dividing by zero; e.g. all y = 2 with height 400 gives scaleY 100, and each point still
 		// lands at the bottom of the plot because value minus minimum is 0.
 		if (amplitudeX != 0.0) {
 			scaleX = width / amplitudeX;
 		}
 		else if (minValueX != 0.0)
 			scaleX = width / (minValueX * 2.0);
 		else
 			scaleX = 0.0;
 	
 		Double amplitudeY = maxValueY - minValueY;
 		scaleY = null;
 		if (amplitudeY != 0.0)
 			scaleY = height / amplitudeY;
 		else if (minValueY != 0.0)
 			scaleY = height / (minValueY * 2.0);
 		else
 			scaleY = 0.0;
 		
 		Color color = new Color(0, 0, 0);
 		Color backColor = new Color(0, 0, 0);
  		// clearGraph turns the base colors white, but the line color is set to blue for every
  		// sample below, so only backColor keeps this choice.
  		if (clearGraph) {
 			color = new Color(255, 255, 255);
 			backColor = new Color(255, 255, 255);
 		}
 		 		
 		Integer xLast = null;
 		Integer yLast = null;
 			
 		int xCoord = 0;
 		// skipValuesNumber must be at least 1; xCoord counts drawn samples, so the horizontal
 		// pixel is that counter, one pixel per drawn sample.
 		for (int k = 0; k < data.size(); k += skipValuesNumber) {
 			ArrayList<Double> pair = data.get(k);
 			ArrayList<Integer> supportValues = supportingData.get(k);
 			Integer layer = supportValues.get(0);
 			Integer sublayer = supportValues.get(1);
 			String key = createKey(layer, sublayer);
 			// The lookup uses createKey's padded format, so the geometry map needs an entry for
 			// every layer and sublayer pair in the data.
 			GeometryData geometryData = geometryMap.get(key);
 			int type = geometryData.getType();
 			int thickness = geometryCalc.calcThicknessFromLayerSublayer(mainFrame, layer, sublayer);
 			
 			color = new Color(0, 0, 255);
 			
 			Double xd = (pair.get(0) - minValueX) * scaleX;
 			Double yd = (pair.get(1) - minValueY) * scaleY;
 			Integer x = xCoord;
 			// Screen y grows downward, so the value is flipped: with realHeight 500 and offset 50,
 			// the minimum lands at 450 and the maximum at 50.
 			Integer y = realHeight - yd.intValue() - graphOffset;
 			
 			Primitive g1 = null;
 			
 			// The first drawn sample becomes a 1x1 rectangle; later ones become lines from the
 			// previous point, whose Dimension carries the signed step and can be negative.
 			if (xLast == null) {
 				g1 = new Primitive(Shapes.RECTANGLE, grdata, new Point(x, y));
 				g1.setTransparency(0.001f);
 				g1.setBackgroundColor(backColor);
 				g1.setDimension(new Dimension(1, 1));
 				g1.setBorderThickness(1);
 				g1.setBorderColor(color);
 			}
 			else {
 				Integer x2 = x - xLast;
 				Integer y2 = y - yLast;
 				
 				g1 = new Primitive(Shapes.LINE, grdata, new Point(xLast, yLast));
 				g1.setTransparency(0.001f);
 				g1.setBackgroundColor(backColor);
 				g1.setDimension(new Dimension(x2, y2));
 				g1.setBorderThickness(1);
 				g1.setBorderColor(color);
 			}
 			grdata.add(g1);
 			
 			if (geometryData.hasSpatialPoints()) {
 	 			// xCoord times the combined thinning step recovers the position in the unthinned
 	 			// series, and that step is also the window width; e.g. xCoord 10 with skip 2 and
 	 			// sliderSkip 3 asks for index 60 with span 6.
 	 			ArrayList<GeometryData.SpatialPointsPair> pairs = geometryData.getSpatialPointsAtX2(xCoord * skip * sliderSkip, skip * sliderSkip);
 	 			for (GeometryData.SpatialPointsPair spatialPair : pairs) {
 	 	 			// drawnPoints keeps a point returned for several neighbouring samples from
 	 	 			// being drawn twice; on the initial-point panel, points from another pulse are
 	 	 			// skipped while a pulse is selected.
 	 	 			if (drawPanelType == spatialPair.getType() && !drawnPoints.contains(spatialPair)) {
 	 	 				if (drawPanelType == 2 && inputPulseNumber != -1 && spatialPair.getInputPulseNumber() != inputPulseNumber)
 	 	 					continue;
 	 	 				
		 	 			color = new Color(255, 0, 0);
		 	 			g1 = new Primitive(Shapes.RECTANGLE, grdata, new Point(x - 2, y - 2));
		 	 			g1.setTransparency(0.001f);
		 	 			g1.setBackgroundColor(color);
		 	 			g1.setDimension(new Dimension(3, 3));
		 	 			g1.setBorderThickness(1);
		 	 			g1.setBorderColor(color);
		 	 			// The marker carries its spatial point and the owning GeometryData, and
		 	 			// its clicked state mirrors the point's selection.
		 	 			g1.setSourceObject(spatialPair);
		 	 			g1.setSourceObjectContainer(geometryData);
		 	 			g1.setClicked(spatialPair.getSelected());
		 	 			grdata.add(g1);
		 	 			
		 	 			drawnPoints.add(spatialPair);
	 	 			}
	 	 		}
 			}
 			
 			xLast = x;
 			yLast = y;
 			xCoord++;
 		}
 		
	}

	/**
	 * Create key for storing geometry params objects: "layerAsFiveDigits:sublayerAsFiveDigits"
	 */
	private String createKey(Integer layer, Integer sublayer) {
    	// Both numbers are zero-padded to five digits: layer 3 and sublayer 12 give "00003:00012".
    	String pattern = "00000";
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        String sLayer = myFormatter.format(layer);
        String sSublayer = myFormatter.format(sublayer);
        String key = sLayer + ":" + sSublayer;
		return key;
	}

	/**
	 * Inverts convertRealValueToGraphY using the scale from the last buildChart; when scaleY is
	 * 0.0 the double division yields an infinite or NaN value.
	 */
	public Double restoreValueY(int graphValueY) {
		int valueY = realHeight - graphValueY - graphOffset;
		Double realValueY = (valueY / scaleY) + minValueY;
		return realValueY;
	}

	public Integer convertRealValueToGraphY(Double y) {
		Double valueY = (y - minValueY) * scaleY;
		// The pixel is truncated by intValue, so a round trip through restoreValueY can differ by
		// up to one pixel's worth of value.
		Integer graphY = realHeight - valueY.intValue() - graphOffset;
		return graphY;
	}

}
