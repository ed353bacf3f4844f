package ui;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ui.GeometryData.SpatialPointsPair;

public class GabyUIFrame extends JFrame {

	private GabyUIFrame mainFrame = null;

	private JComboBox comboBox_layer = null;
	private JComboBox comboBox_sublayer = null;
	private JComboBox comboBox_layer_type = null;
	private JCheckBox chckbx_GRIN = null;
	private JCheckBox chckbx_CalcRefrIndex = null;
	private JCheckBox chckbx_Oxidized = null;
	private Integer lastLayer = 0;
	private Integer lastSubLayer = 0;
	private GeometryInitPopulationModel geometryInitPopulationModel = null;

	private JTextField textField_thickness;
	private JTextField textField_left;
	private JTextField textField_right;
	private JTextField textField_alumCountOrRefrIndex;
	private JTextField textFieldNumberOfLayers;
	private JTextField textFieldNumberSubLayers;
	private JTextField textField_CommentsBreaf;

	private JTextField textField_Discretization;
	private JTextField textField_Wavelength;
	private JTextField textField_ShrinkingPercentage;
	private Icon remove;
	private JTextField textField_SpecialPointIndex;

	private JTextField textField_1;
	private JTextField textField_2;
	private JTextField textField_3;
	private JTextField textField_4;
	private JTextField textField_5;
	private JTextField textField_6;
	private JTextField textField_7;
	private JTextField textField_8;
	private JTextField textField_9;
	private JTextField textField_10;

	private JLabel lblDotDotDot = null;

	public class GeometryHelper {
		private GeometryCommonParameters geometryCommonParameters = new GeometryCommonParameters();
		private Map<String, GeometryData> geometryMap = new TreeMap<String, GeometryData>();
		private Integer layerType;
		private Boolean grin;
		private Boolean calcRefrIndex;
		private Boolean oxidized;
		private Double thickness = null;

		private ArrayList<ArrayList<Double>> initPopulRho30s;

		private Double left; // Al low (left)
		private Double right; // Al high (right)

		private Double alumCountOrRefrIndex;
		private String comments;

		public void repeatSublayers(int layer, int from, int to, int times) {
			int offset = (to - from + 1) * times;

			ArrayList<GeometryData> newSublayers = new ArrayList<GeometryData>();

			// 1. Copy the first part of sublayers
			for (int sublayer = 1; sublayer < from; sublayer++) {
				String key = createKey(layer, sublayer);
				GeometryData data = geometryMap.get(key);
				newSublayers.add(data);
			}

			// 2. Create new copies of the required sublayers
			for (int k = 0; k < times; k++) {
				for (int sublayer = from; sublayer <= to; sublayer++) {
					String key = createKey(layer, sublayer);
					GeometryData data = geometryMap.get(key);
					newSublayers.add(data.clone());
				}
			}

			// 3. Copy the second part of sublayers
			int size = getNumberOfSubLayers(layer);
			for (int sublayer = to + 1; sublayer <= size; sublayer++) {
				String key = createKey(layer, sublayer);
				GeometryData data = geometryMap.get(key);
				newSublayers.add(data);
			}

			// 4. Remove the old layer and restore the new layer
			removeLayer(layer);

			size = newSublayers.size();
			for (int k = 0; k < size; k++) {
				GeometryData data = newSublayers.get(k);
				String key = createKey(layer, k + 1);
				geometryMap.put(key, data);
			}
		}

		private void removeLayer(int layer) {
			int size = getNumberOfSubLayers(layer);
			for (int sublayer = 1; sublayer <= size; sublayer++) {
				String key = createKey(layer, sublayer);
				geometryMap.remove(key);
			}
		}

		private String increaseLayer(String key) {
			String[] layerNums = key.split(":");
			Integer layer = Integer.parseInt(layerNums[0]);
			layer = layer + 1;
			String newKey = formatInteger(layer) + ":" + layerNums[1];
			return newKey;
		}

		private String increaseSublayer(String key) {
			String[] layerNums = key.split(":");
			Integer sublayer = Integer.parseInt(layerNums[1]);
			sublayer = sublayer + 1;
			String newKey = layerNums[0] + ":" + formatInteger(sublayer);
			return newKey;
		}

		private String decreaseLayer(String key) {
			String[] layerNums = key.split(":");
			Integer layer = Integer.parseInt(layerNums[0]);
			layer = layer - 1;
			String newKey = formatInteger(layer) + ":" + layerNums[1];
			return newKey;
		}

		public String getCommentsFromData() {
			Integer layer = lastLayer;
			Integer sublayer = lastSubLayer;
			String key = createKey(layer, sublayer);
			GeometryData data = geometryMap.get(key);
			if (data != null) {
				String comments = data.getComments();
				return comments;
			} else {
				return null;
			}
		}

