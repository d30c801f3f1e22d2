package com.tallarix.gear.rice.debug;

import static org.junit.jupiter.api.Assertions.fail;

import com.tallarix.gear.rice.tree.DeviceWrapper;
import com.tallarix.rice.dashboardsuite.app.DeviceTreeView;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * What the tests share: the command ids, the workbench page, and waiting for asynchronous work
 * while the UI thread keeps running.
 */
final class WorkbenchSupport {
	static final String OPEN_DEBUG_CONSOLE = "com.tallarix.gear.rice.debug.command.opendebugconsole";
	static final String OPEN_FRAME_CONSOLE = "com.tallarix.gear.rice.debug.command.openframeconsole";
	static final String VIEW_FRAME_INFO = "com.tallarix.gear.rice.debug.command.viewframeinfo";
	static final String DUMP_HIDDEN_PARAMETERS = "com.tallarix.gear.rice.debug.command.dumphiddenparameters";
	static final String OPEN_DEBUG_INFORMATION = "com.tallarix.gear.rice.debug.command.opengeardebuginformation";
	static final String[] COMMAND_IDS = { OPEN_DEBUG_CONSOLE, OPEN_FRAME_CONSOLE, VIEW_FRAME_INFO, DUMP_HIDDEN_PARAMETERS,
			OPEN_DEBUG_INFORMATION };

	private WorkbenchSupport() {
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static ICommandService commands() {
		return PlatformUI.getWorkbench().getService(ICommandService.class);
	}

	/** The device tree's node of the device in that slot of the frame. */
	static DeviceWrapper device(int slot) {
		return (DeviceWrapper) IdentifiableObjectRegistry.getAll().stream()
				.filter(o -> o instanceof DeviceWrapper && ((DeviceWrapper) o).getDevice().getSlot() == slot).findFirst().get();
	}

	/** Selects the object in the device tree, as a click on it does. */
	static void select(Object treeObject) throws PartInitException {
		page().showView(DeviceTreeView.ID).getSite().getSelectionProvider().setSelection(new StructuredSelection(treeObject));
	}

	/** Waits for start-up to give the command its handler. */
	private static void waitForHandler(String commandId) {
		waitFor("a handler for " + commandId, () -> commands().getCommand(commandId).isHandled());
	}

	/** Whether the command is enabled, once start-up has given it a handler. */
	static boolean isEnabled(String commandId) {
		waitForHandler(commandId);
		return commands().getCommand(commandId).isEnabled();
	}

	/** Runs the command as its menu item does, once start-up has given it a handler. */
	static void execute(String commandId) throws Exception {
		waitForHandler(commandId);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class).executeCommand(commandId, null);
	}

	/** Opens the debug console of the device through its command, and returns its panel once it is built. */
	static <T extends AbstractDebugPanel> T openConsole(DeviceWrapper device, Class<T> panelType) throws Exception {
		select(device);
		execute(OPEN_DEBUG_CONSOLE);
		ConsoleDebugEditor editor = (ConsoleDebugEditor) page().getActiveEditor();
		waitFor("the console panel", () -> find(editor.getFrame().getContentPane(), panelType, p -> true) != null);
		return find(editor.getFrame().getContentPane(), panelType, p -> true);
	}

	/** Waits until the console shows the text. */
	static void waitForConsole(AbstractDebugPanel panel, String text) {
		waitFor("\"" + text + "\" in the console", () -> panel.getConsoleWindow().getText().contains(text));
	}

	/** Clicks the panel's button or check box with that text. */
	static void click(AbstractDebugPanel panel, String text) throws Exception {
		onEdt(() -> {
			find(panel, AbstractButton.class, b -> b.getText().equals(text)).doClick();
			return null;
		});
	}

	/** Runs the code on the event dispatch thread while the UI thread keeps running, and returns its result. */
	static <T> T onEdt(Callable<T> code) throws Exception {
		FutureTask<T> task = new FutureTask<T>(code);
		SwingUtilities.invokeLater(task);
		waitFor("the event dispatch thread", task::isDone);
		return task.get();
	}

	/** The first component of the type under the root that matches, or null. */
	static <T> T find(Component root, Class<T> type, Predicate<T> matches) {
		if (type.isInstance(root) && matches.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type, matches);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first SWT control of the type under the root that matches, or null. */
	static <T extends Control> T control(Composite root, Class<T> type, Predicate<T> matches) {
		for (Control child : root.getChildren()) {
			T found = type.isInstance(child) && matches.test(type.cast(child)) ? type.cast(child)
					: child instanceof Composite ? control((Composite) child, type, matches) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Types the text into the field and presses Enter with the modifier keys held, through real key
	 * events: the window is brought forward and the field clicked first to get the focus (there is
	 * no window manager to give it back after a dialog).
	 */
	static void enter(JTextField field, String text, int... modifierKeys) throws Exception {
		Shell shell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		shell.forceActive();
		waitFor("the workbench window to be active", () -> shell.getDisplay().getActiveShell() == shell);
		waitFor("the command field to be laid out", () -> field.isShowing() && field.getWidth() > 0);
		Robot robot;
		try {
			robot = new Robot();
		} catch (AWTException e) {
			throw new IllegalStateException(e);
		}
		for (int click = 0; click < 5 && !field.isFocusOwner(); click++) {
			Point at = onEdt(() -> {
				Point p = field.getLocationOnScreen();
				p.translate(field.getWidth() / 2, field.getHeight() / 2);
				return p;
			});
			robot.mouseMove(at.x, at.y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			long end = System.currentTimeMillis() + 500;
			waitFor("a click", () -> field.isFocusOwner() || System.currentTimeMillis() > end);
		}
		waitFor("the focus in the command field", field::isFocusOwner);
		onEdt(() -> {
			field.setText(text);
			return null;
		});
		for (int key : modifierKeys) {
			robot.keyPress(key);
		}
		robot.keyPress(KeyEvent.VK_ENTER);
		robot.keyRelease(KeyEvent.VK_ENTER);
		for (int key : modifierKeys) {
			robot.keyRelease(key);
		}
		waitFor("the command to be taken", () -> field.getText().isEmpty());
	}

	/** Runs the UI thread's event loop for that long. */
	static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("a pause", () -> System.currentTimeMillis() >= end);
	}

	/** Runs the UI thread's event loop until the condition holds; fails after ten seconds. */
	static void waitFor(String what, BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
