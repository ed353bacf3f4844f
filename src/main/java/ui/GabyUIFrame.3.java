package ui;
import graph.DrawPanelGeometryStructure;
import graph.DrawPanelInitialPoint;
import graph.ResultPanelSpace;
import graph.ResultPanelT1;
import graph.ResultPanelT2;
import graph.ResultPanelZ1;
import graph.ResultPanelZ2;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class GabyUIFrame extends JFrame {
	

	// spinner maximum values
	//Initialize this with the desired Z-grid index
	public int SLIDER_SPINNER_MAX_VALUE1 = 20;
	public int SLIDER_SPINNER_MAX_VALUE2 = 20;

	//Initialize this with the desired T-grid index
	public int SLIDER_SPINNER_MAX_VALUE3 = 20;
	
	public Color graphBackground = new Color (204,230,255);

	private GabyUIFrame mainFrame = null;
	public Map<String,String> generalPreferences=new HashMap<String, String>();
	
	// project name
	private String configurationName="Test configuration one";
	// labels to display project configurationName
	private JLabel lbl_configurationName2=null;
	private JLabel lbl_configurationName1=null;
	private JLabel lbl_configurationName3=null;
	private JLabel lbl_configurationName4=null;
	private JLabel lbl_configurationName5=null;
	
	private JTable table_energySeparation;

	//Used for keeping the Transition Panel size fixed
	private JPanel panel_AllowedTransitions = null;
	private JButton btnDummy = null;
	private JButton btnDummy2 = null;
	private JPanel panel_3 = null;
	private JPanel panel_dipoleMomentsTop = null;

	//Scale combo-boxes (longitudinal and transverse relaxation)
	private JComboBox comboBox_ScaleFactor1=null;
	private JComboBox comboBox_ScaleFactor = null;

	//Geometry combo-boxes
	private JComboBox comboBox_layer=null;
	private JComboBox comboBox_sublayer=null;
	private JComboBox comboBox_layer_type = null;
	
	
	//Result pane spinners
	private JSpinner  spinnerSlide1= null;
	private JSpinner  spinnerSlide2= null;
	private JSpinner  spinnerSlide3= null;
	public SpinnerModel  spinnerSlideModel1= null;
	public SpinnerModel  spinnerSlideModel2= null;
	public SpinnerModel  spinnerSlideModel3= null;
	
	private JSpinner  spinnerSlideZ1= null;
	private JSpinner  spinnerSlideZ2= null;
	private JSpinner  spinnerSlideT1= null;
	private JSpinner  spinnerSlideT2= null;
	private JSpinner  spinnerSlideSpace= null;
	public SpinnerModel  spinnerSlideModelZ1= null;
	public SpinnerModel  spinnerSlideModelZ2= null;
	public SpinnerModel  spinnerSlideModelT1= null;
	public SpinnerModel  spinnerSlideModelT2= null;
	public SpinnerModel spinnerSlideModelSjpace=null;

	//Geometry structure buttons/labels/check-boxes	
	private JLabel lbl_retracLEFT = null;
	private JLabel lbl_retracRIGHT = null;
	private JLabel lbl_alumCountOrRefrIndex = null;
	private JCheckBox chckbx_GRIN = null;
	private JCheckBox chckbx_CalcRefrIndex = null;
	private JCheckBox chckbx_Oxidized=null;

	//Tables for data
	public LevelConfigurationModel levelConfigrationModel = null;
	private LongitudialRelaxationRatesModel longitudialRelaxationRatesModel = null;
	private TransverseDephasingRatesModel transverseDephasingRatesModel = null;
	public EnergySeparationModel energySeparationModel = null;
	private ConstantsTableModel constantsTableModel= null;
	public AllowedTransitionsModel allowedTransitionsModel = null;
	private DipoleMomentsModel dipoleMomentsModel = null;
	public InputPulseSequence inputPulseSequence = null;

	//Bounds for the number of energy levels
	public static Integer MIN_NUMBER_LEVELS = 2;
	public static Integer MAX_NUMBER_LEVELS = 16;
	private String[] levels = new String[MAX_NUMBER_LEVELS];
	
	//Geometry Structure Panel
	private DrawPanelGeometryStructure panelDraGeometryStructure=null;

	// Initial point panel
	private DrawPanelInitialPoint drawPanelInitialPoint = null;

	// Geometry structure edit boxes
	private JTextField textField_left;
	private JTextField textField_right;
	private JTextField textField_alumCountOrRefrIndex;

	//result pane
	private ResultPanelZ1 panel_resultZ1 = null;

	//result pane
	private ResultPanelZ2 panel_resultZ2 = null;

	//result pane
	private ResultPanelT1 panel_resultT1 = null;

	//result pane
	private ResultPanelT2 panel_resultT2 = null;

	//result pane
	private ResultPanelSpace panel_resultSpace = null;
	
	public void repaintResultPanes() {
		if(panel_resultZ1!=null&&panel_resultZ2!=null&&panel_resultT1!=null&&panel_resultT2!=null&&panel_resultSpace!=null) {
		panel_resultZ1.repaint();
		panel_resultZ2.repaint();
		panel_resultT1.repaint();
		panel_resultT2.repaint();
		panel_resultSpace.repaint();
		}
	}
	
	// used to update slider +spinner values after dimensionality of grid changes
	public void updateSlideValue(int graphicsNumber, int initVal, int min, int max, int step){
		switch (graphicsNumber){	
		case 0:
			spinnerSlideModel1=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlide1.setModel(spinnerSlideModel1);
			SLIDER_SPINNER_MAX_VALUE1=max;
			break;
		case 1:
			spinnerSlideModel3=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlide3.setModel(spinnerSlideModel3);
			SLIDER_SPINNER_MAX_VALUE3=max;
			break;
		case 2:
			spinnerSlideModel2=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlide2.setModel(spinnerSlideModel2);
			SLIDER_SPINNER_MAX_VALUE2=max;
			break;
		}
	}
	
	// used to update slider +spinner values after dimensionality of grid changes
	public void updateSlideValueResult(int graphicsNumber, int initVal, int min, int max, int step){
		JSpinner.DefaultEditor de;
		switch (graphicsNumber){	
		case 0:
			spinnerSlideModelZ1=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlideZ1.setModel(spinnerSlideModelZ1);
			SLIDER_SPINNER_MAX_VALUE1=max;
			
			spinnerSlideZ1.getEditor().getComponent(0).setBackground(graphBackground);
			de =(JSpinner.DefaultEditor)spinnerSlideZ1.getEditor();
			de.getTextField().setEditable(	false);
			break;
		case 1:
			spinnerSlideModelZ2=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlideZ2.setModel(spinnerSlideModelZ2);
			SLIDER_SPINNER_MAX_VALUE2=max;
			
			spinnerSlideZ2.getEditor().getComponent(0).setBackground(graphBackground);
			de =(JSpinner.DefaultEditor)spinnerSlideZ2.getEditor();
			de.getTextField().setEditable(	false);
			break;
		case 2:
			spinnerSlideModelT1=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlideT1.setModel(spinnerSlideModelT1);
			SLIDER_SPINNER_MAX_VALUE3=max;
			
			spinnerSlideT1.getEditor().getComponent(0).setBackground(graphBackground);
			de =(JSpinner.DefaultEditor)spinnerSlideT1.getEditor();
			de.getTextField().setEditable(false);
			break;
		case 3:
			spinnerSlideModelT2=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlideT2.setModel(spinnerSlideModelT2);
			SLIDER_SPINNER_MAX_VALUE2=max;
			
			spinnerSlideT2.getEditor().getComponent(0).setBackground(graphBackground);
			de =(JSpinner.DefaultEditor)spinnerSlideT2.getEditor();
			de.getTextField().setEditable(	false);
			break;
		case 4:
			spinnerSlideModelSjpace=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlideSpace.setModel(spinnerSlideModelSjpace);
			SLIDER_SPINNER_MAX_VALUE3=max;
			
			spinnerSlideSpace.getEditor().getComponent(0).setBackground(graphBackground);
			de =(JSpinner.DefaultEditor)spinnerSlideSpace.getEditor();
			de.getTextField().setEditable(	false);
		}
	}

	private void drawInitialPointPanel(){
		drawPanelInitialPoint.recalcGraphData();
		drawPanelInitialPoint.repaint();
	}

	private void drawGeometryStructurePanel(){
		panelDraGeometryStructure.recalcGraphData();
		panelDraGeometryStructure.repaint();
	}
	
	private void setSwingFontSizeFromPreferences(){	
		String fontSizePerc=generalPreferences.get("Font size %");
		if(fontSizePerc!=null){
			float multiplier=Integer.parseInt(fontSizePerc)/100F;
			// Ignore predefined font size
			if(multiplier==1)
				return;

			Font font;
			UIDefaults defaults = UIManager.getDefaults();
			int i =0;
			Enumeration<Object> e = defaults.keys();
			while( e.hasMoreElements() ){
				Object key = e.nextElement();
				Object value = defaults.get(key);
				if( value instanceof Font ){
					font = (Font)value;
					int newSize = Math.round( font.getSize() * multiplier );
					if( value instanceof FontUIResource)
						defaults.put(key, new FontUIResource(font.getName(), font.getStyle(), newSize));
					else
						defaults.put(key, new Font(font.getName(), font.getStyle(), newSize));
				}
				++i;
			}
		}
	}

	private void readPreferences(Map<String,String> preferences,String path){
		BufferedReader inputStream = null;
		String l;

		try {
			inputStream = new BufferedReader(new FileReader(path));

			while ((l = inputStream.readLine()) != null) {
				if(!l.isEmpty()){
					String[] h=l.split("=");
					if(h.length==2)
						preferences.put(h[0], h[1]);
				}
			}

		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	private void writePreferences(Map<String,String> preferences,String path){
		PrintWriter outputStream = null;
		try {
			outputStream = new PrintWriter(new FileWriter(path));
			Set<String> keys=preferences.keySet();
			for(String key:keys){
				String value=preferences.get(key);
				String line=key+"="+value;
				outputStream.println(line);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	private void init(){
		// Init the levels array
		for(int k=MIN_NUMBER_LEVELS;k<=MAX_NUMBER_LEVELS;++k)
			levels[k-2]=new Integer(k).toString();

		buildAllModels();
	}

	private void updateLayerComboBox(){
		int layers= mainFrame.geometryHelper.getNumberOfLayers();
		int selIndex=comboBox_layer.getSelectedIndex();
		comboBox_layer.removeAllItems();
		for(int k=0;k<layers;++k)
			comboBox_layer.addItem(k+1);
		if(selIndex!=-1 && selIndex< layers){
			comboBox_layer.setSelectedIndex(selIndex);
			updateSubLayerComboBox(selIndex+1);
		}
	}

	private void updateSubLayerComboBox(int layer){
		int sublayers=mainFrame.geometryHelper.getNumberOfSubLayers(layer);
		comboBox_sublayer.removeAllItems();
		for(int k=0;k<sublayers;++k)
			comboBox_sublayer.addItem(k+1);
		if(sublayers>0)
			comboBox_sublayer.setSelectedIndex(0);
	}

	private void adjustGeometryLabels(){

		comboBox_layer_type.getSelectedIndex();
		
		//buttons always enabled
		chckbx_GRIN.setEnabled(true);
		chckbx_CalcRefrIndex.setEnabled(true);
		lbl_retracLEFT.setEnabled(true);
		lbl_retracRIGHT.setEnabled(true);
		textField_left.setEnabled(true);
		textField_right.setEnabled(true);
		chckbx_Oxidized.setEnabled(true);
		
		if(chckbx_GRIN.isSelected()){
			lbl_retracLEFT.setEnabled(true);
			lbl_retracRIGHT.setEnabled(true);
			lbl_alumCountOrRefrIndex.setEnabled(false);
			textField_left.setEnabled(true);
			textField_right.setEnabled(true);
			textField_alumCountOrRefrIndex.setEnabled(false);
			if(chckbx_CalcRefrIndex.isSelected()){
				lbl_retracLEFT.setText("Alum. Cont. 0<x<1 for LEFT point");
				lbl_retracRIGHT.setText("Alum. Cont. 0<x<1 for RIGHT point");
			}
			else{
				lbl_retracLEFT.setText("Refractive Index for LEFT point");
				lbl_retracRIGHT.setText("Refractive Index for RIGHT point");
			}
		}
		else{
			lbl_retracLEFT.setEnabled(false);
			lbl_retracRIGHT.setEnabled(false);
			lbl_alumCountOrRefrIndex.setEnabled(true);
			textField_left.setEnabled(false);
			textField_right.setEnabled(false);
			textField_alumCountOrRefrIndex.setEnabled(true);
			if(chckbx_CalcRefrIndex.isSelected()){
				lbl_alumCountOrRefrIndex.setText("Alum. Cont. 0<x<1 for unitCell");
			}
			else{
				lbl_alumCountOrRefrIndex.setText("Refractive Index");
			}
		}
	}

	/**
	 * Try to correct panel size
	 */
	public void fixAllowedTransitionsPanelSize() {
		Dimension allowedTransitionsPanelSize = panel_AllowedTransitions.getSize();
		btnDummy2.setVisible(false);
		btnDummy.setVisible(false);
		panel_AllowedTransitions.setPreferredSize(allowedTransitionsPanelSize);
		panel_3.getSize();
		panel_dipoleMomentsTop.setPreferredSize(allowedTransitionsPanelSize);
	}

	public LevelConfigurationModel getLevelConfigrationModel() {
		return levelConfigrationModel;
	}

	public LongitudialRelaxationRatesModel getLongitudialRelaxationRatesModel() {
		return longitudialRelaxationRatesModel;
	}

	public DipoleMomentsModel getDipoleMomentsModel(){
		return dipoleMomentsModel;
	}
	public InputPulseSequence getInputPulseSequence(){
		return inputPulseSequence;
	}

	public TransverseDephasingRatesModel getTransverseDephasingRatesModel() {
		return transverseDephasingRatesModel;
	}

	public EnergySeparationModel getEnergySeparationModel() {
		return energySeparationModel;
	}

	public ConstantsTableModel getConstantsTableModel() {
		return constantsTableModel;
	}
	
	public AllowedTransitionsModel getAllowedTransitionsModel() {
		return allowedTransitionsModel;
	}

	/*
	 * Shows the project configurationName in all configuration name labels
	 */
	private void setProjectNames() {
		lbl_configurationName5.setText(configurationName);
		lbl_configurationName4.setText(configurationName);
		lbl_configurationName3.setText(configurationName);
		lbl_configurationName2.setText(configurationName); 
		lbl_configurationName1.setText(configurationName); 
	}
	
	/*
	 * Sets the header background color of the given table
	 */
	private void setTableHeadersColor(JTable table) {
		table.getTableHeader().setOpaque(false);
		JTableHeader header = table.getTableHeader();
		header.setBackground(new Color(169,193,232));
	}
	
	public JComboBox getLongitudialScaleFactor() {
		return comboBox_ScaleFactor;
	}
	
	public JComboBox getTransverseScaleFactor() {
		return comboBox_ScaleFactor1;
	}

	// build all tables models
	private ConstantsTableModel buildConstantsModel() {
		ArrayList<String> constName = new ArrayList<String>();
		ArrayList<String> constValue = new ArrayList<String>();
		ArrayList<String> constNotes = new ArrayList<String>();

		constName.add("Stability parameter");
		constValue.add("1.0");
		constNotes.add("Courant condition parameter "); 
		constName.add("# Time points saved per file");
		constValue.add("10000000");
		constNotes.add("Number of time points saved per file"); 
		constName.add("# Monitors");
		constValue.add("4");
		constNotes.add("Maximum number of spatial points to sample time dynamics at"); 
		constName.add("Simulation start time in steps");
		constValue.add("0");
		constNotes.add("Starting step for time simulations"); 
		constName.add("Simulation end time in steps");
		constValue.add("100000000000");
		constNotes.add("Total number of time steps");
		constName.add("Maximum iterations");
		constValue.add("1000000");
		constNotes.add("Maximum number of iterations");
		constName.add("Accuracy");
		constValue.add("1e-5");
		constNotes.add("Relative error in variables between iterations");

		ConstantsTableModel constantsTableModel = new ConstantsTableModel(this, constName, constValue, constNotes);

		return constantsTableModel;
	}

	private LevelConfigurationModel buildLevelConfigrationModel() {
		ArrayList<String> energy = new ArrayList<String>();
		ArrayList<String> levels = new ArrayList<String>();
		
		energy.add("h\u03c91");
		levels.add("1");
		energy.add("h\u03c92");
		levels.add("2");

		LevelConfigurationModel levelConfigrationModel = new LevelConfigurationModel(this, energy, levels);

		return levelConfigrationModel;
	}

	// Cell editor for Unit column in energySepartion table
	private void initEnergySeparationCellEditors(){
		TableColumn unitColumn = table_energySeparation.getColumnModel().getColumn(3);
		JComboBox comboBox = new JComboBox();
		comboBox.addItem("eV");
		comboBox.addItem("meV");
		comboBox.addItem("\u03BCeV");
		unitColumn.setCellEditor(new DefaultCellEditor(comboBox));
	}

	private LongitudialRelaxationRatesModel buildLongitudialRelaxationRatesModel() {
		ArrayList<ArrayList<Double>> data = new ArrayList<ArrayList<Double>>();
		int levels = 2;

		for(int k=0;k<levels;++k) {
			ArrayList<Double> row = new ArrayList<Double>();
			for(int n=0;n<levels;++n)
				row.add(new Double(0.0));
			data.add(row);
		}
		LongitudialRelaxationRatesModel longitudialRelaxationRatesModel = new LongitudialRelaxationRatesModel(this, data);

		return longitudialRelaxationRatesModel;
	}

	private DipoleMomentsModel buildDipoleMomentsModel(){
		ArrayList<ArrayList<Double>> data = new ArrayList<ArrayList<Double>>();
		int numberEnergyLevels = 2;
		
		for(int k=0;k<numberEnergyLevels;++k) {
			ArrayList<Double> row = new ArrayList<Double>();
			for(int n=0;n<numberEnergyLevels;++n)
				row.add(new Double(0.0));
			data.add(row);
		}
		DipoleMomentsModel dipoleMomentsModel = new DipoleMomentsModel(this, data, numberEnergyLevels);
		
		return dipoleMomentsModel;
	}
	
	private InputPulseSequence buildInputPulseSequence(){
		InputPulseSequence inputPulseSequence = new InputPulseSequence(this);
		return inputPulseSequence;
	}
	
	private TransverseDephasingRatesModel buildTransverseDephasingRatesModel() {
		ArrayList<ArrayList<Double>> data = new ArrayList<ArrayList<Double>>();
		int levels = 2;

		for(int k=0;k<levels;++k) {
			ArrayList<Double> row = new ArrayList<Double>();
			for(int n=0;n<levels;++n)
				row.add(new Double(0.0)); 
			data.add(row);
		}
		
		TransverseDephasingRatesModel transverseDephasingRatesModel = new TransverseDephasingRatesModel(this, data);

		return transverseDephasingRatesModel;
	}
	
	private AllowedTransitionsModel buildAllowedTransitionsModel() {
		int numberEnergyLevels=2; // Default for startup of program

		ArrayList<ArrayList<Boolean>> data = new ArrayList<ArrayList<Boolean>>();

		for(int k=0; k<numberEnergyLevels;++k) {
			ArrayList<Boolean> row = new ArrayList<Boolean>();
			data.add(row);
			for(int n=0; n<numberEnergyLevels;++n)
				row.add(Boolean.FALSE);
		}
		allowedTransitionsModel = new AllowedTransitionsModel(this, data, numberEnergyLevels);

		return allowedTransitionsModel;
	}
}
