package ui;

import geometry.GeometryCalc;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

@SuppressWarnings("serial")
public class GabyUIFrame extends JFrame {
	private GabyUIFrame mainFrame = null;
	
	private String projectPath = "";
	public String programDirectory = "";
	public Map<String, String> generalPreferences = new HashMap<String, String>();
	public Map<String, String> projectPreferences = new HashMap<String, String>();
	public String discardedResultsDirName = "DiscardedResults";   // for experiments which are not worth to be kept for future
	public String resultsDirName = "Results";                      // directory for the results
	public String continueDirName = "Continue";                    // directory for experiments which might be continued in the future 
	
	private static String prefDataComents = "Data comments";
	private static String prefExecFileName = "Exec file name";
	private static String DataFileName = "execdata.txt";
	
	private String configurationName = "Test configuration one";
	
	public LevelConfigurationModel levelConfigrationModel = null;
	private LongitudialRelaxationRatesModel longitudialRelaxationRatesModel = null;
	
	private TransverseDephasingRatesModel transverseDephasingRatesModel = null;
	public EnergySeparationModel energySeparationModel = null;
	private ConstantsTableModel constantsTableModel = null;
	public AllowedTransitionsModel allowedTransitionsModel = null;
	private GeometryInitPopulationModel geometryInitPopulationModel = null;
	
	private DipoleMomentsModel dipoleMomentsModel = null;
	
	public InputPulseSequence inputPulseSequence = null;
	
	private BoundaryConditions boundaryConditions = null;
	
	private Integer numberLevels = 2;
   
	
	
	private final JFileChooserColor fc = new JFileChooserColor();
	
	public static String configurationBaseFile = "Configuration.txt";
	public static String levelConfigurationFile = "LevelConfiguration.txt";
	public static String deltasFile = "deltas.txt";
	public static String energiesFile = "energies.txt";
	public static String energyValuesFile = "energyValues.txt";
	public static String unitsFile = "units.txt";
	public static String transverseDephasingFile = "TransverseDephasing.txt";
	public static String longitudialRelaxationFile = "LongitudialRelaxation.txt";
	public static String generalConstantsFile = "generalConstants.txt";
	public static String allowedTransitionsFile = "allowedTransitions.txt";
	public static String geometryConfigurationFile = "geometryConfiguration.txt";
	public static String dipoleMomentsFile = "dipoleMoments.txt";
	public static String inputPulseSwquenceFile = "inputPulseSwquence.txt";
	public static String boundaryConditionsFile = "boundaryConditions.txt";
	
	
	public GeometryHelper geometryHelper = null;

	
	private GeometryInitPopulationModel buildGeometryInitPopulationModel() {
		GeometryInitPopulationModel geometryInitPopulationModel = new GeometryInitPopulationModel(this);
		return geometryInitPopulationModel;
	}
	
	private EnergySeparationModel buildEnergySeparationModel() {
		ArrayList<String> delta = new ArrayList<String>();
		ArrayList<String> energy = new ArrayList<String>();
		ArrayList<Double> energyValue = new ArrayList<Double>();
		ArrayList<String> unit = new ArrayList<String>();
		
		delta.add("");
		energy.add("h\u03c92-h\u03c91");
		energyValue.add(12.3);
		unit.add("eV");
	    EnergySeparationModel energySeparationModel = new EnergySeparationModel(this, delta, energy, energyValue, unit);
	    return energySeparationModel;
	}
	public Integer getNumberLevels() {
		return numberLevels;
	}

	private void buildAllModels() {
		constantsTableModel = buildConstantsModel();
 		levelConfigrationModel = buildLevelConfigrationModel();
 		energySeparationModel = buildEnergySeparationModel();
 		longitudialRelaxationRatesModel = buildLongitudialRelaxationRatesModel();
		transverseDephasingRatesModel = buildTransverseDephasingRatesModel();
		dipoleMomentsModel = buildDipoleMomentsModel();
		allowedTransitionsModel = buildAllowedTransitionsModel();
		geometryInitPopulationModel = buildGeometryInitPopulationModel();
		dipoleMomentsModel = buildDipoleMomentsModel();
		inputPulseSequence = buildInputPulseSequence();
 		boundaryConditions = new BoundaryConditions(this);
	}
	
	public ArrayList<String> getRunningProcesses() {
	    ArrayList<String> processes = new ArrayList<String>();
	    try {
	        Process p = null;
	        String nameOS = System.getProperty( "os.name" );
	        if (nameOS.equals("Linux")) {
		        p = Runtime.getRuntime().exec("ps -few");
	        } else if (nameOS.contains("Windows")){
	    		p = Runtime.getRuntime().exec("tasklist.exe");
	        } 
	        if (p == null) {
	        	return processes;
	        }
	        BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
	        String line = "";
	        while ((line = input.readLine()) != null) {
	            processes.add(line);
	        }
	        input.close();
	    }
	    catch(Exception err) {
	        err.printStackTrace();
	    }
	    return processes;
	}
	
	
	
