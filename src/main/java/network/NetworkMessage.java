/*
 * Holds either outgoing bytes (no-argument constructor) or incoming bytes (array constructor);
 * only the matching half of the methods works, as the other buffer is null.
 */
package network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import player.Input;
import world.Vec2;

// Big-endian values, read in the order they were written
public class NetworkMessage
{
	private ByteArrayOutputStream bytesOut;
	private ByteBuffer bytesIn;

	public NetworkMessage()
	{
		bytesOut = new ByteArrayOutputStream();
	}

	public NetworkMessage(byte[] data)
	{
		bytesIn = ByteBuffer.wrap(data);
	}

	public byte[] getBytes()
	{
		return bytesOut.toByteArray();
	}

	private void write(ByteBuffer b)
	{
		// Each buffer is allocated at exactly the value's size, so its capacity is the byte count
		// to copy.
		bytesOut.write(b.array(), 0, b.capacity());
	}

	public void writeShort(short v)
	{
		write(ByteBuffer.allocate(2).putShort(v));
	}

	public short readShort()
	{
		return bytesIn.getShort();
	}

	public void writeInt(int v)
	{
		write(ByteBuffer.allocate(4).putInt(v));
	}

	public int readInt()
	{
		return bytesIn.getInt();
	}

	public void writeFloat(float v)
	{
		write(ByteBuffer.allocate(4).putFloat(v));
	}

	public float readFloat()
	{
		return bytesIn.getFloat();
	}

	public void writeDouble(double v)
	{
		write(ByteBuffer.allocate(8).putDouble(v));
	}

	public double readDouble()
	{
		return bytesIn.getDouble();
	}

	/**
	 * A string is a 4-byte byte count followed by its UTF-8 bytes, so medkit takes 10 bytes.
	 */
	public void writeString(String s)
	{
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeInt(b.length);
		bytesOut.write(b, 0, b.length);
	}

	public String readString()
	{
		byte[] b = new byte[bytesIn.getInt()];
		bytesIn.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	public void writeVector(Vec2 v)
	{
		writeFloat(v.x);
		writeFloat(v.y);
	}

	public Vec2 readVector()
	{
		// Java evaluates arguments left to right, so x is read before y, matching writeVector.
		return new Vec2(readFloat(), readFloat());
	}

	/**
	 * One byte per flag in this fixed order; readInput keeps the same order and treats any byte
	 * but 1 as false.
	 */
	public void writeInput(Input in)
	{
		boolean[] keys = { in.up, in.down, in.left, in.right, in.use, in.attack };
		for (int i = 0; i < keys.length; i++)
		{
			bytesOut.write(keys[i] ? 1 : 0);
		}
	}

	public Input readInput()
	{
		Input in = new Input();
		in.up = bytesIn.get() == 1;
		in.down = bytesIn.get() == 1;
		in.left = bytesIn.get() == 1;
		in.right = bytesIn.get() == 1;
		in.use = bytesIn.get() == 1;
		in.attack = bytesIn.get() == 1;
		return in;
	}
}
