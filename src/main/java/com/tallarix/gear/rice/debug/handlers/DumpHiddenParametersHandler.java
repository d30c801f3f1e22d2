package com.tallarix.gear.rice.debug.handlers;

import com.tallarix.gear.datasafe.DeviceSaver;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.OidMenu;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.rice.dashboardsuite.advanced.tree.AdvancedProductTreeRoot;
import com.tallarix.rice.dashboardsuite.advanced.tree.IAdvancedTreeProvider;

import jakarta.inject.Named;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XML11Serializer;
import org.apache.xml.serialize.XMLSerializer;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.internal.e4.compatibility.CompatibilityView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a device's parameters that appear in none of its status, config or extra menus to an XML
 * file.
 */
public class DumpHiddenParametersHandler {

	private static Logger cat = LoggerFactory.getLogger(DumpHiddenParametersHandler.class);
	/**
	 * Set by canExecute and read by execute, so execute acts on whatever device the most recent
	 * canExecute call found.
	 */
	private IDeviceWrapper selectedObject;
	
	
	public DumpHiddenParametersHandler() {
		selectedObject = null;
	}

	
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {

		String title = null;
		String[] fileTypeNames = null;
		String[] fileTypeExts = null;
		String ext = null;

		// Nothing happens unless canExecute found a device wrapper.
		if (selectedObject == null) {
			return;
		}

		Device dev = selectedObject.getDevice();
		if (dev == null) {
			return;
		}

		title = "Save Hidden Params "+dev.getDeviceName()+" to file";
		ext = ".xml";
		fileTypeNames = new String[] { "XML File (*"+ext+")" };
		fileTypeExts = new String[] { "*"+ext };

		FileDialog fd = new FileDialog(shell, SWT.SAVE);
		String fName = dev.getDeviceName();
		// keep only whitespace, alphanumerics, underscores, dots, dashes and apostrophes in the default file name
		if (fName != null) {
			// Example: "Card #1 (A)" becomes "Card 1 A.xml". When the device name is null, no
			// default file name is set.
			fd.setFileName(fName.replaceAll("[^\\sa-zA-Z0-9_\\.\\-']","")+ext);
		}
		fd.setFilterNames(fileTypeNames);
		fd.setFilterExtensions(fileTypeExts);
		fd.setText(title);

		String path = fd.open();
		if (path != null) {
			File file = new File(path);
			// A path that does not exist yet is written without asking.
			boolean overwrite = !file.exists();

			// Loops until the user agrees to replace the file, picks a path that does not exist yet,
			// or cancels the dialog, which gives a null path.
			while (!overwrite && path != null) {
				overwrite = MessageDialog.openQuestion(shell, "Replace File", "\"" + path + "\" already exists.\nWould you like to replace it?");
				if (!overwrite) {
					path = fd.open();
					if (path != null) {
						file = new File(path);
						overwrite = !file.exists();
					}
				}
			}

			if (path != null && overwrite) {
				try {
					// dumpObject logs its own failures and throws them on to the error dialog below.
					dumpObject(path, dev);
				} catch (Exception e) {
					MessageDialog.openError(shell, "Error", "Unable to " + title.toLowerCase() + " to " + path + ".\n" + e.getLocalizedMessage());
				}
			}
		}

	}

	
	/**
	 * Removes from allOids every OID listed in any entry of devMenu. A null menu or null entries
	 * are skipped, and OIDs not in the map are ignored.
	 */
	private void removeParamsFromMenu(Map<ObjectID, Param<?>> allOids, DeviceMenu devMenu) {
		
		if(devMenu != null) {
			Iterator<OidMenu> it = devMenu.iterator();
			while(it.hasNext()) {
				OidMenu oidMenu = it.next();
				if(oidMenu != null) {
					for(ObjectID oid:oidMenu.getOids()) {
						allOids.remove(oid);
					}
				}
			}
		}
	}
	
