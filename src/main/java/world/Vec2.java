/*
 * A 2D vector whose arithmetic leaves its operands unchanged; the shared origin is used as a
 * default position, so its fields must stay zero.
 */
package world;

public class Vec2
{
	public static final Vec2 origin = new Vec2(0, 0);

	public float x, y;

	public Vec2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public Vec2 add(Vec2 v)
	{
		return new Vec2(x + v.x, y + v.y);
	}

	public Vec2 subtract(Vec2 v)
	{
		return new Vec2(x - v.x, y - v.y);
	}

	public Vec2 scale(float s)
	{
		return new Vec2(x * s, y * s);
	}

	public float magnitude()
	{
		return (float) Math.sqrt(x * x + y * y);
	}

	public Vec2 normalize()
	{
		float m = magnitude();
		// A zero vector returns itself, so a zero direction stays zero instead of being divided by
		// zero.
		return m == 0 ? this : scale(1 / m);
	}

	public boolean compareTo(Vec2 v)
	{
		return x == v.x && y == v.y;
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
