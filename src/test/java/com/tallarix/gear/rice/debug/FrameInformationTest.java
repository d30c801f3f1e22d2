/*
 * Opens the connection information dialog for the selected frame and checks the rows of its table:
 * address, port, port state and receive queue size.
 */
package com.tallarix.gear.rice.debug;

import static com.tallarix.gear.rice.debug.WorkbenchSupport.VIEW_FRAME_INFO;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.control;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.execute;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.select;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tallarix.rice.dashboardsuite.app.SimulatedHost;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

class FrameInformationTest {

	@Test
	void frameInformationShowsTheConnectionAndThePort() throws Exception {
		select(SimulatedHost.getFrameWrapper());
		List<String> rows = new ArrayList<String>();
		Display display = Display.getCurrent();
		// The dialog is modal: this reads its table and closes it from the dialog's own event loop.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Connection Information".equals(shell.getText())) {
						for (TableItem item : control(shell, Table.class, t -> true).getItems()) {
							rows.add(item.getText(0) + "=" + item.getText(1));
						}
						shell.close();
						return;
					}
				}
				// Until the dialog's shell appears, the timer re-arms itself every 50 ms from
				// within the dialog's event loop.
				display.timerExec(50, this);
			}
		});
		// execute returns only after the timer has closed the modal dialog, so rows is complete
		// here.
		execute(VIEW_FRAME_INFO);

		// More Information has an empty second column.
		assertEquals(List.of("address=localhost", "port=5253", "More Information=", "Port Open=true", "RX Queue Size=0"), rows);
	}
}
