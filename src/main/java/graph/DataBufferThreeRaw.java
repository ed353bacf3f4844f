/*
 * Loads simulation result files for one chosen time step into memory and hands them to plotting
 * code in a reduced, copied form. readData first checks the discarded-results directory and
 * refreshes the time and spatial-point combo boxes on the frame. It then fills the per-signal
 * lists through ResultFilesAccessHelper: raw time series come from the discarded directory, and
 * field snapshots and u/s/stmp data come from the results directory. The per-point lists, the
 * per-point DataInfo lists and the frame's spatial point list share one index k, and the getters
 * either reduce raw series with discard or return clones. copyFiles copies the files for one step,
 * and the step before it, into the continue directory.
 */
package graph;

import geometry.GeometryCalc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ComboBoxModel;

import ui.GabyUIFrame;
import ui.GeometryData;
import ui.JOptionPaneColor;

/**
 * Holds one loaded time step at a time; readData replaces every list with fresh objects, and
 * clear() drops them, so the getters that call discard need a new readData after clear().
 */
public class DataBufferThreeRaw
{
  // Main processing object reference
  private GabyUIFrame frame = null;
  /**
   * Geometry is recomputed through this calculator at the start of each readData, before the
   * spatial point list is taken from the frame.
   */
  private GeometryCalc geometryCalc = new GeometryCalc();
  /**
   * Count of spatial points from the frame's geometry at the last readData or copyFiles; it sizes
   * the per-point lists and the progress bar.
   */
  private int maxNumberOfSpecialPoints = 0;
  /**
   * Combo selections saved just before the spatial point combos are rebuilt;
   * updateFileNumbersComboBox restores them when they are still in range.
   */
  int previousspatialPointZ1Index = 0;
  int previousspatialPointZ2Index = 0;
  
  /**
   * Performs all file listing, reading, copying and deleting for this buffer; it is created once
   * in the constructor with the same frame.
   */
  private ResultFilesAccessHelper resultFilesAccessHelper = null;
  
    /**
     * Raw time series read from the discarded-results directory, each paired with a DataInfo whose
     * firstValueBigDivX holds what the read helper returned.
     */
    private ArrayList<RawDots> time1_Ex = null;
    private DataInfo time1_Ex_dataInfo = null;
    private ArrayList<RawDots> time1_Ey = null;
    private DataInfo time1_Ey_dataInfo = null;
    private ArrayList<RawDots> time2_Ex = null;
    private DataInfo time2_Ex_dataInfo = null;
    private ArrayList<RawDots> time2_Ey = null;
    private DataInfo time2_Ey_dataInfo = null;

    /**
     * Per spatial point series: element k belongs to the k-th entry of the frame's spatial point
     * list, and each list has a DataInfo list of the same length and order.
     */
    private ArrayList<ArrayList<RawDots>> time_Ex_z = null;
    private ArrayList<DataInfo> time_Ex_z_dataInfo = null;
    private ArrayList<ArrayList<RawDots>> time_Ey_z = null;
    private ArrayList<DataInfo> time_Ey_z_dataInfo = null;
    private ArrayList<ArrayList<RawDots>> time_rho11_z = null;
    private ArrayList<DataInfo> time_rho11_z_dataInfo = null;
    private ArrayList<ArrayList<RawDots>> time_rho22_z = null;
    private ArrayList<DataInfo> time_rho22_z_dataInfo = null;
    private ArrayList<ArrayList<RawDots>> time_rho33_z = null;
    private ArrayList<DataInfo> time_rho33_z_dataInfo = null;
    private ArrayList<ArrayList<RawDots>> time_rho44_z = null;
    private ArrayList<DataInfo> time_rho44_z_dataInfo = null;

    /**
     * Spatial snapshots read from the results directory as ready pairs; their getters copy them
     * but do not reduce them.
     */
    private ArrayList<PairDots> Ex_z = null;
    private DataInfo Ex_z_dataInfo = null;
    private ArrayList<PairDots> Ey_z = null;
    private DataInfo Ey_z_dataInfo = null;
    private ArrayList<PairDots> Hx_z = null;
    private DataInfo Hx_z_dataInfo = null;
    private ArrayList<PairDots> Hy_z = null;
    private DataInfo Hy_z_dataInfo = null;

    /**
     * maxXU and maxXS take the values returned by readFiles3single when u and s are read.
     */
    private ArrayList<ArrayList<PairDots>> u = null;
    private Double maxXU = null;
    private ArrayList<ArrayList<PairDots>> s = null;
    private Double maxXS = null;
    private ArrayList<PairDots> stmp = null;
    private DataInfo stmp_dataInfo = null;

  /**
   * Set true by readData once all lists are allocated, before any file is read, and false by
   * clear().
   */
  private boolean initialized = false;
  /**
   * Lowest file number seen in updateFileNumbersComboBox; it starts at 0, is only lowered there,
   * and is passed to every read call.
   */
  private long minValue = 0;
  /**
   * Time of the last finished readData, -100 until then; a repeated request for a non-zero time
   * equal to this returns early.
   */
  private long currentTime = -100;
  
