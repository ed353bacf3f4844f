package ui;

import geometry.GeometryCalc;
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
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import ui.GeometryData.SpatialPointsPair;

@SuppressWarnings("serial")
public class GabyUIFrame extends JFrame {

	private final int							CELL_WIDTH = 	70;
	private final int FIRST_COLUMN_WIDTH =							30;

	/**
	 * Step size and starting upper bound for the slide spinners. updateSlideValue and
	 * updateSlideValueResult replace these bounds with real data lengths once results or pulse
	 * data are known.
	 */
	public  int									SLIDER_SPINNER_STEP = 				5;
	/**
	 * Upper bound of the zoom spinners, which run from 1 to this value in steps of one.
	 */
	public  int									SPINNER_MAX_VALUE = 			20;
	/**
	 * Last maximum written for a slide spinner. updateSlideValue and updateSlideValueResult both
	 * write into these five fields, each with its own graph numbering, so each field holds
	 * whatever the most recent call of either method stored.
	 */
	public int                                  SLIDER_SPINNER_MAX_VALUE1 = 20;
	public int                                  SLIDER_SPINNER_MAX_VALUE2 = 20;
	public int                                  SLIDER_SPINNER_MAX_VALUE3 = 20;
	public int                                  SLIDER_SPINNER_MAX_VALUE4 = 20;
	public int                                  SLIDER_SPINNER_MAX_VALUE5 = 20;

	/**
	 * Created in the constructor with a reference back to this frame. The zoom check boxes pass it
	 * a graph number (0 T1, 1 T2, 2 Z1, 3 Z2, 4 space), a start value, a minimum, the loaded data
	 * length as maximum, and a step.
	 */
	public GraphSpinnersInfo					graphSpinnersInfo =		null;

	/**
	 * Background job started by the results Update button to load the chosen time step into
	 * dataBufferThreeRaw. Every click creates a new worker and replaces this reference.
	 */
	private DownloadResultWorker				taskWorker = null;
	/**
	 * Background job started by Continue calcs. It receives the frame, the result buffer and the
	 * step to continue from.
	 */
	private ContinueCalcWorker					continueTaskWorker = null;

	/**
	 * Progress bar placed in the results control cell, next to the stop and continue buttons.
	 */
	public JProgressBar 						progressBar_resultProcess = null;

	/**
	 * Palette used across the window: backgroundColor for panels, backgroundColor2 for title
	 * strips, graphBackground for editable fields and spinners, fontColorLight for text on dark
	 * panels, and buttonsBackground for the tab strip.
	 */
	public  Color 								backgroundColor = 	new Color(0, 64, 128);
	public  Color 								backgroundColor2 = 	new Color(0, 77, 153);
	public  Color 								backgroundColorLight 
	= 									new Color(128, 191, 255); 
	public  Color 								fontColorLight = 	new Color(255, 255, 230);
	public  Color 								fontColorDark = 	new Color(0, 64, 128);
	public  Color 								graphBackground = 	new Color(204, 230, 255);
	public  Color 								buttonsBackground = new Color(20, 97, 173);

	/**
	 * Self-reference assigned by main after construction and after the frame is shown. Until then
	 * it is null, so listeners that can fire while the constructor runs either check it or avoid
	 * it.
	 */
	private GabyUIFrame 						mainFrame = 				null;
	/**
	 * Directory of the open project, always ending in '/', or empty before any project has been
	 * chosen. Every saved or opened file name is appended to it, and saveConfiguration treats an
	 * empty value as 'no project yet'.
	 */
	private String								projectPath = 			"";
	/**
	 * JVM working directory. preferences.txt, execdata.txt, the calculation executable and
	 * kill.bat are all resolved against it.
	 */
	public String								programDirectory = 	"";
	/**
	 * Pairs read from preferences.txt at start-up, such as 'Font size %', 'Table row height',
	 * 'Data comments' and 'Exec file name'.
	 */
	public Map<String, String>					generalPreferences = 		new HashMap<String, String>();
	/**
	 * Full paths of the project's results, discarded-results and continue subdirectories, keyed by
	 * the three name fields below. createProjectPreferences fills it for the current projectPath.
	 */
	public Map<String, String>					projectPreferences = 		new HashMap<String, String>();

	/**
	 * Each name is used twice: as the subdirectory created under the project, and as the key for
	 * that subdirectory's full path in projectPreferences. The execution file's first three lines
	 * are those paths.
	 */
	public String								discardedResultsDirName = "DiscardedResults";
	public String								resultsDirName = 			"Results";
	public String								continueDirName = 			"Continue";

	/**
	 * Preference key whose value, parsed as a boolean, decides whether lines written to the
	 * execution file carry a trailing '# label' comment. A missing key means no comments.
	 */
	private static String 						prefDataComents = 			"Data comments";
	/**
	 * Preference key naming the calculation executable, resolved against programDirectory when a
	 * run starts.
	 */
	private static String 						prefExecFileName = 			"Exec file name";
	/**
	 * Execution data file written into programDirectory before each run. Any existing copy is
	 * deleted first.
	 */
	private static String 						DataFileName = 				"execdata.txt";
	/**
	 * Text of the 'Table row height' preference. When present, the tables built further down in
	 * the constructor parse it as their row height in pixels.
	 */
	private String								sRowHeight =                null;

	/**
	 * Project name shown on the five title labels. It is also the name of the project subdirectory
	 * created by new, save and save-as.
	 */
	private String 								configurationName = 			"Test configuration one";

	/**
	 * Title labels, one per tab; setProjectNames writes configurationName into all five.
	 */
	private JLabel 								lbl_configurationName2 = null;
	private JLabel 								lbl_configurationName1 = null;
	private JLabel 								lbl_configurationName3 = null;
	private JLabel 								lbl_configurationName4 = null;
	private JLabel 								lbl_configurationName5 = null;

	private JPanel 								contentPane;

	/**
	 * Grid-settings table on the boundary conditions tab, backed by constantsTableModel.
	 */
	private JTable 								generalParametersTable;
	private JTable 								table_levelConfiguration;
	private JTable 								table_energySeparation;
	/**
	 * Matrix tables whose size follows the number of levels. The level combo's listener tells each
	 * renderer and model the new count.
	 */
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

	/**
	 * Read-only field that always shows one less than the number of levels, e.g. 3 for 4 levels.
	 */
	private JTextField 							textFieldNumberPopulationTerms;
	/**
	 * Offers the strings "2" to "16" from levels. The selected index plus two is the level count,
	 * which readConfigFile and New config rely on when they select an index.
	 */
	private JComboBox comboBox_NumberLevels = 						null;
	/**
	 * Toggles the level tab between its tables and the level diagram. It is shown only while the
	 * first tab is selected.
	 */
	public  JDarkButton 					    btnShowDiagram = 		null;
	private JPanel 								panel_topFields = 		null;
	private JPanel 								panelDrawLevels = 		null;

	/**
	 * Header strip above the allowed-transitions table. fixAllowedTransitionsPanelSize pins its
	 * size once the frame has been laid out.
	 */
	private JPanel 								panel_AllowedTransitions = null;
	/**
	 * Disabled placeholder buttons that make two header strips as tall as their neighbours at
	 * first layout. fixAllowedTransitionsPanelSize records that height and then hides them.
	 */
	private JButton 							btnDummy = null;
	private JButton 							btnDummy2 = null;
	private JButton 							comboBox_Dummy = null;
	private JPanel 								panel_3 = null;
	private JPanel 								panel_dipoleMomentsTop = null;
	/**
	 * Scale choices for the two rate tables. Other code reaches them through
	 * getLongitudialScaleFactor and getTransverseScaleFactor.
	 */
	private JComboBox 							comboBox_ScaleFactor1 = 		null;
	private JComboBox 							comboBox_ScaleFactor = 		null;
	private JComboBox 							comboBox_ScaleFactor3 = 		null;
	/**
	 * Layer and sublayer selectors. They hold the String "none" when there is no geometry and
	 * Integer numbers 1..n otherwise, and their listeners tell the two cases apart by the item's
	 * class.
	 */
	private JComboBox 							comboBox_layer = 				null;
	private JComboBox 							comboBox_sublayer = 			null;
	private JComboBox 							comboBox_layer_type = 		null;
	/**
	 * Repeat count for geometry actions: the selected index plus one. It is filled with 1 to 5000
	 * at the end of the constructor and reset to its first entry after each action.
	 */
	private JComboBox 							comboBoxMulyipluBy = 			null;
	/**
	 * Repeat selectors filled at the end of the constructor with 1..500 and 1..5000.
	 */
	private JComboBox 							comboBox_AllSublayersTimes = 	null;
	private JComboBox 							comboBox_TimesToRepeat = 		null;
	/**
	 * Pulse count selector holding 1..10. Its listener rebuilds comboBoxPulseNumber with one
	 * 'Pulse k' entry per pulse.
	 */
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

	/**
	 * Models behind the input-pulse graph spinners. updateSlideValue swaps in new slide models
	 * when the data length changes.
	 */
	public SpinnerModel 						spinnerModel1 = null;
	public SpinnerModel 						spinnerModel2 = null;
	public SpinnerModel 						spinnerModel3 = null;
	public SpinnerModel 						spinnerSlideModel1 = null;
	public SpinnerModel 						spinnerSlideModel2 = null;
	public SpinnerModel 						spinnerSlideModel3 = null;

	/**
	 * Raised by the zoom spinners' listeners just before their graph is cleared and repainted.
	 */
	public boolean 								spinnerValueZoomChanged1 = 	false;
	public boolean 								spinnerValueZoomChanged2 = 	false;
	public boolean 								spinnerValueZoomChanged3 = 	false;

	// That spinners allow to change the slide mode of the corresponding graphs
	private JSpinner 							spinnerSlideZ1 = 				null;
	private JSpinner 							spinnerSlideZ2 = 				null;
	private JSpinner 							spinnerSlideT1 = 				null;
	private JSpinner 							spinnerSlideT2 = 				null;
	private JSpinner 							spinnerSlideSpace = 			null;

	/**
	 * Models for the five result graphs. updateSlideValueResult replaces the slide models with
	 * data-based bounds.
	 */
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

	/**
	 * Raised by the result zoom spinners just before the matching result panel is cleared and
	 * repainted.
	 */
	public boolean 								spinnerValueZoomChangedZ1 = false;
	public boolean 								spinnerValueZoomChangedZ2 = false;
	public boolean 								spinnerValueZoomChangedT1 = false;
	public boolean 								spinnerValueZoomChangedT2 = false;
	public boolean 								spinnerValueZoomChangedSpace = false;


	/**
	 * Scroll panes around the three input-pulse graphs.
	 */
	public JScrollPane 							scrollPane_sin = null;
	public JScrollPane 							scrollPane_cos = null;
	public JScrollPane 							scrollPane_tan = null;

	/**
	 * Labels whose text adjustGeometryLabels switches between aluminium content and refractive
	 * index. The field validators compare these exact texts to choose a value range.
	 */
	private JLabel 								lbl_retracLEFT = null;
	private JLabel 								lbl_retracRIGHT = null;
	private JLabel 								lbl_alumCountOrRefrIndex = null;
	/**
	 * Reads 'Desired pulse area' or 'Initial pulse amplitude', depending on the pulse shape and
	 * the use-pulse-area box.
	 */
	public JLabel 								lblPulseAreaOrE0 = null;
	private JLabel								lblNewLabel_46 = 				null;
	public JLabel 								lblVperMeter = 				null;
	public JLabel 								lblVariance = 				null;
	public JLabel 								lblPolarization = 			null;

	private JPanel 								panel_18 = 					null;
	private JPanel 								panel_19 = 					null;
	private JPanel 								panel_20 = 					null;

	/**
	 * Layer form check boxes. GeometryHelper.getGeometryData copies their state into its snapshot
	 * fields, and setGeometryData copies it into an entry.
	 */
	private JCheckBox 							chckbx_GRIN = 				null;
	private JCheckBox 							chckbx_CalcRefrIndex = 		null;
	private JCheckBox 							chckbx_Oxidized = 			null;
	public JCheckBox 							chckbxUsePulseArea = 		null;
	/**
	 * Zoom check boxes of the result graphs. Only the space snapshot's box is visible.
	 */
	public JCheckBox 							chckbxZoomSpace = 			null;
	public JCheckBox 							chckbxZoomZ2 = 				null;
	public JCheckBox 							chckbxZoomZ1 = 				null;
	public JCheckBox 							chckbxZoomT2 = 				null;
	public JCheckBox 							chckbxZoomT1 = 				null;

	/**
	 * Public sliders; moving either one recomputes and repaints its drawing panel.
	 */
	public JSlider 								sliderGeometryGraph = 		null;
	public JSlider 								slider_initialPoint = 		null;

	/**
	 * Display names for layer types. A layer's stored type is the index into this array, so type 1
	 * is the cavity that checkForCavity looks for.
	 */
	private String[]						 	strLayerTypeText = 			{ "Bottom DBR", "Cavity", "Top DBR" };
	/**
	 * Currently selected layer and sublayer, both 1-based, with 0 meaning nothing is selected.
	 * GeometryHelper reads them as the target of update, insert, remove and comment actions, so
	 * they must be set before calling those methods.
	 */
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

	/**
	 * Definitions for all pulses. The input pulse tab edits one at a time, chosen by
	 * comboBoxPulseNumber.
	 */
	public InputPulseSequence 					inputPulseSequence = 		null;
	private BoundaryConditions 					boundaryConditions = 		null;

	/**
	 * Supported level range. levels holds the text forms: "2" at index 0 through "16" at index 14.
	 */
	public static Integer 						MIN_NUMBER_LEVELS = 			2;
	public static Integer 						MAX_NUMBER_LEVELS = 			16;
	/**
	 * Current level count, changed by the level combo, by readConfigFile and by New config.
	 */
	private Integer 							numberLevels = 				MIN_NUMBER_LEVELS;
	private String[] 							levels = 					new String[MAX_NUMBER_LEVELS - MIN_NUMBER_LEVELS + 1];
	private JTextField textField_9;
	private JTextField textField_10;
	/**
	 * Row last clicked in the energy separation table, or -1 for none. The delete button needs it
	 * and resets it after deleting.
	 */
	private int                                 table_energySeparationSelectionRow = -1;
	private int                                 table_levelConfigurationSelectionRow = -1;

	/**
	 * One chooser reused for open, save and new, so the directory it last showed carries over
	 * between dialogs.
	 */
	private final JFileChooserColor 						fc = 				new JFileChooserColor();

	/**
	 * Drawing panels for the structure, the pulse origin and the level diagram. Each is recomputed
	 * and repainted by its own helper.
	 */
	private DrawPanelGeometryStructure 			panelDraGeometryStructure =    null;
	private DrawPanelInitialPoint 				drawPanelInitialPoint = 	null;
	private DrawPanelLevelConfiguration 		drawPanelLevelConfiguration = null;
	/**
	 * Mirrors the red border on the layer form: true after a layer field is edited and before the
	 * edit is stored in the geometry map.
	 */
	private boolean           					geometryChanged =  false;

	private JPanel 								panel_b = null;
	/**
	 * Same flag for the pulse definition panel. While it is set, switching pulses asks before
	 * discarding the edits.
	 */
	private boolean 							inputPulseChanged = false;
	private JPanel 								panel_44_pulseDefinition = null;

	/**
	 * Project file names appended to projectPath. Opening a project requires fourteen of them to
	 * be present.
	 */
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

	/**
	 * Preference key for the table row height.
	 */
	private static String 						tableRowHeight = 			"Table row height";

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the frame on the event dispatch thread, where Swing components are meant to be
		// created.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					GabyUIFrame frame = new GabyUIFrame();
					frame.setTitle("Quantillion");
					
					// Preferred size 1400x1000 drives the pack below and replaces the bounds set
					// in the constructor.
					frame.setPreferredSize(new Dimension(1400, 1000));

					frame.pack();

					// A null argument centres the window on the screen.
					frame.setLocationRelativeTo(null);

					frame.setVisible(true);
					// mainFrame is assigned only here, after construction, so any listener code
					// that runs while the constructor builds components sees it as null.
					frame.mainFrame = frame;
					
					// Must come after setVisible. It reads the laid-out size of a header panel,
					// and that size is zero before the frame is realized.
					frame.fixAllowedTransitionsPanelSize();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the layer form as edited (red 2-pixel border) or as matching the stored entry (theme
	 * colour). The border is on panel_b, so this expects the constructor to have built that panel.
	 */
	public void setGeometryChanged(boolean geometryChanged) {
		this.geometryChanged = geometryChanged;
		if (geometryChanged)
			panel_b.setBorder(new LineBorder(Color.RED, 2));
		else                                   
			panel_b.setBorder(new LineBorder(UIManager.getColor("Checkbox.select"), 2));
	}

	/**
	 * Same indicator for the pulse definition panel. Apply, Cancel and switching pulses clear it;
	 * field edits set it.
	 */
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
		// Looks the path up on the classpath relative to its root. A missing resource gives null
		// and a message on standard error, not an exception.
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

	/**
	 * Loads the tab and action icons from /resources into the fields above. Each field is null if
	 * its image is absent.
	 */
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

	/**
	 * Created near the end of the constructor and replaced by clearGeometry for each new or opened
	 * project. Code should read it through the frame each time rather than keep an old reference.
	 */
	public GeometryHelper geometryHelper = null;
	/**
	 * One dialog created with the frame and reused for every layer's comments.
	 */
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

	/**
	 * Handle of the running calculation, or null. runProgram sets it and the stop and kill paths
	 * clear it. Continue refuses to start while it is set, and Start first drops it if the
	 * executable no longer shows among the running processes.
	 */
	private Process								process = 				null;

	private DrawPanelSin						panelDrawSin = 				null;
	private DrawPanelTan						panelDrawTan = 				null;
	private DrawPanelFourier					panelDrawFourier = 	    	null;

	/**
	 * Shared graph data for the three input-pulse panels and for the five result panels. Each
	 * panel is handed its own data set from one of these.
	 */
	private DrawFunctions 						drawFunctions = 				new DrawFunctions();
	private DrawResultGraphs 					drawResultGraphs = 			new DrawResultGraphs();

	private ResultPanelZ1 						panel_resultZ1 = 	    		null;
	private ResultPanelZ2 						panel_resultZ2 = 				null;
	private ResultPanelT1 						panel_resultT1 = 				null;
	private ResultPanelT2 						panel_resultT2 = 				null;
	private ResultPanelSpace 					panel_resultSpace = 	    	null;

	/**
	 * Buffer of calculation output, created as the last step of the constructor. The zoom and
	 * Update handlers read it and treat a null getEx_z as 'no results loaded'.
	 */
	public DataBufferThreeRaw 					dataBufferThreeRaw = 		null;

	/**
	 * Spatial point selectors for the two Z result graphs. Each starts with "None".
	 */
	public JComboBox 							comboBox_spatialPointZ1 = 	null;
	public JComboBox 							comboBox_spatialPointZ2 = 	null;
	public  JComboBox 							comboBox_time_select = 		null;

	/**
	 * Index of the pulse shown before the last switch. It is used to put the selector back when
	 * the user keeps unsaved edits.
	 */
	private int  								lastComboBoxPulseNumber = 0;
	public JTextField textFieldInitialPulseAmpl;
	public JTextField textFieldVariance;
	private JTextField textField;

	/**
	 * Reflection coefficient fields. Each is enabled only while its side uses the first boundary
	 * type.
	 */
	public JTextField 							textField_reflectionCoefficientLeft = 	null;
	public JTextField                           textField_reflectionCoefficientRight = null;
	/**
	 * Resonant dipole density field, read and written through get/setResonantDipolesDensity.
	 */
	private JTextField txte;
	/**
	 * Read-only position of the selected pulse's origin point, filled by
	 * showSpatialPointOfTypeInputPulse.
	 */
	private JTextField textField_SpecialPointIndex;
	/**
	 * Ten read-only boxes listing the first ten spatial points, filled by
	 * showSpecialPointsOfTypeGeometryStructure.
	 */
	private JTextField textField_1;
	private JTextField textField_2;
	private JTextField textField_3;
	private JTextField textField_4;
	private JTextField textField_5;
	private JTextField textField_6;
	private JTextField textField_7;
	private JTextField textField_8;
	/**
	 * Shows ' ...' when more than ten spatial points exist.
	 */
	private JLabel lblDotDotDot = null;
	/**
	 * Read-only time in picoseconds for the step chosen in comboBox_time_select.
	 */
	private JTextField textField_time;
	public JTextField textField_delay;


	// Builds the main window: its tabs, result panels, level and geometry editors,
	// pulse definition controls and the bottom action buttons.
	public GabyUIFrame() {
		// Set before any tabbed pane exists, so the panes created below pick up this selected-tab
		// colour.
		UIManager.put("TabbedPane.selected", graphBackground);
		setIconImage(Toolkit.getDefaultToolkit().getImage(GabyUIFrame.class.getResource("/resources/Quantopticon_logo_new_big-script_picture-only.png")));
		buildTabIcons();
		
		// Working directory, used to find preferences.txt, the execution file and the executable.
		programDirectory = System.getProperty("user.dir");
		String generalPropertiesPath = programDirectory + "/preferences.txt";
		// A missing preferences.txt only prints a stack trace and leaves the map empty.
		readPreferences(generalPreferences,generalPropertiesPath);
		
		if (sRowHeight != null) {
			int rowHeight = Integer.parseInt(sRowHeight);
			generalParametersTable.setRowHeight(rowHeight);
		}
		// Row height text is read now so the table-building code further down can apply it.
		sRowHeight = generalPreferences.get(tableRowHeight);
		// Scales the look-and-feel fonts before any component is created, because Swing components
		// take their font from the UIManager defaults when they are built.
		setSwingFontSizeFromPreferences();
		
		// Builds every table model and the pulse and boundary objects. The JTables created below
		// wrap these models, so this call must come first.
		init();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Initial bounds; main later replaces the size through setPreferredSize and pack.
		setBounds(100, 100, 1200, 1200);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		contentPane.setBackground(backgroundColor);

		// Receives this frame. The zoom check boxes below call its updateSlideValue.
		graphSpinnersInfo = new GraphSpinnersInfo(this);

		// The selected tab title is drawn in black and the others in the light font colour, to
		// contrast with the pale selected tab.
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP) {
			   @Override
			   public Color getForegroundAt(int index) {
			      if (getSelectedIndex() == index) {
			         return Color.BLACK;
			      }
			      else {
			         return fontColorLight;
			      }     
			   }
			}; 

