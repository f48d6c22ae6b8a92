/*
 * Keeps every chat line added but draws only the newest ones, with no background panel.
 */
package game;

import java.awt.Color;
import java.util.ArrayList;

import bgui.BPanel;
import render.GUI;

// The last few messages, bottom left
public class SystemChat extends BPanel
{
	private static final int SHOWN = 6;

	public ArrayList<String> messages = new ArrayList<String>();

	public void addMessage(String message)
	{
		messages.add(message);
	}

	@Override
	public void render()
	{
		GUI.setDrawColor(Color.WHITE);
		int first = Math.max(0, messages.size() - SHOWN);
		for (int i = first; i < messages.size(); i++)
		{
			GUI.drawText(messages.get(i), "Default", 5, GUI.HEIGHT - 20 * (messages.size() - i));
		}
	}
}
