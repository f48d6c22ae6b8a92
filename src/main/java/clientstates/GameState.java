/*
 * The screen interface the state manager drives: begin when installed, input callbacks and then
 * runLogic, render and postRender each frame, and exit when replaced or at shutdown.
 */
package clientstates;

public abstract class GameState
{
	protected GameStateManager manager;

	public GameState(GameStateManager manager)
	{
		this.manager = manager;
	}

	public abstract void begin();
	public abstract void runLogic(double delta);
	public abstract void render(double delta);
	public abstract void postRender(double delta);
	public abstract void onKeyPressed(int keyCode);
	public abstract void onKeyReleased(int keyCode);
	public abstract void onMousePressed(int button);
	public abstract void onMouseReleased(int button);
	public abstract void onMouseDragged(int button);
	public abstract void onMouseMoved(int button);
	public abstract void exit();
}
