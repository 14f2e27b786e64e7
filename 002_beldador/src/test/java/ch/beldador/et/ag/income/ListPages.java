package ch.beldador.et.ag.income;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import ch.beldador.et.lib.dialogs.DetailDialog;

/**
 * Bedient eine Listenseite wie ein Benutzer: klickt eine Schaltfläche und füllt den Dialog, den sie öffnet.
 */
final class ListPages {

	private ListPages() {
	}

	/**
	 * Klickt die Schaltfläche {@code text}; der Dialog, den sie öffnet, wird mit {@code fill} gefüllt und mit OK
	 * geschlossen (bleibt er offen, weil die Maske die Eingaben nicht annimmt, wird er verworfen).
	 *
	 * @return ob der Dialog mit OK geschlossen wurde
	 */
	static boolean click(Container page, String text, Consumer<DetailDialog> fill) throws Exception {
		boolean[] result = new boolean[1];
		Throwable[] failure = new Throwable[1];
		Thread user = new Thread(() -> {
			try {
				DetailDialog dialog = null;
				while (dialog == null) {
					Thread.sleep(20);
					for (Window w : Window.getWindows())
						if (w instanceof DetailDialog && w.isShowing()) dialog = (DetailDialog) w;
				}
				DetailDialog shown = dialog;
				SwingUtilities.invokeAndWait(() -> {
					try {
						fill.accept(shown);
						shown.btnOK.doClick();
						result[0] = shown.result;
					} catch (Throwable t) {
						failure[0] = t;
					} finally {
						if (shown.isShowing()) shown.dispose();
					}
				});
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		user.setDaemon(true);
		user.start();
		SwingUtilities.invokeAndWait(() -> button(page, text).doClick());
		user.join(10000);
		if (failure[0] != null) throw new AssertionError(failure[0]);
		return result[0];
	}

	static AbstractButton button(Container root, String text) {
		for (Component c : root.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton found = button((Container) c, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
