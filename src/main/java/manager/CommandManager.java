/*
 * Commands sit in a concurrent map and run on one daemon thread, so they execute alongside the
 * render loop rather than on it.
 */
package manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import util.ConCommand;

// Runs the console commands typed on standard input: the first word names the command
public class CommandManager extends Thread
{
	private static ConcurrentHashMap<String, ConCommand> commands = new ConcurrentHashMap<String, ConCommand>();
	private static CommandManager instance;

	public static void registerConCommand(String name, ConCommand command)
	{
		commands.put(name, command);
	}

	/**
	 * Lazily builds the one instance without starting it; the caller starts it once, since a
	 * second start throws IllegalThreadStateException.
	 */
	public static synchronized CommandManager get()
	{
		if (instance == null)
		{
			instance = new CommandManager();
			instance.setDaemon(true);
		}
		return instance;
	}

	@Override
	public void run()
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] words = line.trim().split("\\s+");
				// A blank or all-space line trims to empty and splits into one empty word, so it
				// is skipped.
				if (words[0].isEmpty()) continue;

				ConCommand command = commands.get(words[0]);
				if (command == null)
				{
					System.out.println("Unknown command: " + words[0]);
				}
				else
				{
					// The remaining words become the arguments; a command name alone gets an empty
					// array.
					command.onRan(Arrays.copyOfRange(words, 1, words.length));
				}
			}
		} catch (IOException e) {
			System.out.println("Console closed: " + e);
		}
	}
}
