/*
 * The action a menu row runs when pressed.
 */
package bgui;

public interface BMenuOption
{
	public void onClicked();
}
