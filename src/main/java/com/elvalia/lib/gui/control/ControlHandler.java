/*
 * Callback through which a layout learns which enabled control executed.
 */
package com.elvalia.lib.gui.control;

import com.elvalia.lib.gui.layout.ScreenLayout;

public interface ControlHandler {
	public void controlExecuted(ScreenLayout layout, GuiControl control);
}
