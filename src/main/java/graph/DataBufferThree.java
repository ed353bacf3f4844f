/*
 * Buffers simulation result series for the graph views, keeps the time-select combo box in step
 * with the result file names, and copies the files for one chosen time into the continue
 * directory. Per-time and per-spatial-point series and their DataInfo are returned as deep copies
 * through the cloneDeep helpers. The u, s, stmp and z-profile lists are returned as the stored
 * lists themselves. Setters keep the caller's reference without copying. The frame is shared
 * state: it supplies the preferences and the combo boxes this class reads and changes.
 */
package graph;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ComboBoxModel;

import ui.GabyUIFrame;

/**
 * 
 * class to buffer data
 */
public class DataBufferThree
{
	/**
	 * Supplies the general and project preferences and the time and spatial-point combo boxes; it
	 * must be non-null, since the constructor reads from it at once.
	 */
	private GabyUIFrame frame = null;
	
	/**
	 * Both directory names are read once in the constructor, so a later change to the preferences
	 * is not seen by this instance.
	 */
	private String resultDirectoryName = "";
	private String discardedResultDirectoryName = "";
	
	private int maxNumberOfSpecialPoints = 0;
	
	/**
	 * Package-private, so other classes in graph can set them; updateFileNumbersComboBox writes
	 * them back into the two spatial-point combo boxes.
	 */
	int previousspatialPointZ1Index = 0;
	int previousspatialPointZ2Index = 0;
	
	/**
	 * Does the actual copying and removal of files.
	 */
	private ResultFilesAccessHelper resultFilesAccessHelper = null;
	

	
	/**
	 * Each series is paired with its DataInfo. A setter stores the caller's list, so later edits
	 * by the caller show through, while the getter hands out a deep copy.
	 */
	private ArrayList<PairDots> time1_Ex = null;
	private DataInfo time1_Ex_dataInfo = null;
	private ArrayList<PairDots> time1_Ey = null;
	private DataInfo time1_Ey_dataInfo = null;
	
	private ArrayList<PairDots> time2_Ex = null;
	private DataInfo time2_Ex_dataInfo = null;
	private ArrayList<PairDots> time2_Ey = null;
	private DataInfo time2_Ey_dataInfo = null;
	
	/**
	 * Outer list index is the spatial point number used by the indexed getters; each DataInfo list
	 * is parallel to its series list by that same index.
	 */
	private ArrayList<ArrayList<PairDots>> time_Ex_z = null;
	private ArrayList<DataInfo> time_Ex_z_dataInfo = null;
	private ArrayList<ArrayList<PairDots>> time_Ey_z = null;
	private ArrayList<DataInfo> time_Ey_z_dataInfo = null;

	private ArrayList<ArrayList<PairDots>> time_rho11_z = null;
	private ArrayList<DataInfo> time_rho11_z_dataInfo = null;
	private ArrayList<ArrayList<PairDots>> time_rho22_z = null;
	private ArrayList<DataInfo> time_rho22_z_dataInfo = null;
	private ArrayList<ArrayList<PairDots>> time_rho33_z = null;
	private ArrayList<DataInfo> time_rho33_z_dataInfo = null;
	private ArrayList<ArrayList<PairDots>> time_rho44_z = null;
	private ArrayList<DataInfo> time_rho44_z_dataInfo = null;
	
	/**
	 * Unlike the time series, these lists and their DataInfo are returned by their getters without
	 * copying.
	 */
	private ArrayList<Double> Ex_z = null;
	private DataInfo Ex_z_dataInfo = null;
	private ArrayList<Double> Ey_z = null;
	private DataInfo Ey_z_dataInfo = null;
	
	private ArrayList<Double> u13 = null;
	private DataInfo u13_dataInfo = null;
	private ArrayList<Double> u14 = null;
	private DataInfo u14_dataInfo = null;
	private ArrayList<Double> u15 = null;
	private DataInfo u15_dataInfo = null;
	
	private ArrayList<Double> s13 = null;
	private DataInfo s13_dataInfo = null;
	private ArrayList<Double> s14 = null;
	private DataInfo s14_dataInfo = null;
	private ArrayList<Double> s15 = null;
	private DataInfo s15_dataInfo = null;
	
	private ArrayList<Double> stmp = null;
	private DataInfo stmp_dataInfo = null;

