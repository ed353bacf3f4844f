/*
 * Holds three optional geometry values: discretization, wavelength and shrinking percentage. save
 * writes them as three lines in that fixed order, with the text "null" for a missing value. read
 * takes three lines in the same order, so a value written by save reads back into the same field.
 * Both methods work on a stream the caller opens and positions; neither one closes it.
 */
package ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

public class GeometryCommonParameters {
    private Double discretization = null;
    private Double wavelength = null;
    private Double shrinkingPercentage = null;
    
    public GeometryCommonParameters() {}
    public GeometryCommonParameters(Double discretization, Double wavelength, Double shrinkingPercentage) {
        this.discretization = discretization;
        this.wavelength = wavelength;
        this.shrinkingPercentage = shrinkingPercentage;
    }

    public Double getDiscretization() {
        return discretization;
    }
    public void setDiscretization(Double discretization) {
        this.discretization = discretization;
    }
    public Double getWavelength() {
        return wavelength;
    }
    public void setWavelength(Double wavelength) {
        this.wavelength = wavelength;
    }

    public Double getShrinkingPercentage() {
        return shrinkingPercentage;
    }

    public void setShrinkingPercentage(Double shrinkingPercentage) {
        this.shrinkingPercentage = shrinkingPercentage;
    }

    /**
     * Always writes exactly three lines, so data after it in the same stream stays where read
     * expects it.
     */
    public void save(PrintWriter outputStream) {
        if (discretization==null)
            outputStream.println("null");
        else
            outputStream.println(discretization.toString());
        if (wavelength==null)
            outputStream.println("null");
        else
            outputStream.println(wavelength.toString());
        if (shrinkingPercentage==null)
            outputStream.println("null");
        else
            outputStream.println(shrinkingPercentage.toString());
    }

    /**
     * A line of "null" sets the field to null. If the stream ends early, that field and the ones
     * after it keep their current values. Any other text must parse as a double, or
     * NumberFormatException reaches the caller.
     */
    public void read(BufferedReader inputStream) throws IOException {

        String line = inputStream.readLine();
        if (line!=null) {
            if (!line.equals("null"))
                discretization = Double.parseDouble(line);
            else
                discretization = null;
        }
        
        line = inputStream.readLine();
        if (line!=null) {
            if (!line.equals("null"))
                wavelength = Double.parseDouble(line);
            else
                wavelength = null;
        }
        line = inputStream.readLine();
        if (line!=null) {
            if (!line.equals("null"))
                shrinkingPercentage = Double.parseDouble(line);
            else
                shrinkingPercentage = null;
        }
    }
}
