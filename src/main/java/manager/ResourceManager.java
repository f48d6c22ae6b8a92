/*
 * Static holder for the view camera, the network connection and the local player, plus a texture
 * cache keyed by path.
 */
package manager;

import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import appstate.ClientState;
import network.NetworkClient;
import player.Player;
import render.Camera;
import resource.Texture;

public class ResourceManager
{
	private static Camera viewCam;
	private static NetworkClient network;
	private static HashMap<String, Texture> textures = new HashMap<String, Texture>();

	public static Camera getViewCam()
	{
		return viewCam;
	}

	public static void setViewCam(Camera cam)
	{
		viewCam = cam;
	}

	public static NetworkClient getNetwork()
	{
		return network;
	}

	public static void setNetwork(NetworkClient client)
	{
		network = client;
	}

	public static Player getLocalPlayer()
	{
		return ClientState.localPlayer;
	}

	/**
	 * Replacing the local player also fires the initialSpawn hook with the new player as its only
	 * argument.
	 */
	public static void setLocalPlayer(Player ply)
	{
		ClientState.localPlayer = ply;
		HookManager.callHook("initialSpawn", new Object[] { ply });
	}

	/**
	 * Loads each classpath image once and reuses it; a failed read throws and nothing is cached,
	 * so a later call tries again. Needs a current GL context, as Texture uploads on creation.
	 */
	public static Texture loadTexture(String path)
	{
		Texture tex = textures.get(path);
		if (tex == null)
		{
			try {
				tex = new Texture(ImageIO.read(ResourceManager.class.getClassLoader().getResource(path)));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			textures.put(path, tex);
		}
		return tex;
	}
}
