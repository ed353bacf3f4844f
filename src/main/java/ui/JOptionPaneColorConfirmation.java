/*
 * Yes/no dialog in the dark blue scheme: the given message sits between an empty header row and a
 * row with two JDarkButtons. Yes sets response to true and No sets it to false, and either button
 * then hides and disposes the dialog. JOptionPaneColor.showYesNoDialog makes it application-modal,
 * so setVisible(true) returns only after a button or the window closes it, and only then is
 * response read.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class JOptionPaneColorConfirmation extends JDialog {
	
	
	private Color backgroundColor = new Color(0, 64, 128);
	private Color backgroundColor2 = new Color(0, 77, 153);
	private Color backgroundColorLight = new Color(128,191,255);	
	private Color fontColorLight = new Color(255,255,230);
	private Color fontColorDark = new Color(0,64,128);
	private Color graphBackground = new Color(204, 230, 255);
	
	
	JLabel lblMessage = null;
	
	private final JPanel contentPanel = new JPanel();	
	
	/**
	 * Starts false, so closing the window without pressing either button reads as No.
	 */
	public boolean response = false;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		
		try {
			// Shows the dialog on its own for a quick look. It is not made modal here, so
			// setVisible returns at once.
			JOptionPaneColorConfirmation dialog = new JOptionPaneColorConfirmation("Title", "Message");
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Create the dialog.
	 */
	public JOptionPaneColorConfirmation(String title, String message) {
		
		// Fixed 650 by 120 size. The 100,100 position is replaced when the caller centres the
		// dialog on screen with setLocationRelativeTo(null).
		setBounds(100, 100, 650, 120);
		
		setTitle(title);
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setBackground(backgroundColor);		
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			JPanel panel = new JPanel();
			panel.setBackground(backgroundColor);
			contentPanel.add(panel, BorderLayout.NORTH);
			{
				// Empty header label
				
				JLabel lblNewLabel = new JLabel("");
				lblNewLabel.setForeground(fontColorLight);
				panel.add(lblNewLabel);
			}
		}
		{
			JPanel panel = new JPanel();
			panel.setBackground(backgroundColor);
		
			contentPanel.add(panel, BorderLayout.CENTER);			
			
			lblMessage = new JLabel(message);
			lblMessage.setBackground(backgroundColor2);
			lblMessage.setForeground(fontColorLight);
			
			panel.add(lblMessage);
				
			
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBackground(backgroundColor);
			
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			
			JDarkButton okButton = new JDarkButton("Yes");
			okButton.setPreferredSize(new Dimension(90,30));
			okButton.addActionListener(new ActionListener(){
		
				 @Override
				 public void actionPerformed(ActionEvent e){
					
					 // response is set before the dialog hides, because hiding releases the
					 // blocked modal caller, which reads response straight away.
					 response = true;
					 
					 setVisible(false);
					 dispose();
				 }
			 });
			
			buttonPane.add(okButton);
			{
				final JDarkButton cancelButton = new JDarkButton("No");
				cancelButton.setPreferredSize(new Dimension(90,30));
				
				cancelButton.addActionListener(new ActionListener(){
			
					 @Override
					 public void actionPerformed(ActionEvent e){
						
						 // Setting false explicitly keeps No correct even if response had been set
						 // to true earlier on this instance.
						 response = false;
						 
						 setVisible(false);
						 dispose();
					 }
				 });
				
				buttonPane.add(cancelButton);
			}
		}
	}
	

}
