/*
 * Drives the frame's input pulse controls and checks how pulse values move between the form fields
 * and the pulse sequence. The static helpers choosePulses and edit only set widgets. A test calls
 * them, presses Apply or Cancel, and then reads the fields or the sequence back. ProjectTest
 * reuses the same helpers.
 */
package ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;


public class InputPulseTest {

	/**
	 * The number argument is one based (2 selects index 1), while selected is the zero-based index
	 * of the pulse shown in the form.
	 */
	public static void choosePulses(GabyUIFrame frame, int number, int selected) {
		frame.setInputPulseChanged(false);
		// a resonant transition with a dipole moment, else Apply asks for one
		frame.getDipoleMomentsModel().setValueAt(1e-29, 1, 2);
		frame.comboBoxNumberOfPulses.setSelectedIndex(number - 1);
		frame.comboBoxPulseNumber.setSelectedIndex(selected);
	}

	/** Presses Apply, which stores the fields into the selected pulse */
	public static void apply(GabyUIFrame frame) {
		FrameFixture.button(frame, "Apply").mouseClicked(null);
	}

	public static void edit(GabyUIFrame frame, int shape, String wavelength, String duration, String variance) {
		frame.comboBox_pulseShape.setSelectedIndex(shape);
		frame.textField_cwnterWavelength.setText(wavelength);
		frame.textField_pulse_duration.setText(duration);
		frame.textFieldVariance.setText(variance);
	}

	@Test
	public void choosingAPulseShowsItsValues() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		ProjectTest.newConfig(frame);
		String shown = FrameFixture.onEdt(() -> {
			choosePulses(frame, 2, 1);
			edit(frame, 2, "0.8", "50.0", "0.0");
			return null;
		});
		FrameFixture.click("Apply");
		shown = FrameFixture.onEdt(() -> {
			frame.comboBoxPulseNumber.setSelectedIndex(0);
			String first = frame.textField_cwnterWavelength.getText();
			frame.comboBoxPulseNumber.setSelectedIndex(1);
			return first + " " + frame.textField_cwnterWavelength.getText() + " " + frame.comboBox_pulseShape.getSelectedIndex()
					+ " " + frame.textField_frequence.getText();
		});
		// The first pulse was never edited, so it shows 0.0. The second shows the applied
		// wavelength 0.8, shape index 2 and a frequency field reading 375.000.
		assertEquals("0.0 0.8 2 375.000", shown);
		assertEquals(2, (int) frame.inputPulseSequence.getNumberOfPulsesApplied());
	}

	@Test
	public void applyStoresCancelRestoresAndEmptyFieldsKeepTheirValue() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		FrameFixture.onEdt(() -> {
			choosePulses(frame, 1, 0);
			edit(frame, 4, "1.5", "", "");
			return null;
		});
		FrameFixture.click("Apply");
		// The duration and variance fields were left empty, yet Apply still stores the pulse and
		// the variance stays 0.0.
		InputPulse pulse = frame.inputPulseSequence.getInputPulse(0);
		assertEquals(InputPulse.PulseShape.GaussianWhiteNoise, pulse.getPulseShape());
		assertEquals(1.5, pulse.getCenterWavelength(), 0.0);
		assertEquals(0.0, pulse.getVariance(), 0.0);

		FrameFixture.onEdt(() -> {
			edit(frame, 0, "2.5", "", "7");
			return null;
		});
		// Cancel puts the stored shape 4 and wavelength 1.5 back into the form, and the pulse
		// object itself still holds 1.5.
		FrameFixture.click("Cancel");
		String shown = FrameFixture.onEdt(() -> frame.comboBox_pulseShape.getSelectedIndex() + " " + frame.textField_cwnterWavelength.getText());
		assertEquals("4 1.5", shown);
		assertEquals(1.5, pulse.getCenterWavelength(), 0.0);
	}
}
