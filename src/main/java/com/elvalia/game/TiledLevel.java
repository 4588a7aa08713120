package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;
import com.elvalia.platform.system.Host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The level: three tile layers drawn from one tile sheet, the floors that objects stand on and
 * collide with, the spawn codes that become spawners, the mission places, the start points of
 * each start area and the death zones. Also owns the game camera (position and zoom) and the
 * world/screen conversions.
 *
 * World units are 16.16 metres, y growing downwards; a tile is cTilePixels pixels and
 * cfpTileSize metres, and a screen pixel is cfpMetresPerScreenPixelX metres at zoom 1.
 *
 * Level file format (big-endian, as DataInputStream reads it):
 * <pre>
 *   int    magic 0x4C564C31 ("LVL1")
 *   short  version (1)
 *   short  tile size in pixels (32)
 *   short  width W in tiles
 *   short  height H in tiles
 *   int    horizon y, 16.16 metres
 *   3 tile layers (0 front, 1 middle, 2 back), each H rows; a row is
 *          short numRuns, then numRuns x (short count, ubyte tile)
 *          tile 0 is empty, tile n is cell n-1 of the tile sheet (row-major)
 *   ubyte  number of floors F; per floor:
 *          short  thickness in pixels (0: solid down to the bottom of the world)
 *          (W+1) x short  surface y in pixels at each column edge (-1: no floor)
 *          W x ubyte  material of each column
 *   short  number of spawn codes N, then N x (short tx, short ty, ubyte code), sorted left to
 *          right; a spawner sits at the centre of its tile
 *   ubyte  number of places P (at most 14), then P x 4 ints: left, top, right, bottom (16.16)
 *   ubyte  number of start areas A, per area: ubyte count, count x 2 ints (x, y) (16.16)
 *   ubyte  number of death zones Z, then Z x 6 ints: min x, min y, max x, max y, respawn x,
 *          respawn y (16.16)
 * </pre>
 * A floor column between edges c and c+1 exists when both edge heights do; its solid part lies
 * below the straight line joining them.
 */
public class TiledLevel
{
	public static final int cMagic = 0x4C564C31;
	public static final int cNumLayers = 3;
	public static final int cMaxStartAreas = 5;
	public static final int cMaxStartPointsPerArea = 8;

	public static final int cTilePixels = 32;
	public static final int cfpScreenPixelsPerMetreX = 8 << 16;
	public static final int cfpScreenPixelsPerMetreY = 8 << 16;
	public static final int cfpMetresPerScreenPixelX = 0x10000 / 8;
	public static final int cfpMetresPerScreenPixelY = 0x10000 / 8;
	public static final int cfpTileSize = cTilePixels * cfpMetresPerScreenPixelX;

	/**
	 * Materials the floors report: 6 metal, 7 rock and this one, earth.
	 */
	public static final int eMaterialEarth = 8;

	/**
	 * Rises of at most this many pixels per column count as ground safe to spawn on.
	 */
	public static final int cSafeSpawnMaxRise = 16;
	public static final int cSafeSpawnMaxColumns = 16;

	/**
	 * How far the horizon moves for each metre the camera moves (16.16).
	 */
	public static final int cfpHorizonParallax = 0x8000;

	// camera
	public static int fpGameCameraX = 0;
	public static int fpGameCameraY = 0;
	public static int fpCameraZoomScale = 0x10000;
	public static int fpGameCameraScaleX = cfpScreenPixelsPerMetreX;
	public static int fpGameCameraScaleY = cfpScreenPixelsPerMetreY;

	/**
	 * Screen position of the world origin at the current camera, in pixels.
	 */
	public static int m_x = 0;
	public static int m_y = 0;

	// display size in metres at zoom 1, and at the current zoom
	public static int cfpDisplayWidthMetres = 480 * cfpMetresPerScreenPixelX;
	public static int cfpDisplayHeightMetres = 320 * cfpMetresPerScreenPixelY;
	public static int fpDisplayWidthMetres = cfpDisplayWidthMetres;
	public static int fpDisplayHeightMetres = cfpDisplayHeightMetres;

	public static int fpWorldMaxX = 0;
	public static int fpWorldMaxY = 0;

	/**
	 * Smallest and largest floor y under the visible width (the highest and the lowest floor).
	 */
	public static int fpHighestVisibleFloor = 0;
	public static int fpLowestVisibleFloor = 0;

