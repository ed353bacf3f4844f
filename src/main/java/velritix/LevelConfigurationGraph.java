package velritix;

import graph.DrawPanel;
import graph.Primitive;
import graph.Shapes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import mathlib.algebra.AnalyticCalcException;
import mathlib.algebra.Matrix;
import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;

import ui.GabyUIFrame;
import ui.JOptionPaneColor;

/**
 * Handles building of level configuration graph. Level configuration graph
 * shows level configuration diagram with energy levels and their sublevels and
 * allowed transitions between energy levels. Each of the energy level or sub
 * level has corresponding identifier and text label.
 */
public class LevelConfigurationGraph {
    /** the left - upper most point of the graph drawing area */
    Point origin = new Point();
    /** the right-lower most point of the graph drawing area */
    Point extent = new Point();

    private Integer numberLevels = null;
    private ArrayList<String> strEnergies = null;
    private ArrayList<String> strLevels = null;
    private ArrayList<Integer> energies = null;
    private ArrayList<ArrayList<Integer>> levels = null;
    private Map<Integer, ArrayList<Integer>> energyByLevels = null;
    /** matrix of allowed transitions */
    ArrayList<ArrayList<Boolean>> allowedTransitions = null;
    /** number of transitions */
    private int transitionsNumber = 0;

    private Font fontEnergyLabels = new Font("Serif", Font.BOLD, 18);
    private Font fontLevelLabels = new Font("Serif", Font.BOLD, 12);
    /** energy label font color */
    private Color colorEnergyLabels = new Color(7, 25, 142);
    /** level label font color */
    private Color colorLevelLabels = new Color(7, 25, 142);
    /** color of transitions */
    private Color transitionColor = new Color(7, 25, 142);
    /** color of main energy level */
    private Color energyLevelColor = new Color(246, 209, 234);
    /** line thickness for drawing energy */
    private int energyLineThickness = 7;
    /** line thickness for energy transitions drawing */
    private int energyTransitionLineThickness = 3;
    /** line thickness for level transitions drawing */
    private int levelTransitionLineThickness = 1;

    /** first offset distance */
    private int offset1 = 10;
    /** energy sublevel drawing distance */
    private int subDistance = 25;
    /** sub distance around X axis */
    private int offsetSubDistanceX = 30;

