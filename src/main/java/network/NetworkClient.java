/*
 * Connects in the constructor and starts a daemon reader thread that turns each incoming frame
 * into a queued message, which the render thread polls without blocking. Sends write a whole frame
 * under this object's lock, and received bytes are counted per wall-clock second.
 */
package network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

// The connection to the game server: messages framed by a 4-byte length
public class NetworkClient
{
	private DataOutputStream out;
	private ConcurrentLinkedQueue<NetworkMessage> incoming = new ConcurrentLinkedQueue<NetworkMessage>();
	private long currentSecond;
	private int bytesThisSecond, bytesLastSecond;

	public NetworkClient(String host, int port) throws IOException
	{
		Socket socket = new Socket(host, port);
		// Small frames go out at once instead of being held back by Nagle's algorithm.
		socket.setTcpNoDelay(true);
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

		Thread reader = new Thread() {
			@Override
			public void run()
			{
				try {
					while (true)
					{
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						// The count includes the 4-byte length prefix.
						countBytesIn(data.length + 4);
						incoming.add(new NetworkMessage(data));
					}
				} catch (IOException e) {
					System.out.println("Disconnected from server: " + e);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public NetworkMessage poll()
	{
		return incoming.poll();
	}

	/**
	 * Synchronized so frames from different threads never interleave; each is flushed at once.
	 */
	public synchronized void sendMessage(NetworkMessage m)
	{
		byte[] data = m.getBytes();
		try {
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			System.out.println("Send failed: " + e);
		}
	}

	// Counts bytes received this second, returns the last whole second's; a blocked send can't stall it
	private int countBytesIn(int count)
	{
		synchronized (incoming)
		{
			long second = System.currentTimeMillis() / 1000;
			if (second != currentSecond)
			{
				// A gap of more than one second means the last whole second had no traffic: 300
				// bytes counted during second 100 report 300 at second 101, but 0 if the next call
				// is at 103.
				bytesLastSecond = second == currentSecond + 1 ? bytesThisSecond : 0;
				bytesThisSecond = 0;
				currentSecond = second;
			}
			bytesThisSecond += count;
			return bytesLastSecond;
		}
	}

	public int getBytesInPerSecond()
	{
		return countBytesIn(0);
	}
}
