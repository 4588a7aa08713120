/*
 * Flows a list of child controls, usually one text image per word, left to right into wrapped
 * lines, then optionally centres, spreads or right-aligns them and keeps a vertical scroll offset.
 * formatText splits a string into word controls and records which controls must begin a new line.
 * layout must run after content is added or cleared, because paint draws nothing until layout sets
 * the initialised flag. Child positions are stored relative to this layout; paint and process
 * shift each child's rect to screen coordinates plus scroll only for the duration of the call.
 * scroll keeps the offset between the document's top and bottom limits.
 */
package com.elvalia.lib.gui.layout;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ClipRect;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.BitmapFont;
import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.platform.graphics.fgolGraphics;

import java.util.Vector;

public class TextLayout extends ScreenLayout
{
    /**
     * Holds the child's own relative rect while the shared newRect is swapped in during paint.
     */
    ClipRect oldRect;

    /**
     * Extent of the laid-out content: h is the summed line heights, y0 the vertical centring
     * offset under flag 0x02, never negative.
     */
    public ClipRect rectDocument = new ClipRect(0,0,0,0);
    
    // Alignment bits: 0x01 centre horizontally, 0x04 spread horizontally, 0x200 align right,
    // 0x02 centre vertically, 0x08 spread vertically, 0x80 fit width to content, 0x100 fit height to content
    public int iLayoutFlags = 0;
                                
    /**
     * Fixed height for every line; -1 means each line is as tall as its tallest control.
     */
    public int iLineHeight = -1;
    
    /**
     * Pixel offsets added to child positions when painting; scroll keeps iYScroll between minus
     * the hidden overflow and -rectDocument.y0.
     */
    public int iXScroll = 0;
    public int iYScroll = 0;
    /**
     * iYScroll in 16.16 fixed point, so small per-frame movements add up instead of being rounded
     * away.
     */
    public int fp_y = 0;
    public boolean hidden = false;

    /**
     * False from clearText or formatText until layout finishes; while false, paint returns at
     * once.
     */
    private boolean initialised = true;
    /**
     * Indices of controls that must start a new line, searched linearly by isNewLine.
     */
    private Vector vecNewLines = new Vector();
    /**
     * Set when the last word ended in a newline; the next add records the following index as a
     * line start.
     */
    private boolean takeNewLine = false;

    /**
     * Reused for every child during paint, so a child must not keep the rect it is given.
     */
    ClipRect newRect = new ClipRect(0, 0, 0, 0);
    
    /**
     * size() after the append is the index of the next control, so a pending newline breaks the
     * line after the item just added.
     */
    public void addControl(GuiContainer item)
    {
        controlList.addElement(item);

        if(takeNewLine)
        {
            setNewLine(controlList.size());
            takeNewLine = false;
        }

        item.parentLayout = this;
    }

    public void addImage(ImageSequence imgSeq, int frame)
    {
        if(imgSeq != null)
        {
            addControl(new IconImage(imgSeq,frame));
        }
    }

    /**
     * Leaves initialised false, so nothing is painted until layout runs again.
     */
    public void clearText()
    {
        takeNewLine = false;
        rectDocument.h = 0;

        controlList.removeAllElements();
        vecNewLines.removeAllElements();

        initialised = false;
    }
    
