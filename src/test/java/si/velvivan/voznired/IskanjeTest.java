/*
 * Robolectric tests for the timetable search screen and the station search, run through the
 * helpers inherited from VozniRedTest. Each test starts the main activity, clicks views, then
 * checks shown texts and the default shared preferences. Station choices go through a real
 * IskalnikPostaj built from the intent the button started. Other tests cover the via row, swapping
 * stations, the date picker, the Najdi checks, favourites, the urgent-notice banner, the one-time
 * intro and the ad rows on each screen.
 */
package si.velvivan.voznired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The search screen (Fragment_01_VozniRed1) and the station search. */
public class IskanjeTest extends VozniRedTest {

	@Test
	public void showsTodaysDate() {
		// The date label must read "Danes, " followed by DANES when no other date has been chosen.
		zazeni();
		assertEquals("Danes, " + DANES, besedilo(R.id.f1_1_text_datum));
	}

	/** Opens the station search from a button, types the filter and taps the first station found. */
	void izberiPostajo(int gumb, String filter) {
		klikni(gumb);
		// Robolectric records activities started by the button instead of running them, so the
		// intent is taken from the shadow and the search activity is built from it by hand.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(IskalnikPostaj.class.getName(), intent.getComponent().getClassName());
		ActivityController<IskalnikPostaj> iskalnik = Robolectric.buildActivity(IskalnikPostaj.class, intent).setup();
		((EditText) iskalnik.get().findViewById(R.id.iskalnik_vnos)).setText(filter);
		ListView seznam = iskalnik.get().findViewById(R.id.iskalnik_seznam);
		// The filter must leave exactly one station, so that position 0 is the station the caller
		// expects.
		assertEquals(1, seznam.getCount());
		seznam.performItemClick(null, 0, 0);
		assertTrue(iskalnik.get().isFinishing());
		// Pausing and resuming the main activity mimics coming back from the search screen, after
		// the tap has already committed the station to preferences.
		controller.pause().resume();
		pocakaj();
	}

	@Test
	public void chosenStationsLandInPrefsAndOnButtons() {
		zazeni();
		izberiPostajo(R.id.f1_1_gumbVstop, "ljub");
		// "MARI" in capitals checks that the filter ignores case. The via button only exists once
		// the plus button has shown its row.
		izberiPostajo(R.id.f1_1_gumbIzstop, "MARI");
		klikni(R.id.f1_1_Gumb_via_plus);
		izberiPostajo(R.id.f1_1_gumbVia, "cel");
		assertEquals("Ljubljana", besedilo(R.id.f1_1_gumbVstop));
		assertEquals("Maribor", besedilo(R.id.f1_1_gumbIzstop));
		assertEquals("Celje", besedilo(R.id.f1_1_gumbVia));
		assertEquals("42300", prefs().getString("postaja_vstop_st", null));
		assertEquals("42600", prefs().getString("postaja_izstop_st", null));
		assertEquals("42500", prefs().getString("postaja_via_st", null));
		// The default of true means the assertion passes only if gumb-via is stored as false after
		// the choice.
		assertFalse(prefs().getBoolean("gumb-via", true));
	}

	@Test
	public void stationFilterMatchingNothingListsNothing() {
		IskalnikPostaj iskalnik = Robolectric.buildActivity(IskalnikPostaj.class).setup().get();
		ListView seznam = iskalnik.findViewById(R.id.iskalnik_seznam);
		// With an empty filter every station is listed, so 10 is the number of stations in the
		// array resource.
		assertEquals(10, seznam.getCount());
		((EditText) iskalnik.findViewById(R.id.iskalnik_vnos)).setText("xyz");
		assertEquals(0, seznam.getCount());
	}

	@Test
	public void viaPlusShowsRowAndMinusHidesIt() {
		zazeni();
		klikni(R.id.f1_1_Gumb_via_plus);
		assertEquals(View.VISIBLE, najdi(R.id.f1_1_LayoutVia).getVisibility());
		assertTrue(prefs().getBoolean("ViaCheck", false));
		klikni(R.id.f1_1_Gumb_via_minus);
		assertEquals(View.GONE, najdi(R.id.f1_1_LayoutVia).getVisibility());
		assertFalse(prefs().getBoolean("ViaCheck", true));
	}

	@Test
	public void swapTradesStationsNamesAndNumbers() {
		relacija("Kranj", "42200", "Celje", "42500");
		zazeni();
		klikni(R.id.f1_1_GumbObrni);
		assertEquals("Celje", besedilo(R.id.f1_1_gumbVstop));
		assertEquals("Kranj", besedilo(R.id.f1_1_gumbIzstop));
		assertEquals("42500", prefs().getString("postaja_vstop_st", null));
		assertEquals("42200", prefs().getString("postaja_izstop_st", null));
	}

