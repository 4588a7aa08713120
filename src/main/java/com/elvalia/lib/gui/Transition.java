/*
 * Slides a container's clip rectangle from its position at construction by dx, dy, advancing by
 * the host's last frame time on each process call. A negative starting time holds it still for the
 * delay; the offset then follows the FixedPoint sine table, and past the duration it snaps to the
 * end, fires the event if positive and removes itself through ScreenStack.
 */
package com.elvalia.lib.gui;

import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.lib.gui.layout.ScreenStack;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.system.Host;

public class Transition {
	int time;
	int duration;
	GuiContainer target;
	int event;
	int x0;
	int y0;
	int dx;
	int dy;
	
	public Transition(int _delay, int _duration, GuiContainer _target, int _event, int _dx, int _dy) {
		time = -_delay;
		duration = _duration;
		target = _target;
		event = _event;
		x0 = target.clipRect.x0;
		y0 = target.clipRect.y0;
		dx = _dx;
		dy = _dy;
	}
	
	public void process() {		
		time += Host.lastFrameTime;
		
		if (time > duration) {
			if (event > 0) {
				ScreenStack.instance.handleEvent(event);
			}
			
			ScreenStack.finishTask(this);
			
			time = duration;
			
			target.clipRect.x0 = (short)(x0 + dx);			
			target.clipRect.y0 = (short)(y0 + dy);			
		}
		else if (time > 0) {			
			// Progress is scaled so 1.0 is 2^22: time 250 of 1000 gives 1048576; this branch runs
			// only while time is above 0 and at most duration, so duration is at least 1 here.
			long t = (((long)time << 22) / duration);
			int  s = FixedPoint.sinLut((int)t);

			target.clipRect.x0 = (short)(x0 + (dx * s >> 16));
			target.clipRect.y0 = (short)(y0 + (dy * s >> 16));
		}
	}
}