  // Base constructor
  public DataBufferThreeRaw(GabyUIFrame in_frame)
  {
    // Save the main UI frame reference
    // It can be needed to get its public fields and to change UI
    frame = in_frame;
    
    resultFilesAccessHelper = new ResultFilesAccessHelper(frame);
  }

  /**
   * Returns the buffer to its constructed state, so isInitialized is false and the next readData
   * reloads even a time that was already read.
   */
  public void clear()
  {
    maxNumberOfSpecialPoints = 0;
    previousspatialPointZ1Index = 0;
    previousspatialPointZ2Index = 0;
    
    time1_Ex = null;
    time1_Ex_dataInfo = null;
    time1_Ey = null;
    time1_Ey_dataInfo = null;

    time2_Ex = null;
    time2_Ex_dataInfo = null;
    time2_Ey = null;
    time2_Ey_dataInfo = null;

    time_Ex_z = null;
    time_Ex_z_dataInfo = null;
    time_Ey_z = null;
    time_Ey_z_dataInfo = null;
    time_rho11_z = null;
    time_rho11_z_dataInfo = null;
    time_rho22_z = null;
    time_rho22_z_dataInfo = null;
    time_rho33_z = null;
    time_rho33_z_dataInfo = null;
    time_rho44_z = null;
    time_rho44_z_dataInfo = null;

    Ex_z = null;
    Ex_z_dataInfo = null;
    Ey_z = null;
    Ey_z_dataInfo = null;
    Hx_z = null;
    Hx_z_dataInfo = null;
    Hy_z = null;
    Hy_z_dataInfo = null;

    u = null;
    s = null;
    stmp = null;
    stmp_dataInfo = null;

    initialized = false;
    minValue = 0;
    currentTime = -100;
  }