		public void setCommentsToData(String commentsText) {
			Integer layer = lastLayer;
			Integer sublayer = lastSubLayer;
			String key = createKey(layer, sublayer);
			GeometryData data = geometryMap.get(key);
			if (data != null) {
				data.setComments(commentsText);
			}
		}

		public Integer getGeometryType(Integer layer, Integer sublayer) {
			Integer type = null;

			String key = createKey(layer, sublayer);
			GeometryData data = geometryMap.get(key);
			if (data != null) {
				type = data.getType();
			}
			return type;
		}

		public void updateGeometryUI() {
			Integer layer = lastLayer;
			Integer sublayer = lastSubLayer;

			String key = createKey(layer, sublayer);
			GeometryData data = geometryMap.get(key);
			if (data != null) {
				Integer type = data.getType();
				comboBox_layer_type.setSelectedIndex(type);

				Double thicknes = data.getThickness();
				if (thicknes != null) {
					textField_thickness.setText(thicknes.toString());
				} else {
					textField_thickness.setText("");
				}

				Boolean oxidized = data.getOxidized();
				chckbx_Oxidized.setSelected(oxidized);

				geometryInitPopulationModel.updateAll(data.getInitialPopulationProfile());

				Boolean grin = data.getGRIN();
				chckbx_GRIN.setSelected(grin);

				Boolean calcRefrIndex = data.getCalculateRefractiveIndex();
				chckbx_CalcRefrIndex.setSelected(calcRefrIndex);

				Double left = data.getValueLeft();
				if (left != null) {
					textField_left.setText(left.toString());
				} else {
					textField_left.setText("");
				}

				Double right = data.getValueRight();
				if (right != null) {
					textField_right.setText(right.toString());
				} else {
					textField_right.setText("");
				}

				Double alumCountOrRefrIndex = data.getValue();
				if (alumCountOrRefrIndex != null) {
					textField_alumCountOrRefrIndex.setText(alumCountOrRefrIndex.toString());
				} else {
					textField_alumCountOrRefrIndex.setText("");
				}

				comments = data.getComments();
				textField_CommentsBreaf.setText(comments);

				adjustGeometryLabels();
			}

			Integer maxLayers = getNumberOfLayers();
			textFieldNumberOfLayers.setText(maxLayers.toString());

			Integer maxSubLayers = getNumberOfSubLayers(layer);
			textFieldNumberSubLayers.setText(maxSubLayers.toString());
		}

		private void updateGeometryUIFromMap() {
			updateLayerComboBox();

			int layerNumbers = getNumberOfLayers();
			for (int layer = 1; layer <= layerNumbers; layer++) {
				updateSubLayerComboBox(layer);
			}

			updateCommonGeometryUI();

			Set<String> keys = geometryMap.keySet();
			if (keys.size() > 0) {
				lastLayer = 1;
				lastSubLayer = 1;
				comboBox_layer.setSelectedIndex(lastLayer - 1);
				comboBox_sublayer.setSelectedIndex(lastSubLayer - 1);
			} else {
				lastLayer = 0;
				lastSubLayer = 0;
			}
		}

		private int getNumberOfLayers() {
			int maxLayer = 0;
			Set<String> keys = geometryMap.keySet();
			for (String key : keys) {
				String[] layerNums = key.split(":");
				String layer = layerNums[0];
				Integer layerNum = Integer.parseInt(layer);
				if (layerNum > maxLayer) {
					maxLayer = layerNum;
				}
			}
			return maxLayer;
		}

		public int getNumberOfSubLayers(int layer) {
			int maxSubLayer = 0;
			int numLayers = getNumberOfLayers();

			if (layer <= numLayers) {
				Set<String> keys = geometryMap.keySet();
				for (String key : keys) {
					String[] layerNums = key.split(":");
					String lr = layerNums[0];
					Integer layerNum = Integer.parseInt(lr);
					if (layerNum == layer) {
						String subLayer = layerNums[1];
						Integer subLayerNum = Integer.parseInt(subLayer);
						if (subLayerNum > maxSubLayer) {
							maxSubLayer = subLayerNum;
						}
					}
				}
				return maxSubLayer;
			} else {
				return maxSubLayer;
			}
		}

