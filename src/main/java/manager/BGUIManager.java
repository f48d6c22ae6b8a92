package manager;

import java.util.concurrent.CopyOnWriteArrayList;

import bgui.BPanel;
import render.GUI;

public class BGUIManager
{
	// The last is on top; the console thread may add panels
	public static CopyOnWriteArrayList<BPanel> panels = new CopyOnWriteArrayList<BPanel>();

	public static void create(BPanel panel)
	{
		panels.add(panel);
	}

	public static void remove(BPanel panel)
	{
		panels.remove(panel);
	}

	public static void render()
	{
		// Drawn from first to last, so later panels cover earlier ones.
		for (BPanel panel : panels)
		{
			panel.render();
		}
	}

	// Offers the press to the panels, topmost first; true when one took it
	public static boolean mousePressed(int button)
	{
		// Copied into an array to walk it top down. Panels opened or closed by a handler are not
		// visited for this press.
		BPanel[] list = panels.toArray(new BPanel[0]);
		for (int i = list.length - 1; i >= 0; i--)
		{
			if (list[i].onMousePressed(GUI.getMouseX(), GUI.getMouseY())) return true;
		}
		return false;
	}
}
