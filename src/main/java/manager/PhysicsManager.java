package manager;

import player.Input;
import player.Player;
import world.Vec2;

public class PhysicsManager
{
	// World units per second
	public static float speed = 5;

	// Moves the player in the direction of its held input, up = +y, right = +x
	public static void simulate(float delta, Player ply)
	{
		Input in = ply.input;
		Vec2 direction = new Vec2((in.right ? 1 : 0) - (in.left ? 1 : 0), (in.up ? 1 : 0) - (in.down ? 1 : 0));
		// Normalized so diagonals are no faster: up plus right moves 5 units/s, about 3.54 on each
		// axis.
		ply.setVelocity(direction.normalize().scale(speed));
		ply.setPos(ply.getPos().add(ply.getVelocity().scale(delta)));
	}
}