	/**
	 * Starts false and is only read through isInitialized.
	 */
	private boolean initialized = false;
	
	/**
	 * Starts at 0 and is only ever lowered, by updateFileNumbersComboBox; it keeps its value
	 * across calls.
	 */
	private long minValue = 0;
	private long currentTime = -100;
	
	public DataBufferThree(GabyUIFrame frame)
	{
		this.frame = frame;
		
		resultDirectoryName = frame.generalPreferences.get("Result directory");
		discardedResultDirectoryName = frame.generalPreferences.get("Discarded result directory");
		
		resultFilesAccessHelper = new ResultFilesAccessHelper(frame);
	}
	
	/**
	 * Rebuilds the time combo box from result file names. The time stamp is the last 12 characters
	 * before the first dot, e.g. "Ex_z_000000000150.dat.gz" gives "000000000150", parsed as 150. A
	 * base name shorter than 12 characters throws StringIndexOutOfBoundsException, and non-digit
	 * characters throw NumberFormatException.
	 */
	private void updateFileNumbersComboBox(ArrayList<String> filenames, boolean updateSpatialPointsCombo)
	{
		int previousTimeSelectedIndex = frame.comboBox_time_select.getSelectedIndex();
		frame.comboBox_time_select.removeAllItems();
		
		// TreeSet sorts the times ascending and drops duplicates, so Ex_z and Ey_z files for time
		// 150 give a single entry.
		Set<Long> values = new TreeSet<Long>();
		long maxValue = 0;
		Long value;
		String val;
		
		for (String filename : filenames)
		{
			String[] tokens = filename.split("\\.");

			String name = tokens[0];
			int length = name.length();
			String num = tokens[0].substring(length - 12, length);
			
			// Time stamps ending in 9 are skipped, e.g. 149 next to 150. These match the time
			// minus one files that copyFiles copies alongside a time ending in 0.
			if (num.endsWith("9"))
				continue;
			
			value = Long.parseLong(num);
			values.add(value);
			
			if (value > maxValue)
				maxValue = value;
			if (value < minValue)
				minValue = value;
		}
		
		// If there are no files, or every time parsed is 0, the combo box is left empty and no
		// selection is restored.
		if (maxValue > 0)
		{
			Iterator<Long> iter = values.iterator();
			
			while (iter.hasNext())
			{
				value = iter.next();
				val = value.toString();
				frame.comboBox_time_select.addItem(val);
			}
			
			ComboBoxModel comboModel = frame.comboBox_time_select.getModel();
			
			// Restores the old position if it still fits the new list, otherwise selects the first
			// entry. An old index of -1 (nothing selected) is below any size, so it passes through
			// and clears the selection.
			if (previousTimeSelectedIndex < comboModel.getSize())
			{
				frame.comboBox_time_select.setSelectedIndex(previousTimeSelectedIndex);
			}
			else
			{
				frame.comboBox_time_select.setSelectedIndex(0);
			}
			
			// The stored indices must be valid for the spatial-point combo boxes, or
			// setSelectedIndex throws IllegalArgumentException.
			if (updateSpatialPointsCombo)
			{
				frame.comboBox_spatialPointZ1.setSelectedIndex(previousspatialPointZ1Index);
				frame.comboBox_spatialPointZ2.setSelectedIndex(previousspatialPointZ2Index);
				
			}
		}
	}
	

	public boolean isInitialized()
	{
		return initialized;
	}
	
	/**
	 * Copies result files for time and for time minus one, plus n_z.dat.gz, from the result
	 * directory into the continue directory. A time of 0 copies nothing. Example: time 150 gives
	 * filters "000000000150" and "000000000149".
	 */
	public void copyFiles(int time) throws IOException
	{
		if (time == 0)
			return;
		
		// The continue directory is looked up from the project preferences on each call, so it
		// follows the current project.
		String continueDirectoryName = frame.projectPreferences.get(frame.continueDirName);
		
		Integer timeInt = time;
		String filter0 = String.format("%012d", timeInt);
		Integer timeInt9 = timeInt - 1;
		String filter9 = String.format("%012d", timeInt9);
		
		copyFiles(filter0);
		copyFiles(filter9);

		String filter = "n_z\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
	}
	