  /**
   * Loads every signal for the given time step; time 0 also selects the first entry of the time
   * combo. After showing a dialog, it returns without loading when the discarded-results directory
   * is missing or is not a directory. It also returns early when a non-zero time equals
   * currentTime. An IOException from any read leaves the lists partly filled while initialized is
   * already true.
   */
  public void readData(long time) throws IOException
  {
    String resultDirectoryName = frame.projectPreferences.get(frame.resultsDirName);
    String discardedResultDirectoryName = frame.projectPreferences.get(frame.discardedResultsDirName);

    // Check for result directory existence
    File f = new File(discardedResultDirectoryName);
    if(!f.exists()) 
    { 
        String msg = "The provided path to result directory " + discardedResultDirectoryName + " is wrong";
        JOptionPaneColor.showMessageDialog(frame, "Error reading result files", msg);
        return;
    }
    
    // A path that exists but is a plain file is rejected the same way.
    if(!f.isDirectory())
    { 
        String msg = "The provided path to result directory " + discardedResultDirectoryName + " is wrong";
        JOptionPaneColor.showMessageDialog(frame, "Error reading result files", msg);
        return;
    }

    // newGeometryCalculation is true
    geometryCalc.calcGeometry(
                frame.geometryHelper.getGeometryCommonParameters(),
                frame, null, true);
    
    // The level count is only passed to the u and s reads.
    Integer numberOfLevels = frame.getNumberLevels();

    ArrayList<String> filenames;
    
    // The time combo is refilled before the early-return check, so the list of steps is current
    // even when no data is reloaded; spatial selections are not restored on this pass because the
    // point combos have not been rebuilt yet.
    filenames = resultFilesAccessHelper.getFilteredFileNames(discardedResultDirectoryName, "time1_Ex_");
    updateFileNumbersComboBox(filenames, false);
    
    if(time == 0 && frame.comboBox_time_select.getItemCount() > 0) frame.comboBox_time_select.setSelectedIndex(0);
 
    // Time 0 is never treated as already read, so it always reloads.
    if((time != 0) && (currentTime == time)) return; // data already read
    
 
    ArrayList<GeometryData.SpatialPointsPair> spatialPoints = frame.geometryHelper.getSpecialPointsOfTypeGeometryStructure();
    maxNumberOfSpecialPoints = spatialPoints.size();
    
    // Selections must be saved here, because removeAllItems below clears them.
    previousspatialPointZ1Index = frame.comboBox_spatialPointZ1.getSelectedIndex();
    previousspatialPointZ2Index = frame.comboBox_spatialPointZ2.getSelectedIndex();
    
    // Updating of combobox values
    frame.comboBox_spatialPointZ1.removeAllItems();
    frame.comboBox_spatialPointZ2.removeAllItems();
    // "None" sits at index 0, so combo index k+1 refers to spatial point k in the lists below.
    frame.comboBox_spatialPointZ1.addItem("None");
    frame.comboBox_spatialPointZ2.addItem("None");
    
    for(int k = 0; k < maxNumberOfSpecialPoints; k++)
    {
        GeometryData.SpatialPointsPair spatialPoint = spatialPoints.get(k);
        
        if(spatialPoint.isActive())
        {
          // Active points are labelled with their one-based position and "QD", with "left" and/or
          // "right" added when getFirst or getLast is true; getSpatialPointX() 2 on a first point
          // gives "3 QD left".
          String line = Integer.valueOf(spatialPoint.getSpatialPointX() + 1).toString() + " QD";
          if(spatialPoint.getFirst()) line += " left";
          if(spatialPoint.getLast()) line += " right";
        	
          frame.comboBox_spatialPointZ1.addItem(line);
          frame.comboBox_spatialPointZ2.addItem(line);
        }
        else
        {
          // Inactive points are added as the bare Integer, not as a String.
          frame.comboBox_spatialPointZ1.addItem(spatialPoint.getSpatialPointX() + 1);
          frame.comboBox_spatialPointZ2.addItem(spatialPoint.getSpatialPointX() + 1);
        }
    }
    
    // Fresh lists are allocated on every load, so lists handed out earlier by getS, getU or
    // getStmp keep the old data.
    time1_Ex    = new ArrayList<RawDots>();
    time1_Ex_dataInfo = new DataInfo();
    time1_Ey = new ArrayList<RawDots>();
    time1_Ey_dataInfo = new DataInfo();

    time2_Ex    = new ArrayList<RawDots>();
    time2_Ex_dataInfo = new DataInfo();
    time2_Ey = new ArrayList<RawDots>();
    time2_Ey_dataInfo = new DataInfo();

    time_Ex_z    = new ArrayList<ArrayList<RawDots>>();
    time_Ex_z_dataInfo = new ArrayList<DataInfo>();
    time_Ey_z    = new ArrayList<ArrayList<RawDots>>();
    time_Ey_z_dataInfo = new ArrayList<DataInfo>();
    time_rho11_z = new ArrayList<ArrayList<RawDots>>();
    time_rho11_z_dataInfo =  new ArrayList<DataInfo>();
    time_rho22_z = new ArrayList<ArrayList<RawDots>>();
    time_rho22_z_dataInfo =  new ArrayList<DataInfo>();
    time_rho33_z = new ArrayList<ArrayList<RawDots>>();
    time_rho33_z_dataInfo =  new ArrayList<DataInfo>();
    time_rho44_z = new ArrayList<ArrayList<RawDots>>();
    time_rho44_z_dataInfo =  new ArrayList<DataInfo>();

    Ex_z    = new ArrayList<PairDots>();
    Ex_z_dataInfo = new DataInfo();
    Ey_z    = new ArrayList<PairDots>();
    Ey_z_dataInfo = new DataInfo();
    Hx_z    = new ArrayList<PairDots>();
    Hx_z_dataInfo = new DataInfo();
    Hy_z    = new ArrayList<PairDots>();
    Hy_z_dataInfo = new DataInfo();
    u       = new ArrayList<ArrayList<PairDots>>();
    s       = new ArrayList<ArrayList<PairDots>>();
    stmp    = new ArrayList<PairDots>();
    stmp_dataInfo = new DataInfo();

    // Initialization of arrays:
    for(int k = 0; k < maxNumberOfSpecialPoints; k++)
    {
      // One empty list and one DataInfo per spatial point and per signal, so index k is valid for
      // every list in the read loop below.
      ArrayList<RawDots> array;
      DataInfo dataInfo;

      array = new ArrayList<RawDots>();
      dataInfo = new DataInfo();
      time_Ex_z.add(array);
      time_Ex_z_dataInfo.add(dataInfo);

      array = new ArrayList<RawDots>();
      dataInfo = new DataInfo();
      time_Ey_z.add(array);
      time_Ey_z_dataInfo.add(dataInfo);

      array = new ArrayList<RawDots>();
      dataInfo = new DataInfo();
      time_rho11_z.add(array);
      time_rho11_z_dataInfo.add(dataInfo);

      array = new ArrayList<RawDots>();
      dataInfo = new DataInfo();
      time_rho22_z.add(array);
      time_rho22_z_dataInfo.add(dataInfo);

      array = new ArrayList<RawDots>();
      dataInfo = new DataInfo();
      time_rho33_z.add(array);
      time_rho33_z_dataInfo.add(dataInfo);

      array = new ArrayList<RawDots>();
      dataInfo = new DataInfo();
      time_rho44_z.add(array);
      time_rho44_z_dataInfo.add(dataInfo);
    }
    
    // Set before any file is read.
    initialized = true;

    Long tm = time;
    String.format("%012d", tm);

    // Eleven single reads (four time1/time2 series, five snapshots, u and s) plus six per spatial
    // point; with 3 points the maximum is 29, and the bar reaches it after the last read.
    int progressBarMaxValue = 11 + maxNumberOfSpecialPoints*6;
    int progressBarValue = 0;
    
    frame.progressBar_resultProcess.setMaximum(progressBarMaxValue); frame.progressBar_resultProcess.setValue(progressBarValue++);
    
    String filter;

        // Anchored regex prefixes select the files, and each read's return value goes into the
        // matching DataInfo's firstValueBigDivX.
        filter = "^time1_Ex_";
        time1_Ex_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFilesThreeRaw(
        		discardedResultDirectoryName, filter, minValue, time, time1_Ex, time1_Ex_dataInfo.amplitude, true);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        filter = "^time1_Ey_";
        time1_Ey_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFilesThreeRaw(
        		discardedResultDirectoryName, filter, minValue, time, time1_Ey, time1_Ey_dataInfo.amplitude, true);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        filter = "^time2_Ex_";
        time2_Ex_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFilesThreeRaw(
        		discardedResultDirectoryName, filter, minValue, time, time2_Ex, time2_Ex_dataInfo.amplitude, true);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        filter = "^time2_Ey_";
        time2_Ey_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFilesThreeRaw(
        		discardedResultDirectoryName, filter, minValue, time, time2_Ey, time2_Ey_dataInfo.amplitude, true);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        // Snapshots come from the results directory, not the discarded one.
        filter = "^Ex_z";
        Ex_z_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFiles2single(
        		resultDirectoryName, filter, minValue, time, 1, Ex_z, Ex_z_dataInfo.amplitude, true);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        filter = "^Ey_z";
        Ey_z_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFiles2single(
        		resultDirectoryName, filter, minValue, time, 1, Ey_z, Ey_z_dataInfo.amplitude, true);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        filter = "^Hx_z";
        Hx_z_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFiles2single(
        		resultDirectoryName, filter, minValue, time, 1, Hx_z, Hx_z_dataInfo.amplitude, true);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        filter = "^Hy_z";
        Hy_z_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFiles2single(
        		resultDirectoryName, filter, minValue, time, 1, Hy_z, Hy_z_dataInfo.amplitude, true);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        filter = "^stmp";
        stmp_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFiles2single(
        		resultDirectoryName, filter, minValue, time, 1, stmp, stmp_dataInfo.amplitude, true);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        // \\d* accepts any run of digits, including none, between u and _z.
        filter = "^u\\d*_z";
        maxXU = resultFilesAccessHelper.readFiles3single(
        		resultDirectoryName, filter, minValue, time, u, numberOfLevels);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        filter = "^s\\d*_z";
        // s is read with the fixed time 1L rather than the requested time.
        maxXS = resultFilesAccessHelper.readFiles3single(
            resultDirectoryName, filter, minValue, 1L, s, numberOfLevels);
        frame.progressBar_resultProcess.setValue(progressBarValue++);

        for(int k = 0; k < maxNumberOfSpecialPoints; k++)
        {
          GeometryData.SpatialPointsPair spatialPoint = spatialPoints.get(k);
          // The file suffix is the one-based point number padded to 12 digits: getSpatialPointX()
          // 4 gives 000000000005 and the filter ^time_Ex_z000000000005_.
          Integer spatPointNumber = spatialPoint.getSpatialPointX() + 1;
          String spatialPointSuffix = String.format("%012d", spatPointNumber);

          ArrayList<RawDots> time_Ex_zn;
          DataInfo time_Ex_zn_dataInfo;
          ArrayList<RawDots> time_Ey_zn;
          DataInfo time_Ey_zn_dataInfo;
          ArrayList<RawDots> time_rho11_zn;
          DataInfo time_rho11_zn_dataInfo;
          ArrayList<RawDots> time_rho22_zn;
          DataInfo time_rho22_zn_dataInfo;
          ArrayList<RawDots> time_rho33_zn;
          DataInfo time_rho33_zn_dataInfo;
          ArrayList<RawDots> time_rho44_zn;
          DataInfo time_rho44_zn_dataInfo;

          // Fetches the lists allocated above so that the reads fill the buffer's own entries at
          // index k.
          time_Ex_zn = time_Ex_z.get(k);
          time_Ex_zn_dataInfo = time_Ex_z_dataInfo.get(k);
          time_Ey_zn = time_Ey_z.get(k);
          time_Ey_zn_dataInfo = time_Ey_z_dataInfo.get(k);
          time_rho11_zn = time_rho11_z.get(k);
          time_rho11_zn_dataInfo = time_rho11_z_dataInfo.get(k);
          time_rho22_zn = time_rho22_z.get(k);
          time_rho22_zn_dataInfo = time_rho22_z_dataInfo.get(k);
          time_rho33_zn = time_rho33_z.get(k);
          time_rho33_zn_dataInfo = time_rho33_z_dataInfo.get(k);
          time_rho44_zn = time_rho44_z.get(k);
          time_rho44_zn_dataInfo = time_rho44_z_dataInfo.get(k);

          filter = "^time_Ex_z"+spatialPointSuffix+"_";
          time_Ex_zn_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFilesThreeRaw(
                  discardedResultDirectoryName, filter, minValue, time, time_Ex_zn, time_Ex_zn_dataInfo.amplitude, true);
          frame.progressBar_resultProcess.setValue(progressBarValue++);

          filter = "^time_Ey_z"+spatialPointSuffix+"_";
          time_Ey_zn_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFilesThreeRaw(
                  discardedResultDirectoryName, filter, minValue, time, time_Ey_zn, time_Ey_zn_dataInfo.amplitude, true);
          frame.progressBar_resultProcess.setValue(progressBarValue++);

          filter = "^time_rho11_z"+spatialPointSuffix+"_";
          time_rho11_zn_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFilesThreeRaw(
                  discardedResultDirectoryName, filter, minValue, time, time_rho11_zn, time_rho11_zn_dataInfo.amplitude, true);
          frame.progressBar_resultProcess.setValue(progressBarValue++);

          filter = "^time_rho22_z"+spatialPointSuffix+"_";
          time_rho22_zn_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFilesThreeRaw(
                  discardedResultDirectoryName, filter, minValue, time, time_rho22_zn, time_rho22_zn_dataInfo.amplitude, true);
          frame.progressBar_resultProcess.setValue(progressBarValue++);


          filter = "^time_rho33_z"+spatialPointSuffix+"_";
          time_rho33_zn_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFilesThreeRaw(
                  discardedResultDirectoryName, filter, minValue, time, time_rho33_zn, time_rho33_zn_dataInfo.amplitude, true);
          frame.progressBar_resultProcess.setValue(progressBarValue++);

          filter = "^time_rho44_z"+spatialPointSuffix+"_";
          time_rho44_zn_dataInfo.firstValueBigDivX = resultFilesAccessHelper.readFilesThreeRaw(
                  discardedResultDirectoryName, filter, minValue, time, time_rho44_zn, time_rho44_zn_dataInfo.amplitude, true);
          frame.progressBar_resultProcess.setValue(progressBarValue++);
        }
    
    // Recorded only after every read has returned without an exception.
    currentTime = time;
    
    // The second refresh also restores the saved spatial point selections, now that the point
    // combos hold their new items.
    filenames = resultFilesAccessHelper.getFilteredFileNames(discardedResultDirectoryName, "time1_Ex_");
    updateFileNumbersComboBox(filenames, true);

  }

