/*
 * Checks a single user-entered number against stored integer or floating-point bounds, and reports
 * a failure to the user. Each check returns true when the value fits. Otherwise it builds a
 * message naming the variable and the stored limits, shows it in a dialog owned by the given frame
 * through JOptionPaneColor, and returns false. Callers therefore only need to stop on false.
 */
package ui;

public class ValueRange
{
	/**
	 * The Integer constructor fills only the Integer pair and the Double constructor only the
	 * Double pair, leaving the other pair null. A check must use the overload matching how the
	 * range was built, since comparing against a null bound unboxes it and throws
	 * NullPointerException.
	 */
	public Integer i_upLimit;
	public Integer i_lowLimit;
	public Double d_upLimit;
	public Double d_lowLimit;
	boolean includeLimit = true;
	
	public ValueRange()
	{
		i_upLimit = null;
		i_lowLimit = null;
		d_upLimit = null;
		d_lowLimit = null;
	}
	
	public ValueRange(Integer low,Integer high)
	{
		i_lowLimit = low;
		i_upLimit = high;
	}
	
	public ValueRange(Double low,Double high)
	{
		d_lowLimit = low;
		d_upLimit = high;	
	}
	
	public boolean checkRange(GabyUIFrame frame,Double value,String variableName)
	{
		// Both bounds are inclusive here, so with limits 0.0 and 1.0 a value of 1.0 passes and
		// 1.0001 fails.
		if(d_lowLimit <= value && value <=d_upLimit)
		{
			return true;
		}
		else
		{
			String msg = "The value of " + variableName + " is out of range\n\n";
			msg += "The value must be in the range (" + d_lowLimit.toString() + ", " + d_upLimit.toString() +")";
			JOptionPaneColor.showMessageDialog(frame, "Value out of range error", msg);
			return false; 
		}		
	}
	
	public boolean checkRange(GabyUIFrame frame,Integer value,String variableName)
	{
		// Same inclusive test on the Integer pair: limits 1 and 5 accept 1 and 5 but reject 6.
		if(i_lowLimit <= value && value <=i_upLimit)
		{
			return true;
		}
		else
		{
			String msg = "The value of " + variableName + " is out of range\n\n";
			msg += "The value must be in the range (" + i_lowLimit.toString() + ", " + i_upLimit.toString() +")";
			JOptionPaneColor.showMessageDialog(frame, "Value out of range error", msg);
			return false; 
		}	
	}
	
	/*
	 * This method checks the range adding the possibility of specifying the inclusion of the limits
	 * of the range: 0 excludes both limits, 1 includes only the lower one, 2 includes only the
	 * upper one and 3 includes both.
	 */
	public boolean checkRange(GabyUIFrame frame,Double value,String variableName,int inclusion)
	{
		// Each matching case returns at once; a failed test breaks to the shared error path. An
		// inclusion code outside 0 to 3 matches no case, so every value is rejected. Example:
		// limits 0.0 and 10.0 with code 1 accept 0.0 but reject 10.0.
		switch(inclusion)
		{
		case 0:
			if(d_lowLimit < value && value < d_upLimit)
				return true;
			break;
		case 1:
			if(d_lowLimit <= value && value < d_upLimit)
				return true;
			break;
		case 2:
			if(d_lowLimit < value && value <= d_upLimit)
				return true;
			break;
		case 3:
			if(d_lowLimit <= value && value <= d_upLimit)
				return true;
			break;
		}
	
		// The message always prints the limits in parentheses, whatever the inclusion code chosen.
		String msg = "The value of " + variableName + " is out of range\n\n";
		msg += "The value must be in the range (" + d_lowLimit.toString() + ", " + d_upLimit.toString() +")";
		JOptionPaneColor.showMessageDialog(frame, "Value out of range error", msg);
		return false; 
	}
	
