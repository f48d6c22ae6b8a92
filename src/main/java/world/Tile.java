/*
 * A world tile: texture path, angle and the slot coordinates BaseChunkManager files it under.
 */
package world;

public class Tile
{
	public String texture;
	public int angle;
	private int tileSlotX, tileSlotY;

	public int getTileSlotX()
	{
		return tileSlotX;
	}

	public void setTileSlotX(int x)
	{
		tileSlotX = x;
	}

	public int getTileSlotY()
	{
		return tileSlotY;
	}

	public void setTileSlotY(int y)
	{
		tileSlotY = y;
	}
}
