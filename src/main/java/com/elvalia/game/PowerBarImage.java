package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;

/**
 * Bar whose fill eases toward value by one unit per paint call. value and current_value are
 * percentages (0..100); scale_x and fpFlashValue are 16.16 fixed point.
 */
class PowerBarImage extends IconImage
{
	
	public int value = 100;
	public int max_value = 100;
	public int scale_x = 1<<16;
	
	private int fpFlashValue = 0;
	private int current_value=0;
	private int[] clip;
	
	public PowerBarImage(ImageSequence seq)
	{
		super(seq,0);
		this.clip = new int[4];
	}
	
	public void layout()
	{
		super.layout();
		
		clipRect.w+=imgSeq.getRectWidth(1);
	}
	
	public void setValue(int v)
	{
		value = v;
	}
	
	public void resetToMax()
	{
		current_value=value=max_value;
	}
	
	public void resetToCurrent()
	{
		current_value=value;
	}
	
	public void setScaleX(int s)
	{
		scale_x=s;
	}

	public void paint(fgolGraphics g)
	{
		int rx = clipRect.x0 + (clipRect.w - imgSeq.getRectWidth(0));
		int ry = clipRect.y0;
		
		//animate fill effect
		if(current_value<value) current_value++;
		if(current_value>value) current_value--;
		
		//animate whitewash flash
		if(fpFlashValue>0)
		{
			// The flash drops by 1.5 times fp_deltatime per paint, so a full flash of 1<<16 ends
			// after a total fp_deltatime of about 43690.
			fpFlashValue -= (3*GameApp.fp_deltatime)>>1;
			if(fpFlashValue<0) fpFlashValue=0;
		}
		
		//calculate clip rect
		clip[0]=rx;
		clip[1]=ry;
		// The fill clip is a percentage of image 1's width: width 200 at current_value 50 gives
		// 100. It divides by 100, not max_value.
		clip[2]=(imgSeq.getRectWidth(1)*current_value)/100;
		clip[3]=(int)imgSeq.getRectHeight(1);
		
	    if(scale_x<(1<<16))
	    {
	    	clip[2]-=BaseScreen.getScaledX(4);
	    }
	    
	    //add flash spread
	    int spread = (fpFlashValue*BaseScreen.getScaledX(4))>>16;
	   
		//draw the powerbar stretched so that it fits perfectly with the stats button
		int bar_width = imgSeq.getRectWidth(0);
		int width_to_jam_on_right = bar_width;
		
		//horontally scale the bar background to make the health bar shrink as you get damaged
		bar_width = (int)(((long)bar_width*scale_x)>>16);
		
		// The difference is shifted onto x so the right edge stays put. Width 200 at scale_x 32768
		// draws 100 pixels, shifted right by 100.
		width_to_jam_on_right -= bar_width;
		
		rx+=width_to_jam_on_right;
		
		clip[0]+=width_to_jam_on_right;
		
		//draw bar backing (stretched apart by the flash spread)
		imgSeq.drawImageStretched(g,0,rx-spread,ry-spread,0,bar_width+(spread<<1),imgSeq.getRectHeight(0)+(spread<<1));
		
		//draw fill
		fgolImage srcImg = imgSeq.getImage(1);
		
		//go between 0 -> 1
		int prc = (int)( ( ((long)(current_value<<16)) <<16) / (scale_x*100) );
		
		// prc is current_value/(100*scale_x) in 16.16, so the fill spans the shrunken bar. 50 at
		// scale 0.5 gives 1.0, which clamps to fill_width. scale_x must not be zero.
		int fill_width = (imgSeq.getRectWidth(1)-3);
		int scaled_width = (fill_width*prc)>>16;
		
		int res_adj_y = (BaseScreen.fp_sy>=(2<<16)) ? 1 : 0;
		
		int health_bar_scale = (GameApp.shipStats.fpHealthBarScale*4)>>16;
		
		//trim off the bottom of the fill
		int bottom_adj = BaseScreen.getScaledY(6);
		
		// The source width is clamped to 1..fill_width so the region is never empty and never runs
		// past the image.
		g.drawRegionStretched(srcImg,imgSeq.getClipRectX(1),imgSeq.getClipRectY(1),//src x,y
				
				//src w,h
				(scaled_width<1) ? 1: ((scaled_width>fill_width) ? fill_width : scaled_width), 
				(int)imgSeq.getRectHeight(1)-1-bottom_adj,
				
				0,//transform
				
				//dest x,y
				clip[0]+BaseScreen.getScaledX(3)+res_adj_y,
				clip[1]+BaseScreen.getScaledY(2)+(res_adj_y*2),
			
				//dest clipping w,h
				clip[2]-BaseScreen.getScaledX(health_bar_scale),
				clip[3]-bottom_adj);
				
		if(fpFlashValue>0)
		{
			//draw white wash
			g.setColor(0xffffff | ((fpFlashValue*255)>>16)<<24);
			
			// There are four rectangles, each larger by q times the flash, under one alpha of
			// flash*255 in the top byte.
			for(int q=0; q<4; q++)
			{
				g.fillRect( clip[0]+BaseScreen.getScaledX(4-((q*4*fpFlashValue)>>16)),
						clip[1]+BaseScreen.getScaledY(7-((q*4*fpFlashValue)>>16)),
						clip[2]+BaseScreen.getScaledX((q*8*fpFlashValue)>>16),
						BaseScreen.getScaledY(((q*8*fpFlashValue)>>16)+10)
						);	
			}
		}
	}

	public void flash()
	{
		// A full flash is 1.0 in 16.16 and decays in paint.
		fpFlashValue = (1<<16);
	}

}
