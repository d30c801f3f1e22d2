/*
 * Eclipse view that shows OGP debug statistics and a log of reported messages and exceptions.
 * createPartControl builds a two-column grid of captions, values and controls. It then starts
 * debug-info collection, registers the view as a message listener when the debug info supports
 * that, and starts a thread that refreshes the statistics once per second. updateValues,
 * reportException and reportMessage may be called from any thread; each one re-posts itself to the
 * display thread before touching widgets. The volatile stayAlive flag, cleared in dispose, ends
 * the polling loop and makes late calls return early.
 */
package com.tallarix.gear.rice.debug.view;

import com.tallarix.gear.device.debug.DebugInfoFactory;
import com.tallarix.gear.device.debug.IDebugInfo;
import com.tallarix.gear.device.debug.IDebugMessageReporter;
import com.tallarix.gear.device.debug.IOGPDebugMessageListener;
import com.tallarix.gear.ogp.OgpPacket;
import com.tallarix.gear.rice.debug.Activator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Implements the message listener so that the debug-info reporter can push plain messages and
 * exception reports into the log area.
 */
public class OGInfoView extends ViewPart implements IOGPDebugMessageListener {
	/** ID of this view */
	public static final String ID = "com.tallarix.gear.rice.debug.opengearinfo";

	/** Report the number of initialized devices */
	private Label numInitialized;

	/** Report the number of failed initialized devices */
	private Label numFailed;

	/** Report the average amount of time to initialize a device */
	private Label avgInitTime;

	/** Report the average amount of latency between packet sent and received */
	private Label avgPacketLag;

	/**
	 * Report the average amount of time to process the contents of the packet
	 * by Gear.
	 */
	private Label avgPacketProcess;

	/** Report the total packets */
	private Label totalPackets;

	/** Choose when to print exceptions */
	private Combo printExceptionsChoice;

	/** Report last exception */
	private Text exceptionPrint;

	/**
	 * Written on the UI thread and read by the polling thread and by callbacks on other threads,
	 * which is why it is volatile.
	 */
	private volatile boolean stayAlive = true;
	/**
	 * Set before the view registers as a listener, so every report formatted through it finds it
	 * non-null. The pattern gives hours:minutes:seconds:milliseconds.
	 */
	private DateFormat dateFormat;

	private Button dashBug;
	private Button strictMode;
	private Button paramInspector;

	/** The title image, made on the first request and disposed with the view. */
	private Image titleImage;

	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
		// Each statistic row is a right-aligned caption plus a value label that takes the spare
		// width; checkboxes, buttons, the combo and the log span both columns.
		GridLayout layout = new GridLayout(2, false);
		parent.setLayout(layout);

		Label label;