    /**
     * Scroll is reset to the top; children are laid out first so their sizes are known before
     * wrapping.
     */
    public void layout()
    {
        initialised = false;
        iXScroll = 0;
        iYScroll = 0;
        fp_y = 0;

        int iItems = controlList.size();

        for(int i=0;i<iItems;i++)
        {
            GuiContainer container = (GuiContainer)controlList.elementAt(i);
            
            container.layout();
        }

        int x = 0;
        int y = 0;
        int word = 0;
        int maxLineWidth = 0;

        Vector vecLineLength = new Vector();
        Vector vecWords = new Vector();
        Vector vecLineHeights = new Vector();

        // To fit width to content, wrap against the full display width, then shrink to the widest
        // line below.
        if((iLayoutFlags & 0x80) != 0)
        {
            clipRect.w = (short)BaseScreen.displayWidth;
        }

        int line_height = 0;

        for(int i=0;i<iItems;i++)
        {
            GuiContainer control = (GuiContainer)controlList.elementAt(i);
            
            ClipRect itemRect = control.clipRect;

            // && binds tighter than ||: break when the control would overflow a line that already
            // has a word, or at a recorded line start, so a control wider than the layout sits
            // alone on its line.
            if(word > 0 && itemRect.w + x > clipRect.w || isNewLine(i))
            {
                if(iLineHeight != -1)
                {                    
                    line_height = iLineHeight;
                }

                y += line_height;

                if(maxLineWidth <= x)
                {
                    maxLineWidth = x;
                }

                // Per-line width, control count and height, read back by the alignment pass.
                vecLineLength.addElement(new Integer(x));
                vecWords.addElement(new Integer(word));
                vecLineHeights.addElement(new Integer(line_height));

                x = 0;
                word = 0;
                line_height = 0;
            }

            if(line_height <= itemRect.h)
            {
                line_height = itemRect.h;
            }

            // Positions are relative to this layout's origin; the alignment pass adds offsets to
            // them.
            itemRect.x0 = (short)x;
            itemRect.y0 = (short)y;

            x += itemRect.w;
            word++;
        }

        
        // The last line is never closed inside the loop, so its totals are added here; an empty
        // list still yields one line of width 0.
        y += iLineHeight == -1 ? line_height : iLineHeight;

        if(maxLineWidth <= x)
        {
            maxLineWidth = x;
        }

        vecLineLength.addElement(new Integer(x));
        vecWords.addElement(new Integer(word));
        vecLineHeights.addElement(new Integer(line_height));

        if((iLayoutFlags & 0x80) != 0)
        {
            clipRect.w = (short)maxLineWidth;            
        }

        int height = y;

        // With no flags every control keeps the left and top position from the first pass.
        if(iLayoutFlags != 0)
        {
            int line = 0;
            int lines = vecLineLength.size();
            int words = ((Integer)vecWords.elementAt(line)).intValue();
            int width = ((Integer)vecLineLength.elementAt(line)).intValue();

            word = 0;
            y = 0;
            
            int line_height1 = ((Integer)vecLineHeights.elementAt(line)).intValue();

            for(int i=0;i<iItems;i++)
            {
                GuiContainer itemContainer = (GuiContainer)controlList.elementAt(i);
                
                ClipRect itemRect = itemContainer.clipRect;

                // A change of y0 or a recorded line start means the next line's totals apply; this
                // relies on each line's controls being consecutive, as the first pass makes them.
                if(y != itemRect.y0 || isNewLine(i))
                {
                    y = itemRect.y0;
                    word = 0;
                    line++;
                    width = ((Integer)vecLineLength.elementAt(line)).intValue();
                    words = ((Integer)vecWords.elementAt(line)).intValue();
                    line_height1 = ((Integer)vecLineHeights.elementAt(line)).intValue();
                }

                if(line_height1 <= itemRect.h)
                {
                    line_height1 = itemRect.h;
                }

                // Centring takes priority over spreading, and spreading over right alignment.
                if((iLayoutFlags & 1) != 0)
                {                                        
                    itemRect.x0 += (clipRect.w - width) / 2;
                }
                else if((iLayoutFlags & 4) != 0)
                {
                    if((iLayoutFlags & 0x14) != 0)
                    {
                        // Gaps become (w - width)/(words - 1): with w 100, width 70 and 4 words
                        // the offsets are 0, 10, 20, 30, so the last word ends flush right; a
                        // single word is centred.
                        if(words > 1)
                        {
                            itemRect.x0 += (clipRect.w - width) * word / (words - 1);
                        }
                        else
                        {
                            itemRect.x0 += (clipRect.w - width) / 2;
                        }
                    }
                    else
                    {
                        itemRect.x0 += (clipRect.w - width) * (word + 1) / (words + 2);
                    }
                }
                else if((iLayoutFlags & 0x200) != 0)
                {
                    itemRect.x0 += clipRect.w - width;
                }

                if((iLayoutFlags & 2) != 0)
                {
                    // Only moves content down; taller content stays at the top and is reached by
                    // scrolling.
                    int h = (clipRect.h - height) / 2;
                    
                    if(h > 0)
                    {
                        itemRect.y0 += h;
                    }
                }
                else if((iLayoutFlags & 8) != 0)
                {
                    if((iLayoutFlags & 0x28) != 0)
                    {
                        if(lines > 1)
                        {
                            // Spare height is shared between lines, putting the first line at the
                            // top and the last at the bottom.
                            itemRect.y0 += (clipRect.h - height) * line / (lines - 1);
                        }
                    }
                    else
                    {
                        itemRect.y0 += (clipRect.h - height) / 2;
                    }
                }

                // >> binds looser than -, so this adds half of (iLineHeight - h): line height 20
                // and h 12 give +4, centring the control in its line.
                if(iLineHeight != -1 && iLineHeight > itemRect.h)
                {
                    itemRect.y0 += iLineHeight - itemRect.h >> 1;
                }
                
                // Without a fixed line height, shorter controls are centred on the line's tallest
                // one; both centring steps run only when some flag is set.
                if(iLineHeight == -1 && line_height1 > itemRect.h)
                {
                    itemRect.y0 += line_height1 - itemRect.h >> 1;
                }

                word++;
            }
        }

        rectDocument.x0 = 0;        
        // Mirrors the vertical centring offset so scroll can use -y0 as its upper limit.
        rectDocument.y0 = (short)((iLayoutFlags & 2) != 0 ? (clipRect.h - height) / 2 : 0);
        rectDocument.y0 = rectDocument.y0 < 0 ? 0 : rectDocument.y0;
        rectDocument.w = clipRect.w;
        rectDocument.h = (short)height;

        // The view becomes exactly as tall as the content, leaving nothing to scroll.
        if((iLayoutFlags & 0x100) != 0)
        {
            clipRect.h = rectDocument.h;            
        }

        initialised = true;
    }

