package ui;

import graph.DataBufferThreeRaw;
import graph.DrawFunctions;
import graph.DrawPanelFourier;
import graph.DrawPanelGeometryStructure;
import graph.DrawPanelInitialPoint;
import graph.DrawPanelLevelConfiguration;
import graph.DrawPanelSin;
import graph.DrawPanelTan;
import graph.DrawResultGraphs;
import graph.GraphSpinnersInfo;
import graph.ResultPanelSpace;
import graph.ResultPanelT1;
import graph.ResultPanelT2;
import graph.ResultPanelZ1;
import graph.ResultPanelZ2;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class GabyUIFrame extends JFrame {

	private final int							CELL_WIDTH = 	70;
	private final int FIRST_COLUMN_WIDTH =							30;

	public  int									SLIDER_SPINNER_STEP = 				5;
	public  int									SPINNER_MAX_VALUE = 			20;
	public int                                  SLIDER_SPINNER_MAX_VALUE1 = 20;
	public int                                  SLIDER_SPINNER_MAX_VALUE2 = 20;
	public int                                  SLIDER_SPINNER_MAX_VALUE3 = 20;
	public int                                  SLIDER_SPINNER_MAX_VALUE4 = 20;
	public int                                  SLIDER_SPINNER_MAX_VALUE5 = 20;

	public GraphSpinnersInfo					graphSpinnersInfo =		null;

	private DownloadResultWorker				taskWorker = null;
	private ContinueCalcWorker					continueTaskWorker = null;

	public JProgressBar 						progressBar_resultProcess = null;

	public  Color 								backgroundColor = 	new Color(0, 64, 128);
	public  Color 								backgroundColor2 = 	new Color(0, 77, 153);
	public  Color 								backgroundColorLight 
	= 									new Color(128, 191, 255); 
	public  Color 								fontColorLight = 	new Color(255, 255, 230);
	public  Color 								fontColorDark = 	new Color(0, 64, 128);
	public  Color 								graphBackground = 	new Color(204, 230, 255);
	public  Color 								buttonsBackground = new Color(20, 97, 173);

	private GabyUIFrame 						mainFrame = 				null;
	private String								projectPath = 			"";
	public String								programDirectory = 	"";
	public Map<String, String>					generalPreferences = 		new HashMap<String, String>();
	public Map<String, String>					projectPreferences = 		new HashMap<String, String>();

	public String								discardedResultsDirName = "DiscardedResults";
	public String								resultsDirName = 			"Results";
	public String								continueDirName = 			"Continue";

	private static String 						prefDataComents = 			"Data comments";
	private static String 						prefExecFileName = 			"Exec file name";
	private static String 						DataFileName = 				"execdata.txt";
	private String								sRowHeight =                null;

	private String 								configurationName = 			"Test configuration one";

	private JLabel 								lbl_configurationName2 = null;
	private JLabel 								lbl_configurationName1 = null;
	private JLabel 								lbl_configurationName3 = null;
	private JLabel 								lbl_configurationName4 = null;
	private JLabel 								lbl_configurationName5 = null;

	private JPanel 								contentPane;

	private JTable 								generalParametersTable;
	private JTable 								table_levelConfiguration;
	private JTable 								table_energySeparation;
	private LongitudialRelaxationRatesTable 	table_LongRelaxRate;
	private TransverseDephasingRatesTable 		table_TransverseDephasingRates;
	private AllowedTransitionsTable 			table_AllowedTransitions;

	public  AllowedTransitionsTable getTable_AllowedTransitions() {
		return table_AllowedTransitions;
	}

	public DipoleMomentsTable getTable_DipoleMoments() {
		return table_DipoleMoments;
	}

	private DipoleMomentsTable 					table_DipoleMoments;

	private JTextField 							textFieldNumberPopulationTerms;
	private JComboBox comboBox_NumberLevels = 						null;
	public  JDarkButton 					    btnShowDiagram = 		null;
	private JPanel 								panel_topFields = 		null;
	private JPanel 								panelDrawLevels = 		null;

	private JPanel 								panel_AllowedTransitions = null;
	private JButton 							btnDummy = null;
	private JButton 							btnDummy2 = null;
	private JButton 							comboBox_Dummy = null;
	private JPanel 								panel_3 = null;
	private JPanel 								panel_dipoleMomentsTop = null;
	private JComboBox 							comboBox_ScaleFactor1 = 		null;
	private JComboBox 							comboBox_ScaleFactor = 		null;
	private JComboBox 							comboBox_ScaleFactor3 = 		null;
	private JComboBox 							comboBox_layer = 				null;
	private JComboBox 							comboBox_sublayer = 			null;
	private JComboBox 							comboBox_layer_type = 		null;
	private JComboBox 							comboBoxMulyipluBy = 			null;
	private JComboBox 							comboBox_AllSublayersTimes = 	null;
	private JComboBox 							comboBox_TimesToRepeat = 		null;
	public JComboBox 							comboBoxNumberOfPulses = 	null;
	public JComboBox 							comboBox_pulseShape = 		null;
	public JComboBox 							comboBox_pulse_duration = 	null;
	public JComboBox 							comboBox_desiredPulseArea = null;
	public JComboBox 							comboBoxPulseNumber =         null;
	public JComboBox 							comboBox_polarization = 		null;
	public JComboBox 							comboBox_left_bound = 		null;
	public JComboBox 							comboBox_right_bound = 		null;
	public JComboBox 							comboBoxDelayMetrics = 		null;

	// That spinners allow to change the slide mode of the corresponding graphs
	private JSpinner 							spinnerSlide1 = 				null;
	private JSpinner 							spinnerSlide2 = 				null;
	private JSpinner 							spinnerSlide3 = 				null;

	public SpinnerModel 						spinnerModel1 = null;
	public SpinnerModel 						spinnerModel2 = null;
	public SpinnerModel 						spinnerModel3 = null;
	public SpinnerModel 						spinnerSlideModel1 = null;
	public SpinnerModel 						spinnerSlideModel2 = null;
	public SpinnerModel 						spinnerSlideModel3 = null;

	public boolean 								spinnerValueZoomChanged1 = 	false;
	public boolean 								spinnerValueZoomChanged2 = 	false;
	public boolean 								spinnerValueZoomChanged3 = 	false;

	// That spinners allow to change the slide mode of the corresponding graphs
	private JSpinner 							spinnerSlideZ1 = 				null;
	private JSpinner 							spinnerSlideZ2 = 				null;
	private JSpinner 							spinnerSlideT1 = 				null;
	private JSpinner 							spinnerSlideT2 = 				null;
	private JSpinner 							spinnerSlideSpace = 			null;

	public SpinnerModel 						spinnerModelZ1 = null;
	public SpinnerModel 						spinnerModelZ2 = null;
	public SpinnerModel 						spinnerModelT1 = null;
	public SpinnerModel 						spinnerModelT2 = null;
	public SpinnerModel 						spinnerModelSpace = null;
	public SpinnerModel 						spinnerSlideModelZ1 = null;
	public SpinnerModel 						spinnerSlideModelZ2 = null;
	public SpinnerModel 						spinnerSlideModelT1 = null;
	public SpinnerModel 						spinnerSlideModelT2 = null;
	public SpinnerModel 						spinnerSlideModelSjpace = null;

	public boolean 								spinnerValueZoomChangedZ1 = false;
	public boolean 								spinnerValueZoomChangedZ2 = false;
	public boolean 								spinnerValueZoomChangedT1 = false;
	public boolean 								spinnerValueZoomChangedT2 = false;
	public boolean 								spinnerValueZoomChangedSpace = false;


	public JScrollPane 							scrollPane_sin = null;
	public JScrollPane 							scrollPane_cos = null;
	public JScrollPane 							scrollPane_tan = null;

	private JLabel 								lbl_retracLEFT = null;
	private JLabel 								lbl_retracRIGHT = null;
	private JLabel 								lbl_alumCountOrRefrIndex = null;
	public JLabel 								lblPulseAreaOrE0 = null;
	private JLabel								lblNewLabel_46 = 				null;
	public JLabel 								lblVperMeter = 				null;
	public JLabel 								lblVariance = 				null;
	public JLabel 								lblPolarization = 			null;

	private JPanel 								panel_18 = 					null;
	private JPanel 								panel_19 = 					null;
	private JPanel 								panel_20 = 					null;

	private JCheckBox 							chckbx_GRIN = 				null;
	private JCheckBox 							chckbx_CalcRefrIndex = 		null;
	private JCheckBox 							chckbx_Oxidized = 			null;
	public JCheckBox 							chckbxUsePulseArea = 		null;
	public JCheckBox 							chckbxZoomSpace = 			null;
	public JCheckBox 							chckbxZoomZ2 = 				null;
	public JCheckBox 							chckbxZoomZ1 = 				null;
	public JCheckBox 							chckbxZoomT2 = 				null;
	public JCheckBox 							chckbxZoomT1 = 				null;

	public JSlider 								sliderGeometryGraph = 		null;
	public JSlider 								slider_initialPoint = 		null;

	private String[]						 	strLayerTypeText = 			{ "Bottom DBR", "Cavity", "Top DBR" };
	private Integer 							lastLayer = 					0;
	private Integer 							lastSubLayer = 				0;
	private JList 								list_currentLayers = 		null;

	public LevelConfigurationModel 				levelConfigrationModel = 	null;
	private LongitudialRelaxationRatesModel 	longitudialRelaxationRatesModel = null;
	private TransverseDephasingRatesModel 		transverseDephasingRatesModel = 	null;
	public EnergySeparationModel 				energySeparationModel = 	null;
	private ConstantsTableModel 				constantsTableModel = 		null;
	public AllowedTransitionsModel 				allowedTransitionsModel = 	null;
	private GeometryInitPopulationModel 		geometryInitPopulationModel = 	null;
	private DipoleMomentsModel					dipoleMomentsModel  = 	null;

	public InputPulseSequence 					inputPulseSequence = 		null;
	private BoundaryConditions 					boundaryConditions = 		null;

	public static Integer 						MIN_NUMBER_LEVELS = 			2;
	public static Integer 						MAX_NUMBER_LEVELS = 			16;
	private Integer 							numberLevels = 				MIN_NUMBER_LEVELS;
	private String[] 							levels = 					new String[MAX_NUMBER_LEVELS];
	private JTextField textField_9;
	private JTextField textField_10;
	private int                                 table_energySeparationSelectionRow = -1;
	private int                                 table_levelConfigurationSelectionRow = -1;

	private final JFileChooserColor 						fc = 				new JFileChooserColor();

	private DrawPanelGeometryStructure 			panelDraGeometryStructure =    null;
	private DrawPanelInitialPoint 				drawPanelInitialPoint = 	null;
	private DrawPanelLevelConfiguration 		drawPanelLevelConfiguration = null;
	private boolean           					geometryChanged =  false;

	private JPanel 								panel_b = null;
	private boolean 							inputPulseChanged = false;
	private JPanel 								panel_44_pulseDefinition = null;

	public static String						configurationBaseFile = 		"Configuration.txt";
	public static String						levelConfigurationFile = 		"LevelConfiguration.txt";
	public static String						deltasFile = 				    "deltas.txt";
	public static String						transisionsFile = 			"transisions.txt";
	public static String						energiesFile = 				"energies.txt";
	public static String						energyValuesFile = 			"energyValues.txt";
	public static String						unitsFile = 				    "units.txt";
	public static String						transverseDephasingFile = 	"TransverseDephasing.txt";
	public static String						longitudialRelaxationFile = 	"LongitudialRelaxation.txt";
	public static String						generalConstantsFile = 		"generalConstants.txt";
	public static String						allowedTransitionsFile = 		"allowedTransitions.txt";
	public static String						geometryConfigurationFile = 	"geometryConfiguration.txt";
	public static String						dipoleMomentsFile = 			"dipoleMoments.txt";
	public static String						inputPulseSwquenceFile = 		"inputPulseSwquence.txt";
	public static String						boundaryConditionsFile = 		"boundaryConditions.txt";
	public static String						geometryDataFile = 			"geometrydata.txt";

	private static String 						tableRowHeight = 			"Table row height";

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					GabyUIFrame frame = new GabyUIFrame();
					frame.setTitle("Quantillion");
					
					frame.setPreferredSize(new Dimension(1400, 1000));

					frame.pack();

					frame.setLocationRelativeTo(null);

					frame.setVisible(true);
					frame.mainFrame = frame;
					
					frame.fixAllowedTransitionsPanelSize();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setGeometryChanged(boolean geometryChanged) {
		this.geometryChanged = geometryChanged;
		if (geometryChanged)
			panel_b.setBorder(new LineBorder(Color.RED, 2));
		else                                   
			panel_b.setBorder(new LineBorder(UIManager.getColor("Checkbox.select"), 2));
	}

	public void setInputPulseChanged(boolean inputPulseChanged) {
		this.inputPulseChanged = inputPulseChanged;
		if (inputPulseChanged)
			panel_44_pulseDefinition.setBorder(new LineBorder(Color.RED, 2));
		else                                   
			panel_44_pulseDefinition.setBorder(new LineBorder(UIManager.getColor("Checkbox.select"), 2));
	}

	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 */
	private ImageIcon createImageIcon(String path) {
		URL imgURL = GabyUIFrame.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	private Icon									icon1;
	private Icon									icon2;
	private Icon									icon3;
	private Icon									icon4;
	private Icon									icon5;
	private Icon									icon6;
	private Icon									icon7;
	private Icon									icon8;
	private Icon									icon9;
	private Icon									icon10;
	private Icon									icon11;
	private Icon									icon12;
	
	private Icon 									addLayer;
	private Icon 									repeat;
	private Icon 									comment;
	private Icon 									multiply;
	private Icon 									addSublayer;
	private Icon 									update;
	private Icon 									insertLayer;
	private Icon 									insertSublayer;
	private Icon 									remove;
	private Icon 									apply;
	private Icon 									showGraphics;

	private void buildTabIcons() {
		icon1 = createImageIcon("/resources/tools-and-utensils.png");
		icon2 = createImageIcon("/resources/internet.png");
		icon3 = createImageIcon("/resources/seo-and-web.png");
		icon4 = createImageIcon("/resources/geometry_structure232.png");
		icon5 = createImageIcon("/resources/share.png");
		icon6 = createImageIcon("/resources/new_project.png");
		icon7 = createImageIcon("/resources/save_project.png");
		icon8 = createImageIcon("/resources/settings.png");
		icon9 = createImageIcon("/resources/open_project.png");
		icon10 = createImageIcon("/resources/saveas_project.png");
		icon11 = createImageIcon("/resources/start_calc.png");
		icon12 = createImageIcon("/resources/show_level_diagram.png");

		addLayer = createImageIcon("/resources/add_layer20.png");
		repeat = createImageIcon("/resources/repeat20.png");
		comment = createImageIcon("/resources/comment20.png");
		multiply = createImageIcon("/resources/multiply20.png");
		addSublayer = createImageIcon("/resources/add_sublayer20.png");
		update = createImageIcon("/resources/update20.png");
		insertLayer = createImageIcon("/resources/insert_layer20.png");
		insertSublayer = createImageIcon("/resources/insert_sublayer20.png");
		remove = createImageIcon("/resources/remove20.png");
		apply = createImageIcon("/resources/apply20.png");
		showGraphics = createImageIcon("/resources/show_graphics20.png");

	}

	private JTextField textField_thickness;
	private JTextField textField_left;
	private JTextField textField_right;

	private JTextField textField_alumCountOrRefrIndex;

	public GeometryHelper geometryHelper = null;
	private CommentsDialog geometryCommentsDialog = new CommentsDialog(this, "Comments");
	private JTextField textFieldNumberOfLayers;
	private JTextField textFieldNumberSubLayers;
	private JTextField textField_CommentsBreaf;
	private JTextField textField_Discretization;
	private JTextField textField_Wavelength;
	private JTextField textField_ShrinkingPercentage;
	private JTable table_InitPopulationRho;
	private JTextField textField_SublayerFrom;
	private JTextField textField_SublayerTo;

	public JTextField 							textField_GraphLayer;
	public JTextField 							textField_GraphSublayer;
	public JTextField 							textField_GraphIndex;
	public JTextField 							textField_GraphLayerType;
	public JTextField textField_cwnterWavelength;
	public JTextField textField_pulse_duration;
	public JTextField textField_frequence;

	private Process								process = 				null;

	private DrawPanelSin						panelDrawSin = 				null;
	private DrawPanelTan						panelDrawTan = 				null;
	private DrawPanelFourier					panelDrawFourier = 	    	null;

	private DrawFunctions 						drawFunctions = 				new DrawFunctions();
	private DrawResultGraphs 					drawResultGraphs = 			new DrawResultGraphs();

	private ResultPanelZ1 						panel_resultZ1 = 	    		null;
	private ResultPanelZ2 						panel_resultZ2 = 				null;
	private ResultPanelT1 						panel_resultT1 = 				null;
	private ResultPanelT2 						panel_resultT2 = 				null;
	private ResultPanelSpace 					panel_resultSpace = 	    	null;

	public DataBufferThreeRaw 					dataBufferThreeRaw = 		null;

	public JComboBox 							comboBox_spatialPointZ1 = 	null;
	public JComboBox 							comboBox_spatialPointZ2 = 	null;
	public  JComboBox 							comboBox_time_select = 		null;

	private int  								lastComboBoxPulseNumber = 0;
	public JTextField textFieldInitialPulseAmpl;
	public JTextField textFieldVariance;
	private JTextField textField;

	public JTextField 							textField_reflectionCoefficientLeft = 	null;
	public JTextField                           textField_reflectionCoefficientRight = null;
	private JTextField txte;
	private JTextField textField_SpecialPointIndex;
	private JTextField textField_1;
	private JTextField textField_2;
	private JTextField textField_3;
	private JTextField textField_4;
	private JTextField textField_5;
	private JTextField textField_6;
	private JTextField textField_7;
	private JTextField textField_8;
	private JLabel lblDotDotDot = null;
	private JTextField textField_time;
	public JTextField textField_delay;

}
