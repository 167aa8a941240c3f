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
import android.widget.ImageView;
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

/**
 * Loads the list of obstacles over SOAP on a background thread and builds one expandable row per
 * obstacle in the page's insert.
 */
public class Fragment_02_Ovire extends SherlockFragment
{
	View rootView;
	
	private final String NAMESPACE = "http://www.railway.example/";
	String URL="";
	private final String SOAP_ACTION = "http://www.railway.example/Ovire";
	private final String METHOD_NAME = "Ovire";

	private Thread thread;
	// Posts that arrive once the screen is gone are dropped: they would show a dialog on, or fill
	// the views of, an activity that no longer holds this screen.
	private Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			if (isAdded())
			{
				super.dispatchMessage(msg);
			}
		}
	};

	ProgressDialog mDialog;
	Boolean napaka_java1=false;
	Boolean napaka_java2=false;

	SoapObject podatkiSoap;
	int stevec1 =0;

	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_02_ovire,container, false);
		// Must be read here, before startWebAccess, because the thread builds its transport from
		// this value.
		URL = rootView.getResources().getString(R.string.ip_zeleznice);

		//SHOW REKLAME:
		LinearLayout f2_reklame = (LinearLayout) rootView.findViewById(R.id.f2_reklame);
		f2_reklame.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				//Button click send to google analytics!
				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
				easyTracker.send(MapBuilder.createEvent("Gumbi_meritve","Reklame","2",null).build());
				String url = "http://m.railway.example/sl/potniki/slovenija/darilni-bon";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} 
		});
		
		//STARTING WEBACCES WHEN THE FRAGMENT IS RUN
		startWebAccess();
		//SETTING COUNTER TO ZERO:
		stevec1 =0;

		//ENABLING EXIT DIALOG ON THE FIRST FRAGMENT;
		nastavi_izhod_dialog();
		
		//ENBLING MENU:
		setHasOptionsMenu(true);
		
		return rootView;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) 
    {
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.f2_f3_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case R.id.refresh:
            {
            	//MANUAL REFRESH 
            	// A load still running brings fresh data anyway; a second one would share its dialog
            	// and flags.
            	if (thread.isAlive())
            	{
            		return true;
            	}
            	LinearLayout VstavekZaVseOvire = (LinearLayout) rootView.findViewById(R.id.f2_layout_vstavek_za_vseOvire);
        		// Clears the old rows and restarts the id counter so a refresh does not repeat
        		// entries; createUI clears the insert again anyway.
        		VstavekZaVseOvire.removeAllViews(); 
            	
            	stevec1=0;
            	startWebAccess();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	public void startWebAccess()
	{
		// The network call runs off the main thread. Every UI step is posted to the same handler,
		// so they run in order: show dialog, then the result or the error, then hide dialog.
		thread = new Thread()
		{
			@SuppressWarnings("deprecation")
			public void run() 
			{
				handler.post(prikazi_dialog);
				if (checkOnlineState())
				{
					//SOAP CALL
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("username","YOUR_USERNAME");
					request.addProperty("password","YOUR_PASSWORD");
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// Tells ksoap2 to shape the request for a .NET-style service.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

					//TRY CALL Normal ADRESS
					try
					{
						androidHttpTransport.call(SOAP_ACTION, envelope);
						// The answer sits in the first property of the body; createUI takes
						// property 0 of this again to reach the list.
						podatkiSoap = (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						napaka_java1 = true;
					}

					//RETRY THE SAME CALL ONCE IF THE FIRST ONE FAILED
					if (napaka_java1)
					{
						try
						{
							androidHttpTransport.call(SOAP_ACTION, envelope);
							podatkiSoap = (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);
							// The retry worked, so the next load starts with a single call again.
							napaka_java1 = false;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							napaka_java2 = true;
						}
					}
					handler.post(createUI);
				}
				
				//NO INTERNET CONNETION CALL
				else
				{
					handler.post(createUI_napak_internet);
				}
				// Posted last on both paths, so the dialog closes after the content has been
				// drawn.
				handler.post(skrij_dialog);
			}
		};
		thread.start();
	}

	public boolean checkOnlineState()
	{
		ConnectivityManager CManager = (ConnectivityManager) rootView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = CManager.getActiveNetworkInfo();
		if (NInfo != null && NInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}

	final Runnable prikazi_dialog = new Runnable()
	{
		public void run()
		{
			mDialog = new ProgressDialog(rootView.getContext());
			mDialog.setMessage("Pridobivam podatke...");
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}
	};

	final Runnable skrij_dialog = new Runnable()
	{
		public void run()
		{
			mDialog.dismiss();
		}
	};

	final Runnable createUI = new Runnable()
	{	
		public void run()
		{
			//FREE THE VSTAVEK:
			LinearLayout VseOvire = (LinearLayout) rootView.findViewById(R.id.f2_layout_vstavek_za_vseOvire);
			VseOvire.removeAllViews();

			// Both attempts failed. The text is set again, as an empty answer may have replaced
			// it, and the flags are cleared so the next load starts without an error.
			if (napaka_java2)
			{
				TextView f2_text_warning = (TextView) rootView.findViewById(R.id.f2_text_warning);
				f2_text_warning.setVisibility(View.VISIBLE);
				f2_text_warning.setText("Servis trenutno ni na voljo!");
				//RESETING BOOLEANS:
				napaka_java1 = false;
				napaka_java2 = false;
			}
			
			else
			{
				// Each entry's properties 1, 3, 4 and 5 are passed as Cas, Relacija, Opis and
				// VrstaOvire.
				SoapObject resultSoap1 = (SoapObject) podatkiSoap.getProperty(0);

				if (resultSoap1.getPropertyCount() == 0)
				{
					//NO OBSTACLES:
					TextView f2_text_warning = (TextView) rootView.findViewById(R.id.f2_text_warning);
					f2_text_warning.setVisibility(View.VISIBLE);
					f2_text_warning.setText("Trenutno ni nobenih ovir!");
				}
				else
				{	
					//SETTING THIS TO GONE WHEN THE RESULT COUNT IS BIGER! NO HUGLY MESSAGES
					TextView f2_text_warning = (TextView) rootView.findViewById(R.id.f2_text_warning);
					f2_text_warning.setVisibility(View.GONE);

					for (int i = 0; i < resultSoap1.getPropertyCount(); i = i + 1)
					{
						SoapObject resultSoap2 = (SoapObject) resultSoap1.getProperty(i);

						DodajElement(resultSoap2.getProperty(1).toString(), resultSoap2.getProperty(3).toString(), resultSoap2.getProperty(4).toString(), resultSoap2.getProperty(5).toString());
					}
				}
			}
		}
	};
	
	final Runnable createUI_napak_internet = new Runnable()
	{	
		public void run()
		{
			//FREE THE VSTAVEK:
			LinearLayout VseOvire = (LinearLayout) rootView.findViewById(R.id.f2_layout_vstavek_za_vseOvire);
			VseOvire.removeAllViews();
			
			TextView f2_text_warning = (TextView) rootView.findViewById(R.id.f2_text_warning);
			f2_text_warning.setVisibility(View.VISIBLE);
			f2_text_warning.setText("Preveri podatkovno povezavo.");
			//RESETING BOOLEANS:
			napaka_java1 = false;
			
			napaka_java2 = false;
		}
	};

	public void DodajElement(String Cas, String Relacija, String Opis,String VrstaOvire)
	{
		//CREATE NEW VSTAVEK:
		LinearLayout f2_layout_vstavek_za_vseOvire = (LinearLayout) rootView.findViewById(R.id.f2_layout_vstavek_za_vseOvire);
		View f2_ovire_item;
		LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		f2_ovire_item = inflater.inflate(R.layout.fragment_02_ovire_item, f2_layout_vstavek_za_vseOvire,false);
		f2_layout_vstavek_za_vseOvire.addView(f2_ovire_item);

		// rootView.findViewById returns the first match. Earlier rows have already had their ids
		// changed below, so each lookup reaches the row just added. Without the renaming, every
		// lookup would hit the first row again.
		final ImageView slika_button = (ImageView) rootView.findViewById(R.id.f2_item_image_expand);
		// Ids are a base from 2661 to 2669 plus stevec1, which grows by 10 per row. Row 0 uses
		// 2661–2669 and row 1 uses 2671–2679, so rows never share an id.
		slika_button.setId(2666 + stevec1);

		TextView f2_item_text_vrsta_ovire = (TextView) rootView.findViewById(R.id.f2_item_text_vrsta_ovire);
		f2_item_text_vrsta_ovire.setText(VrstaOvire);
		f2_item_text_vrsta_ovire.setId(2664 + stevec1);

		TextView f2_item_text_relacija = (TextView) rootView.findViewById(R.id.f2_item_text_relacija);
		f2_item_text_relacija.setText(Relacija);
		f2_item_text_relacija.setId(2668 + stevec1);

		TextView f2_item_text_datum = (TextView) rootView.findViewById(R.id.f2_item_text_datum);
		f2_item_text_datum.setText(Cas);
		f2_item_text_datum.setId(2667 + stevec1);

		TextView f2_item_text_ovire_dolgi_opis = (TextView) rootView.findViewById(R.id.f2_item_text_ovire_dolgi_opis);
		f2_item_text_ovire_dolgi_opis.setText(Opis);
		f2_item_text_ovire_dolgi_opis.setId(2669 + stevec1);

		// SETTING ID UNIKATNIH
		final LinearLayout f2_layout_ovire_dolgi_opis = (LinearLayout) rootView.findViewById(R.id.f2_item_layout_ovire_dolgi_opis);
		f2_layout_ovire_dolgi_opis.setId(2665 + stevec1);

		// SETTING ID TOTAL LAYOUT:
		final LinearLayout f2_item_layout_click = (LinearLayout) rootView.findViewById(R.id.f2_item_layout);
		f2_item_layout_click.setId(2661 + stevec1);

		// SETTING ON CLICK ON TOTAL LAYOUT! RULES ALL!
		f2_item_layout_click.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View mkview)
			{
				// A click switches the long description between shown and hidden and swaps the
				// icon to match.
				if (f2_layout_ovire_dolgi_opis.isShown())
				{
					f2_layout_ovire_dolgi_opis.setVisibility(View.GONE);
					slika_button.setImageResource(R.drawable.f2_expand_button);
				}
				else
				{
					f2_layout_ovire_dolgi_opis.setVisibility(View.VISIBLE);
					slika_button.setImageResource(R.drawable.f2_collapse_button);
				}
			}
		});
		// END OF CLICK ON LAYOUT METHOD

		stevec1 = stevec1 + 10;
	}

	// A dialog still open when the screen goes is closed with it.
	@Override
	public void onDestroyView()
	{
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
		super.onDestroyView();
	}

	//WHENEVER EACH FRAGMENT RESUMES RESET THE STEVEC1
	public void onResume()
	{
		stevec1 = 0;
		super.onResume();
	}

	public void nastavi_izhod_dialog()
	{
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putBoolean("izhod_iz_prvega_ekrana", true);
		// commit writes to storage before it returns, so the flag is saved once this method ends.
		editor.commit();
	}

	// SCREEN VIEW TRACKING GOOGLE ANALYTIX
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		tracker.set("&cd", "Ovire");
		tracker.send(MapBuilder.createAppView().build());
	}

	// STOP TRACKING GOOGLE ANALYTIX
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
