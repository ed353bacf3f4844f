/*
 * Pairs a double with an Amplitude for a data series; clone builds a new instance from the copied
 * double and Amplitude.clone().
 */
package graph;

public class DataInfo
{
	public Double firstValueBigDivX = 0d;
	public Amplitude amplitude = new Amplitude();
	
	
	@Override
	public DataInfo clone()
	{
		DataInfo dataInfo = new DataInfo();
		dataInfo.firstValueBigDivX = firstValueBigDivX.doubleValue();
		dataInfo.amplitude = amplitude.clone();
		
		return dataInfo;
	}
	
	@Override
	public String toString()
	{
		return	"firstValueBigDivX = " + firstValueBigDivX
		+ "\n" + "amplitude = " + amplitude.toString();
	}
}
