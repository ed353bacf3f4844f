/*
 * Holds the X and Y ranges of a plot, the original X range, the _OM bounds, the OM_x and OM_y
 * values and two multiplier strings. It copies these values between instances or merges the ranges
 * of two instances. The min and max fields default to 0.0 and the multipliers to empty strings,
 * while every _OM and OM field starts null.
 */
package graph;

public class Amplitude {

	Double minY = 0.0;
	Double maxY = 0.0;
	Double minX = 0.0;
	Double maxX = 0.0;
	Double minXorig = 0.0;
	Double maxXorig = 0.0;
	Double minY_OM = null;
	Double maxY_OM = null;
	Double minX_OM = null;
	Double maxX_OM = null;
	Double OM_x = null;
	Double OM_y = null;
	String OM_x_multiplier = "";
	String OM_y_multiplier = "";

	/**
	 * Shallow field-by-field copy into a new object; shared Double and String references cannot
	 * carry later changes across, because both types are immutable.
	 */
	@Override
	public Amplitude clone() {
		Amplitude newAmplitude = new Amplitude();
		newAmplitude.maxX = maxX;
		newAmplitude.maxX_OM = maxX_OM;
		newAmplitude.maxXorig = maxXorig;
		newAmplitude.maxY = maxY;
		newAmplitude.maxY_OM = maxY_OM;
		newAmplitude.minX = minX;
		newAmplitude.minX_OM = minX_OM;
		newAmplitude.minXorig = minXorig;
		newAmplitude.minY = minY;
		newAmplitude.minY_OM = minY_OM;
		newAmplitude.OM_x = OM_x;
		newAmplitude.OM_x_multiplier = OM_x_multiplier;
		newAmplitude.OM_y = OM_y;
		newAmplitude.OM_y_multiplier = OM_y_multiplier;
		
		return newAmplitude;
	}
	
	/**
	 * Widens this range so it also covers the other one; e.g. an X range of [0, 5] merged with
	 * [-2, 3] becomes [-2, 5]. The orig, _OM and multiplier fields are left unchanged, and a null
	 * bound on either side throws NullPointerException on unboxing.
	 */
	public void updateFromOtherAmplitude(Amplitude amplitude) {
        if (amplitude.maxX > maxX)
     	   maxX = amplitude.maxX;
        if (amplitude.maxY > maxY)
     	   maxY = amplitude.maxY;
        if (amplitude.minX < minX)
     	   minX = amplitude.minX;
        if (amplitude.minY < minY)
     	   minY = amplitude.minY;
	}

	/**
	 * Copies the same fields as clone, but into this existing instance, so anything holding a
	 * reference to it sees the new values.
	 */
	public void copy(Amplitude amplitude) {
		minY = amplitude.minY;
		maxY = amplitude.maxY;
		minX = amplitude.minX;
		maxX = amplitude.maxX;
		
		minXorig = amplitude.minXorig;
		maxXorig = amplitude.maxXorig;
		
		minY_OM = amplitude.minY_OM;
		maxY_OM = amplitude.maxY_OM;
		
		minX_OM = amplitude.minX_OM;
		maxX_OM = amplitude.maxX_OM;
		
		OM_x = amplitude.OM_x;
		OM_y = amplitude.OM_y;
		
		OM_x_multiplier = amplitude.OM_x_multiplier;
		OM_y_multiplier = amplitude.OM_y_multiplier;
	}
	
    @Override
    public String toString()
    {
   	 // Writes one name = value line per non-null field, each ended with CRLF, so the _OM fields
   	 // are left out until they are set.
   	 String line = "";
   	 if (minY != null)
   		 line += "minY = " + minY.toString() + "\r\n";
   	 if (maxY != null)
   		 line += "maxY = " + maxY.toString() + "\r\n";
   	 if (minX != null)
   		 line += "minX = " + minX.toString() + "\r\n";
   	 if (maxX != null)
   		 line += "maxX = " + maxX.toString() + "\r\n";
   	 if (minXorig != null)
   		 line += "minXorig = " + minXorig.toString() + "\r\n";
   	 if (maxXorig != null)
   		 line += "maxXorig = " + maxXorig.toString() + "\r\n";
   	 if (minY_OM != null)
   		 line += "minY_OM = " + minY_OM.toString() + "\r\n";
   	 if (maxY_OM != null)
   		 line += "maxY_OM = " + maxY_OM.toString() + "\r\n";
   	 if (minX_OM != null)
   		 line += "minX_OM = " + minX_OM.toString() + "\r\n";
   	 if (maxX_OM != null)
   		 line += "maxX_OM = " + maxX_OM.toString() + "\r\n";
   	 if (OM_x != null)
   		 line += "OM_x = " + OM_x.toString() + "\r\n";
   	 if (OM_y != null)
   		 line += "OM_y = " + OM_y.toString() + "\r\n";
   	 if (OM_x_multiplier != null)
   		 line += "OM_x_multiplier = " + OM_x_multiplier.toString() + "\r\n";
   	 if (OM_y_multiplier != null)
   		 line += "OM_y_multiplier = " + OM_y_multiplier.toString() + "\r\n";
   	 
  		return line;
    }
}