	/**
	 * Each filter is a regular expression with escaped dots for one series at the given 12-digit
	 * time. The u.*_ and s.*_ patterns cover all u- and s-prefixed series for that time in one
	 * call each.
	 */
	private void copyFiles(String filter0or9) throws IOException
	{
		String continueDirectoryName = frame.projectPreferences.get(frame.continueDirName);
		
		String filter = "Hx_z_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

		filter = "Hy_z_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

		filter = "Ex_z_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
		
		filter = "Ey_z_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
		
		filter = "u.*_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
		
		filter = "s.*_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

		filter = "stmp_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
	}
	
	/**
	 * Delegates directly to the helper; any IOException propagates to the caller.
	 */
	public void removeAllFiles(String dirPath) throws IOException
	{
		resultFilesAccessHelper.removeAllFiles(dirPath);
	}
	
	/**
	 * Builds a new list holding each element's clone, so callers can change the result without
	 * touching the buffer. A null list, e.g. a getter called before its setter, throws
	 * NullPointerException in the loop.
	 */
	private ArrayList<PairDots> cloneDeep(ArrayList<PairDots> array)
	{
		ArrayList<PairDots> arrayCloned = new ArrayList<PairDots>();
		for (PairDots pair : array)
		{
			arrayCloned.add(pair.clone());
		}
		return arrayCloned;
	}
	
	/**
	 * Deep-copies two levels: each inner list goes through cloneDeep, so every PairDots is cloned.
	 */
	private ArrayList<ArrayList<PairDots>> cloneDeepArrayArray(ArrayList<ArrayList<PairDots>> oldArray)
	{
		ArrayList<ArrayList<PairDots>> newArrayArray = new ArrayList<ArrayList<PairDots>>();
		for (ArrayList<PairDots> array : oldArray)
		{
			ArrayList<PairDots> newArray = cloneDeep(array);
			newArrayArray.add(newArray);
		}
		return newArrayArray;
	}
	
	/**
	 * Same copying as cloneDeep, but for DataInfo elements.
	 */
	private ArrayList<DataInfo> cloneDeepDataInfo(ArrayList<DataInfo> array)
	{
		ArrayList<DataInfo> arrayCloned = new ArrayList<DataInfo>();
		for (DataInfo pair : array)
		{
			arrayCloned.add(pair.clone());
		}
		return arrayCloned;
	}
	
	
	
	/**
	 * Returns a deep copy; the buffer's own list is only replaced through the setter.
	 */
	public ArrayList<PairDots> getTime1_Ex()
	{
		return cloneDeep(time1_Ex);
	}

	public void setTime1_Ex(ArrayList<PairDots> time1_Ex)
	{
		this.time1_Ex = time1_Ex;
	}
	
	/**
	 * Returns a clone; throws NullPointerException if the setter has not been called yet.
	 */
	public DataInfo getTime1_Ex_dataInfo()
	{
		return time1_Ex_dataInfo.clone();
	}
	
	public void setTime1_Ex_dataInfo(DataInfo time1_Ex_dataInfo)
	{
		this.time1_Ex_dataInfo = time1_Ex_dataInfo;
	}

	public ArrayList<PairDots> getTime1_Ey()
	{
		return cloneDeep(time1_Ey);
	}

	public void setTime1_Ey(ArrayList<PairDots> time1_Ey)
	{
		this.time1_Ey = time1_Ey;
	}
	
	public DataInfo getTime1_Ey_dataInfo()
	{
		return time1_Ey_dataInfo.clone();
	}
	
	public void setTime1_Ey_dataInfo(DataInfo time1_Ey_dataInfo)
	{
		this.time1_Ey_dataInfo = time1_Ey_dataInfo;
	}


	public ArrayList<PairDots> getTime2_Ex()
	{
		return cloneDeep(time2_Ex);
	}

	public void setTime2_Ex(ArrayList<PairDots> time2_Ex)
	{
		this.time2_Ex = time2_Ex;
	}
	
	public DataInfo getTime2_Ex_dataInfo()
	{
		return time2_Ex_dataInfo.clone();
	}
	
	public void setTime2_Ex_dataInfo(DataInfo time2_Ex_dataInfo)
	{
		this.time2_Ex_dataInfo = time2_Ex_dataInfo;
	}

	public ArrayList<PairDots> getTime2_Ey()
	{
		return cloneDeep(time2_Ey);
	}

	public void setTime2_Ey(ArrayList<PairDots> time2_Ey)
	{
		this.time2_Ey = time2_Ey;
	}
	
