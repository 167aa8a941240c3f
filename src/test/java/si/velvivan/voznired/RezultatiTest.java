/*
 * Robolectric tests for the connections list of a chosen relation and date. Each test sets
 * stations and preferences, runs the search, and reads the list through its adapter: departure
 * times, icons, grey rows for departed trains and one-row error messages. Other tests cover via
 * and transfer connections, swapping the stations, adding a favourite once, the preferences
 * written when a connection is tapped, and the intro that shows once.
 */
package si.velvivan.voznired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The connections screen (Fragment_01_VozniRed2) against the service stand-in. */
public class RezultatiTest extends VozniRedTest {

	/** Row i of the results list, as its adapter makes it. */
	View vrsta(int i) {
		// Calling getView with a null convertView builds a fresh row, so rows outside the visible
		// area can be checked without a layout pass.
		ListView list = najdi(R.id.f1_2_listview);
		return list.getAdapter().getView(i, null, list);
	}

	String polje(View vrsta, int id) {
		return ((TextView) vrsta.findViewById(id)).getText().toString();
	}

	List<String> odhodi() {
		Adapter adapter = ((ListView) najdi(R.id.f1_2_listview)).getAdapter();
		List<String> odhodi = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// String.valueOf turns a null item into "null" instead of throwing, so the comparison
			// still reports it.
			odhodi.add(String.valueOf(adapter.getItem(i)));
		}
		return odhodi;
	}

	String napaka() {
		return polje(vrsta(0), R.id.f1_2_item_error_text_napaka);
	}

	@Test
	public void listsTodaysConnectionsWithIconsAndPastRowsGrey() {
		rezultati("Ljubljana", "42300", "Maribor", "42600");
		assertEquals("Danes", besedilo(R.id.f1_2_danes_text));
		assertEquals(DANES, besedilo(R.id.f1_2_datum_text));
		List<String> odhodi = odhodi();
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; modulo 7 gives Saturday 0 and Sunday 1, so
		// only Monday to Friday are above 1. E.g. Wednesday 4 is a weekday, Saturday 7 is not.
		// 07:00 is expected only on weekdays.
		boolean delavnik = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 > 1;
		assertEquals(delavnik ? List.of("06:45", "07:00", "12:30", "15:45", "19:30")
				: List.of("06:45", "12:30", "15:45", "19:30"), odhodi);
		String zdaj = new SimpleDateFormat("HH:mm").format(new Date());
		for (int i = 0; i < odhodi.size(); i++) {
			boolean siva = vrsta(i).getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) vrsta(i).getBackground()).getColor() == 0xFFCAC5C5;
			// HH:mm strings sort in time order, so a departure at or before now, e.g. "06:45"
			// against "07:10", must be grey, and a later one not; the departure time is the
			// message if it fails.
			assertEquals(odhodi.get(i), odhodi.get(i).compareTo(zdaj) <= 0, siva);
		}
		View ics = vrsta(odhodi.indexOf("15:45"));
		assertEquals("17:30", polje(ics, R.id.f1_2_item_text_prihod));
		assertEquals("Ne", polje(ics, R.id.f1_2_item_text_prestop));
		assertEquals("13,78 €", polje(ics, R.id.f1_2_item_text_cena));
		assertEquals(View.VISIBLE, ics.findViewById(R.id.f1_2_clockie).getVisibility());
		assertEquals(View.GONE, ics.findViewById(R.id.f1_2_warning).getVisibility());
		assertEquals(View.GONE, ics.findViewById(R.id.f1_2_bike).getVisibility());
		View regionalni = vrsta(odhodi.indexOf("12:30"));
		assertEquals(View.VISIBLE, regionalni.findViewById(R.id.f1_2_warning).getVisibility());
		assertEquals(View.VISIBLE, regionalni.findViewById(R.id.f1_2_bike).getVisibility());
		assertEquals(View.GONE, regionalni.findViewById(R.id.f1_2_clockie).getVisibility());
	}

	@Test
	public void transferAndViaConnections() {
		prefs().edit().putBoolean("ViaCheck", true).putString("postaja_via_ime", "Litija").putString("postaja_via_st", "42330").commit();
		rezultati("Ljubljana", "42300", "Celje", "42500");
		// With Litija as via, 06:45 is no longer listed while 12:30 still is.
		assertFalse(odhodi().contains("06:45"));
		assertTrue(odhodi().contains("12:30"));
		prefs().edit().putBoolean("ViaCheck", false).commit();
		rezultati("Kranj", "42200", "Maribor", "42600");
		assertEquals("05:43", odhodi().get(0));
		assertEquals("08:30", polje(vrsta(0), R.id.f1_2_item_text_prihod));
		// Kranj to Maribor starts at 05:43 with a transfer, so its row says "Da".
		assertEquals("Da", polje(vrsta(0), R.id.f1_2_item_text_prestop));
	}

	@Test
	public void otherDayRowsAreNotGreyAndCarryNoDelay() {
		zazeni();
		// Year 2099 makes the chosen date another day, so rows have no background and the delay
		// clock stays hidden.
		prefs().edit().putString("year", "2099").commit();
		relacija("Ljubljana", "42300", "Maribor", "42600");
		klikni(R.id.f1_1_GumbNajdi);
		assertNull(vrsta(0).getBackground());
		assertEquals(View.GONE, vrsta(odhodi().indexOf("15:45")).findViewById(R.id.f1_2_clockie).getVisibility());
	}

	@Test
	public void serviceErrorsAreListedAsOneRow() throws Exception {
		zazeni();
		Calendar vceraj = Calendar.getInstance();
		// Calendar.add rolls over month and year, e.g. the 1st of March gives the last day of
		// February. MONTH is zero-based, hence the +1.
		vceraj.add(Calendar.DAY_OF_MONTH, -1);
		prefs().edit().putString("day", String.format("%02d", vceraj.get(Calendar.DAY_OF_MONTH)))
				.putString("month", String.format("%02d", vceraj.get(Calendar.MONTH) + 1))
				.putString("year", String.valueOf(vceraj.get(Calendar.YEAR))).commit();
		relacija("Ljubljana", "42300", "Maribor", "42600");
		klikni(R.id.f1_1_GumbNajdi);
		assertEquals("Izbran datum iskanja ne sme biti manjši od današnjega dne!", napaka());
		// The error fills the list as its only row.
		assertEquals(1, odhodi().size());

		// Removing the "V|" lines leaves the relation with no connections that day.
		podatki(line -> !line.startsWith("V|"));
		rezultati("Ljubljana", "42300", "Maribor", "42600");
		assertEquals("Za relacijo na izbrani dan ni povezave!", napaka());

		// An unknown station number gets the same service message as a missing data file.
		rezultati("Ljubljana", "42300", "Dunaj", "99999");
		assertEquals("Servis trenutno ni na voljo!", napaka());

		Files.delete(PODATKI);
		rezultati("Ljubljana", "42300", "Maribor", "42600");
		assertEquals("Servis trenutno ni na voljo!", napaka());
	}

	@Test
	public void offlineAsksToCheckConnection() {
		brezPovezave();
		rezultati("Ljubljana", "42300", "Maribor", "42600");
		assertEquals("Preveri podatkovno povezavo.", napaka());
	}

	@Test
	public void swapTradesStationsAndSearchesAgain() {
		rezultati("Ljubljana", "42300", "Maribor", "42600");
		klikni(R.id.f1_2_layout_obrni_relacijo);
		assertEquals("Maribor", besedilo(R.id.f1_2_vstop_text));
		assertEquals("Ljubljana", besedilo(R.id.f1_2_izstop_text));
		assertEquals("42600", prefs().getString("postaja_vstop_st", null));
		// The swap reruns the search the other way, so the list holds Maribor to Ljubljana
		// departures.
		assertEquals(List.of("08:50", "16:10"), odhodi());
	}

	@Test
	public void heartAddsFavouriteOnce() {
		rezultati("Ljubljana", "42300", "Maribor", "42600");
		meni(R.id.f1_2_menu_priljub_dodaj);
		assertEquals("Relacija je dodana med priljubljene.", ShadowToast.getTextOfLatestToast());
		prefs().edit().putBoolean("ViaCheck", true).putString("postaja_via_ime", "Celje")
				.putString("postaja_via_st", "42500").commit();
		meni(R.id.f1_2_menu_priljub_dodaj);
		// The relation with Celje as via counts as a new entry, so both are stored; the third add
		// finds it and leaves the string as it was.
		String priljubljene = "Ljubljana=Maribor;42300=42600:Ljubljana=Maribor=Celje;42300=42600=42500:";
		assertEquals(priljubljene, prefs().getString("Priljubljene", null));
		meni(R.id.f1_2_menu_priljub_dodaj);
		assertEquals("Relacijo si že dodal!", ShadowToast.getTextOfLatestToast());
		assertEquals(priljubljene, prefs().getString("Priljubljene", null));
	}

	@Test
	public void tapStoresLegsAndOpensDetails() {
		rezultati("Kranj", "42200", "Maribor", "42600");
		vrstica(R.id.f1_2_listview, 0);
		assertTrue(zaslon() instanceof Fragment_01_VozniRed3);
		assertEquals("Kranj=Ljubljana=Maribor", prefs().getString("vsePostaje_VR", null));
		// Each leg stores its from and to numbers joined by ';' and ends with '='; e.g.
		// "42200;42300=" is Kranj to Ljubljana.
		assertEquals("42200;42300=42300;42600=", prefs().getString("vsePostajeStevilke_VR", null));
		assertEquals("05:43=06:12\n06:45=08:30", prefs().getString("vsiCasi_VR", null));
		assertEquals("2101=310=310", prefs().getString("stevilkeVlak_VR", null));
		assertEquals("LP=ICS=ICS", prefs().getString("vrstaVlak_VR", null));
		// Obstacle and delay entries are separated by ";=;", one per leg.
		assertEquals("Dela na progi, Kranj-Medvode;=;Brez ovir;=;", prefs().getString("ovire_VR", null));
		assertEquals("1;=;0;=;", prefs().getString("ovire_id_VR", null));
		assertEquals("Brez zamud;=;Brez zamud;=;", prefs().getString("zamude_VR", null));
		assertEquals("02:47", prefs().getString("casVoznje_VR", null));
		// The price is stored with a dot, while the details screen shows it as "15,94 €".
		assertEquals("15.94", prefs().getString("cena_VR", null));
	}

	@Test
	public void introShowsTwoStepsOnce() {
		rezultati("Ljubljana", "42300", "Maribor", "42600");
		klikniOk(showcase("Priljubljena relacija"));
		klikniOk(showcase("Zamenjaj postaji"));
		assertNull(showcase("Zamenjaj postaji"));
		assertFalse(prefs().getBoolean("pokazi_intro_fr2", true));
		// Back returns to the search screen, where Najdi must not show the intro again.
		activity.onBackPressed();
		pocakaj();
		klikni(R.id.f1_1_GumbNajdi);
		assertNull(showcase("Priljubljena relacija"));
	}

	void klikniOk(View showcase) {
		// The showcase's OK button is found by its text, since it has no known id here.
		ArrayList<View> ok = new ArrayList<>();
		showcase.findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		pocakaj();
	}
}