  /**
   * Rebuilds the time combo from file names whose text before the first dot ends in 12 digits, so
   * time1_Ex_000000001230.dat.gz yields 1230. Numbers ending in 9 are skipped, and the TreeSet
   * sorts the rest ascending and drops duplicates.
   */
  private void updateFileNumbersComboBox(ArrayList<String> filenames, boolean updateSpatialPointsCombo)
  {
    int previousTimeSelectedIndex = frame.comboBox_time_select.getSelectedIndex();
    
    frame.comboBox_time_select.removeAllItems();
    
    Set<Long> values = new TreeSet<Long>();
    
    long maxValue = 0;

    for(String filename : filenames)
    {
      // If the part before the first dot is shorter than 12 characters, substring throws;
      // non-digits in those 12 characters make parseLong throw.
      String[] tokens = filename.split("\\.");
      String name = tokens[0];
      int length = name.length();
      String num = tokens[0].substring(length-12, length);
      if(num.endsWith("9")) continue; // skip file numbers ending in 9
      
      Long value = Long.parseLong(num); 
      values.add(value);
      if(value > maxValue) maxValue = value;
      // minValue starts at 0, so only negative numbers lower it.
      if(value < minValue) minValue = value;
    }
    
    // With no number above 0, the combo stays empty and no selection is restored.
    if(maxValue <= 0) return;
    
    Iterator<Long> iter = values.iterator();
    while(iter.hasNext())
    {
      Long value = iter.next();
      String val = value.toString();
      frame.comboBox_time_select.addItem(val);
    }
    ComboBoxModel comboModel = frame.comboBox_time_select.getModel();
    // The old index is kept when it still fits; a -1 from a combo that had no selection also
    // passes this check, and setSelectedIndex(-1) clears the selection.
    if(previousTimeSelectedIndex < comboModel.getSize())
    {
        frame.comboBox_time_select.setSelectedIndex(previousTimeSelectedIndex);
    }
    else
    {
        frame.comboBox_time_select.setSelectedIndex(0);
    }
    
    // Only the second call in readData asks for this; a saved index beyond the new item count
    // falls back to 0, the "None" entry.
    if(updateSpatialPointsCombo)
    {
      frame.comboBox_spatialPointZ1.setSelectedIndex(previousspatialPointZ1Index < frame.comboBox_spatialPointZ1.getItemCount() ? previousspatialPointZ1Index : 0);
      frame.comboBox_spatialPointZ2.setSelectedIndex(previousspatialPointZ2Index < frame.comboBox_spatialPointZ2.getItemCount() ? previousspatialPointZ2Index : 0);
    }
  }

