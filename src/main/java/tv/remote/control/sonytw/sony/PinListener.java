/*
 * Callback that receives the PIN text when PinDialogFragment is dismissed.
 */
package tv.remote.control.sonytw.sony;

public interface PinListener {
	
	void onPinEntered(String pin);

}
