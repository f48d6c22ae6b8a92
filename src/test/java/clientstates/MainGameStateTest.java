/*
 * Drives MainGameState end to end against a real window and a loopback socket, feeding it server
 * messages and reading the frames it sends back. The tests share one client, state, world and
 * panel list through static fields, so tests close the windows they open and reset the camera
 * scale they change. expect blocks on the socket while deliver hands messages straight to the
 * message callbacks on the test thread.
 */
package clientstates;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.*;
import java.util.*;

import org.junit.*;
import org.lwjgl.*;
import org.lwjgl.input.*;
import org.lwjgl.opengl.*;

import appstate.*;
import bgui.*;
import entity.*;
import game.*;
import game.inventory.*;
import manager.*;
import network.*;
import player.*;
import render.*;
import util.*;
import world.*;

// The test plays the server
public class MainGameStateTest
{
	static DataInputStream in;
	static DataOutputStream out;
	static NetworkClient client;
	static GameStateManager manager = new GameStateManager();
	static PipedOutputStream console = new PipedOutputStream();
	static MainGameState state;
	static float requestTime, latency;
	static List<Object> hooked = new ArrayList<Object>();

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 picks a free port, and the backlog of 1 lets the client's connect finish before
		// accept is called.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		client = new NetworkClient("127.0.0.1", server.getLocalPort());
		Socket s = server.accept();
		// Reads time out after five seconds, so a message that never comes fails the test rather
		// than hanging it.
		s.setSoTimeout(5000);
		in = new DataInputStream(s.getInputStream());
		out = new DataOutputStream(s.getOutputStream());
		ResourceManager.setNetwork(client);
		ClientState.connectMessage = "Connected";
		// The console thread reads from this pipe, so writing to console types commands.
		System.setIn(new PipedInputStream(console));
		GUI.createWindow("test");
		manager.setState(state = new MainGameState(manager) {
			public void updateLatency(float value)
			{
				super.updateLatency(latency = value);
			}
		});
		// Installing the state leads to message 97; its float is echoed back in the clock reply.
		requestTime = expect(97).readFloat();
		Hook hook = new Hook() {
			public void onRun(Object[] args)
			{
				hooked.add(args[0]);
			}
		};
		HookManager.addHook("itemPickup", hook);
		HookManager.addHook("itemDrop", hook);
		// Message 95 with 7 comes before entity 7's spawn; spawnsLocalPlayerAndEntities expects
		// entity 7 to be the local player.
		deliver(95, 7);
		spawn(7, "player.Player", new Vec2(1, 2));
	}

	// The next message with this id
	static NetworkMessage expect(int id) throws IOException
	{
		NetworkMessage m;
		do
		{
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			m = new NetworkMessage(data);
		} while (m.readShort() != id);
		return m;
	}

	// Handed on as ClientState does
	static void deliver(int id, Object... values) throws Exception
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
		// Once written, the frame is polled for until the reader thread queues it; this relies on
		// nothing else being queued, so the message polled is this one.
		out.writeInt(m.getBytes().length);
		out.write(m.getBytes());
		while ((m = client.poll()) == null) Thread.sleep(1);
		NWMessageManager.handleMessage(m);
	}

	static void spawn(int id, String className, Vec2 pos) throws Exception
	{
		// The second value, id * 10, is the unique id later messages name: 310 finds entity 31.
		deliver(101, id, id * 10, className, pos, Vec2.origin);
	}

	// As GameStateManager hands on a press
	static void press(int x, int y)
	{
		// LWJGL counts y from the bottom, so screen y 299 becomes 300.
		Mouse.setCursorPosition(x, GUI.HEIGHT - 1 - y);
		if (!BGUIManager.mousePressed(0)) state.onMousePressed(0);
	}

	static <T> T find(Class<T> type)
	{
		for (BPanel p : BGUIManager.panels)
			if (type.isInstance(p)) return type.cast(p);
		return null;
	}

	@Test
	public void syncsClockThenSaysReady() throws Exception
	{
		deliver(96, 50f, requestTime);
		assertEquals(50, BaseState.getCurrentTime(), 1);
		expect(99);
	}

	@Test
	public void spawnsLocalPlayerAndEntities() throws Exception
	{
		assertSame(ResourceManager.getLocalPlayer(), EntityManager.getEntity(7));
		assertEquals(asList("Connected", "Connected"), find(SystemChat.class).messages.subList(0, 2));
		spawn(8, "entity.Entity", Vec2.origin);
		// Respawning id 8 as a Player keeps the first Entity, and a class that is not an entity
		// adds nothing.
		spawn(8, "player.Player", Vec2.origin);
		spawn(9, "java.lang.String", Vec2.origin);
		assertEquals(Entity.class, EntityManager.getEntity(8).getClass());
		assertNull(EntityManager.getEntity(9));
	}

	@Test
	public void keysSetInputThatIsSentAndPredicted() throws Exception
	{
		Player me = ResourceManager.getLocalPlayer();
		int[] keys = { Keyboard.KEY_W, Keyboard.KEY_D, Keyboard.KEY_E };
		for (int k : keys) state.onKeyPressed(k);
		state.onMousePressed(1);
		float y = me.getPos().y;
		// Drops frames already sent so expect(31) sees the one from this runLogic.
		in.skipBytes(in.available());
		state.runLogic(0.5);
		NetworkMessage m = expect(31);
		m.readFloat();
		m.readDouble();
		Input sent = m.readInput();
		assertTrue(sent.up && sent.right && sent.use && sent.attack && !sent.down && !sent.left);
		// Up and right together normalise to length 1, so 0.5 s at speed 5 moves y by 2.5 /
		// sqrt(2), about 1.77.
		assertEquals(2.5 / Math.sqrt(2), me.getPos().y - y, 1e-4);
		for (int k : keys) state.onKeyReleased(k);
		state.onMouseReleased(1);
		assertFalse(me.input.up || me.input.right || me.input.use || me.input.attack);

		Camera.vectorSize = 64;
		state.onKeyPressed(Keyboard.KEY_0);
		assertEquals(64, Camera.vectorSize, 0);
		Camera.vectorSize = 5;
		state.onKeyPressed(Keyboard.KEY_MINUS);
		assertEquals(5, Camera.vectorSize, 0);
		Camera.vectorSize = 32;
	}

	@Test
	public void serverStatesCorrectLocalAndInterpolateRemote() throws Exception
	{
		Player me = ResourceManager.getLocalPlayer();
		me.stateBuffer.clear();
		me.setPos(Vec2.origin);
		me.input.right = true;
		BaseState.currentTime = 1;
		state.runLogic(0.1);
		BaseState.currentTime = 2;
		state.runLogic(0.1);
		me.input.right = false;
		deliver(1, 7, new Vec2(0.5f, 0), new Vec2(5, 0), Vec2.origin, 1.0);
		assertEquals(1, me.stateBuffer.size());
		// The server's 0.5 plus one 0.1 s step at 5 units per second gives the expected x of 1.
		assertEquals(1, me.getPos().x, 1e-5);
		assertEquals(0.5f, latency, 1e-5);

		spawn(21, "player.Player", Vec2.origin);
		for (int i = 0; i < 3; i++) deliver(1, 21, new Vec2(2 * i, 0), Vec2.origin, new Vec2(1, 0), (double) i);
		// Of three states at times 0, 1 and 2, two are kept; at clock 1.6 the expected x of 3 lies
		// midway between the stored 2 and 4.
		assertEquals(2, EntityManager.getEntity(21).stateBuffer.size());
		BaseState.currentTime = 1.6f;
		state.runLogic(0);
		assertEquals(3, EntityManager.getEntity(21).getPos().x, 1e-3);
	}

	@Test
	public void networkedValuesAndRemoval() throws Exception
	{
		spawn(30, "entity.Entity", Vec2.origin);
		spawn(31, "entity.Entity", Vec2.origin);
		// Messages 3 to 6 set an int, vector, string and entity value by name; 100 removes the
		// entity.
		deliver(3, 30, "health", 40);
		deliver(4, 30, "dir", new Vec2(1, 2));
		deliver(5, 30, "name", "box");
		deliver(6, 30, "parent", 310);
		Entity e = EntityManager.getEntity(30);
		assertEquals(asList(40, 2f, "box"), asList(e.getHealth(), e.getNWVector("dir").y, e.getNWString("name")));
		assertSame(EntityManager.getEntity(31), e.getParent());
		deliver(100, 30);
		assertNull(EntityManager.getEntity(30));
	}

	@Test
	public void tileMessagesFillTheWorld() throws Exception
	{
		// The values put template 2 at angle 90 on tile (-20, -1), whose chunk is (-2, -1);
		// message 37 then puts template 3 on (3, 4).
		deliver(35, 2, 3, 4, 1, 0, -20, -1, 2, 90);
		deliver(37, 3, 4, 3, 0);
		Tile negative = WorldManager.getTile(new Vec2(-19.5f, -0.5f));
		assertEquals(asList(WorldManager.tileTemplates[2], 90), asList(negative.texture, negative.angle));
		assertEquals(WorldManager.tileTemplates[3], WorldManager.getTile(new Vec2(3.2f, 4.9f)).texture);
		assertNull(WorldManager.getTile(new Vec2(5, 5)));
	}

	@Test
	public void itemsArePickedUpAndDropped() throws Exception
	{
		spawn(40, "entity.Entity", ResourceManager.getViewCam().screenToWorld(300, 299));
		deliver(3, 40, "isItem", 1);
		// The two presses make the client send message 200 naming entity 40.
		press(300, 299);
		press(305, 305);
		assertEquals(40, expect(200).readInt());
		deliver(100, 40);
		deliver(201, "medkit");
		List<String> items = ResourceManager.getLocalPlayer().items;
		assertEquals(asList("medkit"), items);
		BGUIManager.create(new InventoryGUI());
		// Inventory row 1 at y 125 is the medkit; the Drop menu opens at the mouse, so (265, 130)
		// falls in its only row.
		press(260, 125);
		press(265, 130);
		assertEquals("medkit", expect(202).readString());
		deliver(203, "medkit");
		assertTrue(items.isEmpty());
		// The shared hook saw medkit once for pickup and once for drop.
		assertEquals(asList("medkit", "medkit"), hooked.subList(hooked.size() - 2, hooked.size()));
		find(InventoryGUI.class).close();
	}

	@Test
	public void chatShowsServerMessages() throws Exception
	{
		// Sender -1 is shown with a Console prefix; other senders' text appears unprefixed.
		deliver(103, -1, "hello");
		deliver(103, 3, "hi");
		List<String> chat = find(SystemChat.class).messages;
		assertEquals(asList("Console: hello", "hi"), chat.subList(chat.size() - 2, chat.size()));
	}

	@Test
	public void buttonsAndCommandOpenWindows() throws Exception
	{
		press(10, 110);
		find(InventoryGUI.class).close();
		press(10, 130);
		find(MapEditor.class).close();
		// The command runs on the console thread, so the test polls until the editor appears.
		console.write("mapedit\n".getBytes());
		while (find(MapEditor.class) == null) Thread.sleep(10);
		MapEditor editor = find(MapEditor.class);
		press(editor.x + 5, editor.y + 80);
		press(400, 300);
		Vec2 tile = ResourceManager.getViewCam().screenToWorld(400, 300);
		NetworkMessage m = expect(36);
		assertEquals(asList((int) Math.floor(tile.x), (int) Math.floor(tile.y), 1, 0), asList(m.readInt(), m.readInt(), m.readInt(), m.readInt()));
		press(editor.x + 5, editor.y + 5);
		assertNull(find(MapEditor.class));
	}

	@Test
	public void frameDrawsHealthBar() throws Exception
	{
		manager.update(0.016);
		ByteBuffer pixel = BufferUtils.createByteBuffer(4);
		// GL counts rows from the bottom, so this samples screen row 9 from the top at x 100.
		GL11.glReadPixels(100, GUI.HEIGHT - 10, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
		// 0xff0000ff reads the same in either byte order: opaque red with R 255, G 0, B 0 and A
		// 255.
		assertEquals(0xff0000ff, pixel.getInt());
	}
}
