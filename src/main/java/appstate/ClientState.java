/*
 * Starts the client: connects to the server, opens the window and installs the main game state,
 * then runs one frame per pass until the window is asked to close. Each pass advances the shared
 * clock by real elapsed time, drains the queued server messages, then has the state manager
 * process input, logic and drawing.
 */
package appstate;

import org.lwjgl.opengl.Display;

import clientstates.GameStateManager;
import clientstates.MainGameState;
import manager.NWMessageManager;
import manager.ResourceManager;
import network.NetworkClient;
import network.NetworkMessage;
import player.Player;
import render.GUI;

public class ClientState extends BaseState
{
	public static String connectMessage;

	// A placeholder until the server says which entity is ours
	public static Player localPlayer = new Player();

	public static void main(String[] args) throws Exception
	{
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 7777;

		NetworkClient network = new NetworkClient(host, port);
		connectMessage = "Connected to " + host + ":" + port;
		ResourceManager.setNetwork(network);

		GUI.createWindow("Game Client");
		GameStateManager manager = new GameStateManager();
		manager.setState(new MainGameState(manager));

		long lastFrame = System.nanoTime();
		while (!Display.isCloseRequested())
		{
			long now = System.nanoTime();
			double delta = (now - lastFrame) / 1e9;
			lastFrame = now;
			currentTime += delta;

			NetworkMessage msg;
			// Messages are handled here on the render thread and before update, so their callbacks
			// change the same state the frame then draws.
			while ((msg = network.poll()) != null)
			{
				NWMessageManager.handleMessage(msg);
			}

			manager.update(delta);
			Display.update();
			Display.sync(60);
		}

		manager.getState().exit();
		Display.destroy();
		System.exit(0);
	}
}