		label = new Label(parent, SWT.NONE);
		label.setText("# Initialized:");
		label.setAlignment(SWT.RIGHT);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		numInitialized = new Label(parent, SWT.NONE);
		// The counts start at "0", while the averages and the packet total start empty until the
		// first refresh fills them.
		numInitialized.setText("0");
		numInitialized.setAlignment(SWT.LEFT);
		numInitialized.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		label = new Label(parent, SWT.NONE);
		label.setText("# Failed:");
		label.setAlignment(SWT.RIGHT);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		numFailed = new Label(parent, SWT.NONE);
		numFailed.setText("0");
		numFailed.setAlignment(SWT.LEFT);
		numFailed.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
				1));

		label = new Label(parent, SWT.NONE);
		label.setText("Average Init Time:");
		label.setAlignment(SWT.RIGHT);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		avgInitTime = new Label(parent, SWT.NONE);
		avgInitTime.setText("");
		avgInitTime.setAlignment(SWT.LEFT);
		avgInitTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));

		label = new Label(parent, SWT.NONE);
		label.setText("Average Response Delay:");
		label.setAlignment(SWT.RIGHT);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		avgPacketLag = new Label(parent, SWT.NONE);
		avgPacketLag.setText("");
		avgPacketLag.setAlignment(SWT.LEFT);
		avgPacketLag.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));

		label = new Label(parent, SWT.NONE);
		label.setText("Average Packet Time:");
		label.setAlignment(SWT.RIGHT);
		label
				.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
						1));
		avgPacketProcess = new Label(parent, SWT.NONE);
		avgPacketProcess.setText("");
		avgPacketProcess.setAlignment(SWT.LEFT);
		avgPacketProcess.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		label = new Label(parent, SWT.NONE);
		label.setText("Total Packets:");
		label.setAlignment(SWT.RIGHT);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		totalPackets = new Label(parent, SWT.NONE);
		totalPackets.setText("");
		totalPackets.setAlignment(SWT.LEFT);
		totalPackets.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		// drag/drop
		DragSource dragSource = new DragSource(totalPackets, DND.DROP_COPY);
		// Only plain text is offered, so a drag carries the displayed packet count as a string.
		dragSource.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dragSource.addDragListener(new DragSourceListener() {
			// The label turns blue while a drag is under way and is left red once the drag ends.
			public void dragStart(DragSourceEvent event) {
				totalPackets.setBackground(Display.getCurrent().getSystemColor(
						SWT.COLOR_BLUE));
			}

			public void dragSetData(DragSourceEvent event) {
				// assumed only dragging text and not copying into a file
				if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
					// The text is read at drop time, so the value is whatever the last one-second
					// refresh wrote.
					event.data = totalPackets.getText();
				}
			}

			public void dragFinished(DragSourceEvent event) {
				totalPackets.setBackground(Display.getCurrent()
						.getSystemColor(SWT.COLOR_RED));
			}
		});

		// dashbug drawing
		dashBug = new Button(parent, SWT.CHECK);
		dashBug.setText("Draw OGLML Outlines");
		// The checkbox is checked only when the dashbug system property equals "true". Toggling it
		// writes the new state back, so code that reads the property sees the change on its next
		// read.
		dashBug.setSelection("true".equals(System.getProperty("dashbug")));
		dashBug.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.setProperty("dashbug", String.valueOf(dashBug
						.getSelection()));
			}
		});
		dashBug.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2,
				1));

		// drawing strict mode
		strictMode = new Button(parent, SWT.CHECK);
		strictMode.setText("OGP/OGLML Strict Mode");
		// Same pattern as the outline checkbox, backed by the dashbug.strict property.
		strictMode.setSelection("true".equals(System.getProperty("dashbug.strict")));
		strictMode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.setProperty("dashbug.strict", String.valueOf(strictMode
						.getSelection()));
			}
		});
		strictMode.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2,
				1));

		// Param Inspector
		paramInspector = new Button(parent, SWT.PUSH);
		paramInspector.setText("Parameter Inspector");
		paramInspector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The active workbench window serves as the service locator. When no window is
				// active it is null, and the command is not run.
				final IServiceLocator serviceLocator = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				if (serviceLocator != null) {
					IHandlerService handlerSvc = serviceLocator
							.getService(IHandlerService.class);
					if (handlerSvc != null) {
						try {
							// Runs the parameter inspector command by id with no triggering event.
							// If the command is undefined, unhandled, disabled or fails, the
							// exception is caught and the button shows no effect.
							handlerSvc
									.executeCommand(
											"com.tallarix.gear.rice.debug.advanced.cmd.paraminspect",
											null);
						} catch (NotHandledException e1) {
						} catch (ExecutionException e1) {
						} catch (NotDefinedException e1) {
						} catch (NotEnabledException e1) {
						}
					}
				}
			}
		});
		paramInspector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 2, 1));

		// setup remembering what was a user's choice
		label = new Label(parent, SWT.NONE);
		label.setText("Exceptions/Messages:");
		label.setAlignment(SWT.RIGHT);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		printExceptionsChoice = new Combo(parent, SWT.READ_ONLY);
		printExceptionsChoice.setItems(new String[] { "Print Nothing",
				"Print Exceptions", "Print Packet", "Print All" });
		// The saved choice comes from the plug-in's dialog settings. With no settings or no saved
		// value it falls back to "Print All".
		String choiceValue = null;
		IDialogSettings settings = Activator.getDefault().getDialogSettings();
		if (settings != null) {
			choiceValue = settings.get("com.tallarix.gear.rice.debug.opengearinfo.printchoice.value");
		}
		if (choiceValue == null) choiceValue = "Print All";
		// The text is restored before the modify listener is added, so restoring the saved value
		// does not write it back straight away.
		printExceptionsChoice.setText(choiceValue);
		printExceptionsChoice.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 2, 1));
		// Each change of choice is stored at once, so the view reopens with the last selection.
		printExceptionsChoice.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				IDialogSettings settings = Activator.getDefault().getDialogSettings();
				if (settings != null) {
					settings.put("com.tallarix.gear.rice.debug.opengearinfo.printchoice.value", OGInfoView.this.printExceptionsChoice.getText());
				}
			}
		});

		// Takes all remaining space across both columns. Reports append to it and Reset clears it.
		exceptionPrint = new Text(parent, SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.MULTI | SWT.BORDER);
		exceptionPrint.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 2, 1));

		Button resetButton = new Button(parent, SWT.PUSH);
		resetButton.setText("Reset");
		resetButton.setAlignment(SWT.CENTER);
		resetButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
				2, 1));
		
		resetButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection is routed to the same reset.
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				IDebugInfo debug = DebugInfoFactory.getDebugInfo();
				if (debug != null) {
					// Zeroes the failed, packet and initialized counters in the shared debug info,
					// but not the averages. The log is cleared only when debug info exists, and
					// the labels show the zeroes on the next refresh.
					debug.resetFailedInits();
					debug.resetTotalPackets();
					debug.resetInitialized();
					exceptionPrint.setText("");
				}
			}

		});

		// Paired with stopDebugInfo in dispose.
		DebugInfoFactory.startDebugInfo();

		IDebugInfo debugInfo = DebugInfoFactory.getDebugInfo();
		// Only debug info that also reports messages can take listeners. Otherwise the view still
		// shows statistics, but its log receives nothing from it.
		if (debugInfo instanceof IDebugMessageReporter) {
			((IDebugMessageReporter) debugInfo).addDebugMessageListener(this);
		}
		// The debug info is fetched anew on each pass, so a replaced instance is picked up and a
		// null one skips that refresh.
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (stayAlive) {
					updateValues(DebugInfoFactory.getDebugInfo());
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						// A failed or interrupted sleep clears stayAlive, which ends the loop and
						// makes every later update and report return early.
						stayAlive = false;
						updateValues(DebugInfoFactory.getDebugInfo());
					}
				}
			}
		});

		t.start();

		// setup the toolbar for the view.
		IToolBarManager toolbarManager = getViewSite().getActionBars()
				.getToolBarManager();
		// The additions marker lets contributions from other plug-ins place items on this view's
		// toolbar.
		toolbarManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

	}

	/**
	 * Cleanup listeners and background update thread.
	 */
	public void dispose() {
		// Cleared first so that the polling thread exits on its next check and already queued
		// asyncExec runnables return before touching widgets.
		stayAlive = false;
		IDebugInfo debugInfo = DebugInfoFactory.getDebugInfo();
		if (debugInfo instanceof IDebugMessageReporter) {
			((IDebugMessageReporter) debugInfo).removeDebugMessageListener(this);
		}
		DebugInfoFactory.stopDebugInfo();
		// titleImage exists only if getTitleImage was called. The view created it, so the view
		// disposes of it here.
		if (titleImage != null) {
			titleImage.dispose();
		}

		super.dispose();
	}

	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
	}

	/**
	 * Update the display values with the values from Debug Info. This will
	 * update any necessary SWT rendering on the SWT thread.
	 * 
	 * @param debug
	 *            IDebugInfo to use for updating labels.
	 */
	public void updateValues(final IDebugInfo debug) {
		// The check runs again when the re-posted call executes on the display thread, so a view
		// disposed in between is not updated.
		if (debug == null || stayAlive == false)
			return;

		// Display.getCurrent is null off the UI thread. The call is then queued on the default
		// display and repeated there; asyncExec does not block the poller.
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					updateValues(debug);
				}
			});

		} else {
			// Averages get an " (ms)" suffix; counts are shown as plain numbers.
			avgInitTime.setText(debug.getAvgInitTime() + " (ms)");
			avgPacketLag.setText(debug.getAvgCmdTime() + " (ms)");
			avgPacketProcess.setText(debug.getAvgPacketProcessTime() + " (ms)");
			numFailed.setText(String.valueOf(debug.getFailedInits()));
			numInitialized.setText(String.valueOf(debug.getInitialized()));
			totalPackets.setText(String.valueOf(debug.getTotalPackets()));
		}
	}

	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#getTitleImage()
	 */
	public Image getTitleImage() {
		// The descriptor closes the stream it reads the image from.
		if (titleImage == null) {
			// Loaded from /icons/debug-light.png on the class path on the first request and
			// cached, so later calls return the same Image.
			titleImage = ImageDescriptor.createFromFile(OGInfoView.class,
					"/icons/debug-light.png").createImage(getSite().getShell().getDisplay());
		}
		return titleImage;
	}

	/*
	 * @see com.tallarix.gear.device.debug.IOGPDebugMessageListener#reportException(OgpPacket,
	 *      OgpPacket, java.lang.String, java.lang.Exception)
	 */
	public void reportException(final OgpPacket lastSent,
			final OgpPacket lastReceived, final String message,
			final Exception exception) {
		// Reports that arrive while the view is shutting down are dropped.
		if (stayAlive == false) {
			return;
		}

		// Same thread hop as updateValues: the combo and the log are read and written only on the
		// display thread.
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					reportException(lastSent, lastReceived, message, exception);
				}
			});
		} else {
			// The choice is read when the report is shown, not when it was raised. The message
			// line appears for every choice except Print Nothing. The packet lines need Print All
			// or Print Packet, and the stack trace needs Print All or Print Exceptions. For
			// example, with Print Exceptions and both packets set, only the message and the trace
			// appear.
			if ("Print Nothing".equals(printExceptionsChoice.getText())) {
				return;
			}

			exceptionPrint.append(dateFormat.format(new Date(System
					.currentTimeMillis()))
					+ ": " + message + "\n");

			if (lastSent != null
					&& (("Print All".equals(printExceptionsChoice.getText()) || ("Print Packet"
							.equals(printExceptionsChoice.getText()))))) {
				exceptionPrint.append("Last Sent ("
						+ dateFormat.format(new Date(lastSent
								.getPacketReceiveTime())) + "): "
						+ lastSent.toString() + "\n");
			}

			if (lastReceived != null
					&& (("Print All".equals(printExceptionsChoice.getText())) || ("Print Packet"
							.equals(printExceptionsChoice.getText())))) {
				exceptionPrint.append("Last Received ("
						+ dateFormat.format(new Date(lastReceived
								.getPacketReceiveTime())) + "): "
						+ lastReceived.toString() + "\n");
			}

			if (exception != null
					&& (("Print All".equals(printExceptionsChoice.getText())) || ("Print Exceptions"
							.equals(printExceptionsChoice.getText())))) {
				// The stack trace is rendered into a string, and trim drops its trailing line
				// break so that exactly one newline follows it.
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw, true);
				exception.printStackTrace(pw);
				pw.flush();
				sw.flush();

				exceptionPrint.append(sw.toString().trim() + "\n");
			}

			// A blank line separates each report from the next.
			exceptionPrint.append("\n");
		}
	}

	/*
	 * @see com.tallarix.gear.device.debug.IOGPDebugMessageListener#reportMessage(java.lang.String)
	 */
	public void reportMessage(final String message) {
		// Null messages are dropped.
		if (message == null || stayAlive == false) {
			return;
		}

		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					reportMessage(message);
				}
			});
		} else {
			// Plain messages appear only under Print All, each followed by a blank line.
			if ("Print All".equals(printExceptionsChoice.getText())) {
				exceptionPrint.append(dateFormat.format(new Date(System
						.currentTimeMillis()))
						+ ": " + message + "\n\n");
			}
		}
	}
}
