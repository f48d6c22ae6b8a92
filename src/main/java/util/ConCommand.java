/*
 * A console command, given the words typed after its name.
 */
package util;

public interface ConCommand
{
	public void onRan(String[] args);
}
