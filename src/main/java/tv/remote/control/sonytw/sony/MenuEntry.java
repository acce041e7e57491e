package tv.remote.control.sonytw.sony;

/**
 * One menu row. Entries start enabled, and the label is null until set.
 */
public class MenuEntry {
	//Label of the entry
	private String label;
	//Is it active or not?
	private boolean enabled = true;


	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


}
