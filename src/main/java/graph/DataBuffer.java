/*
 * Holds result-directory access for one GabyUIFrame project and exposes time series with their
 * DataInfo records. The constructor reads the result directory name from the project preferences
 * once and creates a ResultFilesAccessHelper. copyFiles uses that helper to copy the files of a
 * chosen time step from the result directory into the continue directory. The plain getters return
 * their series as stored, and the per-point getters index a list of series by spatial point
 * number.
 */
package graph;

import java.io.IOException;
import java.util.ArrayList;

import ui.GabyUIFrame;

/**
 * Manages current time series
 */
public class DataBuffer {

	private GabyUIFrame								frame = null;

	/**
	 * Read once in the constructor, so later preference changes do not reach it; the continue
	 * directory, by contrast, is looked up again on every copy.
	 */
	private String									resultDirectoryName = "";
	private int 									maxNumberOfSpecialPoints = 0;
	
	private ResultFilesAccessHelper					resultFilesAccessHelper = null;
	
	private ArrayList<Double>						time1_Ex = null;
	private DataInfo								time1_Ex_dataInfo = null;
	private ArrayList<Double> 						time1_Ey = null;
	private DataInfo								time1_Ey_dataInfo = null;
	private ArrayList<Double>						time2_Ex = null;
	private DataInfo								time2_Ex_dataInfo = null;
	private ArrayList<Double>						time2_Ey = null;
	private DataInfo								time2_Ey_dataInfo = null;

	/**
	 * Per-point lists: entry n holds the series for spatial point n, and the matching DataInfo
	 * list is read with the same index.
	 */
	private ArrayList<ArrayList<Double>> 	time_Ex_z = null;
	private ArrayList<DataInfo>						time_Ex_z_dataInfo = null;
	private ArrayList<ArrayList<Double>> 	time_Ey_z = null;
	private ArrayList<DataInfo>						time_Ey_z_dataInfo = null;
	private ArrayList<ArrayList<Double>> 	time_rho11_z = null;
	private ArrayList<DataInfo>						time_rho11_z_dataInfo = null;
	private ArrayList<ArrayList<Double>>	time_rho22_z = null;
	private ArrayList<DataInfo>						time_rho22_z_dataInfo = null;
	private ArrayList<ArrayList<Double>> 	time_rho33_z = null;
	private ArrayList<DataInfo>						time_rho33_z_dataInfo = null;
	private ArrayList<ArrayList<Double>> 	time_rho44_z = null;
	private ArrayList<DataInfo>						time_rho44_z_dataInfo = null;
	
	private boolean									initialized = false;
	
