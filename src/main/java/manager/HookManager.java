/*
 * Named callback lists: callHook runs a name's hooks in the order added, and an unknown name does
 * nothing.
 */
package manager;

import java.util.ArrayList;
import java.util.HashMap;

import util.Hook;

public class HookManager
{
	private static HashMap<String, ArrayList<Hook>> hooks = new HashMap<String, ArrayList<Hook>>();

	public static void addHook(String name, Hook hook)
	{
		if (!hooks.containsKey(name))
		{
			hooks.put(name, new ArrayList<Hook>());
		}
		hooks.get(name).add(hook);
	}

	public static void callHook(String name, Object[] args)
	{
		ArrayList<Hook> list = hooks.get(name);
		// The size is rechecked each pass, so a hook added during the run is also called.
		for (int i = 0; list != null && i < list.size(); i++)
		{
			list.get(i).onRun(args);
		}
	}
}
