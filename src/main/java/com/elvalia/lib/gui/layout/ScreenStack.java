/*
 * Drives a stack of ScreenLayout screens through a small state machine kept in static fields and
 * shared through one current instance. pushScreen, replaceScreen and popScreen either switch
 * screens at once or set a state and queue eventTransitionFinished. Each frame, process counts
 * queued events down by Host.lastFrameTime, fires handleEvent, and advances Transition tasks.
 * handleEvent then performs the actual push or pop, optionally starting a wipe first. Subclasses
 * supply the start screen through open(), react to new screens in onScreenOpen and handle controls
 * in controlExecuted.
 */
package com.elvalia.lib.gui.layout;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ClipRect;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.gui.Transition;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;
import com.elvalia.platform.system.Host;

import java.util.Vector;

/**
 * A screen stack.
 * 
 */
public abstract class ScreenStack extends BaseScreen implements ControlHandler {
	/**
	 * The stack is opening or open, or forward or back while a push or pop waits for its
	 * transition-finished event.
	 */
	public static final int eScreenOpening = 0;
	public static final int eScreenOpen = 1;
	public static final int eScreenForward = 2;
	public static final int eScreenBack = 3;

	public abstract void open();
	
	public abstract void onScreenOpen(ScreenLayout newScreen);
	
	public abstract void controlExecuted(ScreenLayout screen, GuiControl control);
	
	/**
	 * Set by the constructor; static event handling goes through it, so the most recently built
	 * stack receives every event.
	 */
	public static ScreenStack instance;
	public static ScreenLayout currentContainer;
	public static ScreenLayout nextScreen;
	public static ScreenLayout currentDialog;

	public static int screenState = eScreenOpening;
	
	/**
	 * Each event entry is an int pair of event id and time left.
	 */
	private static Vector taskList = new Vector();
	private static Vector eventList = new Vector();

	public static GuiControl ctrlLeftSoftKey = new GuiControl(true);
	public static GuiControl ctrlRightSoftKey = new GuiControl(true);

	/**
	 * A nonzero value makes the next transitioned push wipe; lastWipeDirection keeps the last
	 * forward wipe so that a pop can reverse it.
	 */
	public static int wipeDirection = 0;
	public static int lastWipeDirection = 0;
	/**
	 * Must be set before any wipe starts, because startWipe paints into it.
	 */
	public static fgolImage imgWipeScreen = null;
	public static GuiControl wipeContainer = new GuiControl(false);
	public static ClipRect wipeClip = new ClipRect(0,0, displayWidth, displayHeight);
	public static int wipeOffsetX = 0;
	public static int wipeOffsetY = 0;

	public static boolean wipeInProgress = false;

	public fgolImage backgroundImage = null;
	public int colBackground = 0xFFFFFFFF;
	public int menuButtons = 0;
	
	/**
	 * Set by replaceScreen; pushScreenInternal removes the screen under the new one and then
	 * clears the flag.
	 */
	private boolean popPreviousScreenOnScreenOpen = false;
	protected Vector screenStack;
	
	private String lastImage = "";

	public static final int eventTransitionFinished = 1;
	public static final int eventWipeFinished = 2;

	public ScreenStack()
	{
		instance = this;
		this.screenStack = new Vector();
	}
	
	public void setBackgroundColour(int colour) {
		this.colBackground = colour;
	}
	
	/**
	 * Load a background image.
	 */
	public void loadImage(String filename) {
		// Reloads only when no image is held or the name has changed; the old image is freed from
		// graphics memory first.
		if (backgroundImage == null || !filename.equals(lastImage)) {
			lastImage = filename;
			
			if (backgroundImage != null) {
				backgroundImage.deleteFromGraphicsMemory();
				backgroundImage = null;
			}
			backgroundImage = ImageSet.loadImage(filename);
		}
	}

	public void open(ScreenLayout screenToOpen) {
		// Empties the stack and the queued work (wipe-finished events survive clearEvents) and
		// pushes without a transition. It then moves to eScreenOpening, which queues the event
		// that later sets eScreenOpen.
		screenStack.setSize(0);
		clearTasks();
		clearEvents();
		pushScreen(screenToOpen, false);
		doScreenState(eScreenOpening);
	}
	
	public void popPreviousScreen() {
		if (screenStack.size() > 1) {
			screenStack.removeElementAt(screenStack.size() - 2);
		}
	}
	
	public void pushScreen(ScreenLayout container, boolean transition) {
		outputScreenStack();

		nextScreen = container;
		// With a transition, the push waits for the eventTransitionFinished that doScreenState
		// queues; without one, it happens immediately.
		if(transition) {
			doScreenState(eScreenForward);
		} else {
			doScreenState(eScreenOpen);
			pushScreenInternal();
		}
		
		outputScreenStack();
	}

