// Stand-in for the game's server, not a rebuild of it: a small tile area, two items and a player per
// connection, on the loopback address only. Start: java -cp target/classes stubs/GameServer.java [port]
// Console: say TEXT | nwint ID KEY VALUE

import java.io.*;
import java.net.*;
import java.util.*;

import entity.Entity;
import manager.PhysicsManager;
import network.NetworkMessage;
import player.Player;
import world.Vec2;

public class GameServer
{
	static long start = System.nanoTime();
	static Map<Integer, Entity> entities = new LinkedHashMap<Integer, Entity>();
	static Map<String, int[]> tiles = new LinkedHashMap<String, int[]>(); // "x y" -> x, y, id, angle
	static List<Connection> joined = new ArrayList<Connection>();
	static int nextPlayerID = 1, nextItemID = 1000;

	public static void main(String[] args) throws Exception
	{
		final ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 7777, 50, InetAddress.getLoopbackAddress());
		for (int x = -8; x < 8; x++)
			for (int y = -8; y < 8; y++)
				tiles.put(x + " " + y, new int[] { x, y, Math.floorMod(x + y, 2), 0 });
		spawnItem("medkit", new Vec2(2, 1));
		spawnItem("ammo", new Vec2(-2, -1));
		new Thread() {
			public void run()
			{
				try {
					while (true) new Connection(server.accept()).start();
				} catch (IOException e) {
					System.exit(1);
				}
			}
		}.start();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null; )
		{
			String[] w = line.split(" ");
			synchronized (GameServer.class)
			{
				if (w[0].equals("say")) sendAll(msg(103, -1, line.substring(3).trim()));
				else if (w[0].equals("nwint") && w.length == 4) sendAll(msg(3, Integer.parseInt(w[1]), w[2], Integer.parseInt(w[3])));
			}
		}
	}

	// A message: the id, then each value written by its type
	static NetworkMessage msg(int id, Object... values)
	{
		NetworkMessage m = new NetworkMessage();
		m.writeShort((short) id);
		for (Object v : values)
		{
			if (v instanceof Integer) m.writeInt((Integer) v);
			else if (v instanceof Float) m.writeFloat((Float) v);
			else if (v instanceof Double) m.writeDouble((Double) v);
			else if (v instanceof Vec2) m.writeVector((Vec2) v);
			else m.writeString((String) v);
		}
		return m;
	}

	static float serverTime()
	{
		return (System.nanoTime() - start) / 1e9f;
	}

	static void sendAll(NetworkMessage m)
	{
		for (Connection c : joined) c.send(m);
	}

	static Entity spawnItem(String type, Vec2 pos)
	{
		Entity item = new Entity();
		item.setEntID(nextItemID++);
		item.setPos(pos);
		item.setNWInt("isItem", 1);
		item.setNWString("itemType", type);
		entities.put(item.getEntID(), item);
		return item;
	}

	static void sendEntity(Entity e, Connection to)
	{
		int id = e.getEntID();
		to.send(msg(101, id, id, e.getClass().getName(), e.getPos(), e.getAimVector()));
		if (e.getNWInt("isItem") == 1)
		{
			to.send(msg(3, id, "isItem", 1));
			to.send(msg(5, id, "itemType", e.getNWString("itemType")));
		}
	}

	static class Connection extends Thread
	{
		DataInputStream in;
		DataOutputStream out;
		Player player = new Player();

		Connection(Socket s) throws IOException
		{
			s.setTcpNoDelay(true);
			in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			player.setEntID(nextPlayerID++);
		}

		void send(NetworkMessage m)
		{
			try {
				out.writeInt(m.getBytes().length);
				out.write(m.getBytes());
				out.flush();
			} catch (IOException e) {
				// the reader sees the connection close
			}
		}

		public void run()
		{
			try {
				while (true)
				{
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					synchronized (GameServer.class)
					{
						handle(new NetworkMessage(data));
					}
				}
			} catch (IOException e) {
				synchronized (GameServer.class)
				{
					joined.remove(this);
					if (entities.remove(player.getEntID()) != null) sendAll(msg(100, player.getEntID()));
				}
			}
		}

		void handle(NetworkMessage in)
		{
			short id = in.readShort();
			int entID = player.getEntID();
			if (id == 97)
			{
				send(msg(96, serverTime(), in.readFloat()));
			}
			else if (id == 99)
			{
				send(msg(95, entID));
				NetworkMessage m = msg(35, tiles.size());
				for (int[] t : tiles.values())
					for (int v : t) m.writeInt(v);
				send(m);
				for (Entity e : entities.values()) sendEntity(e, this);
				joined.add(this);
				entities.put(entID, player);
				for (Connection c : joined) sendEntity(player, c);
				sendAll(msg(103, -1, "player " + entID + " joined"));
			}
			else if (id == 31)
			{
				double inputTime = in.readFloat();
				float delta = (float) in.readDouble();
				player.input = in.readInput();
				Vec2 mouse = in.readVector();
				PhysicsManager.simulate(delta, player);
				player.setAimVector(mouse.subtract(player.getPos()).normalize());
				for (Connection c : joined)
					c.send(msg(1, entID, player.getPos(), player.getVelocity(), player.getAimVector(), c == this ? inputTime : serverTime()));
			}
			else if (id == 200)
			{
				Entity item = entities.get(in.readInt());
				if (item == null || item.getNWInt("isItem") != 1) return;
				entities.remove(item.getEntID());
				send(msg(201, item.getNWString("itemType")));
				sendAll(msg(100, item.getEntID()));
			}
			else if (id == 202)
			{
				String type = in.readString();
				send(msg(203, type));
				Entity item = spawnItem(type, player.getPos());
				for (Connection c : joined) sendEntity(item, c);
			}
			else if (id == 36)
			{
				int[] t = { in.readInt(), in.readInt(), in.readInt(), in.readInt() };
				tiles.put(t[0] + " " + t[1], t);
				sendAll(msg(37, t[0], t[1], t[2], t[3]));
			}
		}
	}
}