	// start points by start area
	public static int[][][] startPoints = new int[cMaxStartAreas][cMaxStartPointsPerArea][2];
	public static int[] numStartPointsInArea = new int[cMaxStartAreas];
	public static int[] nextStartPointForArea = new int[cMaxStartAreas];

	private static TiledLevel instance = null;

	// map
	public int widthTiles;
	public int heightTiles;
	public int fpHorizonY;
	public byte[][] layers = new byte[cNumLayers][];
	public byte[] codes;

	// floors
	public int numFloors;
	public int[] floorThickness;
	public short[][] floorHeights;
	public byte[][] floorMaterials;

	public int[][] spawnCodes;
	public int numSpawnCodes;
	public int[][] places;
	public int[][][] deathZones;

	public boolean loaded = false;

	private ImageSequence gfxTiles = null;
	private int[] columnScreenX = new int[256];
	private int[] rowScreenY = new int[256];

	// collision scratch
	private static CollRequest tempReq = new CollRequest();
	private static CollPrimitive tempPrim = new CollPrimitive();
	private static CollPrimitive mapPrim = new CollPrimitive();
	private static CollPrimitive mapPrim2 = new CollPrimitive();
	private static int[] tempPos = new int[2];
	private static int[] tempPos3 = new int[2];
	private static int[] tempV0 = new int[2];
	private static int[] tempV1 = new int[2];

	public TiledLevel()
	{
		instance = this;
		refreshDisplaySize();
	}

	//////////////////////////////////////////////////
	// LOADING
	//////////////////////////////////////////////////

	/**
	 * Reads a level file. On a read error the level stays unloaded.
	 */
	public void loadLevel(String name)
	{
		loaded = false;
		InputStream is = Host.openResourceAsStream(name);
		if (is == null)
			return;
		try
		{
			DataInputStream dis = new DataInputStream(is);
			if (dis.readInt() != cMagic)
				return;
			dis.readShort(); // version
			int tilePixels = dis.readShort();
			if (tilePixels != cTilePixels)
				return;
			widthTiles = dis.readShort();
			heightTiles = dis.readShort();
			fpHorizonY = dis.readInt();

			int w = widthTiles;
			int h = heightTiles;
			for (int l = 0; l < cNumLayers; l++)
			{
				byte[] layer = new byte[w * h];
				for (int y = 0; y < h; y++)
				{
					int x = 0;
					int numRuns = dis.readShort();
					for (int r = 0; r < numRuns; r++)
					{
						int count = dis.readShort();
						byte tile = dis.readByte();
						for (int i = 0; i < count && x < w; i++)
							layer[y * w + x++] = tile;
					}
				}
				layers[l] = layer;
			}

			numFloors = dis.readUnsignedByte();
			floorThickness = new int[numFloors];
			floorHeights = new short[numFloors][w + 1];
			floorMaterials = new byte[numFloors][w];
			for (int f = 0; f < numFloors; f++)
			{
				floorThickness[f] = dis.readShort() * cfpMetresPerScreenPixelY;
				for (int i = 0; i <= w; i++)
					floorHeights[f][i] = dis.readShort();
				dis.readFully(floorMaterials[f]);
			}

			codes = new byte[w * h];
			numSpawnCodes = dis.readShort();
			spawnCodes = new int[numSpawnCodes][3];
			for (int i = 0; i < numSpawnCodes; i++)
			{
				int tx = dis.readShort();
				int ty = dis.readShort();
				int code = dis.readUnsignedByte();
				spawnCodes[i][0] = tx;
				spawnCodes[i][1] = ty;
				spawnCodes[i][2] = code;
				if (tx >= 0 && tx < w && ty >= 0 && ty < h)
					codes[ty * w + tx] = (byte)code;
			}

			int numPlaces = dis.readUnsignedByte();
			places = new int[numPlaces][4];
			for (int i = 0; i < numPlaces; i++)
				for (int j = 0; j < 4; j++)
					places[i][j] = dis.readInt();

			int numAreas = dis.readUnsignedByte();
			for (int a = 0; a < cMaxStartAreas; a++)
				numStartPointsInArea[a] = 0;
			for (int a = 0; a < numAreas; a++)
			{
				int n = dis.readUnsignedByte();
				for (int i = 0; i < n; i++)
				{
					int x = dis.readInt();
					int y = dis.readInt();
					if (a < cMaxStartAreas && i < cMaxStartPointsPerArea)
					{
						startPoints[a][i][0] = x;
						startPoints[a][i][1] = y;
						numStartPointsInArea[a] = i + 1;
					}
				}
			}
			// an area the level leaves out starts where area 0 does
			for (int a = 0; a < cMaxStartAreas; a++)
			{
				if (numStartPointsInArea[a] == 0)
				{
					numStartPointsInArea[a] = numStartPointsInArea[0];
					for (int i = 0; i < numStartPointsInArea[0]; i++)
					{
						startPoints[a][i][0] = startPoints[0][i][0];
						startPoints[a][i][1] = startPoints[0][i][1];
					}
				}
				if (nextStartPointForArea[a] >= numStartPointsInArea[a])
					nextStartPointForArea[a] = 0;
			}

			int numZones = dis.readUnsignedByte();
			deathZones = new int[numZones][3][2];
			for (int z = 0; z < numZones; z++)
				for (int i = 0; i < 3; i++)
					for (int j = 0; j < 2; j++)
						deathZones[z][i][j] = dis.readInt();
		}
		catch (IOException e)
		{
			return;
		}
		finally
		{
			try { is.close(); } catch (IOException e) { }
		}

		fpWorldMaxX = widthTiles * cfpTileSize;
		fpWorldMaxY = heightTiles * cfpTileSize;
		fpCameraZoomScale = 0x10000;
		loaded = true;
		refreshCamera();
	}

