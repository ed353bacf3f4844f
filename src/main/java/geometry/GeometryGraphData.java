/*
 * Collects chart samples as [x, y] pairs and, in a parallel list, [layer, sublayer, discretization
 * index] triples, with entry k of each describing the same sample. The limited getters thin both
 * lists to about prefferedSize entries by keeping every skip-th entry, and they store that step in
 * skip. Callers read skip afterwards to map thinned positions back to original indices.
 */
package geometry;

import java.util.ArrayList;

public class GeometryGraphData {
	
	private ArrayList<ArrayList<Double>> graphData = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Integer>> supportingGraphData = new ArrayList<ArrayList<Integer>>();
	
	/**
	 * Thinning threshold: 7500 entries give skip 2 and keep 3750 entries, while 4000 entries give
	 * skip 1 and return the full list.
	 */
	private int prefferedSize = 3000;
	private int skip = 1;
	private int sliderSkip = 1;

	public int getSliderSkip() {
		return sliderSkip;
	}

	public void setSliderSkip(int sliderSkip) {
		this.sliderSkip = sliderSkip;
	}

	public int getSkip() {
		return skip;
	}

	public void addPair(Double discr, Double refr) {

		ArrayList<Double> pair = new ArrayList<Double>();
		pair.add(discr);
		pair.add(refr);
		
		graphData.add(pair);
	}

	public void addSupportingData(Integer layer, Integer sublayer, Integer sublayerDiscretizationIndex) {

		ArrayList<Integer> triple = new ArrayList<Integer>();
		triple.add(layer);
		triple.add(sublayer);
		triple.add(sublayerDiscretizationIndex);
		
		supportingGraphData.add(triple);
	}
	
	public ArrayList<ArrayList<Double>> getGraphData() {
		return graphData;
	}

	public ArrayList<ArrayList<Double>> getGraphDataLimited() {
		int size = getGraphDataSize();
		// skip changes only when the list exceeds prefferedSize; otherwise it keeps its earlier
		// value and the stored list itself is returned, not a copy.
		if (size > prefferedSize) {
			skip = size / prefferedSize;
			if (skip == 0)
				skip = 1;
			if (skip > 1) {
				ArrayList<ArrayList<Double>> graphDataLimited = new ArrayList<ArrayList<Double>>();
				for (int k = 0; k < size; k += skip) {
					graphDataLimited.add(graphData.get(k));
				}
				return graphDataLimited;
			}
		}
		return graphData;
	}

	/**
	 * Uses the same rule as getGraphDataLimited, so both lists give the same step when they have
	 * the same length.
	 */
	public ArrayList<ArrayList<Integer>> getSupportingGraphDataLimited() {
		int size = supportingGraphData.size();
		if (size > prefferedSize) {
			skip = size / prefferedSize;
			if (skip == 0)
				skip = 1;
			if (skip > 1) {
				ArrayList<ArrayList<Integer>> graphDataLimited = new ArrayList<ArrayList<Integer>>();
				for (int k = 0; k < size; k += skip) {
					graphDataLimited.add(supportingGraphData.get(k));
				}
				return graphDataLimited;
			}
		}
		return supportingGraphData;
	}

	public ArrayList<ArrayList<Integer>> getSupportingGraphData() {
		return supportingGraphData;
	}
	
	public int getGraphDataSize() {
		return graphData.size();
	}
	
}