    public void formatText(BitmapFont font, String text)
    {
        // 1 << 16 is a scale of 1.0 in 16.16 fixed point.
        formatText(font, text, 1 << 16, -1);
    }

    public void formatText(BitmapFont font, String text, int fp_scale)
    {
        formatText(font, text, fp_scale, -1);
    }

    /**
     * Each word keeps its trailing space or newline and becomes one TextImage: "ab cd\nef" gives
     * "ab ", "cd\n" and "ef", with "ef" starting a new line; an empty string adds nothing.
     */
    public void formatText(BitmapFont font, String text, int fp_scale, int colour)
    {
        initialised = false;

        int nextspace;
        int nextnewline;
        int wordstart;
        String word;

        int nextwordstart = 0;
        
        while(nextwordstart < text.length())
        {            
            if(takeNewLine)
            {
                setNewLine(controlList.size());
                takeNewLine = false;
            }

            wordstart = nextwordstart;
            // indexOf gives -1 when absent, so after +1, 0 means not found and any other value is
            // the index just past the separator.
            nextspace = text.indexOf(' ', wordstart) + 1;
            nextnewline = text.indexOf('\n', wordstart) + 1;

            // Whichever separator comes first ends the word; with neither, the rest of the text is
            // the last word.
            if(nextspace > 0 && (nextspace < nextnewline || nextnewline == 0))
            {
                nextwordstart = nextspace;
            }
            else if(nextnewline > 0)
            {                
                nextwordstart = nextnewline;
                takeNewLine = true;
            }
            else
            {
                nextwordstart = text.length();
            }

            word = text.substring(wordstart, nextwordstart);

            addControl(new TextImage(font, word, fp_scale, colour));
        }
    }

