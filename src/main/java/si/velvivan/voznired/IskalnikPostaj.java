/*
 * Shows every station from two parallel resource arrays and narrows the list as the user types,
 * keeping najdene as the map from list positions back to array indices. Each text change reruns
 * filtriraj, which rebuilds najdene and the adapter together. A tap finds the first gumb- flag
 * that is true in the default shared preferences, stores the station's name and number under that
 * button's postaja_ keys, commits and closes the screen.
 */
package si.velvivan.voznired;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Station search: the list follows the text typed in the search field. A tap stores the station's
 * name and number for the button that opened this screen (gumb-vstop, gumb-izstop or gumb-via).
 */
public class IskalnikPostaj extends Activity {

	/**
	 * imena and stevilke are read as parallel arrays: the same index gives a station's name and
	 * its number, so the two resources must list stations in the same order.
	 */
	String[] imena;
	String[] stevilke;
	/* Indeksi postaj, ki so trenutno v seznamu */
	List<Integer> najdene = new ArrayList<Integer>();
	ListView seznam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iskalnik_postaj);
		imena = getResources().getStringArray(R.array.postaje_imena);
		stevilke = getResources().getStringArray(R.array.postaje_stevilke);
		seznam = (ListView) findViewById(R.id.iskalnik_seznam);

		EditText vnos = (EditText) findViewById(R.id.iskalnik_vnos);
		vnos.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				filtriraj(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// Calling with an empty string lists every station, because any name contains ""; without
		// this call the list would stay empty until the first keystroke.
		filtriraj("");

		seznam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts rows of the filtered list, so it goes through najdene to reach
				// the array index; e.g. if only stations 2 and 7 match, tapping position 1 gives
				// index 7.
				int postaja = najdene.get(position);
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(IskalnikPostaj.this);
				SharedPreferences.Editor editor = app_preferences.edit();
				// break stops at the first flag that is true, so only one button receives the
				// station; if no flag is set nothing is written, but the commit and finish still
				// run.
				for (String gumb : new String[] {"vstop", "izstop", "via"}) {
					if (app_preferences.getBoolean("gumb-" + gumb, false)) {
						editor.putString("postaja_" + gumb + "_ime", imena[postaja]);
						editor.putString("postaja_" + gumb + "_st", stevilke[postaja]);
						break;
					}
				}
				editor.commit();
				finish();
			}
		});
	}

	/* V seznamu pustimo postaje, katerih ime vsebuje iskani niz */
	void filtriraj(String iskano) {
		// The search text is trimmed and lower-cased, and each name is lower-cased the same way,
		// so typing "  MARI " matches "Maribor".
		String niz = iskano.trim().toLowerCase(Locale.getDefault());
		najdene.clear();
		List<String> prikazane = new ArrayList<String>();
		for (int i = 0; i < imena.length; i++) {
			if (imena[i].toLowerCase(Locale.getDefault()).contains(niz)) {
				najdene.add(i);
				prikazane.add(imena[i]);
			}
		}
		// najdene and prikazane are filled in the same loop, so row i of the new adapter is always
		// station najdene.get(i).
		seznam.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, prikazane));
	}
}
