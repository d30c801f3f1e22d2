// Stand-in for the host's object command handler: adapts the active selection to one type and runs the action on it.
package com.tallarix.rice.dashboardsuite.handlers;

import jakarta.inject.Named;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractObjectHandler<T> {

	protected abstract Class<T> getAdapterClass();

	protected abstract boolean actionEnabledFor(T selected);

	protected abstract boolean runAction(T selected, Shell shell);

	@CanExecute
	public boolean canExecute(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		return actionEnabledFor(adapt(selection));
	}

	@Execute
	public void execute(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object selection,
			@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		T selected = adapt(selection);
		if (actionEnabledFor(selected)) {
			runAction(selected, shell);
		}
	}

	private T adapt(Object selection) {
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : selection;
		return Adapters.adapt(element, getAdapterClass());
	}
}
