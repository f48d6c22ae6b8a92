package bgui;

import java.awt.Color;

import manager.BGUIManager;
import render.GUI;

public class BPanel
{
	public int x, y, width, height;

	public void setPos(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void render()
	{
		GUI.setDrawColor(new Color(60, 60, 60, 255));
		GUI.drawRect(x, y, width, height);
	}

	// Whether the panel takes the press: by default when it is inside it
	public boolean onMousePressed(int mx, int my)
	{
		// Right and bottom edges are exclusive: a 100-wide panel at x 0 takes x 0 to 99.
		return mx >= x && mx < x + width && my >= y && my < y + height;
	}

	public void close()
	{
		// Once removed, the panel is no longer drawn or offered presses.
		BGUIManager.remove(this);
	}
}
