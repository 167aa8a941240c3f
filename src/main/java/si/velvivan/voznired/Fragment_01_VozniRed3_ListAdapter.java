package si.velvivan.voznired;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//The adapter is used to link the ListView with the arrays of times, stations, train types and train numbers.
public class Fragment_01_VozniRed3_ListAdapter extends BaseAdapter{

	/**
	 * All four arrays are read by the same position, so each must have at least as many entries as
	 * mCasi, which sets the row count.
	 */
	Context context;
	String [] mCasi;
	String [] mPostaje; 
	String [] mTip; 
	String [] mStevilka;

	LayoutInflater inflater;

	//Constructor used to store the arrays.
	public Fragment_01_VozniRed3_ListAdapter(Context c,String [] casi, String [] postaje, String [] tip, String [] stevilka){
		context = c;
		mCasi=casi;
		mPostaje = postaje;
		mTip=tip;
		mStevilka = stevilka;
	}

	//This method will return the number of elements in the list.
	public int getCount() {
		return mCasi.length;
	}
	//This method will return the time of each element from the list.
	public Object getItem(int position) {
		return mCasi[position];
	}
	//This method will return the id of the item, which is its position.
	public long getItemId(int position) {
		return position;
	}

	//This method will link the text views with the arrays.
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is never reused, so every call builds a fresh row and no earlier row's
		// hidden line, hidden button or id carries over to another position.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.fragment_01_voznired3_list_item, parent, false); 

		//ADDING UNIQUE ID TO THE VSTAVEK:
		LinearLayout f1_3_vsePostajeVmes = (LinearLayout) itemView.findViewById(R.id.f1_3_item_vstavek_za_ex_item);
		// Gives each row's insert its own id, for example position 3 gets 1003.
		f1_3_vsePostajeVmes.setId(position+1000);

		//CHECK IF WE ARE ON THE POT ZACETKA:
		if(position==0)
		{
			//WE NEED TO HIDE THE TOP CRTA:
			View crtaZG = itemView.findViewById(R.id.crtaZG);
			// Colour 0 is fully transparent, so the line keeps its space in the row but is not
			// seen. A one-row list hides both lines.
			crtaZG.setBackgroundColor(0);
		}
		//CHECK IF WE ARE ON THE END STATION
		if(position==getCount()-1)
		{
			//WE NEED TO HIDE THE LOWER CRTA
			View crtaSP = itemView.findViewById(R.id.crtaSP);
			crtaSP.setBackgroundColor(0);
			//WE NEED TO HIDE THE POSTAJE VMES BUTEN
			ImageView f1_3_expand_buton = (ImageView) itemView.findViewById(R.id.f1_3_expand_buton);
			// INVISIBLE rather than GONE keeps the button's space, so the last row stays aligned
			// with the others.
			f1_3_expand_buton.setVisibility(View.INVISIBLE);
		}

		TextView f1_3_item_text_casi =(TextView) itemView.findViewById(R.id.f1_3_item_text_casi);
		f1_3_item_text_casi.setText(mCasi[position]);

		TextView f1_3_item_text_postaje =(TextView) itemView.findViewById(R.id.f1_3_item_text_postaje);
		f1_3_item_text_postaje.setText(mPostaje[position]);

		TextView f1_3_item_text_tipvlak =(TextView) itemView.findViewById(R.id.f1_3_item_text_tipvlak);
		f1_3_item_text_tipvlak.setText(mTip[position]);

		TextView f1_3_item_text_stevilkavlak =(TextView) itemView.findViewById(R.id.f1_3_item_text_stevilkavlak);
		f1_3_item_text_stevilkavlak.setText(mStevilka[position]);

		return itemView;
	}

}