	public DataInfo getTime2_Ey_dataInfo()
	{
		return time2_Ey_dataInfo.clone();
	}
	
	public void setTime2_Ey_dataInfo(DataInfo time2_Ey_dataInfo)
	{
		this.time2_Ey_dataInfo = time2_Ey_dataInfo;
	}


	
	/**
	 * The whole-collection getters copy every spatial point's series; the indexed getters further
	 * down copy just one.
	 */
	public ArrayList<ArrayList<PairDots>> getTime_Ex_z()
	{
		return cloneDeepArrayArray(time_Ex_z);
	}

	public void setTime_Ex_z(ArrayList<ArrayList<PairDots>> time_Ex_z)
	{
		this.time_Ex_z = time_Ex_z;
	}
	
	public ArrayList<DataInfo> getTime_Ex_z_dataInfo()
	{
		return cloneDeepDataInfo(time_Ex_z_dataInfo);
	}

	public void setTime_Ex_z_dataInfo(ArrayList<DataInfo> time_Ex_z_dataInfo)
	{
		this.time_Ex_z_dataInfo = time_Ex_z_dataInfo;
	}
	
	public ArrayList<ArrayList<PairDots>> getTime_Ey_z()
	{
		return cloneDeepArrayArray(time_Ey_z);
	}

	public void setTime_Ey_z(ArrayList<ArrayList<PairDots>> time_Ey_z)
	{
		this.time_Ey_z = time_Ey_z;
	}

	public ArrayList<DataInfo> getTime_Ey_z_dataInfo()
	{
		return cloneDeepDataInfo(time_Ey_z_dataInfo);
	}

	public void setTime_Ey_z_dataInfo(ArrayList<DataInfo> time_Ey_z_dataInfo)
	{
		this.time_Ey_z_dataInfo = time_Ey_z_dataInfo;
	}
	
	public ArrayList<ArrayList<PairDots>> getTime_rho11_z()
	{
		return cloneDeepArrayArray(time_rho11_z);
	}

	public void setTime_rho11_z(ArrayList<ArrayList<PairDots>> time_rho11_z)
	{
		this.time_rho11_z = time_rho11_z;
	}

	public ArrayList<DataInfo> getTime_rho11_z_dataInfo()
	{
		return cloneDeepDataInfo(time_rho11_z_dataInfo);
	}

	public void setTime_rho11_z_dataInfo(ArrayList<DataInfo> time_rho11_z_dataInfo)
	{
		this.time_rho11_z_dataInfo = time_rho11_z_dataInfo;
	}
	
	public ArrayList<ArrayList<PairDots>> getTime_rho22_z()
	{
		return cloneDeepArrayArray(time_rho22_z);
	}

	public void setTime_rho22_z(ArrayList<ArrayList<PairDots>> time_rho22_z)
	{
		this.time_rho22_z = time_rho22_z;
	}
	
	public ArrayList<DataInfo> getTime_rho22_z_dataInfo()
	{
		return cloneDeepDataInfo(time_rho22_z_dataInfo);
	}

	public void setTime_rho22_z_dataInfo(ArrayList<DataInfo> time_rho22_z_dataInfo)
	{
		this.time_rho22_z_dataInfo = time_rho22_z_dataInfo;
	}
	
	public ArrayList<ArrayList<PairDots>> getTime_rho33_z()
	{
		return cloneDeepArrayArray(time_rho33_z);
	}

	public void setTime_rho33_z(ArrayList<ArrayList<PairDots>> time_rho33_z)
	{
		this.time_rho33_z = time_rho33_z;
	}
	
	public ArrayList<DataInfo> getTime_rho33_z_dataInfo()
	{
		return cloneDeepDataInfo(time_rho33_z_dataInfo);
	}

	public void setTime_rho33_z_dataInfo(ArrayList<DataInfo> time_rho33_z_dataInfo)
	{
		this.time_rho33_z_dataInfo = time_rho33_z_dataInfo;
	}
	
	public ArrayList<ArrayList<PairDots>> getTime_rho44_z()
	{
		return cloneDeepArrayArray(time_rho44_z);
	}

	public void setTime_rho44_z(ArrayList<ArrayList<PairDots>> time_rho44_z)
	{
		this.time_rho44_z = time_rho44_z;
	}