		private boolean getGeometryData() {
			try {
				layerType = comboBox_layer_type.getSelectedIndex();
				grin = chckbx_GRIN.isSelected();
				calcRefrIndex = chckbx_CalcRefrIndex.isSelected();
				oxidized = chckbx_Oxidized.isSelected();

				String strThickness = textField_thickness.getText();
				String strLeft = textField_left.getText();
				String strRight = textField_right.getText();
				String strAlumCountOrRefrIndex = textField_alumCountOrRefrIndex.getText();

				thickness = null;
				if (!strThickness.isEmpty()) {
					thickness = Double.parseDouble(strThickness);
				}

				initPopulRho30s = mainFrame.geometryInitPopulationModel.getAll();

				left = null;
				if (!strLeft.isEmpty()) {
					left = Double.parseDouble(strLeft);
				}

				right = null;
				if (!strRight.isEmpty()) {
					right = Double.parseDouble(strRight);
				}

				alumCountOrRefrIndex = null;
				if (!strAlumCountOrRefrIndex.isEmpty()) {
					alumCountOrRefrIndex = Double.parseDouble(strAlumCountOrRefrIndex);
				}

				if (grin) {
					if (strLeft.isEmpty() || strRight.isEmpty() || (thickness == null)) {
						JOptionPaneColor.showMessageDialog(mainFrame, "Please provide the missing values",
								"Missing values");

						return false;
					}
				} else {
					if (strAlumCountOrRefrIndex.isEmpty()) {
						JOptionPaneColor.showMessageDialog(mainFrame, "Please provide the missing values",
								"Missing values");

						return false;
					}
				}

				if ((thickness == null) && (alumCountOrRefrIndex == 0.0) && (!calcRefrIndex)) {
					JOptionPaneColor.showMessageDialog(mainFrame,
							"The refractive index cannot be zero in this case!", "Wrong input values!");

					return false;
				}
			} catch (NumberFormatException e) {
				String msg = e.getMessage();
				JOptionPaneColor.showMessageDialog(mainFrame, msg, "Wrong values");
				return false;
			}
			return true;
		}

		private void setGeometryData(GeometryData data) {
			data.setType(layerType);
			data.setThickness(thickness);
			data.setOxidized(oxidized);
			data.setInitialPopulationProfile(geometryInitPopulationModel.getAll());
			data.setGRIN(grin);
			data.setCalculateRefractiveIndex(calcRefrIndex);
			data.setValueLeft(left);
			data.setValueRight(right);
			data.setValue(alumCountOrRefrIndex);
			data.setComments(comments);
		}

		public boolean getCommonGeometryParameters() {
			String discretization = textField_Discretization.getText();
			String wavelength = textField_Wavelength.getText();
			String shrinkingPercentage = textField_ShrinkingPercentage.getText();

			try {
				if (!discretization.isEmpty()) {
					Double discr = Double.parseDouble(discretization);
					geometryCommonParameters.setDiscretization(discr);
				}

				if (!wavelength.isEmpty()) {
					Double wave = Double.parseDouble(wavelength);
					geometryCommonParameters.setWavelength(wave);
				}

				if (!shrinkingPercentage.isEmpty()) {
					Double shrink = Double.parseDouble(shrinkingPercentage);
					geometryCommonParameters.setShrinkingPercentage(shrink);
				}
			} catch (NumberFormatException e) {
				String msg = e.getMessage();
				JOptionPaneColor.showMessageDialog(mainFrame, msg, "Wrong values");

				return false;
			}
			return true;
		}

		private void updateCommonGeometryUI() {
			Double discr = geometryCommonParameters.getDiscretization();
			Double wave = geometryCommonParameters.getWavelength();
			Double shrink = geometryCommonParameters.getShrinkingPercentage();

			if (discr != null) {
				textField_Discretization.setText(discr.toString());
			}
			if (wave != null) {
				textField_Wavelength.setText(wave.toString());
			}
			if (shrink != null) {
				textField_ShrinkingPercentage.setText(shrink.toString());
			}
		}

		public String createKey(Integer layer, Integer sublayer) {
			String pattern = "00000";

			DecimalFormat myFormatter = new DecimalFormat(pattern);

			String sLayer = myFormatter.format(layer);
			String sSublayer = myFormatter.format(sublayer);

			String key = sLayer + ":" + sSublayer;
			return key;
		}

		private String formatInteger(Integer number) {
			String pattern = "00000";

			DecimalFormat myFormatter = new DecimalFormat(pattern);

			String sNumber = myFormatter.format(number);
			return sNumber;
		}