  /**
   * True between a readData that got past the directory and time checks and the next clear().
   */
  public boolean isInitialized()
  {
    return initialized;
  }

  /**
   * Copies the files needed to continue from step time into the continue directory; time 0 copies
   * nothing. For time 1000 the snapshot filters are 000000001000 and 000000000999, the step before
   * it.
   */
  public void copyFiles(int time) throws IOException
  {
    if(time == 0) return;

    String resultDirectoryName = frame.projectPreferences.get(frame.resultsDirName);
    String continueDirectoryName = frame.projectPreferences.get(frame.continueDirName);
 
    int t = time;
    
    Integer timeInt = t;
    String filter0 = String.format("%012d", timeInt);

    timeInt = timeInt - 1;
    String filter9 = String.format("%012d", timeInt);

    // Snapshots for both steps are copied, while the per-point series below use only the current
    // step.
    copyFiles(filter0);
    copyFiles(filter9);

    String filter;

    // This file, gamma and point.txt are copied whatever the time.
    filter = "n_z\\.dat\\.gz";
    resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

    ArrayList<GeometryData.SpatialPointsPair> spatialPoints = frame.geometryHelper.getSpecialPointsOfTypeGeometryStructure();
    // Re-reads the point list, so this works without a prior readData and updates
    // maxNumberOfSpecialPoints.
    maxNumberOfSpecialPoints = spatialPoints.size();
    
    for(int k = 0; k < maxNumberOfSpecialPoints; k++)
    {
        GeometryData.SpatialPointsPair spatialPoint = spatialPoints.get(k);
        Integer spatPointNumber = spatialPoint.getSpatialPointX() + 1;
        String spatialPointSuffix = String.format("%012d", spatPointNumber);
          
      // These per-point series are copied from the results directory, while readData reads them
      // from the discarded directory.
      filter = "^time_Ex_z"+spatialPointSuffix+"_"+filter0;
      resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
      
      filter = "^time_Ey_z"+spatialPointSuffix+"_"+filter0;
      resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

      filter = "^time_rho11_z"+spatialPointSuffix+"_"+filter0;
      resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

      filter = "^time_rho22_z"+spatialPointSuffix+"_"+filter0;
      resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

      filter = "^time_rho33_z"+spatialPointSuffix+"_"+filter0;
      resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

      filter = "^time_rho44_z"+spatialPointSuffix+"_"+filter0;
      resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);
    }

