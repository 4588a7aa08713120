/*
 * Stacks the visible controls of the inherited controlList from top to bottom with equal gaps, and
 * aligns each one horizontally within the menu's width according to iLayoutFlags. Hidden controls
 * take no space and keep their previous position.
 */
package com.elvalia.lib.gui.layout;

import com.elvalia.lib.gfx.ClipRect;
import com.elvalia.lib.gui.control.GuiControl;

public class MenuLayout extends ScreenLayout {
    /**
     * 0x1 centres items, 0x200 right-aligns them, and with neither set they sit at the left; 0x1
     * wins if both are set.
     */
    public int iLayoutFlags = 0x1;

    
    public MenuLayout() {
    }

    public void layout() {
        int iControls = controlList.size();
        int vertical_size = 0;
        int visible_controls = 0;
        int max_width = 0;

        for( int i = 0; i < iControls; i++ ) {
            GuiControl control = (GuiControl)controlList.elementAt( i );

            if( !control.hidden )
            {
                vertical_size += control.clipRect.h;

                if( control.clipRect.w > max_width )
                {
                    max_width = control.clipRect.w;
                }

                visible_controls++;
            }
        }

        // The free height is split into one more gap than there are visible controls, so space
        // sits above, between and below them. Example: h 100 with two controls of h 20 gives
        // spacing 20 and tops at 20 and 60. The divisor is always at least 1.
        int spacing = ( ( clipRect.h - vertical_size ) / ( visible_controls + 1 ) );

        vertical_size = spacing;

        for( int i = 0; i < iControls; i++ )
        {
            GuiControl control = (GuiControl)controlList.elementAt( i );

            if( !control.hidden )
            {
                ClipRect itemRect = control.clipRect;

                // Centre, right-align or left-align each item
                if( ( iLayoutFlags & 0x1 ) != 0 )
                {
                    itemRect.x0 = (short)( ( clipRect.w - itemRect.w ) / 2 );
                }
                else
                if( ( iLayoutFlags & 0x200 ) != 0 )
                {
                    itemRect.x0 = (short)( clipRect.w - itemRect.w );
                }
                else
                {
                    itemRect.x0 = 0;
                }

                itemRect.y0 = (short)vertical_size;

                vertical_size += ( itemRect.h + spacing );
            }
        }
    }
}
