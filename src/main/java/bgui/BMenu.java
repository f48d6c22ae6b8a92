/*
 * A pop-up list where open places the panel at the mouse with one ROW-high row per option, and the
 * row under a press picks the option to run.
 */
package bgui;

import java.awt.Color;
import java.util.ArrayList;

import render.GUI;

// A list of options opened at the mouse; any press closes it
public class BMenu extends BPanel
{
	private static final int ROW = 20;

	private ArrayList<String> labels = new ArrayList<String>();
	private ArrayList<BMenuOption> options = new ArrayList<BMenuOption>();

	public void addOption(String label, BMenuOption option)
	{
		labels.add(label);
		options.add(option);
	}

	public void open()
	{
		setPos(GUI.getMouseX(), GUI.getMouseY());
		setSize(100, ROW * options.size());
	}

	@Override
	public void render()
	{
		super.render();
		GUI.setDrawColor(Color.WHITE);
		for (int i = 0; i < labels.size(); i++)
		{
			GUI.drawText(labels.get(i), "Default", x + 5, y + ROW * i + 3);
		}
	}

	@Override
	public boolean onMousePressed(int mx, int my)
	{
		close();
		if (!super.onMousePressed(mx, my)) return false;
		// The index stays in range because a press inside has my below y + ROW * options.size(),
		// provided open ran after the last addOption.
		options.get((my - y) / ROW).onClicked();
		return true;
	}
}
