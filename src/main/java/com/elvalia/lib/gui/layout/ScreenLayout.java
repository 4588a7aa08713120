/*
 * Keeps an ordered list of child containers and forwards each lifecycle call to them. open and
 * close recurse into child layouts, while layout, paint and process walk the list in order. During
 * paint and process, each child's rect is translated by this layout's rect and restored straight
 * after, so children store positions relative to their parent. The static helpers pass key and
 * scaling queries on to BaseScreen.
 */
package com.elvalia.lib.gui.layout;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.platform.graphics.fgolGraphics;

import java.util.Vector;

public class ScreenLayout extends GuiContainer {
    /**
     * Holds GuiContainer items; layout, paint and process cast every element to that type.
     */
    public Vector controlList = new Vector();
    
    /**
     * ScreenStack assigns itself here when a screen or dialog is opened with no handler set.
     */
    public ControlHandler controlHandler;
    
    public ScreenLayout() {
    }

    /**
     * The item learns its parent layout and is laid out at once, before this layout's own layout
     * runs.
     */
    public void addControl( GuiContainer item ) {       
        controlList.addElement( item );
        item.parentLayout = this;

        item.layout();
    }


    /**
     * Child layouts open first, then this layout computes positions; a subclass that overrides
     * layout has its own version run here.
     */
    public void open() {
        for( int i = 0; i < controlList.size(); i++ ) {
            if( controlList.elementAt( i ) instanceof ScreenLayout ) {
                ScreenLayout screen = (ScreenLayout)controlList.elementAt( i );
                if( screen != null ) {
                    screen.open();
                }
            }
        }

        layout();
    }


    public void close() {
        for( int i = 0; i < controlList.size(); i++ ) {
            if( controlList.elementAt( i ) instanceof ScreenLayout ) {
                ScreenLayout screen = (ScreenLayout)controlList.elementAt( i );
                if( screen != null ) {
                    screen.close();
                }
            }
        }
    }


    public void layout() {
        for( int i = 0; i < controlList.size(); i++ ) {
            GuiContainer control = (GuiContainer)controlList.elementAt( i );
            control.layout();
        }
    }
    
    
    public void paint( fgolGraphics g ) {
        for( int i = 0; i < controlList.size(); i++ ) {
            GuiContainer ctrl = (GuiContainer)controlList.elementAt( i );

            // Children paint in list order, so later items are drawn over earlier ones.
            ctrl.clipRect.translate( this.clipRect );
            ctrl.paint( g );
            ctrl.clipRect.untranslate( this.clipRect );
        }
    }
    
    
    public void process() {
        for( int i = 0; i < controlList.size(); i++ ) {
            GuiContainer ctrl = (GuiContainer)controlList.elementAt( i );

            ctrl.clipRect.translate( this.clipRect );
            ctrl.process();
            ctrl.clipRect.untranslate( this.clipRect );
        }
    }
    
    
    // Placeholders for functions which maybe only BaseScreen can deal with (eg scaling and keypad stuff)
    
    public static final boolean keysDown( int keys ) {
        return BaseScreen.keysDown( keys );
    }
    
    
    public static final boolean keysPressed( int keys ) {
        return BaseScreen.keysPressed( keys );
    }
    
    
    public static final boolean keysReleased( int keys ) {
        return BaseScreen.keysReleased( keys );
    }
    
    
    public static final int getScaledX( int x ) {
        return BaseScreen.getScaledX( x );
    }
    
    
    public static final int getScaledY( int y ) {
        return BaseScreen.getScaledY( y );
    }
}