	/**
	 * Loads the tile sheet if it is not resident.
	 */
	public void reload()
	{
		refreshDisplaySize();
		if (gfxTiles == null)
			gfxTiles = ImageSequence.createFromImage("/environmenttile1.png");
		else
			gfxTiles.reload();
	}

	public void unload()
	{
		if (gfxTiles != null)
			gfxTiles.unload();
	}

	/**
	 * Runs after the game has moved the camera: refreshes the zoom-dependent values, the screen
	 * offset and the visible floors.
	 */
	public void process()
	{
		refreshDisplaySize();
		refreshCamera();
	}

	private static void refreshDisplaySize()
	{
		if (BaseScreen.displayWidth > 0 && BaseScreen.displayHeight > 0)
		{
			cfpDisplayWidthMetres = BaseScreen.displayWidth * cfpMetresPerScreenPixelX;
			cfpDisplayHeightMetres = BaseScreen.displayHeight * cfpMetresPerScreenPixelY;
		}
	}

	private void refreshCamera()
	{
		int zoom = fpCameraZoomScale;
		fpGameCameraScaleX = (int)(((long)cfpScreenPixelsPerMetreX * zoom) >> 16);
		fpGameCameraScaleY = (int)(((long)cfpScreenPixelsPerMetreY * zoom) >> 16);
		fpDisplayWidthMetres = (int)(((long)cfpDisplayWidthMetres << 16) / zoom);
		fpDisplayHeightMetres = (int)(((long)cfpDisplayHeightMetres << 16) / zoom);

		m_x = (BaseScreen.displayWidth >> 1) - (int)(((long)fpGameCameraX * fpGameCameraScaleX) >> 32);
		m_y = (BaseScreen.displayHeight >> 1) - (int)(((long)fpGameCameraY * fpGameCameraScaleY) >> 32);

		refreshVisibleFloors();
	}

	private void refreshVisibleFloors()
	{
		int highest = fpWorldMaxY;
		int lowest = 0;
		boolean found = false;
		if (loaded)
		{
			int c0 = (fpGameCameraX - (fpDisplayWidthMetres >> 1)) / cfpTileSize;
			int c1 = (fpGameCameraX + (fpDisplayWidthMetres >> 1)) / cfpTileSize + 1;
			c0 = (c0 < 0) ? 0 : c0;
			c1 = (c1 > widthTiles) ? widthTiles : c1;
			for (int f = 0; f < numFloors; f++)
			{
				short[] heights = floorHeights[f];
				for (int c = c0; c <= c1; c++)
				{
					if (heights[c] < 0)
						continue;
					int y = heights[c] * cfpMetresPerScreenPixelY;
					highest = (y < highest) ? y : highest;
					lowest = (y > lowest) ? y : lowest;
					found = true;
				}
			}
		}
		if (!found)
			lowest = highest;
		fpHighestVisibleFloor = highest;
		fpLowestVisibleFloor = lowest;
	}

