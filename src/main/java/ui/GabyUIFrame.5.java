package ui;

import graph.DrawFunctions;
import graph.DrawPanelGeometryStructure;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class GabyUIFrame extends JFrame {
	private GabyUIFrame mainFrame = null;
	private String projectPath = "";
	public Map <String, String> generalPreferences = new HashMap <String, String> ();
	private static String prefDataComents = "Data comments";
	private String configurationName = "Test configuration one";
	private JTextField textFieldNumberPopulationTerms;

	private JComboBox comboBox_NumberLevels = null;
	private JComboBox comboBox_layer = null;
	private JComboBox comboBox_sublayer = null;
	private JCheckBox chckbx_GRIN = null;
	private JCheckBox chckbx_CalcRefrIndex = null;
	private JCheckBox chckbx_Oxidized = null;
	private Integer lastLayer = 0;
	private Integer lastSubLayer = 0;
	public EnergySeparationModel energySeparationModel = null;
	private GeometryInitPopulationModel geometryInitPopulationModel = null;
	private Integer numberLevels = 2;
	private DrawPanelGeometryStructure panelDraGeometryStructure = null;
	
	// File names
    public static String configurationBaseFile = "Configuration.txt";
    public static String levelConfigurationFile = "LevelConfiguration.txt";
    public static String deltasFile = "deltas.txt";
    public static String transisionsFile = "transisions.txt";
    public static String energiesFile = "energies.txt";
    public static String energyValuesFile = "energyValues.txt";
    public static String unitsFile = "units.txt";
    public static String transverseDephasingFile = "TransverseDephasing.txt";
    public static String longitudialRelaxationFile = "LongitudialRelaxation.txt";
    public static String generalConstantsFile = "generalConstants.txt";
    public static String allowedTransitionsFile = "allowedTransitions.txt";
    public static String geometryConfigurationFile = "geometryConfiguration.txt";
    public static String geometryDataFile = "geometrydata.txt";

	private JTextField textField_thickness;
	private JTextField textField_left;
	private JTextField textField_right;
	private JTextField textField_alumCountOrRefrIndex;
	public GeometryHelper geometryHelper = null;
	private JTextField textFieldNumberOfLayers;
	private JTextField textFieldNumberSubLayers;
	private JTextField textField_CommentsBreaf;
	private JTextField textField_Discretization;
	private JTextField textField_Wavelength;
	private JTextField textField_ShrinkingPercentage;
	private Icon insertLayer;
	private Icon insertSublayer;
	private Icon remove;
	private JTextField txte;
	
	private void readConfigFile(String path) {
		path += configurationBaseFile;
		BufferedReader inputStream = null;
		String line;
		try {
			try {
				inputStream = new BufferedReader(new FileReader(path));
				while ((line = inputStream.readLine()) != null) {
					
					String [] tokens = line.split("=");
					if (tokens[0].equals("Name")) {
			            configurationName = tokens[1];
			            setProjectNames();
			        } else if (tokens[0].equals("Number levels")) {
			        	String numLevels = tokens[1];
			        	numberLevels = Integer.parseInt(numLevels);
			        	comboBox_NumberLevels.setSelectedIndex(numberLevels-2);
			        	textFieldNumberPopulationTerms.setText(new Integer(numberLevels-1).toString());
			        }
				}
			} catch(FileNotFoundException e) {
				String msg = "Couldn open the file ";
				msg += path;
				JOptionPaneColor.showMessageDialog(mainFrame, "File error", msg);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (IOException e) {
			String msg = "Error in clsing the file ";
			msg += path;
			JOptionPaneColor.showMessageDialog(mainFrame, "File error", msg);
		}		
	}
	
    private boolean fileExists(String filePath) {
    	File f = new File(filePath);

    	if(f.exists()) { 
    		return true;
    	}
    	
    	return false;
    }
    
    private void deleteExistingConfigurationFiles (String path) {
   	
    	deleteExistingConfigurationFile (path, configurationBaseFile);
    	deleteExistingConfigurationFile (path, levelConfigurationFile);
    	deleteExistingConfigurationFile (path, deltasFile);
    	deleteExistingConfigurationFile (path, transisionsFile);
    	deleteExistingConfigurationFile (path, energiesFile);
    	deleteExistingConfigurationFile (path, energyValuesFile);
    	deleteExistingConfigurationFile (path, unitsFile);
    	deleteExistingConfigurationFile (path, transverseDephasingFile);
    	deleteExistingConfigurationFile (path, longitudialRelaxationFile);
    	deleteExistingConfigurationFile (path, generalConstantsFile);
    	deleteExistingConfigurationFile (path, allowedTransitionsFile);
    	deleteExistingConfigurationFile (path, geometryConfigurationFile);
    }

    private void deleteExistingConfigurationFile(String path, String filename) {

    	filename = path + filename;
    	
	    if (fileExists(filename)) {
	    	File f = new File(filename);
	    	f.delete();
	    }
    }

	public void showGeometryGraph() {
		if (!mainFrame.geometryHelper.getGeometryData()) {
			return;
		}
		
		if (!mainFrame.geometryHelper.getCommonGeometryParameters()) {
			return;
		}
        
        String path = projectPath+geometryDataFile;
        
		String addComments = generalPreferences.get(prefDataComents);
		
		boolean includeComments = false;
					
		// Comments heading
		if (addComments != null) {	
			includeComments = Boolean.parseBoolean(addComments);
			
			
		}
		PrintWriter outputStream = null;
		try {
			try {
				outputStream = new PrintWriter(new FileWriter(path));
				
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			
			panelDraGeometryStructure.repaint();

		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	private void clearGeometryGraph() {
		
	}
	
	public void clearGeometry() {
		clearGeometryGraph();
		
		geometryHelper = new GeometryHelper(this);
		lastLayer = 0;
		lastSubLayer = 0;
		comboBox_layer.removeAllItems();
		comboBox_layer.addItem("none");
		comboBox_sublayer.removeAllItems();
		comboBox_sublayer.addItem("none");	
		
		geometryInitPopulationModel.changeLevels(numberLevels);
		
		textField_Discretization.setText("1E-10");
		textField_Wavelength.setText("894");
		textField_ShrinkingPercentage.setText("0");

		textField_thickness.setText("");
		textField_CommentsBreaf.setText("");
		textField_left.setText("");
		textField_right.setText("");
		textField_alumCountOrRefrIndex.setText("1");
		chckbx_Oxidized.setSelected(false);
		chckbx_GRIN.setSelected(false);
		chckbx_CalcRefrIndex.setSelected(false);
		textFieldNumberOfLayers.setText("0");
		textFieldNumberSubLayers.setText("0");
	}
	
	public void setLayerSublayerInUI(int layer, int sublayer) {
		lastLayer = layer;
		lastSubLayer = sublayer;
		
		// Update geometry data in UI
		mainFrame.geometryHelper.updateGeometryUI();
		
		comboBox_layer.setSelectedIndex(lastLayer -1);
		comboBox_sublayer.setSelectedIndex(sublayer -1);
	}
	
	public boolean checkNumberFormat(String numberStr, String format, String name, ValueRange range) {
		
		try {
			if (format.equals("Double")) {
				
				Double.valueOf(Double.parseDouble(numberStr));
			}
			else if (format.equals("Integer")) {
				Integer.valueOf(Integer.parseInt(numberStr));
			}
			
			
		} catch (NumberFormatException e) {
			String msg = e.getMessage();
			JOptionPaneColor.showMessageDialog(mainFrame, msg, "Wrong number value");
			
			return false;
		}
		
		return true;
	}
	
	public Double findDipoleMoment(InputPulse inputPulse) {
		Double dipoleMoment = null;
		Double cwl = inputPulse.getCenterWavelength();
					
		if (cwl == null || cwl == 0.0) {
			return dipoleMoment;
		}
		
		cwl = 1e-6 * cwl;
		
		Double freq = 3E08/cwl;
		Double omega = 2.0*Math.PI*freq;
		Double hbarTimesOmega = DrawFunctions.h_bar*omega;
		
		GabyUIFrame frame = inputPulse.getFrame();
		EnergySeparationModel energySeparationModel = frame.getEnergySeparationModel();
		
		EnergySeparationData energySeparationData = energySeparationModel.getDipoleMoment(hbarTimesOmega);
		if (!energySeparationData.isValid()) {
			return null;
		}
		
		dipoleMoment =   energySeparationData.getDipoleMoment();
		return dipoleMoment;
	}
	
	public boolean checkDipoleMoment(InputPulse inputPulse) {
		Double dipoleMoment = null;
		Double cwl = inputPulse.getCenterWavelength();
		
		if (cwl == null || cwl == 0.0) {
			return false;
		}
		
		cwl = 1e-6 * cwl;
		Double freq = 3E08/cwl;
		Double omega = 2.0*Math.PI*freq;
		Double hbarTimesOmega = DrawFunctions.h_bar*omega;
		
		GabyUIFrame frame = inputPulse.getFrame();
		EnergySeparationModel energySeparationModel = frame.getEnergySeparationModel();
		
		EnergySeparationData energySeparationData = energySeparationModel.getDipoleMoment(hbarTimesOmega);
		if (!energySeparationData.isValid()) {
			Integer index = energySeparationData.getIndex();
			if (index == null) {
				
				return false;
			}
			return false;
		}
		
		dipoleMoment =   energySeparationData.getDipoleMoment();
		if (dipoleMoment == 0.0) {
			Integer index = energySeparationData.getIndex();
			String energyLevelsStr = energySeparationModel.getEnergyAt(index);
			
			String message = "Please provide dipole moment values different from zero";
			if (!energyLevelsStr.isEmpty()) {
				message += " for " + energyLevelsStr;
			}
			
			// Ask for a number different from zero
			JOptionPaneColor.showMessageDialog(frame , "Dipole moment", message);
			
			dipoleMoment = 1.0;
			
			return false;
		}
		
		return true;
	}
	
	public String getResonantDipolesDensity() {
		return txte.getText();
	}
	
	public void setResonantDipolesDensity(String value) {
		txte.setText(value);
	}
	
	public class GeometryHelper {
		private GabyUIFrame frame = null;
		private GeometryCommonParameters geometryCommonParameters = new GeometryCommonParameters();
		private Map <String, GeometryData> geometryMap = new TreeMap <String, GeometryData>();

		public GeometryHelper (GabyUIFrame frame) {
			this.frame = frame;
		}
		
		private Integer layerType;
		private Boolean grin;
		private Boolean calcRefrIndex;
		private Boolean oxidized;
		private Double thickness = null;
		private ArrayList <ArrayList <Double>> initPopulRho30s;
		private Double left;
		private Double right;
		private Double alumCountOrRefrIndex;
		private String comments;

		public void updateGeometryMap(int repeat) {

			try {
				Integer layer = lastLayer;
				Integer sublayer = lastSubLayer;

				if (!getGeometryData()) {
					return;
				}

				String key = createKey (layer, sublayer);
				for (int k=0; k<repeat; k++) {
					GeometryData data = geometryMap.get(key);

					if (data == null) {
						// Nothing to update
						return;
					}

					setGeometryData(data);

					key = increaseSublayer(key);
				}
			} catch (NumberFormatException e) {
				String msg = "Wrong number format.";
				String msg1 = "Please make sure you provide valid numbers."; 
				JOptionPaneColor.showMessageDialog(frame , msg, msg1);

				return;
			}

		}

		public void appendLayer(int repeat) {

			try {
				Integer layer = getNumberOfLayers();
				layer ++; // the next possible layer

				Integer sublayer = 1; //by definition
				if (!getGeometryData()) {
					return;
				}

				String key = createKey (layer, sublayer);
				GeometryData data = geometryMap.get(key);

				if (data != null) {
					// there is data
					return;
				}
				for (int k=0; k<repeat; k++) {

					data = new GeometryData(frame);
					setGeometryData(data);

					// Save data in map
					geometryMap.put(key, data);

					key = increaseLayer(key);
				}
			} catch (NumberFormatException e) {
				String msg = "Wrong number format.";
				String msg1 = "Please make sure you provide valid numbers."; 
				JOptionPaneColor.showMessageDialog(frame , msg, msg1);

				return;
			}

		}

		public void appendSublayer(Integer layer, int repeat) {
			try {
				Integer sublayer = getNumberOfSubLayers(layer);
				sublayer ++; // Next sublayer

				if (!getGeometryData()) {
					return;
				}

				String key = createKey (layer, sublayer);
				GeometryData data = geometryMap.get(key);

				if (data != null) {
					// there is data
					return;
				}

				for (int k=0; k<repeat; k++) {
					data = new GeometryData(frame);
					setGeometryData(data);

					// Save data in map
					geometryMap.put(key, data);
					key = increaseSublayer(key);
				}

			} catch (NumberFormatException e) {
				String msg = "Wrong number format.";
				String msg1 = "Please make sure you provide valid numbers."; 
				JOptionPaneColor.showMessageDialog(frame , msg, msg1);

				return;
			}
		}

		public void repeatAllSublayers(Integer layer, int repeat) {
			int sublayers = getNumberOfSubLayers(layer);
			ArrayList <GeometryData> geomDataArray = new ArrayList <GeometryData> ();

			for (int sublayer=1; sublayer<=sublayers; sublayer++) {
				Integer subl = sublayer;
				String key = createKey (layer, subl);
				GeometryData data = geometryMap.get(key);

				if (data != null) {
					geomDataArray.add(data);
				}

			}

			// Increase sublayers for the same layer
			Integer counter = sublayers+1;

			for (int k=0; k<repeat; k++) {
				for (GeometryData data: geomDataArray) {
					String key = createKey (layer, counter);
					geometryMap.put(key, data);
					counter ++;
				}
			}
		}
		
		public void read(String basePath) {
			geometryCommonParameters = new GeometryCommonParameters();
			geometryMap = new TreeMap <String, GeometryData>();
			
			String path = basePath+geometryConfigurationFile;
			BufferedReader inputStream = null;
			try {
				try {
					inputStream = new BufferedReader(new FileReader(path));
	
					//read common parameters
	
					geometryCommonParameters.read(inputStream);
					
					// Read the layers
					String key = null;
					do {
					
						GeometryData data = new GeometryData (frame);
						key = data.read(inputStream);
						if ((key != null) && !key.isEmpty()) {
							geometryMap.put(key, data);
						}
					} while ((key != null));
					
					// Load values in UI
					lastLayer = 1;
					lastSubLayer = 1;
					comboBox_layer.setSelectedIndex(0);
					comboBox_sublayer.setSelectedIndex(0);
					updateGeometryUIFromMap();
					
					updateGeometryUI();
	
				} catch(FileNotFoundException e) {
					String msg = "Couldn open the file ";
					msg += path;
					JOptionPaneColor.showMessageDialog(frame, "File error", msg);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
				}
			} catch (IOException e) {
				String msg = "Error in closing the file ";
				msg += path;
				JOptionPaneColor.showMessageDialog(frame, "File error", msg);
			}		
		}

		public void save(String basePath) {
			String filePath = basePath+geometryConfigurationFile;
			
			saveConf(filePath);
		}

		public void saveExec(PrintWriter outputStream, boolean includeComments) {
			geometryCommonParameters.save(outputStream);

			Set <String> keys = geometryMap.keySet();

			for (String key : keys) {
				GeometryData data = geometryMap.get(key);
				data.save(outputStream, key);
			}
		}
		
		public void saveConf(String path) {
			if (!getGeometryData()) {
				return;
			}

			getCommonGeometryParameters();

			PrintWriter outputStream = null;
			try {
				try {
					outputStream = new PrintWriter(new FileWriter(path));

				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}

				geometryCommonParameters.save(outputStream);

				Set <String> keys = geometryMap.keySet();

				for (String key : keys) {
					GeometryData data = geometryMap.get(key);
					data.save(outputStream, key);
				}

			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		}

		public void removeEntryFromGeometryMap(int repeat) {
			Integer layer = lastLayer;
			Integer sublayer = lastSubLayer;

			// Get number of elements for the layer
			int numberOfSublayers = getNumberOfSubLayers(layer);

			// See if the whole layer should be eliminated
			boolean wholeLayer = false;

			if (repeat == numberOfSublayers) {
				wholeLayer = true;
			}

			String keySelected = createKey (layer, sublayer);
			GeometryData data = geometryMap.get(keySelected);

			if (data == null) {
				return;
			}

			for (int k=0; k<repeat; k++) {
				// Remove selected element from the map
				data = geometryMap.get(keySelected);

				if (data != null) {
					geometryMap.remove(keySelected);
				}
				keySelected = increaseSublayer(keySelected);
			}

			Map <String, GeometryData> geometryMapCopy = new TreeMap <String, GeometryData> ();

			Set <String> keys = geometryMap.keySet();
			for (String key : keys) {
				geometryMapCopy.put(key, geometryMap.get(key));
			}

			geometryMap.clear();

			//Renumber - get keys from geometryMapCopy to avoid concurrent modification exceptions
			keys = geometryMapCopy.keySet();
			Integer counter = sublayer;

			for (String key : keys) {

				String [] layerNums = key.split(":");
				Integer nLayer = Integer.parseInt(layerNums[0]);
				Integer nSubLayer = Integer.parseInt(layerNums[1]);
				if (nLayer.intValue() == layer.intValue()) {
					if (nSubLayer >= sublayer) {
						String newKey = createKey (nLayer, counter);
						geometryMap.put(newKey, geometryMapCopy.get(key));
						counter++;
					}
					else {
						geometryMap.put(key, geometryMapCopy.get(key));
					}
				}
				else {
					if (wholeLayer) {
						if (nLayer > layer) {
							String newKey = decreaseLayer(key);
							geometryMap.put(newKey, geometryMapCopy.get(key));
						}
						else {
							geometryMap.put(key, geometryMapCopy.get(key));
						}
					}
					else {
						geometryMap.put(key, geometryMapCopy.get(key));
					}
				}
			}
			
			updateGeometryUI();
		}

		public void insertLayer() {
			Integer layer = lastLayer;
			//Sublayers should not increase
			Integer sublayer = lastSubLayer;

			String keySelected = createKey (layer, sublayer);
			GeometryData data = geometryMap.get(keySelected);

			if (data != null) {
				//Prepare new map
				Map <String, GeometryData> geometryMapCopy = new TreeMap <String, GeometryData> ();

				Set <String> keys = geometryMap.keySet();
				for (String key : keys) {

					String [] layerNums = key.split(":");

					Integer nLayer = Integer.parseInt(layerNums[0]);

					// If layer of key is >= than layer of selected slot, increase it
					if (nLayer >= layer) {
						geometryMapCopy.put(increaseLayer(key), geometryMap.get(key));
					}
					else {
						// Lower layers keep their key
						geometryMapCopy.put(key, geometryMap.get(key));
					}
				}

				if (!getGeometryData()) {
					return;
				}

				// Create data for the new entry
				GeometryData newData = new GeometryData(frame);
				setGeometryData(newData);
				String newKey = createKey (layer, 1);

				// Insert the entry in the new geometry map
				geometryMapCopy.put(newKey, newData);

				// Switch maps
				geometryMap.clear ();
				geometryMap = geometryMapCopy;
				
				updateGeometryUI();
			}
			
			// Check if a layer should be appended
			if (lastLayer == 0 && lastSubLayer == 0) {
				appendLayer(1);
			}
		}

		public String insertSublayer() {

			Integer layer = lastLayer;
			Integer sublayer = lastSubLayer;

			String keySelected = createKey (layer, sublayer);
			GeometryData data = geometryMap.get(keySelected);

			if (data == null) {
				return null;
			}

			//Prepare new map
			Map <String, GeometryData> geometryMapCopy = new TreeMap <String, GeometryData> ();

			Set <String> keys = geometryMap.keySet();
			for (String key : keys) {

				String [] layerNums = key.split(":");

				Integer nLayer = Integer.parseInt(layerNums[0]);

				if (nLayer.intValue() == layer.intValue()) {
					// Same layer: compare sublayer of key with sublayer of selected slot
					Integer nSublayer = Integer.parseInt(layerNums[1]);

					// If current sublayer >= than sublayer of selected slot, increase it
					if (nSublayer >= sublayer) {
						geometryMapCopy.put(increaseSublayer(key), geometryMap.get(key));
					}
					else {
						// Earlier sublayers keep their key
						geometryMapCopy.put(key, geometryMap.get(key));
					}
				}
				else {
					// Other layers keep their key
					geometryMapCopy.put(key, geometryMap.get(key));
				}
			}

			// Create data for the new entry
			if (!getGeometryData()) {
				return null;
			}
			
			GeometryData newData = new GeometryData(frame);
			setGeometryData(newData);

			// Insert the entry in the new geometry map
			geometryMapCopy.put(keySelected, newData);

			// Switch maps
			geometryMap.clear ();
			geometryMap = geometryMapCopy;
			
			updateGeometryUI();
			
			return keySelected;
		}
	}

	
}
