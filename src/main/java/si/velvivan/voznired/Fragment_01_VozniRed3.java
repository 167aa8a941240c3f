/*
 * Shows the full detail of one timetable connection chosen on an earlier screen. It reads the
 * date, travel time, price, validity, delay notices, obstacle notices and the '='-separated
 * station, time, train-type and train-number lists from default shared preferences, and builds the
 * list through Fragment_01_VozniRed3_ListAdapter. Tapping a row starts a worker thread that calls
 * the Postaje_vlaka SOAP operation for that row's station pair and train. The worker then posts
 * runnables to the main-thread handler that show a progress dialog, insert the intermediate stops
 * into the row's container and hide the dialog. Tapping the obstacle panel fetches each obstacle's
 * description with the Ovira operation and shows the descriptions in an overlay. Worker threads
 * and UI runnables share state through the fields pozicija, podatkiSoap, napaka and ovire_id_text.
 */
package si.velvivan.voznired;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The public no-argument constructor below lets the framework recreate this fragment; everything
 * it shows is rebuilt from preferences in onCreateView.
 */
public class Fragment_01_VozniRed3 extends SherlockFragment {

    // ################ Tukej je java za tretji fragment - Vozni red podrobno

    // Definiraj rootview
    View rootView;

    // Adapter za seznam
    Fragment_01_VozniRed3_ListAdapter ListAdapter;

    // Definiranje polj
    String[] vsePostaje_VR;
    /**
     * These arrays come from splitting preference strings on '=' and are indexed by list row. The
     * adapter gets four of them, and startWebAccess reads vsePostajeStevilke_VR and
     * stevilkaVlak_VR at the tapped row's index.
     */
    String[] tipVlak_VR;
    String[] stevilkaVlak_VR;
    String[] vsiCasi_VR;
    /**
     * Each entry holds a departure and an arrival station code joined by ';', split apart again in
     * startWebAccess.
     */
    String[] vsePostajeStevilke_VR;
    /**
     * zamude and ovire are split on ";=;" rather than '=', so one notice may itself contain '='.
     */
    String[] zamude;
    String[] ovire;
    /**
     * Obstacle ids split on ";=;" in pridobiOpisOvir; an entry of "0" is skipped and sends no
     * request.
     */
    String[] ovire_id;

    // Definiraj progres dialog
    ProgressDialog mDialog;

    // Definiraj threadservice
    private Thread thread;

    /**
     * Written by the worker thread after a successful call and read later by createUI on the main
     * thread. A failed call leaves the previous value in place.
     */
    SoapObject podatkiSoap;

    /**
     * The two SOAP action strings below are this namespace followed by the method name, and the
     * request element is built from the namespace and method name together.
     */
    private final String NAMESPACE = "http://www.railway.example/";
    /**
     * Empty until onCreateView reads R.string.ip_zeleznice, so neither web call may start before
     * the view has been created.
     */
    String URL = "";
    private final String SOAP_ACTION = "http://www.railway.example/Postaje_vlaka";
    private final String METHOD_NAME = "Postaje_vlaka";

    /**
     * Second operation, used only by pridobiOpisOvir to fetch obstacle descriptions one id at a
     * time.
     */
    private final String SOAP_ACTION1 = "http://www.railway.example/Ovira";
    private final String METHOD_NAME1 = "Ovira";

