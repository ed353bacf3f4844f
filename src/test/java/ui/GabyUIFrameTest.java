/*
 * Checks that the frame from FrameFixture has the expected window title, and that its first tabbed
 * pane, found by walking the component tree, lists five tab titles in order.
 */
package ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JTabbedPane;

import org.junit.Test;

public class GabyUIFrameTest {

	@Test
	public void mainOpensTheFrameWithItsFiveTabs() throws Exception {
		GabyUIFrame frame = FrameFixture.frame();
		ArrayList<String> titles = FrameFixture.onEdt(() -> {
			JTabbedPane tabs = findTabs(frame.getContentPane());
			ArrayList<String> names = new ArrayList<String>();
			for (int k = 0; k < tabs.getTabCount(); k++) {
				names.add(tabs.getTitleAt(k));
			}
			return names;
		});
		assertEquals("Quantillion", frame.getTitle());
		assertEquals("[Level configuration settings, Structure geometry, Input pulse sequence, Boundary conditions, Results]",
				titles.toString());
	}

	/**
	 * Searches the container's children depth first and returns the first JTabbedPane met in
	 * component order, or null when none is nested below.
	 */
	private static JTabbedPane findTabs(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTabbedPane) {
				return (JTabbedPane) c;
			}
			if (c instanceof Container) {
				JTabbedPane tabs = findTabs((Container) c);
				if (tabs != null) {
					return tabs;
				}
			}
		}
		return null;
	}
}
