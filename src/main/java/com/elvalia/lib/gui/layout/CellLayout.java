/*
 * Arranges child containers in a grid of rows, where each row is split into its own number of
 * cells inside this layout's clipRect. Callers size the grid with the constructor or init,
 * allocate each row with setRow, and then fill cells with setCell. layout reads those arrays: it
 * sizes nested containers first, then splits the height among rows and each row's width among its
 * cells. A weight of -1 gives a row or cell a fixed size taken from its children's own rectangles,
 * and the remaining space is shared by weight. Cell rectangles stay in local coordinates; process
 * and paint offset the children by this layout's rect only while they run.
 */
package com.elvalia.lib.gui.layout;

import com.elvalia.lib.gfx.ClipRect;
import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.platform.graphics.fgolGraphics;

public class CellLayout extends ScreenLayout {
	
    /**
     * When true, paint draws an outline around every cell rectangle after painting that cell's
     * child.
     */
    public boolean debugLayout = false;

    public int cellRows;
    public GuiContainer[][] cellContainers;

    /**
     * Per row: -1 gives the row the height of its tallest container, and any other value is its
     * weight in the leftover height; a weight of 0 also keeps the row from being painted.
     */
    public int[] rowProportions;
    /**
     * Per cell, this works like rowProportions but for width: -1 takes the container's own width,
     * and other values share the width left over.
     */
    public int[][] cellProportions;
    /**
     * Alignment flags per cell, read by layout; a value of 0 stretches the container to fill its
     * cell both ways.
     */
    public int[][] cellLayout;
    /**
     * Cell rectangles computed by layout, relative to this layout's origin; the objects are
     * created in setRow and reused.
     */
    public ClipRect[][] cellClipRect;

    /**
     * Scratch state for paint: newRect is one shared rectangle that temporarily replaces each
     * child's clipRect, and oldRect keeps the child's own rect so it can be restored.
     */
    ClipRect oldRect;
    ClipRect newRect = new ClipRect( 0, 0, 0, 0 );


    public CellLayout( int rows )
    {
        init( rows );
    }


    /**
     * Every row's inner arrays start null. layout reads each row's length, so every row must be
     * set with setRow before layout runs; open, close, process and paint simply skip rows that are
     * still null.
     */
    public void init( int rows ) {
        cellRows = rows;

        cellContainers = new GuiContainer[rows][];
        cellProportions = new int[rows][];
        cellLayout = new int[rows][];
        cellClipRect = new ClipRect[rows][];
        
        rowProportions = new int[rows];
    }


    /**
     * A cell count below one is raised to one. Calling setRow again replaces the row's arrays,
     * which drops its containers and resets every cell to weight 1 and layout flags 0.
     */
    public void setRow( int row, int cells, int proportion ) {
        if( cells <= 1 ) {
            cells = 1;
        }


        this.rowProportions[row] = proportion;
        this.cellProportions[row] = new int[cells];
        this.cellClipRect[row] = new ClipRect[cells];
        
        for( int i = 0; i < cells; i++ ) {
            this.cellProportions[row][i] = 1;
            this.cellClipRect[row][i] = new ClipRect( 0, 0, 0, 0 );
        }

        this.cellLayout[row] = new int[cells];
        this.cellContainers[row] = new GuiContainer[cells];
    }


    /**
     * Changes only the row's weight; the row's cell arrays are kept.
     */
    public void setRowFlags( int row, int proportion ) {
        this.rowProportions[row] = proportion;
    }


    /**
     * The container may be null, which leaves the cell empty; a non-null container gets this
     * layout as its parentLayout.
     */
    public void setCell( int row, int cell, GuiContainer container, int proportion, int layout ) {
        this.cellProportions[row][cell] = proportion;
        this.cellLayout[row][cell] = layout;
        this.cellContainers[row][cell] = container;
        
        if( container != null ) {
            container.parentLayout = this;
        }
    }


    public void setCellFlags( int row, int cell, int proportion, int layout ) {
        this.cellProportions[row][cell] = proportion;
        this.cellLayout[row][cell] = layout;
    }