    /**
     * Composes and graphical picture for the level configuration and displays
     * it on the graph.
     * 
     * @param gc
     *            graphics context used for text measuring
     * @param mainFrame
     *            main frame holding the data models
     * @param grdata
     *            graph primitives container
     * @param clearGraph
     * @param panelDraw
     *            panel for drawing on
     */
    public void buildChart(final Graphics2D gc, final GabyUIFrame mainFrame,
	    final Primitive grdata, boolean clearGraph, final DrawPanel panelDraw) {

	if (mainFrame == null)
	    return;
	AnalyticCalc calc = new AnalyticCalc();
	// 0.8 = 80% of graph paper will be used for drawing
	Double scale = 0.8;
	origin = new Point();
	extent = new Point();
	calcDrawingArea(panelDraw, scale, origin, extent);

	Rectangle rect = new Rectangle();
	gc.getClipBounds(rect);

	numberLevels = mainFrame.getNumberLevels();

	Map<String, Double> nergySeparationMap = mainFrame.energySeparationModel
		.getEnergies();
	// Separations give only differences, so n levels need n-1 of them. The extra equation "x1"
	// fixes the lowest level at zero, making n equations for n unknowns.
	if (nergySeparationMap.size() != numberLevels - 1) {
	    SwingUtilities.invokeLater(new Runnable() {
		@Override
		public void run() {
		    JOptionPaneColor.showMessageDialog(mainFrame,
			    "Energy separation",
			    "Problem in energy separation data.");
		}
	    });

	    // The dialog is queued on the event thread and the method returns without adding
	    // primitives.
	    return;
	}
	strEnergies = mainFrame.levelConfigrationModel.getEnergies();
	if (strEnergies.size() != numberLevels) {
	    SwingUtilities.invokeLater(new Runnable() {
		@Override
		public void run() {
		    JOptionPaneColor
			    .showMessageDialog(mainFrame, "Level configuration",
				    "Problem in level configuration data.");

		}
	    });

	    return;
	}

	// The names must match the "x" produced from the keys. For n = 3 this gives "x1,x2,x3", and
	// the solved column follows that order.
	String varNames = "";
	for (int i = 0; i < numberLevels; i++) {
	    String xname = "x" + Integer.valueOf(i + 1).toString();
	    if (i > 0)
		varNames += ",";
	    varNames += xname;
	}

	// equations composition for finding x_k values
	ArrayList<String> equations = new ArrayList<String>();
	Set<String> ekeys = nergySeparationMap.keySet();
	for (String ekey : ekeys) {
	    Double value = nergySeparationMap.get(ekey);
	    String coeff = ("-") + value.toString();
	    // Each key becomes an expression in x1..xn, and its value is subtracted. For example
	    // "hω3-hω1" with 2.0 gives "x3-x1-2.0".
	    String leftPart = ekey.replaceAll("h" + "\u03c9", "x");
	    String equation = leftPart + coeff;
	    equations.add(equation);
	}
	// x1=0
	equations.add("x1");

	Matrix X = null;
	// solve system of linear equations
	try {
	    X = calc.SolveSystemLinearEquation(varNames, equations, mainFrame);
	    if (X == null) {
		SwingUtilities.invokeLater(new Runnable() {
		    @Override
		    public void run() {
			JOptionPaneColor.showMessageDialog(mainFrame,
				"Level configuration diagram",
				"Cannot display the diagram due to problem data.");
		    }
		});

		return;
	    }

	} catch (final AnalyticCalcException e) {
	    SwingUtilities.invokeLater(new Runnable() {
		@Override
		public void run() {
		    JOptionPaneColor.showMessageDialog(mainFrame,
			    "Level configuration diagram", e.getMessage());
		}
	    });
	    return;
	}
	X.toString();
	// one dimensional array X (vector)
	ArrayList<Expression> result = X.getColumn(0);

	// The TreeMap iterates in ascending energy, and levels whose solved values are exactly equal
	// as Doubles share one entry. Level numbers stored here are 1-based.
	Map<Double, ArrayList<Integer>> energyLevelsToEnergyNumbers = new TreeMap<Double, ArrayList<Integer>>();
	Map<Integer, Integer> energyNumberToEnergyValueNum = new TreeMap<Integer, Integer>();
	for (int k = 0; k < result.size(); k++) {
	    Expression enLevelValueExpr = result.get(k);
	    // The solved expression must print as a plain number, otherwise parseDouble throws
	    // NumberFormatException.
	    Double enValue = Double.parseDouble(enLevelValueExpr.toString());
	    if (energyLevelsToEnergyNumbers.containsKey(enValue)) {
		// add energy number to the existing value
		ArrayList<Integer> nums = energyLevelsToEnergyNumbers
			.get(enValue);
		nums.add(k + 1);
	    } else {
		ArrayList<Integer> nums = new ArrayList<Integer>();
		energyLevelsToEnergyNumbers.put(enValue, nums);
		nums.add(k + 1);
	    }

	}

	Set<Double> keysD = energyLevelsToEnergyNumbers.keySet();

	// find energy value number for each energy numbers
	// ( group them by value)
	int cnt = 0;

	// cnt is the rank of a distinct energy value, 0 being the lowest. For solved values {0, 1.5,
	// 1.5, 3}, levels 1..4 get ranks 0, 1, 1, 2.
	for (Double keyD : keysD) {
	    ArrayList<Integer> enerNums = energyLevelsToEnergyNumbers.get(keyD);
	    for (Integer enerNum : enerNums) {
		energyNumberToEnergyValueNum.put(enerNum, cnt);
	    }
	    cnt++;
	}

	ArrayList<ArrayList<Boolean>> allowedTransitions = mainFrame.allowedTransitionsModel
		.getAllTransisions();

	strEnergies = mainFrame.levelConfigrationModel.getEnergies();
	strLevels = mainFrame.levelConfigrationModel.getLevels();

	energies = new ArrayList<Integer>();
	// Only the first run of digits in each string is used. Strings without digits are skipped,
	// which shortens energies and shifts the pairing with levels rows.
	String pattern = "(\\d+)"; // finds one or more digits in the given
				   // string
	Pattern r = Pattern.compile(pattern);

	for (int k = 0; k < strEnergies.size(); k++) {
	    String en = strEnergies.get(k);
	    Matcher m = r.matcher(en);
	    if (m.find()) {
		en = m.group(0);
		energies.add(Integer.parseInt(en));
	    }
	}

	// create matrix of level numbers
	levels = new ArrayList<ArrayList<Integer>>();
	for (int k = 0; k < strLevels.size(); k++) {
	    String row = strLevels.get(k);
	    // A row such as "L1, L2" gives [1, 2]. Tokens without digits are dropped.
	    String[] values = row.split(",");
	    ArrayList<Integer> line = new ArrayList<Integer>();
	    for (String value : values) {
		Matcher m = r.matcher(value);
		if (m.find()) {
		    String num = m.group(0);
		    line.add(Integer.parseInt(num));
		}
	    }
	    levels.add(line);
	}

	// maps energy to levels
	energyByLevels = new TreeMap<Integer, ArrayList<Integer>>();

	// Energy k is paired with levels row k, so levels must have at least as many rows as there are
	// parsed energies.
	for (int k = 0; k < energies.size(); k++) {
	    Integer energy = energies.get(k);
	    ArrayList<Integer> lvls = levels.get(k);
	    energyByLevels.put(energy, lvls);
	}

	// maximum number of degenerate levels
	int maxNumberDegenLevels = 1;
	for (String row : strLevels) {
	    String[] values = row.split(",");
	    if (values.length > maxNumberDegenLevels) {
		maxNumberDegenLevels = values.length;
	    }
	}

	// real size for energies
	int energyRealSize = 0;
	Set<Integer> keys = energyByLevels.keySet();
	for (Integer key : keys) {
	    ArrayList<Integer> levels = energyByLevels.get(key);
	    if (!levels.isEmpty()) {
		// for those energies for which level configuration exists
		energyRealSize++;
	    }
	}

	// extent.y is the bottom edge coordinate, not the height. With extent.y=450 and 3 distinct
	// values the gap is 450/4=112, and the lowest line sits at 50+450-112-56=332.
	int distanceBetweenEnergies = extent.y
		/ (energyLevelsToEnergyNumbers.size() + 1);
	int maxNameXsizeE = -1;
	int x_size = extent.x;

	int x = origin.x;
	int y = origin.y + extent.y - distanceBetweenEnergies
		- (distanceBetweenEnergies / 2);
	// With a gap of 112 this makes sublevels 22 pixels apart.
	subDistance = distanceBetweenEnergies / 5;

	Set<Double> enkeys = energyLevelsToEnergyNumbers.keySet();
	for (Double enkey : enkeys) {
	    String nameE = "";

	    // sub levels will be collected here
	    ArrayList<Integer> subLevels = new ArrayList<Integer>();

	    ArrayList<Integer> enNums = energyLevelsToEnergyNumbers.get(enkey);
	    for (Integer enNum : enNums) {
		// collect string for energy name
		if (!nameE.isEmpty()) {
		    nameE += ", ";
		}
		// Energy label k must carry the number k (for example "E2" for the second), because the
		// sublevels are looked up by the parsed number while the label is looked up by position; a
		// missing key makes get return null and addAll throw.
		nameE += strEnergies.get(enNum - 1);
		// get sub levels for corresponding energy value
		subLevels.addAll(energyByLevels.get(enNum));
	    }

	    Dimension textSizeE = measureText(gc, nameE);
	    int nameXsizeE = Double.valueOf(textSizeE.getWidth()).intValue();
	    int nameYsizeE = Double.valueOf(textSizeE.getHeight()).intValue();
	    if (nameXsizeE >= maxNameXsizeE) {
		maxNameXsizeE = nameXsizeE;
	    }

	    if (subLevels != null) {
		// center sub levels line
		int y_subLevel = y + (subLevels.size() - 1) * subDistance / 2;
		// main energy line
		Primitive gel = new Primitive(Shapes.LINE, grdata, new Point(x
			+ nameXsizeE + 0 + offset1, y));
		gel.setTransparency(0.001f);
		gel.setBackgroundColor(new Color(0, 0, 0));
		gel.setDimension(new Dimension(x_size / 2, 0));
		gel.setBorderThickness(energyLineThickness);
		gel.setBorderColor(energyLevelColor);
		grdata.add(gel);

		for (int sl = 0; sl < subLevels.size(); sl++) {
		    // calculate size for the part: L2 ---- and to shift the
		    // position of ----
		    String nameL = "L" + subLevels.get(sl).toString();
		    Dimension textSizeL = measureText(gc, nameL);
		    int nameXsizeL = Double.valueOf(textSizeL.getWidth())
			    .intValue();
		    int nameYsizeL = Double.valueOf(textSizeL.getHeight())
			    .intValue();

		    // sub level line
		    Primitive g1 = new Primitive(Shapes.LINE, grdata, new Point(
			    x + nameXsizeE + nameXsizeL + offset1,
			    y_subLevel));
		    g1.setTransparency(0.001f);
		    g1.setBackgroundColor(new Color(0, 0, 0));
		    g1.setDimension(new Dimension(x_size / 2, 0));
		    g1.setBorderThickness(1);
		    g1.setBorderColor(new Color(0, 0, 0));
		    grdata.add(g1);

		    // sub level label
		    g1 = new Primitive(Shapes.LINE, grdata, new Point(x
			    + nameXsizeE + offset1, y_subLevel + nameYsizeL / 3));
		    g1.setTransparency(0.001f);
		    g1.setBackgroundColor(mainFrame.graphBackground);
		    // This zero-size line in the background colour only carries the label text.
		    g1.setDimension(new Dimension(0, 0));
		    g1.setBorderThickness(1);
		    g1.setBorderColor(mainFrame.graphBackground);
		    g1.setFont(fontLevelLabels);
		    g1.setText(nameL);
		    Point textPos = new Point(x + nameXsizeE + offset1,
			    y_subLevel + nameYsizeL);
		    g1.setTextPositionXY(textPos);
		    g1.setTextColor(colorEnergyLabels);
		    grdata.add(g1);

		    y_subLevel = y_subLevel - subDistance;
		}
	    }

	    // energy label
	    Primitive g2 = new Primitive(Shapes.LINE, grdata, new Point(x, y
		    + nameYsizeE / 3));
	    g2.setTransparency(0.001f);
	    g2.setBackgroundColor(mainFrame.graphBackground);
	    g2.setDimension(new Dimension(0, 0));
	    g2.setBorderThickness(1);
	    g2.setBorderColor(mainFrame.graphBackground);
	    g2.setFont(fontEnergyLabels);
	    g2.setText(nameE);
	    Point textPos = new Point(x, y + nameYsizeE);
	    g2.setTextPositionXY(textPos);
	    g2.setTextColor(colorLevelLabels);
	    grdata.add(g2);

	    // The next distinct value goes one gap higher, because screen y grows downward.
	    y = y - distanceBetweenEnergies;
	}

	// count distinct transitions
	transitionsNumber = 0;
	// The first pass only counts distinct pairs of energy values to size the horizontal spacing.
	// It must filter exactly as the drawing pass does, or the arrows would not fit their slots.
	Set<ArrayList<Double>> drawnTransitions = new HashSet<ArrayList<Double>>();
	int enLev1 = 0;
	for (ArrayList<Boolean> row : allowedTransitions) {
	    // Only the upper triangle including the diagonal is read, so each unordered pair of levels
	    // is visited once.
	    for (int enLev2 = enLev1; enLev2 < row.size(); enLev2++) {
		if (row.get(enLev2)) {
		    // Counts how often the two 1-based numbers occur among the parsed energies. A diagonal
		    // entry also reaches 2 from a single match, but it is dropped later because both ends
		    // have the same value.
		    int validity = 0;
		    // check if the configuration (energy, level) can lead to the
		    // allowed transition
		    for (Integer en : energies) {
			if (en == enLev1 + 1)
			    validity++;
			if (en == (enLev2 + 1))
			    validity++;
		    }
		    if (validity == 2) {
			Double fromIntD = null;
			Double toIntD = null;

			Integer fromIntI = enLev1 + 1;
			Integer toIntI = enLev2 + 1;

			Set<Double> keysVals = energyLevelsToEnergyNumbers
				.keySet();
			for (Double eval : keysVals) {
			    ArrayList<Integer> nums = energyLevelsToEnergyNumbers
				    .get(eval);
			    if (nums.contains(fromIntI))
				fromIntD = eval;
			    if (nums.contains(toIntI))
				toIntD = eval;
			    if (fromIntD != null && toIntD != null)
				break;
			}
			// Transitions between levels of equal value are skipped. A pair matches in either
			// orientation, so A to B and B to A count once.
			if (fromIntD != null && toIntD != null
				&& fromIntD.doubleValue() != toIntD
					.doubleValue()) {
			    boolean found = false;
			    for (ArrayList<Double> line : drawnTransitions) {
				Double first = line.get(0);
				Double second = line.get(1);
				if ((first.doubleValue() == fromIntD
					.doubleValue() && second.doubleValue() == toIntD
					.doubleValue())
					|| (second.doubleValue() == fromIntD
						.doubleValue() && first
						.doubleValue() == toIntD
						.doubleValue())) {
				    found = true;
				    break;
				}
			    }
			    if (!found) {
				ArrayList<Double> pair = new ArrayList<Double>();
				pair.add(fromIntD);
				pair.add(toIntD);
				drawnTransitions.add(pair);
			    }
			}
		    }
		}
	    }
	    enLev1++;
	}
	transitionsNumber = drawnTransitions.size();

	// drawing section - transitions for each level
	int distanceBetweenTransitions = extent.x / (transitionsNumber + 1) / 2;
	drawnTransitions = new HashSet<ArrayList<Double>>();
	enLev1 = 0;

	// x is still origin.x here, so the arrows start to the right of the widest energy label.
	int xx = x + maxNameXsizeE + distanceBetweenTransitions / 2;
	// Must match the start y of the energy loop, or arrows would miss the energy lines; y was
	// moved up during that loop.
	y = origin.y + extent.y - distanceBetweenEnergies
		- (distanceBetweenEnergies / 2);
	for (ArrayList<Boolean> row : allowedTransitions) {
	    for (int enLev2 = enLev1; enLev2 < row.size(); enLev2++) {
		if (row.get(enLev2)) {
		    int validity = 0;
		    // check if the configuration (energy, level) can lead to the
		    // allowed transition
		    for (Integer en : energies) {
			if (en == enLev1 + 1)
			    validity++;
			if (en == (enLev2 + 1))
			    validity++;
		    }
		    // have allowed transition, checked in all energies
		    if (validity == 2) {
			// These are ranks of distinct energy values, so y minus rank times the gap is exactly
			// the line drawn for that value in the first loop.
			Integer fromInt = energyNumberToEnergyValueNum
				.get(enLev1 + 1);
			Integer toInt = energyNumberToEnergyValueNum
				.get(enLev2 + 1);

			// additional verification of energy levels
			Double fromIntD = null;
			Double toIntD = null;

			Integer fromIntI = enLev1 + 1;
			Integer toIntI = enLev2 + 1;

			Set<Double> keysVals = energyLevelsToEnergyNumbers
				.keySet();
			for (Double eval : keysVals) {
			    ArrayList<Integer> nums = energyLevelsToEnergyNumbers
				    .get(eval);
			    if (nums.contains(fromIntI))
				fromIntD = eval;
			    if (nums.contains(toIntI))
				toIntD = eval;
			}
			if (fromIntD.doubleValue() != toIntD.doubleValue()) {
			    boolean isAlreadyDrawn = false;
			    for (ArrayList<Double> line : drawnTransitions) {
				int count = 0;
				for (Double tr : line) {
				    if (tr.doubleValue() == fromIntD
					    .doubleValue()) {
					count++;
				    }
				    if (tr.doubleValue() == toIntD
					    .doubleValue()) {
					count++;
				    }
				}
				// count reaches 2 only for the same unordered pair of values, because the two
				// stored values always differ.
				if (count == 2) {
				    isAlreadyDrawn = true;
				    break;
				}
			    }
			    if (!isAlreadyDrawn) {
				ArrayList<Double> pair = new ArrayList<Double>();
				pair.add(fromIntD);
				pair.add(toIntD);
				drawnTransitions.add(pair);
			    }

			    if (!isAlreadyDrawn) {
				int y1 = y
					- (fromInt.intValue() * distanceBetweenEnergies);
				int y2 = y
					- (toInt.intValue() * distanceBetweenEnergies);

				// line which connects yl1->yl2
				int offset = 0;
				// Moving each end by half the energy line thickness makes the segment stop at the
				// edge of the bars. For y1=108, y2=332 and offset 3, it runs from 111 over 218
				// pixels to 329.
				if (y1 < y2) {
				    offset = energyLineThickness / 2;

				} else {
				    offset = -energyLineThickness / 2;
				}

				Primitive gel = new Primitive(Shapes.LINE,
					grdata, new Point(xx, y1 + offset));
				gel.setTransparency(0.001f);
				gel.setBackgroundColor(new Color(0, 0, 0));
				gel.setDimension(new Dimension(0, y2 - y1 - 2
					* offset));
				gel.setBorderThickness(energyTransitionLineThickness);
				gel.setBorderColor(transitionColor);
				grdata.add(gel);

				// arrows - downward or upward direction
				// check which energy level is less
				int arrowSizeX = 5;
				int arrowSizeY = 10;
				int yy1 = y1;
				int yy2 = y2;
				int signCoeff = 1;
				// Both ends get a head, with tips at the inner bar edges: a downward V at the
				// larger y and an upward one at the smaller y. The arrow therefore shows no
				// direction.
				if (y2 >= y1) {
				    signCoeff = -1;
				    // exchange
				    yy1 = y2;
				    yy2 = y1;
				}
				gel = new Primitive(Shapes.LINE, grdata,
					new Point(xx, yy1
						+ (signCoeff * offset)));
				gel.setTransparency(0.001f);
				gel.setBackgroundColor(new Color(0, 0, 0));
				gel.setDimension(new Dimension(-arrowSizeX,
					-arrowSizeY));
				gel.setBorderThickness(energyTransitionLineThickness);
				gel.setBorderColor(transitionColor);
				grdata.add(gel);
				gel = new Primitive(Shapes.LINE, grdata,
					new Point(xx, yy1
						+ (signCoeff * offset)));
				gel.setTransparency(0.001f);
				gel.setBackgroundColor(new Color(0, 0, 0));
				gel.setDimension(new Dimension(arrowSizeX,
					-arrowSizeY));
				gel.setBorderThickness(energyTransitionLineThickness);
				gel.setBorderColor(transitionColor);
				grdata.add(gel);

				gel = new Primitive(Shapes.LINE, grdata,
					new Point(xx, yy2
						- (signCoeff * offset)));
				gel.setTransparency(0.001f);
				gel.setBackgroundColor(new Color(0, 0, 0));
				gel.setDimension(new Dimension(-arrowSizeX,
					arrowSizeY));
				gel.setBorderThickness(energyTransitionLineThickness);
				gel.setBorderColor(transitionColor);
				grdata.add(gel);
				gel = new Primitive(Shapes.LINE, grdata,
					new Point(xx, yy2
						- (signCoeff * offset)));
				gel.setTransparency(0.001f);
				gel.setBackgroundColor(new Color(0, 0, 0));
				gel.setDimension(new Dimension(arrowSizeX,
					arrowSizeY));
				gel.setBorderThickness(energyTransitionLineThickness);
				gel.setBorderColor(transitionColor);
				grdata.add(gel);

				xx = xx + distanceBetweenTransitions;
			    }
			}
		    }
		}
	    }
	    enLev1++;
	}
    }

