/*
 * Lists the favourite routes saved in the Priljubljene preference and lets the user open one in
 * the timetable screen or, in edit mode, delete it. onCreateView splits the stored string into
 * entries and calls DodajElement for each one. DodajElement inflates a row and renumbers its views
 * to fixed bases (200, 300, 400, 500, 900) plus the entry's index, so each row can be found again
 * later. The edit menu item and the finish button show or hide the delete buttons by looking up
 * ids 900 plus index, up to stevec_elemtov. Opening a route writes its stations to preferences and
 * then replaces this fragment.
 */
package si.velvivan.voznired;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class Fragment_04_Priljubljene extends SherlockFragment {
	String[] priljublene_array;
	String[] priljublena_array;
	View rootView;
	/**
	 * Number of rows built, which is also how many delete-button ids from 900 upward the edit
	 * loops visit; it is zero when nothing is stored.
	 */
	int stevec_elemtov = 0;
	boolean uredi = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_04_priljubljene,
				container, false);
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String priljubljene = app_preferences.getString("Priljubljene", "");
		// Entries are separated by ':', so "a:b" gives two rows.
		priljublene_array = priljubljene.split(":");
		stevec_elemtov = priljublene_array.length;

		// An empty store still splits into one empty entry, so the string length decides instead
		// of the array size; any stored string shorter than three characters counts as no
		// favourites.
		if (priljubljene.length() < 3) {
			stevec_elemtov = 0;
		} else {

			for (int i = 0; i < priljublene_array.length; i++) {
				DodajElement(priljublene_array[i], i);
			}
		}

		Button f4_gumb_zakljuci_urejanje = (Button) rootView
				.findViewById(R.id.f4_gumb_zakljuci_urejanje);
		f4_gumb_zakljuci_urejanje.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LinearLayout f4_layout_gumb_zakljuci_urejanje = (LinearLayout) rootView
						.findViewById(R.id.f4_layout_gumb_zakljuci_urejanje);
				f4_layout_gumb_zakljuci_urejanje.setVisibility(View.GONE);

				// Buttons of rows deleted during this session are still found, because deleting
				// only hides the row.
				for (int i = 0; i < stevec_elemtov; i++) {
					LinearLayout f4_item_button_gumb_brisi = (LinearLayout) rootView
							.findViewById(i + 900);
					f4_item_button_gumb_brisi.setVisibility(View.GONE);

				}

			}
		});

		LinearLayout f4_reklame = (LinearLayout) rootView
				.findViewById(R.id.f4_reklame);
		f4_reklame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker
						.getInstance(getActivity());
				easyTracker.send(MapBuilder
						.createEvent("Gumbi_meritve", "Reklame", "4", null)
						.build());

				String url = "http://m.railway.example/sl/potniki/slovenija/darilni-bon";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		nastavi_izhod_dialog();
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.f4_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.priljubi:
			LinearLayout f4_layout_gumb_zakljuci_urejanje = (LinearLayout) rootView
					.findViewById(R.id.f4_layout_gumb_zakljuci_urejanje);
			f4_layout_gumb_zakljuci_urejanje.setVisibility(View.VISIBLE);
			for (int i = 0; i < stevec_elemtov; i++) {
				LinearLayout f4_item_button_gumb_brisi = (LinearLayout) rootView
						.findViewById(i + 900);
				f4_item_button_gumb_brisi.setVisibility(View.VISIBLE);
			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds one row from an entry of the form names;numbers, each half holding two or three '='
	 * separated items, e.g. "A=B=C;1=2=3". stevec is the entry's index and gives the offset for
	 * every renumbered id.
	 */
	public void DodajElement(String relacija, int stevec) {
		priljublena_array = relacija.split(";");

		LinearLayout f4_layout_vstavek_priljubljene = (LinearLayout) rootView
				.findViewById(R.id.f4_layout_vstavek_priljubljene);

		LayoutInflater inflater = (LayoutInflater) rootView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View f4_item = inflater.inflate(R.layout.fragment_04_priljubljene_item,
				f4_layout_vstavek_priljubljene, false);
		f4_layout_vstavek_priljubljene.addView(f4_item);

		TextView f4_item_text_relacija = (TextView) rootView
				.findViewById(R.id.f4_item_text_relacija);
		String[] PostajeView = priljublena_array[0].split("=");
		String relacija_text;
		ImageView f4_item_imageview_relacija = (ImageView) rootView
				.findViewById(R.id.f4_item_imageview_relacija);
		f4_item_imageview_relacija.setId(500 + stevec);

		// Three names mean a via station stored third. The text then shows the first name, the via
		// name and the second name in that order, and the row gets the via image.
		if (PostajeView.length == 3) {
			relacija_text = PostajeView[0] + "\n\n" + PostajeView[2] + "\n\n"
					+ PostajeView[1];
			f4_item_imageview_relacija
					.setImageResource(R.drawable.f4_povezava_priljub_via);
		} else {
			// With two names, "A=B" shows as A, a blank line, then B.
			relacija_text = priljublena_array[0].replace("=", "\n\n");
		}

		f4_item_text_relacija.setText(relacija_text);
		f4_item_text_relacija.setId(200 + stevec);

		final TextView f4_item_text_skriti_info = (TextView) rootView
				.findViewById(R.id.f4_item_text_skriti_info);
		// The whole raw entry is kept in a hidden view, so the click listeners read the entry of
		// their own row.
		f4_item_text_skriti_info.setText(relacija);
		f4_item_text_skriti_info.setId(400 + stevec);

		final LinearLayout f4_item_layout_priljub = (LinearLayout) rootView
				.findViewById(R.id.f4_item_layout_priljub);
		f4_item_layout_priljub.setId(300 + stevec);
		f4_item_layout_priljub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferences app_preferences = PreferenceManager
						.getDefaultSharedPreferences(rootView.getContext());
				SharedPreferences.Editor editor = app_preferences.edit();

				String[] relacion = f4_item_text_skriti_info.getText()
						.toString().split(";");
				// Names and numbers match by position: the first go to the vstop keys, the second
				// to the izstop keys and any third to the via keys.
				String[] postaje = relacion[0].split("=");

				String[] stevilke = relacion[1].split("=");

				editor.putString("postaja_vstop_st", stevilke[0]);
				editor.putString("postaja_vstop_ime", postaje[0]);
				editor.putString("postaja_izstop_st", stevilke[1]);
				editor.putString("postaja_izstop_ime", postaje[1]);

				if (postaje.length == 3) {

					editor.putString("postaja_via_st", stevilke[2]);
					editor.putString("postaja_via_ime", postaje[2]);
					editor.putBoolean("ViaCheck", true);
				}

				else {
					// Only the flag changes here; any postaja_via_ keys from an earlier pick stay
					// stored.
					editor.putBoolean("ViaCheck", false);
				}

				editor.commit();

				Fragment f1_2 = new Fragment_01_VozniRed2();

				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				// The timetable screen takes over content_frame, and the back stack entry lets
				// Back return to this list.
				transaction.replace(R.id.content_frame, f1_2);
				transaction.addToBackStack(null);
				transaction.commit();

			}
		});

		LinearLayout f4_item_button_gumb_brisi = (LinearLayout) rootView
				.findViewById(R.id.f4_item_button_gumb_brisi);
		f4_item_button_gumb_brisi.setId(900 + stevec);
		f4_item_button_gumb_brisi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is hidden instead of removed, so its ids and stevec_elemtov stay valid.
				f4_item_layout_priljub.setVisibility(View.GONE);

				String raw_relacija = f4_item_text_skriti_info.getText()
						.toString();
				SharedPreferences app_preferences = PreferenceManager
						.getDefaultSharedPreferences(rootView.getContext());
				SharedPreferences.Editor editor = app_preferences.edit();
				String priljubljene = app_preferences.getString("Priljubljene",
						"");

				// Removes the entry along with one neighbouring ':'. With "x:y:z", deleting y
				// matches ":y" and leaves "x:z". Deleting x finds no ":x", so "x:" is removed and
				// "y:z" is left. A lone "x" is removed by the last replace, which leaves "".
				priljubljene = priljubljene.replace(":" + raw_relacija, "");
				priljubljene = priljubljene.replace((raw_relacija + ":"), "")
						.replace(raw_relacija, "");

				editor.putString("Priljubljene", priljubljene);
				editor.commit();
			}
		});

	}

	/**
	 * Stores izhod_iz_prvega_ekrana = true in the default preferences each time the view is
	 * created.
	 */
	public void nastavi_izhod_dialog() {

		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(rootView.getContext());
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putBoolean("izhod_iz_prvega_ekrana", true);
		editor.commit();
	}
	
	@Override
	public void onStart() {
	   super.onStart();
	   EasyTracker tracker = EasyTracker.getInstance(getActivity());
	   // Names the screen Priljubljene for the app-view hit sent on every start.
	   tracker.set("&cd", "Priljubljene");
	   tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	  }

}
