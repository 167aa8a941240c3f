/*
 * Shows a list of error messages, one row per entry of the message array. getCount uses the
 * array's length, and getView inflates a new row per call and puts the message at that index into
 * the row's single text view.
 */
package si.velvivan.voznired;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Fragment_01_VozniRed2_ListAdapter_Error extends BaseAdapter
{
	// Declare Variables
	Context context;
	LayoutInflater inflater;
	String[] mNapaka;
	int mPozicija;

	public Fragment_01_VozniRed2_ListAdapter_Error(Context context, String[] napaka) {
		this.context = context;
		this.mNapaka = napaka;
	}

	@Override
	public int getCount() {
		return mNapaka.length;
	}

	@Override
	public Object getItem(int position) {
		return mNapaka[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 'position" mi pove naslednjo vrstico napake
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// reference do xml layouta in itemov
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row layout is inflated afresh each time, ignoring convertView, and the inflater
		// field is reassigned on every call.
		View itemView = inflater.inflate(R.layout.fragment_01_voznired2_list_item_error, parent, false);
		
		// napaka
		TextView f1_2_item_error_text_napaka = (TextView) itemView.findViewById(R.id.f1_2_item_error_text_napaka);
		f1_2_item_error_text_napaka.setText(mNapaka[position]);
		
		return itemView;
	}
}
