/*
 * List adapter that renders the dialog's MenuEntry items as simple text rows showing each entry's
 * label and enabled state; it keeps a reference to the list it was given.
 */
package tv.remote.control.sonytw.sony;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class DeviceMenuAdapter extends BaseAdapter {

	//Inflated.
	private LayoutInflater inflater;
	private List<MenuEntry> items;

	public DeviceMenuAdapter(final DeviceMenuDialog dialog,final Context context , List items) {
		inflater = LayoutInflater.from(context);
		//Data model
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are just positions, which DeviceMenuItemListener logs.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A new row view is inflated on every call; convertView is not reused.
		final TextView row = (TextView) inflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
		row.setPadding(20, 20, 20, 20);

		row.setText(items.get(position).getLabel());
		// Disabled entries are drawn disabled, and DeviceMenuItemListener also ignores clicks on
		// them.
		row.setEnabled(items.get(position).isEnabled());
		return row;

	}
}