	/**
	 * Works like pushScreen, but once the new screen opens, the one beneath it is removed, so the
	 * stack keeps its depth.
	 */
	public void replaceScreen(ScreenLayout container, boolean transition) {
		outputScreenStack();
		
		this.popPreviousScreenOnScreenOpen = true;
		nextScreen = container;
		
		if(transition) {
			doScreenState(eScreenForward);
		} else {
			doScreenState(eScreenOpen);
			pushScreenInternal();
		}
		
		outputScreenStack();
	}

	public void popScreen(boolean transition) {
		if(transition) {
			doScreenState(eScreenBack);
		} else {
			doScreenState(eScreenOpen);
			popScreenInternal();
		}
	}
	

	/**
	 * If the stack empties, or there was no current screen, the abstract open() is called to
	 * supply one. Returns whether a screen is current afterwards.
	 */
	private boolean popScreenInternal() {
		resetKeys();

		if (currentContainer != null) {
			currentContainer.close();
			screenStack.removeElementAt(screenStack.size() - 1);
			if (screenStack.size() > 0) {
				currentContainer = (ScreenLayout) screenStack.elementAt(screenStack.size() - 1);
				onScreenOpen(currentContainer);
				
				currentContainer.open();
				
			} else {
				currentContainer = null;
			}
		}
		if (currentContainer == null) {
			open();
		}
		return (currentContainer != null);
	}
	
	public ScreenLayout getPreviousScreen() {
		ScreenLayout  screen = null;
		
		if (screenStack.size() > 1) {
			screen = (ScreenLayout) screenStack.elementAt(screenStack.size() - 2);
		}
		
		return screen;
	}

