package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;


public class InputPulseTest {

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
		InputPulse pulse = frame.inputPulseSequence.getInputPulse(0);
		assertEquals(InputPulse.PulseShape.GaussianWhiteNoise, pulse.getPulseShape());
		assertEquals(1.5, pulse.getCenterWavelength(), 0.0);
		assertEquals(0.0, pulse.getVariance(), 0.0);

		FrameFixture.onEdt(() -> {
			edit(frame, 0, "2.5", "", "7");
			return null;
		});
		FrameFixture.click("Cancel");
		String shown = FrameFixture.onEdt(() -> frame.comboBox_pulseShape.getSelectedIndex() + " " + frame.textField_cwnterWavelength.getText());
		assertEquals("4 1.5", shown);
		assertEquals(1.5, pulse.getCenterWavelength(), 0.0);
	}

	@Test
	public void savedPulsesReadBackEqual() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		File dir = Files.createTempDirectory("pulses").toFile();
		String path = dir.getAbsolutePath() + "/";
		String[] saved = new String[2];
		FrameFixture.onEdt(() -> {
			choosePulses(frame, 2, 0);
			edit(frame, 1, "0.9", "20.0", "0.0");
			apply(frame);
			frame.comboBoxPulseNumber.setSelectedIndex(1);
			edit(frame, 4, "1.2", "0.0", "0.3");
			apply(frame);
			frame.inputPulseSequence.save(path);
			saved[0] = new String(Files.readAllBytes(new File(dir, GabyUIFrame.inputPulseSwquenceFile).toPath()));

			frame.comboBoxNumberOfPulses.setSelectedIndex(0);
			edit(frame, 0, "3.0", "1.0", "0.0");
			apply(frame);
			frame.inputPulseSequence.read(path);
			frame.inputPulseSequence.save(path);
			saved[1] = new String(Files.readAllBytes(new File(dir, GabyUIFrame.inputPulseSwquenceFile).toPath()));
			return null;
		});
		assertTrue(saved[0].startsWith("2\nSech|0.9|"));
		assertTrue(saved[0].contains("\nGaussianWhiteNoise|1.2|"));
		assertEquals(saved[0], saved[1]);
		assertEquals(InputPulse.PulseShape.Sech, frame.inputPulseSequence.getInputPulse(0).getPulseShape());
	}

	@Test
	public void pulsesAreWrittenIntoTheExecData() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		StringWriter text = new StringWriter();
		FrameFixture.onEdt(() -> {
			choosePulses(frame, 2, 0);
			edit(frame, 2, "0.8", "50.0", "0.0");
			apply(frame);
			PrintWriter out = new PrintWriter(text);
			frame.inputPulseSequence.saveExec(out, false);
			out.flush();
			return null;
		});
		String[] lines = text.toString().split("\n");
		assertEquals(1 + 2 * 10, lines.length);
		assertEquals("2", lines[0]);
		assertEquals("3", lines[1]);			// Gaussian pulse
		assertEquals("0", lines[2]);			// no pulse origin set
		assertEquals("0.8", lines[3]);
		assertEquals(5.0E-14, Double.parseDouble(lines[5]), 1e-20);
	}
}
