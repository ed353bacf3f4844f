/*
 * These tests drive a GabyUIFrame through FrameFixture. They click buttons by their text, answer
 * dialogs with given strings and run component work on the event thread, then check the frame's
 * models and fields. Almost every test starts with newConfig, which creates the project in a fresh
 * temporary folder. The tests then find components by their shown text or by the label in front of
 * them, and commit edits by posting action events or by calling focus listeners directly. The save
 * test writes every file in PROJECT_FILES and reopens the project. The same test then deletes one
 * of those files and expects the reopen to be refused.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

/** Project files, level configuration, level diagram, geometry and boundary conditions */
public class ProjectTest {

	/**
	 * These are the files a saved project must contain. The save test checks that each one exists,
	 * and deleting any one of them makes Open refuse the project.
	 */
	static final List<String> PROJECT_FILES = Arrays.asList(GabyUIFrame.configurationBaseFile,
			GabyUIFrame.levelConfigurationFile, GabyUIFrame.deltasFile, GabyUIFrame.energiesFile,
			GabyUIFrame.energyValuesFile, GabyUIFrame.unitsFile, GabyUIFrame.transverseDephasingFile,
			GabyUIFrame.longitudialRelaxationFile, GabyUIFrame.generalConstantsFile,
			GabyUIFrame.allowedTransitionsFile, GabyUIFrame.geometryConfigurationFile, GabyUIFrame.dipoleMomentsFile,
			GabyUIFrame.inputPulseSwquenceFile, GabyUIFrame.boundaryConditionsFile);

	/**
	 * This counter is static and is incremented before use, so the first project is named config1
	 * and every later one gets a new name.
	 */
	static int projects = 0;

	static File newConfig(GabyUIFrame frame) throws Exception {
		File base = Files.createTempDirectory("projects").toFile();
		String name = "config" + (++projects);
		// The New config dialogs are answered with the name and then the base folder. The returned
		// File is the project folder the frame is expected to create there.
		FrameFixture.clickAnswering("New config", name, base.getPath());
		return new File(base, name);
	}

	static void chooseLevels(GabyUIFrame frame, String levels) throws Exception {
		FrameFixture.onEdt(() -> {
			// The levels combo box is found by the text "2", the level count a fresh config starts
			// with.
			FrameFixture.find(frame, JComboBox.class, "2").setSelectedItem(levels);
			return null;
		});
	}

	/** Layers in the geometry map, whose keys are "layer:sublayer" */
	static long layers(GabyUIFrame frame) {
		// Only the layer part of each key is kept, so 00002:00001 and 00002:00002 count as one
		// layer.
		return frame.geometryHelper.getGeometryMap().keySet().stream().map(key -> key.split(":")[0]).distinct().count();
	}

	static JTextField fieldShowing(GabyUIFrame frame, String text) {
		// The first text field whose text equals the given string is returned, and null when there
		// is none.
		for (JTextField field : FrameFixture.findAll(frame, JTextField.class)) {
			if (text.equals(field.getText())) {
				return field;
			}
		}
		return null;
	}

	/** The component that follows the label of that text, as a user finds a field */
	static <T> T next(GabyUIFrame frame, String label, Class<T> type) {
		for (JLabel shown : FrameFixture.findAll(frame, JLabel.class)) {
			if (label.equals(shown.getText())) {
				Container parent = shown.getParent();
				// This takes the label's next sibling in the same parent. A label that is last
				// throws, a component of another type fails the cast, and null means no label had
				// that text.
				return type.cast(parent.getComponent(Arrays.asList(parent.getComponents()).indexOf(shown) + 1));
			}
		}
		return null;
	}

	static void loseFocus(JTextField field) {
		// Every focus listener is called directly, so the field's validation runs without real
		// focus moving.
		for (FocusListener listener : field.getFocusListeners()) {
			listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		}
	}

