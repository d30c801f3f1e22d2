/*
 * Starts an SWT display and a workbench with an anonymous subclass of the host advisor, and waits
 * until that workbench closes. After startup the advisor queues a test run on the UI thread. The
 * run finds test classes in this bundle and runs them with JUnit Jupiter, then closes the
 * workbench. The run's result is kept in the failed field, which start reads once
 * createAndRunWorkbench has returned and turns into the exit code.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.rice.dashboardsuite.app.HostWorkbenchAdvisor;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the tests inside the workbench: starts it with the host stand-in's advisor and, once it is
 * up, runs every *Test class of this fragment on the UI thread. Exits non-zero on a failure or
 * when no test ran.
 */
public class WorkbenchTestRunner implements IApplication {

	/**
	 * Stays -1 when runTests throws or never runs, so start returns 1; only 0 gives EXIT_OK.
	 */
	private long failed = -1;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor() {
				@Override
				public void postStartup() {
					super.postStartup();
					// Queued on the display's event loop rather than run inside postStartup, so
					// the tests start after startup has finished.
					display.asyncExec(() -> {
						try {
							failed = runTests();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even after an exception; without it the event loop would keep going
						// and createAndRunWorkbench would never return.
						PlatformUI.getWorkbench().close();
					});
				}
			});
		} finally {
			display.dispose();
		}
		// For example, failed 0 gives EXIT_OK, while 3 or the initial -1 gives 1.
		return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private long runTests() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<DiscoverySelector> selectors = new ArrayList<DiscoverySelector>();
		// Searches the bundle's folders recursively; the null check covers the case where no entry
		// is found.
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// "/com/x/FooTest.class" loses its leading slash and the six characters of ".class",
			// giving "com/x/FooTest" and then the class name "com.x.FooTest", loaded through the
			// bundle.
			selectors.add(DiscoverySelectors.selectClass(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.'))));
		}
		// Automatic registration is switched off, so Jupiter, added here, is the only engine that
		// runs.
		Launcher launcher = LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build());
		SummaryGeneratingListener summary = new SummaryGeneratingListener();
		TestExecutionListener progress = new TestExecutionListener() {
			@Override
			public void executionFinished(TestIdentifier test, TestExecutionResult result) {
				// Only leaf tests are printed, not the classes that contain them.
				if (test.isTest()) {
					System.out.println(result.getStatus() + " " + test.getUniqueId());
				}
			}
		};
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), summary, progress);
		TestExecutionSummary result = summary.getSummary();
		// Each failure is printed with at most 25 stack trace lines.
		result.printFailuresTo(new PrintWriter(System.out), 25);
		System.out.println(result.getTestsSucceededCount() + " passed, " + result.getTotalFailureCount() + " failed");
		// With no passing test the result is 1 even if nothing failed, so an empty run counts as a
		// failure. With 5 passed and 2 failed it is 2.
		return result.getTestsSucceededCount() == 0 ? 1 : result.getTotalFailureCount();
	}

	@Override
	public void stop() {
	}
}
