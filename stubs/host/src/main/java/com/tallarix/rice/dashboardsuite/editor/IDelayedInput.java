// Stand-in for the host's editor input that is told when its editor closes.
package com.tallarix.rice.dashboardsuite.editor;

public interface IDelayedInput {
	void editorClosed();
}
