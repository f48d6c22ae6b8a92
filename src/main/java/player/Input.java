/*
 * Which controls are held; sent as six bytes in field order.
 */
package player;

public class Input
{
	public boolean up, down, left, right, use, attack;
}