	//////////////////////////////////////////////////
	// SPAWNERS
	//////////////////////////////////////////////////

	/**
	 * Fills the mission places and death zones, then makes one spawner per spawn code, left to
	 * right.
	 */
	public void createSpawners()
	{
		SpawnerManager sm = GameLogic.spawnerManager;
		sm.resetLevel();
		if (!loaded)
		{
			sm.endLevel();
			return;
		}

		int[][] areas = MissionManager.get().cfpAreasTopLeftBottomRight;
		for (int i = 0; i < areas.length; i++)
			for (int j = 0; j < 4; j++)
				areas[i][j] = (i < places.length) ? places[i][j] : 0;

		int[][][] zones = new int[deathZones.length][3][2];
		for (int z = 0; z < zones.length; z++)
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 2; j++)
					zones[z][i][j] = deathZones[z][i][j];
		sm.setDeathZones(zones);

		int half = cfpTileSize >> 1;
		for (int i = 0; i < numSpawnCodes; i++)
		{
			int[] sc = spawnCodes[i];
			sm.addSpawner(sc[2], sc[0] * cfpTileSize + half, sc[1] * cfpTileSize + half);
		}
		sm.endLevel();
	}

	/**
	 * Code layer 0 holds the spawn codes. Anything else, or outside the map, reads 0.
	 */
	public int getMapCode(int layer, int tx, int ty)
	{
		if (layer != 0 || !loaded || tx < 0 || ty < 0 || tx >= widthTiles || ty >= heightTiles)
			return 0;
		return codes[ty * widthTiles + tx] & 0xff;
	}

	//////////////////////////////////////////////////
	// CONVERSIONS
	//////////////////////////////////////////////////

	public static void worldToScreenPos(int[] out, int[] in)
	{
		int x = (int)(((long)(in[0] - fpGameCameraX) * fpGameCameraScaleX) >> 32);
		int y = (int)(((long)(in[1] - fpGameCameraY) * fpGameCameraScaleY) >> 32);
		out[0] = x + (BaseScreen.displayWidth >> 1);
		out[1] = y + (BaseScreen.displayHeight >> 1);
	}

	/**
	 * Like worldToScreenPos, in 16.16 pixels.
	 */
	public static void worldToScreenPosFP(int[] out, int[] in)
	{
		int x = (int)(((long)(in[0] - fpGameCameraX) * fpGameCameraScaleX) >> 16);
		int y = (int)(((long)(in[1] - fpGameCameraY) * fpGameCameraScaleY) >> 16);
		out[0] = x + ((BaseScreen.displayWidth >> 1) << 16);
		out[1] = y + ((BaseScreen.displayHeight >> 1) << 16);
	}

	/**
	 * A world length (16.16 metres) in whole screen pixels at the current zoom.
	 */
	public static void worldToScreenScale(int[] out, int[] in)
	{
		out[0] = (int)(((long)in[0] * fpGameCameraScaleX) >> 32);
		out[1] = (int)(((long)in[1] * fpGameCameraScaleY) >> 32);
	}

	/**
	 * Whole screen pixels to 16.16 world metres.
	 */
	public static void screenToWorldPos(int[] out, int[] in)
	{
		int x = in[0] - (BaseScreen.displayWidth >> 1);
		int y = in[1] - (BaseScreen.displayHeight >> 1);
		out[0] = fpGameCameraX + (int)(((long)x << 32) / fpGameCameraScaleX);
		out[1] = fpGameCameraY + (int)(((long)y << 32) / fpGameCameraScaleY);
	}

	public static void worldToTilePos(int[] out, int[] in)
	{
		out[0] = in[0] / cfpTileSize;
		out[1] = in[1] / cfpTileSize;
	}

	/**
	 * Screen y of the horizon, which moves at half the camera's rate.
	 */
	public int getHorizonY()
	{
		int fpOffset = (int)(((long)(fpHorizonY - fpGameCameraY) * cfpHorizonParallax) >> 16);
		return (BaseScreen.displayHeight >> 1) + (int)(((long)fpOffset * fpGameCameraScaleY) >> 32);
	}

	//////////////////////////////////////////////////
	// FLOORS
	//////////////////////////////////////////////////

	/**
	 * Surface y of a floor at x (16.16), or -1 where the floor has no column.
	 */
	public int getFloorY(int floor, int fpX)
	{
		if (!loaded || floor < 0 || floor >= numFloors || fpX < 0 || fpX >= fpWorldMaxX)
			return -1;
		int c = fpX / cfpTileSize;
		short[] heights = floorHeights[floor];
		int yL = heights[c];
		int yR = heights[c + 1];
		if (yL < 0 || yR < 0)
			return -1;
		int fpT = (int)(((long)(fpX - c * cfpTileSize) << 16) / cfpTileSize);
		int fpYL = yL * cfpMetresPerScreenPixelY;
		int fpYR = yR * cfpMetresPerScreenPixelY;
		return fpYL + (int)(((long)(fpYR - fpYL) * fpT) >> 16);
	}

	private int getFloorBottom(int floor, int fpSurfaceY)
	{
		int t = floorThickness[floor];
		return (t == 0) ? fpWorldMaxY : fpSurfaceY + t;
	}

	/**
	 * Change of floor height per metre going from x0 to x1 (16.16): negative when the floor
	 * rises that way. Where the floor ends at x1 it counts as a sheer drop.
	 */
	public int getFloorGradientBetweenPoints(int floor, int fpX0, int fpX1)
	{
		int y0 = getFloorY(floor, fpX0);
		int y1 = getFloorY(floor, fpX1);
		if (y0 < 0)
			return 0;
		if (y1 < 0)
			return 100 << 16;
		int dx = fpX1 - fpX0;
		if (dx < 0)
			dx = -dx;
		if (dx == 0)
			return 0;
		return (int)(((long)(y1 - y0) << 16) / dx);
	}

	/**
	 * The floor whose surface at pos is nearest to it, or -1.
	 */
	private int getNearestFloor(int[] pos)
	{
		int best = -1;
		int bestDist = Integer.MAX_VALUE;
		for (int f = 0; f < numFloors; f++)
		{
			int y = getFloorY(f, pos[0]);
			if (y < 0)
				continue;
			int d = y - pos[1];
			if (d < 0)
				d = -d;
			if (d < bestDist)
			{
				bestDist = d;
				best = f;
			}
		}
		return best;
	}

	public static int getMaterial(int[] pos)
	{
		TiledLevel tl = instance;
		if (tl == null || !tl.loaded)
			return eMaterialEarth;
		int f = tl.getNearestFloor(pos);
		if (f < 0)
			return eMaterialEarth;
		return tl.floorMaterials[f][pos[0] / cfpTileSize];
	}

	private boolean isColumnSafe(int floor, int c)
	{
		if (c < 0 || c >= widthTiles)
			return false;
		int yL = floorHeights[floor][c];
		int yR = floorHeights[floor][c + 1];
		if (yL < 0 || yR < 0)
			return false;
		int rise = yR - yL;
		return (rise <= cSafeSpawnMaxRise) && (rise >= -cSafeSpawnMaxRise);
	}

	/**
	 * Left end of the gentle, unbroken stretch of floor around x (at most
	 * cSafeSpawnMaxColumns tiles away), or -1 where x itself is not on such floor.
	 */
	public static int getSafeSpawnLeft(int fpX)
	{
		TiledLevel tl = instance;
		if (tl == null || !tl.loaded || fpX < 0 || fpX >= fpWorldMaxX || tl.numFloors == 0)
			return -1;
		int c = fpX / cfpTileSize;
		if (!tl.isColumnSafe(0, c))
			return -1;
		int c0 = c;
		while (c0 - 1 >= 0 && (c - (c0 - 1)) <= cSafeSpawnMaxColumns && tl.isColumnSafe(0, c0 - 1))
			c0--;
		return c0 * cfpTileSize;
	}

	public static int getSafeSpawnRight(int fpX)
	{
		TiledLevel tl = instance;
		if (tl == null || !tl.loaded || fpX < 0 || fpX >= fpWorldMaxX || tl.numFloors == 0)
			return -1;
		int c = fpX / cfpTileSize;
		if (!tl.isColumnSafe(0, c))
			return -1;
		int c1 = c;
		while ((c1 + 1) - c <= cSafeSpawnMaxColumns && tl.isColumnSafe(0, c1 + 1))
			c1++;
		return (c1 + 1) * cfpTileSize;
	}

	//////////////////////////////////////////////////
	// COLLISION
	//////////////////////////////////////////////////

	private static void setBounds(CollPrimitive p, int x0, int y0, int x1, int y1)
	{
		p.pmin[0] = x0;
		p.pmin[1] = y0;
		p.pmax[0] = x1;
		p.pmax[1] = y1;
	}

	/**
	 * Box test. With boolOnly set it only tells whether the box reaches any solid floor, and with
	 * checkInSolid it also sets req.inSolidSpace when the box lies wholly inside solid floor.
	 * Otherwise the box is tested like any primitive and contacts are added to req.
	 */
	public boolean collTestAABB(CollRequest req, int x0, int y0, int x1, int y1, boolean boolOnly, boolean checkInSolid)
	{
		if (!loaded)
			return false;

		if (boolOnly)
		{
			boolean overlap = false;
			boolean inside = true;
			int c0 = clampColumn(x0 / cfpTileSize);
			int c1 = clampColumn(x1 / cfpTileSize);
			for (int c = c0; c <= c1; c++)
			{
				int cx0 = c * cfpTileSize;
				int cx1 = cx0 + cfpTileSize;
				int sx0 = (x0 > cx0) ? x0 : cx0;
				int sx1 = (x1 < cx1) ? x1 : cx1;
				boolean columnInside = false;
				for (int f = 0; f < numFloors; f++)
				{
					int ya = getFloorY(f, sx0);
					int yb = getFloorY(f, (sx1 >= cx1) ? cx1 - 1 : sx1);
					if (ya < 0 || yb < 0)
						continue;
					int top = (ya < yb) ? ya : yb;
					int deepest = (ya > yb) ? ya : yb;
					int bottom = getFloorBottom(f, deepest);
					if (y1 >= top && y0 <= bottom)
						overlap = true;
					if (y0 >= deepest && y1 <= bottom)
						columnInside = true;
				}
				if (!columnInside)
					inside = false;
			}
			if (checkInSolid && overlap && inside)
				req.inSolidSpace = true;
			return overlap;
		}

		tempPos[0] = (x0 >> 1) + (x1 >> 1);
		tempPos[1] = (y0 >> 1) + (y1 >> 1);
		tempPrim.initAABB(tempPos, (x1 - x0) >> 1, (y1 - y0) >> 1);
		setBounds(tempPrim, x0, y0, x1, y1);
		return testPrimAgainstFloors(req, tempPrim);
	}

	public boolean collTestOBB(CollRequest req, CollPrimitive obb)
	{
		if (!loaded)
			return false;
		return testPrimAgainstFloors(req, obb);
	}

	public boolean collTestCircle(CollRequest req, int cx, int cy, int r)
	{
		if (!loaded)
			return false;
		tempPos[0] = cx;
		tempPos[1] = cy;
		tempPrim.initCircle(tempPos, r);
		setBounds(tempPrim, cx - r, cy - r, cx + r, cy + r);
		return testPrimAgainstFloors(req, tempPrim);
	}

	public boolean collTestTriangle(CollRequest req, int[] p0, int[] p1, int[] p2)
	{
		if (!loaded)
			return false;
		tempPrim.initTriangle(p0, p1, p2, true);
		int x0 = Math.min(p0[0], Math.min(p1[0], p2[0]));
		int x1 = Math.max(p0[0], Math.max(p1[0], p2[0]));
		int y0 = Math.min(p0[1], Math.min(p1[1], p2[1]));
		int y1 = Math.max(p0[1], Math.max(p1[1], p2[1]));
		setBounds(tempPrim, x0, y0, x1, y1);
		return testPrimAgainstFloors(req, tempPrim);
	}

	private int clampColumn(int c)
	{
		return (c < 0) ? 0 : ((c >= widthTiles) ? widthTiles - 1 : c);
	}

	/**
	 * Tests a primitive against the floor columns under it. A run of level columns becomes one
	 * box; a sloped column becomes the triangle above its lower edge plus the box below. Contacts
	 * are merged into req as CollBody merges object contacts.
	 */
	private boolean testPrimAgainstFloors(CollRequest req, CollPrimitive prim)
	{
		boolean booleanTest = ((req.reqFlags & 0xff) == 0);
		boolean result = false;
		int c0 = prim.pmin[0] / cfpTileSize;
		int c1 = prim.pmax[0] / cfpTileSize;
		if (c1 < 0 || c0 >= widthTiles)
			return false;
		c0 = clampColumn(c0);
		c1 = clampColumn(c1);

		for (int f = 0; f < numFloors; f++)
		{
			short[] heights = floorHeights[f];
			int c = c0;
			while (c <= c1)
			{
				int yL = heights[c];
				int yR = heights[c + 1];
				if (yL < 0 || yR < 0)
				{
					c++;
					continue;
				}
				int fpL = yL * cfpMetresPerScreenPixelY;
				int fpR = yR * cfpMetresPerScreenPixelY;
				int xL = c * cfpTileSize;
				int numPrims;
				if (yL == yR)
				{
					// merge the level run
					int cEnd = c;
					while (cEnd + 1 <= c1 && heights[cEnd + 1] == yL && heights[cEnd + 2] == yL)
						cEnd++;
					int xR = (cEnd + 1) * cfpTileSize;
					int bottom = getFloorBottom(f, fpL);
					tempPos3[0] = (xL >> 1) + (xR >> 1);
					tempPos3[1] = (fpL >> 1) + (bottom >> 1);
					mapPrim.initAABB(tempPos3, (xR - xL) >> 1, (bottom - fpL) >> 1);
					setBounds(mapPrim, xL, fpL, xR, bottom);
					numPrims = 1;
					c = cEnd + 1;
				}
				else
				{
					int xR = xL + cfpTileSize;
					int top = (fpL < fpR) ? fpL : fpR;
					int low = (fpL > fpR) ? fpL : fpR;
					int bottom = getFloorBottom(f, low);
					tempV0[0] = xL;
					tempV0[1] = fpL;
					tempV1[0] = xR;
					tempV1[1] = fpR;
					tempPos3[0] = (fpL < fpR) ? xL : xR;
					tempPos3[1] = low;
					mapPrim.initTriangle(tempV0, tempV1, tempPos3, true);
					setBounds(mapPrim, xL, top, xR, low);
					tempPos3[0] = (xL >> 1) + (xR >> 1);
					tempPos3[1] = (low >> 1) + (bottom >> 1);
					mapPrim2.initAABB(tempPos3, (xR - xL) >> 1, (bottom - low) >> 1);
					setBounds(mapPrim2, xL, low, xR, bottom);
					numPrims = 2;
					c++;
				}

				for (int p = 0; p < numPrims; p++)
				{
					CollPrimitive mp = (p == 0) ? mapPrim : mapPrim2;
					tempReq.set(req.reqFlags, req.typeFlags, req.ignoreObjID);
					if (CollPrimitive.test(tempReq, prim, mp))
					{
						req.hit = true;
						result = true;
						if (booleanTest)
							return true;
						if (!tempReq.hit || tempReq.deepContact)
							continue;
						tempReq.addContactsTo(req);
						req.hitFloorLayer = f;
						req.hitObj = null;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Ray test against the floor surfaces. A start point inside solid floor sets inSolidSpace,
	 * and with eFlagRayStopInSolidSpace it is itself the hit. The nearest hit (by fpHitRayT) is
	 * kept, with its floor in hitFloorLayer.
	 */
	public boolean collTestRay(CollRequest req, int[] start, int[] end)
	{
		if (!loaded)
			return false;

		for (int f = 0; f < numFloors; f++)
		{
			int y = getFloorY(f, start[0]);
			if (y >= 0 && start[1] > y && start[1] <= getFloorBottom(f, y))
			{
				req.inSolidSpace = true;
				if ((req.reqFlags & CollRequest.eFlagRayStopInSolidSpace) != 0)
				{
					req.hit = true;
					req.fpHitPos[0] = start[0];
					req.fpHitPos[1] = start[1];
					req.fpHitRayT = 0;
					req.hitFloorLayer = f;
					req.hitObj = null;
					if ((req.reqFlags & CollRequest.eFlagGetNormal) != 0)
						getFloorNormal(f, start[0], req.fpHitNormal);
					return true;
				}
			}
		}

		boolean result = false;
		int x0 = (start[0] < end[0]) ? start[0] : end[0];
		int x1 = (start[0] > end[0]) ? start[0] : end[0];
		int c0 = x0 / cfpTileSize;
		int c1 = x1 / cfpTileSize;
		if (c1 < 0 || c0 >= widthTiles)
			return false;
		c0 = clampColumn(c0);
		c1 = clampColumn(c1);
		for (int f = 0; f < numFloors; f++)
		{
			short[] heights = floorHeights[f];
			for (int c = c0; c <= c1; c++)
			{
				if (heights[c] < 0 || heights[c + 1] < 0)
					continue;
				tempV0[0] = c * cfpTileSize;
				tempV0[1] = heights[c] * cfpMetresPerScreenPixelY;
				tempV1[0] = tempV0[0] + cfpTileSize;
				tempV1[1] = heights[c + 1] * cfpMetresPerScreenPixelY;
				if (CollPrimitive.getRayLineSegmentIntersect(req, start, end, tempV0, tempV1))
				{
					result = true;
					req.hitFloorLayer = f;
					req.hitObj = null;
				}
			}
		}
		return result;
	}

	/**
	 * Unit normal of a floor's surface at x, pointing out of the floor.
	 */
	public void getFloorNormal(int floor, int fpX, int[] out)
	{
		int c = fpX / cfpTileSize;
		int yL = floorHeights[floor][c];
		int yR = floorHeights[floor][c + 1];
		out[0] = (yR - yL) << 16;
		out[1] = -cTilePixels << 16;
		VecMath.norm2d(out, out);
	}

	//////////////////////////////////////////////////
	// DRAWING
	//////////////////////////////////////////////////

	/**
	 * Draws one tile layer at the camera's position and zoom. Tile edges are placed from their
	 * world positions so neighbouring tiles never leave gaps.
	 */
	public void drawTiles(fgolGraphics g, int layer)
	{
		if (!loaded || layer < 0 || layer >= cNumLayers)
			return;

		fgolImage img = (gfxTiles != null) ? gfxTiles.getImage(0) : null;
		int sheetColumns = (img != null) ? (img.getWidth() / cTilePixels) : 0;

		int halfW = fpDisplayWidthMetres >> 1;
		int halfH = fpDisplayHeightMetres >> 1;
		int c0 = clampColumn((fpGameCameraX - halfW) / cfpTileSize - 1);
		int c1 = clampColumn((fpGameCameraX + halfW) / cfpTileSize + 1);
		int r0 = (fpGameCameraY - halfH) / cfpTileSize - 1;
		int r1 = (fpGameCameraY + halfH) / cfpTileSize + 1;
		r0 = (r0 < 0) ? 0 : ((r0 >= heightTiles) ? heightTiles - 1 : r0);
		r1 = (r1 < 0) ? 0 : ((r1 >= heightTiles) ? heightTiles - 1 : r1);

		int nc = c1 - c0 + 2;
		int nr = r1 - r0 + 2;
		if (columnScreenX.length < nc)
			columnScreenX = new int[nc];
		if (rowScreenY.length < nr)
			rowScreenY = new int[nr];
		for (int i = 0; i < nc; i++)
			columnScreenX[i] = (int)(((long)((c0 + i) * cfpTileSize - fpGameCameraX) * fpGameCameraScaleX) >> 32) + (BaseScreen.displayWidth >> 1);
		for (int i = 0; i < nr; i++)
			rowScreenY[i] = (int)(((long)((r0 + i) * cfpTileSize - fpGameCameraY) * fpGameCameraScaleY) >> 32) + (BaseScreen.displayHeight >> 1);

		byte[] map = layers[layer];
		if (img == null)
			g.setColor(0xff6b4a2b);
		for (int r = r0; r <= r1; r++)
		{
			int sy = rowScreenY[r - r0];
			int sh = rowScreenY[r - r0 + 1] - sy;
			int rowStart = r * widthTiles;
			for (int c = c0; c <= c1; c++)
			{
				int t = map[rowStart + c] & 0xff;
				if (t == 0)
					continue;
				int sx = columnScreenX[c - c0];
				int sw = columnScreenX[c - c0 + 1] - sx;
				if (img == null)
				{
					g.fillRect(sx, sy, sw, sh);
					continue;
				}
				t--;
				int tx = (t % sheetColumns) * cTilePixels;
				int ty = (t / sheetColumns) * cTilePixels;
				g.drawRegionStretched(img, tx, ty, cTilePixels, cTilePixels, 0, sx, sy, sw, sh);
			}
		}
	}
}
