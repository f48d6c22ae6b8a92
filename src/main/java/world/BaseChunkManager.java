/*
 * Sparse tile storage: chunks are created on first write, and a missing chunk or slot reads as
 * null.
 */
package world;

import java.awt.Point;
import java.util.HashMap;

import manager.WorldManager;

public class BaseChunkManager
{
	// Chunks of chunkSize x chunkSize tiles, keyed by chunk coordinates
	private HashMap<Point, Tile[][]> chunks = new HashMap<Point, Tile[][]>();

	private Point chunkKey(int x, int y)
	{
		// floorDiv keeps negatives in the right chunk: with size 16, x = -20 is chunk -2 at index
		// 12, and y = -1 is chunk -1 at index 15.
		return new Point(Math.floorDiv(x, WorldManager.chunkSize), Math.floorDiv(y, WorldManager.chunkSize));
	}

	public Tile getTile(int x, int y)
	{
		Tile[][] chunk = chunks.get(chunkKey(x, y));
		return chunk == null ? null : chunk[Math.floorMod(x, WorldManager.chunkSize)][Math.floorMod(y, WorldManager.chunkSize)];
	}

	public void setTile(Tile t)
	{
		int x = t.getTileSlotX();
		int y = t.getTileSlotY();
		Tile[][] chunk = chunks.get(chunkKey(x, y));
		if (chunk == null)
		{
			chunk = new Tile[WorldManager.chunkSize][WorldManager.chunkSize];
			chunks.put(chunkKey(x, y), chunk);
		}
		chunk[Math.floorMod(x, WorldManager.chunkSize)][Math.floorMod(y, WorldManager.chunkSize)] = t;
	}
}