    /**
     * Calls super.layout first, so controls in controlList are laid out. It then measures fixed
     * rows, places rows, and finally splits each row into cells and places their containers.
     */
    public void layout() {
        super.layout();
        
        int[] row_y0 = new int[cellRows];
        int[] row_h = new int[cellRows];
        
        int sum = 0;
        int totalproportion = 0;
        int variable_space = 0;
        int fixed_space = 0;
        
        // Fixed rows (-1) are left out of the total weight.
        for( int i = 0; i < cellRows; i++ ) {
            if( this.rowProportions[i] != -1 ) {
                totalproportion += this.rowProportions[i];
            }
        }

        // Layout internal containers
        for( int i = 0; i < cellRows; i++ ) {
            // Each nested container is laid out before it is measured, so its clipRect.h is
            // current; the tallest one sets a fixed row's height.
            int max_h = 0;
            
            for( int j = 0; j < cellContainers[i].length; j++ ) {
                if( this.cellContainers[i][j] != null ) {
                    cellContainers[i][j].layout();

                    if( ( max_h ) <= this.cellContainers[i][j].clipRect.h ) {
                        max_h = cellContainers[i][j].clipRect.h;
                    }
                }
            }

            if( this.rowProportions[i] == -1 ) {
                fixed_space += max_h;
            }
        }
        
        // Example: clipRect.h is 100 and the rows are weighted -1, 1 and 2, where the fixed row's
        // tallest container is 10. This gives fixed_space 10, variable_space 90 and
        // totalproportion 3.
        variable_space = this.clipRect.h - fixed_space;
        // With no room left or no positive weight, proportional rows get height 0 and the layout
        // shrinks to the fixed rows' total height. Setting totalproportion to 1 avoids dividing by
        // zero.
        if (variable_space <= 0 || totalproportion <= 0)
        {
            variable_space = 0;

            this.clipRect.h = (short)fixed_space;

            totalproportion = 1;
        }
        
        // Reset so it can count the fixed height placed above each row.
        fixed_space = 0;
        
        for( int i = 0; i < cellRows; i++ ) {
            // Row edges come from the running weight sum rather than per-row shares, so rounding
            // never leaves gaps and the last row ends exactly at variable_space plus fixed_space.
            // Continuing the example, rows start at 0, 10 and 40 with heights 10, 30 and 60.
            row_y0[i] = ( sum * variable_space / totalproportion ) + fixed_space;

            if( this.rowProportions[i] != -1 ) {
                sum += this.rowProportions[i];

            } else {
                int max_h = 0;

                for( int j = 0; j < cellContainers[i].length; j++ ) {
                    if( ( this.cellContainers[i][j] != null ) && ( max_h ) <= this.cellContainers[i][j].clipRect.h ) {
                        max_h = cellContainers[i][j].clipRect.h;
                    }
                }

                fixed_space += max_h;
            }
            row_h[i] = ( ( sum * variable_space / totalproportion ) + fixed_space - row_y0[i] );
        }
        
        int max_width = 0;

        for( int i = 0; i < cellRows; i++ ) {
            // Width is shared within each row the same way height is shared among rows, using
            // clipRect.w.
            sum = totalproportion = fixed_space = 0;
     
            for( int j = 0; j < this.cellProportions[i].length; j++ ) {
                if( this.cellProportions[i][j] != -1 ) {
                    totalproportion += this.cellProportions[i][j];

                } else if( this.cellContainers[i][j] != null ) {
                    // A fixed-width cell with no container adds no width.
                    fixed_space += this.cellContainers[i][j].clipRect.w;
                }
            }

            variable_space = this.clipRect.w - fixed_space;

            // A row with spare width and positive weight sets max_width to clipRect.w; a row with
            // neither raises max_width to that row's fixed width.
            if( ( variable_space <= 0 ) || ( totalproportion <= 0 ) ) {
                variable_space = 0;
                
                if( ( max_width ) <= fixed_space ) {
                    max_width = fixed_space;
                }
                
                totalproportion = 1;

            } else {
                max_width = this.clipRect.w;
            }

            fixed_space = 0;

            for( int j = 0; j < this.cellProportions[i].length; j++ ) {
            	GuiContainer container =cellContainers[i][j];
            	int y0 = row_y0[i];
            	int h = row_h[i];
            	// x0 comes from the running weight, as with rows. For three weight-1 cells across
            	// a width of 100, the edges are 0, 33, 66 and 100 and the widths are 33, 33 and
            	// 34.
            	int x0 = ( sum * variable_space / totalproportion ) + fixed_space;

                if( this.cellProportions[i][j] != -1 ) {
                    sum += this.cellProportions[i][j];

                } else if( container != null ) {
                    fixed_space += container.clipRect.w;
                }

                int w = ( ( sum * variable_space / totalproportion ) + fixed_space - x0 );

                // Stored in local coordinates; paint adds this layout's origin when drawing the
                // debug outline.
                this.cellClipRect[i][j].x0 = (short)x0;
                this.cellClipRect[i][j].y0 = (short)y0;
                this.cellClipRect[i][j].w = (short)w;
                this.cellClipRect[i][j].h = (short)h;

                // When several flags are set, the first matching check wins, so centring overrides
                // top, bottom, left or right.
                if( container != null ) {
                    // Vertical placement: centre, top, bottom or stretch
                    if( ( this.cellLayout[i][j] & 0x2 ) != 0 ) {
                        container.clipRect.y0 = (short)( ( ( h - container.clipRect.h ) / 2 ) + y0 );

                    } else if( ( this.cellLayout[i][j] & 0x40 ) != 0 ) {
                        container.clipRect.y0 = (short)y0;

                    } else if( ( this.cellLayout[i][j] & 0x80 ) != 0 ) {
                        container.clipRect.y0 = (short)( y0 + h - container.clipRect.h );

                    } else {
                        container.clipRect.y0 = (short)y0;
                        container.clipRect.h = (short)h;
                    }
                    
                    // Horizontal placement: centre, left, right or stretch
                    if( ( this.cellLayout[i][j] & 0x1 ) != 0 ) {
                        container.clipRect.x0 = (short)( ( ( w - container.clipRect.w ) / 2 ) + x0 );

                    } else if( ( this.cellLayout[i][j] & 0x10 ) != 0 ) {
                        container.clipRect.x0 = (short)x0;

                    } else if( ( this.cellLayout[i][j] & 0x20 ) != 0 ) {
                        container.clipRect.x0 = (short)( x0 + w - container.clipRect.w );

                    } else {
                        container.clipRect.x0 = (short)x0;
                        container.clipRect.w = (short)w;
                    }

                    // The container is laid out again so its own children use its new position and
                    // size.
                    container.layout();
                }
            }
        }

        // max_width stays 0 only when no row has spare width and no fixed cell has any width; in
        // that case clipRect.w is left unchanged.
        if( max_width != 0 ) {
            this.clipRect.w = (short)max_width;
        }
    }