	@Test
	public void newConfigCreatesTheProjectFoldersAndResetsTheModels() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		newConfig(frame);
		chooseLevels(frame, "5");
		FrameFixture.onEdt(() -> {
			InputPulseTest.choosePulses(frame, 2, 0);
			InputPulseTest.edit(frame, 1, "0.7", "10.0", "0.0");
			InputPulseTest.apply(frame);
			return null;
		});
		// The second config is created after 5 levels and two pulses were set. The checks below
		// show that it starts again from the defaults.
		File project = newConfig(frame);
		for (String folder : new String[] { "Results", "DiscardedResults", "Continue" }) {
			assertTrue(folder, new File(project, folder).isDirectory());
		}
		assertEquals(2, (int) frame.getNumberLevels());
		// The dipole table has one row more than the level count: 2 levels give 3 rows, and 16
		// give 17.
		assertEquals(3, frame.getDipoleMomentsModel().getRowCount());
		assertEquals(0.0, frame.inputPulseSequence.getInputPulse(0).getCenterWavelength(), 0.0);
		// A reset leaves one pulse applied and a centre wavelength of 0.0 in the field.
		assertEquals("1 0.0", frame.inputPulseSequence.getNumberOfPulsesApplied() + " " + frame.textField_cwnterWavelength.getText());
	}

	@Test
	public void savedProjectOpensWithItsValuesAndAnIncompleteOneIsRefused() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		File project = newConfig(frame);
		chooseLevels(frame, "3");
		FrameFixture.clickAnswering("Add layer");
		FrameFixture.clickAnswering("Add layer");
		FrameFixture.onEdt(() -> {
			// the Structure geometry tab draws the new layers
			JTabbedPane tabs = FrameFixture.find(frame, JTabbedPane.class);
			tabs.setSelectedIndex(1);
			tabs.setSelectedIndex(0);
			// Setting the density alone is not enough; posting an action event on the field that
			// shows it commits the value.
			frame.setResonantDipolesDensity("2.5e23");
			fieldShowing(frame, "2.5e23").postActionEvent();
			InputPulseTest.choosePulses(frame, 1, 0);
			InputPulseTest.edit(frame, 2, "0.9", "30.0", "0.0");
			InputPulseTest.apply(frame);
			frame.comboBox_left_bound.setSelectedIndex(1);
			frame.textField_reflectionCoefficientLeft.setText("0.4");
			loseFocus(frame.textField_reflectionCoefficientLeft);
			// The comment is written straight into the data of layer 1, sublayer 1, so saving must
			// carry it to disk.
			frame.geometryHelper.getGeometryMap().get("00001:00001").setComments("first\n");
			return null;
		});
		FrameFixture.clickAnswering("Save");
		for (String file : PROJECT_FILES) {
			assertTrue(file, new File(project, file).exists());
		}

		// The open config is reset to the defaults first, so the checked values can only come from
		// the saved files.
		newConfig(frame);
		assertEquals(2, (int) frame.getNumberLevels());
		frame.setResonantDipolesDensity("5.65884e23");		// as at the start
		FrameFixture.clickAnswering("Open", project.getPath());
		// The density comes back as 2.5E23, not in the form it was typed.
		assertEquals("2.5E23", frame.getResonantDipolesDensity());
		assertEquals(3, (int) frame.getNumberLevels());
		assertEquals(2L, layers(frame));
		assertEquals(0.9, frame.inputPulseSequence.getInputPulse(0).getCenterWavelength(), 0.0);
		assertEquals(InputPulse.PulseShape.GaussianPulse, frame.inputPulseSequence.getInputPulse(0).getPulseShape());
		assertEquals(1, frame.comboBox_left_bound.getSelectedIndex());
		assertEquals("0.4", frame.textField_reflectionCoefficientLeft.getText());
		assertEquals("first\n", frame.geometryHelper.getGeometryMap().get("00001:00001").getComments());

		// Removing one required file is enough to make the project invalid.
		new File(project, GabyUIFrame.dipoleMomentsFile).delete();
		// The last answer is null, and the last dialog text returned is the refusal message.
		List<String> titles = FrameFixture.clickAnswering("Open", project.getPath(), null);
		assertEquals("Open project: This is not a valid configuration project. There are missing files in the project.", titles.get(titles.size() - 1));
		// the refused project leaves the open one as it was
		assertEquals(2L, layers(frame));
		assertEquals(0.9, frame.inputPulseSequence.getInputPulse(0).getCenterWavelength(), 0.0);
	}

	@Test
	public void everyTableFollowsTheNumberOfLevelsUpToTheLastItem() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		newConfig(frame);
		FrameFixture.onEdt(() -> {
			JComboBox<?> levels = FrameFixture.find(frame, JComboBox.class, "2");
			// The last item of the levels box is 16 levels, and both level-sized tables follow it
			// to 17 rows.
			levels.setSelectedIndex(levels.getItemCount() - 1);
			return null;
		});
		assertEquals(16, (int) frame.getNumberLevels());
		assertEquals(17, frame.getDipoleMomentsModel().getRowCount());
		assertEquals(17, frame.getAllowedTransitionsModel().getRowCount());
		chooseLevels(frame, "2");
		assertEquals(3, frame.getDipoleMomentsModel().getRowCount());
	}

	@Test
	public void malformedNumbersAreRefusedWithTheirMessage() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		newConfig(frame);
		FrameFixture.onEdt(() -> {
			frame.setResonantDipolesDensity("1,5e23");
			return null;
		});
		JTextField density = FrameFixture.onEdt(() -> fieldShowing(frame, "1,5e23"));
		// A comma is not a valid decimal separator here, so the dialog repeats the parser's
		// message for the input.
		assertEquals(Arrays.asList("Wrong number value: For input string: \"1,5e23\""), FrameFixture.answering(density::postActionEvent, (String) null));

		frame.textField_reflectionCoefficientLeft.setText("1.5");
		// 1.5 lies outside the open range (0.0, 1.0) for the left reflection coefficient.
		assertEquals(Arrays.asList("Value out of range error: The value of left reflection coefficient is out of range\n\n"
				+ "The value must be in the range (0.0, 1.0)"),
				FrameFixture.answering(() -> loseFocus(frame.textField_reflectionCoefficientLeft), (String) null));
		FrameFixture.onEdt(() -> {
			frame.textField_reflectionCoefficientLeft.setText("0");
			loseFocus(frame.textField_reflectionCoefficientLeft);
			return null;
		});
	}

	/** The n-th button of that text: the level table's + / - come before the energy table's */
	static void click(GabyUIFrame frame, String text, int n) throws Exception {
		FrameFixture.onEdt(() -> {
			// The button's mouseClicked handler is called directly with a null event.
			FrameFixture.button(frame, text, n).mouseClicked(null);
			return null;
		});
	}

	@Test
	public void levelAndEnergyTablesGrowAndShrinkWithTheirButtons() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		newConfig(frame);
		// With 2 levels, two clicks on the level table's + fill it, and a third row is refused
		// with a warning.
		click(frame, "+", 0);
		click(frame, "+", 0);
		assertEquals(2, frame.levelConfigrationModel.getRowCount());
		assertEquals(Arrays.asList("Warning: You cannot add more energies than the number of levels."), FrameFixture.answering(() -> frame.levelConfigrationModel.addRow(), (String) null));
		click(frame, "-", 0);
		assertEquals(1, frame.levelConfigrationModel.getRowCount());

		click(frame, "+", 1);
		assertEquals(1, frame.energySeparationModel.getRowCount());
		// The energy table's - needs a selected row: with none selected it only shows a message,
		// and the row count stays at 1.
		assertEquals(Arrays.asList("Message: Please select a row."),
				FrameFixture.answering(() -> FrameFixture.button(frame, "-", 1).mouseClicked(null), (String) null));
		assertEquals(1, frame.energySeparationModel.getRowCount());
	}

	@Test
	public void levelDiagramIsSolvedAndTheButtonTurnsToBackAndBack() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		newConfig(frame);
		chooseLevels(frame, "3");
		FrameFixture.onEdt(() -> {
			// There are three level rows for the 3 chosen levels. The two separations set levels 2
			// and 3 apart from level 1, by 12.3 and 24.6.
			for (int k = 0; k < 3; k++) {
				frame.levelConfigrationModel.addRow();
			}
			String[] separations = { "h\u03c92-h\u03c91", "h\u03c93-h\u03c91" };
			for (int k = 0; k < 2; k++) {
				frame.energySeparationModel.addRow();
				frame.energySeparationModel.setValueAt(separations[k], k, 1);
				frame.energySeparationModel.setValueAt(12.3 * (k + 1), k, 2);
			}
			return null;
		});
		FrameFixture.click("Show Level Diagram");
		// The button text is polled for up to 50 × 100 ms = 5 s until it changes to Back.
		for (int k = 0; k < 50 && !"Back".equals(frame.btnShowDiagram.getText()); k++) {
			Thread.sleep(100);
		}
		assertEquals("Back", frame.btnShowDiagram.getText());
		// a problem in the data or the solution would show a dialog
		FrameFixture.answering(() -> {});
		// Clicking Back restores the button's original text.
		FrameFixture.click("Back");
		assertEquals("Show Level Diagram", frame.btnShowDiagram.getText());
	}

	@Test
	public void geometryButtonsChangeTheLayers() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		newConfig(frame);
		FrameFixture.onEdt(() -> {
			// the user enters the Wavelength [nm] first
			next(frame, "Wavelength [nm]", JTextField.class).postActionEvent();
			return null;
		});
		FrameFixture.clickAnswering("Add layer");
		FrameFixture.clickAnswering("Add layer");
		assertEquals(2L, layers(frame));
		// Insert layer adds a third layer and Remove layer/sublayer takes one away, which leaves
		// two.
		FrameFixture.clickAnswering("Insert layer");
		assertEquals(3L, layers(frame));
		FrameFixture.clickAnswering("Remove layer/sublayer");
		assertEquals(2L, layers(frame));
		FrameFixture.clickAnswering("Add sublayers");
		FrameFixture.clickAnswering("Insert sublayer");
		// Add sublayers followed by Insert sublayer leaves layer 2 with three sublayers.
		assertEquals("[00001:00001, 00002:00001, 00002:00002, 00002:00003]", frame.geometryHelper.getGeometryMap().keySet().toString());
		FrameFixture.onEdt(() -> {
			// This selects layer 2 and sublayers 1 to 1, with the second item in both multiplier
			// boxes, as input to Repeat and Repeat All.
			next(frame, "Layer", JComboBox.class).setSelectedIndex(1);
			next(frame, "Sublayer From: ", JTextField.class).setText("1");
			next(frame, "To: ", JTextField.class).setText("1");
			next(frame, "X", JComboBox.class).setSelectedIndex(1);
			next(frame, " X ", JComboBox.class).setSelectedIndex(1);
			return null;
		});
		FrameFixture.clickAnswering("Repeat");
		FrameFixture.clickAnswering("Repeat All");
		Map<String, GeometryData> geometry = frame.geometryHelper.getGeometryMap();
		// After Repeat and Repeat All the map holds 9 entries.
		assertEquals(9, geometry.size());
		// Repeated sublayers must be separate GeometryData objects, so editing one does not change
		// its copies.
		assertNotSame(geometry.get("00002:00001"), geometry.get("00002:00005"));

		// removing as many sublayers as the layer holds, from its second one, keeps the layer after it
		FrameFixture.clickAnswering("Add layer");
		FrameFixture.onEdt(() -> {
			next(frame, "Layer", JComboBox.class).setSelectedIndex(1);
			next(frame, "Sub-layer", JComboBox.class).setSelectedIndex(1);
			// The eighth multiplier item, applied from sublayer 2, sets how many sublayers Remove
			// deletes.
			next(frame, "multiply by", JComboBox.class).setSelectedIndex(7);
			return null;
		});
		FrameFixture.clickAnswering("Remove layer/sublayer");
		assertEquals("[00001:00001, 00002:00001, 00003:00001]", frame.geometryHelper.getGeometryMap().keySet().toString());
		// The Comments button opens a single dialog titled Comments, which is answered with null.
		assertEquals(Arrays.asList("Comments"), FrameFixture.clickAnswering("Comments", (String) null));
	}
}
