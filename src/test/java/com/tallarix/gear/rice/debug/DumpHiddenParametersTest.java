/*
 * Checks the handler that dumps a device's hidden parameters. It can execute with the slot 0
 * device selected, and its private dump method writes an XML 1.1 file whose root params element
 * holds one param per hidden parameter, with oid, name and value. An unwritable path surfaces as
 * an IOException. Reflection reaches the selected device and the dump method, so no file dialog is
 * shown.
 */
package com.tallarix.gear.rice.debug;

import static com.tallarix.gear.rice.debug.WorkbenchSupport.device;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.rice.debug.handlers.DumpHiddenParametersHandler;
import com.tallarix.gear.rice.tree.IDeviceWrapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class DumpHiddenParametersTest {

	@Test
	void dumpWritesTheParametersThatNoMenuShows() throws Exception {
		select(device(0));
		DumpHiddenParametersHandler handler = new DumpHiddenParametersHandler();
		// Invoked through injection so its parameters come from the active leaf context, where the
		// tree selection is seen; the selectedObject field is read after this call.
		IEclipseContext context = PlatformUI.getWorkbench().getService(IEclipseContext.class).getActiveLeaf();
		assertEquals(Boolean.TRUE, ContextInjectionFactory.invoke(handler, CanExecute.class, context));

		// execute asks for the file in a native modal dialog; the test runs what follows it.
		Field selected = DumpHiddenParametersHandler.class.getDeclaredField("selectedObject");
		selected.setAccessible(true);
		Method dump = DumpHiddenParametersHandler.class.getDeclaredMethod("dumpObject", String.class, Device.class);
		dump.setAccessible(true);
		File file = File.createTempFile("hidden", ".xml");
		Device device = ((IDeviceWrapper) selected.get(handler)).getDevice();
		assertEquals(Boolean.TRUE, dump.invoke(handler, file.getPath(), device));

		String xml = Files.readString(file.toPath());
		assertTrue(xml.startsWith("<?xml version=\"1.1\" encoding=\"UTF-8\"?>"), xml);
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		assertEquals("params", document.getDocumentElement().getTagName());
		NodeList params = document.getDocumentElement().getElementsByTagName("param");
		List<String> written = new ArrayList<String>();
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			// Each param is flattened to oid, name and text, so the whole dump compares as one
			// ordered list.
			written.add(param.getAttribute("oid") + " " + param.getAttribute("name") + " = " + param.getTextContent());
		}
		assertEquals(List.of("0x0F00 Calibration Offset = 12", "0x0F01 Factory Serial = TX-4100"), written);

		// A file that cannot be written reaches execute's error dialog as an exception.
		InvocationTargetException failed = assertThrows(InvocationTargetException.class,
				() -> dump.invoke(handler, new File(file, "under-a-file.xml").getPath(), device));
		assertInstanceOf(IOException.class, failed.getCause());
	}
}
