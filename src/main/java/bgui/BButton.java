/*
 * A panel that draws a text label 5 pixels in from its corner and runs the subclass's onClicked
 * when a press lands inside it; presses outside are declined.
 */
package bgui;

import java.awt.Color;

import render.GUI;

public abstract class BButton extends BPanel
{
	private String label = "";

	public void setLabel(String label)
	{
		this.label = label;
	}

	@Override
	public void render()
	{
		super.render();
		GUI.setDrawColor(Color.WHITE);
		GUI.drawText(label, "Default", x + 5, y + 5);
	}

	@Override
	public boolean onMousePressed(int mx, int my)
	{
		if (!super.onMousePressed(mx, my)) return false;
		onClicked();
		return true;
	}

	public abstract void onClicked();
}