	public boolean checkRange(GabyUIFrame frame,Integer value,String variableName,int inclusion)
	{
		// Same scheme as the Double version, applied to the Integer pair: limits 0 and 10 with
		// code 2 reject 0 and accept 10.
		switch(inclusion)
		{
		case 0:
			if(i_lowLimit < value && value < i_upLimit)
				return true;
			break;
		case 1:
			if(i_lowLimit <= value && value < i_upLimit)
				return true;
			break;
		case 2:
			if(i_lowLimit < value && value <= i_upLimit)
				return true;
			break;
		case 3:
			if(i_lowLimit <= value && value <= i_upLimit)
				return true;
			break;
		}			
	
		String msg = "The value of " + variableName + " is out of range\n\n";
		msg += "The value must be in the range (" + i_lowLimit.toString() + ", " + i_upLimit.toString() +")";
		JOptionPaneColor.showMessageDialog(frame, "Value out of range error", msg);
		return false; 
	}
	
	/*
	 * Checks only the upper limit: 0 excludes it, 1 includes it.
	 */
	public boolean checkRangeLess(GabyUIFrame frame, Double value, String variableName, int inclusion)
	{
		// Only the upper bound is compared, so the lower bound may be null here; codes other than
		// 0 or 1 reject every value.
		switch(inclusion)
		{
		case 0:
			if(value < d_upLimit)
				return true;
			break;
		case 1:
			if(value <= d_upLimit)
				return true;
			break;		
		}			
	
		String msg = "The value of " + variableName + " is out of range\n\n";
		// Plain concatenation rather than toString() prints a null lower limit as null instead of
		// throwing.
		msg += "The value must be in the range (" + d_lowLimit + ", " + d_upLimit +")";
		JOptionPaneColor.showMessageDialog(frame, "Value out of range error", msg);
		return false; 
	}
	
	/*
	 * Checks only the lower limit: 0 excludes it, 1 includes it.
	 */
	public boolean checkRangeMore(GabyUIFrame frame, Double value, String variableName, int inclusion)
	{
		// Only the lower bound is compared, so the upper bound may be null. Example: low 0.0 with
		// code 0 rejects 0.0 and accepts 0.5.
		switch(inclusion)
		{
		case 0:
			if(d_lowLimit < value)
				return true;
			break;			
		case 1:
			if(d_lowLimit <= value)
				return true;
			break;		
		}			
	
		String msg = "The value of " + variableName + " is out of range\n\n";
		msg += "The value must be in the range (" + d_lowLimit + ", " + d_upLimit +")";
		JOptionPaneColor.showMessageDialog(frame, "Value out of range error", msg);
		return false; 
	}
	
	public boolean checkRangeLess(GabyUIFrame frame,Integer value,String variableName, int inclusion)
	{
		switch(inclusion)
		{
		case 0:
			// Integer counterpart of the upper-only check: high 5 with code 0 accepts 4 and
			// rejects 5.
			if(value < i_upLimit)
				return true;
			break;
		case 1:
			if(value <= i_upLimit)
				return true;
			break;		
		}			
	
		String msg = "The value of " + variableName + " is out of range\n\n";
		msg += "The value must be in the range (" + i_lowLimit + ", " + i_upLimit +")";
		JOptionPaneColor.showMessageDialog(frame, "Value out of range error", msg);
		return false; 
	}
	
	public boolean checkRangeMore(GabyUIFrame frame,Integer value,String variableName,int inclusion)
	{
		switch(inclusion)
		{
		case 0:
			// Integer counterpart of the lower-only check: low 1 with code 1 accepts 1 and rejects
			// 0.
			if(i_lowLimit < value)
				return true;
			break;			
		case 1:
			if(i_lowLimit <= value)
				return true;
			break;		
		}			
	
		String msg = "The value of " + variableName + " is out of range\n\n";
		msg += "The value must be in the range (" + i_lowLimit + ", " + i_upLimit +")";
		JOptionPaneColor.showMessageDialog(frame, "Value out of range error", msg);
		return false; 
	}

}