	/**
	 * Does nothing when nextScreen is null.
	 */
	private void pushScreenInternal() {
		if (nextScreen != null) {
			if (currentContainer != null) {
				currentContainer.close();
			}
			
			currentContainer = nextScreen;
			screenStack.addElement(nextScreen);
			
			if (currentContainer.controlHandler == null) {
				currentContainer.controlHandler = this;
			}
			
			this.menuButtons = 0;
			nextScreen = null;
			
			// Exceptions from onScreenOpen are printed, so the screen still opens.
			try {
				onScreenOpen(currentContainer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			resetKeys();

			currentContainer.open();
			if(this.popPreviousScreenOnScreenOpen) {
				this.popPreviousScreen();
				this.popPreviousScreenOnScreenOpen = false;
			}
		}
	}

	
	public void outputScreenStack() {
	}

	public void pushDialog(ScreenLayout dialog)
	{
		currentDialog = dialog;

		if ( currentDialog.controlHandler == null )
			currentDialog.controlHandler = this;

		currentDialog.open();
	}

	public void popDialog()
	{
		if (currentDialog != null)
		{
			currentDialog.close();
			currentDialog = null;
		}
	}

	
	public void handleEvent(int event) {
		switch( event ) {
		case eventTransitionFinished:
			// A finished transition only has an effect in eScreenOpening, eScreenForward or
			// eScreenBack; in eScreenOpen it is ignored.
			switch (screenState) {
			case eScreenOpening:
				doScreenState(eScreenOpen);
				break;
			case eScreenForward:
				if (wipeDirection != 0) {
					lastWipeDirection = wipeDirection;
					// startWipe runs before the push, so the wipe image holds the outgoing screen.
					startWipe();
					instance.pushScreenInternal();
				} else {
					lastWipeDirection = 0;
					instance.pushScreenInternal();
					
					// Without a wipe, the state returns to eScreenOpening at once; with a wipe,
					// eventWipeFinished does this when the wipe ends.
					doScreenState(eScreenOpening);
				}
				break;
			case eScreenBack:
				if (lastWipeDirection != 0) {
					
					// Wipe back in the opposite direction (left <-> right, top <-> bottom)
					if ((lastWipeDirection & 0x1) != 0) {
						// If several bits were set, later checks win, so 0x5 becomes 0x8.
						wipeDirection = 0x2;
					}
					if ((lastWipeDirection & 0x2) != 0) {
						wipeDirection = 0x1;
					}
					if ((lastWipeDirection & 0x4) != 0) {
						wipeDirection = 0x8;
					}
					if ((lastWipeDirection & 0x8) != 0) {
						wipeDirection = 0x4;
					}
					
					startWipe();
					instance.popScreenInternal();
				} else {
					instance.popScreenInternal();
					doScreenState(eScreenOpening);
				}
				break;
			}
			break;
			
		case eventWipeFinished:
			wipeDirection = 0;
			wipeInProgress = false;
			doScreenState(eScreenOpening);
			break;
	    }
	}
	
	public void startWipe() {
		fgolGraphics g = imgWipeScreen.getGraphics();
		paintScreen(g);

		wipeContainer.clipRect.x0 = 0;
		wipeContainer.clipRect.y0 = 0;
		
		// wipeContainer starts at the origin and moves in wipeDirection over 500, which matches
		// the eventWipeFinished delay.
		doTransition(wipeContainer, wipeDirection, 0, 500);
		addEvent(eventWipeFinished, 500);
		
		// Vertical bits take priority over side bits. Example: direction 0x4 with wipeClip.h 320
		// gives wipeOffsetY 320 and wipeOffsetX 0, while 0x8 gives -320.
		if ((wipeDirection & 0xc) != 0) {
			//Vertical wipe
			wipeOffsetX = 0;
			if ((wipeDirection & 0x4) != 0) {
				wipeOffsetY = wipeClip.h;
			} else {
				wipeOffsetY = -wipeClip.h;
			}
		} else {
			//Side wipe
			wipeOffsetY = 0;
			if ((wipeDirection & 0x1) != 0) {
				wipeOffsetX = wipeClip.w;
			} else {
				wipeOffsetX = -wipeClip.w;
			}
		}

		wipeInProgress = true;
	}
	
	public void paintScreen(fgolGraphics g) {
		// The colour fill and background image are used only when no screen is current; an open
		// dialog is always painted last, on top.
		if (currentContainer == null) {
			g.setColor(this.colBackground);
			g.fillRect(0, 0, displayWidth, displayHeight);
		}

		if(currentContainer != null) {
			currentContainer.paint(g);
		} else if (backgroundImage != null) {
			// The image is centred: a 200-wide image on a 240-wide display is drawn at x 20.
			g.drawImage(backgroundImage, (displayWidth - backgroundImage.getWidth()) / 2, (displayHeight - backgroundImage.getHeight()) / 2);
		}

		if(currentDialog != null) {
			currentDialog.paint(g);
		}
	}

	public void process() {
		// Events run before tasks, so state changes fired this frame happen before this frame's
		// transition step.
		processEvents();
		processTasks();
	}


	/* Transitions and Events */
	
	public static final void doTransition(GuiContainer control, int trans_type, int delay, int time) {
		int dx =0, dy = 0;

		// 0x1 left, 0x2 right, 0x4 top, 0x8 bottom, 0x10 reverse (move in from offscreen)
		if ((trans_type & 0x1) != 0) {
			// Moves the control until its right edge is 96 past the display's left edge; x0 10 and
			// w 100 give dx -206. When opposite bits are both set, right overrides left and bottom
			// overrides top.
			dx = -(control.clipRect.x0 + control.clipRect.w + 96);
		}
		if ((trans_type & 0x2) != 0) {
			dx = displayWidth - control.clipRect.x0 + 96;
		}
		if ((trans_type & 0x4) != 0) {
			dy = -(control.clipRect.y0 + control.clipRect.h + 96);
		}
		if ((trans_type & 0x8) != 0) {
			dy = (displayHeight - control.clipRect.y0) + 96;
		}
		// Reverse starts the control at the offscreen position and slides it back to where it was.
		if ((trans_type & 0x10) != 0) {
			control.clipRect.x0 += dx;
			control.clipRect.y0 += dy;
			dx = -dx;
			dy = -dy;
		}

		Transition trans = new Transition(delay, time, control, 0, dx, dy);
		startTask(trans);
	}
	
	public void doScreenState(int newState) {
		// A repeated state is ignored, except eScreenForward, which queues another event each
		// time.
		if (newState != screenState || newState == eScreenForward) {
			int delay = setScreenState(newState);
			addEvent(eventTransitionFinished, delay);
		}
	}
	
	/**
	 * Leaving eScreenOpening for a forward or back move drops pending tasks and transition events.
	 * Returns the delay before eventTransitionFinished, which is 0 here; subclasses can override
	 * this.
	 */
	protected int setScreenState(int newState) {
		if ((screenState == eScreenOpening) && ((newState == eScreenForward) || (newState == eScreenBack))) {
			clearTasks();
			clearEvents();
		}
		
		screenState = newState;

		return 0;
	}
	
	public static final void startTask(Transition task) {
		taskList.addElement(task);
	}

	public static final void clearTasks() {
		taskList.removeAllElements();
	}
	
	public static final void finishTask(Transition task) {
		taskList.removeElement(task);
	}

	
	public static final void processTasks() {
		for (int i = 0; i < taskList.size(); i++) {
			Transition task = (Transition)taskList.elementAt(i);
			task.process();
		}
	}
	

	public static final void processEvents() {
		for (int i = 0; i < eventList.size(); i++) {
			int eh[] = (int[])eventList.elementAt(i);
			// Example: an event queued with 500 and frames of 16 fires on the 32nd pass, when 500
			// - 32*16 = -12. Stepping i back after a removal keeps the next entry from being
			// skipped.
			eh[1] -= Host.lastFrameTime;
			if (eh[1] <= 0) {
				instance.handleEvent(eh[0]);
				eventList.removeElementAt(i);
				i--;
			}
		}
	}
	
	public static final void addEvent(int event, int delay) {
		int[] eh = {event, delay};
		eventList.addElement(eh);
	}

	public static final void clearEvents() {
		for (int i = 0; i < eventList.size(); i++) {
			int eh[] = (int[])eventList.elementAt(i);
			// Only eventTransitionFinished entries are removed; a pending eventWipeFinished stays.
			if (eh[0] < eventWipeFinished) {
				eventList.removeElementAt(i);
				i--;
			}
		}
	}
}
