/*
 * Shows the standard output and standard error of an external process in a text pane, with buttons
 * to kill the process or hide the dialog. The constructor builds the layout and at once starts a
 * SwingWorker. Its background thread reads stdout itself and stderr on a second thread. Each line
 * is handed to the event dispatch thread, which appends it to the pane. A null process gives an
 * empty dialog, as main uses it.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class RunDialog extends JDialog {
	Process process = null;
	JTextPane textPaneProcessOutput = null;
	TaskWorker taskWorker = null;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			RunDialog dialog = new RunDialog (null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public RunDialog (Process process) {
		// Reading starts here in the constructor, whether or not the dialog is ever shown.
		this.process = process;
		setBounds(100, 100, 450, 300);
		
		JPanel panel_processOutput = new JPanel();
		getContentPane().add(panel_processOutput, BorderLayout.CENTER);
		panel_processOutput.setLayout(new BorderLayout(0, 0));
		
		textPaneProcessOutput = new JTextPane();
		JScrollPane scrollPane = new JScrollPane(textPaneProcessOutput);
		panel_processOutput.add(scrollPane, BorderLayout.CENTER);
		
		JPanel panel_buttons = new JPanel();
		FlowLayout fl_panel_buttons = (FlowLayout) panel_buttons.getLayout();
		fl_panel_buttons.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(panel_buttons, BorderLayout.SOUTH);
		{
			JButton btnKillProcess = new JButton("Kill process");
			btnKillProcess.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// After the kill, the reader threads stop at end of stream or on an exception,
					// which is ignored.
					if (process != null)
						process.destroyForcibly();
				}
			});
			panel_buttons.add(btnKillProcess);
		}
		{
			JButton btnClose = new JButton("Close");
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only hides the dialog: it is not disposed and the process is left running.
					setVisible(false);
				}
			});
			panel_buttons.add(btnClose);
		}
		taskWorker = new TaskWorker ();
		taskWorker.initialize();
		taskWorker.execute();
	}

	class TaskWorker extends SwingWorker<Void, Void> {
		
		public void initialize() {
			
		}
		
		@Override
		public Void doInBackground() {
			try {
			if (process != null) {
				
				BufferedReader stdInput = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				final BufferedReader stdError = new BufferedReader(
						new InputStreamReader(process.getErrorStream()));
				// Read the error stream alongside standard output
				Thread errThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							showLines(stdError);
						}
						catch (Exception e) {
							// Ignore the exception
						}
					}
				});
				// Both streams are drained at once, because reading only one could leave the
				// process blocked on a full pipe for the other.
				errThread.start();
				
				showLines(stdInput);
				
				// Waits for stderr to be exhausted as well, so the worker finishes only after both
				// streams have ended.
				errThread.join();
				
				// Has finished normally
				
			}
			}
			catch (Exception e) {
				// Ignore the exception
			}
			// Exceptions from either stream are swallowed, so a failed read simply stops the
			// output.
			return null;
		}
		
		private void showLines(BufferedReader reader) throws IOException {
			String line;
			while ((line = reader.readLine()) != null) {
				System.out.println (line);
				// Copy the line, the variable changes before the EDT runs this
				final String outputLine = line;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
					    // Runs on the event dispatch thread, so lines queued by the two reader
					    // threads are appended one at a time in queue order.
					    String text = textPaneProcessOutput.getText();
					    text += outputLine + "\n";
						textPaneProcessOutput.setText(text);
					}
				});
			}
		}
		@Override
		public void done() {
		}
	}
}
