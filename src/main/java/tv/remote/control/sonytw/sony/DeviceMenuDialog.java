package tv.remote.control.sonytw.sony;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tv.remote.control.sonytw.MainActivity;
import tv.remote.control.sonytw.R;

/**
 * Options menu shown as a list inside an alert dialog. A row's position picks the action in
 * DeviceMenuItemListener.
 */
public class DeviceMenuDialog extends DialogFragment {

	//DAta model
	List<MenuEntry> items = new ArrayList<MenuEntry>();
	//Adapter
	private DeviceMenuAdapter adapter;
	//Event handler
	private AdapterView.OnItemClickListener itemClickListener = new DeviceMenuItemListener( this );
	//MainView.
	MainActivity activity = null;


	/**
	 * Call this before the dialog is first created. The adapter is built once from the list held
	 * at that moment, and later calls do not reach it.
	 */
	public void setItems(List<MenuEntry> items) {
		this.items = items;
	}

	/**
	 * Without an activity, item clicks do nothing.
	 */
	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		
		//Create an adapter to describe how each entry will be displayed
		if( adapter == null ) adapter = new DeviceMenuAdapter( this, getActivity(), this.items);


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);

		//Title.
		alertDialogBuilder.setTitle(R.string.app_name);


		//Botones. Cancelar
		alertDialogBuilder.setPositiveButton(R.string.Cancel,
				new CancelButtonListener( this ) );

		final AlertDialog alert= alertDialogBuilder.create();

		// The list is built in code and set as the dialog's view, so no layout file is involved.
		ListView list = new ListView( getActivity() );

		//Set the list in the alert view
		alert.setView(list);
		//Assign the adapter to the  lit view
		list.setAdapter(adapter);
		//Set Event listener
		list.setOnItemClickListener( itemClickListener );

		return alert;

	}//End onCreateDialog.


}
