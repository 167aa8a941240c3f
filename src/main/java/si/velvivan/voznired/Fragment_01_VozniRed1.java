package si.velvivan.voznired;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.espian.showcaseview.ShowcaseView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Fragment_01_VozniRed1 extends SherlockFragment {

	View rootView;
	Fragment_01_VozniRed1_ListAdapter ListAdapter1;
	TextView datumtext;

	// SOAP nastavitve za preverjanje ovir
	private final String NAMESPACE = "http://www.slo-zeleznice.si/";
	String URL = ""; // URL dobimo v onCreateView
	private final String SOAP_ACTION = "http://www.slo-zeleznice.si/Ovire";
	private final String METHOD_NAME = "Ovire";
	private Thread thread;
	/**
	 * Created with the fragment, so it posts to that thread's looper, which is where the warning
	 * runnable touches views.
	 */
	private Handler handler = new Handler();
	SoapObject podatkiSoap;
	/**
	 * Set on the first failed call and checked right after it to trigger the single retry.
	 */
	Boolean napakaSOAP = false;
	Boolean izrednostObstaja = false;

	// Date picker za vsak slucaj
	int mDay = 30;
	/**
	 * mMonth holds Calendar's zero-based month, 0 to 11. All three fields are replaced with
	 * today's date in onCreateView before any use.
	 */
	int mMonth = 10;
	int mYear = 2013;
	String dayOfTheWeek = "";

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_01_voznired1, container, false);
        
        /* Pridobimo shared preference zadeve*/
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
        
        /* Datum - Vzamemo trenutni, ker si zelim, da se vsakic ob zacetku vpise trenutni datum */		
        Calendar calendar = Calendar.getInstance();
        
        // Today's date is written to preferences on every view creation, so a date picked earlier
        // is not kept across recreations.
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mMonth = calendar.get(Calendar.MONTH);
        mYear = calendar.get(Calendar.YEAR);

        SharedPreferences.Editor editor = app_preferences.edit();
        if (mDay < 10){editor.putString("day", "0" + String.valueOf(mDay));}
        else {editor.putString("day", String.valueOf(mDay));}
        // Calendar months are zero-based, so mMonth < 9 means the shown month (mMonth+1) is below
        // 10 and needs a leading zero. For example, index 8 gives "09" and index 9 gives "10".
        // This keeps the "dd-MM-yyyy" string in pridobi_ime_dneva exactly two digits wide.
        if (mMonth < 9){editor.putString("month", "0" + String.valueOf((mMonth+1)));}
        else {editor.putString("month", String.valueOf(mMonth+1));}
        
        editor.putString("year", String.valueOf(mYear));
        editor.commit();
        
        /* Vpise en datum v TextView */
        String dan = app_preferences.getString("day", "30");
        String mesec = app_preferences.getString("month", "11");
        String leto = app_preferences.getString("year", "2014");
        datumtext = (TextView) rootView.findViewById(R.id.f1_1_text_datum);
        // The dash form feeds the weekday lookup; the dotted form is what the user sees.
        datumtext.setText(pridobi_ime_dneva(dan+"-"+mesec+"-"+leto) +", "+dan +"."+ mesec +"."+leto);
        
        
        /* Izhodišèna postaja-Gumb*/	
        // Nastavimo gumb na onclick mode
        Button GumbVstop = (Button) rootView.findViewById(R.id.f1_1_gumbVstop);
        GumbVstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
		        /* Razglasimo, da smo v tem fragmentu in da uporabnik med postajami pritisnil na prvo*/ 
            	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
                SharedPreferences.Editor editor = app_preferences.edit();
            	// Marks which station button opened the search screen. onResume clears all three
            	// flags when this screen shows again.
            	editor.putBoolean("gumb-vstop", true);
            	editor.commit();
            	/* Odpremo Drugo Activity*/
            	Intent nextScreen = new Intent(getActivity(), IskalnikPostaj.class);
            	startActivity(nextScreen); 
            }
        });
        
        /* Ciljna postaja-Gumb*/	
        // Nastavimo gumb na onclick mode
        Button GumbIzstop = (Button) rootView.findViewById(R.id.f1_1_gumbIzstop);
        GumbIzstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
		        /* Razglasimo, da smo v tem fragmentu in da uporabnik med postajami pritisnil na drugo*/ 
            	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
                SharedPreferences.Editor editor = app_preferences.edit();
            	editor.putBoolean("gumb-izstop", true);
            	editor.commit();
            	/* Odpremo Drugo Activity*/
            	Intent nextScreen = new Intent(getActivity(), IskalnikPostaj.class);
            	startActivity(nextScreen); 
            }
        });      
        
        /* Via-Gumb*/	
        // Nastavimo gumb na onclick mode
        Button GumbVia = (Button) rootView.findViewById(R.id.f1_1_gumbVia);
        GumbVia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
		        /* Razglasimo, da smo v tem fragmentu in da uporabnik med postajami pritisnil na tretjo*/ 
            	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
                SharedPreferences.Editor editor = app_preferences.edit();
            	editor.putBoolean("gumb-via", true);
            	editor.commit();
            	/* Odpremo Drugo Activity*/
            	Intent nextScreen = new Intent(getActivity(), IskalnikPostaj.class);
            	startActivity(nextScreen); 
            }
        });
        
        
        /* Obrni relacijo */
		LinearLayout GumbObrniRelacijo = (LinearLayout) rootView.findViewById(R.id.f1_1_GumbObrni);
		GumbObrniRelacijo.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	
		    	//send event to analytics
				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
				easyTracker.send(MapBuilder.createEvent("Gumbi_meritve", "1_1_Obrni_relacijo", null, null).build());
		    	
		      	/* Opcijsko - dobis ime in st v drug preference*/
		    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
		        String Vstop_ime = app_preferences.getString("postaja_vstop_ime", "Vnesi postajo");
		        String Izstop_ime = app_preferences.getString("postaja_izstop_ime", "Vnesi postajo");
		        String Vstop_st = app_preferences.getString("postaja_vstop_st", "");
		        String Izstop_st = app_preferences.getString("postaja_izstop_st", "");
		        
		        //Nastavimo imena!
		        Button GumbVstop = (Button) rootView.findViewById(R.id.f1_1_gumbVstop);
		        GumbVstop.setText(Izstop_ime);
		        Button GumbIzstop = (Button) rootView.findViewById(R.id.f1_1_gumbIzstop);
		        GumbIzstop.setText(Vstop_ime);

		        //Shranimo v preference seveda se to!!!!
                SharedPreferences.Editor editor = app_preferences.edit();
                // Names and numbers are swapped together so each stored number stays paired with
                // its name. The via station is left unchanged.
                editor.putString("postaja_vstop_st", Izstop_st);
                editor.putString("postaja_vstop_ime", Izstop_ime);
                editor.putString("postaja_izstop_st", Vstop_st);
                editor.putString("postaja_izstop_ime", Vstop_ime);
                editor.commit();
		    }
		});   
		
				
		/* Gumb NAJDI, ki poklice podaje vozniReda */
		Button GumbNajdi = (Button) rootView.findViewById(R.id.f1_1_GumbNajdi);
		GumbNajdi.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {

		    	
		      	/* Checkam, ce je vse ok, drugace error*/
		    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
		    	String Vstop = app_preferences.getString("postaja_vstop_ime", "Vnesi postajo");
		    	String Izstop = app_preferences.getString("postaja_izstop_ime", "Vnesi postajo");
		    	String Via = app_preferences.getString("postaja_via_ime", "Vnesi postajo");
		    	Boolean ViaCheck = app_preferences.getBoolean("ViaCheck", false);
		    	// A station counts as missing while it still has the default "Vnesi postajo". The
		    	// via station is required only while ViaCheck is set. The non-short-circuit | and
		    	// & evaluate every operand, which here has no side effects.
		    	if(Vstop.equals("Vnesi postajo") | Izstop.equals("Vnesi postajo")  | (ViaCheck & Via.equals("Vnesi postajo"))){
		    		Toast.makeText(getActivity(), "Vnesi postajo!", Toast.LENGTH_SHORT).show();
		    	}
		    	else {
		    		
		    		/* Nov fragment 1_2 - Vozni red - Vsebina voznega reda  */
		    		Fragment fragment_f1_2 = new Fragment_01_VozniRed2();
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.content_frame, fragment_f1_2);
					// With the back stack entry, Back returns here, and onResume then refreshes
					// the button labels from preferences.
					transaction.addToBackStack(null);
					transaction.commit();
			    	
			    	//send event to analytics
			    	if(ViaCheck){
			    		//nastavi relacijo izbiro v analytics
		            	//Vozni red meri
		    			EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		    			easyTracker.send(MapBuilder.createEvent("Relacije_meritve", 
		    					Vstop + " -> " + Via + " -> " + Izstop, null, null).build());
		    		}
		    		else {
		    			//nastavi relacijo v analytics
		    	    	//Vozni red meri
		    			EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		    			easyTracker.send(MapBuilder.createEvent("Relacije_meritve", 
		    					Vstop + " -> " + Izstop, null, null).build());
		    		}
		    		
		    	}  	
		    }
		   }); 			
		
		/*Gumb za na plus (Via)*/
		LinearLayout GumbViaPlus = (LinearLayout) rootView.findViewById(R.id.f1_1_Gumb_via_plus);
		GumbViaPlus.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	LinearLayout via_layout = (LinearLayout) rootView.findViewById(R.id.f1_1_LayoutVia);
		    	via_layout.setVisibility(View.VISIBLE);
		    	
		    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
                SharedPreferences.Editor editor = app_preferences.edit();
                // ViaCheck is persisted because onResume and the search check both read it. The
                // minus button clears it but keeps postaja_via_ime, so plus shows the earlier via
                // station again.
                editor.putBoolean("ViaCheck", true);
                editor.commit();
                
                //Dobimo ime postaje preko
		    	String Via = app_preferences.getString("postaja_via_ime", "Vnesi postajo");
                Button GumbVia = (Button) rootView.findViewById(R.id.f1_1_gumbVia);
                GumbVia.setText(Via);
                
			}		
		});		
		
		/*Gumb za na minus (Via)*/
		LinearLayout GumbViaMinus = (LinearLayout) rootView.findViewById(R.id.f1_1_Gumb_via_minus);
		GumbViaMinus.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	LinearLayout via_layout = (LinearLayout) rootView.findViewById(R.id.f1_1_LayoutVia);
		    	via_layout.setVisibility(View.GONE);
		    	
		    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
                SharedPreferences.Editor editor = app_preferences.edit();
                editor.putBoolean("ViaCheck", false);
                editor.commit();
		    }		
		});	
		
		/*Gumb za del, kjer se izbere datum */
		LinearLayout GumbKoledar = (LinearLayout) rootView.findViewById(R.id.f1_1_Layout_Datum);
		GumbKoledar.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	
				Bundle bundle = new Bundle();
				bundle.putInt("set_day", mDay);
				bundle.putInt("set_month", mMonth);
				bundle.putInt("set_year", mYear);
	
				// The picker reports the chosen date through mHandler as set_day, set_month and
				// set_year. The month stays zero-based, as from Calendar.
				Fragment_DatePicker datePicker = new Fragment_DatePicker(mHandler);                
	            datePicker.setArguments(bundle); 
	            
	            // Poklices, da se pokaze
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.add(datePicker, "date_picker");
				ft.commit();
		    }		
		});	
		
		/*Priljubljene relacije */
		nastavi_priljubljene();
		
		/* Gumb za del, ki je namenjen Reklami */ 
		LinearLayout f1_1_reklame = (LinearLayout) rootView.findViewById(R.id.f1_1_reklame);
		f1_1_reklame.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	//nastavi dogodek - analytics
		    	EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
				easyTracker.send(MapBuilder.createEvent("Gumbi_meritve", "Reklame", "1_1", null) .build());

				// odpri spletno stran v browserju ...
				String url = "http://m.slo-zeleznice.si/sl/potniki/slovenija/darilni-bon";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
		    }		
		});	
        
		/* Preberemo URL spletne storitve in preverimo izredne dogodke */
		if(!izrednostObstaja){
			// URL must be set before the thread starts, because the thread reads this field when
			// it builds its transport.
			URL = rootView.getResources().getString(R.string.ip_zeleznice);
			preveriIzrednosti();
		}
		
		/* Oznacimo, da smo na prvem zaslonu */
		nastavi_izhod_dialog();
 
        return rootView;
    }


	/* Metoda, ki nastavi priljubljene vozne rede */
	public void nastavi_priljubljene(){
		ListView f1_1_listview_priljubljene = (ListView) rootView.findViewById(R.id.f1_1_listview_priljublene);
        
		//Odstranimo divider objekte (vrstice), ker ListView potegne okoli sebe crno crto!
		f1_1_listview_priljubljene.setDivider(null);
		f1_1_listview_priljubljene.setCacheColorHint(0); //odstrani se pik, ki se sicer vidi pri listu
		
		/* Obdelaj podatke (kateri, kje, kam) */
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
		String relacije = app_preferences.getString("Priljubljene", "");

		// Each saved favourite is separated by ":" and looks like "names;numbers". The names are
		// "A=B", or "A=B=C" with a via station, and the numbers follow in the same order, e.g.
		// "A=B;1=2:A=B=C;1=2=3". An empty preference splits into [""], which fails the length
		// check below.
		String[] priljublene_array = relacije.split(":");
        
        /* Ce je manjsi od 5, potem nima nobene (5 je minimalna za 2 postaji zaradi dveh podtock) */
        if (priljublene_array[0].length() >= 5){
        	
    		List<String> odhodi = new ArrayList<String>();
    		List<String> prihodi = new ArrayList<String>();
    		List<String> via = new ArrayList<String>();
    		List<String> skriti_info = new ArrayList<String>();
    		
    		for (int i = 0; i < priljublene_array.length; i++){
    			
    			/* Od A=B dobiš A in B */
    			String[] postaje_imena = priljublene_array[i].split(";")[0].split("=");
    			odhodi.add(postaje_imena[0]);
    			prihodi.add(postaje_imena[1]); 
    			if(postaje_imena.length == 3){
    				via.add("via "+postaje_imena[2]); // Ce je via, dodaj via, drugace dodaš blank
    			}
    			else {
    				via.add("");
    			}
    			// The whole raw entry is kept so a click can parse the numbers again from the
    			// row's hidden text.
    			skriti_info.add(priljublene_array[i]); //skiti info
    		}
    		
    		String[] title = odhodi.toArray(new String[odhodi.size()]);
    		String[] title1 = prihodi.toArray(new String[prihodi.size()]);
    		String[] title2 = via.toArray(new String[via.size()]);
    		String[] title3 = skriti_info.toArray(new String[skriti_info.size()]);
    		
    		/*Dodaj adapter*/
            ListAdapter1 = new Fragment_01_VozniRed1_ListAdapter(rootView.getContext(), title, title1, title2, title3);      
    		f1_1_listview_priljubljene.setAdapter(ListAdapter1);

    		/*Dodaj klik funkcijo*/
    		f1_1_listview_priljubljene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				
    		    	// send analytics - Priljubljena relacija pritisnjena
    				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
    				easyTracker.send(MapBuilder.createEvent("Gumbi_meritve", "1_1_priljubljene", null, null) .build());

    				
    				// Uredi, da se stvari nastavijo v SharedPreferences
    				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
                    SharedPreferences.Editor editor = app_preferences.edit();
                    
    				TextView Skriti_info = (TextView) view.findViewById(R.id.f1_1_priljub_text_skriti_info);
    				// The entry is parsed again here: part 0 holds the names and part 1 the
    				// station numbers, in matching order.
    				String[] relacion = Skriti_info.getText().toString().split(";");
    				String[] postaje = relacion[0].split("=");
    				String[] stevilke = relacion[1].split("=");
    				
                    editor.putString("postaja_vstop_st", stevilke[0]);
                    editor.putString("postaja_vstop_ime", postaje[0]);
                    editor.putString("postaja_izstop_st", stevilke[1]);
                    editor.putString("postaja_izstop_ime", postaje[1]);
                    
                    // Imamo tudi via
            		if(postaje.length == 3){
            			editor.putString("postaja_via_st", stevilke[2]);
            			editor.putString("postaja_via_ime", postaje[2]);
                        editor.putBoolean("ViaCheck", true);
            		}
            		else {
                        editor.putBoolean("ViaCheck", false);
            		}
                    
                    editor.commit();
    				
                    //pojdi na novo okno!
		            Fragment fragment_f1_2 = new Fragment_01_VozniRed2();
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.content_frame, fragment_f1_2);
					transaction.addToBackStack(null);
					transaction.commit();
    			}
    		});
        }
        else{
        	//v primeru, da ni priljubljenih postaj, ne prikazemo, ker je prazno
        	f1_1_listview_priljubljene.setVisibility(View.GONE);
        }
	}
	
	
	/* Metoda, ki se pokliče po izboru določenega datuma da izpiše tudi dan v tednu in poleg še datum */
    public String pridobi_ime_dneva(String InputTime){

        // Nastavimo globalni format
    	SimpleDateFormat GlobalniFormat= new SimpleDateFormat("dd-MM-yyyy");
    	SimpleDateFormat ImeDnevaFormat= new SimpleDateFormat("EEEE", Locale.getDefault());
        
        try {
        	Date date = GlobalniFormat.parse(InputTime);
        	dayOfTheWeek = ImeDnevaFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			dayOfTheWeek = "";
		}
        
        //Preverimo, ce je danes datum
        Date date = new Date();
        String dayOfTheToday = GlobalniFormat.format(date);
        
        //Preverimo (Ce je že danes se še doda (Danes): "Danes, date ali pa Ponedeljek: date ")
        if(InputTime.equals(dayOfTheToday)){dayOfTheWeek = "Danes";}
		
        return dayOfTheWeek;
    }
	
	
		
    /* Metoda, ki sproži warning */
	final Runnable prikaziWarning = new Runnable() {

		// Does nothing when no notice was found. Otherwise the banner opens the notices screen and
		// its X only hides the banner.
		public void run()
		{
			if (izrednostObstaja){
			
				//top warning
				final LinearLayout f1_1_Layout_izredno_opozorilo = (LinearLayout) rootView.findViewById(R.id.f1_1_Layout_izredno_opozorilo);
				f1_1_Layout_izredno_opozorilo.setVisibility(View.VISIBLE);
				f1_1_Layout_izredno_opozorilo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
				        Fragment fragment_f2 = new Fragment_02_Ovire();
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.content_frame, fragment_f2);
						transaction.addToBackStack(null);
						transaction.commit();
					}
					
				});
				//X na warningu
				ImageView f1_1_image_warning_click = (ImageView) rootView.findViewById(R.id.f1_1_image_warning_click);
				f1_1_image_warning_click.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						f1_1_Layout_izredno_opozorilo.setVisibility(View.GONE);
					}
				});

			}
		}
	};

	
    /* Metoda, ki preveri slo-zeleznice.si za izredne razmere, kot na primer zastavke, izpadi, ... */
	public void preveriIzrednosti(){

		// The SOAP call runs off the main thread. Results go back only through the
		// izrednostObstaja and napakaSOAP fields and the handler post at the end.
		thread = new Thread() 
		{
			@Override
			public void run() 
			{
				// METHOD_NAME definiramo v koliko se rabi spremeniti v webservicu
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("username", "USERNAME");
				request.addProperty("password", "PASSWORD");
				
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// Makes ksoap2 format the request the way .NET services expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				
				//Delamo klic na URL
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				
				try {
					androidHttpTransport.call(SOAP_ACTION, envelope);
					
	                //Get the response
					SoapObject response = (SoapObject) envelope.bodyIn;
					String naprej = response.toString();
					// A notice is detected by searching the whole response text for this marker,
					// not by reading a parsed field.
					if(naprej.contains("Izredni dogodek-nujno")){
						izrednostObstaja = true;
					}

				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					napakaSOAP = true;
				}
				// Ob napaki poskusimo se enkrat
				if(napakaSOAP){
					try {
						androidHttpTransport.call(SOAP_ACTION, envelope);
						
		                //Get the response
						SoapObject response = (SoapObject) envelope.bodyIn;
						String naprej = response.toString();
						if(naprej.contains("Izredni dogodek-nujno")){
							izrednostObstaja = true;
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				// Posted in every case. The runnable shows the banner only when a notice was
				// found, and the post moves that view work onto the handler's thread.
				handler.post(prikaziWarning);
			}
		};
		thread.start();
	}
	
	//Handler od datum pickerja
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			
			//Ustevilci datum in daj v SharedPrefs
			mDay = bundle.getInt("set_day");
			mMonth = bundle.getInt("set_month");
			mYear = bundle.getInt("set_year");
			
	        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
	        SharedPreferences.Editor editor = app_preferences.edit();

	        if (mDay < 10){editor.putString("day", "0" + String.valueOf(mDay));}
	        else {editor.putString("day", String.valueOf(mDay));}
	        // Same zero-based month rule as in onCreateView: index 8 becomes "09".
	        if (mMonth < 9){editor.putString("month", "0" + String.valueOf((mMonth+1)));}
	        else {editor.putString("month", String.valueOf(mMonth+1));}
	        
	        editor.putString("year", String.valueOf(mYear));
	        editor.commit();
	        
	        String dan = app_preferences.getString("day", "30");
	        String mesec = app_preferences.getString("month", "11");
	        String leto = app_preferences.getString("year", "2014");
	        datumtext = (TextView) rootView.findViewById(R.id.f1_1_text_datum);
	        datumtext.setText(pridobi_ime_dneva(dan+"-"+mesec+"-"+leto) +", "+dan +"."+ mesec +"."+leto);        
		}
	};

	
	
	/**
	 * The station search screen writes its choice to preferences, so labels are reloaded here on
	 * each return. The via layout is only ever made visible here, never hidden.
	 */
	@Override
	public void onResume(){
		
		/*Po dodani postaji si zelim, da se ime posodobi, ko se vrnem nazaj*/
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
		SharedPreferences.Editor editor = app_preferences.edit();
		/*Dobimo ime vstopne postaje in ga nastavimo na gumb*/
		String Vstop = app_preferences.getString("postaja_vstop_ime", "Vnesi postajo");
        Button GumbVstop = (Button) rootView.findViewById(R.id.f1_1_gumbVstop);
        GumbVstop.setText(Vstop);
		/*Dobimo ime izstopne postaje in ga nastavimo na gumb*/
		String Izstop = app_preferences.getString("postaja_izstop_ime", "Vnesi postajo");
        Button GumbIzstop = (Button) rootView.findViewById(R.id.f1_1_gumbIzstop);
        GumbIzstop.setText(Izstop);
		/*Dobimo ime postaje preko in ga nastavimo na gumb*/
        Boolean ViaCheck = app_preferences.getBoolean("ViaCheck", false);
        if(ViaCheck){
        	LinearLayout via_layout = (LinearLayout) rootView.findViewById(R.id.f1_1_LayoutVia);
        	via_layout.setVisibility(View.VISIBLE);
        	String Via = app_preferences.getString("postaja_via_ime", "Vnesi postajo");
            Button GumbVia = (Button) rootView.findViewById(R.id.f1_1_gumbVia);
            GumbVia.setText(Via);
        }
        
        /*Ponastavimo oznake, kateri gumb za postajo je bil pritisnjen*/
        editor.putBoolean("gumb-izstop", false);
        editor.putBoolean("gumb-vstop", false);
        editor.putBoolean("gumb-via", false);
        editor.commit();
        
        // Hides the notice banner on every resume. A notice already known is shown again at once,
        // since the check is not rerun; else prikaziWarning shows it when the check's answer comes.
        LinearLayout f1_1_Layout_izredno_opozorilo = (LinearLayout) rootView.findViewById(R.id.f1_1_Layout_izredno_opozorilo);
        f1_1_Layout_izredno_opozorilo.setVisibility(View.GONE);
        if (izrednostObstaja) {
        	prikaziWarning.run();
        }
        
        super.onResume();
	}
	
	
	
	/* Metoda, ki oznaci, da je uporabnik na prvem zaslonu */
    public void nastavi_izhod_dialog (){  	
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
        SharedPreferences.Editor editor = app_preferences.edit();
    	editor.putBoolean("izhod_iz_prvega_ekrana", true);
    	editor.commit();
        
    }
	
    @Override
    public void onStart() {
      super.onStart();
      
      EasyTracker tracker = EasyTracker.getInstance(getActivity());
      //ime zaslona
      tracker.set("&cd", "Vozni red - osnovni");
          
      tracker.send(MapBuilder.createAppView().build());
    
    }
    
    @Override
    public void onStop() {
      super.onStop();
      // Stop the analytics tracking
      EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }
    
    
    /*Intro prikazemo, dokler pokazi_intro ni false*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// The intro shows at most once: the flag is cleared as soon as it is shown, even if the
		// user dismisses it straight away.
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
        Boolean pokazi_intro = app_preferences.getBoolean("pokazi_intro", true);
        
        if(pokazi_intro){
            ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
            ShowcaseView.insertShowcaseView(0, 0, getActivity(), "Hitri meni", "Dotakni se ikone za hitri dostop do glavnega menija.", co)
                    .animateGesture(0.0f, 140.0f, 200.0f, 140.0f, true);
            
            //Ko ga enkrat imamo videnega, tako dodamo v sharedPrefs, da ga ne pokazemo vec
    		SharedPreferences.Editor editor = app_preferences.edit();
    		editor.putBoolean("pokazi_intro", false);
    		editor.commit();
        }
    }    
        
}
