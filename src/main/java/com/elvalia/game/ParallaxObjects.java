package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;

/**
 * Scenery that scrolls slower (or faster) than the world: far clouds and a distant skyline
 * behind the tiles, a bird now and then, distant landmarks, and near clouds in front of
 * everything. Positions hang off the level's horizon, and each layer moves a fraction of the
 * camera's movement.
 *
 * Images: the "sky" image set (sequences "cloud" and "bird"), the "background" image set
 * (sequences "mesa", "tower" and "hill") and the single image level1parallax (the skyline strip).
 */
class ParallaxObjects
{
	public static ParallaxObjects instance = null;

	public static final int cNumBackClouds = 6;
	public static final int cNumFrontClouds = 3;
	public static final int cNumLandmarks = 8;

	/**
	 * Fraction of the camera's movement each layer follows (16.16).
	 */
	public static final int cfpBackCloudParallax = 0x1800;
	public static final int cfpSkylineParallax = 0x2000;
	public static final int cfpLandmarkParallax = 0x4000;
	public static final int cfpFrontCloudParallax = 0x14000;

	/**
	 * Layer widths in pixels after which a layer repeats.
	 */
	public static final int cBackCloudWrap = 1600;
	public static final int cFrontCloudWrap = 2400;
	public static final int cLandmarkWrap = 3200;

	/**
	 * Cloud drift in pixels per second (16.16), the bird's speed and the wait between birds.
	 */
	public static final int cfpCloudDrift = 6 << 16;
	public static final int cfpBirdSpeed = 60 << 16;
	public static final int cfpBirdWaitMin = 4 << 16;
	public static final int cfpBirdWaitMax = 12 << 16;
	public static final int cfpBirdFlapTime = 0x2000;

	/**
	 * Front clouds show only while the camera is higher than this.
	 */
	public static final int cfpFrontCloudMaxCameraY = 64 << 16;

	private ImageSet isSky;
	private ImageSet isBackground;
	private ImageSequence gfxCloud;
	private ImageSequence gfxBird;
	private ImageSequence[] gfxLandmarks = new ImageSequence[3];
	private ImageSequence gfxSkyline;

	// clouds: x in pixels of their layer, height in pixels above the horizon, frame
	private int[] backCloudX = new int[cNumBackClouds];
	private int[] backCloudH = new int[cNumBackClouds];
	private int[] backCloudFrame = new int[cNumBackClouds];
	private int[] frontCloudX = new int[cNumFrontClouds];
	private int[] frontCloudH = new int[cNumFrontClouds];
	private int[] frontCloudFrame = new int[cNumFrontClouds];
	private int[] landmarkX = new int[cNumLandmarks];
	private int[] landmarkType = new int[cNumLandmarks];
	private int fpCloudOffset;

	// bird: screen position in 16.16 pixels
	private boolean birdActive;
	private boolean birdRight;
	private int fpBirdX;
	private int fpBirdY;
	private int fpBirdTimer;
	private int fpBirdFlap;

	public ParallaxObjects()
	{
		instance = this;

		isSky = new ImageSet("/sky.is", false);
		isBackground = new ImageSet("/background.is", false);
		gfxCloud = isSky.getImageSequence("cloud");
		gfxBird = isSky.getImageSequence("bird");
		gfxLandmarks[0] = isBackground.getImageSequence("mesa");
		gfxLandmarks[1] = isBackground.getImageSequence("tower");
		gfxLandmarks[2] = isBackground.getImageSequence("hill");

		// fixed scattering so the sky looks the same every game
		for (int i = 0; i < cNumBackClouds; i++)
		{
			backCloudX[i] = (i * cBackCloudWrap) / cNumBackClouds + ((i * 97) % 120);
			backCloudH[i] = 150 + ((i * 71) % 220);
			backCloudFrame[i] = i % 3;
		}
		for (int i = 0; i < cNumFrontClouds; i++)
		{
			frontCloudX[i] = (i * cFrontCloudWrap) / cNumFrontClouds + ((i * 131) % 200);
			frontCloudH[i] = 260 + ((i * 89) % 200);
			frontCloudFrame[i] = (i + 1) % 3;
		}
		for (int i = 0; i < cNumLandmarks; i++)
		{
			landmarkX[i] = (i * cLandmarkWrap) / cNumLandmarks + ((i * 53) % 150);
			landmarkType[i] = (i * 5) % 3;
		}

		fpBirdTimer = cfpBirdWaitMin;
	}

	/**
	 * Loads the images; done for each new game unless background effects are reduced.
	 */
	public void loadBackgroundImages()
	{
		isSky.reloadImages();
		isBackground.reloadImages();
		if (gfxSkyline == null)
			gfxSkyline = ImageSequence.createFromImage("/level1parallax.png");
		else
			gfxSkyline.reload();
		birdActive = false;
		fpBirdTimer = cfpBirdWaitMin;
	}

