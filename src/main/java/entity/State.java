/*
 * A snapshot of an entity's motion, aim and input at one clock time.
 */
package entity;

import player.Input;
import world.Vec2;

public class State
{
	public Vec2 position, velocity, aimVector;
	public double time;
	public Input input;
}
