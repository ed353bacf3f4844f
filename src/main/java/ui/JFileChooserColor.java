package ui;

import java.awt.Color;

import javax.swing.JFileChooser;

/**
 * File chooser in the dark blue colors of the program's dialogs
 *
 */
@SuppressWarnings("serial")
public class JFileChooserColor extends JFileChooser {

	private Color backgroundColor = new Color(0, 64, 128);
	private Color fontColorLight = new Color(255, 255, 230);

	public JFileChooserColor() {
		// Set in the constructor so every chooser opens in these colors without each caller
		// setting them.
		setBackground(backgroundColor);
		setForeground(fontColorLight);
	}
}