		tabbedPane.setFont(new Font("Dialog", Font.BOLD, 18));
		tabbedPane.setBackground(buttonsBackground);
		// Tab indexes follow the addTab order further down: 0 level configuration, 1 structure
		// geometry, 2 input pulse sequence, 3 boundary conditions, 4 results. Reordering tabs
		// needs this listener changed as well.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if(e.getSource() instanceof JTabbedPane) {
					JTabbedPane pane = (JTabbedPane) e.getSource();
					int selectedPaneIndex = pane.getSelectedIndex();
					// Adding the first tab selects it and fires this listener before
					// btnShowDiagram exists, hence the null check.
					if (btnShowDiagram != null) {			
						if (selectedPaneIndex == 0) {
							btnShowDiagram.setVisible(true);
						} else {
							btnShowDiagram.setVisible(false);
						}
					}
					if (selectedPaneIndex == 1) {
						// Each time the geometry or pulse tab is selected, its drawing data is
						// recomputed, so layer and point edits show up on return.
						drawGeometryStructurePanel();
					} else if (selectedPaneIndex == 2) {
				    	drawInitialPointPanel();
				    }
				}
			}
		});
		contentPane.add(tabbedPane, BorderLayout.CENTER);
		
		// Results tab: a title strip, a 3x2 grid holding five graphs plus a control cell, and a
		// button row at the bottom. It is built first but added last, as tab 4.
		JPanel panel_results = new JPanel();
		panel_results.setLayout(new BorderLayout(0, 0));
		panel_results.setBackground(backgroundColor);
		
		JPanel panel_top_controls = new JPanel();
		panel_results.add(panel_top_controls, BorderLayout.NORTH);
		panel_top_controls.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_Tab_title = new JPanel();
		panel_top_controls.add(panel_Tab_title, BorderLayout.NORTH);
		panel_Tab_title.setBackground(backgroundColor2);
		
		lbl_configurationName1 = new JLabel("New label");
		lbl_configurationName1.setHorizontalAlignment(SwingConstants.CENTER);
		lbl_configurationName1.setForeground(fontColorLight);
		lbl_configurationName1.setFont(new Font("SansSerif", Font.BOLD, 17));
		panel_Tab_title.add(lbl_configurationName1);
		
		
		JPanel panel_result_graphs = new JPanel();
		panel_results.add(panel_result_graphs, BorderLayout.CENTER);
		panel_result_graphs.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_result_graph_up = new JPanel();
		panel_result_graph_up.setBackground(backgroundColor);
		panel_result_graphs.add(panel_result_graph_up, BorderLayout.NORTH);
		panel_result_graph_up.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_all_result_graphs = new JPanel();
		panel_result_graphs.add(panel_all_result_graphs, BorderLayout.CENTER);
		// GridLayout fills cells row by row: T1, T2, Z1, Z2, the space snapshot, then the
		// controls.
		panel_all_result_graphs.setLayout(new GridLayout(3, 2, 0, 0));
		
		JPanel panel_T1 = new JPanel();
		panel_T1.setBorder(new LineBorder(SystemColor.activeCaptionBorder));
		panel_all_result_graphs.add(panel_T1);
		panel_T1.setBackground(backgroundColor);
		panel_T1.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_T1titlte = new JPanel();
		panel_T1titlte.setBackground(backgroundColor);
		panel_T1.add(panel_T1titlte, BorderLayout.NORTH);
		
		JLabel lblNewLabel_65 = new JLabel("Field evolution at input/output facet");
		lblNewLabel_65.setForeground(fontColorLight);
		panel_T1titlte.add(lblNewLabel_65);
		
		// Each result panel gets its own data set from drawResultGraphs, a shared reference to
		// drawResultGraphs itself, and the frame.
		panel_resultT1 = new ResultPanelT1(this,drawResultGraphs.getGrdataT1(), drawResultGraphs);
		
		JScrollPane scrollPane_9 = new JScrollPane(panel_resultT1);
		panel_T1.add(scrollPane_9, BorderLayout.CENTER);
		
		JPanel panel_76 = new JPanel();
		panel_T1.add(panel_76, BorderLayout.SOUTH);
		panel_76.setBackground(backgroundColor);
				
		JLabel label_2 = new JLabel("Slide");
		label_2.setVisible(false);
		panel_76.add(label_2);
		label_2.setForeground(fontColorLight);
		// Slide spinner model: starts at 1, ranges from 1 to SLIDER_SPINNER_MAX_VALUE1 in steps of
		// SLIDER_SPINNER_STEP (5). updateSlideValueResult(0, ...) later replaces it with
		// data-based bounds.
		spinnerSlideModelT1 = new SpinnerNumberModel(1, 1, SLIDER_SPINNER_MAX_VALUE1, SLIDER_SPINNER_STEP);
		spinnerSlideT1 = new JSpinner(spinnerSlideModelT1);
		spinnerSlideT1.getEditor().getComponent(0).setBackground(graphBackground);
		JSpinner.DefaultEditor de;
		// A read-only text field limits changes to the arrow buttons, which always respect the
		// model's bounds and step.
		de = (JSpinner.DefaultEditor) spinnerSlideT1.getEditor();
		de.getTextField().setEditable(false);		spinnerSlideT1 = new JSpinner(spinnerSlideModelT1);
		spinnerSlideT1.setVisible(false);
		spinnerSlideT1.getEditor().getComponent(0).setBackground(graphBackground);
		spinnerSlideT1.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				// Every slide or zoom change clears the panel's graphics and repaints it at the
				// new setting.
				panel_resultT1.clearGraphics();
				panel_resultT1.repaint();
			}
		});
		panel_76.add(spinnerSlideT1);
		
		// Zoom spinner from 1 to SPINNER_MAX_VALUE (20) in steps of one; hidden, like the T1 zoom
		// check box.
		spinnerModelT1 = new SpinnerNumberModel(1, 1, SPINNER_MAX_VALUE, 1);
		JSpinner spinner_3 = new JSpinner(spinnerModelT1);
		spinner_3.setVisible(false);
		spinner_3.getEditor().getComponent(0).setBackground(graphBackground);
		de = (JSpinner.DefaultEditor) spinner_3.getEditor();
		de.getTextField().setEditable(false);	
		spinner_3.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				spinnerValueZoomChangedT1 = true;
				panel_resultT1.clearGraphics();
				panel_resultT1.repaint();
			}
		});
		panel_76.add(spinner_3);
		
		JLabel lblNewLabel_61 = new JLabel("   ");
		panel_76.add(lblNewLabel_61);		

		chckbxZoomT1 = new JCheckBox("Zoom");
		chckbxZoomT1.setVisible(false);
		chckbxZoomT1.addActionListener(new ActionListener() {
			// With zoom on and results loaded, enables the slide spinner and sends
			// graphSpinnersInfo graph number 0 with range 1 to the loaded length and step 20.
			// Turning zoom off only disables sliding.
			public void actionPerformed(ActionEvent e) {
				if (chckbxZoomT1.isSelected()){
					// getEx_z is null until results have been loaded, so nothing is resized or
					// repainted before then.
					if (dataBufferThreeRaw.getEx_z() != null) {
						int dataLength = dataBufferThreeRaw.getEx_zSize();
						spinnerSlideT1.setEnabled(true);
						graphSpinnersInfo.updateSlideValue(0,1,1,dataLength,20);
					}
				} else {
					spinnerSlideT1.setEnabled(false);
				}
				
				if (dataBufferThreeRaw.getEx_z() != null) {
					panel_resultT1.repaint();
				}
			}
		});
		chckbxZoomT1.setForeground(fontColorLight);
		chckbxZoomT1.setBackground(backgroundColor);
		panel_76.add(chckbxZoomT1);
		spinner_3.setVisible(false);

		JPanel panel_T2 = new JPanel();
		panel_T2.setBorder(new LineBorder(SystemColor.activeCaptionBorder));
		panel_all_result_graphs.add(panel_T2);
		panel_T2.setBackground(backgroundColor);
		panel_T2.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_T2titlte = new JPanel();
		panel_T2titlte.setBackground(backgroundColor);
		panel_T2.add(panel_T2titlte, BorderLayout.NORTH);
		
		JLabel lblNewLabel_66 = new JLabel("Field evolution at output/input facet");
		lblNewLabel_66.setForeground(fontColorLight);
		panel_T2titlte.add(lblNewLabel_66);
		
		panel_resultT2 = new ResultPanelT2(this,drawResultGraphs.getGrdataT2(), drawResultGraphs);
		
		JScrollPane scrollPane_5 = new JScrollPane(panel_resultT2);
		panel_T2.add(scrollPane_5, BorderLayout.CENTER);
		
		JPanel panel_75 = new JPanel();
		panel_T2.add(panel_75, BorderLayout.SOUTH);
		panel_75.setBackground(backgroundColor);
		
		JLabel label = new JLabel("Slide");
		label.setVisible(false);
		panel_75.add(label);
		label.setForeground(fontColorLight);
		spinnerSlideModelT2 = new SpinnerNumberModel(1, 1, SLIDER_SPINNER_MAX_VALUE1, SLIDER_SPINNER_STEP);
		spinnerSlideT2 = new JSpinner(spinnerSlideModelT2);
		spinnerSlideT2.setVisible(false);
		spinnerSlideT2.getEditor().getComponent(0).setBackground(graphBackground);
		de = (JSpinner.DefaultEditor) spinnerSlideT2.getEditor();
		de.getTextField().setEditable(false);
		spinnerSlideT2.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				panel_resultT2.clearGraphics();
				panel_resultT2.repaint();
			}
		});
		panel_75.add(spinnerSlideT2);
		
		spinnerModelT2 = new SpinnerNumberModel(1, 1, SPINNER_MAX_VALUE, 1);
		JSpinner spinner_1 = new JSpinner(spinnerModelT2);
		spinner_1.getEditor().getComponent(0).setBackground(graphBackground);
		de = (JSpinner.DefaultEditor) spinner_1.getEditor();
		de.getTextField().setEditable(false);
		spinner_1.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				spinnerValueZoomChangedT2 = true;
				panel_resultT2.clearGraphics();
				panel_resultT2.repaint();
			}
		});
		panel_75.add(spinner_1);		
		
		JLabel lblNewLabel_70 = new JLabel("   ");
		panel_75.add(lblNewLabel_70);

		chckbxZoomT2 = new JCheckBox("Zoom");
		chckbxZoomT2.setVisible(false);
		// Same as the T1 handler, using graph number 1 and spinnerSlideT2.
		chckbxZoomT2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (chckbxZoomT2.isSelected()){
					if (dataBufferThreeRaw.getEx_z() != null) {
						int dataLength = dataBufferThreeRaw.getEx_zSize();
						spinnerSlideT2.setEnabled(true);
						graphSpinnersInfo.updateSlideValue(1,1,1,dataLength,20);
					}
				} else {
					spinnerSlideT2.setEnabled(false);
				}			
				if (dataBufferThreeRaw.getEx_z() != null) {
					panel_resultT2.repaint();
				}
			}
		});
		chckbxZoomT2.setForeground(fontColorLight);
		chckbxZoomT2.setBackground(backgroundColor);
		panel_75.add(chckbxZoomT2);
		spinner_1.setVisible(false);
		
		JPanel panel_Z1 = new JPanel();
		panel_Z1.setBorder(new LineBorder(SystemColor.activeCaptionBorder));
		panel_all_result_graphs.add(panel_Z1);
		panel_Z1.setBackground(backgroundColor);
		panel_Z1.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_Z1title = new JPanel();
		panel_Z1title.setBackground(backgroundColor);
		panel_Z1.add(panel_Z1title, BorderLayout.NORTH);
		
		JLabel lblNewLabel_63 = new JLabel("Field (and level-population) evolution at a selected spatial point");
		lblNewLabel_63.setForeground(fontColorLight);
		panel_Z1title.add(lblNewLabel_63);
		
		panel_resultZ1 = new ResultPanelZ1(this,drawResultGraphs.getGrdataZ1(), drawResultGraphs);
		
		JScrollPane scrollPane_6 = new JScrollPane(panel_resultZ1);
		panel_Z1.add(scrollPane_6);
		
		JPanel panel_78 = new JPanel();
		panel_Z1.add(panel_78, BorderLayout.SOUTH);
		panel_78.setBackground(backgroundColor);
				
		JLabel label_6 = new JLabel("Slide");
		label_6.setVisible(false);
		panel_78.add(label_6);
		label_6.setForeground(fontColorLight);
		spinnerSlideModelZ1 = new SpinnerNumberModel(1, 1, SLIDER_SPINNER_MAX_VALUE1, SLIDER_SPINNER_STEP);
		spinnerSlideZ1 = new JSpinner(spinnerSlideModelZ1);
		spinnerSlideZ1.setVisible(false);
		spinnerSlideZ1.getEditor().getComponent(0).setBackground(graphBackground);
		de = (JSpinner.DefaultEditor) spinnerSlideZ1.getEditor();
		de.getTextField().setEditable(false);
		spinnerSlideZ1.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				panel_resultZ1.clearGraphics();
				panel_resultZ1.repaint();
			}
		});
		panel_78.add(spinnerSlideZ1);
		
		spinnerModelZ1 = new SpinnerNumberModel(1, 1, SPINNER_MAX_VALUE, 1);
		JSpinner spinner_7 = new JSpinner(spinnerModelZ1);
		spinner_7.getEditor().getComponent(0).setBackground(graphBackground);
		de = (JSpinner.DefaultEditor) spinner_7.getEditor();
		de.getTextField().setEditable(false);	
		spinner_7.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				spinnerValueZoomChangedZ1 = true;
				panel_resultZ1.clearGraphics();
				panel_resultZ1.repaint();
			}
		});
		panel_78.add(spinner_7);	
		spinner_7.setVisible(false);
		
		JLabel lblNewLabel_71 = new JLabel("   ");
		panel_78.add(lblNewLabel_71);		

		chckbxZoomZ1 = new JCheckBox("Zoom");
		chckbxZoomZ1.setVisible(false);
		// Same as the T1 handler, using graph number 2 and spinnerSlideZ1.
		chckbxZoomZ1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (chckbxZoomZ1.isSelected()){
					if (dataBufferThreeRaw.getEx_z() != null) {
						int dataLength = dataBufferThreeRaw.getEx_zSize();
						spinnerSlideZ1.setEnabled(true);
						graphSpinnersInfo.updateSlideValue(2,1,1,dataLength,20);
					}
				} else {
					spinnerSlideZ1.setEnabled(false);
				}
				
				if (dataBufferThreeRaw.getEx_z() != null) {
					panel_resultZ1.repaint();
				}
			}
		});
		chckbxZoomZ1.setForeground(fontColorLight);
		chckbxZoomZ1.setBackground(backgroundColor);
		panel_78.add(chckbxZoomZ1);
		
		JLabel lblSpPoint = new JLabel("Spatial Point");
		lblSpPoint.setToolTipText("Spatial point");
		panel_78.add(lblSpPoint);
		lblSpPoint.setForeground(fontColorLight);
		
		// Any selection, including "None", repaints all five result panels.
		comboBox_spatialPointZ1 = new JComboBox();
		comboBox_spatialPointZ1.setBackground(graphBackground);
		comboBox_spatialPointZ1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// repaintResultPanes is a no-op until all five result panels exist.
				repaintResultPanes();
			}
		});
		panel_78.add(comboBox_spatialPointZ1);
		// Adding the first item selects it and fires the listener while later result panels are
		// still null; repaintResultPanes allows for that.
		comboBox_spatialPointZ1.addItem("None");
		comboBox_spatialPointZ1.setSelectedIndex(0);
		
		JPanel panel_Z2 = new JPanel();
		panel_Z2.setBorder(new LineBorder(SystemColor.activeCaptionBorder));
		panel_all_result_graphs.add(panel_Z2);
		panel_Z2.setBackground(backgroundColor);
		panel_Z2.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_Z2titlte = new JPanel();
		panel_Z2titlte.setBackground(backgroundColor);
		panel_Z2.add(panel_Z2titlte, BorderLayout.NORTH);
		
		JLabel lblNewLabel_64 = new JLabel("Field (and level-population) evolution at a selected spatial point");
		lblNewLabel_64.setForeground(fontColorLight);
		panel_Z2titlte.add(lblNewLabel_64);
		
		panel_resultZ2 = new ResultPanelZ2(this,drawResultGraphs.getGrdataZ2(), drawResultGraphs);
		
		JScrollPane scrollPane_7 = new JScrollPane(panel_resultZ2);
		panel_Z2.add(scrollPane_7, BorderLayout.CENTER);
		
		JPanel panel_77 = new JPanel();
		panel_Z2.add(panel_77, BorderLayout.SOUTH);
		panel_77.setBackground(backgroundColor);
		
		JLabel label_4 = new JLabel("Slide");
		label_4.setVisible(false);
		panel_77.add(label_4);
		label_4.setForeground(fontColorLight);
		spinnerSlideModelZ2 = new SpinnerNumberModel(1, 1, SLIDER_SPINNER_MAX_VALUE1, SLIDER_SPINNER_STEP);
		spinnerSlideZ2 = new JSpinner(spinnerSlideModelZ2);
		spinnerSlideZ2.setVisible(false);
		spinnerSlideZ2.getEditor().getComponent(0).setBackground(graphBackground);
		de = (JSpinner.DefaultEditor) spinnerSlideZ2.getEditor();
		de.getTextField().setEditable(false);
		spinnerSlideZ2.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				panel_resultZ2.clearGraphics();
				panel_resultZ2.repaint();
			}
		});
		panel_77.add(spinnerSlideZ2);
		
		spinnerModelZ2 = new SpinnerNumberModel(1, 1, SPINNER_MAX_VALUE, 1);
		JSpinner spinner_5 = new JSpinner(spinnerModelZ2);
		spinner_5.getEditor().getComponent(0).setBackground(graphBackground);
		de = (JSpinner.DefaultEditor) spinner_5.getEditor();
		de.getTextField().setEditable(false);
		spinner_5.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				spinnerValueZoomChangedZ2 = true;
				panel_resultZ2.clearGraphics();
				panel_resultZ2.repaint();
			}
		});
		panel_77.add(spinner_5);
		spinner_5.setVisible(false);
		
		JLabel lblNewLabel_72 = new JLabel("   ");
		panel_77.add(lblNewLabel_72);		

		chckbxZoomZ2 = new JCheckBox("Zoom");
		chckbxZoomZ2.setVisible(false);
		// Same as the T1 handler, using graph number 3 and spinnerSlideZ2.
		chckbxZoomZ2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (chckbxZoomZ2.isSelected()){
					if (dataBufferThreeRaw.getEx_z() != null) {
						int dataLength = dataBufferThreeRaw.getEx_zSize();
						spinnerSlideZ2.setEnabled(true);
						graphSpinnersInfo.updateSlideValue(3,1,1,dataLength,20);
					}
				} else {
					spinnerSlideZ2.setEnabled(false);
				}
				
				if (dataBufferThreeRaw.getEx_z() != null) {
					panel_resultZ2.repaint();
				}
			}
		});
		chckbxZoomZ2.setForeground(fontColorLight);
		chckbxZoomZ2.setBackground(backgroundColor);
		panel_77.add(chckbxZoomZ2);
		
		JLabel lblNewLabel_62 = new JLabel("Spatial Point");
		lblNewLabel_62.setToolTipText("Spatial point");
		panel_77.add(lblNewLabel_62);
		lblNewLabel_62.setForeground(fontColorLight);
		
		comboBox_spatialPointZ2 = new JComboBox();
		comboBox_spatialPointZ2.setBackground(graphBackground);
		comboBox_spatialPointZ2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repaintResultPanes();
			}
		});
		panel_77.add(comboBox_spatialPointZ2);
		comboBox_spatialPointZ2.addItem("None");
		comboBox_spatialPointZ2.setSelectedIndex(0);
		
		JPanel panel_space = new JPanel();
		panel_space.setBorder(new LineBorder(SystemColor.activeCaptionBorder));
		panel_all_result_graphs.add(panel_space);
		panel_space.setBackground(backgroundColor);
		panel_space.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_space_title = new JPanel();
		panel_space_title.setBackground(backgroundColor);
		panel_space.add(panel_space_title, BorderLayout.NORTH);
		
		JLabel lblNewLabel_67 = new JLabel("Snapshot of fields and level populations at a selected time");
		lblNewLabel_67.setForeground(fontColorLight);
		panel_space_title.add(lblNewLabel_67);
		
		panel_resultSpace = new ResultPanelSpace(this,drawResultGraphs.getGrdataSpace(), drawResultGraphs);
		
		JScrollPane scrollPane_10 = new JScrollPane(panel_resultSpace);
		panel_space.add(scrollPane_10, BorderLayout.CENTER);
		
		JPanel panel_south = new JPanel();
		panel_south.setBackground(backgroundColor);
		FlowLayout fl_panel_south = (FlowLayout) panel_south.getLayout();
		fl_panel_south.setHgap(0);
		panel_space.add(panel_south, BorderLayout.SOUTH);
		
		JLabel lblNewLabel_60 = new JLabel("Slide");
		panel_south.add(lblNewLabel_60);
		lblNewLabel_60.setForeground(fontColorLight);
		spinnerSlideModelSjpace = new SpinnerNumberModel(1, 1, SLIDER_SPINNER_MAX_VALUE1, SLIDER_SPINNER_STEP);
		spinnerSlideSpace = new JSpinner(spinnerSlideModelSjpace);
		spinnerSlideSpace.getEditor().getComponent(0).setBackground(graphBackground);
		de = (JSpinner.DefaultEditor) spinnerSlideSpace.getEditor();
		de.getTextField().setEditable(false);
		spinnerSlideSpace.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				panel_resultSpace.clearGraphics();
				panel_resultSpace.repaint();
			}
		});
		panel_south.add(spinnerSlideSpace);
		
		spinnerModelSpace = new SpinnerNumberModel(1, 1, SPINNER_MAX_VALUE, 1);
		JSpinner spinner_zoom_space = new JSpinner(spinnerModelSpace);
		spinner_zoom_space.getEditor().getComponent(0).setBackground(graphBackground);
		de = (JSpinner.DefaultEditor) spinner_zoom_space.getEditor();
		de.getTextField().setEditable(false);
		spinner_zoom_space.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				spinnerValueZoomChangedSpace = true;
				panel_resultSpace.clearGraphics();
				panel_resultSpace.repaint();
			}
		});
		panel_south.add(spinner_zoom_space);
		spinner_zoom_space.setVisible(false);
		
		JLabel lblNewLabel_69 = new JLabel("   ");
		panel_south.add(lblNewLabel_69);		

		chckbxZoomSpace = new JCheckBox("Zoom");
		chckbxZoomSpace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (chckbxZoomSpace.isSelected()){
					if (dataBufferThreeRaw.getEx_z() != null) {
						int dataLength = dataBufferThreeRaw.getEx_zSize();
						spinnerSlideSpace.setEnabled(true);
						// The step scales with the data: 3000 loaded points give 3000/150 = 20,
						// and fewer than 150 points give an integer step of 0.
						graphSpinnersInfo.updateSlideValue(4,1,1,dataLength,dataLength/150);
					}
				} else {
					spinnerSlideSpace.setEnabled(false);
				}				
				
				if (dataBufferThreeRaw.getEx_z() != null) {
					panel_resultSpace.repaint();
				}
			}
		});
		chckbxZoomSpace.setForeground(fontColorLight);
		chckbxZoomSpace.setBackground(backgroundColor);
		panel_south.add(chckbxZoomSpace);
		
		JPanel panel_control_results = new JPanel();
		panel_control_results.setBorder(new LineBorder(SystemColor.activeCaptionBorder));
		panel_all_result_graphs.add(panel_control_results);
		// Preferred width 200 is a hint only; GridLayout makes every cell the same size as the
		// graphs.
		panel_control_results.setPreferredSize(new Dimension(200, 10));
		panel_control_results.setBackground(backgroundColor);
		panel_control_results.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_79 = new JPanel();
		panel_control_results.add(panel_79, BorderLayout.SOUTH);
		panel_79.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_7 = new JPanel();
		panel_79.add(panel_7, BorderLayout.NORTH);
		panel_7.setBackground(backgroundColor);
		FlowLayout flowLayout_2 = (FlowLayout) panel_7.getLayout();
		flowLayout_2.setAlignment(FlowLayout.RIGHT);
		JLabel lblNewLabel_58 = new JLabel("Select time step: ");
		lblNewLabel_58.setBackground(backgroundColor);
		lblNewLabel_58.setForeground(fontColorLight);
		panel_7.add(lblNewLabel_58);
		
		comboBox_time_select = new JComboBox();
		// Converts the chosen step number into picoseconds: time = step × deltaT / 1e-12. With
		// deltaT = 2e-17 s, step 5000 gives 1e-13 s, shown as 0.10.
		comboBox_time_select.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = comboBox_time_select.getSelectedIndex();
				// An index of -1 occurs while the list is being emptied or refilled.
				if (index == -1) {
					return;
				}
				String obj = (String) comboBox_time_select.getModel().getElementAt(index);
				Long value = Long.valueOf(0);
				if (obj != null) {
					value = Long.parseLong(obj);
					comboBox_time_select.setSelectedIndex(index);
					Double deltaT = InputPulse.getDeltaT(mainFrame);
					Double time = value.longValue() * deltaT / 1.0e-12;
					String line = String.format("%.2f", time);
					textField_time.setText(line);
				}
			}
		});
		comboBox_time_select.setMaximumRowCount(5);
		// Starts with the single step "0", so Update and Continue have an entry before any results
		// exist.
		comboBox_time_select.setModel(new DefaultComboBoxModel(new String[] {"0"}));
		comboBox_time_select.setBackground(graphBackground);
		panel_7.add(comboBox_time_select);
		
		JLabel lblNewLabel_73 = new JLabel("Time [ps]:  ");
		lblNewLabel_73.setBackground(backgroundColor);
		lblNewLabel_73.setForeground(fontColorLight);
		panel_7.add(lblNewLabel_73);
		
		textField_time = new JTextField();
		textField_time.setEditable(false);
		textField_time.setBackground(graphBackground);
		panel_7.add(textField_time);
		textField_time.setColumns(10);
		
		JLabel lblNewLabel_59 = new JLabel("                ");
		lblNewLabel_59.setBackground(backgroundColor);
		panel_7.add(lblNewLabel_59);
		
		JDarkButton btnUpdate = new JDarkButton("Update");
		btnUpdate.addActionListener(new ActionListener() {
			// Loads the selected step (the first entry when nothing is selected) in a background
			// worker, then repaints at once with whatever the buffer holds by then.
			public void actionPerformed(ActionEvent e) {
				int index = comboBox_time_select.getSelectedIndex();
				if (index == -1) {
					index = 0;
				}
				String obj = (String) comboBox_time_select.getModel().getElementAt(index);
				Long value = Long.valueOf(0);
				if (obj != null) {
					value = Long.parseLong(obj);
					comboBox_time_select.setSelectedIndex(index);
				}

				// The worker receives the frame, the buffer and the step to load.
				taskWorker = new DownloadResultWorker(mainFrame,dataBufferThreeRaw,value);
				taskWorker.execute();
				
				repaintResultPanes();
			}
		});
		btnUpdate.setPreferredSize(new Dimension(90, 30));
		panel_7.add(btnUpdate);
		
		JPanel panel_80 = new JPanel();
		panel_79.add(panel_80, BorderLayout.SOUTH);
		panel_80.setLayout(new BorderLayout(0, 0));
		
		
		JPanel panel_81 = new JPanel();
		panel_81.setBackground(backgroundColor);
		FlowLayout flowLayout_27 = (FlowLayout) panel_81.getLayout();
		flowLayout_27.setAlignment(FlowLayout.RIGHT);
		panel_80.add(panel_81, BorderLayout.NORTH);
		
		JDarkButton btnStopCalcs = new JDarkButton("Stop calcs");
		btnStopCalcs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Acts only while a calculation handle exists. killProgram ends the run, and the
				// handle is cleared so a new run can start.
				if (process != null) {
					mainFrame.killProgram();
					process = null;
				}
			}
		});
		btnStopCalcs.setPreferredSize(new Dimension(110, 40));
		btnStopCalcs.setToolTipText("Stop calculations");
		panel_81.add(btnStopCalcs);
		
		JDarkButton btnContinueFromSelectedTime = new JDarkButton("Continue calcs");
		btnContinueFromSelectedTime.setToolTipText("Continue calculations from selected time above");
		btnContinueFromSelectedTime.setPreferredSize(new Dimension(150, 40));
		panel_81.add(btnContinueFromSelectedTime);
		btnContinueFromSelectedTime.addActionListener(new ActionListener() {
			// Restarts the calculation from the chosen step. It refuses while a run is active,
			// ignores step 0, writes the step into the grid-settings table, empties the project's
			// continue directory and starts ContinueCalcWorker.
			public void actionPerformed(ActionEvent e) {
				if (process != null) {
					JOptionPaneColor.showMessageDialog(mainFrame, "WARNING", "Already running. Should be stopped first.");
					return;
				}
				int index = comboBox_time_select.getSelectedIndex();
				if (index == -1) {
					index = 0;
				}
				String obj = (String) comboBox_time_select.getModel().getElementAt(index);
				if (obj == null) {
					JOptionPaneColor.showMessageDialog(mainFrame, "WARNING", "First you must select the time to continue.");
					return;
				}
				Integer value = Integer.parseInt(obj);
				// Step 0 is the start of the simulation, so there is nothing to continue from.
				if (value == 0) {
					return;
				}
				// Row 3, column 1 is the value cell of 'Simulation start time in steps' in the row
				// order built by buildConstantsModel, so later runs and saves carry the continue
				// point.
				constantsTableModel.setValueAt(value.toString(), 3, 1);
				
				String continueDirectoryName = projectPreferences.get(continueDirName);
		    	try {
					dataBufferThreeRaw.removeAllFiles(continueDirectoryName);
				} catch (IOException e1) {
					String msg = e1.getMessage();
					JOptionPaneColor.showMessageDialog(mainFrame, "Problem with starting the calculations", msg);
				}
				
				// The worker gets the frame, the buffer and the start step; each click makes a new
				// one.
				continueTaskWorker = new ContinueCalcWorker(mainFrame,dataBufferThreeRaw,value);
				continueTaskWorker.execute();
			}
		});
		
		JLabel lblNewLabel_68 = new JLabel("        ");
		panel_81.add(lblNewLabel_68);
		
		progressBar_resultProcess = new JProgressBar();
		panel_81.add(progressBar_resultProcess);
		
		JPanel panel_result_graph_down = new JPanel();
		panel_result_graph_down.setBackground(backgroundColor);
		panel_result_graphs.add(panel_result_graph_down, BorderLayout.SOUTH);
		panel_result_graph_down.setLayout(new BorderLayout(0, 0));

		JPanel panel_level_configuration_settings = new JPanel();
		// First tab (index 0), whose centre shows either the tables or the level diagram.
		tabbedPane.addTab("Level configuration settings", null, panel_level_configuration_settings, null);
		panel_level_configuration_settings.setLayout(new BorderLayout(0, 0));
		panel_level_configuration_settings.setBackground(backgroundColor);
		
		panel_topFields = new JPanel();
		panel_level_configuration_settings.add(panel_topFields, BorderLayout.CENTER);
		panel_topFields.setLayout(new BorderLayout(0, 0));
		
		// Holds the level diagram. btnShowDiagram swaps it with panel_topFields in the tab's
		// centre.
		panelDrawLevels = new JPanel();
		
		panelDrawLevels.setLayout(new BorderLayout(0, 0));
		
		// Level diagram panel, built with the frame; it stays inside panelDrawLevels until
		// btnShowDiagram shows it.
		drawPanelLevelConfiguration = new DrawPanelLevelConfiguration(this);
				
		// At this point the frame size is the 1200x1200 set by setBounds above.
		Dimension panelDrawLevelsSize = this.getSize();
		drawPanelLevelConfiguration.setPreferredSize(panelDrawLevelsSize);
		panelDrawLevels.add(drawPanelLevelConfiguration, BorderLayout.CENTER);
		
		JPanel panel_buttonsTop1 = new JPanel();
		panel_topFields.add(panel_buttonsTop1, BorderLayout.NORTH);
		panel_buttonsTop1.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_number_levels1_1 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_number_levels1_1.getLayout();
		panel_buttonsTop1.add(panel_number_levels1_1, BorderLayout.NORTH);
		panel_number_levels1_1.setBackground(backgroundColor2);
		
		lbl_configurationName2 = new JLabel("Test configuration one");
		lbl_configurationName2.setHorizontalAlignment(SwingConstants.CENTER);
		lbl_configurationName2.setForeground(fontColorLight);
		lbl_configurationName2.setFont(new Font("SansSerif", Font.BOLD, 17));
		panel_number_levels1_1.add(lbl_configurationName2);

		JPanel panel_number_levels1_2 = new JPanel();
		FlowLayout flowLayout_3 = (FlowLayout) panel_number_levels1_2.getLayout();
		flowLayout_3.setAlignment(FlowLayout.LEFT);
		panel_buttonsTop1.add(panel_number_levels1_2, BorderLayout.SOUTH);
		panel_number_levels1_2.setBackground(backgroundColor);
		
		JLabel lblNewLabel = new JLabel("Number of levels");
		panel_number_levels1_2.add(lblNewLabel);
		lblNewLabel.setForeground(fontColorLight);

		// Backed by levels, so index k shows the text of k + 2.
		comboBox_NumberLevels = new JComboBox(levels);
		comboBox_NumberLevels.setBackground(graphBackground);
		panel_number_levels1_2.add(comboBox_NumberLevels);
		
		JLabel lblNewLabel_1 = new JLabel("Number of population terms");
		panel_number_levels1_2.add(lblNewLabel_1);
		lblNewLabel_1.setBackground(graphBackground);
		lblNewLabel_1.setForeground(fontColorLight);
		
		textFieldNumberPopulationTerms = new JTextField();
		textFieldNumberPopulationTerms.setBackground(graphBackground);
		panel_number_levels1_2.add(textFieldNumberPopulationTerms);
		textFieldNumberPopulationTerms.setColumns(5);
		textFieldNumberPopulationTerms.setEditable(false);
		// Starts at one population term for the minimum of two levels.
		textFieldNumberPopulationTerms.setText((new Integer(MIN_NUMBER_LEVELS - 1)).toString());
		
		JLabel lblNewLabel_ResonantDipolesDensity = new JLabel("<html> Resonant dipoles density [m <sup>-3</sup> ]</html>");
		lblNewLabel_ResonantDipolesDensity.setForeground(fontColorLight);
		panel_number_levels1_2.add(lblNewLabel_ResonantDipolesDensity);
		
		txte = new JTextField();
		txte.setText("5.65884e23");
		// Losing focus and pressing Enter both push a valid density into the level configuration
		// model. Blank text is ignored, and a bad number only shows checkNumberFormat's dialog.
		txte.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String numberStr = mainFrame.getResonantDipolesDensity();
				if (!numberStr.isEmpty()) {
					ValueRange vr = new ValueRange();
					if (checkNumberFormat(numberStr, "Double", numberStr, vr)) {
						Double value = Double.parseDouble(numberStr);
						mainFrame.levelConfigrationModel.setResonantDipolesDensity(value);
					}
				}
			}
		});
		txte.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String numberStr = mainFrame.getResonantDipolesDensity();
				if (!numberStr.isEmpty()) {
					ValueRange vr = new ValueRange();
					if (checkNumberFormat(numberStr, "Double", numberStr, vr)) {
						Double value = Double.parseDouble(numberStr);
						mainFrame.levelConfigrationModel.setResonantDipolesDensity(value);
					}
				}
			}
		});
		txte.setBackground(graphBackground);
		panel_number_levels1_2.add(txte);
		txte.setColumns(10);
		
		// Propagates a new level count in order: the population-term text, the level, transition
		// and energy models, then the three matrix models with their renderers, and last the
		// stored initial populations of every layer.
		comboBox_NumberLevels.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The old count is kept because the layer population update needs it to know how
				// many rows to add or drop.
				Integer oldNumberOfLevels = numberLevels;
				JComboBox cb = (JComboBox)arg0.getSource();
				// Items are the strings from levels, so parseInt gives the count directly.
				String levels = (String)cb.getSelectedItem();
				numberLevels = Integer.parseInt(levels);
				// Example: choosing 5 levels shows 4 population terms.
				textFieldNumberPopulationTerms.setText((new Integer(numberLevels - 1)).toString());
				
				levelConfigrationModel.numberOfLevelsChangedTo(mainFrame.getNumberLevels());
				allowedTransitionsModel.setNumberEnergyLevels(mainFrame.getNumberLevels());
				energySeparationModel.setNumberEnergyLevels(mainFrame.getNumberLevels());

				mainFrame.table_LongRelaxRate.getLongitudialRelaxationRatesTableRenderer().setNumberOfLevels(numberLevels);
				longitudialRelaxationRatesModel.setNumberLevels(numberLevels);
				longitudialRelaxationRatesModel.forceRedrowAllCells();

				mainFrame.table_TransverseDephasingRates.getTransverseDephasingRatesRenderer().setNumberOfLevels(numberLevels);
				transverseDephasingRatesModel.setNumberLevels(numberLevels);
				transverseDephasingRatesModel.forceRedrowAllCells();

				mainFrame.table_DipoleMoments.getDipoleMomentsTableRenderer().setNumberOfLevels(numberLevels);
				dipoleMomentsModel.setNumberLevels(numberLevels);
				dipoleMomentsModel.forceRedrowAllCells();
				
				// geometryHelper is created near the end of the constructor; this check covers a
				// selection made before it exists.
				if (geometryHelper != null) {
					geometryHelper.updateInitPopulationForLevelChange(numberLevels,oldNumberOfLevels);
				}
			}
		});
		
		JPanel panel_tables = new JPanel();
		panel_topFields.add(panel_tables, BorderLayout.CENTER);
		panel_tables.setLayout(new GridLayout(2, 1, 0, 0));
		panel_tables.setBackground(backgroundColor);
		
		JPanel panel_tables_top = new JPanel();
		panel_tables.add(panel_tables_top);
		panel_tables_top.setLayout(new GridLayout(1, 3, 0, 0));
		panel_tables_top.setBackground(backgroundColor);

		JPanel panel_levelConfiguration = new JPanel();
		panel_tables_top.add(panel_levelConfiguration);
		panel_levelConfiguration.setBackground(backgroundColor);
		panel_levelConfiguration.setLayout(new BorderLayout(0, 0));
		
		// Built on the model created in init(). The first column is centred and the second
		// left-aligned, both light text on the dark background.
		this.table_levelConfiguration = new JTable(this.levelConfigrationModel);
		
		DefaultTableCellRenderer defaultTableCellRenderer2 = new DefaultTableCellRenderer();
		defaultTableCellRenderer2.setHorizontalAlignment(JLabel.CENTER);
		defaultTableCellRenderer2.setForeground(fontColorLight);
		defaultTableCellRenderer2.setBackground(backgroundColor);
		table_levelConfiguration.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer2);
		defaultTableCellRenderer2 = new DefaultTableCellRenderer();
		defaultTableCellRenderer2.setHorizontalAlignment(JLabel.LEFT);
		defaultTableCellRenderer2.setForeground(fontColorLight);
		defaultTableCellRenderer2.setBackground(backgroundColor);
		table_levelConfiguration.getColumnModel().getColumn(1).setCellRenderer(defaultTableCellRenderer2);
		table_levelConfiguration.setOpaque(true);
		
		table_levelConfiguration.setBackground(backgroundColor);
		JTableHeader header3 = table_levelConfiguration.getTableHeader();
		header3.setBackground(backgroundColorLight);
		header3.setForeground(fontColorDark);
		// Applies the 'Table row height' preference when it is present.
		if (sRowHeight != null) {
			int rowHeight = Integer.parseInt(sRowHeight);
			table_levelConfiguration.setRowHeight(rowHeight);
		}
		
		// A click below the last row gives -1 from rowAtPoint. That passes the check and is
		// stored, which matches the 'no selection' value.
		table_levelConfiguration.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				int row = table_levelConfiguration.rowAtPoint(evt.getPoint());
				LevelConfigurationModel levelConfigurationModel = (LevelConfigurationModel)table_levelConfiguration.getModel();
				int rowCount = levelConfigurationModel.getRowCount();
				if (row < rowCount) {
					table_levelConfigurationSelectionRow = row;
				}
			}
		});
		table_levelConfiguration.setPreferredScrollableViewportSize(new Dimension(450, 200));
		table_levelConfiguration.getColumnModel().getColumn(0).setPreferredWidth(60);
		table_levelConfiguration.getColumnModel().getColumn(0).setMinWidth(40);
		table_levelConfiguration.getColumnModel().getColumn(0).setMaxWidth(600);
		// Swing's constants are OFF 0, NEXT_COLUMN 1, SUBSEQUENT_COLUMNS 2, LAST_COLUMN 3 and
		// ALL_COLUMNS 4, so this sum equals AUTO_RESIZE_LAST_COLUMN.
		table_levelConfiguration.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS + 1);
		// Runs after the header colour set just above, so the colour from setTableHeadersColor is
		// the one shown.
		setTableHeadersColor(table_levelConfiguration);
		
		JPanel panel = new JPanel();
		panel_levelConfiguration.add(panel, BorderLayout.NORTH);
		panel.setLayout(new BorderLayout(0, 0));
		panel.setBackground(backgroundColor);
		
		JLabel lblNewLabel_2 = new JLabel("Level configuration");
		lblNewLabel_2.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(lblNewLabel_2);
		lblNewLabel_2.setForeground(fontColorLight);
		
		JPanel panel_5 = new JPanel();
		panel.add(panel_5, BorderLayout.EAST);
		panel_5.setBackground(backgroundColor);
		
		JDarkButton btn_addRowLC = new JDarkButton("+");
		btn_addRowLC.setPreferredSize(new Dimension(25,30));
		btn_addRowLC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LevelConfigurationModel levelConfigurationModel = (LevelConfigurationModel)table_levelConfiguration.getModel();
				// Caps the table at MAX_NUMBER_LEVELS - 1 = 15 rows.
				if (levelConfigurationModel.getRowCount() < MAX_NUMBER_LEVELS - 1) {
					levelConfigurationModel.addRow();
				}
			}
		});
		panel_5.add(btn_addRowLC);
		
		JDarkButton btn_deleteRowLC = new JDarkButton("-");
		btn_deleteRowLC.setPreferredSize(new Dimension(25,30));
		btn_deleteRowLC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LevelConfigurationModel levelConfigurationModel = (LevelConfigurationModel)table_levelConfiguration.getModel();
				// Removes the last row; no row selection is needed.
				levelConfigurationModel.deleteLastRow();
			}
		});
		panel_5.add(btn_deleteRowLC);
		
		JScrollPane scrollPane_3 = new JScrollPane(table_levelConfiguration);
		panel_levelConfiguration.add(scrollPane_3);
		scrollPane_3.getViewport().setBackground(backgroundColor);
		
		JPanel panel_55 = new JPanel();
		panel_55.setBorder(new LineBorder(new Color(0, 0, 0)));
		FlowLayout flowLayout_22 = (FlowLayout) panel_55.getLayout();
		flowLayout_22.setAlignment(FlowLayout.LEFT);
		panel_levelConfiguration.add(panel_55, BorderLayout.SOUTH);
		panel_55.setBackground(backgroundColor2);
		
		JLabel lblNewLabel_44 = new JLabel("NOTE: If level is degenerate separate levels by comma\r\n\r\n\r\n\r\n\r\n");
		lblNewLabel_44.setFont(new Font("Tahoma", Font.ITALIC, 10));
		panel_55.add(lblNewLabel_44);
		lblNewLabel_44.setForeground(fontColorLight);
		
		JPanel panel_energySeparation = new JPanel();
		panel_tables_top.add(panel_energySeparation);
		panel_energySeparation.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_1 = new JPanel();
		panel_energySeparation.add(panel_1, BorderLayout.NORTH);
		panel_1.setLayout(new BorderLayout(0, 0));
		panel_1.setBackground(backgroundColor);
		
		JLabel lblNewLabel_3 = new JLabel("Energy separation and resonant transitions");
		lblNewLabel_3.setHorizontalAlignment(SwingConstants.CENTER);
		panel_1.add(lblNewLabel_3);
		lblNewLabel_3.setForeground(fontColorLight);
		
		JPanel panel_4 = new JPanel();
		panel_1.add(panel_4, BorderLayout.EAST);
		panel_4.setBackground(backgroundColor);
		
		JDarkButton btn_addRowESR = new JDarkButton("+");
		btn_addRowESR.setPreferredSize(new Dimension(25,30));
		btn_addRowESR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				EnergySeparationModel energySeparationModel = (EnergySeparationModel)table_energySeparation.getModel();
				// Same 15-row cap as the level configuration table.
				if (energySeparationModel.getRowCount() < MAX_NUMBER_LEVELS - 1) {
					energySeparationModel.addRow();
				}
			}
		});
		panel_4.add(btn_addRowESR);
		
		JDarkButton btn_deleteRowESR = new JDarkButton("-");
		btn_deleteRowESR.setPreferredSize(new Dimension(25,30));
		btn_deleteRowESR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Needs a row clicked earlier. The index is reset after use, so a second click
				// can't delete by a stale position.
				if (table_energySeparationSelectionRow != -1) {
					EnergySeparationModel energySeparationModel = (EnergySeparationModel)table_energySeparation.getModel();
					energySeparationModel.deleteRow(table_energySeparationSelectionRow);
					table_energySeparationSelectionRow = -1;
				} else {
					JOptionPaneColor.showMessageDialog(null, "Message","Please select a row.");
				}
			}
		});
		panel_4.add(btn_deleteRowESR);
		// The table is created after its buttons; their listeners look it up only when clicked.
		// initEnergySeparationCellEditors later puts the unit editor on column 3.
		table_energySeparation = new JTable(this.energySeparationModel);
		
		DefaultTableCellRenderer defaultTableCellRendererES = new DefaultTableCellRenderer();
		defaultTableCellRendererES.setHorizontalAlignment(JLabel.CENTER);
		// One centred renderer instance serves all four columns.
		table_energySeparation.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRendererES);
		table_energySeparation.getColumnModel().getColumn(1).setCellRenderer(defaultTableCellRendererES);
		table_energySeparation.getColumnModel().getColumn(2).setCellRenderer(defaultTableCellRendererES);
		table_energySeparation.getColumnModel().getColumn(3).setCellRenderer(defaultTableCellRendererES);
		
		JTableHeader header2 = table_energySeparation.getTableHeader();
		header2.setBackground(backgroundColorLight);
		header2.setForeground(fontColorDark);
		if (sRowHeight != null) {
			int rowHeight = Integer.parseInt(sRowHeight);
			table_energySeparation.setRowHeight(rowHeight);
		}
		table_energySeparation.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				int row = table_energySeparation.rowAtPoint(evt.getPoint());
				EnergySeparationModel energySeparationModel = (EnergySeparationModel)table_energySeparation.getModel();
				int rowCount = energySeparationModel.getRowCount();
				if (row < rowCount) {
					table_energySeparationSelectionRow = row;
				}
			}
		});
		table_energySeparation.setPreferredScrollableViewportSize(new Dimension(450, 200));
		setTableHeadersColor(table_energySeparation);
		table_energySeparation.getColumnModel().getColumn(0).setPreferredWidth(20);
		table_energySeparation.getColumnModel().getColumn(0).setMinWidth(20);
		table_energySeparation.getColumnModel().getColumn(0).setMaxWidth(200);
		table_energySeparation.getColumnModel().getColumn(1).setPreferredWidth(120);
		table_energySeparation.getColumnModel().getColumn(1).setMinWidth(60);
		table_energySeparation.getColumnModel().getColumn(1).setMaxWidth(1200);
		table_energySeparation.getColumnModel().getColumn(2).setPreferredWidth(120);
		table_energySeparation.getColumnModel().getColumn(2).setMinWidth(60);
		table_energySeparation.getColumnModel().getColumn(2).setMaxWidth(1200);
		table_energySeparation.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table_energySeparation.setBackground(backgroundColor);
		table_energySeparation.setForeground(fontColorLight);
		JScrollPane scrollPane_1 = new JScrollPane(table_energySeparation);
		panel_energySeparation.add(scrollPane_1, BorderLayout.CENTER);
		scrollPane_1.getViewport().setBackground(backgroundColor);
		
		JPanel panel_allowed_transitions = new JPanel();
		panel_tables_top.add(panel_allowed_transitions);
		panel_allowed_transitions.setLayout(new BorderLayout(0, 0));
		
		panel_AllowedTransitions = new JPanel();
		FlowLayout fl_panel_AllowedTransitions = (FlowLayout) panel_AllowedTransitions.getLayout();
		panel_allowed_transitions.add(panel_AllowedTransitions, BorderLayout.NORTH);
		panel_AllowedTransitions.setBackground(backgroundColor);
		JLabel lblNewLabel_6 = new JLabel("Allowed transitions");
		lblNewLabel_6.setHorizontalAlignment(SwingConstants.LEFT);
		panel_AllowedTransitions.add(lblNewLabel_6);
		lblNewLabel_6.setForeground(fontColorLight);
		
		btnDummy2 = new JButton("   ");
		btnDummy2.setEnabled(false);
		panel_AllowedTransitions.add(btnDummy2);
		
		// Built with the transitions model from init() and shown without a column header, so the
		// strip above sets the visible header height.
		table_AllowedTransitions = new AllowedTransitionsTable(allowedTransitionsModel);
		table_AllowedTransitions.setPreferredScrollableViewportSize(new Dimension(450, 200));
		table_AllowedTransitions.setTableHeader(null);
		if (sRowHeight != null) {
			int rowHeight = Integer.parseInt(sRowHeight);
			table_AllowedTransitions.setRowHeight(rowHeight);
		}
		JScrollPane scrollPane_AllowedTransitions = new JScrollPane(table_AllowedTransitions);
		panel_allowed_transitions.add(scrollPane_AllowedTransitions, BorderLayout.CENTER);
		scrollPane_AllowedTransitions.getViewport().setBackground(backgroundColor);
		
		JPanel panel_tables_bottom = new JPanel();
		panel_tables.add(panel_tables_bottom);
		panel_tables_bottom.setLayout(new GridLayout(0, 3, 0, 0));
		panel_tables_bottom.setBackground(backgroundColor);
		
		JPanel panel_relacsationRates = new JPanel();
		panel_tables_bottom.add(panel_relacsationRates);
		panel_relacsationRates.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_2 = new JPanel();
		panel_relacsationRates.add(panel_2, BorderLayout.NORTH);
		panel_2.setLayout(new BorderLayout(0, 0));
		panel_2.setBackground(backgroundColor);
		
		JLabel lblNewLabel_4 = new JLabel(" Longitudial relaxation times [s]");
		panel_2.add(lblNewLabel_4, BorderLayout.WEST);
		lblNewLabel_4.setForeground(fontColorLight);
		
		JPanel panel_8 = new JPanel();
		panel_2.add(panel_8, BorderLayout.EAST);
		panel_8.setBackground(backgroundColor);
		
		JLabel lblNewLabel_7 = new JLabel("Scale factor");
		panel_8.add(lblNewLabel_7);
		lblNewLabel_7.setForeground(fontColorLight);
		
		// Scale choices from 1.0e-3 to 1.0e-15, returned to other code by
		// getLongitudialScaleFactor.
		comboBox_ScaleFactor = new JComboBox();
		comboBox_ScaleFactor.setBackground(graphBackground);
		comboBox_ScaleFactor.addItem("1.0e-3");
		comboBox_ScaleFactor.addItem("1.0e-6");
		comboBox_ScaleFactor.addItem("1.0e-9");
		comboBox_ScaleFactor.addItem("1.0e-12");
		comboBox_ScaleFactor.addItem("1.0e-15");
		panel_8.add(comboBox_ScaleFactor);
				
		table_LongRelaxRate = new LongitudialRelaxationRatesTable(longitudialRelaxationRatesModel);
		table_LongRelaxRate.setPreferredScrollableViewportSize(new Dimension(450, 200));
		table_LongRelaxRate.setTableHeader(null);
		table_LongRelaxRate.setFrame(this);
		if (sRowHeight != null) {
			int rowHeight = Integer.parseInt(sRowHeight);
			table_LongRelaxRate.setRowHeight(rowHeight);
		}
		// With auto-resize off, each column keeps the fixed width set below, and extra columns
		// make the pane scroll horizontally.
		table_LongRelaxRate.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// For the columns present now, widths are pinned (minimum = maximum) at 30 px for the
		// first column and 70 px for the others.
		int columnCount = table_LongRelaxRate.getColumnCount();
		for (int k = 0; k < columnCount; k++) {
			int width = 70;
			if (k == 0) {
				width = 30;
			}
			table_LongRelaxRate.getColumnModel().getColumn(k).setMinWidth(width);
			table_LongRelaxRate.getColumnModel().getColumn(k).setMaxWidth(width);
		}
		JScrollPane scrollPane_2 = new JScrollPane(table_LongRelaxRate);
		scrollPane_2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		panel_relacsationRates.add(scrollPane_2, BorderLayout.CENTER);
		scrollPane_2.getViewport().setBackground(backgroundColor);

		JPanel panel_dephasingRates = new JPanel();
		panel_tables_bottom.add(panel_dephasingRates);
		panel_dephasingRates.setLayout(new BorderLayout(0, 0));
		
		panel_3 = new JPanel();
		panel_dephasingRates.add(panel_3, BorderLayout.NORTH);
		panel_3.setLayout(new BorderLayout(0, 0));
		panel_3.setBackground(backgroundColor);
		
		JLabel lblNewLabel_5 = new JLabel("Transverse dephasing rates [s]");
		panel_3.add(lblNewLabel_5, BorderLayout.WEST);
		lblNewLabel_5.setForeground(fontColorLight);
		
		JPanel panel_9 = new JPanel();
		panel_3.add(panel_9, BorderLayout.EAST);
		panel_9.setBackground(backgroundColor);
		
		JLabel lblNewLabel_8 = new JLabel("Scale factor");
		panel_9.add(lblNewLabel_8);
		lblNewLabel_8.setForeground(fontColorLight);
		
		comboBox_ScaleFactor1 = new JComboBox();
		comboBox_ScaleFactor1.setBackground(graphBackground);
		comboBox_ScaleFactor1.addItem("1.0e-3");
		comboBox_ScaleFactor1.addItem("1.0e-6");
		comboBox_ScaleFactor1.addItem("1.0e-9");
		comboBox_ScaleFactor1.addItem("1.0e-12");
		comboBox_ScaleFactor1.addItem("1.0e-15");
		panel_9.add(comboBox_ScaleFactor1);
		
		table_TransverseDephasingRates = new TransverseDephasingRatesTable(transverseDephasingRatesModel);
		if (sRowHeight != null) {
			int rowHeight = Integer.parseInt(sRowHeight);
			table_TransverseDephasingRates.setRowHeight(rowHeight);
		}
		table_TransverseDephasingRates.setPreferredScrollableViewportSize(new Dimension(450, 200));
		table_TransverseDephasingRates.setTableHeader(null);
		table_TransverseDephasingRates.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		columnCount = table_TransverseDephasingRates.getColumnCount();
		for (int k = 0; k < columnCount; k++) {
			int width = 70;
			if (k == 0) {
				width = 30;
			}
			table_TransverseDephasingRates.getColumnModel().getColumn(k).setMinWidth(width);
			table_TransverseDephasingRates.getColumnModel().getColumn(k).setMaxWidth(width);
		}
		
		JScrollPane scrollPane_4 = new JScrollPane(table_TransverseDephasingRates);
		scrollPane_4.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		panel_dephasingRates.add(scrollPane_4, BorderLayout.CENTER);
		scrollPane_4.getViewport().setBackground(backgroundColor);
		
		
		JPanel panel_dipoleMoments = new JPanel();
		panel_tables_bottom.add(panel_dipoleMoments);
		panel_dipoleMoments.setLayout(new BorderLayout(0, 0));
		
		panel_dipoleMomentsTop = new JPanel();
		panel_dipoleMoments.add(panel_dipoleMomentsTop, BorderLayout.NORTH);
		panel_dipoleMomentsTop.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		panel_dipoleMomentsTop.setBackground(backgroundColor);
		
		JLabel lblNewLabel_42 = new JLabel("Dipole Moments [C.m]");
		panel_dipoleMomentsTop.add(lblNewLabel_42);
		lblNewLabel_42.setForeground(fontColorLight);
		
		btnDummy = new JButton("   ");
		btnDummy.setEnabled(false);
		panel_dipoleMomentsTop.add(btnDummy);
		
		// Dipole moment matrix, shown without a header like the rate tables.
		table_DipoleMoments = new DipoleMomentsTable(dipoleMomentsModel);
		table_DipoleMoments.setPreferredScrollableViewportSize(new Dimension(450, 200));
		table_DipoleMoments.setTableHeader(null);
		
		JScrollPane scrollPane_dipoleMoments = new JScrollPane(table_DipoleMoments);
		panel_dipoleMoments.add(scrollPane_dipoleMoments, BorderLayout.CENTER);
		scrollPane_dipoleMoments.getViewport().setBackground(backgroundColor);
		
		if (sRowHeight != null) {
			int rowHeight = Integer.parseInt(sRowHeight);
		}
		for (int k = 0; k < columnCount; k++) {
			int width = 50;
			if (k == 0) {
				width = 30;
			}
		}
		
		JPanel panel_structure_geometry = new JPanel();
		// Second tab (index 1): common parameters, the layer editor and the structure drawing.
		tabbedPane.addTab("Structure geometry", null, panel_structure_geometry, null);
		panel_structure_geometry.setLayout(new BorderLayout(0, 0));
		panel_structure_geometry.setBackground(backgroundColor);
		
		JPanel panel_60 = new JPanel();
		panel_structure_geometry.add(panel_60, BorderLayout.NORTH);
		panel_60.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_layer_def_top = new JPanel();
		panel_60.add(panel_layer_def_top, BorderLayout.NORTH);
		panel_layer_def_top.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_13 = new JPanel();
		panel_layer_def_top.add(panel_13, BorderLayout.NORTH);
		panel_13.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_firstRow = new JPanel();
		FlowLayout flowLayout_4 = (FlowLayout) panel_firstRow.getLayout();
		panel_13.add(panel_firstRow, BorderLayout.NORTH);
		panel_firstRow.setBackground(backgroundColor2);
		
		lbl_configurationName3 = new JLabel("Test configuration one");
		lbl_configurationName3.setForeground(fontColorLight);
		lbl_configurationName3.setFont(new Font("SansSerif", Font.BOLD, 17));
		panel_firstRow.add(lbl_configurationName3);
		
		JPanel panel_secondRow = new JPanel();
		panel_13.add(panel_secondRow, BorderLayout.SOUTH);
		panel_secondRow.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_27 = new JPanel();
		panel_27.setBorder(new LineBorder(UIManager.getColor("ComboBox.disabledForeground"), 2));
		panel_secondRow.add(panel_27, BorderLayout.NORTH);
		panel_27.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_29 = new JPanel();
		FlowLayout flowLayout_15 = (FlowLayout) panel_29.getLayout();
		flowLayout_15.setAlignment(FlowLayout.LEFT);
		panel_27.add(panel_29, BorderLayout.NORTH);
		panel_29.setBackground(backgroundColor);
		
		JLabel lblNewLabel_21 = new JLabel("Common parameters");
		lblNewLabel_21.setFont(new Font("Dialog", Font.BOLD, 14));
		lblNewLabel_21.setForeground(fontColorLight);
		panel_29.add(lblNewLabel_21);
		
		JPanel panel_28 = new JPanel();
		FlowLayout flowLayout_14 = (FlowLayout) panel_28.getLayout();
		flowLayout_14.setAlignment(FlowLayout.LEFT);
		panel_27.add(panel_28, BorderLayout.SOUTH);
		panel_28.setBackground(backgroundColor);
		
		JLabel lblNewLabel_18 = new JLabel("Discretisation Delta Z [m]");
		panel_28.add(lblNewLabel_18);
		lblNewLabel_18.setForeground(fontColorLight);
		
		textField_Discretization = new JTextField();
		textField_Discretization.setBackground(graphBackground);
		// Focus loss and Enter both copy the three common fields into the helper's parameters. A
		// bad number shows a dialog from getCommonGeometryParameters.
		textField_Discretization.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Focus can leave this field only once the frame is shown, and by then mainFrame
				// is set.
				mainFrame.geometryHelper.getCommonGeometryParameters();
				clearGeometryGraph();
			}
		});
		textField_Discretization.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.geometryHelper.getCommonGeometryParameters();
				clearGeometryGraph();
			}
		});
		panel_28.add(textField_Discretization);
		textField_Discretization.setColumns(10);
		
		JLabel lblNewLabel_19 = new JLabel("Wavelength [nm]");
		panel_28.add(lblNewLabel_19);
		lblNewLabel_19.setForeground(fontColorLight);
		
		textField_Wavelength = new JTextField();
		textField_Wavelength.setBackground(graphBackground);
		textField_Wavelength.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				mainFrame.geometryHelper.getCommonGeometryParameters();
				clearGeometryGraph();
			}
		});
		textField_Wavelength.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.geometryHelper.getCommonGeometryParameters();
				clearGeometryGraph();
			}
		});
		panel_28.add(textField_Wavelength);
		textField_Wavelength.setColumns(10);	
		
		JLabel lblNewLabel_20 = new JLabel("Shrinking Percentage");
		panel_28.add(lblNewLabel_20);
		lblNewLabel_20.setForeground(fontColorLight);
		
		textField_ShrinkingPercentage = new JTextField();
		textField_ShrinkingPercentage.setBackground(graphBackground);
		textField_ShrinkingPercentage.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				mainFrame.geometryHelper.getCommonGeometryParameters();
				clearGeometryGraph();
			}
		});
		textField_ShrinkingPercentage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.geometryHelper.getCommonGeometryParameters();
				clearGeometryGraph();
			}
		});
		panel_28.add(textField_ShrinkingPercentage);
		textField_ShrinkingPercentage.setColumns(10);	
		
		JPanel panel_30 = new JPanel();
		panel_secondRow.add(panel_30, BorderLayout.SOUTH);
		panel_30.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_31 = new JPanel();
		panel_30.add(panel_31, BorderLayout.NORTH);
		panel_31.setLayout(new BorderLayout(0, 0));
		panel_31.setBackground(backgroundColor);
		
		JLabel lblNewLabel_23 = new JLabel("       ");
		panel_31.add(lblNewLabel_23, BorderLayout.NORTH);
		
		JLabel lblNewLabel_24 = new JLabel("   ");
		panel_31.add(lblNewLabel_24, BorderLayout.CENTER);
		
		JLabel lblNewLabel_22 = new JLabel(" Layers definition");
		lblNewLabel_22.setFont(new Font("Dialog", Font.BOLD, 14));
		lblNewLabel_22.setForeground(fontColorLight);
		panel_31.add(lblNewLabel_22, BorderLayout.SOUTH);
		
		JPanel panel_a = new JPanel();
		panel_30.add(panel_a, BorderLayout.CENTER);
		panel_a.setBackground(backgroundColor);
		panel_a.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_41 = new JPanel();
		panel_a.add(panel_41, BorderLayout.WEST);
		panel_41.setLayout(new BorderLayout(0, 0));
		panel_41.setBackground(backgroundColor);
		
		JPanel panel_23 = new JPanel();
		panel_41.add(panel_23, BorderLayout.NORTH);
		FlowLayout flowLayout_5 = (FlowLayout) panel_23.getLayout();
		flowLayout_5.setAlignment(FlowLayout.LEFT);
		panel_23.setBackground(backgroundColor);
		
		JLabel lblNewLabel_10 = new JLabel("Layer");
		panel_23.add(lblNewLabel_10);
		lblNewLabel_10.setForeground(fontColorLight);
		
		comboBox_layer = new JComboBox();
		comboBox_layer.setPreferredSize(new Dimension(70,24));
		comboBox_layer.setMinimumSize(new Dimension(30,24));
		comboBox_layer.setBackground(graphBackground);
		panel_23.add(comboBox_layer);
		
		JLabel lblNewLabel_12 = new JLabel("Type");
		panel_23.add(lblNewLabel_12);
		lblNewLabel_12.setForeground(fontColorLight);
		
		// The selected index here is the type value stored in GeometryData.
		comboBox_layer_type = new JComboBox(strLayerTypeText);
		comboBox_layer_type.setBackground(graphBackground);
		panel_23.add(comboBox_layer_type);
		
		JLabel lblNewLabel_11 = new JLabel("Sub-layer");
		panel_23.add(lblNewLabel_11);
		lblNewLabel_11.setForeground(fontColorLight);
		
		comboBox_sublayer = new JComboBox();
		comboBox_sublayer.setBackground(graphBackground);
		comboBox_sublayer.setPreferredSize(new Dimension(70,24));
		comboBox_sublayer.setMinimumSize(new Dimension(70,24));
		panel_23.add(comboBox_sublayer);
		
		// Selecting a sublayer loads that entry into the form. The form then matches what is
		// stored, so the edited flag is cleared.
		comboBox_sublayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (mainFrame != null) {
					int layerIndex = comboBox_layer.getSelectedIndex();
					// Ignores events while the layer box has no selection.
					if (layerIndex == -1) {
						return;
					}
					Object object = comboBox_layer.getSelectedItem();
					// Real layers are Integer items; the placeholder is the String "none".
					Class cl = object.getClass();
					String className = cl.getSimpleName();
					if (className.equals("Integer")) {
						lastSubLayer = comboBox_sublayer.getSelectedIndex() + 1;
						mainFrame.geometryHelper.updateGeometryUI();
						mainFrame.setGeometryChanged(false);
					} else {
						lastLayer = 0;
						lastSubLayer = 0;
					}
				}
			}
		});
		
		// A type change relabels and re-enables fields only and leaves the edited flag cleared.
		comboBox_layer_type.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustGeometryLabels();
				mainFrame.setGeometryChanged(false);
			}
		});
				
		// Selecting a layer makes it current (1-based), lists its sublayers, selects sublayer 1
		// and loads that entry into the form.
		comboBox_layer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (mainFrame != null) {
					int layerIndex = comboBox_layer.getSelectedIndex();
					// removeAllItems in updateLayerComboBox fires this listener with index -1;
					// returning keeps lastLayer unchanged until a real layer is selected.
					if (layerIndex == -1) {
						return;
					}
					Object object = comboBox_layer.getSelectedItem();
					Class cl = object.getClass();
					String className = cl.getSimpleName();
					if (className.equals("Integer")) {
						lastLayer = comboBox_layer.getSelectedIndex() + 1;
						updateSubLayerComboBox(lastLayer);
						comboBox_sublayer.setSelectedIndex(0);
						lastSubLayer = comboBox_sublayer.getSelectedIndex() + 1;
						mainFrame.geometryHelper.updateGeometryUI();
						mainFrame.setGeometryChanged(false);
					} else {
						String selection = (String) comboBox_layer.getSelectedItem();
						if ((selection != null) && (selection.equals("none"))) {
							lastLayer = 0;
							lastSubLayer = 0;
						}
					}
				}
			}
		});
		
		// Placeholder entries. Adding the first item selects it and fires the listeners above
		// while mainFrame is still null, and their checks return early.
		comboBox_layer.addItem("none");
		comboBox_sublayer.addItem("none");
		
		JLabel lblNewLabel_17 = new JLabel(" X ");
		panel_23.add(lblNewLabel_17);
		lblNewLabel_17.setForeground(fontColorLight);
		
		comboBox_AllSublayersTimes = new JComboBox();
		comboBox_AllSublayersTimes.setBackground(graphBackground);
		panel_23.add(comboBox_AllSublayersTimes);
				
		JDarkButton btn_RepeatAllSublayers = new JDarkButton("Repeat All");
		btn_RepeatAllSublayers.setPreferredSize(new Dimension(110,30));
		// Appends copies of every sublayer of the current layer after the existing ones, then
		// selects the new last sublayer.
		btn_RepeatAllSublayers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int layerIndex = comboBox_layer.getSelectedIndex();

				if (layerIndex != -1) {
					Object object = comboBox_layer.getSelectedItem();
					Class cl = object.getClass();
					String className = cl.getSimpleName();
					if (className.equals("Integer")) {
						int layer = comboBox_layer.getSelectedIndex();
						int sublayer = comboBox_sublayer.getSelectedIndex();
						if (layer != -1) {
							lastLayer = comboBox_layer.getSelectedIndex() + 1;
						} else {
							lastLayer = 0;
						}
						if (sublayer != -1) {
							lastSubLayer = comboBox_sublayer.getSelectedIndex() + 1;
						} else {
							lastSubLayer = 0;
						}
					} else {
						lastLayer = 0;
						lastSubLayer = 0;
					}
				}
				
				// The selected index of the 1..500 box is passed as the repeat count.
				int repeat = comboBox_AllSublayersTimes.getSelectedIndex();
				mainFrame.geometryHelper.repeatAllSublayers(lastLayer, repeat);
				updateLayerComboBox();
				// Example: 3 sublayers repeated twice gives 9, so sublayer 9 is selected.
				lastSubLayer = mainFrame.geometryHelper.getNumberOfSubLayers(lastLayer);
				comboBox_layer.setSelectedIndex(lastLayer - 1);
				comboBox_sublayer.setSelectedIndex(lastSubLayer - 1);
				mainFrame.setGeometryChanged(false);
			}
		});
		panel_23.add(btn_RepeatAllSublayers);
		
		JPanel panel_42 = new JPanel();
		FlowLayout flowLayout_16 = (FlowLayout) panel_42.getLayout();
		flowLayout_16.setAlignment(FlowLayout.LEFT);
		panel_41.add(panel_42, BorderLayout.SOUTH);
		panel_42.setBackground(backgroundColor);
		
		JLabel lblNewLabel_29 = new JLabel("Sublayer From: ");
		panel_42.add(lblNewLabel_29);
		lblNewLabel_29.setForeground(fontColorLight);
		
		textField_SublayerFrom = new JTextField();
		textField_SublayerFrom.setBackground(graphBackground);
		panel_42.add(textField_SublayerFrom);
		textField_SublayerFrom.setColumns(4);
		
		JLabel lblNewLabel_30 = new JLabel("To: ");
		panel_42.add(lblNewLabel_30);
		lblNewLabel_30.setForeground(fontColorLight);
		
		textField_SublayerTo = new JTextField();
		textField_SublayerTo.setBackground(graphBackground);
		textField_SublayerTo.setText("");
		panel_42.add(textField_SublayerTo);
		textField_SublayerTo.setColumns(4);
		
		JLabel lblNewLabel_31 = new JLabel("X");
		panel_42.add(lblNewLabel_31);
		lblNewLabel_31.setForeground(fontColorLight);
		
		comboBox_TimesToRepeat = new JComboBox();
		comboBox_TimesToRepeat.setBackground(graphBackground);
		comboBox_TimesToRepeat.setToolTipText("Times to repeat");
		panel_42.add(comboBox_TimesToRepeat);
		
		JDarkButton btnRepeatSublayers = new JDarkButton("Repeat");
		btnRepeatSublayers.setPreferredSize(new Dimension(110,30));
		// Replaces sublayers from..to of the current layer with clones repeated 'times' times. The
		// inputs are first checked against the current sublayer count.
		btnRepeatSublayers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (lastLayer == 0) {
					JOptionPaneColor.showMessageDialog(mainFrame, "No selected layer", "Please select an layer");
					return;
				}
				
				String sSublayerFrom = textField_SublayerFrom.getText();
				String sSublayerTo = textField_SublayerTo.getText();
				
				if (sSublayerFrom.isEmpty()) {
					return;
				}
				
				if (sSublayerTo.isEmpty()) {
					return;
				}
				
				try {
					int from = Integer.parseInt(sSublayerFrom);
					int to = Integer.parseInt(sSublayerTo);
					
					int sublayersNumber = mainFrame.geometryHelper.getNumberOfSubLayers(lastLayer);
					// Rejects from > to, or either number past the last sublayer. With 4
					// sublayers, 2..5 is refused and 2..4 is accepted.
					if ((sublayersNumber < from) || (sublayersNumber < to) || (from > to)) {
						String msg = "Please provide valid sublayer numbers";
						
						JOptionPaneColor.showMessageDialog(mainFrame, "Wrong sublayer numbers", msg);
						return;
					}
				
					// The first entry '1' gives times = 1.
					int times = comboBox_TimesToRepeat.getSelectedIndex() + 1;
					mainFrame.geometryHelper.repeatSublayers(lastLayer, from, to, times);
					
					updateLayerComboBox();
					
					mainFrame.setGeometryChanged(false);
				} catch (NumberFormatException e) {
					String msg = e.getMessage();
					JOptionPaneColor.showMessageDialog(mainFrame, "Wrong sublayer numbers", msg);
					return;
				}
			}
		});
		panel_42.add(btnRepeatSublayers);
		
		JPanel panel_24 = new JPanel();
		FlowLayout flowLayout_12 = (FlowLayout) panel_24.getLayout();
		flowLayout_12.setAlignment(FlowLayout.RIGHT);
		panel_a.add(panel_24, BorderLayout.EAST);
		panel_24.setBackground(backgroundColor);
		
		JLabel lblNewLabel_9 = new JLabel("Number layers");
		panel_24.add(lblNewLabel_9);
		lblNewLabel_9.setForeground(fontColorLight);
		
		textFieldNumberOfLayers = new JTextField();
		textFieldNumberOfLayers.setBackground(graphBackground);
		textFieldNumberOfLayers.setEditable(false);
		panel_24.add(textFieldNumberOfLayers);
		textFieldNumberOfLayers.setColumns(4);
		
		JLabel lblNewLabel_15 = new JLabel("Number sub-layers");
		lblNewLabel_15.setHorizontalAlignment(SwingConstants.LEFT);
		panel_24.add(lblNewLabel_15);
		lblNewLabel_15.setForeground(fontColorLight);
		
		textFieldNumberSubLayers = new JTextField();
		textFieldNumberSubLayers.setBackground(graphBackground);
		textFieldNumberSubLayers.setEditable(false);
		panel_24.add(textFieldNumberSubLayers);
		textFieldNumberSubLayers.setColumns(4);
		
		JLabel lblNewLabel_25 = new JLabel("    ");
		panel_a.add(lblNewLabel_25, BorderLayout.NORTH);
		
		// Layer form panel. Its border colour is the edited indicator driven by
		// setGeometryChanged.
		panel_b = new JPanel();
		panel_30.add(panel_b, BorderLayout.SOUTH);
		panel_b.setBorder(new LineBorder(UIManager.getColor("Checkbox.select"), 2));
		panel_b.setLayout(new GridLayout(0, 2, 0, 0));
		
		JPanel panel_10 = new JPanel();
		panel_10.setPreferredSize(new Dimension(30, 120));
		panel_b.add(panel_10);
		panel_10.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_InitPopulation = new JPanel();
		panel_10.add(panel_InitPopulation, BorderLayout.WEST);
		panel_InitPopulation.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_34 = new JPanel();
		panel_InitPopulation.add(panel_34, BorderLayout.NORTH);
		panel_34.setLayout(new BorderLayout(0, 0));
		panel_34.setBackground(backgroundColor);
		
		JLabel lblNewLabel_26 = new JLabel("     ");
		panel_34.add(lblNewLabel_26, BorderLayout.NORTH);
		
		JLabel lblNewLabel_27 = new JLabel("Population");
		lblNewLabel_27.setHorizontalAlignment(SwingConstants.CENTER);
		panel_34.add(lblNewLabel_27, BorderLayout.SOUTH);
		lblNewLabel_27.setForeground(fontColorLight);
		
		DefaultTableCellRenderer defaultTableCellRendererI = new DefaultTableCellRenderer();
		defaultTableCellRendererI.setHorizontalAlignment(JLabel.CENTER);
		// Initial population table for the layer being edited. setGeometryData copies its rows
		// into each new or updated entry.
		table_InitPopulationRho = new JTable(geometryInitPopulationModel);
		table_InitPopulationRho.setPreferredSize(new Dimension(250,200));
		table_InitPopulationRho.setPreferredScrollableViewportSize(new Dimension(250,200));
		table_InitPopulationRho.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRendererI);
		table_InitPopulationRho.getColumnModel().getColumn(1).setCellRenderer(defaultTableCellRendererI);
		table_InitPopulationRho.setBackground(backgroundColor);
		table_InitPopulationRho.setForeground(fontColorLight);
		JTableHeader header4 = table_InitPopulationRho.getTableHeader();
		header4.setBackground(backgroundColorLight);
		header4.setForeground(fontColorDark);
		
		JScrollPane scrollPane_InitPopulation = new JScrollPane(table_InitPopulationRho);
		panel_InitPopulation.add(scrollPane_InitPopulation, BorderLayout.WEST);
		
		JPanel panel_35 = new JPanel();
		panel_10.add(panel_35, BorderLayout.CENTER);
		panel_35.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_36 = new JPanel();
		panel_35.add(panel_36, BorderLayout.NORTH);
		panel_36.setBackground(backgroundColor);
		
		JLabel lblNewLabel_28 = new JLabel("    ");
		panel_36.add(lblNewLabel_28);
		
		JPanel panel_37 = new JPanel();
		panel_35.add(panel_37, BorderLayout.CENTER);
		panel_37.setLayout(new BorderLayout(0, 0));
			
		JPanel panel_Thickness = new JPanel();
		panel_37.add(panel_Thickness);
		panel_Thickness.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_39 = new JPanel();
		panel_Thickness.add(panel_39, BorderLayout.NORTH);
		panel_39.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panel_39.setBackground(backgroundColor);
		
		JLabel lblNewLabel_13 = new JLabel("Thickness [nm]");
		panel_39.add(lblNewLabel_13);
		lblNewLabel_13.setForeground(fontColorLight);
		
		textField_thickness = new JTextField();
		textField_thickness.setBackground(graphBackground);
		// Thickness must be a number. A ValueRange with an exclusive lower bound of 0 is handed to
		// checkNumberFormat, and any edit, even to blank, marks the form as changed.
		textField_thickness.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String numberStr = textField_thickness.getText();
				if (!numberStr.isEmpty()) {
					String name = "Thickness [nm]";
					ValueRange vr = new ValueRange();
					vr.d_lowLimit = 0.0;
					vr.includeLimit = false;
					checkNumberFormat(numberStr, "Double", name, vr);
				}
				// Set even for blank input, so clearing a field also marks the form as edited.
				mainFrame.setGeometryChanged(true);
			}
		});
		textField_thickness.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String numberStr = textField_thickness.getText();
				if (!numberStr.isEmpty()) {
					String name = "Thickness [nm]";
					ValueRange vr = new ValueRange();
					vr.d_lowLimit = 0.0;
					vr.includeLimit = false;
					checkNumberFormat(numberStr, "Double", name, vr);
				}
				mainFrame.setGeometryChanged(true);
			}
		});
		panel_39.add(textField_thickness);
		textField_thickness.setToolTipText("If the thickness is not provided it will be calculated with Wavelength / (4*n))");
		textField_thickness.setColumns(5);
		
		chckbx_Oxidized = new JCheckBox("Oxidized");
		chckbx_Oxidized.setForeground(fontColorLight);
		chckbx_Oxidized.setBackground(backgroundColor);
		chckbx_Oxidized.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				mainFrame.setGeometryChanged(true);
			}
		});
		panel_39.add(chckbx_Oxidized);
		
		JPanel panel_38 = new JPanel();
		panel_Thickness.add(panel_38, BorderLayout.CENTER);
		FlowLayout flowLayout_6 = (FlowLayout) panel_38.getLayout();
		flowLayout_6.setAlignment(FlowLayout.LEFT);
		panel_38.setBackground(backgroundColor);
		
		JDarkButton btn_comments = new JDarkButton("Comments");
		btn_comments.setPreferredSize(new Dimension(110,30));
		panel_38.add(btn_comments);
		
		textField_CommentsBreaf = new JTextField();
		textField_CommentsBreaf.setBackground(graphBackground);
		panel_38.add(textField_CommentsBreaf);
		textField_CommentsBreaf.setEditable(false);
		textField_CommentsBreaf.setColumns(15);
		
		JPanel panel_40 = new JPanel();
		panel_Thickness.add(panel_40, BorderLayout.SOUTH);
		panel_40.setBackground(backgroundColor);
		
		JLabel lblNewLabel_14 = new JLabel("   ");
		panel_40.add(lblNewLabel_14);
		
		// Opens the comments dialog preloaded with the current entry's stored comments. Once the
		// dialog returns, it compares the text with the old one and keeps it.
		btn_comments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String comments = mainFrame.geometryHelper.getCommentsFromData();
					if (comments != null) {
						geometryCommentsDialog.setText(comments);
					} else {
						geometryCommentsDialog.setText("");
					}
					
					geometryCommentsDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					// Reading getText right after setVisible relies on the dialog blocking until
					// it is closed.
					geometryCommentsDialog.setVisible(true);
					
					String newComments = geometryCommentsDialog.getText();
					// If the entry had no comments, comments is null and any text, even empty,
					// counts as a change.
					if (!newComments.equals(comments)) {
						mainFrame.setGeometryChanged(true);
					}
					
					// The text goes to the helper's comments field, not to the stored entry.
					// setGeometryData copies it into entries on the next add, insert or update.
					geometryHelper.comments = newComments;
					
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							mainFrame.textField_CommentsBreaf.setText(newComments);
						}
					});
                }catch(Exception err){
                    err.printStackTrace();
                }
			}
		});
		
		JPanel panel_thirdRow = new JPanel();
		panel_b.add(panel_thirdRow);
		panel_thirdRow.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_14 = new JPanel();
		FlowLayout flowLayout_7 = (FlowLayout) panel_14.getLayout();
		flowLayout_7.setAlignment(FlowLayout.LEFT);
		panel_thirdRow.add(panel_14, BorderLayout.NORTH);
		panel_14.setBackground(backgroundColor);
		
		chckbx_GRIN = new JCheckBox("GRIN");
		chckbx_GRIN.setBackground(backgroundColor);
		chckbx_GRIN.setForeground(fontColorLight);
		
		// Toggling GRIN or the AlGaAs option relabels and enables fields through
		// adjustGeometryLabels and marks the form as edited.
		chckbx_GRIN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				adjustGeometryLabels();
				mainFrame.setGeometryChanged(true);
			}
		});
		
		panel_14.add(chckbx_GRIN);
		
		
		chckbx_CalcRefrIndex = new JCheckBox("Calculate Refractive index for AlGaAs");
		chckbx_CalcRefrIndex.setBackground(backgroundColor);
		chckbx_CalcRefrIndex.setForeground(fontColorLight);

		chckbx_CalcRefrIndex.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustGeometryLabels();
				mainFrame.setGeometryChanged(true);
			}
		});
		
		panel_14.add(chckbx_CalcRefrIndex);

		JPanel panel_15 = new JPanel();
		panel_thirdRow.add(panel_15, BorderLayout.SOUTH);
		panel_15.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_16 = new JPanel();
		panel_15.add(panel_16, BorderLayout.NORTH);
		panel_16.setLayout(new BorderLayout(0, 0));
		
		panel_18 = new JPanel();
		FlowLayout flowLayout_8 = (FlowLayout) panel_18.getLayout();
		flowLayout_8.setAlignment(FlowLayout.LEFT);
		panel_16.add(panel_18, BorderLayout.NORTH);
		panel_18.setBackground(backgroundColor);
		
		lbl_retracLEFT = new JLabel("Alum. Cont. 0<x<1 for LEFT point");
		panel_18.add(lbl_retracLEFT);
		lbl_retracLEFT.setForeground(fontColorLight);
		
		textField_left = new JTextField();
		textField_left.setBackground(graphBackground);
		// The range depends on the label text set by adjustGeometryLabels: 0 to 1 for the
		// aluminium-content label, otherwise a refractive index with an exclusive lower bound of
		// 0.
		textField_left.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String numberStr = textField_left.getText();
				if (!numberStr.isEmpty()) {
					String name = lbl_retracLEFT.getText();
					ValueRange vr = new ValueRange();
					vr.d_lowLimit = 0.0;
					vr.includeLimit = false;
					// contentEquals needs the exact text written by adjustGeometryLabels; changing
					// one string without the other changes which range applies.
					if (name.contentEquals("Alum. Cont. 0<x<1 for LEFT point")) {
						vr = new ValueRange();
						vr.d_lowLimit = 0.0;
						vr.d_upLimit = 1.0;
					}
					checkNumberFormat(numberStr, "Double", name, vr);
				}
				mainFrame.setGeometryChanged(true);
			}
		});
		textField_left.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String numberStr = textField_left.getText();
				if (!numberStr.isEmpty()) {
					String name = lbl_retracLEFT.getText();
					ValueRange vr = new ValueRange();
					vr.d_lowLimit = 0.0;
					vr.includeLimit = false;
					if (name.contentEquals("Alum. Cont. 0<x<1 for LEFT point")) {
						vr = new ValueRange();
						vr.d_lowLimit = 0.0;
						vr.d_upLimit = 1.0;
					}
					checkNumberFormat(numberStr, "Double", name, vr);				
				}
				mainFrame.setGeometryChanged(true);
			}
		});
		panel_18.add(textField_left);
		textField_left.setColumns(10);		
	
		panel_19 = new JPanel();
		FlowLayout flowLayout_9 = (FlowLayout) panel_19.getLayout();
		flowLayout_9.setAlignment(FlowLayout.LEFT);
		panel_16.add(panel_19, BorderLayout.SOUTH);
		panel_19.setBackground(backgroundColor);
		
		lbl_retracRIGHT = new JLabel("Alum. Cont. 0<x<1 for RIGHT point");
		panel_19.add(lbl_retracRIGHT);
		lbl_retracRIGHT.setForeground(fontColorLight);
		
		textField_right = new JTextField();
		textField_right.setBackground(graphBackground);
		// Same rules as the left field, keyed on the RIGHT label text.
		textField_right.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String numberStr = textField_right.getText();
				if (!numberStr.isEmpty()) {
					String name = lbl_retracRIGHT.getText();
					ValueRange vr = new ValueRange();
					vr.d_lowLimit = 0.0;
					vr.includeLimit = false;
					if (name.contentEquals("Alum. Cont. 0<x<1 for RIGHT point")) {
						vr = new ValueRange();
						vr.d_lowLimit = 0.0;
						vr.d_upLimit = 1.0;
					}
					checkNumberFormat(numberStr, "Double", name, vr);				}
				mainFrame.setGeometryChanged(true);
			}
		});
		textField_right.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String numberStr = textField_right.getText();
				if (!numberStr.isEmpty()) {
					String name = lbl_retracRIGHT.getText();
					ValueRange vr = new ValueRange();
					vr.d_lowLimit = 0.0;
					vr.includeLimit = false;
					if (name.contentEquals("Alum. Cont. 0<x<1 for RIGHT point")) {
						vr = new ValueRange();
						vr.d_lowLimit = 0.0;
						vr.d_upLimit = 1.0;
					}
					checkNumberFormat(numberStr, "Double", name, vr);				}
				mainFrame.setGeometryChanged(true);
			}
		});
		panel_19.add(textField_right);
		textField_right.setColumns(10);
		
		JPanel panel_17 = new JPanel();
		panel_15.add(panel_17, BorderLayout.SOUTH);
		panel_17.setLayout(new BorderLayout(0, 0));
		
		panel_20 = new JPanel();
		FlowLayout flowLayout_10 = (FlowLayout) panel_20.getLayout();
		flowLayout_10.setAlignment(FlowLayout.LEFT);
		panel_17.add(panel_20, BorderLayout.NORTH);
		panel_20.setBackground(backgroundColor);
		
		lbl_alumCountOrRefrIndex = new JLabel("Alum. Cont. 0<x<1 for unitCell");
		panel_20.add(lbl_alumCountOrRefrIndex);
		lbl_alumCountOrRefrIndex.setForeground(fontColorLight);
		
		textField_alumCountOrRefrIndex = new JTextField();
		textField_alumCountOrRefrIndex.setBackground(graphBackground);
		// Same rules for the single-value field, keyed on the unitCell label text.
		textField_alumCountOrRefrIndex.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String numberStr = textField_alumCountOrRefrIndex.getText();
				if (!numberStr.isEmpty()) {
					String name = lbl_alumCountOrRefrIndex.getText();
					ValueRange vr = new ValueRange();
					vr.d_lowLimit = 0.0;
					vr.includeLimit = false;
					if (name.contentEquals("Alum. Cont. 0<x<1 for unitCell")) {
						vr = new ValueRange();
						vr.d_lowLimit = 0.0;
						vr.d_upLimit = 1.0;
					}
					checkNumberFormat(numberStr, "Double", name, vr);
					
				}
				mainFrame.setGeometryChanged(true);				
			}
		});
		textField_alumCountOrRefrIndex.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String numberStr = textField_alumCountOrRefrIndex.getText();
				if (!numberStr.isEmpty()) {
					String name = lbl_alumCountOrRefrIndex.getText();
					ValueRange vr = new ValueRange();
					vr.d_lowLimit = 0.0;
					vr.includeLimit = false;
					if (name.contentEquals("Alum. Cont. 0<x<1 for unitCell")) {
						vr = new ValueRange();
						vr.d_lowLimit = 0.0;
						vr.d_upLimit = 1.0;
					}
					checkNumberFormat(numberStr, "Double", name, vr);
					
				}
				mainFrame.setGeometryChanged(true);				
			}
		});
		panel_20.add(textField_alumCountOrRefrIndex);
		textField_alumCountOrRefrIndex.setColumns(10);
		
		panel_20.setBackground(backgroundColor);
		
		JPanel panel_21 = new JPanel();
		panel_17.add(panel_21, BorderLayout.SOUTH);
		panel_21.setBackground(backgroundColor);
		
		new DefaultTableCellRenderer();
		
		JPanel panel_11 = new JPanel();
		panel_60.add(panel_11);
		panel_11.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_12 = new JPanel();
		panel_60.add(panel_12, BorderLayout.SOUTH);
		panel_12.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_22 = new JPanel();
		panel_12.add(panel_22, BorderLayout.NORTH);
		panel_22.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_25 = new JPanel();
		FlowLayout flowLayout_11 = (FlowLayout) panel_25.getLayout();
		flowLayout_11.setAlignment(FlowLayout.LEFT);
		panel_22.add(panel_25, BorderLayout.NORTH);
		panel_25.setBackground(backgroundColor);
		
		JDarkButton btnAddLayer = new JDarkButton("Add layer");
		btnAddLayer.setPreferredSize(new Dimension(110,30));
		// Appends one new layer after the last, built from the form, then selects it and its last
		// sublayer.
		btnAddLayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int layerIndex = comboBox_layer.getSelectedIndex();

				if (layerIndex != -1) {
					Object object = comboBox_layer.getSelectedItem();
					Class cl = object.getClass();
					String className = cl.getSimpleName();
					if (className.equals("Integer")) {
						int layer = comboBox_layer.getSelectedIndex();
						int sublayer = comboBox_sublayer.getSelectedIndex();
						if (layer != -1) {
							lastLayer = comboBox_layer.getSelectedIndex();
						} else {
							lastLayer = 0;
						}
						if (sublayer != -1) {
							lastSubLayer = comboBox_sublayer.getSelectedIndex();
						} else {
							lastSubLayer = 0;
						}
					} else {
						lastLayer = 0;
						lastSubLayer = 0;
					}
				}
				// appendLayer places the entry at key (number of layers + 1):1, whatever the
				// current selection.
				mainFrame.geometryHelper.appendLayer(1);
				updateLayerComboBox();
				// After appending, the new layer has the highest number, so it becomes current.
				lastLayer = mainFrame.geometryHelper.getNumberOfLayers();
				lastSubLayer = mainFrame.geometryHelper.getNumberOfSubLayers(lastLayer);
				comboBox_layer.setSelectedIndex(lastLayer - 1);
				// The selectors are 0-based, hence the minus one.
				comboBox_sublayer.setSelectedIndex(lastSubLayer - 1);
				clearGeometryGraph();
				comboBoxMulyipluBy.setSelectedIndex(0);
				mainFrame.setGeometryChanged(false);
			}
		});
		panel_25.add(btnAddLayer);
		
		JDarkButton btnAddSubLayers = new JDarkButton("Add sublayers");
		btnAddSubLayers.setPreferredSize(new Dimension(140,30));
		panel_25.add(btnAddSubLayers);
		
		JDarkButton btnUpdateLayerSublayer = new JDarkButton("Update layer/sublayer");
		btnUpdateLayerSublayer.setPreferredSize(new Dimension(200,30));
		// Overwrites the current entry, and the following sublayers up to the repeat count, with
		// the form values. It does nothing when the layer box shows "none".
		btnUpdateLayerSublayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int layerIndex = comboBox_layer.getSelectedIndex();

				if (layerIndex != -1) {
					Object object = comboBox_layer.getSelectedItem();
					Class cl = object.getClass();
					String className = cl.getSimpleName();
					if (className.equals("Integer")) {
						lastLayer = comboBox_layer.getSelectedIndex() + 1;
						lastSubLayer = comboBox_sublayer.getSelectedIndex() + 1;
					} else {
						return;
					}
				}
				// The multiply-by index plus one is how many consecutive sublayers receive the
				// form values.
				int repeat = comboBoxMulyipluBy.getSelectedIndex() + 1;
				mainFrame.geometryHelper.updateGeometryMap(repeat);
				updateLayerComboBox();
				clearGeometryGraph();
				comboBoxMulyipluBy.setSelectedIndex(0);
				mainFrame.setGeometryChanged(false);
			}
		});
		panel_25.add(btnUpdateLayerSublayer);
				
		JDarkButton btnInsertLayer = new JDarkButton("Insert layer");
		btnInsertLayer.setPreferredSize(new Dimension(110,30));
		panel_25.add(btnInsertLayer);		
		btnInsertLayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Each insertLayer call moves the current layer and every later one up by one and
				// fills the freed slot, so repeat 3 inserts three layers at the same place.
				int repeat = comboBoxMulyipluBy.getSelectedIndex() + 1;
				for (int k = 0; k < repeat; k++) {
					mainFrame.geometryHelper.insertLayer();
				}
				updateLayerComboBox();
				clearGeometryGraph();
				comboBoxMulyipluBy.setSelectedIndex(0);
				mainFrame.setGeometryChanged(false);
			}
		});
		
		JDarkButton btnInsertSublayer = new JDarkButton("Insert sublayer");
		btnInsertSublayer.setPreferredSize(new Dimension(150,30));
		panel_25.add(btnInsertSublayer);
		
		JDarkButton btnRemoveLayerSublayer = new JDarkButton("Remove layer/sublayer");
		btnRemoveLayerSublayer.setPreferredSize(new Dimension(200,30));
		panel_25.add(btnRemoveLayerSublayer);
		
		JLabel lblNewLabel_16 = new JLabel("multiply by");
		lblNewLabel_16.setForeground(fontColorLight);
		panel_25.add(lblNewLabel_16);
		
		comboBoxMulyipluBy = new JComboBox();
		comboBoxMulyipluBy.setBackground(graphBackground);
		comboBoxMulyipluBy.setMaximumRowCount(9);
		comboBoxMulyipluBy.setPreferredSize(new Dimension(70, 24));
		panel_25.add(comboBoxMulyipluBy);
		
		JPanel panel_26 = new JPanel();
		FlowLayout flowLayout_13 = (FlowLayout) panel_26.getLayout();
		flowLayout_13.setAlignment(FlowLayout.LEFT);
		panel_22.add(panel_26, BorderLayout.SOUTH);
		panel_26.setBackground(backgroundColor);
		
		JDarkButton btnNewButton_1 = new JDarkButton("Show graphics");
		btnNewButton_1.setPreferredSize(new Dimension(140,30));
		// Redraws the structure once showGeometryGraph has read the form and common parameters
		// without errors.
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				showGeometryGraph();
			}
		});
		panel_26.add(btnNewButton_1);
		
		JLabel lblQuestionMark = new JLabel("?");
		lblQuestionMark.setForeground(fontColorLight);
		lblQuestionMark.setBackground(backgroundColor);
		// Clicking the '?' shows how to add and delete spatial points on the drawing.
		lblQuestionMark.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				String message = "To set a spatial point, press CTRL + Left mouse button.\n";
				message += "\nTo delete a spatial point, first select it by surrounding it with a ";
				message += "\nrubber-band rectangle and then press the Right mouse button.";
				JOptionPaneColor.showMessageDialog(mainFrame, "How to set initial point", message);
			}
		});
		lblQuestionMark.setFont(new Font("Dialog", Font.BOLD, 12));
		panel_26.add(lblQuestionMark);
			
		JLabel lblSpecialPointsPositions = new JLabel("   Spatial points positions: ");
		panel_26.add(lblSpecialPointsPositions);
		lblSpecialPointsPositions.setForeground(fontColorLight);
		lblSpecialPointsPositions.setBackground(backgroundColor);
		
		textField_1 = new JTextField();
		textField_1.setEditable(false);
		panel_26.add(textField_1);
		textField_1.setColumns(5);
		
		textField_2 = new JTextField();
		textField_2.setEditable(false);
		panel_26.add(textField_2);
		textField_2.setColumns(5);
		
		textField_3 = new JTextField();
		textField_3.setEditable(false);
		panel_26.add(textField_3);
		textField_3.setColumns(5);
		
		textField_4 = new JTextField();
		textField_4.setEditable(false);
		panel_26.add(textField_4);
		textField_4.setColumns(5);
		
		textField_5 = new JTextField();
		textField_5.setEditable(false);
		panel_26.add(textField_5);
		textField_5.setColumns(5);
		
		textField_6 = new JTextField();
		textField_6.setEditable(false);
		panel_26.add(textField_6);
		textField_6.setColumns(5);
		
		textField_7 = new JTextField();
		textField_7.setEditable(false);
		panel_26.add(textField_7);
		textField_7.setColumns(5);
		
		textField_8 = new JTextField();
		textField_8.setEditable(false);
		panel_26.add(textField_8);
		textField_8.setColumns(5);
		
		textField_9 = new JTextField();
		textField_9.setEditable(false);
		panel_26.add(textField_9);
		textField_9.setColumns(5);
		
		textField_10 = new JTextField();
		textField_10.setEditable(false);
		panel_26.add(textField_10);
		textField_10.setColumns(5);
		
		textField_1.setBackground(graphBackground);
		textField_2.setBackground(graphBackground);
		textField_3.setBackground(graphBackground);
		textField_4.setBackground(graphBackground);
		textField_5.setBackground(graphBackground);
		textField_6.setBackground(graphBackground);
		textField_7.setBackground(graphBackground);
		textField_8.setBackground(graphBackground);
		textField_9.setBackground(graphBackground);
		textField_10.setBackground(graphBackground);

		lblDotDotDot = new JLabel("");
		panel_26.add(lblDotDotDot);
		lblDotDotDot.setForeground(fontColorLight);
		lblDotDotDot.setBackground(backgroundColor);
		
		// Removes repeat sublayers starting at the current one, renumbers the rest, and recomputes
		// the geometry with no writer.
		btnRemoveLayerSublayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int repeat = comboBoxMulyipluBy.getSelectedIndex() + 1;
				mainFrame.geometryHelper.removeEntryFromGeometryMap(repeat);
				GeometryCalc geometryCalc = new GeometryCalc();
				geometryCalc.calcGeometry(mainFrame.geometryHelper.geometryCommonParameters,mainFrame,null,false);
				updateLayerComboBox();
				clearGeometryGraph();
				comboBoxMulyipluBy.setSelectedIndex(0);
				mainFrame.setGeometryChanged(false);
			}
		});
		
		// Inserts repeat entries built from the form at the current sublayer, moving the current
		// one and later ones up.
		btnInsertSublayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int repeat = comboBoxMulyipluBy.getSelectedIndex() + 1;
				for (int k = 0; k < repeat; k++) {
					mainFrame.geometryHelper.insertSublayer();
				}
				updateLayerComboBox();
				clearGeometryGraph();
				comboBoxMulyipluBy.setSelectedIndex(0);
				mainFrame.setGeometryChanged(false);
			}
		});
		
		// Appends repeat sublayers built from the form after the last sublayer of the current
		// layer, then selects the last one.
		btnAddSubLayers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int layerIndex = comboBox_layer.getSelectedIndex();

				if (layerIndex != -1) {
					Object object = comboBox_layer.getSelectedItem();
					Class cl = object.getClass();
					String className = cl.getSimpleName();
					if (className.equals("Integer")) {
						int layer = comboBox_layer.getSelectedIndex();
						int sublayer = comboBox_sublayer.getSelectedIndex();
						if (layer != -1) {
							lastLayer = comboBox_layer.getSelectedIndex() + 1;
						} else {
							lastLayer = 0;
						}
						if (sublayer != -1) {
							lastSubLayer = comboBox_sublayer.getSelectedIndex() + 1;
						} else {
							lastSubLayer = 0;
						}
					} else {
						lastLayer = 0;
						lastSubLayer = 0;
					}
				}
				int repeat = comboBoxMulyipluBy.getSelectedIndex() + 1;
				mainFrame.geometryHelper.appendSublayer(lastLayer, repeat);
				updateLayerComboBox();
				lastSubLayer = mainFrame.geometryHelper.getNumberOfSubLayers(lastLayer);
				comboBox_layer.setSelectedIndex(lastLayer - 1);
				comboBox_sublayer.setSelectedIndex(lastSubLayer - 1);
				clearGeometryGraph();
				comboBoxMulyipluBy.setSelectedIndex(0);
				mainFrame.setGeometryChanged(false);
			}
		});
		
		JPanel panel_61 = new JPanel();
		panel_12.add(panel_61, BorderLayout.SOUTH);
		panel_61.setLayout(new BorderLayout(0, 0));
		
		// Structure drawing. drawGeometryStructurePanel recomputes its data when the geometry tab
		// is shown or the slider moves.
		panelDraGeometryStructure = new DrawPanelGeometryStructure(this);
		
		JScrollPane scrollPane_geomDraw = new JScrollPane(panelDraGeometryStructure);
		scrollPane_geomDraw.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		scrollPane_geomDraw.setMinimumSize(new Dimension(23, 150));
		// Fixed 150 px height; the width follows the window, and wider content scrolls
		// horizontally.
		scrollPane_geomDraw.setMaximumSize(new Dimension(Short.MAX_VALUE, 150));
		scrollPane_geomDraw.setPreferredSize(new Dimension(12, 150));
		
		panel_61.add(scrollPane_geomDraw, BorderLayout.NORTH);
		
		JPanel panel_32 = new JPanel();
		panel_61.add(panel_32, BorderLayout.SOUTH);
		panel_32.setLayout(new BorderLayout(0, 0));
		panel_32.setBackground(backgroundColor);
		
		JPanel panel_33 = new JPanel();
		panel_32.add(panel_33, BorderLayout.EAST);
		panel_33.setBackground(backgroundColor);
		
		sliderGeometryGraph = new JSlider();
		sliderGeometryGraph.setBackground(backgroundColor);
		panel_33.add(sliderGeometryGraph);
		sliderGeometryGraph.setMinimum(1);
		sliderGeometryGraph.setMaximum(10);
		// Value 0 is below the minimum of 1, so the slider's model clamps it to 1.
		sliderGeometryGraph.setValue(0);
		
		JPanel panel_43 = new JPanel();
		FlowLayout flowLayout_17 = (FlowLayout) panel_43.getLayout();
		flowLayout_17.setAlignment(FlowLayout.LEFT);
		panel_32.add(panel_43, BorderLayout.WEST);
		panel_43.setBackground(backgroundColor);
		
		panel_43.setBackground(backgroundColor);
		
		JLabel lblNewLabel_32 = new JLabel("Layer: ");
		panel_43.add(lblNewLabel_32);
		lblNewLabel_32.setForeground(fontColorLight);
				
		textField_GraphLayer = new JTextField();
		textField_GraphLayer.setBackground(graphBackground);
		textField_GraphLayer.setEditable(false);
		panel_43.add(textField_GraphLayer);
		textField_GraphLayer.setColumns(4);
		
		textField_GraphLayerType = new JTextField();
		textField_GraphLayerType.setBackground(graphBackground);
		textField_GraphLayerType.setEditable(false);
		panel_43.add(textField_GraphLayerType);
		textField_GraphLayerType.setColumns(8);
		
		JLabel lblNewLabel_33 = new JLabel("Sublayer: ");
		panel_43.add(lblNewLabel_33);
		lblNewLabel_33.setForeground(fontColorLight);
		
		textField_GraphSublayer = new JTextField();
		textField_GraphSublayer.setBackground(graphBackground);
		textField_GraphSublayer.setEditable(false);
		panel_43.add(textField_GraphSublayer);
		textField_GraphSublayer.setColumns(4);

		JLabel lblNewLabel_34 = new JLabel("Index: ");
		panel_43.add(lblNewLabel_34);
		lblNewLabel_34.setForeground(fontColorLight);

		textField_GraphIndex = new JTextField();
		textField_GraphIndex.setBackground(graphBackground);
		textField_GraphIndex.setEditable(false);
		panel_43.add(textField_GraphIndex);
		textField_GraphIndex.setColumns(4);
		
		// Any slider move recomputes and repaints the structure drawing.
		sliderGeometryGraph.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				drawGeometryStructurePanel();
			}
		});
		panelDraGeometryStructure.setVisible(true);
		
		JPanel panel_input_pulse_sequence = new JPanel();
		// Third tab (index 2): pulse count, one pulse's definition, its origin point and three
		// pulse graphs.
		tabbedPane.addTab("Input pulse sequence", null, panel_input_pulse_sequence, null);
		panel_input_pulse_sequence.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_input_pulse_buttons = new JPanel();
		panel_input_pulse_sequence.add(panel_input_pulse_buttons, BorderLayout.NORTH);
		panel_input_pulse_buttons.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_title = new JPanel();
		panel_input_pulse_buttons.add(panel_title, BorderLayout.NORTH);
		panel_title.setLayout(new BorderLayout(0, 0));

		JPanel panel_45_title = new JPanel();
		panel_45_title.setBackground(backgroundColor2);
		panel_title.add(panel_45_title, BorderLayout.NORTH);
		
		lbl_configurationName4 = new JLabel("Test configuration one");
		panel_45_title.add(lbl_configurationName4);
		lbl_configurationName4.setForeground(fontColorLight);
		lbl_configurationName4.setFont(new Font("SansSerif", Font.BOLD, 17));
		
		
		JPanel panel_44_buttons = new JPanel();
		panel_title.add(panel_44_buttons, BorderLayout.SOUTH);
		panel_44_buttons.setLayout(new BorderLayout(0, 0));
				
		JPanel panel_46_firstRow = new JPanel();
		panel_46_firstRow.setBackground(backgroundColor);
		FlowLayout fl_panel_46_firstRow = (FlowLayout) panel_46_firstRow.getLayout();
		fl_panel_46_firstRow.setAlignment(FlowLayout.LEFT);
		panel_44_buttons.add(panel_46_firstRow, BorderLayout.NORTH);
		
		JLabel lblNewLabel_35 = new JLabel("Number of pulses applied");
		lblNewLabel_35.setForeground(fontColorLight);
		panel_46_firstRow.add(lblNewLabel_35);
			
		comboBoxNumberOfPulses = new JComboBox();
		comboBoxNumberOfPulses.setBackground(graphBackground);
		// Rebuilds 'Pulse 1'..'Pulse n' for n = index + 1 (items are 1..10), selects the first and
		// tells the sequence the new count.
		comboBoxNumberOfPulses.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int numbPulses = comboBoxNumberOfPulses.getSelectedIndex() + 1;
				// removeAllItems fires the pulse selector with an empty model, which its size
				// check ignores.
				comboBoxPulseNumber.removeAllItems();
				for (int k = 1; k <= numbPulses; k++) {
					String text = "Pulse " + Integer.toString(k);
					comboBoxPulseNumber.addItem(text);
				}
				comboBoxPulseNumber.setSelectedIndex(0);				
				inputPulseSequence.setNumberOfPulsesApplied(numbPulses);
			}
		});
		
		panel_46_firstRow.add(comboBoxNumberOfPulses);
	
		JPanel panel_boundary_conditions = new JPanel();
		// Fourth tab (index 3), filled further below.
		tabbedPane.addTab("Boundary conditions", null, panel_boundary_conditions, null);
		
		// The results panel built at the top is added last, making it tab index 4.
		tabbedPane.addTab("Results", null, panel_results, null);
		
		JPanel panel_table_control_buttons = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_table_control_buttons.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel_results.add(panel_table_control_buttons, BorderLayout.SOUTH);
		panel_table_control_buttons.setBackground(backgroundColor);
		
		panel_boundary_conditions.setLayout(new BorderLayout(0, 0));
		panel_boundary_conditions.setBackground(backgroundColor);
		
		JPanel panel_62_title = new JPanel();
		panel_boundary_conditions.add(panel_62_title, BorderLayout.NORTH);
		panel_62_title.setBackground(backgroundColor2);		
		
		lbl_configurationName5 = new JLabel("Test configuration one");
		lbl_configurationName5.setHorizontalAlignment(SwingConstants.CENTER);
		lbl_configurationName5.setForeground(fontColorLight);
		lbl_configurationName5.setFont(new Font("SansSerif", Font.BOLD, 17));
		panel_62_title.add(lbl_configurationName5);
		
		JPanel panel_63_center = new JPanel();
		panel_boundary_conditions.add(panel_63_center, BorderLayout.CENTER);
		panel_63_center.setLayout(new BorderLayout(0, 0));
		panel_63_center.setBackground(backgroundColor);

		JPanel panel_62 = new JPanel();
		panel_63_center.add(panel_62, BorderLayout.NORTH);
		panel_62.setLayout(new BorderLayout(0, 0));
		panel_62.setBackground(backgroundColor);
		
		JPanel panel_63 = new JPanel();
		panel_63.setBackground(backgroundColor);
		panel_62.add(panel_63, BorderLayout.NORTH);
		panel_63.setBackground(backgroundColor);
		
		JPanel panel_67_left_right_boundaries = new JPanel();
		panel_62.add(panel_67_left_right_boundaries, BorderLayout.CENTER);
		panel_67_left_right_boundaries.setLayout(new GridLayout(0, 2, 0, 0));
		
		JPanel panel_67_left_boundary = new JPanel();
		panel_67_left_boundary.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panel_67_left_right_boundaries.add(panel_67_left_boundary);
		panel_67_left_boundary.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_71 = new JPanel();
		panel_71.setBackground(backgroundColor);
		panel_67_left_boundary.add(panel_71, BorderLayout.NORTH);
		
		JLabel lblNewLabel_47 = new JLabel("Left boundary: ");
		lblNewLabel_47.setForeground(fontColorLight);
		panel_71.add(lblNewLabel_47);
		
		JPanel panel_68 = new JPanel();
		panel_68.setBackground(backgroundColor);
		FlowLayout flowLayout_24 = (FlowLayout) panel_68.getLayout();
		flowLayout_24.setAlignment(FlowLayout.LEFT);
		panel_67_left_boundary.add(panel_68, BorderLayout.CENTER);
		
		lblNewLabel_47.setForeground(fontColorLight);
		
		comboBox_left_bound = new JComboBox();
		// Only the first choice, Absorbing BC, lets the user type a reflection coefficient; the
		// other three disable the field.
		comboBox_left_bound.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The field is created after this box is filled, so events from the addItem calls
				// below find it null.
				if (textField_reflectionCoefficientLeft != null) {
					int selectIndex = comboBox_left_bound.getSelectedIndex();
					if (selectIndex == 0) {
						textField_reflectionCoefficientLeft.setEnabled(true);
					} else {
						textField_reflectionCoefficientLeft.setEnabled(false);
					}
				}
			}
		});
		panel_68.add(comboBox_left_bound);
		comboBox_left_bound.setBackground(graphBackground);
		comboBox_left_bound.addItem("Absorbing BC");
		comboBox_left_bound.addItem("Perfectly reflecting BC");
		comboBox_left_bound.addItem("Perfectly Matched Layers (PML)");
		comboBox_left_bound.addItem("Periodic BC");
		
		JPanel panel_69 = new JPanel();
		panel_69.setBackground(backgroundColor);
		FlowLayout flowLayout_26 = (FlowLayout) panel_69.getLayout();
		flowLayout_26.setAlignment(FlowLayout.LEFT);
		panel_67_left_boundary.add(panel_69, BorderLayout.SOUTH);
		
		JLabel lblNewLabel_54 = new JLabel("Reflection coefficient: ");
		lblNewLabel_54.setForeground(fontColorLight);
		panel_69.add(lblNewLabel_54);
		
		textField_reflectionCoefficientLeft = new JTextField();
		// Parses the text on focus loss and stores it in boundaryConditions. Bad text shows the
		// parser's message and stores nothing.
		textField_reflectionCoefficientLeft.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String sValue = textField_reflectionCoefficientLeft.getText();
				try {
					Double value = Double.parseDouble(sValue);
					mainFrame.boundaryConditions.setReflectionCoefficientLeft(value);
				} catch(NumberFormatException exception) {
					JOptionPaneColor.showMessageDialog(mainFrame, "Number format",exception.getMessage());
				}
			}
		});
		textField_reflectionCoefficientLeft.setText("0");
		textField_reflectionCoefficientLeft.setBackground(graphBackground);
		panel_69.add(textField_reflectionCoefficientLeft);
		textField_reflectionCoefficientLeft.setColumns(10);
		
		JPanel panel_67_right_boundary = new JPanel();
		panel_67_right_boundary.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panel_67_left_right_boundaries.add(panel_67_right_boundary);
		panel_67_right_boundary.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_72 = new JPanel();
		panel_72.setBackground(backgroundColor);
		panel_67_right_boundary.add(panel_72, BorderLayout.NORTH);
		
		JLabel lblNewLabel_48 = new JLabel("Right boundary: ");
		lblNewLabel_48.setForeground(fontColorLight);
		panel_72.add(lblNewLabel_48);
		
		JPanel panel_67 = new JPanel();
		panel_67.setBackground(backgroundColor);
		FlowLayout flowLayout_25 = (FlowLayout) panel_67.getLayout();
		flowLayout_25.setAlignment(FlowLayout.RIGHT);
		panel_67_right_boundary.add(panel_67, BorderLayout.CENTER);
		
		lblNewLabel_48.setForeground(fontColorLight);
		
		comboBox_right_bound = new JComboBox();
		comboBox_right_bound.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (textField_reflectionCoefficientRight != null) {
					int selectIndex = comboBox_right_bound.getSelectedIndex();
					if (selectIndex == 0) {
						textField_reflectionCoefficientRight.setEnabled(true);
					} else {
						textField_reflectionCoefficientRight.setEnabled(false);
					}
				}
			}
		});
		panel_67.add(comboBox_right_bound);
		comboBox_right_bound.setBackground(graphBackground);
		comboBox_right_bound.addItem("Absorbing BC");
		comboBox_right_bound.addItem("Perfectly reflecting BC");
		comboBox_right_bound.addItem("Perfectly Matched Layers (PML)");
		comboBox_right_bound.addItem("Periodic BC");
		
		JPanel panel_70 = new JPanel();
		panel_70.setBackground(backgroundColor);
		FlowLayout flowLayout_23 = (FlowLayout) panel_70.getLayout();
		flowLayout_23.setAlignment(FlowLayout.RIGHT);
		panel_67_right_boundary.add(panel_70, BorderLayout.SOUTH);
		
		JLabel lblNewLabel_55 = new JLabel("Reflection coefficient: ");
		lblNewLabel_55.setForeground(fontColorLight);
		panel_70.add(lblNewLabel_55);
		
		textField_reflectionCoefficientRight = new JTextField();
		// Same handling for the right boundary.
		textField_reflectionCoefficientRight.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String sValue = textField_reflectionCoefficientRight.getText();
				try {
					Double value = Double.parseDouble(sValue);
					mainFrame.boundaryConditions.setReflectionCoefficientRight(value);
				} catch(NumberFormatException exception) {
					JOptionPaneColor.showMessageDialog(mainFrame, "Number format",exception.getMessage());
				}
			}
		});
		textField_reflectionCoefficientRight.setText("0");
		textField_reflectionCoefficientRight.setBackground(graphBackground);
		panel_70.add(textField_reflectionCoefficientRight);
		textField_reflectionCoefficientRight.setColumns(10);
		
		JPanel panel_73_grid_settings = new JPanel();
		panel_73_grid_settings.setBackground(backgroundColor);
		panel_63_center.add(panel_73_grid_settings, BorderLayout.CENTER);
		panel_73_grid_settings.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_74_grid_settings_title = new JPanel();
		panel_74_grid_settings_title.setBackground(backgroundColor);
		panel_73_grid_settings.add(panel_74_grid_settings_title, BorderLayout.NORTH);
		panel_74_grid_settings_title.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_73 = new JPanel();
		panel_73.setBackground(backgroundColor);
		panel_74_grid_settings_title.add(panel_73, BorderLayout.NORTH);
		panel_73.setLayout(new BorderLayout(0, 0));
		
		JLabel lblNewLabel_57 = new JLabel(" ");
		lblNewLabel_57.setFont(new Font("Dialog", Font.BOLD, 18));
		panel_73.add(lblNewLabel_57, BorderLayout.NORTH);
		
		JPanel panel_74 = new JPanel();
		panel_74_grid_settings_title.add(panel_74, BorderLayout.SOUTH);
		panel_74.setBackground(backgroundColor);
		
		JLabel lblNewLabel_56 = new JLabel("Grid settings");
		panel_74.add(lblNewLabel_56);
		lblNewLabel_56.setBackground(backgroundColor);
		lblNewLabel_56.setForeground(fontColorLight);
		
		JPanel panel_center = new JPanel();
		panel_73_grid_settings.add(panel_center, BorderLayout.CENTER);
		panel_center.setLayout(new BorderLayout(0, 0));
		panel_center.setBackground(backgroundColor);
		
		// Grid-settings table showing constantsTableModel, whose seven rows come from
		// buildConstantsModel.
		generalParametersTable = new JTable();
		generalParametersTable.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		generalParametersTable.setFillsViewportHeight(true);
		generalParametersTable.setBackground(backgroundColor);
		generalParametersTable.setForeground(fontColorLight);
		JTableHeader header = generalParametersTable.getTableHeader();
        header.setBackground(backgroundColorLight);
        header.setForeground(fontColorDark);
		JScrollPane scrollPane = new JScrollPane(generalParametersTable);
		panel_center.add(scrollPane, BorderLayout.CENTER);
		
		generalParametersTable.setModel(constantsTableModel);

		generalParametersTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// Column 0 is fixed at 300 px and column 1 at 120 px; the last column takes the remaining
		// width.
		generalParametersTable.getColumnModel().getColumn(0).setMinWidth(300);
		generalParametersTable.getColumnModel().getColumn(0).setMaxWidth(300);
		generalParametersTable.getColumnModel().getColumn(1).setMinWidth(120);
		generalParametersTable.getColumnModel().getColumn(1).setMaxWidth(120);

		DefaultTableCellRenderer defaultTableCellRendererCol1 = new DefaultTableCellRenderer();
		defaultTableCellRendererCol1.setHorizontalAlignment(JLabel.LEFT);
		DefaultTableCellRenderer defaultTableCellRendererCol2 = new DefaultTableCellRenderer();
		defaultTableCellRendererCol2.setHorizontalAlignment(JLabel.CENTER);
		generalParametersTable.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRendererCol1);
		generalParametersTable.getColumnModel().getColumn(1).setCellRenderer(defaultTableCellRendererCol2);
		
		
		// Applies the row-height preference to this table when it is set.
		int rowHeight = generalParametersTable.getRowHeight();
		String sRowHeight = generalPreferences.get(tableRowHeight);
		if (sRowHeight != null) {
			rowHeight = Integer.parseInt(sRowHeight);
			generalParametersTable.setRowHeight(rowHeight);
		}
		setTableHeadersColor(generalParametersTable);

		
		JPanel panel_6 = new JPanel();
		contentPane.add(panel_6, BorderLayout.SOUTH);
		panel_6.setLayout(new BorderLayout(0, 0));
		panel_6.setBackground(backgroundColor);
		
		JPanel panel_low_east = new JPanel();
		panel_6.add(panel_low_east, BorderLayout.EAST);
		panel_low_east.setBackground(backgroundColor);
		
		JDarkButton btnNewConfig = new JDarkButton("New config");
		btnNewConfig.setPreferredSize(new Dimension(126, 45));
		// Creates a new project: asks for a name, makes its directory under a chosen base, creates
		// the result subdirectories, then resets results, levels (back to 2), the models, the
		// pulse count and the geometry.
		btnNewConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String oldConfigurationName = configurationName; 
				// Cancel gives null and a blank name is refused; both leave the project untouched.
				String returnVal = JOptionPaneColor.showInputDialog(null, "New configuration", "Please provide a configration name");
				
				if (returnVal == null) {
					return;
				}
				if (returnVal.isEmpty()) {
					return;
				}
				
				configurationName = returnVal;
				// On failure the old name is restored; projectPath may already point at the chosen
				// base directory.
				boolean result = getDirectoryPath("new");
				if (!result) {
					configurationName = oldConfigurationName;
					return;
				}
				
				// Records and creates the three result subdirectories for the new projectPath.
				createProjectPreferences();
				
				// Old results are dropped before the models are reset.
				dataBufferThreeRaw.clear();
				comboBox_time_select.removeAllItems();
				drawResultGraphs.clearGraphics();
				repaintResultPanes();
				
				numberLevels = 2;
				// Index 0 is "2". Selecting it fires the level listener, which resizes the models
				// before they are cleared.
				comboBox_NumberLevels.setSelectedIndex(numberLevels - 2);
				
				levelConfigrationModel.clear();
				longitudialRelaxationRatesModel.clear();
				dipoleMomentsModel.clear();
				transverseDephasingRatesModel.clear();
				energySeparationModel.clear();
				inputPulseSequence.clear();
				comboBoxNumberOfPulses.setSelectedIndex(0);
				allowedTransitionsModel.clear();
				// clearGeometry replaces geometryHelper and fills in the default common
				// parameters.
				clearGeometry();
				setProjectNames();
			}
		});
		panel_low_east.add(btnNewConfig);
		
		JDarkButton btnOpen = new JDarkButton("Open");
		btnOpen.setPreferredSize(new Dimension(126, 45));
		// Opens a project directory, then copies its name onto the title labels.
		btnOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openConfiguration();
				setProjectNames();
			}
		});
		panel_low_east.add(btnOpen);
		
		JDarkButton btnSave = new JDarkButton("Save");
		btnSave.setPreferredSize(new Dimension(126, 45));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				saveConfiguration();
			}
		});
		panel_low_east.add(btnSave);
		
		JDarkButton btnSaveAs = new JDarkButton("Save as");
		btnSaveAs.setPreferredSize(new Dimension(126, 45));
		btnSaveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveConfigurationAs();
			}
		});
		panel_low_east.add(btnSaveAs);
		
		// Writes the execution file and starts the calculation.
		JDarkButton btnStartCalc = new JDarkButton("Start calculations");
		btnStartCalc.setPreferredSize(new Dimension(156, 45));
		btnStartCalc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				prepareExecutableDataAndRun();
			}
		});
		
		JPanel panel_53 = new JPanel();
		panel_low_east.add(panel_53);
		panel_low_east.add(btnStartCalc);
		panel_53.setBackground(backgroundColor);
		
		JPanel panel_low_west = new JPanel();
		panel_6.add(panel_low_west, BorderLayout.WEST);
		panel_low_west.setBackground(backgroundColor);
		
		btnShowDiagram = new JDarkButton("Show Level Diagram");
		btnShowDiagram.setPreferredSize(new Dimension(186,45));
		// Swaps the tab centre between the tables and the diagram, using the button text as the
		// state. Packing and then restoring the old size re-lays out the content without resizing
		// the window.
		btnShowDiagram.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String buttonText = btnShowDiagram.getText();
				if (buttonText.equals("Show Level Diagram")) {					
					panel_level_configuration_settings.remove(panel_topFields);
					panel_level_configuration_settings.add(panelDrawLevels, BorderLayout.CENTER);
					// 'Wait' and the busy cursor are shown while the layout runs in the later
					// task.
					btnShowDiagram.setText("Wait");
					mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Deferring the repack lets the new button text and cursor be painted first.
					SwingUtilities.invokeLater(new Runnable() {
					    public void run() {
							panel_level_configuration_settings.repaint();
							Dimension frameSize = mainFrame.getSize();
							mainFrame.pack();
							mainFrame.setPreferredSize(frameSize);
							mainFrame.setSize(frameSize);
						}
					});
				} else if (buttonText.equals("Back")) {
					panel_level_configuration_settings.remove(panelDrawLevels);
					panel_level_configuration_settings.add(panel_topFields, BorderLayout.CENTER);
					btnShowDiagram.setText("Show Level Diagram");
					panel_level_configuration_settings.repaint();
					Dimension frameSize = mainFrame.getSize();
					mainFrame.pack();
					mainFrame.setPreferredSize(frameSize);
					mainFrame.setSize(frameSize);
				}
			}
		});
		panel_low_west.add(btnShowDiagram);
		
		ArrayList<String> constName = new ArrayList<String>();
		ArrayList<Double> constValue = new ArrayList<Double>();
		ArrayList<String> constNotes = new ArrayList<String>();

		constName.add("c0");
		constValue.add(3.0e8);
		constNotes.add("Speed of light in vacuum [m/s]");

		constName.add("e0");
		constValue.add(1.0);
		constNotes.add("Dielectric permittivity of vacuum [F/m]");

		constName.add("m0");
		constValue.add(0.23);
		constNotes.add("Magnetic permittivity [m/s]");
	
		// Uses the frame's row-height text, not the local variable of the same name declared
		// above.
		if (this.sRowHeight != null) {
			int rowHeight1 = Integer.parseInt(this.sRowHeight);
			table_InitPopulationRho.setRowHeight(rowHeight1);	
		}
		
		// Pulse definition panel; its border is the pulse edited indicator.
		panel_44_pulseDefinition = new JPanel();
		panel_44_pulseDefinition.setBorder(new LineBorder(new Color(0, 0, 0), 2));
		panel_44_buttons.add(panel_44_pulseDefinition, BorderLayout.CENTER);
		panel_44_pulseDefinition.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_44_currentPulseNumber = new JPanel();
		panel_44_currentPulseNumber.setBackground(backgroundColor);
		FlowLayout flowLayout_18 = (FlowLayout) panel_44_currentPulseNumber.getLayout();
		panel_44_pulseDefinition.add(panel_44_currentPulseNumber, BorderLayout.NORTH);

		JLabel lblNewLabel_43 = new JLabel("Definition for input pulse");
		lblNewLabel_43.setForeground(fontColorLight);
		lblNewLabel_43.setFont(new Font("Tahoma", Font.BOLD, 15));
		panel_44_currentPulseNumber.add(lblNewLabel_43);
		
		comboBoxPulseNumber = new JComboBox();
		comboBoxPulseNumber.setBackground(graphBackground);
		// On a pulse switch, ignores events from an empty list and asks before dropping unsaved
		// edits. It then loads the chosen pulse into the fields, shows its origin point and
		// redraws the three pulse graphs.
		comboBoxPulseNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int size = comboBoxPulseNumber.getModel().getSize();
				if (size <= 0) {
					return;
				}
                if (inputPulseChanged) {
                    boolean ret = JOptionPaneColor.showYesNoDialog(mainFrame, "Warning","The input pulse definition has been changed. Do you want to discard the change?");
                    if (!ret) {
                        // Puts the previous pulse back, so the unsaved fields still belong to the
                        // pulse shown.
                        comboBoxPulseNumber.setSelectedIndex(lastComboBoxPulseNumber);
                        return;
                    }
                }
                
                int selIndex = comboBoxPulseNumber.getSelectedIndex();
                // Remembered only once the switch goes ahead.
                lastComboBoxPulseNumber = selIndex;
				// Loads the chosen pulse's stored values into the fields.
				inputPulseSequence.updateUI(mainFrame, selIndex);

                setInputPulseChanged(false);
                
                // This listener also fires during construction, while mainFrame is null, so the
                // origin lookup is skipped then.
                if (mainFrame != null) {
	            	mainFrame.geometryHelper.showSpatialPointOfTypeInputPulse(selIndex);
                }

				panelDrawSin.clearGraphics();
				panelDrawTan.clearGraphics();
				panelDrawFourier.clearGraphics();
			
				panelDrawSin.repaint();
				panelDrawTan.repaint();
				panelDrawFourier.repaint();
			}
		});
		panel_44_currentPulseNumber.add(comboBoxPulseNumber);
		
		JPanel panel_44_pulseParams = new JPanel();
		panel_44_pulseDefinition.add(panel_44_pulseParams, BorderLayout.CENTER);
		panel_44_pulseParams.setLayout(new BorderLayout(0, 0));

		JPanel panel_44 = new JPanel();
		panel_44.setBackground(backgroundColor);
		FlowLayout flowLayout_19 = (FlowLayout) panel_44.getLayout();
		flowLayout_19.setAlignment(FlowLayout.LEFT);
		panel_44_pulseParams.add(panel_44, BorderLayout.NORTH);

		JLabel lblNewLabel_40 = new JLabel("Pulse shape");
		lblNewLabel_40.setFont(new Font("Dialog", Font.BOLD, 12));
		lblNewLabel_40.setForeground(fontColorLight);
		panel_44.add(lblNewLabel_40);
		
		comboBox_pulseShape = new JComboBox();
		comboBox_pulseShape.setBackground(graphBackground);
		// Shape indexes: 0 continuous wave, 1 sech, 2 Gaussian, 3 gain validation, 4 white noise.
		// Only sech and Gaussian allow a pulse area instead of an amplitude.
		comboBox_pulseShape.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int newIndex = comboBox_pulseShape.getSelectedIndex();
				
				if ((newIndex == 1) || (newIndex == 2)) {
					// The check box is created later in the constructor. The addItem and
					// setSelectedIndex calls below fire this listener while it is still null.
					if (chckbxUsePulseArea != null) {
						chckbxUsePulseArea.setEnabled(true);

						if (chckbxUsePulseArea.isSelected()) {
							lblPulseAreaOrE0.setText("    Desired pulse area");
							comboBox_desiredPulseArea.setVisible(true);
							textFieldInitialPulseAmpl.setVisible(false);
							lblVperMeter.setVisible(false);
							setInputPulseChanged(true);
						} else {
							lblPulseAreaOrE0.setText("    Initial pulse amplitude");
							comboBox_desiredPulseArea.setVisible(false);
							textFieldInitialPulseAmpl.setVisible(true);
							lblVperMeter.setVisible(true);
							setInputPulseChanged(true);
						}
					}
				} else {
					if (chckbxUsePulseArea != null) {
						chckbxUsePulseArea.setEnabled(false);
						lblPulseAreaOrE0.setText("    Initial pulse amplitude");
						comboBox_desiredPulseArea.setVisible(false);
						textFieldInitialPulseAmpl.setVisible(true);
						lblVperMeter.setVisible(true);
					} 
				}

				// Refills the polarization choices for the shape. White noise has none and shows a
				// variance field instead.
				if (comboBox_polarization != null) {
					comboBox_polarization.removeAllItems();
					comboBox_polarization.setVisible(true);
					lblPolarization.setVisible(true);
					textFieldVariance.setVisible(false);
					lblVariance.setVisible(false);
					switch (newIndex) {
					case 0 :
						comboBox_polarization.addItem("X-linearly polarized sine wave");	
						comboBox_polarization.addItem("Y-linearly polarized sine wave");	
						comboBox_polarization.addItem("Left circularly (elliptically) polarized sine wave");	
						comboBox_polarization.addItem("Right circularly (elliptically) polarized sine wave");							
						break;
					case 1 : 
						comboBox_polarization.addItem("X-linearly polarized sech pulse");	
						comboBox_polarization.addItem("Y-linearly polarized Sech pulse");	
						comboBox_polarization.addItem("Left circularly (elliptically) polarized sech pulse");	
						comboBox_polarization.addItem("Right circularly (elliptically) polarized sech pulse");							
						break;
					case 2:
						comboBox_polarization.addItem("X-linearly polarized");	
						comboBox_polarization.addItem("Y-linearly polarized");	
						comboBox_polarization.addItem("Left circularly (elliptically) polarized");	
						comboBox_polarization.addItem("Right circularly (elliptically) polarized");			
						break;
					case 3:
						comboBox_polarization.addItem("X-linearly polarized");	
						comboBox_polarization.addItem("Y-linearly polarized");	
						comboBox_polarization.addItem("Left circularly (elliptically) polarized");	
						comboBox_polarization.addItem("Right circularly (elliptically) polarized");		
						break;
					case 4:
						comboBox_polarization.setVisible(false);
						lblPolarization.setVisible(false);
						textFieldVariance.setVisible(true);
						lblVariance.setVisible(true);
					}
				}
				
				// Stored shapes count from 1, so a stored 3 (Gaussian) matches index 2; a mismatch
				// flags the pulse as edited.
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					int dpa = inputPulse.getPulseShape().toInteger();
					if (dpa - 1 != newIndex) {
						setInputPulseChanged(true);
					}
				}
			}
		});
		panel_44.add(comboBox_pulseShape);
		comboBox_pulseShape.addItem("Continuous wave");
		comboBox_pulseShape.addItem("Sech");		
		comboBox_pulseShape.addItem("Gaussian pulse");
		comboBox_pulseShape.addItem("Gain validation pulse");
		comboBox_pulseShape.addItem("Gaussian white noise");
		// Selecting the first shape here runs the listener while the check box and the
		// polarization box are still null.
		comboBox_pulseShape.setSelectedIndex(0);
		
		JLabel lblNewLabel_36 = new JLabel("    Pulse central wavelength");
		lblNewLabel_36.setForeground(fontColorLight);
		panel_44.add(lblNewLabel_36);
		
		textField_cwnterWavelength = new JTextField();
		textField_cwnterWavelength.setBackground(graphBackground);
		// Enter or focus loss compares the typed wavelength (µm) with the stored one. On a
		// difference the pulse is flagged as edited, and findDipoleMoment runs on a clone of the
		// stored pulse, warning only when it returns exactly zero.
		textField_cwnterWavelength.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Double value = Double.parseDouble(textField_cwnterWavelength.getText());
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Double dpa = inputPulse.getCenterWavelength();
					if (dpa.doubleValue() != value.doubleValue()) {
						setInputPulseChanged(true);
						InputPulse newPulse = (InputPulse)inputPulse.clone();
						Double dipole = findDipoleMoment(newPulse);
						// null means no matching transition was found, and no warning is shown.
						if (dipole != null && dipole == 0) {
							JOptionPaneColor.showMessageDialog(mainFrame, "Dipole moment", "Please provide dipole moment values different from zero.");
						}
					}
				}
			}
		});
		textField_cwnterWavelength.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Double value = Double.parseDouble(textField_cwnterWavelength.getText());
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Double dpa = inputPulse.getCenterWavelength();
					if (dpa.doubleValue() != value.doubleValue()) {
						setInputPulseChanged(true);
						InputPulse newPulse = (InputPulse)inputPulse.clone();
						Double dipole = findDipoleMoment(newPulse);
						if (dipole != null && dipole == 0) {
							JOptionPaneColor.showMessageDialog(mainFrame, "Dipole moment", "Please provide dipole moment values different from zero.");
						}
					}
				}
			}
		});
		textField_cwnterWavelength.setText("0.0");
		panel_44.add(textField_cwnterWavelength);
		textField_cwnterWavelength.setToolTipText("Center wavelength");
		textField_cwnterWavelength.setColumns(10);
		
		JLabel lblNewLabel_37 = new JLabel("[\u00b5m]");
		lblNewLabel_37.setForeground(fontColorLight);
		panel_44.add(lblNewLabel_37);
		
		textField_frequence = new JTextField();
		textField_frequence.setBackground(backgroundColor);
		textField_frequence.setForeground(fontColorLight);
		panel_44.add(textField_frequence);
		textField_frequence.setEditable(false);
		textField_frequence.setColumns(10);
		
		JLabel lblNewLabel_38 = new JLabel("[THz]");
		lblNewLabel_38.setForeground(fontColorLight);
		panel_44.add(lblNewLabel_38);

		lblPolarization = new JLabel("    Polarization");
		panel_44.add(lblPolarization);
		lblPolarization.setForeground(fontColorLight);
		
		comboBox_polarization = new JComboBox();
		panel_44.add(comboBox_polarization);
		comboBox_polarization.setBackground(graphBackground);
		// Flags an edit when the chosen polarization index differs from the stored one.
		comboBox_polarization.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					int polIndex = comboBox_polarization.getSelectedIndex();
					Integer currentPol = inputPulse.getPolarization();
					if (currentPol != polIndex) {
						setInputPulseChanged(true);
					}
				}
			}
		});
		comboBox_polarization.addItem("X-linearly polarized sine wave");	
		comboBox_polarization.addItem("Y-linearly polarized sine wave");	
		comboBox_polarization.addItem("Left circularly (elliptically) polarized sine wave");	
		comboBox_polarization.addItem("Right circularly (elliptically) polarized sine wave");
		// Starts on the first polarization; the shape listener rebuilds this list whenever the
		// shape changes.
		comboBox_polarization.setSelectedIndex(0);
		
		JPanel panel_46 = new JPanel();
		panel_46.setBackground(backgroundColor);
		panel_44_pulseParams.add(panel_46, BorderLayout.SOUTH);
		panel_46.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_45 = new JPanel();
		panel_45.setBackground(backgroundColor);
		panel_46.add(panel_45, BorderLayout.WEST);
		FlowLayout flowLayout_20 = (FlowLayout) panel_45.getLayout();
		flowLayout_20.setAlignment(FlowLayout.LEFT);
				
		JLabel lblNewLabel_39 = new JLabel("Pulse duration");
		lblNewLabel_39.setForeground(fontColorLight);
		panel_45.add(lblNewLabel_39);
		
		textField_pulse_duration = new JTextField();
		textField_pulse_duration.setBackground(graphBackground);
		// Enter or focus loss flags an edit when the typed duration differs from the stored value.
		textField_pulse_duration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Double value = Double.parseDouble(textField_pulse_duration.getText());
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Double dpa = inputPulse.getPulseDuration();
					if (dpa.doubleValue() != value.doubleValue()) {
						setInputPulseChanged(true);
					}
				}
			}
		});
		textField_pulse_duration.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Double value = Double.parseDouble(textField_pulse_duration.getText());
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Double dpa = inputPulse.getPulseDuration();
					if (dpa.doubleValue() != value.doubleValue()) {
						setInputPulseChanged(true);
					}
				}
			}
		});

		textField_pulse_duration.setText("0.0");
		panel_45.add(textField_pulse_duration);
		textField_pulse_duration.setColumns(10);
		
		comboBox_pulse_duration = new JComboBox();
		comboBox_pulse_duration.setBackground(graphBackground);
		// Flags an edit when the duration unit differs from the stored index: fs is 0, ps is 1.
		comboBox_pulse_duration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int newIndex = comboBox_pulse_duration.getSelectedIndex();
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Integer dpa = inputPulse.getPulseDurationMetrics();
					if (dpa != newIndex) {
						setInputPulseChanged(true);
					}
				}
			}
		});
		panel_45.add(comboBox_pulse_duration);
		comboBox_pulse_duration.addItem("fs");
		comboBox_pulse_duration.addItem("ps");
		comboBox_pulse_duration.setSelectedIndex(0);
		
		JPanel panel_47 = new JPanel();
		panel_47.setBackground(backgroundColor);
		panel_47.setBackground(backgroundColor);
		FlowLayout flowLayout_21 = (FlowLayout) panel_47.getLayout();
		flowLayout_21.setAlignment(FlowLayout.RIGHT);
		panel_46.add(panel_47, BorderLayout.EAST);
		
		JDarkButton btnApplyDefinition = new JDarkButton("Apply");
		btnApplyDefinition.setPreferredSize(new Dimension(90, 30));
		// Apply warns about a zero dipole moment for the current pulse, then copies the fields
		// into the sequence whatever the check returned. It clears the edited flag and redraws the
		// graphs.
		btnApplyDefinition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selIndex = comboBoxPulseNumber.getSelectedIndex();

				InputPulse inputPulse = inputPulseSequence.getInputPulse(selIndex);
                checkDipoleMoment(inputPulse);

                inputPulseSequence.readUIValues(mainFrame, selIndex);

                setInputPulseChanged(false);
                
				panelDrawSin.clearGraphics();
				panelDrawTan.clearGraphics();
				panelDrawFourier.clearGraphics();
			
				panelDrawSin.repaint();
				panelDrawTan.repaint();
				panelDrawFourier.repaint();
			}
		});
		panel_47.add(btnApplyDefinition);
		
		JDarkButton btnCancelApplyDef = new JDarkButton("Cancel");
		btnCancelApplyDef.setPreferredSize(new Dimension(90, 30));
		// Cancel reloads the stored pulse into the fields, discarding edits, and redraws the
		// graphs.
		btnCancelApplyDef.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                int selIndex = comboBoxPulseNumber.getSelectedIndex();
                lastComboBoxPulseNumber = selIndex;
				inputPulseSequence.updateUI(mainFrame, selIndex);
		        setInputPulseChanged(false);

				panelDrawSin.clearGraphics();
				panelDrawTan.clearGraphics();
				panelDrawFourier.clearGraphics();
			
				panelDrawSin.repaint();
				panelDrawTan.repaint();
				panelDrawFourier.repaint();
			}
		});
		panel_47.add(btnCancelApplyDef);
		
		JPanel panel_52 = new JPanel();
		panel_52.setBackground(backgroundColor);
		panel_input_pulse_buttons.add(panel_52, BorderLayout.SOUTH);
		panel_52.setLayout(new BorderLayout(0, 0));
		
		// Origin-point drawing on the pulse tab, recomputed when that tab is shown or its slider
		// moves.
		drawPanelInitialPoint = new DrawPanelInitialPoint(this);

		JScrollPane scrollPane_8 = new JScrollPane(drawPanelInitialPoint);
		scrollPane_8.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		scrollPane_8.setMinimumSize(new Dimension(23, 150));
		scrollPane_8.setMaximumSize(new Dimension(Short.MAX_VALUE, 150));
		scrollPane_8.setPreferredSize(new Dimension(12, 150));
		panel_52.add(scrollPane_8);
		
		JPanel panel_57 = new JPanel();
		panel_52.add(panel_57, BorderLayout.SOUTH);
		panel_57.setBackground(backgroundColor);
		panel_57.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_58 = new JPanel();
		panel_58.setBackground(backgroundColor);
		panel_57.add(panel_58, BorderLayout.WEST);
		
		JPanel panel_59 = new JPanel();
		panel_59.setBackground(backgroundColor);
		panel_57.add(panel_59, BorderLayout.EAST);
		
		slider_initialPoint = new JSlider();
		slider_initialPoint.setBackground(backgroundColor);
		slider_initialPoint.setMinimum(1);
		slider_initialPoint.setMaximum(30);
		// Value 0 is below the minimum of 1 and is clamped to 1.
		slider_initialPoint.setValue(0);
		slider_initialPoint.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				drawInitialPointPanel();
			}
		});
		panel_59.add(slider_initialPoint);
		
		JPanel panel_48 = new JPanel();
		panel_input_pulse_sequence.add(panel_48, BorderLayout.CENTER);
		panel_48.setLayout(new GridLayout(0, 3, 0, 0));
		
		JPanel panel_49 = new JPanel();
		panel_48.add(panel_49);
		panel_49.setLayout(new BorderLayout(0, 0));
		
		// Three pulse graphs fed by drawFunctions, left to right: the sine panel, the Fourier
		// panel and the tan panel.
		panelDrawSin = new DrawPanelSin(this,drawFunctions.getGrdata1(), drawFunctions);
		scrollPane_sin = new JScrollPane(panelDrawSin);
		panel_49.add(scrollPane_sin);
		
		JPanel panel_64 = new JPanel();
		panel_64.setBackground(backgroundColor);
		panel_49.add(panel_64, BorderLayout.SOUTH);
		
		JLabel lblNewLabel_45 = new JLabel("Slide");
		lblNewLabel_45.setForeground(fontColorLight);
		panel_64.add(lblNewLabel_45);
		
		// Slide model for the sine graph, later replaced by updateSlideValue(0, ...).
		spinnerSlideModel1 = new SpinnerNumberModel(1, 1, SLIDER_SPINNER_MAX_VALUE1, SLIDER_SPINNER_STEP);
		spinnerSlide1 = new JSpinner(spinnerSlideModel1);
		spinnerSlide1.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				panelDrawSin.clearGraphics();
				panelDrawSin.repaint();
			}
		});
		spinnerSlide1.setToolTipText("Slide");
		panel_64.add(spinnerSlide1);
		
		JLabel lblNewLabel_41 = new JLabel("Zoom");
		lblNewLabel_41.setForeground(fontColorLight);
		panel_64.add(lblNewLabel_41);
		
		spinnerModel1 = new SpinnerNumberModel(1, 1, SPINNER_MAX_VALUE, 1);
		JSpinner spinnerZoom1 = new JSpinner(spinnerModel1);
		spinnerZoom1.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
	            spinnerValueZoomChanged1 = true;
	    		panelDrawSin.clearGraphics();
				panelDrawSin.repaint();
			}
		});
		spinnerZoom1.setToolTipText("Zoom");
		panel_64.add(spinnerZoom1);
		
		JPanel panel_50 = new JPanel();
		panel_48.add(panel_50);
		panel_50.setLayout(new BorderLayout(0, 0));
		
		panelDrawFourier = new DrawPanelFourier(this,drawFunctions.getGrdata3(), drawFunctions);
		scrollPane_cos = new JScrollPane(panelDrawFourier);	
		panel_50.add(scrollPane_cos);
		
		JPanel panel_65 = new JPanel();
		panel_65.setBackground(backgroundColor);
		panel_50.add(panel_65, BorderLayout.SOUTH);
		
		// Zoom models 2 and 3 start at the maximum of 20, unlike zoom 1, and their spinners are
		// hidden.
		spinnerModel2 = new SpinnerNumberModel(SPINNER_MAX_VALUE, 1, SPINNER_MAX_VALUE, 1);
	
		JLabel lblNewLabel_51 = new JLabel("Slide");
		lblNewLabel_51.setForeground(fontColorLight);
		panel_65.add(lblNewLabel_51);
		
		spinnerSlideModel2 = new SpinnerNumberModel(1, 1, SLIDER_SPINNER_MAX_VALUE2, SLIDER_SPINNER_STEP);
		spinnerSlide2 = new JSpinner(spinnerSlideModel2);
		spinnerSlide2.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				panelDrawFourier.clearGraphics();
				panelDrawFourier.repaint();
			}
		});
		panel_65.add(spinnerSlide2);
		
		JLabel lblNewLabel_50 = new JLabel("Zoom");
		lblNewLabel_50.setForeground(fontColorLight);
		panel_65.add(lblNewLabel_50);
		lblNewLabel_50.setVisible(false);
		
		JSpinner spinnerZoom2 = new JSpinner(spinnerModel2);
		spinnerZoom2.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
	            spinnerValueZoomChanged2 = true;
	    		panelDrawFourier.clearGraphics();
				panelDrawFourier.repaint();
			}
		});
		spinnerZoom2.setToolTipText("Zoom");
		panel_65.add(spinnerZoom2);
		spinnerZoom2.setVisible(false);
		
		JPanel panel_54 = new JPanel();
		panel_48.add(panel_54);
		panel_54.setLayout(new BorderLayout(0, 0));
		
		panelDrawTan = new DrawPanelTan(this,drawFunctions.getGrdata2(), drawFunctions);
		scrollPane_tan = new JScrollPane(panelDrawTan);
		panel_54.add(scrollPane_tan, BorderLayout.CENTER);
		
		JPanel panel_66 = new JPanel();
		panel_66.setBackground(backgroundColor);
		panel_54.add(panel_66, BorderLayout.SOUTH);

		spinnerModel3 = new SpinnerNumberModel(SPINNER_MAX_VALUE, 1, SPINNER_MAX_VALUE, 1);
		
		JLabel lblNewLabel_52 = new JLabel("Slide");
		lblNewLabel_52.setForeground(fontColorLight);
		panel_66.add(lblNewLabel_52);
		
		spinnerSlideModel3 = new SpinnerNumberModel(1, 1, SLIDER_SPINNER_MAX_VALUE3, SLIDER_SPINNER_STEP);
		spinnerSlide3 = new JSpinner(spinnerSlideModel3);
		spinnerSlide3.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				panelDrawTan.clearGraphics();
				panelDrawTan.repaint();
			}
		});
		panel_66.add(spinnerSlide3);
		
		JLabel lblNewLabel_53 = new JLabel("Zoom");
		lblNewLabel_53.setForeground(fontColorLight);
		panel_66.add(lblNewLabel_53);
		lblNewLabel_53.setVisible(false);
		
		JSpinner spinnerZoom3 = new JSpinner(spinnerModel3);
		spinnerZoom3.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
	            spinnerValueZoomChanged3 = true;
	    		panelDrawTan.clearGraphics();
				panelDrawTan.repaint();
			}
		});
		spinnerZoom3.setToolTipText("Zoom");
		panel_66.add(spinnerZoom3);
		spinnerZoom3.setVisible(false);
		
		JPanel panel_51 = new JPanel();
		panel_51.setBackground(backgroundColor);
		panel_input_pulse_sequence.add(panel_51, BorderLayout.SOUTH);
		
		// Needs table_energySeparation, created above.
		initEnergySeparationCellEditors();
		
		setProjectNames();
		adjustGeometryLabels();
		// Created only now; listeners that ran earlier in the constructor saw geometryHelper as
		// null.
		geometryHelper = new GeometryHelper(this);
		
		// Fills the repeat selectors so that index k shows k + 1; 'selected index + 1' is
		// therefore the chosen number.
		for (int k = 1; k <= 5000; k++) {
			comboBoxMulyipluBy.addItem(k);
			comboBox_TimesToRepeat.addItem(k);
		}

		for (int k = 1; k <= 500; k++) {
			comboBox_AllSublayersTimes.addItem(k);
		}
		
		for (int k = 1; k <= 10; k++) {
			comboBoxNumberOfPulses.addItem(k);
		}
		// Pulse 1 is added directly; the pulse count selection on the next line rebuilds the list
		// anyway.
		comboBoxPulseNumber.addItem("Pulse 1");
		
		comboBoxNumberOfPulses.setSelectedIndex(0);
		comboBoxPulseNumber.setSelectedIndex(0);
		
		JLabel lblNewLabel_49 = new JLabel("    Use pulse area");
		panel_45.add(lblNewLabel_49);
		lblNewLabel_49.setForeground(fontColorLight);
		
		chckbxUsePulseArea = new JCheckBox("");
		chckbxUsePulseArea.setEnabled(false);
		// Switches between the pulse-area choice and the amplitude field, and marks the pulse as
		// edited.
		chckbxUsePulseArea.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (chckbxUsePulseArea.isSelected()) {
					lblPulseAreaOrE0.setText("    Desired pulse area");
					comboBox_desiredPulseArea.setVisible(true);
					textFieldInitialPulseAmpl.setVisible(false);
					lblVperMeter.setVisible(false);
					setInputPulseChanged(true);
				} else {
					lblPulseAreaOrE0.setText("    Initial pulse amplitude");
					comboBox_desiredPulseArea.setVisible(false);
					textFieldInitialPulseAmpl.setVisible(true);
					lblVperMeter.setVisible(true);
					setInputPulseChanged(true);
				}	
			}
		});
		chckbxUsePulseArea.setMargin(new Insets(2, 0, 2, 2));
		panel_45.add(chckbxUsePulseArea);
		chckbxUsePulseArea.setBackground(backgroundColor);
		chckbxUsePulseArea.setForeground(fontColorLight);
		
		lblPulseAreaOrE0 = new JLabel("    Desired pulse area");
		panel_45.add(lblPulseAreaOrE0);
		lblPulseAreaOrE0.setFont(new Font("Dialog", Font.BOLD, 12));
		lblPulseAreaOrE0.setForeground(fontColorLight);
		
		comboBox_desiredPulseArea = new JComboBox();
		panel_45.add(comboBox_desiredPulseArea);
		comboBox_desiredPulseArea.setBackground(graphBackground);
		// Choices are π/4, π/2, then π, 2π … 20π. The stored desired area is compared with this
		// index.
		comboBox_desiredPulseArea.addItem("\u03c0/4");	
		comboBox_desiredPulseArea.addItem("\u03c0/2");	
		for (int k = 1; k <= 20; k++) {
			String text = "";
			if (k == 1) {
				text = "\u03c0";
			} else {
				text = Integer.toString(k) + "\u03c0";
			}
			comboBox_desiredPulseArea.addItem(text);
		}
		comboBox_desiredPulseArea.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int newIndex = comboBox_desiredPulseArea.getSelectedIndex();
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Integer dpa = inputPulse.getDesiredArea();
					if (dpa != newIndex) {
						setInputPulseChanged(true);
					}
				}

			}
		});
		
		textFieldInitialPulseAmpl = new JTextField();
		panel_45.add(textFieldInitialPulseAmpl);
		textFieldInitialPulseAmpl.setColumns(10);
		textFieldInitialPulseAmpl.setBackground(graphBackground);
		
		lblVperMeter = new JLabel("[V/m]");
		panel_45.add(lblVperMeter);
		lblVperMeter.setBackground(backgroundColor);
		lblVperMeter.setForeground(fontColorLight);
		
	    lblVariance = new JLabel("    Variance");
		panel_45.add(lblVariance);
		lblVariance.setBackground(backgroundColor);
		lblVariance.setForeground(fontColorLight);
		
		textFieldVariance = new JTextField();
		// Focus loss and Enter flag an edit when the variance differs from the stored value.
		textFieldVariance.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Double value = Double.parseDouble(textFieldVariance.getText());
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Double variance = inputPulse.getVariance();
					if (variance.doubleValue() != value.doubleValue()) {
						setInputPulseChanged(true);
					}
				}
			}
		});
		
		textFieldVariance.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Double value = Double.parseDouble(textFieldVariance.getText());
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Double variance = inputPulse.getVariance();
					if (variance.doubleValue() != value.doubleValue()) {
						setInputPulseChanged(true);
					}
				}
			}
		});
		
		panel_45.add(textFieldVariance);
		textFieldVariance.setColumns(10);
		textFieldVariance.setBackground(graphBackground);

		JPanel panel_56_initial_point = new JPanel();
		panel_44_pulseDefinition.add(panel_56_initial_point, BorderLayout.SOUTH);
		panel_56_initial_point.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_56 = new JPanel();
		panel_56.setBackground(backgroundColor);
		panel_56_initial_point.add(panel_56, BorderLayout.NORTH);
		
		lblNewLabel_46 = new JLabel("Pulse origin");
		lblNewLabel_46.setForeground(fontColorLight);
		panel_56.add(lblNewLabel_46);
		
		textField = new JTextField();
		textField.setBorder(null);
		textField.setEditable(false);
		// Clicking the '?' shows how to set and delete the origin point.
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				String message = "To set an initial point, press CTRL + Left mouse button.\n";
				message += "\nTo delete an initial point, first select it by surrounding it with a ";
				message += "\nrubber-band rectangle and then press the Right mouse button.";
				JOptionPaneColor.showMessageDialog(mainFrame, "How to set initial point", message);
			}
		});
		textField.setForeground(fontColorLight);
		textField.setBackground(backgroundColor);
		textField.setText(" ?");
		panel_56.add(textField);
		textField.setColumns(2);
		
		JLabel lblSpecialPointIndex = new JLabel("      Position:");
		panel_56.add(lblSpecialPointIndex);
		lblSpecialPointIndex.setForeground(fontColorLight);
		lblSpecialPointIndex.setBackground(backgroundColor);
		
		textField_SpecialPointIndex = new JTextField();
		textField_SpecialPointIndex.setEditable(false);
		panel_56.add(textField_SpecialPointIndex);
		textField_SpecialPointIndex.setColumns(6);
		
		textField_SpecialPointIndex.setBackground(graphBackground);
		
		btnShowDiagram.setVisible(true);

		textFieldInitialPulseAmpl.setVisible(false);
		lblVperMeter.setVisible(false);
		textFieldVariance.setVisible(false);
		lblVariance.setVisible(false);
		lblPulseAreaOrE0.setText("    Initial pulse amplitude");

		JLabel lblNewLabel_74 = new JLabel("    Delay ");
		lblNewLabel_74.setForeground(fontColorLight);
		panel_45.add(lblNewLabel_74);
		
		textField_delay = new JTextField();
		// Focus loss and Enter flag an edit when the delay differs from the stored value.
		textField_delay.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Double value = Double.parseDouble(textField_delay.getText());
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Double dpa = inputPulse.getDelay();
					if (dpa.doubleValue() != value.doubleValue()) {
						setInputPulseChanged(true);
					}
				}
			}
		});
		
		textField_delay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Double value = Double.parseDouble(textField_delay.getText());
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Double dpa = inputPulse.getDelay();
					if (dpa.doubleValue() != value.doubleValue()) {
						setInputPulseChanged(true);
					}
				}
			}
		});
		
		panel_45.add(textField_delay);
		textField_delay.setBackground(graphBackground);
		textField_delay.setColumns(10);
		
		comboBoxDelayMetrics = new JComboBox();
		// Delay unit index: fs 0, ps 1, ns 2, compared with the pulse's stored unit.
		comboBoxDelayMetrics.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int newIndex = comboBoxDelayMetrics.getSelectedIndex();
				int index = comboBoxPulseNumber.getSelectedIndex();
				InputPulse inputPulse = inputPulseSequence.getInputPulse(index);
				if (inputPulse != null) {
					Integer dpa = inputPulse.getDelayMetrics();
					if (dpa != newIndex) {
						setInputPulseChanged(true);
					}
				}
			}
		});
		panel_45.add(comboBoxDelayMetrics);
		comboBoxDelayMetrics.setBackground(graphBackground);
		comboBoxDelayMetrics.addItem("fs");	
		comboBoxDelayMetrics.addItem("ps");	
		comboBoxDelayMetrics.addItem("ns");
		comboBoxDelayMetrics.setSelectedIndex(0);
		
		// Final start-up state: amplitude entry shown and pulse-area choice hidden, matching the
		// continuous-wave shape selected earlier.
		comboBox_desiredPulseArea.setVisible(false);
		textFieldInitialPulseAmpl.setVisible(true);
		lblVperMeter.setVisible(true);

		// Brings the transitions model to the current level count, 2 at start-up.
		allowedTransitionsModel.setNumberEnergyLevels(getNumberLevels());
		// Created last. The handlers that read it run only after construction.
		dataBufferThreeRaw = new DataBufferThreeRaw(this);
	}
	
	/**
	 * Repaints the five result panels, but only once all of them exist: the spatial-point boxes
	 * call this while later panels are still being built.
	 */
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
		// Replaces the slide model of an input-pulse graph: 0 is the sine graph's spinner, 1 the
		// tan graph's (spinnerSlide3), 2 the Fourier graph's (spinnerSlide2); other numbers do
		// nothing.
		switch (graphicsNumber){	
		case 0:
			spinnerSlideModel1=new SpinnerNumberModel(initVal, min, max, step);
			// setModel keeps the spinner and its change listener and only swaps the numbers.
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
		// Result-graph version: 0 T1, 1 T2, 2 Z1, 3 Z2, 4 space, the same numbers the zoom check
		// boxes pass on.
		JSpinner.DefaultEditor de;
		switch (graphicsNumber){	
		case 2:
			spinnerSlideModelZ1=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlideZ1.setModel(spinnerSlideModelZ1);
			SLIDER_SPINNER_MAX_VALUE3=max;
			
			// JSpinner.setModel installs a new default editor, so the background and the read-only
			// text field must be set again.
			spinnerSlideZ1.getEditor().getComponent(0).setBackground(graphBackground);
			de =(JSpinner.DefaultEditor)spinnerSlideZ1.getEditor();
			de.getTextField().setEditable(	false);
			break;
		case 3:
			spinnerSlideModelZ2=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlideZ2.setModel(spinnerSlideModelZ2);
			SLIDER_SPINNER_MAX_VALUE4=max;
			
			spinnerSlideZ2.getEditor().getComponent(0).setBackground(graphBackground);
			de =(JSpinner.DefaultEditor)spinnerSlideZ2.getEditor();
			de.getTextField().setEditable(	false);
			break;
		case 0:
			spinnerSlideModelT1=new SpinnerNumberModel(initVal, min, max, step);
			spinnerSlideT1.setModel(spinnerSlideModelT1);
			SLIDER_SPINNER_MAX_VALUE1=max;
			
			spinnerSlideT1.getEditor().getComponent(0).setBackground(graphBackground);
			de =(JSpinner.DefaultEditor)spinnerSlideT1.getEditor();
			de.getTextField().setEditable(false);
			break;
		case 1:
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
			SLIDER_SPINNER_MAX_VALUE5=max;
			
			spinnerSlideSpace.getEditor().getComponent(0).setBackground(graphBackground);
			de =(JSpinner.DefaultEditor)spinnerSlideSpace.getEditor();
			de.getTextField().setEditable(	false);
		}
	}

	/**
	 * Recomputes the origin-point drawing data before repainting.
	 */
	private void drawInitialPointPanel(){
		drawPanelInitialPoint.recalcGraphData();
		drawPanelInitialPoint.repaint();
	}

	/**
	 * Recomputes the structure drawing data before repainting.
	 */
	private void drawGeometryStructurePanel(){
		panelDraGeometryStructure.recalcGraphData();
		panelDraGeometryStructure.repaint();
	}
	
	/**
	 * Reads 'Font size %' and scales every font in the UIManager defaults. A value of 125 gives
	 * 1.25, so a 12-point font becomes round(15.0) = 15. FontUIResource entries stay
	 * FontUIResource so the look and feel still treats them as its defaults.
	 */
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

	/**
	 * Reads key=value lines into the map. A line is taken only when splitting on '=' gives exactly
	 * two parts, so 'a=b=c' and 'a=' are skipped. A missing file leaves the map unchanged.
	 */
	private void readPreferences(Map<String,String> preferences,String path){
		BufferedReader inputStream = null;
		String l;

		try {
			inputStream = new BufferedReader(new FileReader(path));

			while ((l = inputStream.readLine()) != null) {
				if(!l.isEmpty()){
					// String.split drops trailing empty strings, which is why 'a=' gives a single
					// part.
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

	/**
	 * Writes each entry as key=value, the format readPreferences accepts, in the order of the
	 * map's key set.
	 */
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

	/**
	 * Sets levels[k-2] to the text of k for k from 2 to 16, then builds the models that the
	 * constructor's tables need.
	 */
	private void init(){
		// Init the levels array
		for(int k=MIN_NUMBER_LEVELS;k<=MAX_NUMBER_LEVELS;++k)
			levels[k-2]=new Integer(k).toString();

		buildAllModels();
	}

	/**
	 * Rebuilds the layer box as 1..n from the geometry map, then restores the old index and its
	 * sublayer list when that index still exists.
	 */
	private void updateLayerComboBox(){
		int layers= mainFrame.geometryHelper.getNumberOfLayers();
		int selIndex=comboBox_layer.getSelectedIndex();
		// Clearing fires the layer listener with index -1, which returns early.
		comboBox_layer.removeAllItems();
		for(int k=0;k<layers;++k)
			comboBox_layer.addItem(k+1);
		if(selIndex!=-1 && selIndex< layers){
			comboBox_layer.setSelectedIndex(selIndex);
			updateSubLayerComboBox(selIndex+1);
		}
	}

	/**
	 * Lists sublayers 1..count of the given layer and selects the first when there is one. A layer
	 * past the last one gives an empty box.
	 */
	private void updateSubLayerComboBox(int layer){
		int sublayers=mainFrame.geometryHelper.getNumberOfSubLayers(layer);
		comboBox_sublayer.removeAllItems();
		for(int k=0;k<sublayers;++k)
			comboBox_sublayer.addItem(k+1);
		if(sublayers>0)
			comboBox_sublayer.setSelectedIndex(0);
	}

	/**
	 * GRIN mode uses the left and right values and disables the single value; otherwise only the
	 * single value is used. The AlGaAs box switches the labels between aluminium content and
	 * refractive index, and the validators test those label texts.
	 */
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
		// Called from main after the frame is shown. It records the real size of the transitions
		// header while the dummy button still props it up, hides both dummies, and pins both
		// header strips to that size so they keep it without the buttons.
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
		// Writes configurationName into the five tab titles.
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
		// Makes the header non-opaque and recolours it. It is called after each table's own header
		// colour is set, so this blue-grey is the one that stays.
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
		// Grid-settings defaults, one row per parameter (name, value text, note): 0 stability, 1
		// time points per file, 2 monitors, 3 start step, 4 end step, 5 iterations, 6 accuracy.
		// Continue calcs writes into row 3.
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

	/**
	 * Two-level start: energies hω1 and hω2 with level names 1 and 2.
	 */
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
		// Column 3 of the energy separation table is edited through a combo offering eV, meV and
		// µeV.
		TableColumn unitColumn = table_energySeparation.getColumnModel().getColumn(3);
		JComboBox comboBox = new JComboBox();
		comboBox.addItem("eV");
		comboBox.addItem("meV");
		comboBox.addItem("\u03BCeV");
		unitColumn.setCellEditor(new DefaultCellEditor(comboBox));
	}

	/**
	 * 2x2 matrix of zeros for the two-level start; the model is resized when the level count
	 * changes.
	 */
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

	/**
	 * Same 2x2 zero start for dipole moments, with the level count also passed to the model.
	 */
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
	
	/**
	 * Assigns the field as well as returning it. The 2x2 matrix starts with no transition allowed.
	 */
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

	
	private GeometryInitPopulationModel buildGeometryInitPopulationModel() {
		GeometryInitPopulationModel geometryInitPopulationModel = new GeometryInitPopulationModel(this);
		return geometryInitPopulationModel;
	}
	
	/**
	 * One starting row: energy hω2-hω1 with value 12.3 in eV and an empty delta label.
	 */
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

	/**
	 * Creates the models in this order: constants, levels, energy separation, rate matrices,
	 * dipoles, transitions, initial populations, pulse sequence and boundary conditions. Each
	 * receives this frame.
	 */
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
	
	/**
	 * Lists running processes, one line of text each, using 'ps -few' on Linux and tasklist.exe on
	 * Windows. Other systems get an empty list, and a failure prints a trace and returns whatever
	 * was read so far.
	 */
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
		// Steps in order: cavity warning, running-process check, reading the layer form and common
		// parameters, then the execution file. The program is started only after that file has
		// been closed.
		if (checkForCavity() == false) {
			// Only a warning; the run continues without a cavity layer.
			JOptionPaneColor.showMessageDialog(mainFrame, "WARNING", "WARNING: It appears that you did not define a cavity layer");
		}
	    // If the executable is no longer among the running processes, the stored handle is stale
	    // and is dropped, so only a live run blocks a new one.
	    ArrayList<String> processes = getRunningProcesses();
	    boolean found = false;  
	    for (String process : processes) {
	    	// Looks for the calculation executable's file name in each process line.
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
		// Both checks show their own dialog on failure, so returning is enough here.
		if (mainFrame.geometryHelper.getGeometryData() == false) {
			return;
		}
		if (mainFrame.geometryHelper.getCommonGeometryParameters() == false) {
			return;
		}
		// Any older execution file is deleted before a new one is written.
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
		// File layout: results dir, discarded dir, continue dir, number of levels, then each
		// model's section in the order below, the spatial-point count with one 1-based position
		// per line, and finally the geometry.
		try {
			String addComments  = generalPreferences.get(prefDataComents);
			boolean includeComments = false;
			if (addComments != null) {
				includeComments = Boolean.parseBoolean(addComments);
			}
			
			// Paths come from createProjectPreferences. With includeComments a line looks like
			// '<path>    # Results'.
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
			
			GeometryCalc geometryCalc = new GeometryCalc();
			geometryCalc.calcGeometry(mainFrame.geometryHelper.geometryCommonParameters, mainFrame, null, false);
			// Collected after a geometry pass with no writer. The same calculation is repeated
			// with the writer at the end to append the geometry.
			ArrayList<GeometryData.SpatialPointsPair> specialPoints = mainFrame.geometryHelper.getSpecialPointsOfTypeGeometryStructure();
			Integer numberSpecialPoints = specialPoints.size();
			line = numberSpecialPoints.toString();
			if (includeComments) {
				line += "    # Number of spatial points";
			}
			outputStream.println(line);
			for (GeometryData.SpatialPointsPair spatialPoint : specialPoints) {
				// Positions are stored 0-based and written 1-based, as in the spatial point boxes.
				outputStream.println(spatialPoint.getSpatialPointX() + 1);
			}
			// The second pass, given the writer, appends the geometry section at the end of the
			// file.
			geometryCalc.calcGeometry(mainFrame.geometryHelper.geometryCommonParameters, mainFrame, outputStream, includeComments);
		}
		finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
 		
		// Runs only after the finally block has closed the file.
		runProgram();
	}
	
	/**
	 * Linux runs programDirectory/<exec name> directly and opens a RunDialog on the process.
	 * Windows goes through 'cmd.exe /c start', so the stored handle belongs to cmd.
	 */
	public void runProgram() {
		String nameOS = System.getProperty( "os.name" );
		if (nameOS.equals("Linux")) {
	 		String execFileName = generalPreferences.get(prefExecFileName);
			String commandLine = programDirectory + "/" + execFileName; 
			Runtime rt = Runtime.getRuntime();
		
			process = null;
			try {
				process = rt.exec(commandLine);
				// RunDialog is given the process handle.
				new RunDialog(process).setVisible(true);
			}
			catch(Exception ex) {
				String errorMsg = "Unsuccessful attempt to run the program. The message is: " + ex.getMessage();
				JOptionPaneColor.showMessageDialog(mainFrame, "Run error", errorMsg);
			}
		} else if (nameOS.contains("Windows")) {
	 		String execFileName = generalPreferences.get(prefExecFileName);
			String commandLine = programDirectory + "/" + execFileName; 
			// 'start' hands the program to a separate window and cmd returns, so this handle
			// doesn't follow the program itself.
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
	/**
	 * Linux closes the process streams and destroys the process forcibly; Windows runs kill.bat
	 * from programDirectory. The handle is cleared in both cases.
	 */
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
			// Windows ends the run through this batch file rather than through the stored handle.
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

	/**
	 * True when any layer entry has type 1, the 'Cavity' entry of strLayerTypeText.
	 */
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
	/**
	 * With no project path yet, saving asks for a directory like save-as does but keeps the
	 * current name.
	 */
	private void saveConfiguration() {
		if (projectPath.isEmpty() ) {
			saveConfigurationAsNoNewName();
			return;
		}
		save(false);
	}

	/**
	 * Chooses a parent directory, asks before overwriting an existing project folder, creates the
	 * folder, appends the name to projectPath, creates the result subdirectories and saves.
	 */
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
		createProjectPreferences();
		save(false);
	}
	/**
	 * Like the method above, but asks for a new project name first and shows it on the title
	 * labels.
	 */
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
		createProjectPreferences();
		save(false);
	}
	
	/**
	 * With checkForExistance true, asks before overwriting a complete set of files. In either case
	 * it removes the old files, then the base file and the models write their files under
	 * projectPath.
	 */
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
	/**
	 * Opens a project only when all fourteen files exist. It clears models, results and geometry
	 * first, reads the base file before the models, and at the end restores the spatial point
	 * boxes and clears the edited flag.
	 */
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
			levelConfigrationModel.clear();
			longitudialRelaxationRatesModel.clear();
			dipoleMomentsModel.clear();
			transverseDephasingRatesModel.clear();
			energySeparationModel.clear();
			allowedTransitionsModel.clear();
			inputPulseSequence.clear();
			clearGeometry();

			dataBufferThreeRaw.clear();
			comboBox_time_select.removeAllItems();
			comboBox_time_select.repaint();
			comboBox_spatialPointZ1.setSelectedIndex(0);
			comboBox_spatialPointZ2.setSelectedIndex(0);
			drawResultGraphs.clearGraphics();
			repaintResultPanes();
			clearGeometryGraph();
			createProjectPreferences();
			// Reading the base file selects the level count, which resizes the models; reading the
			// models afterwards fills the resized data.
			readConfigFile(projectPath);
			levelConfigrationModel.read(projectPath);
			// The density stored in the level file is copied into the text field.
			setResonantDipolesDensity(levelConfigrationModel.getResonantDipolesDensity().toString());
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
	/**
	 * Stores the three result subdirectory paths under projectPath and creates any that are
	 * missing.
	 */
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

	/**
	 * Shows a directory chooser in save, open or new mode; on approval projectPath becomes the
	 * chosen directory plus '/'. In new mode it also creates the configurationName subdirectory
	 * and appends it, failing if it already exists. Example: base /data and name Run1 give
	 * /data/Run1/.
	 */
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
				// An existing folder is refused, so a new project never shares a directory with
				// older files.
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

	
	
	/**
	 * Writes 'Name=<configurationName>' and 'Number levels=<n>' into Configuration.txt. If the
	 * file can't be opened, a dialog is shown.
	 */
	private void saveConfigFile(String path) {
		path += configurationBaseFile;
		PrintWriter outputStream = null;
		try {
			outputStream = new PrintWriter(new FileWriter(path));
		}
		catch(IOException e) {
			e.printStackTrace();
			String msg = "Couldn't save the file ";
			msg += path;
			JOptionPaneColor.showMessageDialog(mainFrame, "File error", msg);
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
	
	/**
	 * Reads those lines back. The name updates every title label, and the level count sets
	 * numberLevels, the combo and the population-term text.
	 */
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
			        	// Index is n - 2, so 5 levels selects index 3, and the level listener
			        	// resizes the models.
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
    
    /**
     * Deletes twelve of the project files, from Configuration.txt to geometryConfiguration.txt.
     * The input pulse, dipole moment and boundary files are not in this list.
     */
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

	/**
	 * Reads the layer form and common parameters, opens geometrydata.txt in the project directory,
	 * and repaints the structure drawing when both reads succeed.
	 */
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
	
	/**
	 * Starts a fresh geometry: a new helper, "none" selectors, the population table resized to the
	 * level count, defaults of 1E-10 m, 894 nm and 0 %, blank layer fields and a value of 1.
	 */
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
		// Loads those defaults into the new helper's common parameters.
		geometryHelper.getCommonGeometryParameters();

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
	
	/**
	 * Makes the given 1-based layer and sublayer current, loads that entry into the form, and
	 * moves both selectors to it.
	 */
	public void setLayerSublayerInUI(int layer, int sublayer) {
		lastLayer = layer;
		lastSubLayer = sublayer;
		
		// Update geometry data in UI
		mainFrame.geometryHelper.updateGeometryUI();
		
		comboBox_layer.setSelectedIndex(lastLayer -1);
		comboBox_sublayer.setSelectedIndex(sublayer -1);
	}
	
	/**
	 * Parses numberStr as a Double or Integer according to format. On failure it shows the
	 * parser's message and returns false; other format names always pass.
	 */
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
			JOptionPaneColor.showMessageDialog(mainFrame, "Wrong number value", msg);
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Converts the stored centre wavelength from µm to metres, then to ħω with ω = 2πc/λ and c =
	 * 3e8, and asks the energy separation model for the matching transition's dipole moment.
	 * Example: 0.894 µm is 8.94e-7 m, about 3.36e14 Hz and ω ≈ 2.11e15 rad/s. Returns null when
	 * there is no wavelength or no valid match.
	 */
	public Double findDipoleMoment(InputPulse inputPulse) {
		Double dipoleMoment = null;
		Double cwl = inputPulse.getCenterWavelength();
					
		if (cwl == null || cwl == 0.0) {
			return dipoleMoment;
		}
		
		// The text fields hold micrometres, hence the 1e-6 factor.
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
	
	/**
	 * Same lookup as findDipoleMoment. Returns true only for a match with a non-zero moment; a
	 * zero moment shows a message naming the transition's energy label when the model has one.
	 */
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
		// A zero moment is reported to the user before returning false.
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
	
	/**
	 * Layer storage and the logic behind the geometry tab. Entries live in a TreeMap keyed by
	 * createKey, so iteration runs layer by layer and sublayer by sublayer, and the current entry
	 * is the outer frame's lastLayer:lastSubLayer. Form values are first copied into the fields
	 * below by getGeometryData, then into entries by setGeometryData.
	 */
	public class GeometryHelper {
		private GabyUIFrame frame = null;
		private GeometryCommonParameters geometryCommonParameters = new GeometryCommonParameters();
		private Map <String, GeometryData> geometryMap = new TreeMap <String, GeometryData>();

		public GeometryHelper (GabyUIFrame frame) {
			this.frame = frame;
		}
		
		/**
		 * Snapshot of the layer form filled by getGeometryData. comments is set by the comments
		 * dialog and by updateGeometryUI instead.
		 */
		private Integer layerType;
		private Boolean grin;
		private Boolean calcRefrIndex;
		private Boolean oxidized;
		private Double thickness = null;
		private ArrayList <ArrayList <Double>> initPopulRho30s;
		private Double left; // Al low (left)
		private Double right; // Al high (right)
		private Double alumCountOrRefrIndex;
		private String comments;

		/**
		 * Writes the form into the current entry and the following sublayers, repeat entries in
		 * all, stopping at the first missing key. Layer 2, sublayer 3 with repeat 2 updates 2:3
		 * and 2:4.
		 */
		public void updateGeometryMap(int repeat) {

			try {
				Integer layer = lastLayer;
				Integer sublayer = lastSubLayer;

				// Reads the form once, so every updated entry gets the same values.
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

		/**
		 * Adds repeat layers after the last one, each at sublayer 1 with the form values. With 3
		 * layers and repeat 2 the new keys are 4:1 and 5:1. It stops if the first key is already
		 * taken.
		 */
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

				// A taken key means the layer already exists, so nothing is added.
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

		/**
		 * Adds repeat sublayers after the layer's last one; 3 sublayers with repeat 2 become 5,
		 * with the new entries at 4 and 5.
		 */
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

		/**
		 * Clones every sublayer of the layer and appends the clones repeat times after the last
		 * one, keeping their order. 3 sublayers with repeat 2 gives sublayers 4..9 as two copies
		 * of 1..3.
		 */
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
					geometryMap.put(key, data.clone());
					counter ++;
				}
			}
		}
		
		/**
		 * Replaces the parameters and the map, reads the common parameters, then reads entries
		 * until GeometryData.read returns null, skipping blank keys. It reloads the selectors and
		 * form at layer 1, sublayer 1.
		 */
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
					// Each loop reads one entry; a null key ends the loop and a blank key is
					// skipped.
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

		/**
		 * Same layout as saveConf, written to the given stream, without reading the form first.
		 */
		public void saveExec(PrintWriter outputStream, boolean includeComments) {
			geometryCommonParameters.save(outputStream);

			Set <String> keys = geometryMap.keySet();

			for (String key : keys) {
				GeometryData data = geometryMap.get(key);
				data.save(outputStream, key);
			}
		}
		
		/**
		 * Reads the form and common fields, then writes the common parameters followed by each
		 * entry with its key, in key order. Nothing is written if the form check fails.
		 */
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
					String msg = "Couldn't save the file ";
					msg += path;
					JOptionPaneColor.showMessageDialog(frame, "File error", msg);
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

		/**
		 * Removes repeat sublayers from the current one onward, then renumbers the rest of that
		 * layer to close the gap. When the whole layer goes (starting at sublayer 1 with repeat
		 * equal to its count), higher layers move down by one.
		 */
		public void removeEntryFromGeometryMap(int repeat) {
			Integer layer = lastLayer;
			Integer sublayer = lastSubLayer;

			// Get number of elements for the layer
			int numberOfSublayers = getNumberOfSubLayers(layer);

			// See if the whole layer should be eliminated
			boolean wholeLayer = false;

			// Whole layer means the removal starts at sublayer 1 and covers every sublayer.
			if (repeat == numberOfSublayers && sublayer == 1) {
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

			// The copy keeps the key order while the original map is emptied and refilled.
			Map <String, GeometryData> geometryMapCopy = new TreeMap <String, GeometryData> ();

			Set <String> keys = geometryMap.keySet();
			for (String key : keys) {
				geometryMapCopy.put(key, geometryMap.get(key));
			}

			geometryMap.clear();

			//Renumber - get keys from geometryMapCopy to avoid concurrent modification exceptions
			keys = geometryMapCopy.keySet();
			// Example: sublayers 1..5, current 2, repeat 2. Sublayers 2 and 3 are removed, and 4
			// and 5 become 2 and 3, because counter starts at 2 and keys arrive in ascending
			// order.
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
					// After a whole-layer removal, layer 3 of 5 gone turns 4:x into 3:x and 5:x
					// into 4:x.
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

		/**
		 * Inserts a layer at the current one: every key whose layer is at or above it moves up by
		 * one, and a new entry built from the form goes to current:1. Example: current layer 2 of
		 * 3 turns 2 and 3 into 3 and 4 and puts the new entry at 2:1.
		 */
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

				// Checked after building the shifted copy but before swapping maps, so a failed
				// form check leaves the map unchanged.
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

		/**
		 * Inserts a sublayer at the current position: sublayers of the current layer at or after
		 * it move up one, and the new entry takes the current key, which is returned. Returns null
		 * when the current key has no entry or the form check fails.
		 */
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

		/**
		 * Rebuilds the layer's sublayers as those before from, then 'times' clones of from..to,
		 * then those after to, renumbered from 1. Example: 5 sublayers, 2..3 twice gives 1, 2',
		 * 3', 2', 3', 4, 5, seven in all; with times 1 the count is unchanged and 2..3 become
		 * clones.
		 */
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

			// Entries are put back under sublayers 1..n in list order.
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

		/**
		 * Shifts the layer part of a key: '00003:00012' becomes '00004:00012'.
		 */
		private String increaseLayer(String key) {
			String[] layerNums = key.split(":");
			Integer layer = Integer.parseInt(layerNums[0]);
			layer = layer + 1;
			String newKey = formatInteger(layer) + ":" + layerNums[1];
			return newKey;
		}

		/**
		 * Shifts the sublayer part: '00003:00012' becomes '00003:00013'.
		 */
		private String increaseSublayer(String key) {
			String[] layerNums = key.split(":");
			Integer sublayer = Integer.parseInt(layerNums[1]);
			sublayer = sublayer + 1;
			String newKey = layerNums[0] + ":" + formatInteger(sublayer);
			return newKey;
		}

		/**
		 * Lowers the layer part: '00004:00002' becomes '00003:00002'.
		 */
		private String decreaseLayer(String key) {
			String[] layerNums = key.split(":");
			Integer layer = Integer.parseInt(layerNums[0]);
			layer = layer - 1;
			String newKey = formatInteger(layer) + ":" + layerNums[1];
			return newKey;
		}

		/**
		 * Comments of the current entry, or null when there is none.
		 */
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

		/**
		 * Stored type index for the given position, or null when there is no entry.
		 */
		public Integer getGeometryType(Integer layer, Integer sublayer) {
			Integer type = null;

			String key = createKey(layer, sublayer);
			GeometryData data = geometryMap.get(key);
			if (data != null) {
				type = data.getType();
			}
			return type;
		}

		/**
		 * Loads the current entry into the form (type, thickness, flags, populations, left, right
		 * and single value, comments, labels) and refreshes the layer and sublayer counts. With no
		 * entry only the counts change.
		 */
		public void updateGeometryUI() {
			Integer layer = lastLayer;
			Integer sublayer = lastSubLayer;

			String key = createKey(layer, sublayer);
			GeometryData data = geometryMap.get(key);
			if (data != null) {
				Integer type = data.getType();
				// The stored type is the selector index.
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

				// Keeps the loaded comments in the helper field, so the next setGeometryData
				// copies them along.
				comments = data.getComments();
				textField_CommentsBreaf.setText(comments);

				adjustGeometryLabels();
			}

			Integer maxLayers = getNumberOfLayers();
			textFieldNumberOfLayers.setText(maxLayers.toString());

			Integer maxSubLayers = getNumberOfSubLayers(layer);
			textFieldNumberSubLayers.setText(maxSubLayers.toString());
		}

		/**
		 * Rebuilds the selectors after a file is read, and selects layer 1, sublayer 1 when the
		 * map has entries (0:0 otherwise).
		 */
		private void updateGeometryUIFromMap() {
			updateLayerComboBox();

			int layerNumbers = getNumberOfLayers();
			// Loads each layer's sublayers in turn. Selecting layer 1 below fires the layer
			// listener, which lists layer 1's sublayers again.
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

		/**
		 * Highest layer number among the keys, or 0 for an empty map.
		 */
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

		/**
		 * Highest sublayer number within the layer, or 0 when the layer is past the last one or
		 * has no entries.
		 */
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

		/**
		 * Copies the form into the snapshot fields; blank thickness, left, right and value become
		 * null. GRIN requires left, right and thickness, otherwise the single value is required.
		 * Without a thickness and without the AlGaAs calculation, a zero value is refused.
		 */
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
						JOptionPaneColor.showMessageDialog(mainFrame, "Missing values",
								"Please provide the missing values");

						return false;
					}
				} else {
					if (strAlumCountOrRefrIndex.isEmpty()) {
						JOptionPaneColor.showMessageDialog(mainFrame, "Missing values",
								"Please provide the missing values");

						return false;
					}
				}

				// When thickness is null, GRIN mode has already returned, so the single value was
				// required and is non-null when unboxed here.
				if ((thickness == null) && (alumCountOrRefrIndex == 0.0) && (!calcRefrIndex)) {
					JOptionPaneColor.showMessageDialog(mainFrame,
							"Wrong input values!", "The refractive index cannot be zero in this case!");

					return false;
				}
			} catch (NumberFormatException e) {
				String msg = e.getMessage();
				JOptionPaneColor.showMessageDialog(mainFrame, "Wrong values", msg);
				return false;
			}
			return true;
		}

		/**
		 * Populations are read from the table model again rather than from the snapshot.
		 */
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

		/**
		 * Copies each non-blank common field into the parameters. Blank fields keep their previous
		 * values, and a bad number shows the parser's message and returns false.
		 */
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
				JOptionPaneColor.showMessageDialog(mainFrame, "Wrong values", msg);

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

		/**
		 * Formats both numbers with five zero-padded digits, e.g. layer 3, sublayer 12 gives
		 * '00003:00012'. The padding makes the TreeMap's text order match numeric order up to
		 * 99999.
		 */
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

		/**
		 * Adjusts each entry's population rows to the new level count, with one row fewer than
		 * levels. Going from 3 to 5 levels adds 2 rows copied from the last row ([0.0, 0.0] when
		 * empty); going down removes rows from the end. With no entries only the table is resized,
		 * and it receives the level count itself.
		 */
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

		/**
		 * Asks every entry to drop the origin points of the given pulse number.
		 */
		public void removeSpecialInitialPulsePoints(int initialPointNumber) {
			Set<String> keys = geometryMap.keySet();
			for (String key : keys) {
				GeometryData geometryData = geometryMap.get(key);
				geometryData.removeSpecialInitialPulsePoints(initialPointNumber);
			}
		}

		/**
		 * First origin point for the pulse number found while walking the entries in key order, or
		 * null.
		 */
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

		/**
		 * Spatial points of all entries, concatenated in key order.
		 */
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

		/**
		 * Shows the pulse's origin position, or a blank when it has none.
		 */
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

		/**
		 * Blanks the ten boxes, then fills them with the first ten points as 1-based positions,
		 * adding ' ...' when there are more.
		 */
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

		/**
		 * Returns the live map; checkForCavity iterates it.
		 */
		public Map<String, GeometryData> getGeometryMap() {
			return geometryMap;
		}

		public GeometryCommonParameters getGeometryCommonParameters() {
			return geometryCommonParameters;
		}
}
}
