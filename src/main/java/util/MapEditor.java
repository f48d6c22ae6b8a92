/*
 * A panel with one ROW-high row per WorldManager template under a title row that highlights the
 * selected template and sends tile edits; it takes every press it is offered, so while open no
 * press reaches the panels below it or the game state.
 */
package util;

import java.awt.Color;

import bgui.BPanel;
import manager.ResourceManager;
import manager.WorldManager;
import network.NetworkMessage;
import render.GUI;
import world.Vec2;

// Tile templates: a press on one selects it, on the title closes; a press outside asks the server
// to set the tile under the mouse
public class MapEditor extends BPanel
{
	private static final int ROW = 36;

	private int selected = 0;

	public MapEditor()
	{
		setPos(GUI.WIDTH - 110, 5);
		setSize(100, ROW * (WorldManager.tileTemplates.length + 1));
	}

	@Override
	public void render()
	{
		super.render();
		GUI.setDrawColor(Color.WHITE);
		GUI.drawText("Map Editor  [x]", "Default", x + 5, y + 3);
		// The 36-pixel highlight square is drawn first so the 32-pixel sprite sits inside it.
		GUI.drawRect(x + 3, y + ROW * (selected + 1), 36, 36);
		for (int i = 0; i < WorldManager.tileTemplates.length; i++)
		{
			GUI.drawSprite(x + 21, y + ROW * (i + 1) + 18, 32, 32, ResourceManager.loadTexture(WorldManager.tileTemplates[i]), 0);
		}
	}

	@Override
	public boolean onMousePressed(int mx, int my)
	{
		if (super.onMousePressed(mx, my))
		{
			int row = (my - y) / ROW;
			// With y at 5, a press at y 85 gives row 2 and selects template 1.
			if (row == 0) close();
			else selected = row - 1;
			return true;
		}

		Vec2 world = ResourceManager.getViewCam().screenToWorld(mx, my);
		NetworkMessage msg = new NetworkMessage();
		msg.writeShort((short) 36);
		// The world point under the mouse floors to its tile slot; the request carries x, y, the
		// selected template index and then 0.
		msg.writeInt((int) Math.floor(world.x));
		msg.writeInt((int) Math.floor(world.y));
		msg.writeInt(selected);
		msg.writeInt(0);
		ResourceManager.getNetwork().sendMessage(msg);
		return true;
	}
}
