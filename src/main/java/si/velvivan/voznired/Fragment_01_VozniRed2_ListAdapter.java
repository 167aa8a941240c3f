/*
 * Backs a list of connections from seven parallel string arrays plus a position threshold. getView
 * fills a newly inflated row from index position of every array: first departure, arrival,
 * transfer and price text, then three icons. Each icon is shown only when its flag string is
 * exactly "1", and rows before the threshold get a grey background. Row count follows the
 * departure array, so every other array must be at least as long.
 */
package si.velvivan.voznired;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Fragment_01_VozniRed2_ListAdapter extends BaseAdapter
{
	// Declare Variables
	Context context;
	LayoutInflater inflater;
	String[] mOdhod;
	String[] mPrihod;
	String[] mPrestop;
	String[] mCena;
	String[] mOvira;
	String[] mZamuda;
	String[] mKolo;
	/**
	 * Rows with an index below this value are painted grey; a value of 0 leaves every row
	 * uncoloured.
	 */
	int mPozicija;

	public Fragment_01_VozniRed2_ListAdapter(Context context, String[] odhod, String[] prihod, String[] prestop, String[] cena, String[] ovira, String[] zamuda, String[] kolo, int Pozicija) {
		this.context = context;
		this.mOdhod = odhod;
		this.mPrihod = prihod;
		this.mPrestop = prestop;
		this.mCena = cena;
		this.mOvira = ovira;
		this.mZamuda = zamuda;
		this.mKolo = kolo;
		this.mPozicija = Pozicija;
	}

	@Override
	public int getCount() {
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

	// 'position" mi pove naslednjo vrstico odhoda, prihoda, prestopa in cene
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// reference do xml layouta in itemov
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call instead of reusing convertView.
		View itemView = inflater.inflate(R.layout.fragment_01_voznired2_list_item, parent, false);
		
		// odhod
		TextView f1_2_item_text_odhod = (TextView) itemView.findViewById(R.id.f1_2_item_text_odhod);
		f1_2_item_text_odhod.setText(mOdhod[position]);
		
		// prihod
	    TextView f1_2_item_text_prihod = (TextView) itemView.findViewById(R.id.f1_2_item_text_prihod);
	    f1_2_item_text_prihod.setText(mPrihod[position]);

	    // prestop
	    TextView f1_2_item_text_prestop = (TextView) itemView.findViewById(R.id.f1_2_item_text_prestop);
	    f1_2_item_text_prestop.setText(mPrestop[position]);
	    
	    // cena
	    TextView f1_2_item_text_cena = (TextView) itemView.findViewById(R.id.f1_2_item_text_cena);
	    // The price string is shown with a space and a euro sign appended, so "2.50" becomes "2.50
	    // €".
	    f1_2_item_text_cena.setText(mCena[position]+" €");
	    
	    // ovira
	    if (mOvira[position].equals("1")) {
	    	ImageView slikaOVira = (ImageView) itemView.findViewById(R.id.f1_2_warning);
	    	slikaOVira.setVisibility(View.VISIBLE);
	    }
	    
	    // zamuda
	    if (mZamuda[position].equals("1")) {
	    	ImageView slikaZamuda = (ImageView) itemView.findViewById(R.id.f1_2_clockie);
	    	slikaZamuda.setVisibility(View.VISIBLE);
	    }
	    
	    // kolo
	    if (mKolo[position].equals("1")) {
	    	ImageView slikaKolo = (ImageView) itemView.findViewById(R.id.f1_2_bike);
	    	slikaKolo.setVisibility(View.VISIBLE);
	    }
	    
	    // barvanje item-ov pred mPozicija
		if (position<mPozicija) {
			// sivo
			LinearLayout BarvaLayout = (LinearLayout) itemView.findViewById(R.id.f1_2_item_layout);
			BarvaLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CAC5C5")));
		}
	    
		return itemView;
	}
}