	/**
	 * Saves the parameters of the given device that are not listed in any of its menus to a specified file.
	 * @param fileName The name of the file to which the parameters will be saved.
	 * @param dumpObj The device whose hidden parameters are saved.
	 * @return true if saving is successful; a failure is logged and thrown.
	 */
	private boolean dumpObject(String fileName, Device dumpObj) throws IOException, ParserConfigurationException {
		FileOutputStream outStream = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document document = builder.newDocument();

			// LinkedHashMap keeps the getOrderedParams order in the file. A repeated OID replaces
			// the earlier param but keeps its first position.
			Map<ObjectID,Param<?>> allOids = new LinkedHashMap<ObjectID,Param<?>>();
			Param<?>[] params = dumpObj.getParams().getOrderedParams(false);
			if(params != null) {
				for(Param<?> param:params) {
					allOids.put(param.getOid(),param);
				}
			}

			// Now, remove any params that are listed in any of menus
			// This results in the params that were hidden from any of these menus!
			removeParamsFromMenu(allOids,dumpObj.getStatusMenu());
			removeParamsFromMenu(allOids,dumpObj.getConfigMenu());
			// Only take out "Extra" if the DashBoard version we're using supports that method!
			try {
				removeParamsFromMenu(allOids,dumpObj.getExtraMenu());
			} catch(java.lang.NoSuchMethodError e) {
				cat.info("Unable to check for extra menus with this version of DashBoard");
			}
			
			Element rootElement = document.createElement("params");			
			for(Param<?> param:allOids.values()) {
				Element elementParam = document.createElement("param");
				
				// Each remaining param gets its own param element under the params root.
				DeviceSaver.dumpParam(document, elementParam, param, false);
				rootElement.appendChild(elementParam);
			}
			
			if(rootElement != null) {
				document.appendChild(rootElement);
				outStream = new FileOutputStream(fileName);
				OutputFormat format = new OutputFormat(document);
				format.setLineSeparator("\r\n");
				format.setIndenting(true);
				format.setIndent(2);
				format.setLineWidth(300);
				format.setEncoding("UTF-8");
				format.setMediaType("text/xml");
				format.setOmitComments(true);
				format.setOmitXMLDeclaration(false);
				format.setVersion("1.1");
				XMLSerializer serializer = new XML11Serializer(outStream, format);
				serializer.asDOMSerializer();
				serializer.serialize(document);
				// Nulling the stream after closing it stops the finally block from closing it a
				// second time.
				outStream.close();
				outStream = null;
				
				return true;
			}else {
				return false;
			}
		} catch (Exception e) {
			// Any failure, I/O included, is logged and then thrown on to the caller.
			cat.error("Exception saving configuration to file (" + fileName + ").", e);
			throw e;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	
	
	/**
	 * Looks for the device in the active selection. Without a structured selection, it looks in
	 * the custom folder root of an advanced tree view. The result is stored for execute, and the
	 * method returns true only when a device wrapper was found.
	 */
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object activeSelection, MPart part) {
		
		Object element = null;
		// Cleared first so a device from an earlier selection is never dumped.
		selectedObject = null;

		if (activeSelection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) activeSelection;
			element = structuredSelection.getFirstElement();
		} else {
				Object object;
				if(part != null) {
					if ((object = part.getObject()) instanceof CompatibilityView) {
						CompatibilityView compatView = (CompatibilityView) object;
						IWorkbenchPart workbenchPart;
						if ((workbenchPart = compatView.getPart()) instanceof IAdvancedTreeProvider) {
							IAdvancedTreeProvider advancedTreeProvider = (IAdvancedTreeProvider) workbenchPart;
							AdvancedProductTreeRoot atvR = advancedTreeProvider.getAdvancedTreeRoot();
							
							if (atvR != null) {
								element = atvR.getCustomFolderRoot();
							}
						}
					}
				}
		}

		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
			// The adapter takes precedence; the element itself is used only when adapting gives
			// nothing.
			IDeviceWrapper tmpSelectedObject = adaptable.getAdapter(IDeviceWrapper.class);

			if (tmpSelectedObject != null) {
				selectedObject = tmpSelectedObject;
			}
		}

		if (selectedObject == null && element instanceof IDeviceWrapper) {
			selectedObject = (IDeviceWrapper) element;
		}
		
		if(selectedObject != null) {
			return true;
		}else {
			return false;
		}
	}
	
	
}
