/*
 * Builds a dialog with the given title and message. The message sits in a line-wrapping text area
 * inside a scroll pane on a dark blue panel, and a single centred OK button below hides and
 * releases the dialog. The constructor does all the layout, and main only opens a sample instance.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Shows a dialog with a message in dark blue colors
 *
 */
public class JOptionPaneColorMessage extends JDialog {

	/**
	 * Palette of colours: the constructor uses backgroundColor for every panel and the text area,
	 * and fontColorLight for the text.
	 */
	private Color backgroundColor  = new Color(0, 64, 128);
	private Color backgroundColor2 = new Color(0, 77, 153);
	private Color backgroundColorLight = new Color(128, 191, 255);
	private Color fontColorLight = new Color(255, 255, 230);
	private Color fontColorDark    = new Color(0, 64, 128);
	private Color graphBackground  = new Color(204, 230, 255);
	private final JPanel contentPanel = new JPanel();
	private JTextArea textArea = null;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Demo entry point: any exception raised while building or showing the dialog is printed
		// rather than propagated.
		try {
			JOptionPaneColorMessage dialog = new JOptionPaneColorMessage("Title", "Message");
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public JOptionPaneColorMessage(String title, String message) {
		// Initial position is 100,100 with a size of 450x200 pixels; long messages scroll instead
		// of growing the dialog.
		setBounds(100, 100, 450, 200);
		
		setTitle(title);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setBackground(backgroundColor);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		// Line wrapping lets the text reflow to the dialog width, so only vertical scrolling is
		// needed.
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setBackground(backgroundColor);
		textArea.setForeground(fontColorLight);
		textArea.setText(message);
		
		JScrollPane scrollPane = new JScrollPane(textArea);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		scrollPane.setBackground(backgroundColor);
		
		
		JPanel buttonPane = new JPanel();
		buttonPane.setBackground(backgroundColor);
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JDarkButton okButton = new JDarkButton("OK");
		okButton.setPreferredSize(new Dimension(90, 30));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding first removes the dialog from the screen, then dispose frees its native
				// window resources.
				setVisible(false);
				dispose();
			}
		});
		
		buttonPane.add(okButton);
		
	}

}
