/*
 * Holds the settings of one pulse in the input pulse sequence and moves them between three places:
 * the Swing controls of a GabyUIFrame (updateUI writes them and readUIValues reads them back), a
 * pipe-separated configuration line (save and read, with the fields in the same order), and an
 * exec file section (saveExec, which converts units). It also builds the DrawFunctions method
 * names, axis labels and colours each graph uses for the current shape and polarization. It
 * reaches the frame's zoom and slide spinners for the three graphs through the frame field, so
 * setFrame must be called before those helpers.
 */
package ui;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTextField;
import javax.swing.SpinnerModel;

/**
 * One pulse of the input pulse sequence
 *
 */
public class InputPulse implements Cloneable {

	/**
	 * The declaration order matters: the ordinals are the pulse shape combo box indexes in
	 * updateUI and readUIValues and, plus one, the codes in saveExec, while read and save use the
	 * constant names, so renaming a constant breaks saved configuration lines.
	 */
	public enum PulseShape {
		ContinuousWave, Sech, GaussianPulse, GainValidationPulse, GaussianWhiteNoise;

		/**
		 * @return the index of the shape in the pulse shape combo box plus one
		 */
		public int toInteger() {
			// ContinuousWave gives 1 and GaussianWhiteNoise gives 5, the codes listed in the
			// saveExec comment.
			return ordinal() + 1;
		}
	}

	/**
	 * Rounded speed of light in m/s, used for the time step, the pump angular frequency and the
	 * displayed frequency.
	 */
	private static final double SPEED_OF_LIGHT = 3.0e8;

	private PulseShape pulseShape = PulseShape.ContinuousWave;
	private Double centerWavelength = 0.0;		// [µm]
	/**
	 * Combo box index: 0 X, 1 Y, 2 left circular, 3 right circular, which saveExec writes plus
	 * one.
	 */
	private Integer polarization = 0;
	private Double pulseDuration = 0.0;
	private Integer pulseDurationMetrics = 0;	// 0: fs, 1: ps
	private Boolean usePulseArea = false;
	private Integer desiredArea = 0;			// index of "π/4", "π/2", "π", "2π" ... "20π"
	private Double initialAmplitude = 0.0;		// [V/m]
	private Double variance = 0.0;
	private Double delay = 0.0;
	private Integer delayMetrics = 0;			// 0: fs, 1: ps, 2: ns

	/**
	 * Reference to GabyUIFrame
	 */
	private GabyUIFrame frame = null;

	/**
	 * Simulation time step: dt = S * dz / c
	 * @param frame
	 * @return time step in seconds
	 */
	public static Double getDeltaT(GabyUIFrame frame) {
		// The stability constant is stored as text, and Double.parseDouble throws
		// NumberFormatException if it is not a number; for example S 0.5 and dz 1e-8 m give 0.5 *
		// 1e-8 / 3e8 ≈ 1.67e-17 s.
		Double stability = Double.parseDouble(frame.getConstantsTableModel().getConstant("Stability parameter"));
		GeometryCommonParameters parameters = frame.geometryHelper.getGeometryCommonParameters();
		// When no discretization is set yet, the helper's common geometry parameters are read
		// before the value is used in the division.
		if (parameters.getDiscretization() == null) {
			frame.geometryHelper.getCommonGeometryParameters();
		}
		return stability * parameters.getDiscretization() / SPEED_OF_LIGHT;
	}

	public GabyUIFrame getFrame() {
		return frame;
	}

	public void setFrame(GabyUIFrame frame) {
		this.frame = frame;
	}