	private long									minValue = 0;
	private long									currentTime = -100;
	
	
	public DataBuffer(GabyUIFrame frame) {
		
		this.frame = frame;
		
		resultDirectoryName = frame.projectPreferences.get(frame.resultsDirName);
		
		resultFilesAccessHelper = new ResultFilesAccessHelper(frame);
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * The time step is scaled by 1,000,000 into a 12-digit zero-padded stamp, and the stamp one
	 * below it is copied too; time 3 gives 000003000000 and 000002999999. Time 0 copies nothing,
	 * not even the n_z file.
	 */
	public void copyFiles(int time) throws IOException {
		
		if (time == 0)
			return;
		
		String continueDirectoryName = frame.projectPreferences.get(frame.continueDirName);
		
		String filter, filter0, filter9;
		
		// The long literal keeps the product from overflowing int: time 3000 gives 3,000,000,000,
		// which is above Integer.MAX_VALUE.
		Long timeInt = time * 1000000L;

		filter0 = String.format("%012d", timeInt);
		
		timeInt--;
		filter9 = String.format("%012d", timeInt);

		// field and state files for both time stamps
		copyFiles(filter0);
		copyFiles(filter9);
		
		//p_n_z :
		filter = "n_z\\.dat\\.gz";
		// The n_z file carries no stamp, so it is copied once per call; an IOException from any
		// earlier copy ends the method before this one.
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
		
	}
	
	/**
	 * Copies seven file groups whose names end in the given stamp and .dat.gz. The filters are
	 * written as regular expressions with escaped dots, and the u and s filters allow any
	 * characters before the underscore, so one filter can match several numbered files.
	 */
	private void copyFiles(String filter0or9) throws IOException {
		
		String continueDirectoryName = frame.projectPreferences.get(frame.continueDirName);
		
		String filter;
		
		//p_Hx_z(t,z)
		filter = "Hx_z_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
		
		//p_Hy_z(t,z)
		filter = "Hy_z_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
		
		//p_Ex_z(t,z)
		filter = "Ex_z_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
		
		//p_Ey_z(t,z)
		filter = "Ey_z_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
		
		//p_u1(t,z), ...
		filter = "u.*_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
		
		//p_s1(t,z), ...
		filter = "s.*_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
		
		//p_stmp
		filter = "stmp_" + filter0or9 + "\\.dat\\.gz";
		resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

	}

	
	/**
	 * Deletes through the helper in the directory passed in, which need not be the result
	 * directory.
	 */
	public void removeAllFiles(String dirPath) throws IOException {
		
		resultFilesAccessHelper.removeAllFiles(dirPath);
		
	}
	
	
	/**
	 * Returns the stored list itself, so a caller's changes alter the buffer's series; the result
	 * is null until the field is assigned.
	 */
	public ArrayList<Double> getTime1_Ex() {
		return time1_Ex;
	} 

	public ArrayList<Double> getTime1_Ey() {
		return time1_Ey;
	} 

	public ArrayList<Double> getTime2_Ex() {
		return time2_Ex;
	} 

	public ArrayList<Double> getTime2_Ey() {
		return time2_Ey;
	}
	
	/**
	 * Throws NullPointerException while time_Ex_z is null and IndexOutOfBoundsException for a
	 * point number outside the list; the other per-point getters behave the same on their own
	 * lists.
	 */
	public ArrayList<Double> getTime_Ex_z(int spatialPointNumber) {
		return time_Ex_z.get(spatialPointNumber);
	}

	public ArrayList<Double> getTime_Ey_z(int spatialPointNumber) {
		return time_Ey_z.get(spatialPointNumber);
	}
	
	public ArrayList<Double> getTime_rho11_z(int spatialPointNumber) {
		return time_rho11_z.get(spatialPointNumber);
	}

	public ArrayList<Double> getTime_rho22_z(int spatialPointNumber) {
		return time_rho22_z.get(spatialPointNumber);
	}

	public ArrayList<Double> getTime_rho33_z(int spatialPointNumber) {
		return time_rho33_z.get(spatialPointNumber);
	}

	public ArrayList<Double> getTime_rho44_z(int spatialPointNumber) {
		return time_rho44_z.get(spatialPointNumber);
	}
	
	public DataInfo getTime1_Ex_dataInfo() {
		return time1_Ex_dataInfo;
	} 

	public DataInfo getTime1_Ey_dataInfo() {
		return time1_Ey_dataInfo;
	} 

	public DataInfo getTime2_Ex_dataInfo() {
		return time2_Ex_dataInfo;
	} 

	public DataInfo getTime2_Ey_dataInfo() {
		return time2_Ey_dataInfo;
	}
	
	/**
	 * Uses the same point index as getTime_Ex_z, and fails the same way while its list is null or
	 * the index is out of range.
	 */
	public DataInfo getTime_Ex_z_dataInfo(int spatialPointNumber) {
		return time_Ex_z_dataInfo.get(spatialPointNumber);
	}

	public DataInfo getTime_Ey_z_dataInfo(int spatialPointNumber) {
		return time_Ey_z_dataInfo.get(spatialPointNumber);
	}
	
	public DataInfo getTime_rho11_z_dataInfo(int spatialPointNumber) {
		return time_rho11_z_dataInfo.get(spatialPointNumber);
	}

	public DataInfo getTime_rho22_z_dataInfo(int spatialPointNumber) {
		return time_rho22_z_dataInfo.get(spatialPointNumber);
	}

	public DataInfo getTime_rho33_z_dataInfo(int spatialPointNumber) {
		return time_rho33_z_dataInfo.get(spatialPointNumber);
	}

	public DataInfo getTime_rho44_z_dataInfo(int spatialPointNumber) {
		return time_rho44_z_dataInfo.get(spatialPointNumber);
	}
	
	
}