    public void paint(fgolGraphics g)
    {
        if(!initialised || hidden)
        {
            return;
        }

        // Pushed here and popped after the loop, so the visible rect stack stays balanced.
        BaseScreen.pushVisibleRect(clipRect);
        
        for(int i=0;i<controlList.size();i++)
        {
            GuiContainer item = (GuiContainer)controlList.elementAt(i);

            // skip items scrolled completely outside the visible area
            if(item.clipRect.x0 + item.clipRect.w + iXScroll <= 0 ||
               item.clipRect.x0            + iXScroll >= 0 + clipRect.w ||
               item.clipRect.y0 + item.clipRect.h + iYScroll <= 0 ||
               item.clipRect.y0            + iYScroll >= 0 + clipRect.h)
            {
                continue;
            }

            // Stops if initialised became false while an earlier child painted.
            if(!initialised)
            {
                break;
            }

            oldRect = item.clipRect;

            // Screen position plus scroll, with width and height cut at this layout's right and
            // bottom edges.
            newRect.x0 = (short)(clipRect.x0 + item.clipRect.x0 + iXScroll);
            newRect.y0 = (short)(clipRect.y0 + item.clipRect.y0 + iYScroll);

            newRect.w = (short)((newRect.x0 + item.clipRect.w < clipRect.x0 + clipRect.w ? newRect.x0 + item.clipRect.w : clipRect.x0 + clipRect.w) - newRect.x0);
            newRect.h = (short)((newRect.y0 + item.clipRect.h < clipRect.y0 + clipRect.h ? newRect.y0 + item.clipRect.h : clipRect.y0 + clipRect.h) - newRect.y0);

            item.clipRect = newRect;
            try {
                item.paint(g);
            } finally {
                // Restores the relative rect even if paint throws, so later layouts still read
                // stored positions.
                item.clipRect = oldRect;
            }
        }

        BaseScreen.popVisibleRect();
    }

    public void process()
    {        
        for(int i=0;i<controlList.size();i++)
        {
            GuiContainer ctrl = (GuiContainer)controlList.elementAt(i);
            // Only the vertical scroll is applied here, and the shifts are undone in reverse
            // order.
            ctrl.clipRect.translate(clipRect);            
            ctrl.clipRect.y0 += iYScroll;

            ctrl.process();

            ctrl.clipRect.y0 -= iYScroll;
            ctrl.clipRect.untranslate(clipRect);

        }
    }

    /**
     * Movement is in 16.16 fixed point and positive moves content down; document 300 high in a
     * view 100 high with y0 0 allows iYScroll from -200 to 0. Returns false only when a non-zero
     * move is fully blocked by a limit.
     */
    public boolean scroll(int fp_moveamount)
    {
        int fp_lastY = fp_y;
        int imax = -rectDocument.y0;
        int imin = -(rectDocument.h - clipRect.h < 0 ? 0 : rectDocument.h - clipRect.h);

        fp_y = fp_y + fp_moveamount < (imin << 16) ? imin << 16 : fp_y + fp_moveamount > imax << 16 ? imax << 16 : fp_y + fp_moveamount;
        iYScroll = fp_y >> 16;

        return (fp_lastY != fp_y || fp_moveamount == 0) ? true : false;
    }

    private void setNewLine(int index)
    {
        vecNewLines.addElement(new Integer(index));
    }

    private boolean isNewLine(int index)
    {
        for(int i=0;i<vecNewLines.size();i++)
        {
            Integer newlinepos = (Integer)vecNewLines.elementAt(i);

            if(newlinepos.intValue() == index)
            {
                return true;
            }
        }

        return false;
    }
}
