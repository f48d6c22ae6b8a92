/*
 * Static front for the world's chunk store, which initializeWorld must set before any tile access,
 * plus the tile texture templates.
 */
package manager;

import world.BaseChunkManager;
import world.Tile;
import world.Vec2;

public class WorldManager
{
	public static int chunkSize = 16;

	public static String[] tileTemplates = { "resource/tiles/grass.png", "resource/tiles/stone.png", "resource/tiles/water.png", "resource/tiles/sand.png" };

	private static BaseChunkManager chunkManager;

	public static void initializeWorld(BaseChunkManager manager)
	{
		chunkManager = manager;
	}

	public static Tile getTile(Vec2 pos)
	{
		// World positions floor to tile slots: (-19.5, -0.5) becomes (-20, -1).
		return chunkManager.getTile((int) Math.floor(pos.x), (int) Math.floor(pos.y));
	}

	public static void setTile(Tile t)
	{
		chunkManager.setTile(t);
	}

	/**
	 * The new tile's slots are left at 0, so set them before setTile.
	 */
	public static Tile tileFromTemplate(int id)
	{
		Tile t = new Tile();
		t.texture = tileTemplates[id];
		return t;
	}
}