	/**
	 * Writes the execution data file and runs the calculation program.
	 */
	public void prepareExecutableDataAndRun() {
		if (checkForCavity() == false) {
			JOptionPaneColor.showMessageDialog(mainFrame, "WARNING", "WARNING: It appears that you did not define a cavity layer");
		}
	    ArrayList<String> processes = getRunningProcesses();
	    boolean found = false;  
	    for (String process : processes) {
	    	if (process.indexOf("quantillion.exe") != -1) {
	    		found = true;
	    		break;
	    	}
	    }
	    if (!found) {
	    	process = null;
	    }
		if (process != null) {
			JOptionPaneColor.showMessageDialog(mainFrame, "WARNING", "Already running. Should be stopped first.");
			return;
		}
		String filepath = programDirectory + "/" + DataFileName;
		if (mainFrame.geometryHelper.getGeometryData() == false) {
			return;
		}
		if (mainFrame.geometryHelper.getCommonGeometryParameters() == false) {
			return;
		}
		if (fileExists(filepath)) {
			File f = new File(filepath);
			f.delete();
		}
		PrintWriter outputStream = null;
		try {
			outputStream = new PrintWriter(new FileWriter(filepath));
		}
		catch(IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			String addComments  = generalPreferences.get(prefDataComents);
			boolean includeComments = false;
			if (addComments != null) {
				includeComments = Boolean.parseBoolean(addComments);
			}
			
			String line =projectPreferences.get(resultsDirName);
			if (includeComments) {
				line += "    # " + resultsDirName;
			}
			outputStream.println(line);
			line = projectPreferences.get(discardedResultsDirName);
			if (includeComments) {
				line += "    # " + discardedResultsDirName;
			}
			outputStream.println(line);
			line = projectPreferences.get(continueDirName);
			if (includeComments) {
				line += "    # " + continueDirName;
			}
			outputStream.println(line);
			line = numberLevels.toString();
			if (includeComments) {
				line += "    # Number of levels";
			}
			outputStream.println(line);
			energySeparationModel.saveExec(outputStream, includeComments);
			levelConfigrationModel.saveExec(outputStream, includeComments);
			allowedTransitionsModel.saveExec(outputStream, includeComments);
			longitudialRelaxationRatesModel.saveExec(outputStream, includeComments);
			transverseDephasingRatesModel.saveExec(outputStream, includeComments);
			dipoleMomentsModel.saveExec(outputStream, includeComments);
			inputPulseSequence.saveExec(outputStream, includeComments);
			boundaryConditions.saveExec(outputStream, includeComments);
			constantsTableModel.saveExec(outputStream, includeComments);
			
			ArrayList<GeometryData.SpatialPointsPair> specialPoints = mainFrame.geometryHelper.getSpecialPointsOfTypeGeometryStructure();
			Integer numberSpecialPoints = specialPoints.size();
			line = numberSpecialPoints.toString();
			if (includeComments) {
				line += "    # Number of spatial points";
			}
			outputStream.println(line);
			for (GeometryData.SpatialPointsPair spatialPoint : specialPoints) {
				outputStream.println(spatialPoint.getSpatialPointX() + 1);
			}
			GeometryCalc geometryCalc = new GeometryCalc();
			geometryCalc.calcGeometry(mainFrame.geometryHelper.geometryCommonParameters, mainFrame, outputStream, includeComments);
		}
		finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
 		
		runProgram();
	}
	
	private Process process = null;
	
