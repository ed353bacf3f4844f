package ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Starts the program once, as GabyUIFrame.main does, and drives it on the event thread. */
public class FrameFixture {

	/**
	 * Shared by every test in the JVM, so program state carries over from one test to the next.
	 */
	private static GabyUIFrame frame = null;

	public static synchronized GabyUIFrame frame() throws Exception {
		if (frame == null) {
			// main returns before the window shows, so the frame is polled for up to 300 × 100 ms
			// = 30 s.
			GabyUIFrame.main(new String[0]);
			for (int k = 0; k < 300 && frame == null; k++) {
				Thread.sleep(100);
				for (Frame f : Frame.getFrames()) {
					if (f instanceof GabyUIFrame && f.isShowing()) {
						frame = (GabyUIFrame) f;
					}
				}
			}
			// An empty event-thread task returns only after the events queued during startup have
			// run.
			onEdt(() -> null);
		}
		return frame;
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		// Catching inside keeps invokeAndWait from wrapping the exception, so the caller gets the
		// original.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	public static JDarkButton button(Container container, String text) {
		return button(container, text, 0);
	}

	/** The n-th button of that text, in the order the window holds them */
	public static JDarkButton button(Container container, String text, int n) {
		// skip(n) counts matches in depth-first component order.
		return findAll(container, JDarkButton.class).stream().filter(b -> text.equals(b.getText())).skip(n)
				.findFirst().orElse(null);
	}

	public static void click(String text) throws Exception {
		onEdt(() -> {
			button(frame, text).mouseClicked(null);
			return null;
		});
	}

	/**
	 * Presses a button whose action opens modal dialogs and answers them in turn: a file chooser
	 * gets the answer as its folder, an input dialog as its text, any other dialog is closed.
	 * @return the titles of the dialogs answered
	 */
	public static ArrayList<String> clickAnswering(String text, String... answers) throws Exception {
		return answering(() -> button(frame, text).mouseClicked(null), answers);
	}

	/**
	 * Runs an action on the event thread and answers the modal dialogs it opens, as clickAnswering does;
	 * a message dialog is named by its title and message. Rethrows what the action throws, and fails
	 * on a dialog left unanswered.
	 */
	public static ArrayList<String> answering(Runnable action, String... answers) throws Exception {
		AtomicReference<RuntimeException> error = new AtomicReference<RuntimeException>();
		// invokeLater, because the action blocks in its modal dialogs and this thread must stay
		// free to answer them.
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} catch (RuntimeException e) {
				error.set(e);
			}
		});
		ArrayList<String> titles = new ArrayList<String>();
		for (String answer : answers) {
			JDialog dialog = null;
			// Waits up to 200 × 50 ms = 10 s per dialog; if none appears, the remaining answers
			// are dropped.
			for (int k = 0; k < 200 && dialog == null; k++) {
				Thread.sleep(50);
				dialog = modalDialog();
			}
			if (dialog == null) {
				break;
			}
			JDialog shown = dialog;
			titles.add(name(shown));
			SwingUtilities.invokeAndWait(() -> {
				JFileChooser chooser = find(shown, JFileChooser.class);
				if (chooser != null) {
					chooser.setSelectedFile(new File(answer));
					chooser.approveSelection();
				} else {
					// The answer goes into the text field before disposing, so the dialog sees it
					// as typed text.
					if (shown instanceof JOptionPaneColorInput) {
						((JOptionPaneColorInput) shown).txtSdfs.setText(answer);
					}
					shown.dispose();
				}
			});
			// Waits up to 2 s for the dialog to close, so modalDialog does not return it again.
			for (int k = 0; k < 100 && shown.isShowing(); k++) {
				Thread.sleep(20);
			}
		}
		// The pause and the event-thread flush let a dialog opened after the last answer be found.
		Thread.sleep(200);
		onEdt(() -> null);
		JDialog left = modalDialog();
		if (left != null) {
			// Disposed before failing so the dialog does not block later tests.
			SwingUtilities.invokeAndWait(left::dispose);
			throw new AssertionError("Dialog left unanswered: " + name(left));
		}
		// The action's exception is rethrown only after the check for leftover dialogs.
		if (error.get() != null) {
			throw error.get();
		}
		return titles;
	}

	static JDialog modalDialog() {
		for (Window w : Window.getWindows()) {
			// Returns the first showing modal dialog in Window.getWindows order.
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
				return (JDialog) w;
			}
		}
		return null;
	}

	static String name(JDialog dialog) {
		JTextArea message = dialog instanceof JOptionPaneColorMessage ? find(dialog, JTextArea.class) : null;
		return dialog.getTitle() + (message == null ? "" : ": " + message.getText());
	}

	static <T> ArrayList<T> findAll(Container container, Class<T> type) {
		ArrayList<T> all = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				all.add(type.cast(c));
			}
			if (c instanceof Container) {
				all.addAll(findAll((Container) c, type));
			}
		}
		return all;
	}

	static <T> T find(Container container, Class<T> type) {
		return find(container, type, null);
	}

	/** Finds a component of the type; a combo box by its first item when one is given */
	static <T> T find(Container container, Class<T> type, Object firstItem) {
		for (Component c : container.getComponents()) {
			// With firstItem given, every match of the type is cast to JComboBox, so the type must
			// then be a combo box.
			if (type.isInstance(c) && (firstItem == null || firstItem.equals(((JComboBox<?>) c).getItemAt(0)))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, firstItem);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