	public ArrayList<DataInfo> getTime_rho44_z_dataInfo()
	{
		return cloneDeepDataInfo(time_rho44_z_dataInfo);
	}

	public void setTime_rho44_z_dataInfo(ArrayList<DataInfo> time_rho44_z_dataInfo)
	{
		this.time_rho44_z_dataInfo = time_rho44_z_dataInfo;
	}
	
	/**
	 * spatialPointNumber indexes the outer list; a value outside 0 to size minus one throws
	 * IndexOutOfBoundsException.
	 */
	public ArrayList<PairDots> getTime_Ex_z(int spatialPointNumber)
	{
		return cloneDeep(time_Ex_z.get(spatialPointNumber));
	}

	public ArrayList<PairDots> getTime_Ey_z(int spatialPointNumber)
	{
		return cloneDeep(time_Ey_z.get(spatialPointNumber));
	}
	
	public ArrayList<PairDots> getTime_rho11_z(int spatialPointNumber)
	{
		return cloneDeep(time_rho11_z.get(spatialPointNumber));
	}
	
	public ArrayList<PairDots> getTime_rho22_z(int spatialPointNumber)
	{
		return cloneDeep(time_rho22_z.get(spatialPointNumber));
	}
	
	public ArrayList<PairDots> getTime_rho33_z(int spatialPointNumber)
	{
		return cloneDeep(time_rho33_z.get(spatialPointNumber));
	}
	
	public ArrayList<PairDots> getTime_rho44_z(int spatialPointNumber)
	{
		return cloneDeep(time_rho44_z.get(spatialPointNumber));
	}

	/**
	 * Returns a clone of the DataInfo at the same index used for the series.
	 */
	public DataInfo getTime_Ex_z_dataInfo(int spatialPointNumber)
	{
		return time_Ex_z_dataInfo.get(spatialPointNumber).clone();
	}

	public DataInfo getTime_Ey_z_dataInfo(int spatialPointNumber)
	{
		return time_Ey_z_dataInfo.get(spatialPointNumber).clone();
	}
	
	public DataInfo getTime_rho11_z_dataInfo(int spatialPointNumber)
	{
		return time_rho11_z_dataInfo.get(spatialPointNumber).clone();
	}
	
	public DataInfo getTime_rho22_z_dataInfo(int spatialPointNumber)
	{
		return time_rho22_z_dataInfo.get(spatialPointNumber).clone();
	}
	
	public DataInfo getTime_rho33_z_dataInfo(int spatialPointNumber)
	{
		return time_rho33_z_dataInfo.get(spatialPointNumber).clone();
	}
	
	public DataInfo getTime_rho44_z_dataInfo(int spatialPointNumber)
	{
		return time_rho44_z_dataInfo.get(spatialPointNumber).clone();
	}

	/**
	 * Returns the stored list itself, so changes made by the caller change the buffer; null until
	 * assigned.
	 */
	public ArrayList<Double> getS13()
	{
		return s13;
	}

	public DataInfo getS13_dataInfo()
	{
		return s13_dataInfo;
	}

	public ArrayList<Double> getS14()
	{
		return s14;
	}

	public DataInfo getS14_dataInfo()
	{
		return s14_dataInfo;
	}

	public ArrayList<Double> getS15()
	{
		return s15;
	}

	public DataInfo getS15_dataInfo()
	{
		return s15_dataInfo;
	}

	public ArrayList<Double> getStmp()
	{
		return stmp;
	}

	public DataInfo getStmp_dataInfo()
	{
		return stmp_dataInfo;
	}

	public ArrayList<Double> getU13()
	{
		return u13;
	}

	public DataInfo getU13_dataInfo()
	{
		return u13_dataInfo;
	}

	public ArrayList<Double> getU14()
	{
		return u14;
	}

	public DataInfo getU14_dataInfo()
	{
		return u14_dataInfo;
	}

	public ArrayList<Double> getU15()
	{
		return u15;
	}

	public DataInfo getU15_dataInfo()
	{
		return u15_dataInfo;
	}

	public ArrayList<Double> getEx_z()
	{
		return Ex_z;
	}

	public DataInfo getEx_z_dataInfo()
	{
		return Ex_z_dataInfo;
	}

	public ArrayList<Double> getEy_z()
	{
		return Ey_z;
	}

	public DataInfo getEy_z_dataInfo()
	{
		return Ey_z_dataInfo;
	}
	

	
}