    /**
     * calculate drawing area out of the panel size
     * 
     * @param panel
     *            panel for drawing on
     * @param scale
     *            scaling coefficient (for instance: 0.8 = 80% )
     * @param origin
     *            drawing area left position
     * @param extent
     *            drawing area lower position
     */
    protected void calcDrawingArea(JPanel panel, Double scale, Point origin,
	    Point extent) {
	// extent receives the bottom-right corner, not a size. For a 1000x500 panel and 0.8 this gives
	// an origin of (100, 50) and an extent of (900, 450).
	int drawPanelWidth = panel.getWidth();
	int drawPanelHeight = panel.getHeight();

	Double drawAreaWidthD = drawPanelWidth * scale;
	Double drawAreaHeightD = drawPanelHeight * scale;

	int drawAreaWidth = drawAreaWidthD.intValue();
	int drawAreaHeight = drawAreaHeightD.intValue();

	int drawAreaX0 = (drawPanelWidth - drawAreaWidth) / 2;
	int drawAreaY0 = (drawPanelHeight - drawAreaHeight) / 2;

	int drawAreaXn = drawAreaX0 + drawAreaWidth;
	int drawAreaYn = drawAreaY0 + drawAreaHeight;

	origin.setLocation(drawAreaX0, drawAreaY0);
	extent.setLocation(drawAreaXn, drawAreaYn);
    }

    /**
     * Calculates bounding rectangle for the text using the energy label font.
     * 
     * @param gc
     *            graphics context used for font metrics
     * @param text
     *            text to measure
     * @return bounding rectangle for the text
     */
    private Dimension measureText(Graphics2D gc, String text) {

	// The energy label font is used for every measurement, including the sublevel names. Two
	// pixels of padding are added to each side.
	FontMetrics metrics = gc.getFontMetrics(fontEnergyLabels);
	int hgt = metrics.getHeight();
	int adv = metrics.stringWidth(text);
	// Now calculate the size
	Dimension size = new Dimension(adv + 2, hgt + 2);
	return size;
    }

}