    /**
     * super.open opens nested screens in controlList and then calls layout, which runs this
     * class's layout. Cells are therefore sized before their nested screens are opened.
     */
    public void open(){
        super.open();

        for( int i = 0;i < cellRows; i++ ){
            if( cellContainers[i] == null ) {
                continue;
            }

            for( int j = 0; j < cellContainers[i].length; j++ ){
                if( cellContainers[i][j] instanceof ScreenLayout ) {
                    ScreenLayout screen = (ScreenLayout)cellContainers[i][j];
                    if( screen != null ) {
                        screen.open();
                    }
                }
            }
        }
    }


    /**
     * Nested cell screens are closed before the controls in controlList, the reverse of the order
     * in open.
     */
    public void close() {        
        for( int i = 0; i < cellRows; i++ ){
            if( cellContainers[i] == null ) {
                continue;
            }

            for( int j = 0; j < cellContainers[i].length; j++ ) {
                if( cellContainers[i][j] instanceof ScreenLayout ) {
                    ScreenLayout screen = (ScreenLayout)cellContainers[i][j];
                    if( screen != null ) {
                        screen.close();
                    }
                }
            }
        }

        super.close();
    }


    /**
     * Each child's rect is translated by this layout's rect only around its process call, so the
     * stored rect stays local.
     */
    public void process() {        
        for( int i = 0; i < cellRows; i++ ) {
            if( cellContainers[i] == null ) {
                continue;
            }

            for( int j = 0; j < cellContainers[i].length; j++ ) {
                GuiContainer container = cellContainers[i][j];

                if( container != null ) {
                    container.clipRect.translate( this.clipRect );
                    container.process();
                    container.clipRect.untranslate( this.clipRect );
                }
            }
        }

        super.process();
    }


    public void paint( fgolGraphics g ) {
        for( int i = 0; i < cellRows; i++ ) {
            if( ( cellContainers[i] == null ) || ( this.rowProportions[i] == 0 ) ) {
                continue;
            }

            for( int j = 0; j < cellContainers[i].length; j++ ) {
                GuiContainer container = cellContainers[i][j];

				try {
					if ( (container != null) ) {

						// Example: this rect at x0 10 with w 100, and a child at x0 80 with w 50,
						// give newRect.x0 90 and w min(140, 110) - 90 = 20. The child is cut off
						// at this layout's right edge.
						oldRect = container.clipRect;

						newRect.x0 = (short)( this.clipRect.x0 + container.clipRect.x0 );
						newRect.y0 = (short)( this.clipRect.y0 + container.clipRect.y0 );
						newRect.w = (short)( ( ( newRect.x0 + container.clipRect.w ) < ( this.clipRect.x0 + this.clipRect.w ) ? ( newRect.x0 + container.clipRect.w ) : ( this.clipRect.x0 + this.clipRect.w ) ) - newRect.x0 );
						newRect.h = (short)( ( ( newRect.y0 + container.clipRect.h ) < ( this.clipRect.y0 + this.clipRect.h ) ? ( newRect.y0 + container.clipRect.h ) : ( this.clipRect.y0 + this.clipRect.h ) ) - newRect.y0 );

						// Children clipped to nothing are not painted. The finally block restores
						// the child's own rect even if its paint throws.
						if( ( newRect.w > 0 ) && ( newRect.h > 0 ) ) {
							container.clipRect = newRect;
							try {
								container.paint( g );
							} finally {
								container.clipRect = oldRect;
							}
						}
					}
					
					if( this.debugLayout )
					{
						g.setColor( 0xFFFF0000 );
						// Using width and height minus one keeps the outline inside the cell.
						g.drawRect( this.clipRect.x0 + this.cellClipRect[i][j].x0, this.clipRect.y0 + this.cellClipRect[i][j].y0, this.cellClipRect[i][j].w - 1, this.cellClipRect[i][j].h - 1 );
					}
					
				} catch (Exception e) {
					// An exception in one cell is printed, and the loop moves on to the next cell.
					e.printStackTrace();
				}
            }
        }

        // Controls in controlList are drawn after the cells, so they appear on top of them.
        super.paint( g );
    }
}
