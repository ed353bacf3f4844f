/*
 * Builds a document-modal dialog with a scrollable text pane above a right-aligned OK button.
 * Callers fill the pane with setText, show the dialog, and read the edited text back with getText
 * once it closes.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * This class implements the dialog for editing a comment.
 */
public class CommentsDialog extends JDialog
{
	private Color backgroundColor = new Color(0, 64,128);
	private Color backgroundColor2 = new Color(0, 77,153);
	private Color backgroundColorLight = new Color(128, 191,255);
	private Color fontColorLight =  new Color(255,255,230);
	private Color fontColorDark =  new Color(0, 64,128);	
	private Color graphBackground = new Color(204, 230, 255);

	/**
	 * Public, so callers can reach the pane directly; setText and getText are thin wrappers around
	 * it.
	 */
	public JTextPane textPane = null;

	/**
	 * Create the dialog.
	 */
	public CommentsDialog(JFrame parent, String title)
	{
		// DOCUMENT_MODAL blocks input to the parent's document windows while the dialog shows, so
		// a setVisible(true) call returns only after OK hides it.
		super(parent, title, Dialog.ModalityType.DOCUMENT_MODAL);
		
		setBounds(100, 100, 450, 300);	
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(backgroundColor);
		
		textPane = new JTextPane();	
		textPane.setBackground(graphBackground);			
		JScrollPane scrollPane = new JScrollPane(textPane);
		// With no constraint, BorderLayout puts the scroll pane in CENTER, so it takes all space
		// the button row leaves.
		getContentPane().add(scrollPane);
				
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBackground(backgroundColor);
			
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			JDarkButton okButton = new JDarkButton("OK");
			okButton.setPreferredSize(new Dimension(90, 30));
			
			okButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Hiding and disposing leaves the text pane and its text reachable, so getText
					// still works after the dialog has closed.
					setVisible(false);
					dispose();		
				}
			});
			buttonPane.add(okButton);
		}		
	}

	public void setText(String text)
	{
		textPane.setText(text);
	}

	/**
	 * Get the content of the text pane
	 * 
	 * @return the text panes text
	 */
	public String getText()
	{
		return textPane.getText();
	}

}
