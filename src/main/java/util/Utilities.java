/*
 * Vector and list helpers: lerpVector(0.25, (0,0), (4,0)) gives (1, 0), fractions outside 0 to 1
 * extrapolate, and an empty list sums to 0.
 */
package util;

import java.util.ArrayList;

import world.Vec2;

public class Utilities
{
	public static Vec2 lerpVector(float frac, Vec2 a, Vec2 b)
	{
		return a.add(b.subtract(a).scale(frac));
	}

	public static float arraySum(ArrayList<Float> values)
	{
		float sum = 0;
		for (int i = 0; i < values.size(); i++)
		{
			sum += values.get(i);
		}
		return sum;
	}
}
