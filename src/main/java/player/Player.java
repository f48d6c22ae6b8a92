/*
 * An entity with held input, an item list and a fixed texture path.
 */
package player;

import java.util.ArrayList;

import entity.Entity;
import entity.State;

public class Player extends Entity
{
	public Input input = new Input();

	public ArrayList<String> items = new ArrayList<String>();

	@Override
	public String getTexture()
	{
		return "resource/player.png";
	}

	public int getPlayerID()
	{
		return getEntID();
	}

	/**
	 * Moves position by velocity times dt and advances time: (1, 0) at velocity (5, 0) for 0.1
	 * gives (1.5, 0); aim and input stay null.
	 */
	public State physicsPredict(double dt, State s)
	{
		State predicted = new State();
		predicted.position = s.position.add(s.velocity.scale((float) dt));
		predicted.velocity = s.velocity;
		predicted.time = s.time + dt;
		return predicted;
	}

	public boolean pickupItem(String itemType)
	{
		return items.add(itemType);
	}

	public void dropItem(String itemType)
	{
		items.remove(itemType);
	}
}
