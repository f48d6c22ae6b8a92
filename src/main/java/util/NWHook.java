/*
 * Handles a server message whose id has already been read.
 */
package util;

import network.NetworkMessage;

public interface NWHook
{
	public void onRun(NetworkMessage msgIncoming);
}
