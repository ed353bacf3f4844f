/*
 * Holds a minimum and maximum value and builds such pairs from an interval, collapsing an interval
 * about one delta wide to its midpoint.
 */
package graph;

public class PairDots {
	private Double minValue = null;
	private Double maxValue = null;
	public PairDots() {
		
	}
	public PairDots(Double minValue, Double maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	public Double getMinValue() {
		return minValue;
	}
	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}
	public Double getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}
	
	/**
	 * Example: min 0, max 10 and delta 10 give diffAbs 0, which is below 0.1, so the result is (5,
	 * 5). Delta 5 gives diffAbs 5 and the result is (0, 10). A zero-width interval never passes
	 * the strict test, and null arguments throw on unboxing.
	 */
	public static PairDots makePairDots(Double yIntervalMin, Double yIntervalMax, Double yIntervalDelta) {
		Double delta = Math.abs(yIntervalDelta);
		Double yIntervalAmplitude = yIntervalMax - yIntervalMin;
		Double amplitude = Math.abs(yIntervalAmplitude);
		Double diffAbs = Math.abs(amplitude - delta); 
		// interval spans about one delta: collapse both dots to its middle
		if (diffAbs < amplitude/100) {
			Double y = (yIntervalMax + yIntervalMin)/2;
			return new PairDots(y, y);
		} else {
			return new PairDots(yIntervalMin, yIntervalMax);
		}
	}
	
	/**
	 * Copies the two values into new Double objects. It throws NullPointerException if either
	 * value is unset.
	 */
	@Override
	public PairDots clone() {
		return new PairDots(Double.valueOf(minValue.doubleValue())
				, Double.valueOf(maxValue.doubleValue()));
	}
	
	/**
	 * Unboxes both values, so an unset value throws NullPointerException.
	 */
	@Override
	public String toString() {
		String output = new StringBuilder()
		.append("Min Value = ").append(minValue.doubleValue()).append("\n")
		.append("Max Value = ").append(maxValue.doubleValue()).toString();
		return output; 
	}
}
