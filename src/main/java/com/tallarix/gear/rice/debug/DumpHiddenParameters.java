/*
 * Exports to an XML file the parameters of the selected device that appear in none of its status,
 * config or extra menus. selectionChanged turns the workbench selection, or the custom folder root
 * of an advanced tree view when nothing is selected, into an IDeviceWrapper and enables the action
 * only when one is found. run asks for a save path, confirms any replacement, and passes the path
 * to dumpObject. dumpObject collects the parameters by OID, removes every OID listed in the three
 * menus, and serializes the rest as XML 1.1. The shell for the dialogs comes from the window that
 * setActivePart or init stores.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.gear.datasafe.DeviceSaver;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.OidMenu;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.rice.dashboardsuite.advanced.tree.AdvancedProductTreeRoot;
import com.tallarix.rice.dashboardsuite.advanced.tree.IAdvancedTreeProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XML11Serializer;
import org.apache.xml.serialize.XMLSerializer;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DumpHiddenParameters implements IObjectActionDelegate, IViewActionDelegate
{
	private static Logger cat = LoggerFactory.getLogger(DumpHiddenParameters.class);

	/**
	 * Set by selectionChanged and reset to null on every selection change; run returns at once
	 * while it is null.
	 */
	private IDeviceWrapper selectedObject = null;
	/**
	 * Supplies the parent shell for the dialogs; if neither setActivePart nor init has run, the
	 * shell passed on stays null.
	 */
	private IWorkbenchWindow window;
	/**
	 * Set only by init, so the right-click fallback in selectionChanged works only for view
	 * contributions.
	 */
	private IWorkbenchPart part;

	public void run(IAction action)
	{
		String title = null;
		String fileTypeNames[] = null;
		String fileTypeExts[] = null;
		String ext = null;

		if(this.selectedObject == null)
			return;

		Device dev = this.selectedObject.getDevice();
		if(dev == null)
			return;

		title = "Save Hidden Params " + dev.getDeviceName() + " to file";
		ext = ".xml";
		fileTypeNames = new String[] { "XML File (*" + ext + ")", };
		fileTypeExts = new String[] { "*" + ext, };

		Shell shell = null;
		if(window != null)
			shell = window.getShell();
		FileDialog fd = new FileDialog(shell, SWT.SAVE);

		String fName = dev.getDeviceName();
		if(fName != null)
			fd.setFileName(fName.replaceAll("[^\\sa-zA-Z0-9_\\.\\-']", "") + ext);

		fd.setFilterNames(fileTypeNames);
		fd.setFilterExtensions(fileTypeExts);
		fd.setText(title);
		String path = fd.open();
		if(path != null)
		{
			File file = new File(path);
			// True only for a new file; the loop repeats until the user confirms replacing, picks
			// a file that does not exist, or cancels the dialog (path becomes null).
			boolean overwrite = !file.exists();
			while(!overwrite && path != null)
			{
				overwrite = org.eclipse.jface.dialogs.MessageDialog.openQuestion(shell, "Replace File", "\""
						+ path + "\" already exists.\n" + "Would you like to replace it?");
				if(!overwrite)
				{
					// Reopens the same dialog, so the filters and title set above still apply.
					path = fd.open();
					if(path != null)
					{
						file = new File(path);
						overwrite = !file.exists();
					}
				}
			}

			if(path != null && overwrite)
			{
				try
				{
					dumpObject(path, dev);
				}
				catch(Exception e)
				{
					// The lower-cased title is reused, giving for a device "Dev" the message
					// "Unable to save hidden params dev to file to <path>." followed by the
					// exception text.
					org.eclipse.jface.dialogs.MessageDialog
							.openError(shell, "Error",
									"Unable to " + title.toLowerCase() + " to " + path + ".\n" + e.getLocalizedMessage());
				}
			}
		}

	}

	/**
	 * Deletes from the map every OID listed in each OidMenu of the menu; a null menu or null entry
	 * is skipped, and an OID not in the map leaves it unchanged.
	 */
	private void removeParamsFromMenu(Map<ObjectID, Param<?>> allOids, DeviceMenu devMenu)
	{
		if(devMenu != null)
		{
			for(OidMenu oidMenu : devMenu)
			{
				if(oidMenu != null)
				{
					for(ObjectID oid : oidMenu.getOids())
					{
						allOids.remove(oid);
					}
				}
			}
		}
	}

	/**
	 * Any Exception while building or writing is logged and then thrown on to the caller.
	 */
	private boolean dumpObject(String fileName, Device dumpObj) throws IOException, ParserConfigurationException
	{
		FileOutputStream outStream = null;
		try
		{
			DocumentBuilderFactory factory;
			factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();

			// LinkedHashMap keeps the order from getOrderedParams in the output; if two params
			// share an OID, the later one replaces the value but keeps the first one's position.
			Map<ObjectID, Param<?>> allOids = new LinkedHashMap<ObjectID, Param<?>>();

			Param<?>[] params = dumpObj.getParams().getOrderedParams(false);
			if(params != null)
			{
				for(Param<?> param : params)
					allOids.put(param.getOid(), param);
			}

			// What remains after the three removals is exactly the set written to the file.
			removeParamsFromMenu(allOids, dumpObj.getStatusMenu());
			removeParamsFromMenu(allOids, dumpObj.getConfigMenu());
			try
			{
				// NoSuchMethodError is caught so that, on a platform without getExtraMenu, the
				// file is still written, only without the extra-menu filtering.
				removeParamsFromMenu(allOids, dumpObj.getExtraMenu());
			}
			catch(java.lang.NoSuchMethodError e)
			{
				// the extra menu is only in newer versions of the platform...
				cat.info("Unable to check for extra menus with this version of DashBoard");
			}

			Element rootElement = document.createElement("params");
			for(Param<?> param : allOids.values())
			{
				Element elementParam = document.createElement("param");
				DeviceSaver.dumpParam(document, elementParam, param, false);
				rootElement.appendChild(elementParam);
			}

			if(rootElement != null)
			{
				document.appendChild(rootElement);

				// The file is opened, and so truncated, only after the document is fully built, so
				// a failure while building leaves an existing file untouched.
				outStream = new FileOutputStream(fileName);
				OutputFormat format = new OutputFormat(document);
				/*
				 * we need to set the line separator, or else it uses the
				 * system default
				 */
				format.setLineSeparator("\r\n");
				format.setIndenting(true);
				format.setIndent(2);
				format.setLineWidth(300);
				format.setEncoding("UTF-8");
				format.setMediaType("text/xml");
				format.setOmitComments(true);
				format.setOmitXMLDeclaration(false);
				format.setVersion("1.1");
				// Output is XML 1.1 in UTF-8 with a declaration, two-space indentation, CRLF line
				// ends and lines up to 300 characters.
				XMLSerializer serializer = new XML11Serializer(outStream, format);
				serializer.asDOMSerializer();
				serializer.serialize(document);

				// Closing here lets a close failure reach the catch and the caller; nulling the
				// stream stops the finally block from closing it again.
				outStream.close();
				outStream = null;
				return true;
			}
			return false;
		}
		catch(Exception e)
		{
			cat.error("Exception saving configuration to file (" + fileName + ").", e);
			// The exception is rethrown unchanged after logging, so run shows its message in the
			// error dialog.
			throw e;
		}
		finally
		{
			if(outStream != null)
			{
				try
				{
					// Reached only when an exception skipped the normal close; errors here are
					// dropped so the original exception is the one that propagates.
					outStream.close();
				}
				catch(Exception e)
				{}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		Object element = null;

		// Cleared first so a device from an earlier selection never survives a selection that
		// resolves to nothing.
		this.selectedObject = null;

		if(selection instanceof IStructuredSelection && !selection.isEmpty())
		{
			element = ((IStructuredSelection) selection).getFirstElement();
		}
		else
		{
			/* If we didn't get a selection, they may have right clicked */
			if(part != null)
			{
				// Used only when the selection is empty or not structured, such as a right-click
				// on empty space.
				if(part instanceof IAdvancedTreeProvider)
				{
					AdvancedProductTreeRoot atvR = ((IAdvancedTreeProvider) part).getAdvancedTreeRoot();
					if(atvR != null)
					{
						element = atvR.getCustomFolderRoot();
					}
				}
			}
		}

		if(element instanceof IAdaptable)
		{
			IAdaptable adaptable = (IAdaptable) element;
			// The adapter is tried first; the instanceof check below covers wrappers that are not
			// adaptable or whose adapter returned null.
			IDeviceWrapper tmpSelectedObject = adaptable.getAdapter(IDeviceWrapper.class);

			if(tmpSelectedObject != null)
				this.selectedObject = tmpSelectedObject;
		}

		if(selectedObject == null && element instanceof IDeviceWrapper)
			selectedObject = (IDeviceWrapper) element;

		action.setEnabled(selectedObject != null);
	}

	public void dispose()
	{}

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		// The window comes from the target part's site; part itself is not stored here.
		this.window = targetPart.getSite().getWorkbenchWindow();
	}

	public void init(IViewPart view)
	{
		this.part = view;
		if(this.part != null)
			this.window = view.getSite().getWorkbenchWindow();
	}

}
