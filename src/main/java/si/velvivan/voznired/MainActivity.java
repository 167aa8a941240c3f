/*
 * Hosts one screen at a time in R.id.content_frame and lists the main menu in a navigation drawer.
 * Drawer taps and the first start both go through prikaziZaslon, which swaps the fragment and
 * closes the drawer. The home icon toggles the drawer. Back reads a preference that other screens
 * set and either asks before finishing or falls back to the default behaviour.
 */
package si.velvivan.voznired;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Start activity: hosts the screens in R.id.content_frame, the main menu in a navigation drawer
 * opened from the home icon, and the exit question on Back.
 */
public class MainActivity extends SherlockFragmentActivity {

	DrawerLayout mDrawerLayout;
	ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.glavni_meni)));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				prikaziZaslon(position);
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// After recreation the fragment manager restores the fragment it held, so the first screen
		// is placed only on a fresh start; placing it again would replace the restored screen.
		if (savedInstanceState == null) {
			prikaziZaslon(0);
		}
	}

	/* Zaslon iz menija: 0 Vozni red, 1 Ovire, 2 Zamude, 3 Priljubljene */
	void prikaziZaslon(int position) {
		Fragment fragment;
		switch (position) {
		case 1:
			fragment = new Fragment_02_Ovire();
			break;
		case 2:
			fragment = new Fragment_03_Zamude();
			break;
		case 3:
			fragment = new Fragment_04_Priljubljene();
			break;
		// default covers position 0 and any other index, so an unknown position falls back to the
		// timetable search screen.
		default:
			fragment = new Fragment_01_VozniRed1();
		}
		// replace drops whatever fragment is already in content_frame. commit only schedules the
		// transaction, so the new fragment's views exist only once the main thread has run it.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon opens a closed drawer and closes an open one; returning true keeps the
		// event from reaching the superclass.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/* Na zaslonih, ki nastavijo izhod_iz_prvega_ekrana, vprasamo, ali zapremo aplikacijo */
	@Override
	public void onBackPressed() {
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag defaults to false, so Back keeps its usual behaviour until a screen sets it.
		// "Ne" has a null listener, so that button only dismisses the dialog and the app stays
		// open.
		if (app_preferences.getBoolean("izhod_iz_prvega_ekrana", false)) {
			new AlertDialog.Builder(this)
					.setMessage("Želiš zapreti aplikacijo?")
					.setPositiveButton("Da", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton("Ne", null)
					.show();
		} else {
			super.onBackPressed();
		}
	}
}
