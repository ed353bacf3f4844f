package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Test;

/** Start calculations, the solver stand-in, and the Results tab */
public class SolverTest {

	private static int projects = 0;

	/** New config with four levels, one layer and a monitor point; returns the project folder */
	static File newProject(GabyUIFrame frame) throws Exception {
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
		return new File(base, name);
	}

	/** A new project whose calculation has run to its last saved step */
	static File solvedProject(GabyUIFrame frame) throws Exception {
		File project = newProject(frame);
		FrameFixture.clickAnswering("Start calculations", (String) null);
		waitFor(frame, new File(project, LAST_T1));
		return project;
	}

	/** Waits until the solver has written the file and has ended */
	static void waitFor(GabyUIFrame frame, File file) throws Exception {
		for (int k = 0; k < 600 && (!file.exists() || running(frame)); k++) {
			Thread.sleep(100);
		}
		assertTrue(file.getPath(), file.exists());
	}

	/** Update reads the Z1/Z2 series of the monitor points last */
	static void waitForResults(GabyUIFrame frame) throws Exception {
		for (int k = 0; k < 100; k++) {
			try {
				if (!frame.dataBufferThreeRaw.getTime_rho44_z(0, 500).isEmpty()) {
					return;
				}
			} catch (RuntimeException e) {
				// not read yet
			}
			Thread.sleep(100);
		}
	}

	/** Update with no step selected lists the saved steps */
	static List<String> listSteps(GabyUIFrame frame) throws Exception {
		FrameFixture.click("Update");
		for (int k = 0; k < 100 && frame.comboBox_time_select.getItemCount() < 3; k++) {
			Thread.sleep(100);
		}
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

	static final String LAST_T1 = "DiscardedResults/time1_Ex_000000000300.dat.gz";

	@Test
	public void startCalculationsWritesExecDataInOrderAndStartsTheSolver() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		File project = newProject(frame);
		assertEquals(Arrays.asList("WARNING: WARNING: It appears that you did not define a cavity layer"),
				FrameFixture.clickAnswering("Start calculations", (String) null));

		List<String> lines = execData(frame);
		assertEquals(project.getPath() + "/Results", lines.get(0));
		assertEquals(project.getPath() + "/DiscardedResults", lines.get(1));
		assertEquals(project.getPath() + "/Continue", lines.get(2));
		assertEquals("4", lines.get(3));
		int constants = lines.indexOf("Stability parameter\t1.0");
		assertEquals("1", lines.get(constants - 4 - 11));			// one pulse, then its ten lines
		assertEquals("Accuracy\t1e-5", lines.get(constants + 6));
		assertEquals(Arrays.asList("1", "101"), lines.subList(constants + 7, constants + 9));
		assertTrue(lines.get(constants + 9).endsWith("* delta Z and Locations of I_left1 and I_right1"));

		waitFor(frame, new File(project, LAST_T1));
	}

	@Test
	public void updateReadsTheResultFilesIntoTheFivePanels() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		solvedProject(frame);

		List<String> steps = listSteps(frame);
		FrameFixture.onEdt(() -> {
			frame.comboBox_time_select.setSelectedItem("300");
			return null;
		});
		FrameFixture.click("Update");
		waitForResults(frame);
		FrameFixture.onEdt(() -> {
			frame.comboBox_spatialPointZ1.setSelectedIndex(1);
			return null;
		});
		assertEquals(Arrays.asList("100", "200", "300"), steps);
		assertFalse(frame.dataBufferThreeRaw.getTime1_Ex(500).isEmpty());		// T1
		assertFalse(frame.dataBufferThreeRaw.getTime2_Ey(500).isEmpty());		// T2
		assertFalse(frame.dataBufferThreeRaw.getTime_rho11_z(0, 500).isEmpty());	// Z1, Z2
		assertFalse(frame.dataBufferThreeRaw.getEx_z().isEmpty());				// Space
		assertEquals(3, frame.dataBufferThreeRaw.getU().size());
	}

	@Test
	public void stopCalcsEndsTheSolver() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		newProject(frame);
		FrameFixture.clickAnswering("Start calculations", (String) null);
		assertTrue(running(frame));
		FrameFixture.click("Stop calcs");
		Thread.sleep(500);
		assertFalse(running(frame));
	}

	static boolean running(GabyUIFrame frame) {
		return frame.getRunningProcesses().stream().anyMatch(p -> p.contains("quantillion.exe"));
	}

	@Test
	public void continueCalcsCopiesTheSelectedStepAndStartsTheSolverAgain() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		File project = solvedProject(frame);
		listSteps(frame);
		FrameFixture.onEdt(() -> {
			frame.comboBox_time_select.setSelectedItem("200");
			return null;
		});
		FrameFixture.click("Stop calcs");
		FrameFixture.clickAnswering("Continue calcs", (String) null);

		waitFor(frame, new File(project, "DiscardedResults/time1_Ex_000000000500.dat.gz"));
		assertTrue(new File(project, "Continue/Ex_z000000000200.dat.gz").exists());
		assertTrue(execData(frame).contains("Simulation start time in steps\t200"));
	}

	@Test
	public void continueWithNoStepSelectedStartsNothing() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		newProject(frame);
		FrameFixture.click("Stop calcs");
		assertEquals(Arrays.asList("WARNING: First you must select the time to continue."),
				FrameFixture.clickAnswering("Continue calcs", (String) null));
		assertFalse(running(frame));
	}
}
