package appstate;

/**
 * Holds the client clock shared by all states; ClientState advances it every frame.
 */
public class BaseState
{
	// The client's clock in seconds
	public static float currentTime = 0;

	public static float getCurrentTime()
	{
		return currentTime;
	}
}
