/*
 * Backs a list of routes from four parallel string arrays, one row per index. getCount takes the
 * length of the departure array, and getView looks up the same index in all four arrays to fill a
 * freshly inflated row. It also hides the bottom divider on the last row. The arrays are kept by
 * reference, and each must hold at least as many entries as the departure array.
 */
package si.velvivan.voznired;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Fragment_01_VozniRed1_ListAdapter extends BaseAdapter
{
	// Declare Variables
	Context context;
	LayoutInflater inflater;
	/**
	 * Departure, arrival, via and hidden-info texts; entry i of each array belongs to row i.
	 */
	String[] mOdhod;
	String[] mPrihod;
	String[] mVia;
	String[] mSkriti;	

	public Fragment_01_VozniRed1_ListAdapter(Context context, String[] odhod, String[] prihod, String[] via, String[] skriti) {
		this.context = context;
		this.mOdhod = odhod;
		this.mPrihod = prihod;
		this.mVia = via;
		this.mSkriti = skriti;
	}

	@Override
	public int getCount() {
		// Row count comes from mOdhod alone, so the lengths of the other arrays are never checked.
		return mOdhod.length;
	}

	@Override
	public Object getItem(int position) {
		return mOdhod[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 'position" mi pove naslednjo vrstico prihoda, odhoda in via-e
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// reference do xml layouta in itemov
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View itemView = inflater.inflate(R.layout.fragment_01_voznired1_list_item, parent, false);
		
		// odhod
		TextView f1_1_priljub_text_odhod = (TextView) itemView.findViewById(R.id.f1_1_priljub_text_odhod);
		f1_1_priljub_text_odhod.setText(mOdhod[position]);
		
		// prihod
	    TextView f1_1_priljub_text_prihod = (TextView) itemView.findViewById(R.id.f1_1_priljub_text_prihod);
	    f1_1_priljub_text_prihod.setText(mPrihod[position]);

	    // via
	    TextView f1_1_priljub_text_via = (TextView) itemView.findViewById(R.id.f1_1_priljub_text_via);
	    f1_1_priljub_text_via.setText(mVia[position]);
	    
	    // skrita informacija
	    TextView f1_1_priljub_text_skriti_info = (TextView) itemView.findViewById(R.id.f1_1_priljub_text_skriti_info);
	    f1_1_priljub_text_skriti_info.setText(mSkriti[position]);
	    
	    // skrijem spodnjo črto pri zadnji vrstici seznama
	    if (position == (getCount()-1)) {
	    	LinearLayout f1_1_priljub_crta_spodej = (LinearLayout) itemView.findViewById(R.id.f1_1_priljub_crta_spodej);
	    	f1_1_priljub_crta_spodej.setVisibility(View.GONE);
	    }	    
		
		return itemView;
	}
}