		public void updateInitPopulationForLevelChange(Integer newLevelsNumber, Integer oldLevelsNumber) {
			if (!geometryMap.isEmpty()) {
				oldLevelsNumber = oldLevelsNumber - 1;
				newLevelsNumber = newLevelsNumber - 1;
				// ADD
				Set<String> keys = geometryMap.keySet();
				for (String key : keys) {
					GeometryData data = geometryMap.get(key);
					ArrayList<ArrayList<Double>> initialPopulationProfile = data.getInitialPopulationProfile();
					ArrayList<Double> lastRow = null;
					int size = initialPopulationProfile.size();
					if (size > 0) {
						lastRow = initialPopulationProfile.get(size - 1);
					}
					if (oldLevelsNumber < newLevelsNumber) {
						int numberToAdd = newLevelsNumber - oldLevelsNumber;
						for (int k = 0; k < numberToAdd; k++) {
							ArrayList<Double> row = new ArrayList<Double>();
							if (lastRow != null) {
								row.addAll(lastRow);
							} else {
								row.add(0.0);
								row.add(0.0);
							}
							initialPopulationProfile.add(row);
						}
						data.setInitialPopulationProfile(initialPopulationProfile);
						updateGeometryUI();
					}
					// REMOVE
					else if (oldLevelsNumber > newLevelsNumber) {
						int numberToRemove = oldLevelsNumber - newLevelsNumber;

						for (int k = 0; k < numberToRemove; k++) {
							if (!initialPopulationProfile.isEmpty()) {
								int indexOfLast = initialPopulationProfile.size() - 1;
								initialPopulationProfile.remove(indexOfLast);
							}
						}

						data.setInitialPopulationProfile(initialPopulationProfile);
						geometryInitPopulationModel.updateAll(data.getInitialPopulationProfile());
						updateGeometryUI();
					}
				}
			} else {
				geometryInitPopulationModel.changeLevels(newLevelsNumber);
			}
		}

		public void removeSpecialInitialPulsePoints(int initialPointNumber) {
			Set<String> keys = geometryMap.keySet();
			for (String key : keys) {
				GeometryData geometryData = geometryMap.get(key);
				geometryData.removeSpecialInitialPulsePoints(initialPointNumber);
			}
		}

		public SpatialPointsPair getSpatialPointOfTypeInputPulse(int inputPulseNumber) {
			Set<String> keys = geometryMap.keySet();
			for (String key : keys) {
				GeometryData geometryData = geometryMap.get(key);
				SpatialPointsPair specialPoint = geometryData.getSpecialPointOfTypeInputPulse(inputPulseNumber);
				if (specialPoint != null) {
					return specialPoint;
				}
			}
			return null;
		}

		public ArrayList<SpatialPointsPair> getSpecialPointsOfTypeGeometryStructure() {
			ArrayList<SpatialPointsPair> allSpecialPoints = new ArrayList<SpatialPointsPair>();
			Set<String> keys = geometryMap.keySet();

			for (String key : keys) {
				GeometryData geometryData = geometryMap.get(key);
				ArrayList<SpatialPointsPair> specialPointsPerLayerSublayer = geometryData
						.getSpecialPointsOfTypeGeometryStructure();
				allSpecialPoints.addAll(specialPointsPerLayerSublayer);
			}

			return allSpecialPoints;
		}

		public void showSpatialPointOfTypeInputPulse(int inputPulseNumber) {
			if (inputPulseNumber == -1) {
				textField_SpecialPointIndex.setText("");
			}

			SpatialPointsPair specialPoint = getSpatialPointOfTypeInputPulse(inputPulseNumber);
			if (specialPoint == null) {
				textField_SpecialPointIndex.setText("");
			} else {
				Integer position = specialPoint.getSpatialPointX();
				textField_SpecialPointIndex.setText(position.toString());
			}
		}

		public void showSpecialPointsOfTypeGeometryStructure() {
			ArrayList<JTextField> fields = new ArrayList<JTextField>();
			fields.add(textField_1);
			fields.add(textField_2);
			fields.add(textField_3);
			fields.add(textField_4);
			fields.add(textField_5);
			fields.add(textField_6);
			fields.add(textField_7);
			fields.add(textField_8);
			fields.add(textField_9);
			fields.add(textField_10);

			for (JTextField field : fields) {
				field.setText("");
			}

			ArrayList<SpatialPointsPair> specialPoints = getSpecialPointsOfTypeGeometryStructure();
			int size = specialPoints.size();
			if (size > 10) {
				size = 10;
				mainFrame.lblDotDotDot.setText(" ...");
			} else {
				mainFrame.lblDotDotDot.setText("");
			}

			for (int k = 0; k < size; k++) {
				SpatialPointsPair specialPoint = specialPoints.get(k);
				JTextField field = fields.get(k);
				Integer spx = specialPoint.getSpatialPointX() + 1;
				field.setText(spx.toString());
			}
		}

		private ArrayList<String> dumpGeomertyMap() {
			ArrayList<String> dump = new ArrayList<String>();
			Set<String> keys = geometryMap.keySet();

			for (String key : keys) {
				String line = key + " #### ";
				GeometryData data = geometryMap.get(key);
				line = line + data.dump();
				dump.add(line);
			}
			return dump;
		}

		public Map<String, GeometryData> getGeometryMap() {
			return geometryMap;
		}

		public GeometryCommonParameters getGeometryCommonParameters() {
			return geometryCommonParameters;
		}

	}

}
