// Stand-in for the host's connection-information command: a dialog with a table of the selected object's connection settings.
package com.tallarix.rice.dashboardsuite.handlers;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;

import jakarta.inject.Named;

import java.util.Map;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ViewConnectionInfoHandler {
	private final ESelectionService selectionService;

	public ViewConnectionInfoHandler(ESelectionService selectionService) {
		this.selectionService = selectionService;
	}

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		Object selection = selectionService.getSelection();
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : selection;
		IConnectableTreeObject connectable = Adapters.adapt(element, IConnectableTreeObject.class);
		if (connectable == null) {
			return;
		}
		new Dialog(shell) {
			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText("Connection Information");
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				Table table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
				table.setHeaderVisible(true);
				table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				new TableColumn(table, SWT.LEFT).setText("Property");
				new TableColumn(table, SWT.LEFT).setText("Value");
				ConnectionSettings cs = connectable.getConnectionSettings();
				for (Map.Entry<String, String> setting : cs.getSettings().entrySet()) {
					addTableRow(table, setting.getKey(), setting.getValue());
				}
				addAdditionalProperties(table, connectable, cs);
				for (TableColumn column : table.getColumns()) {
					column.pack();
				}
				return area;
			}

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			}
		}.open();
	}

	/** Rows a subclass adds below the connection settings. */
	protected void addAdditionalProperties(Table table, IConnectableTreeObject connectable, ConnectionSettings cs) {
	}

	protected void addSectionHeader(Table table, String title) {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(0, title);
		item.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
	}

	protected void addTableRow(Table table, String name, String value) {
		new TableItem(table, SWT.NONE).setText(new String[] { name, value });
	}
}
