/*
 * Runs the frame's whole calculation path against the external solver program. A helper builds a
 * four-level, one-layer project. Start calculations writes execdata.txt into the program directory
 * and launches the process. The tests then poll the file system and the process list until step
 * files appear or the run ends. Update reads the saved step files through the frame's worker into
 * the Results buffers. Stop calcs and Continue calcs are checked by the step files found
 * afterwards.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JProgressBar;

import org.junit.Test;

/** Start calculations, the solver stand-in, and the Results tab */
public class SolverTest {

	private static int projects = 0;

	/**
	 * New config with four levels, one layer and a monitor point; an active layer adds its first and last point.
	 * Returns the project folder.
	 */
	static File newProject(GabyUIFrame frame, boolean active) throws Exception {
		File base = Files.createTempDirectory("projects").toFile();
		String name = "project" + (++projects);
		FrameFixture.clickAnswering("New config", name, base.getPath());
		FrameFixture.onEdt(() -> {
			FrameFixture.find(frame, JComboBox.class, "2").setSelectedItem("4");
			// New config keeps the constants: a test before may have continued from a later step
			frame.getConstantsTableModel().setValueAt("0", 3, 1);
			return null;
		});
		FrameFixture.clickAnswering("Add layer");
		GeometryData layer = frame.geometryHelper.getGeometryMap().values().iterator().next();
		layer.setSpatialPoint(layer.new SpatialPointsPair(1, 100, 0, 101, 100), 0);
		if (active) {
			ArrayList<ArrayList<Double>> populations = layer.getInitialPopulationProfile();
			// A first population value of 1.0 makes the layer active. The passive variant leaves
			// the profile as New config made it.
			populations.get(0).set(0, 1.0);
			layer.setInitialPopulationProfile(populations);
		}
		return new File(base, name);
	}

	/** A new project whose calculation has run to its last saved step */
	static File solvedProject(GabyUIFrame frame, boolean active) throws Exception {
		File project = newProject(frame, active);
		FrameFixture.clickAnswering("Start calculations", (String) null);
		// LAST_T1 is the T1 file of step 300, the last of three saved steps, so returning here
		// means the run has finished.
		waitFor(frame, new File(project, LAST_T1));
		return project;
	}

	/** Waits until the solver has written the file and has ended */
	static void waitFor(GabyUIFrame frame, File file) throws Exception {
		// Polls every 100 ms for at most 600 rounds, about a minute, while the file is missing or
		// a solver process is still listed. It fails only if the file never appears.
		for (int k = 0; k < 600 && (!file.exists() || running(frame)); k++) {
			Thread.sleep(100);
		}
		assertTrue(file.getPath(), file.exists());
	}

	/** Presses Update and waits for its worker: the progress bar is full when it has read every result file */
	static void update(GabyUIFrame frame) throws Exception {
		JProgressBar progress = frame.progressBar_resultProcess;
		FrameFixture.onEdt(() -> {
			// The bar is zeroed first, so a full bar afterwards can only come from this Update.
			progress.setValue(0);
			return null;
		});
		FrameFixture.click("Update");
		// Reads the private taskWorker field by reflection. Calling get with a 10 second timeout
		// blocks until the work ends, or else throws TimeoutException.
		Field worker = GabyUIFrame.class.getDeclaredField("taskWorker");
		worker.setAccessible(true);
		((DownloadResultWorker) worker.get(frame)).get(10, TimeUnit.SECONDS);
		assertEquals(progress.getMaximum(), progress.getValue());
	}

	/** Update with no step selected lists the saved steps */
	static List<String> listSteps(GabyUIFrame frame) throws Exception {
		update(frame);
		return FrameFixture.onEdt(() -> {
			List<String> items = new ArrayList<String>();
			for (int k = 0; k < frame.comboBox_time_select.getItemCount(); k++) {
				items.add((String) frame.comboBox_time_select.getItemAt(k));
			}
			return items;
		});
	}

	static List<String> execData(GabyUIFrame frame) throws Exception {
		return Files.readAllLines(new File(frame.programDirectory, "execdata.txt").toPath());
	}

	/**
	 * Step numbers in file names are zero padded to twelve digits, so step 300 becomes
	 * 000000000300.
	 */
	static final String LAST_T1 = "DiscardedResults/time1_Ex_000000000300.dat.gz";

	@Test
	public void startCalculationsWritesExecDataInOrderAndStartsTheSolver() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		File project = newProject(frame, true);
		FrameFixture.clickAnswering("Add layer");
		// With two plain layers, Start warns about a missing cavity layer, and the null answer
		// goes to that dialog.
		assertEquals(Arrays.asList("WARNING: WARNING: It appears that you did not define a cavity layer"),
				FrameFixture.clickAnswering("Start calculations", (String) null));

		List<String> lines = execData(frame);
		assertEquals(project.getPath() + "/Results", lines.get(0));
		assertEquals(project.getPath() + "/DiscardedResults", lines.get(1));
		assertEquals(project.getPath() + "/Continue", lines.get(2));
		assertEquals("4", lines.get(3));
		// Positions are counted from the Stability parameter line. Fifteen lines above it is the
		// pulse count, six below it is Accuracy, and the next four lines hold the active layer's
		// points.
		int constants = lines.indexOf("Stability parameter\t1.0");
		assertEquals("1", lines.get(constants - 4 - 11));			// one pulse, then its ten lines
		assertEquals("Accuracy\t1e-5", lines.get(constants + 6));
		// the active layer's first and last point around the monitor point
		assertEquals(Arrays.asList("3", "1", "101", "2235"), lines.subList(constants + 7, constants + 11));
		assertTrue(lines.get(constants + 11).endsWith("* delta Z and Locations of I_left1 and I_right1"));
		assertEquals("one row a sublayer", constants + 14, lines.size());

