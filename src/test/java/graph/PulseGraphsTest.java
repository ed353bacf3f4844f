/*
 * Sets up a single pulse through the frame's input controls on the event thread, then calls
 * DrawFunctions directly on that pulse for the continuous wave, Gaussian and sech methods. It
 * checks that each curve is produced and that each spectrum peaks near 300 THz, which is c / λ for
 * a 1.0 µm wavelength.
 */
package graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;

import org.junit.Test;

import ui.FrameFixture;
import ui.GabyUIFrame;
import ui.InputPulse;
import ui.InputPulseTest;

public class PulseGraphsTest {

	@Test
	public void pulseGraphsAreComputedAndTheSpectrumPeaksAtTheCentreFrequency() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		FrameFixture.onEdt(() -> {
			InputPulseTest.choosePulses(frame, 1, 0);
			InputPulseTest.edit(frame, 0, "1.0", "100.0", "0.0");
			InputPulseTest.apply(frame);
			return null;
		});
		// The pulse is fetched only once, and the later DrawFunctions calls use this same
		// reference after each further edit and apply.
		InputPulse pulse = frame.inputPulseSequence.getInputPulse(0);
		DrawFunctions functions = new DrawFunctions();

		ArrayList<Double> spectrum = new ArrayList<Double>();
		Amplitude amplitude = new Amplitude();
		assertNotNull(functions.calcCW_cosFourier(spectrum, 500, amplitude, pulse));
		// The peak bin is mapped linearly onto 0 to maxX, and it must lie within 300 / 32 = 9.375
		// THz of 300.
		assertEquals(300.0, amplitude.maxX * peakIndex(spectrum) / spectrum.size(), 300.0 / 32);
		// a sine's spectrum lies in the imaginary part
		ArrayList<Double> sinSpectrum = new ArrayList<Double>();
		functions.calcCW_sinFourier(sinSpectrum, 500, new Amplitude(), pulse);
		// The sine spectrum at the cosine's peak bin must match the cosine peak to within one
		// percent of that peak.
		assertEquals(spectrum.get(peakIndex(spectrum)), sinSpectrum.get(peakIndex(spectrum)), spectrum.get(peakIndex(spectrum)) / 100);

		ArrayList<Double> time = new ArrayList<Double>();
		assertNotNull(functions.calcCW_cos(time, 500, new Amplitude(), pulse));
		assertFalse(time.isEmpty());

		FrameFixture.onEdt(() -> {
			InputPulseTest.edit(frame, 2, "1.0", "100.0", "0.0");
			InputPulseTest.apply(frame);
			return null;
		});
		for (String name : new String[] { "calcGaussPulse_cos", "calcGaussPulse_cosLambda", "calcGaussPulse_cosFourier" }) {
			ArrayList<Double> curve = new ArrayList<Double>();
			// These are the names getFunctionsNames builds from the calcGaussPulse_ prefix with a
			// cosine, looked up with the four-parameter signature; a renamed method fails here
			// with NoSuchMethodException.
			assertNotNull(name, DrawFunctions.class.getMethod(name, ArrayList.class, int.class, Amplitude.class, InputPulse.class)
					.invoke(functions, curve, 500, new Amplitude(), pulse));
			assertFalse(name, curve.isEmpty());
		}
		ArrayList<Double> gaussSpectrum = new ArrayList<Double>();
		Amplitude gaussAmplitude = new Amplitude();
		functions.calcGaussPulse_cosFourier(gaussSpectrum, 500, gaussAmplitude, pulse);
		assertEquals(300.0, gaussAmplitude.maxX * peakIndex(gaussSpectrum) / gaussSpectrum.size(), 300.0 / 32);

		FrameFixture.onEdt(() -> {
			InputPulseTest.edit(frame, 1, "1.0", "100.0", "0.0");
			InputPulseTest.apply(frame);
			return null;
		});
		ArrayList<Double> sechSpectrum = new ArrayList<Double>();
		Amplitude sechAmplitude = new Amplitude();
		functions.calcSech_cosFourier(sechSpectrum, 500, sechAmplitude, pulse);
		assertEquals(300.0, sechAmplitude.maxX * peakIndex(sechSpectrum) / sechSpectrum.size(), 300.0 / 32);
	}

	private static int peakIndex(ArrayList<Double> data) {
		int peak = 0;
		// The strict comparison keeps the first of several equal maxima, and an empty list gives
		// 0.
		for (int k = 1; k < data.size(); k++) {
			if (data.get(k) > data.get(peak)) {
				peak = k;
			}
		}
		return peak;
	}
}
