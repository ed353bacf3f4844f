/*
 * Holds two sets of level numbers and answers whether a pair of levels spans them, with one level
 * in each set, in either order.
 */
package ui;

import java.util.Set;
import java.util.TreeSet;

public class PairSets {
	
	private Set<Integer> energyLowSet = null;
	private Set<Integer> energyHighSet = null;
	
	public PairSets () {
		energyLowSet = new TreeSet<Integer>();
		energyHighSet = new TreeSet<Integer>();	
	}	
	public PairSets (Set<Integer> low, Set<Integer> high) {
		this.energyLowSet = low;
		this.energyHighSet = high;
	}
	public Set<Integer> getEnergyLowSet() { return energyLowSet; }
	public Set<Integer> getEnergyHighSet() { return energyHighSet; }
	/**
	 * If level1 is in the low set, only the high set is searched for level2, even when level1 also
	 * belongs to the high set.
	 */
	public boolean contains (int level1, int level2) {
		if (containsLowSet(level1)) {
			if (containsHighSet(level2))
				return true;
		} else if (containsHighSet(level1)) {
			if (containsLowSet(level2))
				return true;
		}
		return false;
	}
	
	private boolean containsLowSet (int level) {
		for (Integer intLevel: energyLowSet) {
			if (intLevel == level)
				return true;
		}
		return false;
	}
	private boolean containsHighSet (int level) {
		for (Integer intLevel: energyHighSet) {
			if (intLevel == level)
				return true;
		}
		return false;
	}
}
