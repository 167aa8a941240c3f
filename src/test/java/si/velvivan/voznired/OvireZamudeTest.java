/*
 * Robolectric tests for the obstacles and delays screens, which both load rows from the data file
 * and show a warning text when there are none. The shared helpers run the same cases on either
 * screen: empty data, a failing service, being offline, and a refresh afterwards. Further tests
 * check the expandable obstacle rows, a retry after one fault, leaving a screen while it loads,
 * and how a delay's relation is split into two texts.
 */
package si.velvivan.voznired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The obstacles (Fragment_02_Ovire) and delays (Fragment_03_Zamude) screens. */
public class OvireZamudeTest extends VozniRedTest {

	/**
	 * zaslon is the drawer index given to prikaziZaslon: 1 for obstacles, 2 for delays.
	 */
	void odpri(int zaslon) {
		zazeni();
		activity.prikaziZaslon(zaslon);
		pocakaj();
	}

	String v(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void obstaclesListedAsExpandableRows() {
		odpri(1);
		ViewGroup ovire = najdi(R.id.f2_layout_vstavek_za_vseOvire);
		assertEquals(2, ovire.getChildCount());
		assertEquals(View.GONE, najdi(R.id.f2_text_warning).getVisibility());
		// These view ids are not in R; the assertions rely on the ids that the screen gives its
		// generated rows.
		assertEquals("Dela na progi", besedilo(2664));
		assertEquals("08.12.2026 07:30", besedilo(2667));
		assertEquals("Kranj-Medvode", besedilo(2668));
		assertEquals("Izredni dogodek-nujno", besedilo(2674));
		// The same view is clicked twice: the first click shows 2675 and hides 2665, the second
		// hides 2675 again.
		klikni(2671);
		assertEquals(View.VISIBLE, najdi(2675).getVisibility());
		assertEquals(View.GONE, najdi(2665).getVisibility());
		assertEquals("Zaradi zemeljskega plazu je proga med Litijo in Zidanim Mostom zaprta, organiziran je avtobusni prevoz.",
				besedilo(2679));
		klikni(2671);
		assertEquals(View.GONE, najdi(2675).getVisibility());
	}

	/**
	 * With no entries in the data the screen says so; a failing refresh then shows the service
	 * warning, and a refresh after the entries are back lists them.
	 */
	void emptyThenRefresh(int zaslon, String vrstice, int opozorilo, int vstavek, String prazno) throws Exception {
		// vrstice is a line prefix, "O|" or "Z|", so only that screen's entries are removed and
		// the rest of the data stays.
		podatki(line -> !line.startsWith(vrstice));
		odpri(zaslon);
		assertEquals(View.VISIBLE, najdi(opozorilo).getVisibility());
		assertEquals(prazno, besedilo(opozorilo));
		// Deleting the data file makes the refresh fail, so the empty-list text gives way to the
		// service warning.
		Files.delete(PODATKI);
		meni(R.id.refresh);
		assertEquals("Servis trenutno ni na voljo!", besedilo(opozorilo));
		// A filter that keeps every line writes the full data back for the last refresh.
		podatki(line -> true);
		meni(R.id.refresh);
		assertEquals(View.GONE, najdi(opozorilo).getVisibility());
		assertEquals(2, ((ViewGroup) najdi(vstavek)).getChildCount());
	}

	/** Both tries failing shows the service warning; offline, the connection hint and no rows. */
	void serviceDownThenOffline(int zaslon, int opozorilo, int vstavek) throws Exception {
		Files.delete(PODATKI);
		odpri(zaslon);
		assertEquals(View.VISIBLE, najdi(opozorilo).getVisibility());
		assertEquals("Servis trenutno ni na voljo!", besedilo(opozorilo));
		// Offline the screen gives the connection hint instead of the service warning, and it must
		// not show rows.
		brezPovezave();
		meni(R.id.refresh);
		assertEquals("Preveri podatkovno povezavo.", besedilo(opozorilo));
		assertEquals(0, ((ViewGroup) najdi(vstavek)).getChildCount());
	}

	@Test
	public void noObstaclesThenRefreshLoadsThem() throws Exception {
		emptyThenRefresh(1, "O|", R.id.f2_text_warning, R.id.f2_layout_vstavek_za_vseOvire, "Trenutno ni nobenih ovir!");
	}

	@Test
	public void obstaclesServiceDownAndOffline() throws Exception {
		serviceDownThenOffline(1, R.id.f2_text_warning, R.id.f2_layout_vstavek_za_vseOvire);
	}

	/** A fault on the first call is retried; the next refresh calls once, so a fault after it can't hide the data. */
	@Test
	public void obstaclesRetriedAfterOneFault() {
		zazeni();
		// A single fault is set before the screen opens, so the first load has to try again to
		// show both rows.
		napake(1);
		activity.prikaziZaslon(1);
		pocakaj();
		assertEquals(2, ((ViewGroup) najdi(R.id.f2_layout_vstavek_za_vseOvire)).getChildCount());
		napake(2);
		meni(R.id.refresh);
		assertEquals(View.GONE, najdi(R.id.f2_text_warning).getVisibility());
		assertEquals(2, ((ViewGroup) najdi(R.id.f2_layout_vstavek_za_vseOvire)).getChildCount());
	}

	/** Leaving the screen before its load answers: no dialog is shown for the screen that is gone. */
	@Test
	public void leavingObstaclesWhileTheyLoadShowsNoDialog() {
		zazeni();
		activity.prikaziZaslon(1);
		// Running the transaction at once makes zaslon() return the obstacles fragment before it
		// is replaced.
		activity.getSupportFragmentManager().executePendingTransactions();
		Fragment ovire = zaslon();
		activity.prikaziZaslon(3);
		activity.getSupportFragmentManager().executePendingTransactions();
		// Waiting on the removed fragment lets its load finish after the favourites screen has
		// taken its place.
		pocakaj(ovire);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void delaysListedWithRelationSplit() {
		odpri(2);
		ViewGroup zamude = najdi(R.id.f3_layout_vstavek_za_zamude);
		assertEquals(2, zamude.getChildCount());
		View prva = zamude.getChildAt(0);
		// The expected texts keep a trailing and a leading space, so the relation is split without
		// trimming the spaces around the separator.
		assertEquals("Ljubljana ", v(prva, 667));
		assertEquals(" Maribor", v(prva, 665));
		assertEquals("ICS", v(prva, 670));
		assertEquals("312", v(prva, 668));
		assertEquals("Zidani Most", v(prva, 666));
		assertEquals("15 min", v(prva, 669));
		assertEquals(" Jesenice", v(zamude.getChildAt(1), 665));
		assertEquals("Medvode", v(zamude.getChildAt(1), 666));
	}

	@Test
	public void noDelaysThenRefreshLoadsThem() throws Exception {
		emptyThenRefresh(2, "Z|", R.id.f3_text_warning, R.id.f3_layout_vstavek_za_zamude, "Trenutno ni zamud!");
	}

	@Test
	public void delaysServiceDownAndOffline() throws Exception {
		serviceDownThenOffline(2, R.id.f3_text_warning, R.id.f3_layout_vstavek_za_zamude);
	}
}