	public void process()
	{
		int dt = GameApp.fp_deltatime;

		fpCloudOffset += (int)(((long)cfpCloudDrift * dt) >> 16);
		if (fpCloudOffset >= ((cBackCloudWrap * 3) << 16))
			fpCloudOffset -= ((cBackCloudWrap * 3) << 16);

		if (birdActive)
		{
			int step = (int)(((long)cfpBirdSpeed * dt) >> 16);
			fpBirdX += birdRight ? step : -step;
			fpBirdFlap += dt;
			if (fpBirdX < -(64 << 16) || fpBirdX > ((BaseScreen.displayWidth + 64) << 16))
			{
				birdActive = false;
				fpBirdTimer = GameLogic.randRange(cfpBirdWaitMin, cfpBirdWaitMax);
			}
		}
		else
		{
			fpBirdTimer -= dt;
			if (fpBirdTimer <= 0)
			{
				birdActive = true;
				birdRight = GameLogic.randBoolean();
				fpBirdX = birdRight ? -(32 << 16) : ((BaseScreen.displayWidth + 32) << 16);
				int horizon = GameScreen.tiledLevel.getHorizonY();
				fpBirdY = (horizon - GameLogic.randRange(80, 220)) << 16;
				fpBirdFlap = 0;
			}
		}
	}

	/**
	 * Screen x of a point of a repeating layer: the layer scrolls by parallax times the camera's
	 * pixel position, plus a drift.
	 */
	private static int layerScreenX(int x, int fpParallax, int drift, int wrap)
	{
		long camPixels = ((long)TiledLevel.fpGameCameraX * TiledLevel.cfpScreenPixelsPerMetreX) >> 32;
		int scroll = (int)((camPixels * fpParallax) >> 16) - drift;
		int sx = (x - scroll) % wrap;
		if (sx < 0)
			sx += wrap;
		// bring the repeat nearest the screen into view
		if (sx > BaseScreen.displayWidth + (wrap - BaseScreen.displayWidth) / 2)
			sx -= wrap;
		return sx;
	}

	private static int sequenceScale()
	{
		// distant things shrink and grow with the zoom only half as much
		return 0x10000 + ((TiledLevel.fpCameraZoomScale - 0x10000) >> 1);
	}

	public void paintBackClouds(fgolGraphics g)
	{
		if (gfxCloud == null || gfxCloud.getImage(0) == null)
			return;
		int horizon = GameScreen.tiledLevel.getHorizonY();
		int drift = (fpCloudOffset >> 16) / 3;
		int scale = (int)(((long)sequenceScale() * 0xA000) >> 16);
		g.setBlendColor(0xc0ffffff);
		for (int i = 0; i < cNumBackClouds; i++)
		{
			int sx = layerScreenX(backCloudX[i], cfpBackCloudParallax, drift, cBackCloudWrap);
			int sy = horizon - backCloudH[i];
			gfxCloud.drawImageScaled(g, backCloudFrame[i] % gfxCloud.numFrames, sx, sy, scale, 0);
		}
		g.setBlendColor(0xffffffff);

		paintSkyline(g, horizon);
	}

	/**
	 * The skyline strip sits on the horizon and repeats across the screen.
	 */
	private void paintSkyline(fgolGraphics g, int horizon)
	{
		if (gfxSkyline == null)
			return;
		fgolImage img = gfxSkyline.getImage(0);
		if (img == null)
			return;
		int w = img.getWidth();
		int h = img.getHeight();
		if (w <= 0 || h <= 0)
			return;
		int x = layerScreenX(0, cfpSkylineParallax, 0, w);
		while (x > 0)
			x -= w;
		for (; x < BaseScreen.displayWidth; x += w)
			g.drawRegionStretched(img, 0, 0, w, h, 0, x, horizon - h, w, h);
	}

	public void paintBird(fgolGraphics g)
	{
		if (!birdActive || gfxBird == null || gfxBird.getImage(0) == null)
			return;
		int frame = ((fpBirdFlap / cfpBirdFlapTime) & 1) % gfxBird.numFrames;
		gfxBird.drawImageScaled(g, frame, fpBirdX >> 16, fpBirdY >> 16, 0x10000, 0);
	}

	public void paintObjects(fgolGraphics g)
	{
		int horizon = GameScreen.tiledLevel.getHorizonY();
		int scale = sequenceScale();
		for (int i = 0; i < cNumLandmarks; i++)
		{
			ImageSequence seq = gfxLandmarks[landmarkType[i]];
			if (seq == null || seq.getImage(0) == null)
				continue;
			int sx = layerScreenX(landmarkX[i], cfpLandmarkParallax, 0, cLandmarkWrap);
			int h = (int)(((long)seq.getRectHeight(0) * scale) >> 16);
			seq.drawImageScaled(g, 0, sx, horizon - (h >> 1), scale, 0);
		}
	}

	public void paintFrontClouds(fgolGraphics g)
	{
		if (gfxCloud == null || gfxCloud.getImage(0) == null)
			return;
		if (TiledLevel.fpGameCameraY > cfpFrontCloudMaxCameraY)
			return;
		int horizon = GameScreen.tiledLevel.getHorizonY();
		int drift = fpCloudOffset >> 16;
		int scale = (int)(((long)TiledLevel.fpCameraZoomScale * 0x18000) >> 16);
		g.setBlendColor(0x80ffffff);
		for (int i = 0; i < cNumFrontClouds; i++)
		{
			int sx = layerScreenX(frontCloudX[i], cfpFrontCloudParallax, drift, cFrontCloudWrap);
			int sy = horizon - frontCloudH[i] * 2;
			gfxCloud.drawImageScaled(g, frontCloudFrame[i] % gfxCloud.numFrames, sx, sy, scale, 0);
		}
		g.setBlendColor(0xffffffff);
	}
}