    // Posts that arrive once the screen is gone are dropped: they would show a dialog on, or fill
    // the views of, an activity that no longer holds this screen.
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The check runs at dispatch time on the main thread, so a post made while the
            // fragment was attached is still dropped if the fragment has been removed by the time
            // it runs.
            if (isAdded()) {
                super.dispatchMessage(msg);
            }
        }
    };

    /**
     * Set true by the worker when a call throws, and read by createUI to choose between filling
     * the row and showing the failure toast.
     */
    Boolean napaka = false;

    // Prazen konstruktor
    public Fragment_01_VozniRed3() {
    }

    /**
     * Set on each row tap just before startWebAccess. The worker and createUI read the field
     * itself, not a copy taken at tap time.
     */
    int pozicija = 0;

    /**
     * Holds the latest result of pridobi_ime_dneva; each call overwrites it.
     */
    String dayOfTheWeek = "day";

    /**
     * Each flag becomes true when at least one split entry differs from the placeholder text, and
     * only then is its panel shown.
     */
    Boolean ZamudeSO = false;
    Boolean OvireSO = false;

    /**
     * Rebuilt from empty by each pridobiOpisOvir run; every fetched description is followed by a
     * blank line.
     */
    String ovire_id_text = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Poveži layout z fragmentom
        rootView = inflater.inflate(R.layout.fragment_01_voznired3, container,
                false);

        // The service address comes from resources here; both web methods use this value when they
        // build their transport.
        URL = rootView.getResources().getString(R.string.ip_zeleznice);

        // inicializiraj shared preferences
        SharedPreferences app_preferences = PreferenceManager
                .getDefaultSharedPreferences(rootView.getContext());

        // Pridobi dan, mesec in leto za prikaz točnega dne
        String dan = app_preferences.getString("day", "30");
        // Stored strings are joined as they are, with no zero padding, so the header shows exactly
        // what the earlier screen saved.
        String mesec = app_preferences.getString("month", "11");
        String leto = app_preferences.getString("year", "2014");
        String datum = dan + "." + mesec + "." + leto;

        // Inicializiraj TextView za naslov + nastavi datum
        TextView f1_3_text_datum = (TextView) rootView
                .findViewById(R.id.f1_3_text_datum);
        f1_3_text_datum.setText(datum);

        // Inicializiraj TextView + nastavi čas vožnje
        TextView f1_3_text_casVoznje = (TextView) rootView
                .findViewById(R.id.f1_3_text_casVoznje);
        // When a key is missing, the literal default text "null" is what appears on screen.
        f1_3_text_casVoznje
                .setText(app_preferences.getString("casVoznje_VR", "null"));

        // Inicializiraj TextView + nastavi ceno
        TextView f1_3_text_cena = (TextView) rootView
                .findViewById(R.id.f1_3_text_cena);
        // The decimal point becomes a comma and a euro sign is appended, so a stored "12.50" is
        // shown as "12,50 €".
        f1_3_text_cena.setText(app_preferences.getString("cena_VR", "null")
                .replace(".", ",") + " €");

        // Inicializiraj TextView + nastavi veljavnost
        TextView f1_3_text_veljavnost = (TextView) rootView
                .findViewById(R.id.f1_3_text_veljavnost);
        f1_3_text_veljavnost.setText(app_preferences.getString("veljavnost_VR",
                "null"));

        // Inicializiraj TextView + nastavi ime dneva
        TextView f1_3_text_danes = (TextView) rootView
                .findViewById(R.id.f1_3_text_danes);

        // The dash-separated order matches the dd-MM-yyyy pattern in pridobi_ime_dneva. dan is
        // reused here to hold the weekday name or "Danes".
        dan = pridobi_ime_dneva(dan + "-" + mesec + "-" + leto);

        f1_3_text_danes.setText(dan);

        // Razdeli vsiCasi_VR po =
        vsiCasi_VR = app_preferences.getString("vsiCasi_VR", "null")
                .split("=");

        // Razdeli vsePostaje_VR po =
        vsePostaje_VR = app_preferences.getString("vsePostaje_VR", "null")
                .split("=");

        // Razdeli vrstaVlak_VR po =
        tipVlak_VR = app_preferences.getString("vrstaVlak_VR", "null")
                .split("=");

        // Razdeli stevilkeVlak_VR po =
        stevilkaVlak_VR = app_preferences.getString("stevilkeVlak_VR", "null")
                .split("=");

        // Razdeli vsePostajeStevilke_VR po =
        vsePostajeStevilke_VR = app_preferences.getString(
                "vsePostajeStevilke_VR", "null").split("=");

        // Inicializiraj adapter
        ListAdapter = new Fragment_01_VozniRed3_ListAdapter(
                rootView.getContext(), vsiCasi_VR, vsePostaje_VR, tipVlak_VR,
                stevilkaVlak_VR);

        // Inicializiraj listview
        final ListView f1_3_listview = (ListView) rootView
                .findViewById(R.id.f1_3_listview);
        // A transparent cache colour hint keeps the list from painting a solid colour behind rows
        // while scrolling.
        f1_3_listview.setCacheColorHint(0);
        // Daj divider na null
        f1_3_listview.setDivider(null);
        // Nastavi adapter
        f1_3_listview.setAdapter(ListAdapter);
        // Nastavi click-listener
        f1_3_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The last row never expands. For every other row, the container is looked up by the
            // id position + 1000, so each expandable row must carry a container with exactly that
            // id.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Pridobi sliko ki jo bomo spreminjali
                ImageView slika_button = (ImageView) view
                        .findViewById(R.id.f1_3_expand_buton);

                // Preverimo če je zadnji element
                if (f1_3_listview.getCount() - 1 != position) {
                    // findViewById searches the whole fragment view, so the container found
                    // belongs to the tapped row only while no other view uses the same computed
                    // id.
                    LinearLayout f1_3_item_vstavek_za_ex_item = (LinearLayout) rootView
                            .findViewById(position + 1000);

                    // Torej ko je skrito
                    if (f1_3_item_vstavek_za_ex_item.getVisibility() == View.GONE) {
                        // Daj pozicijo itema
                        pozicija = position;
                        // pridobi Vse podatke
                        startWebAccess();

                        // The icon switches to collapse straight away, before any data arrives.
                        // createUI puts it back to expand if the call fails or the train has no
                        // intermediate stops.
                        slika_button
                                .setImageResource(R.drawable.f1_3_collapse_button);

                    }
                    // Ko je razširjeno
                    else {
                        slika_button
                                .setImageResource(R.drawable.f1_3_expand_button);
                        // Collapsing both hides and empties the container, so the next expand
                        // fetches the stops from the service again.
                        f1_3_item_vstavek_za_ex_item.setVisibility(View.GONE);
                        f1_3_item_vstavek_za_ex_item.removeAllViews();
                    }

                }

                // Buttoni meritve
                // Pridobi instanco google analytics tracker-ja
                EasyTracker easyTracker = EasyTracker
                        .getInstance(getActivity());
                // Pošlji, kateri gumb je bil pritisnjen
                easyTracker.send(MapBuilder.createEvent("Gumbi_meritve", // Category
                                "1_3_relacije_razsiri", // Ime gumba
                                null, // Label
                                null) // value
                        .build());

            }

        });

        // For example, "Brez zamud;=;Delay text" splits into two entries, and only the second is
        // added to the panel text.
        zamude = app_preferences.getString("zamude_VR", "null").split(";=;");

        // Starts with two spaces and gains a newline per kept entry; both are stripped after the
        // loop.
        String zamude_text = "  ";

        for (int i = 0; i < zamude.length; i++) {
            if (!zamude[i].equals("Brez zamud")) {
                zamude_text = zamude_text + zamude[i] + "\n";
                ZamudeSO = true;
            }
        }

        // With entries "A" and "B", the text grows to "  A\nB\n", then substring gives "  A\nB"
        // and trim gives "A\nB".
        if (ZamudeSO) {
            LinearLayout f1_3_layout_zamuda = (LinearLayout) rootView
                    .findViewById(R.id.f1_3_layout_zamuda);
            f1_3_layout_zamuda.setVisibility(View.VISIBLE);

            zamude_text = zamude_text.substring(0, zamude_text.length() - 1)
                    .trim();

            TextView f1_3_text_Zamude = (TextView) rootView
                    .findViewById(R.id.f1_3_text_Zamude);
            f1_3_text_Zamude.setText(zamude_text);

            // Listener
            f1_3_layout_zamuda.setOnClickListener(new View.OnClickListener() {

                // Toggles the detailed delay warning and swaps the arrow icon, using the current
                // visibility as the only state.
                @Override
                public void onClick(View v) {

                    LinearLayout f1_3_text_zamuda_opozorilo = (LinearLayout) rootView
                            .findViewById(R.id.f1_3_text_zamuda_opozorilo);
                    ImageView f1_3_zamuda_expand_buton = (ImageView) rootView
                            .findViewById(R.id.f1_3_zamuda_expand_buton);

                    if (f1_3_text_zamuda_opozorilo.getVisibility() == View.GONE) {
                        f1_3_text_zamuda_opozorilo.setVisibility(View.VISIBLE);
                        f1_3_zamuda_expand_buton
                                .setImageResource(R.drawable.f1_3_collapse_button);
                    } else {
                        f1_3_text_zamuda_opozorilo.setVisibility(View.GONE);
                        f1_3_zamuda_expand_buton
                                .setImageResource(R.drawable.f1_3_expand_button);
                    }
                }
            });

        }

        // Same scheme as the delays: entries split on ";=;", with the placeholder entry left out
        // of the panel text.
        ovire = app_preferences.getString("ovire_VR", "null").split(";=;");

        String ovire_text = "  ";

        for (int i = 0; i < ovire.length; i++) {
            if (!ovire[i].equals("Brez ovir")) {
                ovire_text = ovire_text + ovire[i] + "\n";
                OvireSO = true;
            }
        }

        if (OvireSO) {
            LinearLayout f1_3_layout_ovire = (LinearLayout) rootView
                    .findViewById(R.id.f1_3_layout_ovire);
            f1_3_layout_ovire.setVisibility(View.VISIBLE);

            // Drops the last newline, then trim removes the two leading spaces, as for the delay
            // text.
            ovire_text = ovire_text.substring(0, ovire_text.length() - 1)
                    .trim();

            TextView f1_3_text_ovire = (TextView) rootView
                    .findViewById(R.id.f1_3_text_ovire);
            f1_3_text_ovire.setText(ovire_text);

            // Listener
            f1_3_layout_ovire.setOnClickListener(new View.OnClickListener() {

                // Besides sending the analytics event, the tap starts pridobiOpisOvir, which fills
                // and shows the obstacle overlay when it finishes.
                @Override
                public void onClick(View v) {

                    // Buttoni meritve
                    // Pridobi instanco google analytics tracker-ja
                    EasyTracker easyTracker = EasyTracker
                            .getInstance(getActivity());
                    // Pošlji, kateri gumb je bil pritisnjen
                    easyTracker.send(MapBuilder
                            .createEvent("Gumbi_meritve", // Category
                                    "1_3_Ovire_fwd", // Ime gumba
                                    null, // Label
                                    null) // value
                            .build());

                    // Pridobi podrobnosti ovire
                    pridobiOpisOvir();
                }
            });

        }

        RelativeLayout f1_3_relative = (RelativeLayout) rootView
                .findViewById(R.id.f1_3_relative);

        // Setting any click listener makes the layout clickable, so taps on it are consumed here
        // and do not reach views behind it.
        f1_3_relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tukej nič
            }
        });

        final LinearLayout f1_3_layout_ovire_vec = (LinearLayout) rootView
                .findViewById(R.id.f1_3_layout_ovire_vec);
        // The obstacle overlay closes when tapped; createUI_ovire_vec makes it visible again on
        // the next fetch.
        f1_3_layout_ovire_vec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                f1_3_layout_ovire_vec.setVisibility(View.GONE);
            }
        });

        LinearLayout f1_3_reklame = (LinearLayout) rootView
                .findViewById(R.id.f1_3_reklame);
        // Records the banner tap, then hands the fixed page address to whichever app handles
        // ACTION_VIEW.
        f1_3_reklame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pridobi instanco google analytics tracker-ja
                EasyTracker easyTracker = EasyTracker
                        .getInstance(getActivity());
                // Pošlji na strežnik
                easyTracker.send(MapBuilder
                        .createEvent("Gumbi_meritve", // Category
                                "Reklame", // Ime gumba
                                "1_3", // Label
                                null) // value
                        .build());

                String url = "http://m.railway.example/sl/potniki/slovenija/darilni-bon";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Resets the izhod_iz_prvega_ekrana preference flag to false each time this view is
        // created.
        nastavi_izhod_dialog();

        setHasOptionsMenu(false);
        // Vrni rootview
        return rootView;

    }

    // ##################### Start Dialoga + Webaccessa
    public void startWebAccess() {
        // Service thread za pridobivanje SOAP podatkov
        thread = new Thread() {
            // Runs off the main thread. All view work is posted to handler, and the posts run in
            // the order they are made.
            public void run() {

                // Prikaži dialog
                handler.post(prikazi_dialog);

                // Objekt z naslovom SOAP funkcije
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                // inicializiraj shared preferences
                SharedPreferences app_preferences = PreferenceManager
                        .getDefaultSharedPreferences(rootView.getContext());

                // Pridobi dan, mesec in leto za prikaz točnega dne v voznem
                // redu
                String dan = app_preferences.getString("day", "30");
                String mesec = app_preferences.getString("month", "11");
                String leto = app_preferences.getString("year", "2014");

                // The service takes year-month-day order, unlike the day.month.year shown in the
                // header.
                request.addProperty("da", leto + "-" + mesec + "-" + dan);

                // The entry for the tapped row is split on ';'; index 0 becomes p_OD and index 1
                // becomes p_DO.
                String[] postaja_VR = vsePostajeStevilke_VR[pozicija]
                        .split(";");

                request.addProperty("p_OD", postaja_VR[0]);
                request.addProperty("p_DO", postaja_VR[1]);

                // The train number is taken from the same row index, so the station-code and
                // train-number arrays must line up row for row.
                request.addProperty("vl", stevilkaVlak_VR[pozicija]);

                request.addProperty("username", "SERVICE_USERNAME");
                request.addProperty("password", "SERVICE_PASSWORD");

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapSerializationEnvelope.VER11);
                // Tells ksoap2 to serialize the request in the style expected by .NET services.
                envelope.dotNet = true;

                // na objekt request nastavimo envelope
                envelope.setOutputSoapObject(request);

                // podaš url kamor se povezuješ
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                // The response body's first property is kept whole; createUI digs further into it
                // for the stop list.
                try {
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    podatkiSoap = (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    napaka = true;
                }

                // Ob napaki poskusi še enkrat
                if (napaka) {
                    // Exactly one retry, reusing the same envelope and transport. If it also
                    // throws, napaka stays true for createUI.
                    napaka = false;
                    try {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                        podatkiSoap = (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        napaka = true;
                    }
                }

                // createUI
                handler.post(createUI);
                // Posted after createUI, so the dialog closes only once the row has been filled or
                // the failure toast has been shown.
                handler.post(skrij_dialog);

            }

        };

        // Start webaccess
        thread.start();

    }

    // ################### Runnable za progres dialog

    // Naredi novi progress dialog
    final Runnable prikazi_dialog = new Runnable() {

        @Override
        public void run() {
            // Instanciraj progress dialog
            mDialog = new ProgressDialog(rootView.getContext());
            // Nastavi sporočilo
            mDialog.setMessage("Pridobivam podatke...");
            // Nastavi da je neprekinljiv
            mDialog.setCancelable(false);
            // setCancelable(false) alone would block the back key, but this later call switches
            // cancelling back on. A tap outside can then close the dialog while the worker keeps
            // running and its posts still arrive.
            mDialog.setCanceledOnTouchOutside(true);
            // Prikaži dialog
            mDialog.show();
        }

    };

    // Zapri progress dialog
    final Runnable skrij_dialog = new Runnable() {

        // mDialog is set by prikazi_dialog, which every worker posts first, so it is assigned
        // before this runs in the same queue.
        @Override
        public void run() {
            // Zapri progres dialog
            mDialog.dismiss();
        }

    };

    // Napolni vmesne postaje izbranega elementa
    final Runnable createUI = new Runnable() {

        // Runs on the main thread after startWebAccess finishes and reads the pozicija, napaka and
        // podatkiSoap values left by the worker.
        @Override
        public void run() {

            // After two failed attempts napaka stays true: the row is not filled, its icon goes
            // back to expand and the user is told.
            if (!napaka) {

                // Stays false unless the loop below adds at least one stop.
                Boolean niVmesnihPostaj = false;

                // The container is shown and emptied before stops are added, so a repeated load
                // replaces rows instead of appending duplicates.
                LinearLayout f1_3_item_vstavek_za_ex_item = (LinearLayout) rootView.findViewById(pozicija + 1000);
                f1_3_item_vstavek_za_ex_item.setVisibility(View.VISIBLE);
                // Odstrani vse Elemente contenta, če obstajajo
                f1_3_item_vstavek_za_ex_item.removeAllViews();

                // The stop list sits two levels below podatkiSoap: its first property, then that
                // property's first property.
                SoapObject resultSoap1 = (SoapObject) podatkiSoap.getProperty(0);
                SoapObject resultSoap2 = (SoapObject) resultSoap1.getProperty(0);
                // Prva in zadnja postaja nista vmesni
                for (int i = 1; i < (resultSoap2.getPropertyCount() - 1); i++) {
                    SoapObject resultSoap3 = (SoapObject) resultSoap2.getProperty(i);

                    // Properties 2 and 3 are joined on a newline to form the time text, and
                    // property 1 is the station name.
                    DodajElement(resultSoap3.getProperty(2).toString() + "\n" + resultSoap3.getProperty(3).toString(), resultSoap3.getProperty(1).toString(), pozicija);

                    niVmesnihPostaj = true;
                }

                // Najdi listview
                ListView f1_3_listview = (ListView) rootView.findViewById(R.id.f1_3_listview);

                // Preveri če obstaja trenutno nastavljen child postaj (children count from the
                // first visible row)
                View rowView = f1_3_listview.getChildAt(pozicija - f1_3_listview.getFirstVisiblePosition());

                // getChildAt counts only visible rows, hence the subtraction of the first visible
                // position. If the row has scrolled off, rowView is null and neither the icon
                // reset nor the toast happens, even with no stops.
                if (rowView != null) {
                    // Ni vmesnih postaj
                    if (niVmesnihPostaj == false) {
                        // Nastavi pozicijo slike na expand
                        ((ImageView) rowView.findViewById(R.id.f1_3_expand_buton))
                                .setImageResource(R.drawable.f1_3_expand_button);
                        // Nastavi na gone
                        f1_3_item_vstavek_za_ex_item.setVisibility(View.GONE);
                        // Izpiši obvestilo
                        Toast.makeText(rootView.getContext(), "Ne vsebuje vmesnih postaj!",
                                Toast.LENGTH_SHORT).show();

                    }
                }

            } else {
                // On failure the container is left as it was; only the icon of a visible row is
                // reset before the toast.
                ListView f1_3_listview = (ListView) rootView.findViewById(R.id.f1_3_listview);
                View rowView = f1_3_listview.getChildAt(pozicija - f1_3_listview.getFirstVisiblePosition());
                if (rowView != null) {
                    ((ImageView) rowView.findViewById(R.id.f1_3_expand_buton))
                            .setImageResource(R.drawable.f1_3_expand_button);
                }
                Toast.makeText(rootView.getContext(), "Servis trenutno ni na voljo!",
                        Toast.LENGTH_SHORT).show();
            }

        }

    };

    // Dodaj vmesno postajo v razširjeni element
    public void DodajElement(String Cas, String Postaja, int position) {

        // Pridobi vsebnik za razširjeni element
        LinearLayout f1_3_item_vstavek_za_ex_item = (LinearLayout) rootView
                .findViewById(position + 1000);

        // Pridobi inflater
        LayoutInflater inflaterView = (LayoutInflater) rootView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflaj layout
        View f1_3_ex_item = inflaterView.inflate(
                R.layout.fragment_01_voznired3_list_item_ex,
                f1_3_item_vstavek_za_ex_item, false);

        // Dodaj v vsebnik
        f1_3_item_vstavek_za_ex_item.addView(f1_3_ex_item);

        // Inicializiraj TextView za čas + nastavi tekst
        TextView f1_3_exitem_text_casi = (TextView) rootView
                .findViewById(R.id.f1_3_exitem_text_casi);
        // findViewById on rootView returns the first matching view, so each new item's text views
        // are found only because earlier items were renumbered to 666 and 676 after being filled.
        // Each call depends on the previous call having done this.
        f1_3_exitem_text_casi.setText(Cas); // nastavi teksta
        // Spremeni id, da naslednji element najde svoj TextView
        f1_3_exitem_text_casi.setId(666);

        // Inicializiraj TextView za postajo + nastavi tekst
        TextView f1_3_exitem_text_postaje = (TextView) rootView
                .findViewById(R.id.f1_3_exitem_text_postaje);
        f1_3_exitem_text_postaje.setText(Postaja); // nastavi teksta
        // Same renumbering for the station view, so the next call's lookup skips this item.
        f1_3_exitem_text_postaje.setId(676);
    }

    // Vrne ime dneva ali "Danes" za današnji datum
    public String pridobi_ime_dneva(String InputTime) {

        // GlobalniFormat
        SimpleDateFormat GlobalniFormat = new SimpleDateFormat(
                "dd-MM-yyyy");

        // Format za ime dneva
        SimpleDateFormat ImeDnevaFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

        // Dan v tednu
        Date date;
        // SimpleDateFormat is lenient by default and also accepts unpadded day and month digits.
        // On a parse failure the name becomes empty, unless the date matches today below.
        try {
            date = GlobalniFormat.parse(InputTime);
            dayOfTheWeek = ImeDnevaFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            dayOfTheWeek = "";

        }

        // Trenutni sistemski datum
        Date date2 = new Date();

        // Dobi današnji datum v stringu
        String dayOfTheToday = GlobalniFormat.format(date2);

        // The comparison is on text, and today's date is formatted with two-digit day and month.
        // "Danes" therefore replaces the weekday name only when the stored parts are written the
        // same way.
        if(InputTime.equals(dayOfTheToday)) {
            dayOfTheWeek = "Danes";
        }

        // Vrni rezultat
        return dayOfTheWeek;
    }

    /**
     * Fetches the descriptions of every obstacle id saved in preferences, one SOAP call per id in
     * sequence, then posts the dialog close and the overlay update.
     */
    public void pridobiOpisOvir() {

        // Service thread za pridobivanje SOAP podatkov
        thread = new Thread() {
            public void run() {

                // Prikaži dialog
                handler.post(prikazi_dialog);

                // inicializiraj shared preferences
                SharedPreferences app_preferences = PreferenceManager
                        .getDefaultSharedPreferences(rootView.getContext());

                ovire_id = app_preferences.getString("ovire_id_VR", "null")
                        .split(";=;");

                ovire_id_text = "";

                for (int i = 0; i < ovire_id.length; i++) {

                    // An id of "0" stands for no obstacle in the stored list and sends no request.
                    if (!ovire_id[i].equals("0")) {

                        // Objekt z naslovom SOAP funkcije
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);

                        request.addProperty("username", "SERVICE_USERNAME");
                        request.addProperty("password", "SERVICE_PASSWORD");

                        request.addProperty("ovira_id", ovire_id[i]);

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                SoapSerializationEnvelope.VER11);
                        envelope.dotNet = true;

                        // na objekt request nastavimo envelope
                        envelope.setOutputSoapObject(request);

                        // podaš url kamor se povezuješ
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(
                                URL);

                        // A failed or malformed response is only logged, so that id adds nothing
                        // to the text and the loop moves on to the next id.
                        try {
                            androidHttpTransport.call(SOAP_ACTION1, envelope);
                            // The description is the first property found four levels down the
                            // response body.
                            SoapObject resultSoap = (SoapObject) ((SoapObject) ((SoapObject) envelope.bodyIn)
                                    .getProperty(0)).getProperty(0);
                            resultSoap = (SoapObject) resultSoap.getProperty(0);

                            ovire_id_text = (ovire_id_text + resultSoap
                                    .getProperty(0).toString()) + "\n\n";

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                // Skrij progres dialog
                handler.post(skrij_dialog);

                // Napolni UI
                handler.post(createUI_ovire_vec);

            }

        };

        // Start webaccess
        thread.start();

    }

    // Prikaži opis ovir
    final Runnable createUI_ovire_vec = new Runnable() {

        // Shows the overlay even when every call failed, in which case its text is empty.
        @Override
        public void run() {

            LinearLayout f1_3_layout_ovire_vec = (LinearLayout) rootView
                    .findViewById(R.id.f1_3_layout_ovire_vec);
            f1_3_layout_ovire_vec.setVisibility(View.VISIBLE);

            TextView f1_3_text_ovire_vec = (TextView) rootView
                    .findViewById(R.id.f1_3_text_ovire_vec);
            f1_3_text_ovire_vec.setText(ovire_id_text);

        }

    };

    /**
     * commit() writes the flag synchronously before returning, so it is stored by the time
     * onCreateView continues.
     */
    public void nastavi_izhod_dialog() {

        // inicializiraj shared preferences
        SharedPreferences app_preferences = PreferenceManager
                .getDefaultSharedPreferences(rootView.getContext());

        SharedPreferences.Editor edit_zadeva_app = app_preferences.edit();
        edit_zadeva_app.putBoolean("izhod_iz_prvega_ekrana", false);
        edit_zadeva_app.commit();

    }

    // A dialog still open when the screen goes is closed with it.
    @Override
    public void onDestroyView() {
        // Null until the first fetch creates a dialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Each time the fragment starts, the screen name is set on the tracker and a screen view hit
     * is sent.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Za google analytics
        EasyTracker tracker = EasyTracker.getInstance(getActivity());

        // Nastavi ime screena
        tracker.set("&cd", "Vozni red - podrobno");

        // Pošlji
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the host activity as stopped to EasyTracker, pairing with the tracking done
        // while the screen was shown.
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.activityStop(getActivity());
    }

}
