/*
 * Holds one current state and empties the LWJGL keyboard and mouse event queues into it once per
 * frame.
 */
package clientstates;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

import manager.BGUIManager;

// Hands the state its input events, then runs its logic and drawing, the GUI on top
public class GameStateManager
{
	private GameState state;

	public void setState(GameState newState)
	{
		if (state != null) state.exit();
		state = newState;
		state.begin();
	}

	public GameState getState()
	{
		return state;
	}

	public void update(double delta)
	{
		while (Keyboard.next())
		{
			if (Keyboard.getEventKeyState()) state.onKeyPressed(Keyboard.getEventKey());
			else state.onKeyReleased(Keyboard.getEventKey());
		}

		while (Mouse.next())
		{
			int button = Mouse.getEventButton();
			if (button == -1)
			{
				// A move counts as a drag of button 0 or 1 if either is held, with 0 winning when
				// both are.
				int held = Mouse.isButtonDown(0) ? 0 : Mouse.isButtonDown(1) ? 1 : -1;
				if (held == -1) state.onMouseMoved(held);
				else state.onMouseDragged(held);
			}
			else if (!Mouse.getEventButtonState())
			{
				state.onMouseReleased(button);
			}
			else if (!BGUIManager.mousePressed(button))
			{
				// Reached only when no GUI panel took the press; releases, by contrast, always go
				// to the state.
				state.onMousePressed(button);
			}
		}

		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		state.runLogic(delta);
		state.render(delta);
		BGUIManager.render();
		state.postRender(delta);
	}
}