		waitFor(frame, new File(project, LAST_T1));
		RunDialog run = null;
		// Takes the last open RunDialog, then polls its output pane for about five seconds until
		// all three saved-step lines show.
		for (Window window : Window.getWindows()) {
			if (window instanceof RunDialog) {
				run = (RunDialog) window;
			}
		}
		String shown = "";
		for (int k = 0; k < 50 && !shown.contains("saved step 100\nsaved step 200\nsaved step 300\n"); k++) {
			Thread.sleep(100);
			shown = FrameFixture.onEdt(run.textPaneProcessOutput::getText);
		}
		assertTrue(shown, shown.contains("saved step 100\nsaved step 200\nsaved step 300\n"));
	}

	@Test
	public void updateReadsTheResultFilesIntoTheFivePanels() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		solvedProject(frame, true);

		List<String> steps = listSteps(frame);
		FrameFixture.onEdt(() -> {
			frame.comboBox_time_select.setSelectedItem("300");
			return null;
		});
		update(frame);
		FrameFixture.onEdt(() -> {
			frame.comboBox_spatialPointZ1.setSelectedIndex(1);
			return null;
		});
		assertEquals(Arrays.asList("100", "200", "300"), steps);
		assertFalse(frame.dataBufferThreeRaw.getTime1_Ex(500).isEmpty());		// T1
		assertFalse(frame.dataBufferThreeRaw.getTime2_Ey(500).isEmpty());		// T2
		assertEquals(100, frame.dataBufferThreeRaw.getTime1_Ex(100).size());	// one min/max pair a drawn column
		assertFalse(frame.dataBufferThreeRaw.getTime_rho11_z(0, 500).isEmpty());	// Z1, Z2
		assertFalse(frame.dataBufferThreeRaw.getEx_z().isEmpty());				// Space
		assertEquals(3, frame.dataBufferThreeRaw.getU().size());

		// a new project with fewer monitor points: Update keeps the selections that still stand
		FrameFixture.onEdt(() -> {
			frame.comboBox_spatialPointZ1.setSelectedIndex(3);
			frame.comboBox_spatialPointZ2.setSelectedIndex(1);
			return null;
		});
		solvedProject(frame, false);
		listSteps(frame);
		// Z2 index 1 still exists in the new project, so it stays selected.
		assertEquals(1, frame.comboBox_spatialPointZ2.getSelectedIndex());
	}

	@Test
	public void stopCalcsEndsTheSolverAndUpdateListsTheFinishedSteps() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		File project = newProject(frame, false);
		FrameFixture.clickAnswering("Start calculations", (String) null);
		assertTrue(running(frame));
		// stop while the solver writes the second step's files
		File first = new File(project, "DiscardedResults/time1_Ex_000000000100.dat.gz");
		File results = new File(project, "Results");
		// Polls every 5 ms for up to 6000 rounds, about 30 seconds. It stops once the step 100 T1
		// file exists and a .tmp file is in Results, or once the last step's file exists.
		for (int k = 0; k < 6000 && !new File(project, LAST_T1).exists()
				&& !(first.exists() && results.list((folder, name) -> name.endsWith(".tmp")).length > 0); k++) {
			Thread.sleep(5);
		}
		FrameFixture.click("Stop calcs");
		// Half a second lets the process end before it is checked. The first listed step is then
		// 100, finished before the stop.
		Thread.sleep(500);
		assertFalse(running(frame));
		assertEquals("100", listSteps(frame).get(0));
	}

	static boolean running(GabyUIFrame frame) {
		// A run counts as active while any process description contains quantillion.exe.
		return frame.getRunningProcesses().stream().anyMatch(p -> p.contains("quantillion.exe"));
	}

	@Test
	public void continueCalcsCopiesTheSelectedStepAndStartsTheSolverAgain() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		File project = solvedProject(frame, false);
		listSteps(frame);
		FrameFixture.onEdt(() -> {
			frame.comboBox_time_select.setSelectedItem("200");
			return null;
		});
		FrameFixture.click("Stop calcs");
		FrameFixture.clickAnswering("Continue calcs", (String) null);

		// Continuing from step 200 places that step's field and its time file for steps 101 to 200
		// in Continue. It writes start time 200 into execdata, and the resumed run reaches step
		// 500.
		waitFor(frame, new File(project, "DiscardedResults/time1_Ex_000000000500.dat.gz"));
		assertTrue(new File(project, "Continue/Ex_z000000000200.dat.gz").exists());
		assertTrue(new File(project, "Continue/time_Ex_z000000000101_000000000200.dat.gz").exists());
		assertTrue(execData(frame).contains("Simulation start time in steps\t200"));
	}

	@Test
	public void continueWithNoStepSelectedStartsNothing() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		newProject(frame, false);
		FrameFixture.click("Stop calcs");
		// No Update has listed any step, so Continue only warns and no solver process starts.
		assertEquals(Arrays.asList("WARNING: First you must select the time to continue."),
				FrameFixture.clickAnswering("Continue calcs", (String) null));
		assertFalse(running(frame));
	}
}
