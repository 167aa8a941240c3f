/*
 * Shows the train connections between the boarding and leaving stations and the date kept in
 * default shared preferences, fetched from a SOAP service on a background thread. onCreateView
 * fills the header from preferences and calls startWebAccess, whose worker thread builds the
 * request, repeats a call that throws once, and sets the shared error flags, mistakes and
 * podatkiSoap. It then posts Runnables to the handler that show the progress dialog, fill the list
 * and hide the dialog. createUI either lists an error message or turns each connection into one
 * summary row, and a tap on a row writes that connection's details to preferences and adds
 * Fragment_01_VozniRed3 on top. The swap button and the options menu work on the same preference
 * keys, and a two-step ShowcaseView intro appears while its preference flag is still true.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.targets.ViewTarget;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Fragment_01_VozniRed2 extends SherlockFragment{
	ProgressDialog mDialog;
	View rootView;
	/**
	 * NAMESPACE, SOAP_ACTION and METHOD_NAME together name the remote operation, and every request
	 * built in startWebAccess uses all three.
	 */
	private final String NAMESPACE = "http://www.trainservice.example/";
	/**
	 * Empty until onCreateView reads it from resources; both calls to startWebAccess in this class
	 * come after that read, so the transport gets the real address.
	 */
	String URL = "";
	private final String SOAP_ACTION = "http://www.trainservice.example/Iskalnik_mob";
	private final String METHOD_NAME = "Iskalnik_mob";
	// Posts that arrive once the screen is gone are dropped: they would show a dialog on, or fill
	// the views of, an activity that no longer holds this screen.
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (isAdded()) {
				super.dispatchMessage(msg);
			}
		}
	};
	private Thread thread;
	/**
	 * Set by the worker thread to the service's result element and read on the handler's thread by
	 * createUI, pridobi_povezavo and the row click listener; its property 0 holds the list of
	 * connections.
	 */
	SoapObject podatkiSoap;
	/**
	 * Printed text of the result's first property, which is checked with endsWith against the
	 * known service messages.
	 */
	String napakaEks;
	/**
	 * The one message the error list shows; each matching check replaces it, so when several
	 * match, the last check to match wins.
	 */
	String[] mistakes;
	
	/**
	 * Error flags set on the worker thread and cleared by createUI or createUI_napak_internet once
	 * the list is built, so each fetch starts with all four false.
	 */
	Boolean napaka_datum = false;
    Boolean napaka_relacija = false;
    Boolean napaka_servis = false;
    Boolean napaka_java =  false;
    /**
     * Overwritten by every pridobi_ime_dneva call, which also returns it.
     */
    String dayOfTheWeek = "danes";
	
	Fragment_01_VozniRed2_ListAdapter listAdapter;
	Fragment_01_VozniRed2_ListAdapter_Error listAdapterError;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_01_voznired2, container, false);  // Oblikuj ta fragment s poljubno definirano strukturo
		// Must be read before startWebAccess below, whose thread passes URL to the HTTP transport.
		URL = rootView.getResources().getString(R.string.ip_zeleznice);
		
		// Starts the fetch before the header and listeners are set; the thread needs rootView,
		// which is already assigned here, and the list itself is filled later by posted Runnables.
		startWebAccess();
		
		//Click listener za reklame
		LinearLayout f1_2_reklame = (LinearLayout) rootView.findViewById(R.id.f1_2_reklame);
		// Logs the tap as an analytics event, then hands a fixed web page to whatever app handles
		// ACTION_VIEW.
		f1_2_reklame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());	//Google Analytics
		        easyTracker.send(MapBuilder
		            .createEvent("Gumbi_meritve",     		// Event category (required)
		                         "Reklame",  	  			// Event action (required)
		                         "1_2",   					// Event label
		                         null)            			// Event value
		            .build()
		        );
		        String url = "http://m.trainservice.example/sl/potniki/slovenija/darilni-bon";
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setData(Uri.parse(url));
		        startActivity(i);
			}
		});
		
		//Pridobi shranjene podatke o relaciji in postavi naslove na zeljene TextView
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext()); //Nalozimo shraned preference imena
		
		// Missing keys fall back to a placeholder station name and to fixed day, month and year
		// values, so the header always has text.
		String Vstop_ime = app_preferences.getString("postaja_vstop_ime", "Vnesi postajo");
		String Izstop_ime = app_preferences.getString("postaja_izstop_ime", "Vnesi postajo");
		String dan = app_preferences.getString("day", "30");
		String mesec = app_preferences.getString("month", "11");
		String leto = app_preferences.getString("year", "2014");
			
		// Shown as day.month.year with dots, while pridobi_ime_dneva below gets the same parts
		// joined with dashes.
		String datum = dan + "." + mesec + "." + leto;
		
		
		TextView f1_2_danes_text = (TextView) rootView.findViewById(R.id.f1_2_danes_text);
		// Shows Danes when the stored date is today, otherwise the weekday name in the device
		// locale.
		f1_2_danes_text.setText(pridobi_ime_dneva(dan+"-"+mesec+"-"+leto));
		
		TextView f1_2_datum_text = (TextView) rootView.findViewById(R.id.f1_2_datum_text);
		f1_2_datum_text.setText(datum);
		
		TextView f1_2_vstop_text = (TextView) rootView.findViewById(R.id.f1_2_vstop_text);
		f1_2_vstop_text.setText(Vstop_ime);

		TextView f1_2_izstop_text = (TextView) rootView.findViewById(R.id.f1_2_izstop_text);
		f1_2_izstop_text.setText(Izstop_ime);
		
		//Ob dotiku na gumb za obrnitev relacije (mesta in postaje si zamenjajo)
		LinearLayout f1_2_layout_obrni_relacijo = (LinearLayout) rootView.findViewById(R.id.f1_2_layout_obrni_relacijo);
		// Swaps the stored boarding and leaving stations, shows the swapped names, then fetches
		// again; the via station is left as it is.
		f1_2_layout_obrni_relacijo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());	//Google Analytics
		        easyTracker.send(MapBuilder
		            .createEvent("Gumbi_meritve",     		// Event category (required)
		                         "1_2_Obrni_relacijo",  	// Event action (required)
		                         null,   					// Event label
		                         null)            			// Event value
		            .build()
		        );
				
				//Začasno shoranjevanje v telefonu
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext()); //Nalozimo shraned preference imena
				// Numbers are swapped along with the names because startWebAccess sends only the
				// station numbers to the service.
				SharedPreferences.Editor editor = app_preferences.edit();
				
				String Vstop_Ime = app_preferences.getString("postaja_vstop_ime", "Vnesi postajo");
				String Izstop_Ime = app_preferences.getString("postaja_izstop_ime", "Vnesi postajo");
				String Vstop_st = app_preferences.getString("postaja_vstop_st", "Vnesi postajo");
				String Izstop_st = app_preferences.getString("postaja_izstop_st", "Vnesi postajo");

				//Gornji TextView-i
				TextView f1_2_vstop_text = (TextView) rootView.findViewById(R.id.f1_2_vstop_text);
				f1_2_vstop_text.setText(Izstop_Ime);

				TextView f1_2_izstop_text = (TextView) rootView.findViewById(R.id.f1_2_izstop_text);
				f1_2_izstop_text.setText(Vstop_Ime);
				
				//Shranimo v preference
				editor.putString("postaja_vstop_st", Izstop_st);
				editor.putString("postaja_vstop_ime", Izstop_Ime);
				editor.putString("postaja_izstop_st", Vstop_st);
				editor.putString("postaja_izstop_ime", Vstop_Ime);
										
				// commit() writes synchronously, so the swapped values are stored before the new
				// worker thread reads them.
				editor.commit();										
				
				startWebAccess();
				

			}
		});
		
		// Clears the izhod_iz_prvega_ekrana flag every time this view is created.
		nastavi_izhod_dialog(); 

		// Without this the menu callbacks below are not called for this fragment.
		setHasOptionsMenu(true);
		return rootView;	

	}

	//Menu
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.f1_2_menu, menu);
	}
	
	//Menu
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The add-favourite item appends the current relation to the Priljubljene preference, a
	    // string of entries each ending in a colon.
	    switch (item.getItemId()) {
	        case R.id.f1_2_menu_priljub_dodaj:
	        	
	        	EasyTracker easyTracker = EasyTracker.getInstance(getActivity());	//Google Analytics
		        easyTracker.send(MapBuilder
		            .createEvent("Gumbi_meritve",     		// Event category (required)
		                         "1_2_dodaj_priljubjeno",  	// Event action (required)
		                         null,   					// Event label
		                         null)            			// Event value
		            .build()
		        );
		        //Začasno shoranjevanje v telefonu
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()); //Nalozimo shraned preference imena
				SharedPreferences.Editor editor = app_preferences.edit();
				
				String Vstop_st = app_preferences.getString("postaja_vstop_st", "Vnesi postajo");
				String Izstop_st = app_preferences.getString("postaja_izstop_st", "Vnesi postajo");
				String Vstop_ime = app_preferences.getString("postaja_vstop_ime", "Vnesi postajo");
				String Izstop_ime = app_preferences.getString("postaja_izstop_ime", "Vnesi postajo");
				
				Boolean ViaCheck = app_preferences.getBoolean("ViaCheck", false);
				String Via_st = app_preferences.getString("postaja_via_st", "Vnesi postajo");
				String Via_ime = app_preferences.getString("postaja_via_ime", "Vnesi postajo");
										
				String priljubljene = app_preferences.getString("Priljubljene", "");
				
				//Preveri, ce relacija se ni med priljubljenimi
				String test_duplikat;
				boolean ze_dodano = false;
				
				// Entry format: names joined by =, a semicolon, then numbers joined by =, with the
				// via name and number appended only when ViaCheck is set. Example: names A and B
				// with numbers 1 and 2 give A=B;1=2.
				if (ViaCheck) {
					test_duplikat = Vstop_ime+"="+Izstop_ime+"="+Via_ime+";"+Vstop_st+"="+Izstop_st+"="+Via_st;
				}
				else {
					test_duplikat = Vstop_ime+"="+Izstop_ime+";"+Vstop_st+"="+Izstop_st;
				}
				
				// Splitting an empty list gives one empty element, which never equals an entry
				// because an entry always holds = and ;, so the first add always goes through.
				String priljublene_array[] = priljubljene.split(":");
				for (int i = 0; i < priljublene_array.length; i++) {
					if (priljublene_array[i].equals(test_duplikat)) {
						ze_dodano = true;
					}
				}

				if (ze_dodano) {
					Toast.makeText(getActivity(), "Relacijo si že dodal!", Toast.LENGTH_SHORT).show();
				} else {
				    Toast.makeText(getActivity(), "Relacija je dodana med priljubljene.", Toast.LENGTH_SHORT).show();
					// Example: a stored A=B;1=2: becomes A=B;1=2:C=D;3=4: after adding C=D;3=4.
					priljubljene = priljubljene + test_duplikat + ":";
					editor.putString("Priljubljene", priljubljene);					
					editor.commit();
				}
				
	            return true;
	        
	        default:
	            // Items other than the add-favourite one are left to the default handling.
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	//Pridobi se podatke iz spleta
	public void startWebAccess() {
		// The network call runs off the main thread; all view work goes through handler.post, so
		// it runs on the handler's thread in post order: dialog shown, list filled, dialog hidden.
		thread = new Thread() {
			@Override
			public void run() {
				
				// Posted before the connectivity check, so the dialog also appears when there is
				// no network.
				handler.post(prikazi_dialog);   // Prikazi ProgressDialog preko Handler-ja
				// Spletni klic
				if (checkOnlineState()) {	//Preveri ali je uporabnik povezan v splet
					//Pridobivanje spremenljivk
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext()); //Nalozimo shraned preference imena
					String Vstop_st = app_preferences.getString("postaja_vstop_st", "Vnesi postajo");
					String Izstop_st = app_preferences.getString("postaja_izstop_st", "Vnesi postajo");
							
					String dan = app_preferences.getString("day", "30");
					String mesec = app_preferences.getString("month", "11");
					String leto = app_preferences.getString("year", "2014");
							
					Boolean ViaCheck = app_preferences.getBoolean("ViaCheck", false);	//Je checkBox oznacen?
					// Stays empty when ViaCheck is off, so the vi property is always sent.
					String Via_st = "";
					if (ViaCheck) {
						Via_st = app_preferences.getString("postaja_via_st", "Vnesi postajo");
					}
					
					// Posljemo parametre v SOAP objektu
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("username", "YOUR_USERNAME");
					request.addProperty("password", "YOUR_PASSWORD");
					request.addProperty("vs", Vstop_st);
					request.addProperty("iz", Izstop_st);
					request.addProperty("vi", Via_st);
					// The service takes the date as year-month-day, built from the stored parts in
					// that order.
					request.addProperty("da", leto+"-"+mesec+"-"+dan);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// Sets the ksoap2 envelope up for a .NET style service.
					envelope.dotNet = true;

					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

					//Izvedemo spletni klic
					try {
						// Anything that throws here, whether the call or the casts and reads
						// below, lands in the catch, which sets napaka_java and so triggers the
						// single retry.
						androidHttpTransport.call(SOAP_ACTION, envelope);
						SoapObject result = (SoapObject) envelope.bodyIn;
						// The result's first property is used twice: printed, it is the text the
						// error checks look at, and as an object it is the connection list
						// createUI walks.
						SoapObject resultSoap = (SoapObject) result.getProperty(0);
						
						napakaEks = resultSoap.getProperty(0).toString();
						
						//Preglej, ce so kakšne napake
		        		
		        		String napaca1 = "Servis trenutno ni na voljo!";	//TUKAJ IMAMO VSE MOZNE NAPAKE
		        		String napaca2 = "Izbran datum iskanja ne sme biti manjši od današnjega dne!";
		        		String napaca3 = "Za relacijo na izbrani dan ni povezave!";
		        		
		        		// Service errors come back as text at the end of that property, hence
		        		// endsWith; the three checks are independent of each other.
		        		if (napakaEks.endsWith(napaca1)) {
	        				napaka_servis = true;
	        				mistakes = new String[] {"Servis trenutno ni na voljo!"};
	        			}
	        			
	        			if (napakaEks.endsWith(napaca2)) {
	        				napaka_datum = true;
	        				mistakes = new String[] {"Izbran datum iskanja ne sme biti manjši od današnjega dne!"};
	        			}
	        			
	        			if (napakaEks.endsWith(napaca3)) {
	        				napaka_relacija = true;
	        				mistakes = new String[] {"Za relacijo na izbrani dan ni povezave!"};
	        			}
	        			
	        			// Stored even when a message matched; createUI then shows the error list
	        			// and does not walk the connections.
	        			podatkiSoap = resultSoap;
						
					}
					catch (Exception e) {
						e.printStackTrace();
						napaka_java = true;
			            mistakes = new String[] {"Servis trenutno ni na voljo!"};	//TUKAJ IMAMO VSE MOZNE NAPAKE
					}
					
					//Ce se prvi klic ni izvedel, ponovno poskusi
					if (napaka_java) {
						napaka_java = false;
						try {
							androidHttpTransport.call(SOAP_ACTION, envelope);
							SoapObject result = (SoapObject) envelope.bodyIn;
							SoapObject resultSoap = (SoapObject) result.getProperty(0);
							
							napakaEks = resultSoap.getProperty(0).toString();
							
							//Preglej, ce so kakšne napake
			        		
			        		String napaca1 = "Servis trenutno ni na voljo!";	//TUKAJ IMAMO VSE MOZNE NAPAKE
			        		String napaca2 = "Izbran datum iskanja ne sme biti manjši od današnjega dne!";
			        		String napaca3 = "Za relacijo na izbrani dan ni povezave!";
			        		
			        		if (napakaEks.endsWith(napaca1)) {
		        				napaka_servis = true;
		        				mistakes = new String[] {"Servis trenutno ni na voljo!"};
		        			}
		        			
		        			if (napakaEks.endsWith(napaca2)) {
		        				napaka_datum = true;
		        				mistakes = new String[] {"Izbran datum iskanja ne sme biti manjši od današnjega dne!"};
		        			}
		        			
		        			if (napakaEks.endsWith(napaca3)) {
		        				napaka_relacija = true;
		        				mistakes = new String[] {"Za relacijo na izbrani dan ni povezave!"};
		        			}
		        			
		        			podatkiSoap = resultSoap;
							
						}
						catch (Exception e) {
							e.printStackTrace();
							napaka_java = true;
				            mistakes = new String[] {"Servis trenutno ni na voljo!"};	//TUKAJ IMAMO VSE MOZNE NAPAKE
						}
					}

                    //Zaženi createUI (izpise vse relacije)
					handler.post(createUI);
				} else {
					// With no network no request is made, and the error list shows the
					// check-your-connection message.
					handler.post(createUI_napak_internet);
				}

				// Posted last, so it runs after the list Runnable and closes the dialog shown at
				// the start.
				handler.post(skrij_dialog);
			}
		};
		thread.start();
	}
	
	/**
	 * A null active network means no network at all; a network still connecting counts as online.
	 */
	public boolean checkOnlineState() {
	    ConnectivityManager CManager =
	            (ConnectivityManager)rootView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo NInfo = CManager.getActiveNetworkInfo();
	    if (NInfo != null && NInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	final Runnable prikazi_dialog = new Runnable()    // Prikazi ProgressDialog
	{       
	    @Override
	    public void run()
	    {          	
	    	// Each run makes a new dialog and replaces mDialog, so only the latest one can be
	    	// dismissed through this field.
	    	mDialog = new ProgressDialog(rootView.getContext());
	    	mDialog.setMessage("Pridobivam podatke...");	//Pošlji sporočilo v dialog
	    	mDialog.setCancelable(false);	//Dialoga ne moremo zapreti z back gumbom
	    	mDialog.setCanceledOnTouchOutside(true);	//Dialog zapremo z dotikom po zaslonu

	    	mDialog.show();
	    }
	};
	
	final Runnable skrij_dialog = new Runnable()    // Ugasi ProgressDialog
	{       
	    @Override
	    public void run()
	    {          	
	    	// The intro posts this from the main thread, which can run before the worker
	    	// thread's prikazi_dialog has made the dialog.
	    	if (mDialog != null) {
	    		mDialog.dismiss();
	    	}
	    }
	};
	
	final Runnable createUI_napak_internet = new Runnable()    // Izpisi napako, da ni dostopa do interneta
	{
    @Override
    public void run()
    {
    	mistakes = new String[] {"Preveri podatkovno povezavo."};

    	// Uses the same error adapter as createUI, with a fixed one-item message.
    	listAdapterError = new Fragment_01_VozniRed2_ListAdapter_Error(rootView.getContext(), mistakes);
        ListView listviewError = (ListView)rootView.findViewById(R.id.f1_2_listview);
        listviewError.setAdapter(listAdapterError);
        listviewError.setDivider(null);
        listviewError.setCacheColorHint(0);
        
        // Clears the flags here as well, so the next fetch starts with all of them false.
        napaka_datum = false;
        napaka_servis = false;
        napaka_java = false;
		napaka_relacija = false;
	    }
	};
	
	final Runnable createUI = new Runnable()    // Izpisi podatke o relaciji
	{
	public void run()
    {
		// Any set flag means the list shows mistakes instead of connections; the single |
		// evaluates every flag.
		if (napaka_datum | napaka_servis | napaka_java | napaka_relacija ) {
	        listAdapterError = new Fragment_01_VozniRed2_ListAdapter_Error(rootView.getContext(), mistakes);
	        ListView listviewError = (ListView)rootView.findViewById(R.id.f1_2_listview);
	        listviewError.setAdapter(listAdapterError);
	        listviewError.setDivider(null);
	        listviewError.setCacheColorHint(0);
	        listviewError.setOnItemClickListener(new AdapterView.OnItemClickListener() {	//Ob kliku na element lista ne stori nic
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				}
			});
	        
	        
	        napaka_datum = false;
	        napaka_servis = false;
	        napaka_java = false;
			napaka_relacija = false;
		} else {
		// Each child of this element is one connection, and each becomes one row below.
		SoapObject connections = (SoapObject) podatkiSoap.getProperty(0); //Skopiraj SoapObject
		
		String[] odhodiArr;
		String[] prihodiArr;
		String[] prestopiArr;
		String[] ceneArr;
		String[] zamudeArr;
		String[] oviraArr;
		String[] kolesaArr;
    	
    	// Per-connection summary values; the flags and prestop go back to these defaults after
    	// every row is added.
    	String cas1 = "0";
    	String cas2 = "0";
    	String prestop = "Ne";
    	String Obstacle = "0";
    	String Zamuda = "0";
    	String kolo = "0";
    	
    	List<String> odhodi = new ArrayList<String>();
    	List<String> prihodi = new ArrayList<String>();
    	List<String> prestopi = new ArrayList<String>();
    	List<String> cene = new ArrayList<String>();
    	List<String> zamude = new ArrayList<String>();
    	List<String> ovire = new ArrayList<String>();
    	List<String> kolesa = new ArrayList<String>();
    	
    	int i = 0;
    	
		// Properties 0 to 2 of a connection are validity, total time and price, read through
		// pridobi_povezavo, and its legs start at index 3.
		while (i<connections.getPropertyCount()) {
			
			//Pridobi ceno in podatke celotne povezave
			String cena = pridobi_povezavo(i).price;
			SoapObject connection = pridobi_povezavo(i).podatkiSoapMini;
			
			// More than four properties means at least two legs, at indices 3 and 4, so the trip
			// has a change and is marked Da.
			if (connection.getPropertyCount()>4) {
				prestop = "Da";
			}
			
			// cas1 comes from the first leg's departure and cas2 from the last leg's arrival,
			// since cas2 is overwritten on every leg. Example: legs 06:10-06:50 and 07:00-07:40
			// give 06:10 and 07:40.
			int j = 3;
			while (j<connection.getPropertyCount()) {
				
				if (j==3) {
					cas1 = pridobi_vlakec(connection, j).cas1; 
				}
				
				// Each pridobi_vlakec call reads the leg from the SOAP tree again and builds a
				// fresh vlak.
				cas2 = pridobi_vlakec(connection, j).cas2;
				
				// Any leg with a delay, an obstacle or a bike value other than false marks the
				// whole row with 1.
				String zamudica = pridobi_vlakec(connection, j).zamuda;
				if (!zamudica.equals("Brez zamud")) {
					Zamuda = "1";
				}
				
				String ovira = pridobi_vlakec(connection, j).ovira;
				if (!ovira.equals("Brez ovir")) {
					Obstacle = "1";
				}
				
				String kolesce = pridobi_vlakec(connection, j).bike;
				if (!kolesce.equals("false")) {
					kolo = "1";
				}
				
				j++;
			}
			
			odhodi.add(cas1);
			prihodi.add(cas2);
			prestopi.add(prestop);
			// Shown with a decimal comma, so 3.45 becomes 3,45.
			cene.add(cena.replace(".", ","));
			ovire.add(Obstacle);
			zamude.add(Zamuda);
			kolesa.add(kolo);
			
			prestop = "Ne";
			Obstacle = "0";
			Zamuda = "0";
			kolo = "0";
			
			i++;
		}
		
		//Seznami v String array-e
		odhodiArr = odhodi.toArray(new String[odhodi.size()]);
		prihodiArr = prihodi.toArray(new String[prihodi.size()]);
		prestopiArr = prestopi.toArray(new String[prestopi.size()]);
		ceneArr = cene.toArray(new String[cene.size()]);
		oviraArr = ovire.toArray(new String[ovire.size()]);
		zamudeArr = zamude.toArray(new String[zamude.size()]);
		kolesaArr = kolesa.toArray(new String[kolesa.size()]);
		
		// Index of the first row whose departure is later than now; the list is scrolled to it.
		int skociNaPozicijo = 0;
		
		//Prikazi current time, tako da se samo pomikamo do prihodnjih povezav
		SimpleDateFormat wantedFormatUre = new SimpleDateFormat("HH:mm");
    	Date date1 = new Date();
    	String trenutnaUra = wantedFormatUre.format(date1);
    	
    	// HH:mm strings are compared as text, which orders correctly because both sides have
    	// two-digit hours and minutes. Example: now 14:05 with departures 06:10, 13:50, 14:20
    	// gives 2; when every departure is at or before now the value ends at the list size, and
    	// an empty list leaves 0.
    	for (i=0; i<odhodi.size(); i++) {
    		//Ali je odhod pozneje kot trenutna ura
    		if ((trenutnaUra.compareTo(odhodi.get(i)) < 0)) {
    			skociNaPozicijo = i;
    			break;
    		} else {
    			skociNaPozicijo = i+1;	//Drugace začne od zadnje povezave
    		}
    	}
    	
    	//Ce izbrani dan ni danes, zacni na zacetku seznama
    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext()); //Nalozi shranjene preference datuma in vnesi v format
		
		String dan = app_preferences.getString("day", "30");
		String mesec = app_preferences.getString("month", "11");
		String leto = app_preferences.getString("year", "2014");
		
		String danesCheck = pridobi_ime_dneva(dan+"-"+mesec+"-"+leto);
		
		// For any day other than today the list starts at the top.
		if (!(danesCheck.equals("Danes"))) {
			skociNaPozicijo = 0;
		}
		
		//V listAdapter posljemo vse povezave
		listAdapter = new Fragment_01_VozniRed2_ListAdapter(rootView.getContext(), odhodiArr, prihodiArr, prestopiArr, ceneArr, oviraArr, zamudeArr, kolesaArr, skociNaPozicijo);
		ListView listview = (ListView)rootView.findViewById(R.id.f1_2_listview);
		listview.setAdapter(listAdapter);
		listview.setSelection(skociNaPozicijo);
		
		//Ob dotiku na povezavo na listu
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				
				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());	//Google Analytics
		        easyTracker.send(MapBuilder
		            .createEvent("Gumbi_meritve",     		// Event category (required)
		                         "1_2_Seznam_relacij",  // Event action (required)
		                         null,   					// Event label
		                         null)            			// Event value
		            .build()
		        );
		        // Pridobi vse potrebne podatke relacije Podrobnosti
		        
		        //Nastavi vse 
				String vsePostaje = "";
				String vsePostajeStevilke = "";
				String stevilkeVlak = "";
				String vrstaVlak = "";
				String zamude = "";
				String ovire = "";
				String ovire_id = "";
				String vsiCasi = "";
				
				// The row position is also the connection index, because rows were added one per
				// connection in order.
				String Veljavnost = pridobi_povezavo(position).veljavnost;
		    	String Price = pridobi_povezavo(position).price;
		    	String CasVoznje = pridobi_povezavo(position).traveltime;
		    	
		    	
		    	SoapObject connection = pridobi_povezavo(position).podatkiSoapMini;
		    	// Example with legs A to B and B to C: vsePostaje becomes A=B=C and vsiCasi holds
		    	// dep=arr per leg separated by newlines; vsePostajeStevilke holds each leg's
		    	// from;to numbers followed by =. Train number and type follow the station shape,
		    	// with the last leg's value added a second time at the end.
		    	int j = 3;
				while (j<connection.getPropertyCount()) {
					
					vsePostaje = vsePostaje + pridobi_vlakec(connection, j).postaja1ime + "=";
					if (j==connection.getPropertyCount()-1) {
						vsePostaje = vsePostaje + pridobi_vlakec(connection, j).postaja2ime;
					}
					
					vsePostajeStevilke = vsePostajeStevilke + pridobi_vlakec(connection, j).postaja1st + ";";
					vsePostajeStevilke = vsePostajeStevilke + pridobi_vlakec(connection, j).postaja2st + "=";
					
					vsiCasi = vsiCasi + pridobi_vlakec(connection, j).cas1 + "=";
					vsiCasi = vsiCasi + pridobi_vlakec(connection, j).cas2;
					if (!(j==connection.getPropertyCount()-1)) {
						vsiCasi = vsiCasi + "\n";
					}
					
					stevilkeVlak = stevilkeVlak + pridobi_vlakec(connection, j).vlakStevilka + "=";
					if (j==connection.getPropertyCount()-1) {
						stevilkeVlak = stevilkeVlak + pridobi_vlakec(connection, j).vlakStevilka;
					}
					
					vrstaVlak = vrstaVlak + pridobi_vlakec(connection, j).vlakVrsta + "=";
					if (j==connection.getPropertyCount()-1) {
						vrstaVlak = vrstaVlak + pridobi_vlakec(connection, j).vlakVrsta;
					}
					
					// Each leg's delay text, obstacle text and obstacle id are followed by ;=;,
					// the last leg included.
					zamude = zamude + pridobi_vlakec(connection, j).zamuda + ";=;";
					
					ovire = ovire + pridobi_vlakec(connection, j).ovira + ";=;";
					ovire_id = ovire_id + pridobi_vlakec(connection, j).ovira_id + ";=;";
			        
					j++;
				}
				//Zapiši v string-e v nov fragment in novi fragment prikaži.
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = app_preferences.edit();
				
				editor.putString("veljavnost_VR", Veljavnost);
				editor.putString("cena_VR", Price);
				editor.putString("casVoznje_VR", CasVoznje);
				
				editor.putString("vsePostaje_VR", vsePostaje);
				editor.putString("vsePostajeStevilke_VR", vsePostajeStevilke);
				editor.putString("stevilkeVlak_VR", stevilkeVlak);
				editor.putString("vrstaVlak_VR", vrstaVlak);
				editor.putString("vsiCasi_VR", vsiCasi);
				editor.putString("zamude_VR", zamude);
				editor.putString("ovire_VR", ovire);
				editor.putString("ovire_id_VR", ovire_id);
				
				// commit() writes synchronously, so all values are stored before the transaction
				// below is committed.
				editor.commit();
				
				//Pokliči nov fragment
				Fragment vr__rezultati__podrobno = new Fragment_01_VozniRed3();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			    // add rather than replace keeps this fragment underneath, and addToBackStack lets
			    // Back remove the details screen again.
			    transaction.add(R.id.content_frame, vr__rezultati__podrobno);
			    transaction.addToBackStack(null);
			    transaction.commit();
			    
			    //Izgnani ShowCase view, ce je ne izgnes
			    try {
					// sv is null when the intro was not shown, and the empty catch absorbs what
					// hide() throws then.
					sv.hide();
				} catch (Exception e) {
				}
			}
		});
		
		// Clears the flags after a successful list as well, so the next fetch starts clean.
		napaka_datum = false;
        napaka_servis = false;
        napaka_java = false;
		napaka_relacija = false;
    }
}};
	
	/**
	 * Reads connection i of podatkiSoap's list on every call; i must be a valid index into that
	 * list.
	 */
	public povezava pridobi_povezavo(int i) {
		SoapObject connections = (SoapObject) podatkiSoap.getProperty(0);
		
		SoapObject connection = (SoapObject) connections.getProperty(i);
		
		String Veljavnost = connection.getProperty(0).toString();
    	String TotalTime = connection.getProperty(1).toString();
    	String Price = connection.getProperty(2).toString();
		
    	povezava VrniPovezavo = new povezava(Veljavnost, TotalTime, Price, connection); 
		
		return VrniPovezavo;
	}
	
	/**
	 * Builds a vlak from leg j of a connection, where j runs from 3 up to the connection's
	 * property count minus one.
	 */
	public vlak pridobi_vlakec(SoapObject connection, int j) {
		//vlakec: { stevilka, vrsta, {postaja, cas1, postaja}, {postaja, cas2, postaja}, traveltime, {delayvalue, delaystation}, obstacle, false, 0]
		SoapObject Train = (SoapObject) connection.getProperty(j);
		
		String vlakStevilka = Train.getProperty(0).toString();
		String vlakVrsta = Train.getProperty(1).toString();
		
		SoapObject Odhod = (SoapObject) Train.getProperty(2);
		
		String postaja1ime = Odhod.getProperty(0).toString();
		String cas1 = Odhod.getProperty(1).toString();
		String postaja1st = Odhod.getProperty(2).toString();

		SoapObject Prihod = (SoapObject) Train.getProperty(3);

		String postaja2ime = Prihod.getProperty(0).toString();
		String cas2 = Prihod.getProperty(1).toString();
		String postaja2st = Prihod.getProperty(2).toString();

		String travellingTime = Train.getProperty(4).toString();

		SoapObject Delay = (SoapObject) Train.getProperty(5);

		String zamuda = "";
		// An empty delay prints as anyType{} and is shown as Brez zamud; otherwise station and
		// lower-cased delay are joined, so a delay of 5 MIN at X gives Postaja X: zamuda 5 min.
		if (Delay.getProperty(0).toString().equals("anyType{}")) {
			zamuda = "Brez zamud";
		} else {
			zamuda = "Postaja " + Delay.getProperty(1).toString() + ": zamuda " + Delay.getProperty(0).toString().toLowerCase();
		}			

		String Obstacle = Train.getProperty(6).toString();

		// An empty obstacle is likewise replaced by Brez ovir, which createUI checks for.
		if (Obstacle.equals("anyType{}")) {
			Obstacle = "Brez ovir";
		}			
		
		// Kept as printed text; createUI treats anything other than false as a bike mark.
		String kolo = Train.getProperty(7).toString();

		String ovira_id = Train.getProperty(8).toString();
		
		vlak vrniVlak = new vlak(vlakStevilka, vlakVrsta, postaja1ime, cas1, postaja1st, postaja2ime, cas2, postaja2st, travellingTime, zamuda, Obstacle, kolo, ovira_id);
		return vrniVlak;
	}
	
	/**
	 * Returns the weekday name in the default locale for a dd-MM-yyyy text, Danes when the text
	 * equals today in that same format, or an empty string if parsing fails; the result is also
	 * left in dayOfTheWeek.
	 */
	public String pridobi_ime_dneva(String InputTime) {
    	
    	SimpleDateFormat GlobalniFormat = new SimpleDateFormat("dd-MM-yyyy");	//Globalni format datuma
		SimpleDateFormat ImeDnevaFormat = new SimpleDateFormat("EEEE", Locale.getDefault());	//Dolgi format za ime dneva v tednu
    	
    	try {
            Date date = GlobalniFormat.parse(InputTime);	//Pridobi ime dneva v tednu
            dayOfTheWeek = ImeDnevaFormat.format(date);
            
        } catch (ParseException e) {
            e.printStackTrace();
            dayOfTheWeek = "";	
        }
    	
    	//Preveri ce je izbrani datum DANES
    	Date date1 = new Date();
    	// The match is on text, so the input has to have two-digit day and month, just as this
    	// format writes today.
    	String dayOfTheToday = GlobalniFormat.format(date1);
    	
    	if (InputTime.equals(dayOfTheToday)) {
    		dayOfTheWeek = "Danes";
    	}
    	
    	return dayOfTheWeek;
    }
	
	public void nastavi_izhod_dialog() {
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
		SharedPreferences.Editor editor = app_preferences.edit();
		
		editor.putBoolean("izhod_iz_prvega_ekrana", false);
		
		editor.commit();
	}
	
	/**
	 * One connection: validity, total travel time and price as printed text, plus the whole
	 * connection element whose legs start at index 3.
	 */
	public class povezava {
		String veljavnost;
    	String traveltime;
    	String price;
    	SoapObject podatkiSoapMini;
    	
		public povezava(String veljavnost, String traveltime, String price, SoapObject podatkiSoapMini) {
			this.veljavnost = veljavnost;
	    	this.traveltime = traveltime;
	    	this.price = price;
	    	this.podatkiSoapMini = podatkiSoapMini;
		}
	}
	
	/**
	 * One leg of a connection as printed text: train number and type, departure and arrival
	 * station name, time and number, travel time, delay text, obstacle text, bike value and
	 * obstacle id.
	 */
	public class vlak {
		String vlakStevilka;
		String vlakVrsta;
		String postaja1ime;
		String cas1;
		String postaja1st;
		String postaja2ime;
		String cas2;
		String postaja2st;
		String travellingTime;
		String zamuda;
		String ovira;
		String bike;
		String ovira_id;
		
		public vlak(String vlakStevilka, String vlakVrsta, String postaja1ime, String cas1, String postaja1st,
				String postaja2ime, String cas2, String postaja2st, String travellingTime, String zamuda, String ovira, String bike, String ovira_id) {
			this.vlakStevilka = vlakStevilka;
			this.vlakVrsta = vlakVrsta;
			this.postaja1ime = postaja1ime;
			this.cas1 = cas1;
			this.postaja1st = postaja1st;
			this.postaja2ime = postaja2ime;
			this.cas2 = cas2;
			this.postaja2st = postaja2st;
			this.travellingTime = travellingTime;
			this.zamuda = zamuda;
			this.ovira = ovira;
			this.bike = bike;
			this.ovira_id = ovira_id;
		}
	}
	
	@Override
	public void onStart() {
	  super.onStart();

	  EasyTracker tracker = EasyTracker.getInstance(getActivity());
	      // The screen name is set on the tracker before the app view is sent, so the hit is
	      // recorded under it.
	      tracker.set("&cd", "Vozni red - relacije");		//Povej Googlu, kje smo

	      tracker.send(MapBuilder
	          .createAppView()
	          .build()
	      );
	}

	  @Override
	  public void onStop() {
	    super.onStop();
	    // Closes the analytics activity tracking each time the fragment stops.
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	  }

	  // A dialog still open when the screen goes is closed with it.
	  @Override
	  public void onDestroyView() {
	    if (mDialog != null) {
	      mDialog.dismiss();
	    }
	    super.onDestroyView();
	  }
	  
	  
	  //Sceneview
	  private int counter_showcaseview;
		/**
		 * Null unless the intro was shown, which is why each hide() call is wrapped in a catch.
		 */
		private ShowcaseView sv;
		@Override
		public void onPause() {
			super.onPause();

			try {
				// Hides the intro overlay whenever the screen is paused.
				sv.hide();
			} catch (Exception e) {
				
			}
			
		}
	    
	    public void onActivityCreated(Bundle savedInstanceState) {
	      super.onActivityCreated(savedInstanceState);

	      final SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext()); //Nalozimo shraned preference imena
	      // Defaults to true, so the intro shows until it has been clicked through once.
	      Boolean pokazi_intro = app_preferences.getBoolean("pokazi_intro_fr2", true);
	      
	      if (pokazi_intro) {

			  // Closes the progress dialog, if it is already shown, before the intro overlay is shown.
			  handler.post(skrij_dialog);
			  
			  counter_showcaseview = 0;
				
				ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
				// First step highlights f1_2_dummy_srcek with the favourites text.
				sv = ShowcaseView.insertShowcaseView(new ViewTarget(R.id.f1_2_dummy_srcek, getActivity()), getActivity(), "Priljubljena relacija", "Z dotikom na ikono dodaj relacijo med priljubljene.", co);
				sv.overrideButtonClick(new View.OnClickListener() {
					public void onClick(View v) {	//Doseženo, da je cel sceneview kot en gumb
					
					// The first click, at counter 0, moves the highlight to the swap button; the
					// second, at counter 1, hides the overlay and stores false so
					// onActivityCreated skips the intro from then on.
					if(counter_showcaseview == 1) {
						sv.hide();
						
						SharedPreferences.Editor editor = app_preferences.edit();
						editor.putBoolean("pokazi_intro_fr2", false);
						
						editor.commit();
					}
	  
                    sv.setShowcase(new ViewTarget(R.id.f1_2_layout_obrni_relacijo, getActivity()), true);
                    sv.setText("Zamenjaj postaji", "Z dotikom na postaji poišči povratno povezavo.");
                    counter_showcaseview++;

					}
				});
	    	  
	      }
	    }


}
