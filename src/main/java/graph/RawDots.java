/*
 * Holds a minimum, a maximum and an interval delta as boxed doubles that start null, and merges
 * other instances into itself by widening the range and adding up the deltas.
 */
package graph;

public class RawDots {
	
	private Double minValue = null;;
	private Double maxValue = null;;
    private Double yIntervalDelta = null;;
    
    public RawDots() {		
	}

	/**
	 * Each argument is unboxed, so a null one throws NullPointerException.
	 */
	public RawDots(Double minValue, Double maxValue, Double yIntervalDelta) {
		this.minValue = minValue.doubleValue();
		this.maxValue= maxValue.doubleValue();
		this.yIntervalDelta = yIntervalDelta.doubleValue();
	}
	    
	/**
	 * Widens the range to cover rawDots and adds its delta, e.g. (2, 8, 1) merged with (0, 5, 3)
	 * becomes (0, 8, 4). While minValue is still null the values are copied instead; rawDots must
	 * have all three values set.
	 */
	public void summarize(RawDots rawDots) {
		if (minValue != null) {
			if (rawDots.getMinValue() < minValue)
				minValue = rawDots.getMinValue().doubleValue();
			if (rawDots.getMaxValue() > maxValue)
				maxValue = rawDots.getMaxValue().doubleValue();
			yIntervalDelta += rawDots.getyIntervalDelta();
		}
		else {
			minValue = rawDots.getMinValue().doubleValue();
			maxValue = rawDots.getMaxValue().doubleValue();
			yIntervalDelta = rawDots.getyIntervalDelta().doubleValue();
		}
	}

	public Double getyIntervalDelta() {
		return yIntervalDelta;
	}

	public void setyIntervalDelta(Double yIntervalDelta) {
		this.yIntervalDelta = yIntervalDelta.doubleValue();
	}

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue.doubleValue();
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue.doubleValue();
	}
	
	@Override
	public RawDots clone(){
		// Goes through the three-argument constructor, so all three fields must be non-null.
		return new RawDots(minValue, maxValue, yIntervalDelta);
	}
	
	@Override
	public String toString() {
		String output = "Min Value = " + minValue.doubleValue() + "\nMax Value = " + 
				maxValue.doubleValue() + "\nIntervalDelta = " + yIntervalDelta.doubleValue();
				
		return output;
	}
	
	void checkCorrect() {
		double ampl = Math.abs(maxValue - minValue);
		if (ampl < Math.abs(yIntervalDelta)) {
			int i = 0;
		}
	}
}
