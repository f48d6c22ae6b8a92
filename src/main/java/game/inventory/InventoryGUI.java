/*
 * A fixed 200 by 300 panel listing the local player's items one per 20-pixel row under a title
 * row; choosing Drop sends the server a request rather than changing the list.
 */
package game.inventory;

import java.awt.Color;
import java.util.ArrayList;

import bgui.BMenu;
import bgui.BMenuOption;
import bgui.BPanel;
import manager.BGUIManager;
import manager.ResourceManager;
import network.NetworkMessage;
import render.GUI;

// The local player's items: a press on one offers "Drop", on the title closes
public class InventoryGUI extends BPanel
{
	private static final int ROW = 20;

	public InventoryGUI()
	{
		setPos(250, 100);
		setSize(200, 300);
	}

	@Override
	public void render()
	{
		super.render();
		GUI.setDrawColor(Color.WHITE);
		GUI.drawText("Inventory  [x]", "Default", x + 5, y + 3);
		ArrayList<String> items = ResourceManager.getLocalPlayer().items;
		for (int i = 0; i < items.size(); i++)
		{
			GUI.drawText(items.get(i), "Default", x + 5, y + ROW * (i + 1) + 3);
		}
	}

	@Override
	public boolean onMousePressed(int mx, int my)
	{
		if (!super.onMousePressed(mx, my)) return false;

		// With y at 100, a press at 125 gives row 1, the first item; a press below the last item
		// but inside the panel is taken and does nothing.
		int row = (my - y) / ROW;
		ArrayList<String> items = ResourceManager.getLocalPlayer().items;
		if (row == 0)
		{
			close();
		}
		else if (row <= items.size())
		{
			// Captured now so Drop names the item that was under the press even if the list
			// changes before it is chosen.
			final String itemType = items.get(row - 1);
			BMenu menu = new BMenu();
			menu.addOption("Drop", new BMenuOption() {
				@Override
				public void onClicked()
				{
					NetworkMessage msg = new NetworkMessage();
					msg.writeShort((short) 202);
					msg.writeString(itemType);
					ResourceManager.getNetwork().sendMessage(msg);
				}
			});
			BGUIManager.create(menu);
			menu.open();
		}
		return true;
	}
}
