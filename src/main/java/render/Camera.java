package render;

import world.Vec2;

// The focus point at the window's centre, world +y up
public class Camera
{
	public static float vectorSize = 32;

	public Vec2 focusPoint = Vec2.origin;

	public Vec2 worldToScreen(Vec2 world)
	{
		Vec2 offset = world.subtract(focusPoint).scale(vectorSize);
		// With vectorSize 32, a point one unit right of and above the focus draws at 432, 268.
		return new Vec2(GUI.WIDTH / 2 + offset.x, GUI.HEIGHT / 2 - offset.y);
	}

	public Vec2 screenToWorld(float x, float y)
	{
		// The inverse of worldToScreen: screen 432, 268 maps back to focus plus (1, 1).
		return focusPoint.add(new Vec2(x - GUI.WIDTH / 2, GUI.HEIGHT / 2 - y).scale(1 / vectorSize));
	}
}
