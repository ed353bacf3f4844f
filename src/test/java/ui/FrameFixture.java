package ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Starts the program once, as GabyUIFrame.main does, and drives it on the event thread. */
public class FrameFixture {

	private static GabyUIFrame frame = null;

	public static synchronized GabyUIFrame frame() throws Exception {
		if (frame == null) {
			GabyUIFrame.main(new String[0]);
			for (int k = 0; k < 300 && frame == null; k++) {
				Thread.sleep(100);
				for (Frame f : Frame.getFrames()) {
					if (f instanceof GabyUIFrame && f.isShowing()) {
						frame = (GabyUIFrame) f;
					}
				}
			}
			onEdt(() -> null);
		}
		return frame;
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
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
		for (Component c : container.getComponents()) {
			if (c instanceof JDarkButton && text.equals(((JDarkButton) c).getText())) {
				return (JDarkButton) c;
			}
			if (c instanceof Container) {
				JDarkButton found = button((Container) c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(String text) throws Exception {
		onEdt(() -> {
			button(frame, text).mouseClicked(null);
			return null;
		});
	}

	/** Runs an action that opens a modal dialog; closes the dialog and returns its title. */
	public static String clickExpectingDialog(String text) throws Exception {
		SwingUtilities.invokeLater(() -> button(frame, text).mouseClicked(null));
		for (int k = 0; k < 300; k++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					String title = ((JDialog) w).getTitle();
					SwingUtilities.invokeAndWait(w::dispose);
					onEdt(() -> null);
					return title;
				}
			}
		}
		return null;
	}
}
