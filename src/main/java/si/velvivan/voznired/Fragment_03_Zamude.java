/*
 * Shows train delays fetched from a SOAP service. Creating the view, and later the refresh item,
 * starts a worker thread that requests the data, retries a failed call once and posts runnables to
 * a main-thread handler. The handler runs those runnables in the order they were posted: the
 * progress dialog first, then either createUI or the no-connection message, then the dialog's
 * dismissal. The worker and those runnables share podatkiSoap and the two error flags. The refresh
 * item keeps them from being shared by two loads by refusing to start while the thread is alive.
 */
package si.velvivan.voznired;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Fragment_03_Zamude extends SherlockFragment {
	/**
	 * Written by the worker with the first child of the response body. createUI reads that value's
	 * first child as the list of delays, so the field must be set before createUI is posted.
	 */
	SoapObject podatkiSoap;
	private Thread thread;
	private final String NAMESPACE = "http://www.railway.example/";
	/**
	 * Read from resources in onCreateView before startWebAccess runs, because the transport is
	 * built from it.
	 */
	String URL ="";// nastavi string.xml
	private final String SOAP_ACTION = "http://www.railway.example/Zamude";
	private final String METHOD_NAME = "Zamude";
	/**
	 * The handler is created with the fragment, so the runnables posted from the worker thread run
	 * on the main thread. Posts that arrive once the screen is gone are dropped: they would show a
	 * dialog on, or fill the views of, an activity that no longer holds this screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (isAdded()) {
				super.dispatchMessage(msg);
			}
		}
	};
	/**
	 * napaka_java1 marks a failed first call and triggers the retry, and napaka_java2 marks a
	 * failed retry. createUI clears both only after a failed retry, the no-connection runnable
	 * clears both, and a successful retry clears the first.
	 */
	Boolean napaka_java1 = false, napaka_java2 = false;
	View rootView;
	ProgressDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.fragment_03_zamude, container, false);
		URL=rootView.getResources().getString(R.string.ip_zeleznice);
		setHasOptionsMenu(true);
		// The first load starts as soon as the view exists; the refresh item calls this again
		// later.
		startWebAccess();
		LinearLayout f3_reklame = (LinearLayout) rootView
				.findViewById(R.id.f3_reklame);
		f3_reklame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		        // Logs category Gumbi_meritve, action Reklame, label 3, then opens the link in
		        // whatever app handles ACTION_VIEW.
		        easyTracker.send(MapBuilder.createEvent("Gumbi_meritve", "Reklame","3",null).build() );
				String url = "http://m.railway.example/sl/potniki/slovenija/darilni-bon";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		nastavi_izhod_dialog();
		
		
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.f2_f3_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// A load still running brings fresh data anyway; a second one would share its dialog
			// and flags.
			if (thread.isAlive()) {
				return true;
			}
			// Old rows go at once, so the list stays empty while the dialog is up.
			LinearLayout VstavekZaVseZamude = (LinearLayout) rootView
					.findViewById(R.id.f3_layout_vstavek_za_zamude);
			VstavekZaVseZamude.removeAllViews();
			startWebAccess();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Runs on the main thread after a fetch, and clears the rows first so a refresh does not stack
	 * results. If the retry also failed, it shows the service warning (set again, as an empty
	 * answer may have replaced the text) and resets both flags.
	 */
	final Runnable createUI = new Runnable() {
		public void run() {

			LinearLayout VstavekZaVseZamude = (LinearLayout) rootView
					.findViewById(R.id.f3_layout_vstavek_za_zamude);
			VstavekZaVseZamude.removeAllViews();

			if (napaka_java2 == true) {
				TextView f3_text_warning = (TextView) rootView
						.findViewById(R.id.f3_text_warning);
				f3_text_warning.setVisibility(View.VISIBLE);
				f3_text_warning.setText("Servis trenutno ni na voljo!");
				napaka_java1 = false;
				napaka_java2 = false;
			} else {

				// Each child of this list is one delay. Of its properties only 1 to 5 are shown,
				// passed in order as station, relation, train number, time and type; property 0 is
				// not read.
				SoapObject resultSoap1 = (SoapObject) podatkiSoap
						.getProperty(0);

				// A list with no children is not an error: it shows the no-delays text and leaves
				// the flags as they are.
				if (resultSoap1.getPropertyCount() == 0) {
					TextView f3_text_warning = (TextView) rootView
							.findViewById(R.id.f3_text_warning);
					f3_text_warning.setVisibility(View.VISIBLE);
					f3_text_warning.setText("Trenutno ni zamud!");
					
				}

				else {

					TextView f3_text_warning = (TextView) rootView
							.findViewById(R.id.f3_text_warning);
					f3_text_warning.setVisibility(View.GONE);

					for (int i = 0; i < resultSoap1.getPropertyCount(); i++) {
						SoapObject resultSoap2 = (SoapObject) resultSoap1
								.getProperty(i);
						DodajElement(resultSoap2.getProperty(1).toString(),
								resultSoap2.getProperty(2).toString(),
								resultSoap2.getProperty(3).toString(),
								resultSoap2.getProperty(4).toString(),
								resultSoap2.getProperty(5).toString());
					}
					
				}

			}
		}
	};

	/**
	 * Each call creates a new thread and replaces the field, which is the one the refresh guard
	 * checks.
	 */
	public void startWebAccess() {

		thread = new Thread() {
			@Override
			public void run() {

				// Posted before any result runnable queued below, so the dialog opens on the main
				// thread first.
				handler.post(prikazi_dialog);
				// Without a connection no request is sent, and the no-connection message is shown
				// instead.
				if (checkOnlineState() == true) {
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("username", "YOUR_USERNAME");
					request.addProperty("password", "YOUR_PASSWORD");
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					// Sets ksoap2 to encode the request in the .NET style, and builds the request
					// under NAMESPACE with METHOD_NAME.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							URL);

					try {
						androidHttpTransport.call(SOAP_ACTION, envelope);
						// If the call throws, this line is skipped and podatkiSoap keeps whatever
						// it held before.
						podatkiSoap = (SoapObject) ((SoapObject) envelope.bodyIn)
								.getProperty(0);
					} catch (Exception e) {
						e.printStackTrace();

						napaka_java1 = true;
					}

					// ob napaki poskusi se enkrat
					if (napaka_java1 == true) {
						try {
							androidHttpTransport.call(SOAP_ACTION, envelope);
							podatkiSoap = (SoapObject) ((SoapObject) envelope.bodyIn)
									.getProperty(0);
							// The retry worked, so the next load starts with a single call again.
							napaka_java1 = false;
						} catch (Exception e) {
							e.printStackTrace();
							napaka_java2 = true;

						}

					}

					// Posted whether or not the calls succeeded; createUI decides from
					// napaka_java2 what to show.
					handler.post(createUI);

				} // zakljucek checkonline

				else {
					handler.post(createUI_napak_internet);
				}
				// Queued after the result runnable, so the dialog stays up until the rows or the
				// message are in place.
				handler.post(skrij_dialog);

			}// concloude run

		};
		thread.start();

	}

	/**
	 * Shown when checkOnlineState reports no network. It empties the list and resets both flags,
	 * so the next load starts with a single call.
	 */
	final Runnable createUI_napak_internet = new Runnable() {
		public void run() {

			LinearLayout VstavekZaVseZamude = (LinearLayout) rootView
					.findViewById(R.id.f3_layout_vstavek_za_zamude);
			VstavekZaVseZamude.removeAllViews();
			TextView f3_text_warning = (TextView) rootView
					.findViewById(R.id.f3_text_warning);
			f3_text_warning.setVisibility(View.VISIBLE);
			f3_text_warning.setText("Preveri podatkovno povezavo.");
			napaka_java1 = false;
			napaka_java2 = false;

		}
	};

	final Runnable prikazi_dialog = new Runnable() {
		public void run() {
			// Built anew on every load and kept in mDialog, so that skrij_dialog and onDestroyView
			// can close it.
			mDialog = new ProgressDialog(rootView.getContext());
			mDialog.setMessage("Pridobivam podatke...");
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}
	};

	final Runnable skrij_dialog = new Runnable() {
		public void run() {
			// Posted after prikazi_dialog by the same worker through the same queue, so in that
			// order mDialog has already been set.
			mDialog.dismiss();
		}
	};

	// A dialog still open when the screen goes is closed with it.
	@Override
	public void onDestroyView() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroyView();
	}

	// ako internet ne radi ne radi nista dalje
	public boolean checkOnlineState() {
		// Runs on the worker thread. It returns true while the active network is connected or
		// connecting, and false when there is no active network.
		ConnectivityManager CManager = (ConnectivityManager) rootView
				.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = CManager.getActiveNetworkInfo();
		if (NInfo != null && NInfo.isConnectedOrConnecting()) {
			return true;
		} else
			return false;

	}

	/**
	 * Appends one delay row. Relacija is split at each '-': the first part goes on the left with a
	 * trailing space and the second on the right with a leading space, so "A-B" shows "A " and "
	 * B". Cas is lower-cased before display.
	 */
	public void DodajElement(String Postaja, String Relacija,
			String stevilkaVlak, String Cas, String Tip) {
		String Relacija1, Relacija2;

		String[] parts = Relacija.split("-");
		Relacija1 = parts[0];
		Relacija2 = parts[1];

		LinearLayout f3_layout_vstavek_za_zamude = (LinearLayout) rootView
				.findViewById(R.id.f3_layout_vstavek_za_zamude);

		LayoutInflater inflater = (LayoutInflater) rootView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View f3_item = inflater.inflate(R.layout.fragment_03_zamude_item,
				f3_layout_vstavek_za_zamude, false);
		// The row is added before the lookups, because rootView.findViewById searches only the
		// attached tree and returns the first match it finds.
		f3_layout_vstavek_za_zamude.addView(f3_item);

		// id-ji se zamenjajo, da naslednji findViewById najde novo vrstico
		TextView f3_item_text_relacija1 = (TextView) rootView
				.findViewById(R.id.f3_item_text_relacija1);
		f3_item_text_relacija1.setText(Relacija1 + " ");
		f3_item_text_relacija1.setId(667);

		TextView f3_item_text_relacija2 = (TextView) rootView
				.findViewById(R.id.f3_item_text_relacija2);
		f3_item_text_relacija2.setText(" " + Relacija2);
		f3_item_text_relacija2.setId(665);

		TextView f3_item_text_tip_vlak = (TextView) rootView
				.findViewById(R.id.f3_item_text_tip_vlak);
		f3_item_text_tip_vlak.setText(Tip);
		f3_item_text_tip_vlak.setId(670);

		TextView f3_item_text_stevilka_vlak = (TextView) rootView
				.findViewById(R.id.f3_item_text_stevilka_vlak);
		f3_item_text_stevilka_vlak.setText(stevilkaVlak);
		f3_item_text_stevilka_vlak.setId(668);

		TextView f3_item_text_postaja = (TextView) rootView
				.findViewById(R.id.f3_item_text_postaja);
		f3_item_text_postaja.setText(Postaja);
		f3_item_text_postaja.setId(666);

		TextView f3_item_text_cas = (TextView) rootView
				.findViewById(R.id.f3_item_text_cas);
		f3_item_text_cas.setText(Cas.toLowerCase());
		f3_item_text_cas.setId(669);

	}

	/**
	 * Stores izhod_iz_prvega_ekrana = true in the default preferences each time the view is
	 * created; commit writes it synchronously.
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
	   // Names the screen Zamude and sends an app-view hit each time the fragment starts.
	   EasyTracker tracker = EasyTracker.getInstance(getActivity());
	   tracker.set("&cd", "Zamude");
	   tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
	    super.onStop();
	    // Reports the activity's stop to the tracker, pairing with onStart.
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	  }
	

}
