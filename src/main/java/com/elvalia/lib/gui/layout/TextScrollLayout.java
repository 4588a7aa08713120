/*
 * Shows a TextLayout beside a vertical ScrollBar in a one-row cell layout and scrolls it from keys
 * and pointer drags. layout sizes the text to the whole area to measure the document height, hands
 * that height to the bar, lets the cell layout place both, then lays the text out again in its
 * final cell. Each process call mirrors the text offset onto the bar, collapses or restores the
 * bar's cell when its visibility changes, and moves the text within the clamped scroll range.
 */
package com.elvalia.lib.gui.layout;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gui.control.ScrollBar;
import com.elvalia.platform.system.Host;

public class TextScrollLayout extends CellLayout
{

    public TextLayout textLayout = new TextLayout();
    public ScrollBar scrollBar = new ScrollBar(2);

    public TextScrollLayout()
    {
        super(1);

        super.setRow(0, 2, -1);

        super.setCell(0, 0, textLayout, 1, 0);
        super.setCell(0, 1, scrollBar, -1, 0);
    }

    public void layout()
    {
        textLayout.clipRect.w = clipRect.w;
        textLayout.clipRect.h = clipRect.h;

        textLayout.layout();

        scrollBar.clipRect.w = 6;
        scrollBar.clipRect.h = clipRect.h;
        // The bar gets the visible height and total document height, measured by the first text
        // layout above.
        scrollBar.iSize = clipRect.h;
        scrollBar.iTotal = textLayout.rectDocument.h;

        super.layout();

        // Runs again with whatever clipRect the cell layout left the text, so wrapping fits its
        // final cell.
        textLayout.layout();
    }

    public void open()
    {
        super.open();
        scrollBar.setPosition(-textLayout.iYScroll);
    }

    public void process()
    {
        super.process();

        scrollBar.setPosition(-textLayout.iYScroll);

        // A proportion of 0 collapses the bar's cell; the relayout also returns the text to the
        // top, since TextLayout.layout zeroes the scroll.
        if(!scrollBar.visible && cellProportions[0][1] != 0)
        {
            cellProportions[0][1] = 0;
            this.layout();
        }
        else if(scrollBar.visible && cellProportions[0][1] == 0)
        {
            cellProportions[0][1] = -1;
            this.layout();
        }

        int fp_speed;
        int fp_diff;
        int speed = BaseScreen.fp_sy;

        if(textLayout.rectDocument.h > clipRect.h)
        {
            // base key scroll speed of 128 in 16.16 fixed point, scaled by the screen's vertical scale
            fp_speed = (int)(8388608L * speed >> 16);            
            // Distance for this frame: speed times frame time, both 16.16, so scrolling rate does
            // not depend on frame rate.
            fp_diff = (int)((long)Host.fp_deltatime * fp_speed >> 16);

            if(keysDown(1))
            {
                textLayout.scroll(fp_diff);
            }
            else if(keysDown(8))
            {
                textLayout.scroll(-fp_diff);
            }

            scrollBar.setPosition(-textLayout.iYScroll);
        }        

        // drag scrolling with the pointer
        if(keysDown(256) && isOver(BaseScreen.pointerStartX[0], BaseScreen.pointerStartY[0]))
        {
            // Resetting the start point makes each frame apply only the movement since the
            // previous one.
            scroll(BaseScreen.pointerStartX[0], BaseScreen.pointerStartY[0] - BaseScreen.pointerY[0]);
            BaseScreen.pointerStartY[0] = BaseScreen.pointerY[0];
        }
    }

    public void scroll(int x, int dy)
    {
        // Dragging up (positive dy) moves content up, clamped to the same pixel range that
        // TextLayout.scroll uses.
        textLayout.iYScroll -= dy;

        textLayout.iYScroll = textLayout.iYScroll < -(textLayout.rectDocument.h - textLayout.clipRect.h < 0 ? 0 : textLayout.rectDocument.h - textLayout.clipRect.h) ? -(textLayout.rectDocument.h - textLayout.clipRect.h >= 0 ? textLayout.rectDocument.h - textLayout.clipRect.h : 0) : textLayout.iYScroll > -textLayout.rectDocument.y0 ? -textLayout.rectDocument.y0 : textLayout.iYScroll;

        // Keeps the fixed-point position in step so later key scrolling continues from the dragged
        // position.
        textLayout.fp_y = textLayout.iYScroll << 16;

        scrollBar.setPosition(-textLayout.iYScroll);
    }
}