	public void runProgram() {
		String nameOS = System.getProperty( "os.name" );
		if (nameOS.equals("Linux")) {
	 		String execFileName = generalPreferences.get(prefExecFileName);
			String commandLine = programDirectory + "/" + execFileName; 
			Runtime rt = Runtime.getRuntime();
		
			process = null;
			try {
				process = rt.exec(commandLine);
			}
			catch(Exception ex) {
				String errorMsg = "Unsuccessful attempt to run the program. The message is: " + ex.getMessage();
				JOptionPaneColor.showMessageDialog(mainFrame, "Run error", errorMsg);
			}
		} else if (nameOS.contains("Windows")) {
	 		String execFileName = generalPreferences.get(prefExecFileName);
			String commandLine = programDirectory + "/" + execFileName; 
			String command = "cmd.exe /c start " + commandLine;
			Runtime rt = Runtime.getRuntime();
		
			process = null;
			try {
				process = rt.exec(command);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		} else if (nameOS.equals("Mac")) {
			
		}
		
	}
	public void killProgram() {
		String nameOS = System.getProperty( "os.name" );
		if (nameOS.equals("Linux")) {
			if (process != null) {
				try {
					process.getOutputStream().close();
					process.getInputStream().close();
					process.getErrorStream().close();
				}
				catch(IOException e1) {
					e1.printStackTrace();
				}

				process.destroyForcibly();
				process = null;
			}
		} else if (nameOS.contains("Windows")) {
	 		String execFileName = generalPreferences.get(prefExecFileName);
			String commandLine = programDirectory + "/kill.bat"; 
			String command = "cmd.exe /c start " + commandLine;

			Runtime rt = Runtime.getRuntime();
		
			process = null;
			try {
				rt.exec(commandLine);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			process = null;
		} else if (nameOS.equals("Mac")) {
			
		}
		
	}

	private boolean checkForCavity() {
		boolean hasAir = false;
		Map<String, GeometryData> geometryMap = geometryHelper.getGeometryMap();
		Set<String> keys = geometryMap.keySet();
		for (String key : keys) {
			GeometryData data = geometryMap.get(key);
			if (data.getType() == 1) {
				hasAir = true;
				break;
			}
		}
		return hasAir;
	}
	private void saveConfiguration() {
		if (projectPath.isEmpty() ) {
			saveConfigurationAsNoNewName();
			return;
		}
		save(false);
	}

	private void saveConfigurationAsNoNewName() {
		boolean result = getDirectoryPath("save");
		if (result == false) {
			return;
		}
		if (fileExists(projectPath + configurationName)) {
			boolean answer = JOptionPaneColor.showYesNoDialog(this,
	                                              "Write problem",
	                                              "You are going to overwrite an existing configuration. Do you want to continue?");
			if (!answer) {
				return;
			}
			deleteExistingConfigurationFiles(projectPath);
		}
		File theDir = new File(projectPath + configurationName);
		theDir.mkdir();
		projectPath += configurationName + "/";
		save(false);
	}
	private void saveConfigurationAs() {
		String newName =  JOptionPaneColor.showInputDialog(this,
	                                               "New Project", 
                                                   "Please provide a new project name");
		if (newName == null) {
			return;
		}
		boolean result = getDirectoryPath("save");
		if (result == false) {
			return;
		}
		if (fileExists(projectPath + newName)) {
			boolean answer = JOptionPaneColor.showYesNoDialog(this,
	                                              "Write problem",
	                                              "You are going to overwrite an existing configuration. Do you want to continue?");
			if (!answer) {
				return;
			}
			deleteExistingConfigurationFiles(projectPath);
		}
		configurationName = newName;
		setProjectNames();
		
		File theDir = new File(projectPath + configurationName);
		theDir.mkdir();
		projectPath += configurationName + "/";
		save(false);
	}
	
	private void save(boolean checkForExistance) {
		if (checkForExistance &&
		   fileExists(projectPath + configurationBaseFile) &&
		   fileExists(projectPath + levelConfigurationFile) &&
		   fileExists(projectPath + deltasFile) &&
		   fileExists(projectPath + energiesFile) &&
		   fileExists(projectPath + energyValuesFile) &&
		   fileExists(projectPath + unitsFile) &&
		   fileExists(projectPath + transverseDephasingFile) && 
		   fileExists(projectPath + generalConstantsFile) &&
		   fileExists(projectPath + longitudialRelaxationFile) &&
		   fileExists(projectPath + allowedTransitionsFile) &&
		   fileExists(projectPath + geometryConfigurationFile) &&
		   fileExists(projectPath + inputPulseSwquenceFile) &&
		   fileExists(projectPath + dipoleMomentsFile) &&
		   fileExists(projectPath + boundaryConditionsFile)) {
			boolean reply = JOptionPaneColor.showYesNoDialog(this,
	                                              "Write problem",
	                                              "You are going to overwrite an existing configuration. Do you want to continue?");
			if (!reply) {
				return;
			}
			deleteExistingConfigurationFiles(projectPath);
		}
		deleteExistingConfigurationFiles(projectPath);
		
		saveConfigFile(projectPath);
		levelConfigrationModel.save(projectPath);
		longitudialRelaxationRatesModel.save(projectPath);
		transverseDephasingRatesModel.save(projectPath);
		dipoleMomentsModel.save(projectPath);
		energySeparationModel.save(projectPath);
		constantsTableModel.save(projectPath);
		allowedTransitionsModel.save(projectPath);
		geometryHelper.save(projectPath);
		dipoleMomentsModel.save(projectPath);
		inputPulseSequence.save(projectPath);
		boundaryConditions.save(projectPath);
	}
	private void openConfiguration() {
		boolean result = getDirectoryPath("open");
		if (result == false) {
			return;
		}
		if (fileExists(projectPath + configurationBaseFile) &&
			fileExists(projectPath + levelConfigurationFile) &&
		    fileExists(projectPath + deltasFile) &&
		    fileExists(projectPath + energiesFile) &&
		    fileExists(projectPath + energyValuesFile) &&
		    fileExists(projectPath + unitsFile) && 
		    fileExists(projectPath + transverseDephasingFile) &&
		    fileExists(projectPath + generalConstantsFile) &&
		    fileExists(projectPath + longitudialRelaxationFile) &&
		    fileExists(projectPath + allowedTransitionsFile) &&
		    fileExists(projectPath + geometryConfigurationFile) &&
		    fileExists(projectPath + inputPulseSwquenceFile) &&
		    fileExists(projectPath + dipoleMomentsFile) &&
		    fileExists(projectPath + boundaryConditionsFile)) {
			clearGeometryGraph();
			createProjectPreferences();
			readConfigFile(projectPath);
			levelConfigrationModel.read(projectPath);
			longitudialRelaxationRatesModel.read(projectPath);
			transverseDephasingRatesModel.read(projectPath);
			dipoleMomentsModel.read(projectPath);
			energySeparationModel.read(projectPath);
			constantsTableModel.read(projectPath);
			allowedTransitionsModel.read(projectPath);
			geometryHelper.read(projectPath);
			dipoleMomentsModel.read(projectPath);
 			inputPulseSequence.read(projectPath);
			boundaryConditions.read(projectPath);
			mainFrame.geometryHelper.showSpecialPointsOfTypeGeometryStructure();
			mainFrame.setGeometryChanged(false);
			return;
		}
		else {
			JOptionPaneColor.showMessageDialog(mainFrame,
										"Open project", 
								"This is not a valid configuration project. There are missing files in the project.");
		}
	}
	private void createProjectPreferences() {
		projectPreferences.put(discardedResultsDirName, projectPath + discardedResultsDirName);
		projectPreferences.put(resultsDirName, projectPath + resultsDirName);
		projectPreferences.put(continueDirName, projectPath + continueDirName);
		try {
			File dir = new File(projectPath + discardedResultsDirName);
			if (!dir.exists()) {
				dir.mkdir();
			}
			dir = new File(projectPath + resultsDirName);
			if (!dir.exists()) {
				dir.mkdir();
			}
			dir = new File(projectPath + continueDirName);
			if (!dir.exists()) {
				dir.mkdir();
			}
		}
		catch(SecurityException e) {
			
		}
	}

	private boolean getDirectoryPath(String openOrSaveOrNew) {
		boolean retValue = false;
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
 		//Create a file filter
		CustomFileFilter filter = new CustomFileFilter();
		String ext = "*.*";
		filter.setFilter(ext);
		fc.setFileFilter(filter);
		
		int returnVal = 0;
	
		
		if (openOrSaveOrNew.equals("save")) {
			returnVal = fc.showSaveDialog(this);
		}
		else if (openOrSaveOrNew.equals("open")) {
			returnVal = fc.showOpenDialog(this);
		}
		else if (openOrSaveOrNew.equals("new")) {
			fc.setDialogTitle("Select project directory");
			fc.setApproveButtonText("Select");
			returnVal = fc.showOpenDialog(this);
		}
	
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			if (openOrSaveOrNew.equals("open")) {
				File fOutDir = fc.getSelectedFile();
				projectPath = fOutDir.getPath();
				projectPath += "/";
		
			}
			else {
				File fOutDir = fc.getSelectedFile();
				projectPath = fOutDir.getPath();
				projectPath += "/";
			}
			
			if (openOrSaveOrNew.equals("new")) {
				File dir = new File(projectPath + configurationName);
				if (dir.exists()) {
					JOptionPaneColor.showMessageDialog(this, "Project directory problem ",
					 "A directory " + projectPath + configurationName + " already exists.\n" +
							  "Please use different base directory or different project name.");
					return false;
				}
				boolean result = false;
				try {
					dir.mkdir();
					projectPath += configurationName + "/";
					result = true;
				}
				catch(SecurityException e) {
					
				}
			}
			
			retValue = true;
		}
		else {
			retValue = false;
		}
		return retValue;
	}

	
	
	private void saveConfigFile(String path) {
		path += configurationBaseFile;
		PrintWriter outputStream = null;
		try {
			outputStream = new PrintWriter(new FileWriter(path));
		}
		catch(IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			String line = "Name=" + configurationName;
			outputStream.println(line);
			line = "Number levels=" + numberLevels.toString();
			outputStream.println(line);
		}
		finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}
	
}
