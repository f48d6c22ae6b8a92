package manager;

import java.util.HashMap;

import network.NetworkMessage;
import util.NWHook;

public class NWMessageManager
{
	private static HashMap<Short, NWHook> callbacks = new HashMap<Short, NWHook>();

	public static void addCallback(short id, NWHook hook)
	{
		// One callback per id; registering again replaces the previous one.
		callbacks.put(id, hook);
	}

	// Reads the message's id and runs that id's callback; unknown ids are ignored
	public static void handleMessage(NetworkMessage msg)
	{
		// The id is consumed, so the callback starts reading at the first value after it.
		NWHook hook = callbacks.get(msg.readShort());
		if (hook != null)
		{
			hook.onRun(msg);
		}
	}
}
