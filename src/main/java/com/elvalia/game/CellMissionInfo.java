/*
 * Draws a framed box behind the cell's contents: an end cap, a stretched middle and a mirrored end
 * cap, then the children.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.platform.graphics.fgolGraphics;

class CellMissionInfo extends CellLayout
{
	private ImageSequence gfxInfoBox;

	public CellMissionInfo(ImageSequence imageSequence)
	{
		super(1);
		gfxInfoBox = imageSequence;
	}

	@Override
	public void paint(fgolGraphics g)
	{
		// The caps sit just outside the clip rectangle and are drawn before super.paint so the
		// contents land on top.
		int offset = clipRect.y0 - gfxInfoBox.getRectWidth(0);

		gfxInfoBox.drawImage(g, 0, clipRect.x0 - gfxInfoBox.getRectWidth(0), offset); 
		gfxInfoBox.drawImageStretched(g, 1, clipRect.x0, offset, 0, clipRect.w, gfxInfoBox.getRectHeight(1));
		gfxInfoBox.drawImageTrans(g, 0, clipRect.x0 + clipRect.w, offset, 1);
		super.paint(g);
	}
}