	@Test
	public void chosenDateShowsWithItsDayName() {
		zazeni();
		klikni(R.id.f1_1_Layout_Datum);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(DANES, String.format("%02d.%02d.%d", picker.getDatePicker().getDayOfMonth(),
				picker.getDatePicker().getMonth() + 1, picker.getDatePicker().getYear()));
		// Months are zero-based here, so 0 is January; the label then shows 01 and "month" is
		// stored as "01".
		picker.updateDate(2030, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pocakaj();
		// The expected day name is formatted with the default locale rather than written as a
		// fixed word, so the test holds in whatever locale it runs.
		String dan = new SimpleDateFormat("EEEE").format(new GregorianCalendar(2030, 0, 15).getTime());
		assertEquals(dan + ", 15.01.2030", besedilo(R.id.f1_1_text_datum));
		assertEquals("01", prefs().getString("month", null));
	}

	@Test
	public void najdiNeedsEveryStationThenOpensResults() {
		zazeni();
		klikni(R.id.f1_1_GumbNajdi);
		// With no stations chosen, Najdi only shows the toast.
		assertEquals("Vnesi postajo!", ShadowToast.getTextOfLatestToast());
		relacija("Kranj", "42200", "Celje", "42500");
		klikni(R.id.f1_1_Gumb_via_plus);
		// With the via row open but no via station chosen, the search screen stays in place.
		klikni(R.id.f1_1_GumbNajdi);
		assertTrue(zaslon() instanceof Fragment_01_VozniRed1);
		klikni(R.id.f1_1_Gumb_via_minus);
		// Clearing the toasts first lets the null check prove that this Najdi showed none.
		ShadowToast.reset();
		klikni(R.id.f1_1_GumbNajdi);
		assertNull(ShadowToast.getLatestToast());
		assertTrue(zaslon() instanceof Fragment_01_VozniRed2);
	}

	@Test
	public void favouriteTapLoadsRelationAndOpensResults() {
		// Entries end with ':'; each holds names joined by '=', then ';', then numbers in the same
		// order. A third name is the via station, so the second entry has Litija, 42330, as via.
		prefs().edit().putString("Priljubljene", "Kranj=Celje;42200=42500:Ljubljana=Maribor=Litija;42300=42600=42330:").commit();
		zazeni();
		ListView seznam = najdi(R.id.f1_1_listview_priljublene);
		assertEquals(2, seznam.getCount());
		assertEquals("via Litija", ((TextView) seznam.getChildAt(1).findViewById(R.id.f1_1_priljub_text_via)).getText().toString());
		vrstica(R.id.f1_1_listview_priljublene, 1);
		assertTrue(zaslon() instanceof Fragment_01_VozniRed2);
		assertEquals("Maribor", prefs().getString("postaja_izstop_ime", null));
		assertEquals("42330", prefs().getString("postaja_via_st", null));
		assertTrue(prefs().getBoolean("ViaCheck", false));
	}

	@Test
	public void noFavouritesHidesTheirList() {
		zazeni();
		assertEquals(View.GONE, najdi(R.id.f1_1_listview_priljublene).getVisibility());
	}

	@Test
	public void urgentNoticeShowsBannerThatOpensObstacles() {
		zazeni();
		View banner = najdi(R.id.f1_1_Layout_izredno_opozorilo);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner must still be visible after the screen is paused and resumed.
		controller.pause().resume();
		assertEquals(View.VISIBLE, banner.getVisibility());
		klikni(R.id.f1_1_image_warning_click);
		assertEquals(View.GONE, banner.getVisibility());
		// performClick runs the listener even though the banner is GONE, so the tap still opens
		// the obstacles screen.
		banner.performClick();
		pocakaj();
		assertTrue(zaslon() instanceof Fragment_02_Ovire);
	}

	@Test
	public void noUrgentNoticeNoBanner() throws Exception {
		// Dropping every data line that contains the urgent-notice text leaves nothing to show in
		// the banner.
		podatki(line -> !line.contains("Izredni dogodek-nujno"));
		zazeni();
		assertEquals(View.GONE, najdi(R.id.f1_1_Layout_izredno_opozorilo).getVisibility());
	}

	@Test
	public void introShownOnce() {
		zazeni();
		assertNotNull(showcase("Hitri meni"));
		assertFalse(prefs().getBoolean("pokazi_intro", true));
		// The second launch sees pokazi_intro false, so the intro must not appear again.
		zazeni();
		assertNull(showcase("Hitri meni"));
	}

	void odpreBrskalnik(int reklama) {
		klikni(reklama);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The ad must open a browser view of an http address.
		assertTrue(intent.getDataString().startsWith("http://"));
	}

	@Test
	public void adRowOpensBrowserOnEveryScreen() {
		zazeni();
		int[] reklame = {R.id.f1_1_reklame, R.id.f2_reklame, R.id.f3_reklame, R.id.f4_reklame};
		// Counting down from 3 ends on screen 0, the search screen, where relacija and Najdi carry
		// on to the results and details ads.
		for (int zaslon = 3; zaslon >= 0; zaslon--) {
			activity.prikaziZaslon(zaslon);
			pocakaj();
			odpreBrskalnik(reklame[zaslon]);
		}
		relacija("Ljubljana", "42300", "Maribor", "42600");
		klikni(R.id.f1_1_GumbNajdi);
		odpreBrskalnik(R.id.f1_2_reklame);
		vrstica(R.id.f1_2_listview, 0);
		odpreBrskalnik(R.id.f1_3_reklame);
	}
}
