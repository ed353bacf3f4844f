package ui;

import java.awt.Dialog;

public class JOptionPaneColor {
	

		/* Create Message dialog
		 * @param frame The parent frame.
	   	 * @param titleMessage The title of the dialog.
	   	 * @param message The message to be included in the dialog.
		 */
		public static void showMessageDialog(final GabyUIFrame frame, String titleMessage, String message){         
			// The frame argument is unused, and each dialog is centred on the screen.
			JOptionPaneColorMessage jOptionPaneColorMessage = new JOptionPaneColorMessage(titleMessage, message);
			// An application-modal dialog makes setVisible block until it is hidden, so results
			// read afterwards are final.
			jOptionPaneColorMessage.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			jOptionPaneColorMessage.setLocationRelativeTo(null);
			jOptionPaneColorMessage.setVisible(true);
		}             
		
		/**Create input dialog, return the String if input or null otherwise;	
		 * @param frame
		 * @param titleMessage
		 * @param message
		 * @return
		 */
		public static String showInputDialog(final GabyUIFrame frame, String titleMessage, String message){
			 String result = null;
			
			 JOptionPaneColorInput jOptionPaneColorInput = new JOptionPaneColorInput(titleMessage,  message);
			 jOptionPaneColorInput.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			 jOptionPaneColorInput.setLocationRelativeTo(null);
			 jOptionPaneColorInput.setVisible(true);
			 
			 //if -no press !
			 if(jOptionPaneColorInput.txtSdfs != null){
				 result = jOptionPaneColorInput.txtSdfs.getText();
			 }
			
			return result;
		 }
	
		 
		 
		 /**Asks the user a confirming yes/no question. 
		 * @param frame The parent frame.
		 * @param titleMessage The title of the dialog.
		 * @param message The message to be included in the dialog.
		 * @return true for "Yes" or false for "No"
		 */
		public static boolean showYesNoDialog(final GabyUIFrame frame, String titleMessage, String message){
			 JOptionPaneColorConfirmation jOptionPaneColorInput = new JOptionPaneColorConfirmation(titleMessage,  message);
			 jOptionPaneColorInput.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			 jOptionPaneColorInput.setLocationRelativeTo(null);
			 jOptionPaneColorInput.setVisible(true);
			
			// Closing the window without pressing a button leaves response false, which reads as
			// No.
			return jOptionPaneColorInput.response;
		 }

}