	@Override
	public InputPulse clone() {
		try {
			// Object.clone copies the fields shallowly; the Double, Integer and Boolean wrappers
			// are immutable, so the frame reference is the only state the copies share.
			return (InputPulse) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public PulseShape getPulseShape() {
		return pulseShape;
	}

	public Double getCenterWavelength() {
		return centerWavelength;
	}

	/**
	 * @return pump angular frequency [rad/s], or null without a center wavelength
	 */
	public Double getOmegaPump() {
		// Zero counts as a missing wavelength, which also keeps the division below from dividing
		// by zero.
		if (centerWavelength == null || centerWavelength == 0.0) {
			return null;
		}
		// The wavelength is in µm, hence the 1e-6; for 1.0 µm this gives 2π * 3e8 / 1e-6 ≈
		// 1.885e15 rad/s.
		return 2.0 * Math.PI * SPEED_OF_LIGHT / (centerWavelength * 1e-6);
	}

	public Integer getPolarization() {
		return polarization;
	}

	public Double getPulseDuration() {
		return pulseDuration;
	}

	public Integer getPulseDurationMetrics() {
		return pulseDurationMetrics;
	}

	public Integer getDesiredArea() {
		return desiredArea;
	}

	public Double getVariance() {
		return variance;
	}

	public Double getDelay() {
		return delay;
	}

	public Integer getDelayMetrics() {
		return delayMetrics;
	}

	// ------- Graph spinners: 0 time graph (set 1), 1 wavelength graph (set 3), 2 spectrum graph (set 2)

	private SpinnerModel getZoomModel(int graphicsNumber) {
		// Any number other than 0 or 1 falls through to the set 2 models, the same ones the
		// spectrum graph uses.
		return graphicsNumber == 0 ? frame.spinnerModel1 : graphicsNumber == 1 ? frame.spinnerModel3 : frame.spinnerModel2;
	}

	private SpinnerModel getSlideModel(int graphicsNumber) {
		return graphicsNumber == 0 ? frame.spinnerSlideModel1 : graphicsNumber == 1 ? frame.spinnerSlideModel3 : frame.spinnerSlideModel2;
	}

	public int getZoomValue(int graphicsNumber) {
		// The cast assumes the spinner model holds an Integer; any other value type throws
		// ClassCastException.
		return (Integer) getZoomModel(graphicsNumber).getValue();
	}

	public int getSlideValue(int graphicsNumber) {
		return (Integer) getSlideModel(graphicsNumber).getValue();
	}

	public boolean getSpinnerZoomValueChanged(int graphicsNumber) {
		return graphicsNumber == 0 ? frame.spinnerValueZoomChanged1 : graphicsNumber == 1 ? frame.spinnerValueZoomChanged3 : frame.spinnerValueZoomChanged2;
	}

	public void clearSpinnerZoomValueChanged(int graphicsNumber) {
		// Numbers outside 0 to 2 clear no flag, while the getters treat them as graph 2.
		switch (graphicsNumber) {
		case 0:
			frame.spinnerValueZoomChanged1 = false;
			break;
		case 1:
			frame.spinnerValueZoomChanged3 = false;
			break;
		case 2:
			frame.spinnerValueZoomChanged2 = false;
			break;
		}
	}

	public int getSpinnerSliderMaxValue(int graphicsNumber) {
		return graphicsNumber == 0 ? frame.SLIDER_SPINNER_MAX_VALUE1 : graphicsNumber == 1 ? frame.SLIDER_SPINNER_MAX_VALUE3 : frame.SLIDER_SPINNER_MAX_VALUE2;
	}

	public int getSpinnerZoomMaxValue() {
		return frame.SPINNER_MAX_VALUE;
	}

	public int getSpinnerSliderStepValue() {
		return frame.SLIDER_SPINNER_STEP;
	}

	public void updateSlideValue(int graphicsNumber, int initVal, int min, int max, int step) {
		frame.updateSlideValue(graphicsNumber, initVal, min, max, step);
	}

	// ------- Graph functions and axes

	/**
	 * Names of the DrawFunctions methods per graph: time [ps], wavelength [nm], spectrum [THz].
	 * Linear polarization draws one field component, circular polarization two.
	 */
	public ArrayList<ArrayList<String>> getFunctionsNames() {
		// Builds one row per graph, in the order time, wavelength, spectrum, and each row names
		// one method per drawn field component; for example Sech with polarization 3 gives
		// calcSech_cos and calcSech_msin, and the next two rows append Lambda and then Fourier to
		// both.
		ArrayList<ArrayList<String>> names = new ArrayList<ArrayList<String>>();
		String[] suffixes = { "", "Lambda", "Fourier" };
		for (String suffix : suffixes) {
			ArrayList<String> row = new ArrayList<String>();
			switch (pulseShape) {
			case GaussianWhiteNoise:
				// The noise names put an underscore before the suffix, giving calcGaussWhite,
				// calcGaussWhite_Lambda and calcGaussWhite_Fourier, and they never get a second
				// component.
				row.add(suffix.isEmpty() ? "calcGaussWhite" : "calcGaussWhite_" + suffix);
				break;
			default:
				String prefix = getFunctionPrefix();
				row.add(prefix + "cos" + suffix);
				// Polarizations 0 and 1 add nothing here, so a linear pulse keeps the cosine
				// method alone.
				if (polarization == 2) {
					row.add(prefix + "sin" + suffix);
				} else if (polarization == 3) {
					row.add(prefix + "msin" + suffix);
				}
			}
			names.add(row);
		}
		return names;
	}

	private String getFunctionPrefix() {
		switch (pulseShape) {
		case Sech:
			return "calcSech_";
		case GaussianPulse:
			return "calcGaussPulse_";
		case GainValidationPulse:
			return "calcGainVP_";
		default:
			// ContinuousWave ends up here; GaussianWhiteNoise never reaches this method because
			// getFunctionsNames handles it first.
			return "calcCW_";
		}
	}

	public ArrayList<ArrayList<String>> getAxesXnames() {
		return rows(new String[] { "Time [ps]" }, new String[] { "Wavelength [nm]" }, new String[] { "Frequency [THz]" });
	}

	public ArrayList<ArrayList<String>> getAxesYnames() {
		// linear polarization draws one field component, circular both
		String[] names = polarization < 2 ? new String[] { polarization == 1 ? "Ey" : "Ex" } : new String[] { "Ex", "Ey" };
		return rows(names, names, names);
	}

	public ArrayList<ArrayList<Color>> getAxesXnameColors() {
		Color[] colors = { Color.BLUE };
		return rows(colors, colors, colors);
	}

	public ArrayList<ArrayList<Color>> getAxesYnameColors() {
		Color[] colors = { new Color(252, 206, 0), new Color(0, 200, 255) };
		return rows(colors, colors, colors);
	}

	@SafeVarargs
	private static <T> ArrayList<ArrayList<T>> rows(T[]... values) {
		ArrayList<ArrayList<T>> rows = new ArrayList<ArrayList<T>>();
		for (T[] row : values) {
			// Each array is copied into its own ArrayList, so the three rows can be changed
			// independently even when the same array is passed for all of them.
			rows.add(new ArrayList<T>(Arrays.asList(row)));
		}
		return rows;
	}

	// ------- User interface

	/**
	 * Shows the pulse values in the input pulse sequence tab
	 * @param frame
	 */
	public void updateUI(GabyUIFrame frame) {
		if (frame == null) {
			return;
		}
		frame.chckbxUsePulseArea.setSelected(usePulseArea);
		frame.comboBox_pulseShape.setSelectedIndex(pulseShape.ordinal());
		// JComboBox.setSelectedIndex throws IllegalArgumentException for an index beyond its
		// items, so a stored polarization that the combo box does not offer leaves its selection
		// unchanged.
		if (polarization < frame.comboBox_polarization.getItemCount()) {
			frame.comboBox_polarization.setSelectedIndex(polarization);
		}
		frame.textField_cwnterWavelength.setText(centerWavelength.toString());
		frame.textField_pulse_duration.setText(pulseDuration.toString());
		frame.comboBox_pulse_duration.setSelectedIndex(pulseDurationMetrics);
		frame.comboBox_desiredPulseArea.setSelectedIndex(desiredArea);
		frame.textFieldInitialPulseAmpl.setText(initialAmplitude.toString());
		frame.textFieldVariance.setText(variance.toString());
		frame.textField_delay.setText(delay.toString());
		frame.comboBoxDelayMetrics.setSelectedIndex(delayMetrics);
		showFrequency(frame);
	}

	/**
	 * Stores the values of the input pulse sequence tab; an empty field keeps its value
	 * @param frame
	 */
	public void readUIValues(GabyUIFrame frame) {
		if (frame == null) {
			return;
		}
		// The combo index is taken as the enum ordinal, so the combo items must follow the
		// PulseShape order.
		pulseShape = PulseShape.values()[frame.comboBox_pulseShape.getSelectedIndex()];
		// With no polarization selected (index -1), the previous value stays.
		if (frame.comboBox_polarization.getSelectedIndex() != -1) {
			polarization = frame.comboBox_polarization.getSelectedIndex();
		}
		centerWavelength = readDouble(frame.textField_cwnterWavelength, centerWavelength);
		pulseDuration = readDouble(frame.textField_pulse_duration, pulseDuration);
		pulseDurationMetrics = frame.comboBox_pulse_duration.getSelectedIndex();
		usePulseArea = frame.chckbxUsePulseArea.isSelected();
		desiredArea = frame.comboBox_desiredPulseArea.getSelectedIndex();
		initialAmplitude = readDouble(frame.textFieldInitialPulseAmpl, initialAmplitude);
		variance = readDouble(frame.textFieldVariance, variance);
		delay = readDouble(frame.textField_delay, delay);
		delayMetrics = frame.comboBoxDelayMetrics.getSelectedIndex();
		showFrequency(frame);
	}

	private static Double readDouble(JTextField textField, Double value) {
		// Only blank text, after trimming, keeps the old value; text that is not a number makes
		// Double.valueOf throw NumberFormatException.
		String text = textField.getText().trim();
		return text.isEmpty() ? value : Double.valueOf(text);
	}

	private void showFrequency(GabyUIFrame frame) {
		String text = "";
		if (centerWavelength != 0.0) {
			// Frequency in THz from c / λ: 1.0 µm gives 3e8 / 1e-6 / 1e12 = 300.000, and a zero
			// wavelength leaves the field empty.
			text = String.format("%.3f", SPEED_OF_LIGHT / (centerWavelength * 1e-6) / 1e12);
		}
		frame.textField_frequence.setText(text);
	}

	// ------- Save configuration section

	/**
	 * Reads one pulse from its line of the configuration file
	 * @param line
	 */
	public void read(String line) {
		// String.split takes a regular expression, so the pipe must be escaped.
		String[] values = line.split("\\|");
		// valueOf needs the exact constant name that save writes and throws
		// IllegalArgumentException otherwise; a line with fewer than eleven fields throws
		// ArrayIndexOutOfBoundsException further down.
		pulseShape = PulseShape.valueOf(values[0]);
		centerWavelength = Double.valueOf(values[1]);
		polarization = Integer.valueOf(values[2]);
		pulseDuration = Double.valueOf(values[3]);
		pulseDurationMetrics = Integer.valueOf(values[4]);
		// Boolean.valueOf yields true only for the text true in any letter case, and false for
		// anything else.
		usePulseArea = Boolean.valueOf(values[5]);
		desiredArea = Integer.valueOf(values[6]);
		initialAmplitude = Double.valueOf(values[7]);
		variance = Double.valueOf(values[8]);
		delay = Double.valueOf(values[9]);
		delayMetrics = Integer.valueOf(values[10]);
	}

	/**
	 * Saves the pulse as one line of the configuration file
	 * @param outputStream
	 */
	public void save(PrintWriter outputStream) {
		// The order here must match the indexes that read uses; a default pulse is saved as
		// ContinuousWave|0.0|0|0.0|0|false|0|0.0|0.0|0.0|0, with the enum written by its name.
		Object[] values = { pulseShape, centerWavelength, polarization, pulseDuration, pulseDurationMetrics,
				usePulseArea, desiredArea, initialAmplitude, variance, delay, delayMetrics };
		StringBuffer line = new StringBuffer();
		for (Object value : values) {
			// A separator goes before every value except the first.
			if (line.length() > 0) {
				line.append("|");
			}
			line.append(value);
		}
		outputStream.println(line.toString());
	}

	/**
	 * Save exec file section of this pulse
	 * @param spatialPoint the pulse origin, or null
	 * @param outputStream
	 * @param includeComments
	 */
	public void saveExec(GeometryData.SpatialPointsPair spatialPoint, PrintWriter outputStream, boolean includeComments) {
		// Geometry points are written 1-based, 0 when the pulse has no origin
		Integer origin = spatialPoint == null ? 0 : spatialPoint.getSpatialPointX() + 1;
		// Desired pulse area in units of π
		double area = desiredArea < 2 ? 0.25 * (desiredArea + 1) : desiredArea - 1;

		// The ten values are written one per line in this fixed order; desiredArea is converted so
		// that index 0 gives 0.25, 1 gives 0.5, 2 gives 1 and 3 gives 2, meaning any index n from
		// 2 up gives n - 1 times π.
		println(outputStream, pulseShape.toInteger(), includeComments, "Pulse shape: 1 CW  2 Sech  3 Gaussian  4 Gain validation  5 Gaussian white noise");
		// A pulse whose origin point has x 4 is written as 5.
		println(outputStream, origin, includeComments, "Pulse origin");
		println(outputStream, centerWavelength, includeComments, "Center wavelength [um]");
		// Written 1-based, so combo index 2, left circular, becomes 3.
		println(outputStream, polarization + 1, includeComments, "Polarization: 1 X  2 Y  3 Left circular  4 Right circular");
		// Each metrics step multiplies the femtosecond scale by 1000: a duration of 100 with
		// metrics 1 (ps) gives 100 * 10^-12 = 1e-10 s.
		println(outputStream, pulseDuration * Math.pow(10, -15 + 3 * pulseDurationMetrics), includeComments, "Pulse duration [s]");
		println(outputStream, usePulseArea ? 1 : 0, includeComments, "Use pulse area");
		println(outputStream, area, includeComments, "Desired pulse area [pi]");
		println(outputStream, initialAmplitude, includeComments, "Initial pulse amplitude [V/m]");
		println(outputStream, variance, includeComments, "Variance");
		// The delay is scaled the same way, so a delay of 5 with metrics 2 (ns) gives 5e-9 s.
		println(outputStream, delay * Math.pow(10, -15 + 3 * delayMetrics), includeComments, "Delay [s]");
	}

	private static void println(PrintWriter outputStream, Object value, boolean includeComments, String comment) {
		// The value is printed with toString, so a Double appears as 1.0, and when comments are
		// on, the comment follows after four spaces and "# ".
		String line = value.toString();
		if (includeComments) {
			line += "    # " + comment;
		}
		outputStream.println(line);
	}
}
