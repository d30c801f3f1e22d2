/*
 * Drives two console features of the slot 1 device through Swing: appending traffic to a file,
 * with each line marked by its direction, and erasing typed text after old console lines have been
 * trimmed under a small line limit.
 */
package com.tallarix.gear.rice.debug;

import static com.tallarix.gear.rice.debug.WorkbenchSupport.click;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.device;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.find;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.onEdt;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.openConsole;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.page;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.waitFor;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.waitForConsole;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConsoleToolsTest {

	@AfterEach
	void closeEditors() {
		page().closeAllEditors(false);
	}

	/** The file chooser the panel opened, once it shows. */
	private static JFileChooser fileChooser() {
		// Polls the showing windows until one holds a chooser, then runs the same search again to
		// return it.
		waitFor("the file chooser", () -> Arrays.stream(Window.getWindows())
				.anyMatch(w -> w.isShowing() && find(w, JFileChooser.class, c -> true) != null));
		return Arrays.stream(Window.getWindows()).filter(Window::isShowing).map(w -> find(w, JFileChooser.class, c -> true))
				.filter(c -> c != null).findFirst().get();
	}

	@Test
	void appendToFileWritesTheTrafficWithItsDirection() throws Exception {
		OgpDebugConsolePanel panel = openConsole(device(1), OgpDebugConsolePanel.class);
		File file = File.createTempFile("console", ".log");
		// Only the temporary name is kept, so the read-back holds just what the panel wrote.
		file.delete();

		click(panel, "Outgoing");
		click(panel, "All Incoming");
		// Not click(): it waits for the event dispatch thread, which the modal chooser holds.
		SwingUtilities.invokeLater(() -> find(panel, AbstractButton.class, b -> b.getText().equals("Append to File")).doClick());
		JFileChooser chooser = fileChooser();
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});

		// Typed straight into the console text, a line is sent as a debug command.
		onEdt(() -> {
			panel.getConsoleWindow().replaceSelection("hello\n");
			return null;
		});
		waitForConsole(panel, "I: addr=11 flags=1 type=FE");
		click(panel, "Append to File");

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(List.of("O: addr=11 flags=0 type=7E [68 65 6C 6C 6F]", "I: addr=11 flags=1 type=FE"),
				lines.stream().map(l -> l.replaceAll(" \\[56 69.*", "")).toList());
	}

	@Test
	void aTypoCanStillBeErasedAfterOldLinesAreTrimmed() throws Exception {
		// The limit is set only around building the panel and is cleared in finally, so it does
		// not leak into other tests.
		System.setProperty(AbstractDebugPanel.MAX_LINE_PROP, "3");
		OgpDebugConsolePanel panel;
		try {
			panel = openConsole(device(1), OgpDebugConsolePanel.class);
		} finally {
			System.clearProperty(AbstractDebugPanel.MAX_LINE_PROP);
		}
		ConsoleWindow console = panel.getConsoleWindow();
		for (int line = 1; line <= 20; line++) {
			console.updateConsole("line " + line + "\n", ConsoleWindow.TEXT_TYPE_INCOMING);
		}
		// With a limit of 3 the text keeps three lines, and the empty line after the last newline
		// makes getLineCount return 4.
		waitFor("the old lines to be trimmed", () -> console.getLineCount() == 4 && console.getText().endsWith("\nline 20\n"));

		// Typing, Backspace, typing and Enter, as the keys edit the console.
		onEdt(() -> {
			console.replaceSelection("hellp");
			// Removing the document's last character is what Backspace does: hellp becomes hell
			// before o is added.
			console.getDocument().remove(console.getDocument().getLength() - 1, 1);
			console.replaceSelection("o");
			console.replaceSelection("\n");
			return null;
		});
		// The echoed hello shows that the erased p never reached the command.
		waitForConsole(panel, "Video Processor B (slot 1) ran: hello\n");
	}
}
