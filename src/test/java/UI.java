import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Finds and works the windows the tests open. */
final class UI {
	private UI() {}

	/** Waits up to ten seconds for the condition. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 100 tries 100 ms apart make ten seconds. It returns without failing on time-out, so
		// callers assert themselves.
		for (int wait = 0; wait < 100 && !condition.getAsBoolean(); wait++) Thread.sleep(100);
	}

	/** Waits up to ten seconds for a visible window with this title. */
	static Window window(String title) throws InterruptedException {
		for (int wait = 0; wait < 100; wait++) {
			for (Window window : Window.getWindows()) {
				// Only frames and dialogs have titles; other windows never match.
				String windowTitle = window instanceof Frame frame ? frame.getTitle() : window instanceof Dialog dialog ? dialog.getTitle() : null;
				// isShowing skips disposed windows still listed by getWindows.
				if (window.isShowing() && title.equals(windowTitle)) return window;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	/**
	 * Depth first, the first match wins; null when none matches.
	 */
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
			if (child instanceof Container container) {
				T found = find(container, type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Clicks a button later on the event thread, since it may open a modal dialog. */
	static void click(Container root, String text) {
		AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Adds a profile with the options window's + button. */
	static void addProfile(Window window, String name, boolean excludeAll) throws Exception {
		click(window, "+");
		Window dialog = window("New Profile");
		// Swing components are set on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JTextField.class, field -> true).setText(name);
			find(dialog, JCheckBox.class, box -> true).setSelected(excludeAll);
		});
		answer("New Profile", "OK");
		// A message follows the OK whether the name is taken or refused.
		answer("Message", "OK");
	}

	/** Presses the mouse on the check box of a list's row. */
	static void tick(JList<?> list, int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle bounds = list.getCellBounds(row, row);
			// A press 2 pixels into the row's cell, where its check box is.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, bounds.x + 2, bounds.y + 2, 1, false));
		});
	}

	/** Answers the modal dialog with this title by clicking one of its buttons. */
	static void answer(String title, String button) throws Exception {
		Window dialog = window(title);
		// The dialog is found off the event thread; only the click runs on it.
		SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, b -> button.equals(b.getText())).doClick());
	}
}
