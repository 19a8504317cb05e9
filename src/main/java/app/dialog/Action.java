package app.dialog;

/**
 * Callback run when a dialog button is pressed.
 */
public interface Action
{
	/**
	 * Called on the UI thread from the click listener of a dialog button.
	 */
	void Do();
}