    filter = "gamma\\.dat\\.gz";
    resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

    filter = "point\\.txt";
    resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

  }

  /**
   * Copies the field, u, s and stmp snapshot files carrying one 12-digit step number; the patterns
   * are regexes, so \\. matches a literal dot and .* in the u and s patterns accepts any text
   * before _z.
   */
  private void copyFiles(String filter0or9) throws IOException
  {
    String resultDirectoryName = frame.projectPreferences.get(frame.resultsDirName);
    String continueDirectoryName = frame.projectPreferences.get(frame.continueDirName);
 
    String filter;

    filter = "Hx_z" + filter0or9 + "\\.dat\\.gz";
    resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

    filter = "Hy_z" + filter0or9 + "\\.dat\\.gz";
    resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

    filter = "Ex_z" + filter0or9 + "\\.dat\\.gz";
    resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

    filter = "Ey_z" + filter0or9 + "\\.dat\\.gz";
    resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

    filter = "u.*_z" + filter0or9 + "\\.dat\\.gz";
    resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

    filter = "s.*_z" + filter0or9 + "\\.dat\\.gz";
    resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

    // stmp needs an underscore before the number, unlike the other patterns.
    filter = "stmp_" + filter0or9 + "\\.dat\\.gz";
    resultFilesAccessHelper.copyFiles(resultDirectoryName, continueDirectoryName, filter);

  }

  public void removeAllFiles(String dirPath) throws IOException
  {
    // Which files are deleted is decided entirely by ResultFilesAccessHelper.
    resultFilesAccessHelper.removeAllFiles(dirPath);
  }
  
  /**
   * Builds a new list of element clones, so the result holds no RawDots taken from the input; a
   * null list throws NullPointerException in the loop.
   */
  private ArrayList<RawDots> cloneDeep(ArrayList<RawDots> array)
  {
    ArrayList<RawDots> arrayCloned = new ArrayList<RawDots>();
    for(RawDots pair : array)
    {
        arrayCloned.add(pair.clone());
    }
    return arrayCloned;
  }
  
  /**
   * Copies both levels: new outer list, new inner lists, cloned elements.
   */
  private ArrayList<ArrayList<RawDots>> cloneDeepArrayArray(ArrayList<ArrayList<RawDots>> oldArray)
  {
    ArrayList<ArrayList<RawDots>> newArrayArray = new ArrayList<ArrayList<RawDots>>();
    for(ArrayList<RawDots> array : oldArray)
    {
        ArrayList<RawDots> newArray = cloneDeep(array);
        newArrayArray.add(newArray);
    }
    return newArrayArray;
  }

  /**
   * Used by the list-valued DataInfo getters, so callers get new DataInfo objects rather than the
   * stored per-point ones.
   */
  private ArrayList<DataInfo> cloneDeepDataInfo(ArrayList<DataInfo> array)
  {
    ArrayList<DataInfo> arrayCloned = new ArrayList<DataInfo>();
    for(DataInfo pair : array)
    {
        arrayCloned.add(pair.clone());
    }
    return arrayCloned;
  }
  
  /**
   * Unlike cloneDeep, this accepts null and returns null, which lets the snapshot getters run
   * before readData.
   */
  private ArrayList<PairDots> cloneDeepPairDots(ArrayList<PairDots> array)
  {
    if(array == null) return null;
    
    ArrayList<PairDots> arrayCloned = new ArrayList<PairDots>();
    for(PairDots pair : array)
    {
        arrayCloned.add(pair.clone());
    }
    return arrayCloned;
  }
  
  // Collapses a raw interval to a single point when its span is close to the delta
  private PairDots makePairDots(RawDots rawDot)
  {
      Double yIntervalMin = rawDot.getMinValue();
      Double yIntervalMax = rawDot.getMaxValue();
      Double yIntervalDelta = rawDot.getyIntervalDelta();
      Double yIntervalAmplitude = Math.abs(yIntervalMax - yIntervalMin);
      Double diff = Math.abs(yIntervalAmplitude - Math.abs(yIntervalDelta));
      // The span |max-min| is compared with |delta|; when they differ by less than 1% of the span,
      // the midpoint is returned as both ends. For min 1.0, max 3.0 and delta 2.01, the span is
      // 2.0 and the diff is 0.01 < 0.02, giving (2.0, 2.0); with delta 2.5 the diff of 0.5 fails
      // and (1.0, 3.0) is returned. A zero span never collapses, since diff < 0 is false.
      if(diff < yIntervalAmplitude/100.0)
      {
          Double y = yIntervalMin +
                        (yIntervalMax - yIntervalMin)/2.0;
          return new PairDots(y,y);
      }
      
      return new PairDots(yIntervalMin, yIntervalMax);
  }

  // Reduces the raw data to about drawAreaSpanX min/max pairs
  public ArrayList<PairDots> discard(ArrayList<RawDots> rawDots, int drawAreaSpanX)
  {
    // A drawAreaSpanX of 0 throws ArithmeticException in the integer division below; an empty
    // input returns an empty list.
    int dataSize = rawDots.size();
    int skip = dataSize / drawAreaSpanX;
    if(skip == 0) skip = 1;
    
    Double skipD = (Double.valueOf(dataSize))/(Double.valueOf(drawAreaSpanX));
    
    ArrayList<PairDots> rows = new ArrayList<PairDots>();

    int k = 0;
    int cnt = 0;
    while(k < dataSize)
    {
        RawDots rawDot;
        // Group cnt ends at index (int)(skipD*(cnt+1)), clamped to the last element. For 10 dots
        // and a span of 4, skipD is 2.5, the groups are 0-2, 3-5, 6-7 and 8-9, and 4 pairs come
        // out.
        int next_k = (Double.valueOf(skipD * (cnt + 1))).intValue();
        if(next_k >= dataSize) next_k = dataSize - 1;
        
        // The group's first dot is cloned, so summarize works on a copy rather than on the stored
        // element.
        rawDot = rawDots.get(k).clone();
        
        for(int count = k+1; count <= next_k; count++)
        {
            rawDot.summarize(rawDots.get(count));
        }
        
        rows.add(makePairDots(rawDot));
        
        // Math.max keeps k moving when next_k falls behind it: with 3 dots and a span of 10, skipD
        // is 0.3 and next_k stays 0, so each pass takes one dot and 3 pairs come out.
        k = Math.max(k, next_k) + 1;
        cnt++;
    }
    
    return rows;
  }
  
  /**
   * Applies discard to each per-point list in order, so index k still maps to spatial point k.
   */
  public ArrayList<ArrayList<PairDots>> discardDeep(ArrayList<ArrayList<RawDots>> rawDots, int drawAreaSpanX)
  {
    ArrayList<ArrayList<PairDots>> result = new ArrayList<ArrayList<PairDots>>();
    for(ArrayList<RawDots> dots : rawDots)
    {
        ArrayList<PairDots> row = discard(dots, drawAreaSpanX);
        result.add(row);
    }
    return result;
  }

  /**
   * The raw-series getters reduce on each call and return new lists; they need readData first,
   * since the fields are null before it and after clear().
   */
  public ArrayList<PairDots> getTime1_Ex(int drawAreaSpanX)
  {
    return discard(time1_Ex, drawAreaSpanX);
  }

  /**
   * DataInfo getters for single series return clones.
   */
  public DataInfo getTime1_Ex_dataInfo()
  {
    return time1_Ex_dataInfo.clone();
  }

  public ArrayList<PairDots> getTime1_Ey(int drawAreaSpanX)
  {
    return discard(time1_Ey, drawAreaSpanX);
  }

  public DataInfo getTime1_Ey_dataInfo()
  {
    return time1_Ey_dataInfo.clone();
  }

  public ArrayList<PairDots> getTime2_Ex(int drawAreaSpanX)
  {
    return discard(time2_Ex, drawAreaSpanX);
  }

  public DataInfo getTime2_Ex_dataInfo()
  {
    return time2_Ex_dataInfo.clone();
  }

  public ArrayList<PairDots> getTime2_Ey(int drawAreaSpanX)
  {
    return discard(time2_Ey, drawAreaSpanX);
  }

  public DataInfo getTime2_Ey_dataInfo()
  {
    return time2_Ey_dataInfo.clone();
  }

  public ArrayList<ArrayList<PairDots>> getTime_Ex_z(int drawAreaSpanX)
  {
    return discardDeep(time_Ex_z, drawAreaSpanX);
  }

  public ArrayList<DataInfo> getTime_Ex_z_dataInfo()
  {
    return cloneDeepDataInfo(time_Ex_z_dataInfo);
  }

  public ArrayList<ArrayList<PairDots>> getTime_Ey_z(int drawAreaSpanX)
  {
    return discardDeep(time_Ey_z, drawAreaSpanX);
  }

  public ArrayList<DataInfo> getTime_Ey_z_dataInfo()
  {
    return cloneDeepDataInfo(time_Ey_z_dataInfo);
  }

  public ArrayList<ArrayList<PairDots>> getTime_rho11_z(int drawAreaSpanX)
  {
    return discardDeep(time_rho11_z, drawAreaSpanX);
  }

  public ArrayList<DataInfo> getTime_rho11_z_dataInfo()
  {
    return cloneDeepDataInfo(time_rho11_z_dataInfo);
  }

  public ArrayList<ArrayList<PairDots>> getTime_rho22_z(int drawAreaSpanX)
  {
    return discardDeep(time_rho22_z, drawAreaSpanX);
  }

  public ArrayList<DataInfo> getTime_rho22_z_dataInfo()
  {
    return cloneDeepDataInfo(time_rho22_z_dataInfo);
  }

  public ArrayList<ArrayList<PairDots>> getTime_rho33_z(int drawAreaSpanX)
  {
    return discardDeep(time_rho33_z, drawAreaSpanX);
  }

  public ArrayList<DataInfo> getTime_rho33_z_dataInfo()
  {
    return cloneDeepDataInfo(time_rho33_z_dataInfo);
  }

  public ArrayList<ArrayList<PairDots>> getTime_rho44_z(int drawAreaSpanX)
  {
    return discardDeep(time_rho44_z, drawAreaSpanX);
  }

  public ArrayList<DataInfo> getTime_rho44_z_dataInfo()
  {
    return cloneDeepDataInfo(time_rho44_z_dataInfo);
  }
  
  /**
   * spatialPointNumber is the zero-based list index k, not the one-based number used in file names
   * or combo labels, and the matching combo index is k+1; an index outside the list throws
   * IndexOutOfBoundsException.
   */
  public ArrayList<PairDots> getTime_Ex_z(int spatialPointNumber, int drawAreaSpanX)
  {
    return discard(time_Ex_z.get(spatialPointNumber), drawAreaSpanX);
  }

  public ArrayList<PairDots> getTime_Ey_z(int spatialPointNumber, int drawAreaSpanX)
  {
    return discard(time_Ey_z.get(spatialPointNumber), drawAreaSpanX);
  }

  public ArrayList<PairDots> getTime_rho11_z(int spatialPointNumber, int drawAreaSpanX)
  {
    return discard(time_rho11_z.get(spatialPointNumber), drawAreaSpanX);
  }

  public ArrayList<PairDots> getTime_rho22_z(int spatialPointNumber, int drawAreaSpanX)
  {
    return discard(time_rho22_z.get(spatialPointNumber), drawAreaSpanX);
  }

  public ArrayList<PairDots> getTime_rho33_z(int spatialPointNumber, int drawAreaSpanX)
  {
    return discard(time_rho33_z.get(spatialPointNumber), drawAreaSpanX);
  }

  public ArrayList<PairDots> getTime_rho44_z(int spatialPointNumber, int drawAreaSpanX)
  {
    return discard(time_rho44_z.get(spatialPointNumber), drawAreaSpanX);
  }

  /**
   * Uses the same zero-based index as the series getters.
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
   * getS, getU, getStmp and the snapshot DataInfo getters return the stored objects themselves,
   * not copies; the next readData replaces them with new objects.
   */
  public ArrayList<ArrayList<PairDots>> getS()
  {
      return s;
  }
  
  public ArrayList<PairDots> getStmp()
  {
      return stmp;
  }
  
  public DataInfo getStmp_dataInfo()
  {
    return stmp_dataInfo;
  }

  public ArrayList<ArrayList<PairDots>> getU()
  {
      return u;
  }
  
  public ArrayList<PairDots> getEx_z()
  {
    // Snapshot lists come back cloned, or as null before readData.
    return cloneDeepPairDots(Ex_z);
  }

  public DataInfo getEx_z_dataInfo()
  {
    return Ex_z_dataInfo;
  }

  public ArrayList<PairDots> getEy_z()
  {
    return cloneDeepPairDots(Ey_z);
  }

  public DataInfo getEy_z_dataInfo()
  {
    return Ey_z_dataInfo;
  }

  public ArrayList<PairDots> getHx_z()
  {
    return cloneDeepPairDots(Hx_z);
  }

  public DataInfo getHx_z_dataInfo()
  {
    return Hx_z_dataInfo;
  }

  public ArrayList<PairDots> getHy_z()
  {
    return cloneDeepPairDots(Hy_z);
  }

  public DataInfo getHy_z_dataInfo()
  {
    return Hy_z_dataInfo;
  }

  public int getEx_zSize()
  {
    // Returns 0 before readData or after clear().
    if(Ex_z != null)
    {
      return Ex_z.size();
    }
    else
    {
      return 0;
    }
  }

  public Double getMaxXU()
  {
    return maxXU;
  }

  public void setMaxXU(Double maxXU)
  {
    // The setters overwrite the values readData took from readFiles3single, until the next
    // readData.
    this.maxXU = maxXU;
  }

  public Double getMaxXS()
  {
    return maxXS;
  }

  public void setMaxXS(Double maxXS)
  {
    this.maxXS = maxXS;
  }
}
