/*
 * Robolectric tests for the favourites screen, which are seeded with two stored relations and
 * opened through the drawer. A tap on an entry loads its stations, via included, and opens the
 * results. Edit mode shows delete buttons that rewrite the stored string.
 */
package si.velvivan.voznired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** The favourites screen (Fragment_04_Priljubljene). */
public class PriljubljeneTest extends VozniRedTest {

	void odpri() {
		// Two entries, the second with Litija as its via station.
		prefs().edit().putString("Priljubljene", "Kranj=Celje;42200=42500:Ljubljana=Maribor=Litija;42300=42600=42330:").commit();
		zazeni();
		activity.prikaziZaslon(3);
		pocakaj();
	}

	@Test
	public void tapLoadsRelationAndOpensResults() {
		odpri();
		assertEquals("Kranj\n\nCelje", besedilo(200));
		// Names are separated by blank lines, with the via station placed between entry and exit.
		assertEquals("Ljubljana\n\nLitija\n\nMaribor", besedilo(201));
		klikni(301);
		assertTrue(zaslon() instanceof Fragment_01_VozniRed2);
		assertEquals("Ljubljana", besedilo(R.id.f1_2_vstop_text));
		assertEquals("42330", prefs().getString("postaja_via_st", null));
		assertTrue(prefs().getBoolean("ViaCheck", false));
	}

	@Test
	public void editDeletesEntryAndFinishHidesButtons() {
		odpri();
		meni(R.id.priljubi);
		assertEquals(View.VISIBLE, najdi(R.id.f4_layout_gumb_zakljuci_urejanje).getVisibility());
		assertEquals(View.VISIBLE, najdi(901).getVisibility());
		klikni(900);
		assertEquals(View.GONE, najdi(300).getVisibility());
		// Deleting the first entry must leave only the second in the stored string, with its
		// format unchanged.
		assertEquals("Ljubljana=Maribor=Litija;42300=42600=42330:", prefs().getString("Priljubljene", null));
		klikni(R.id.f4_gumb_zakljuci_urejanje);
		assertEquals(View.GONE, najdi(R.id.f4_layout_gumb_zakljuci_urejanje).getVisibility());
		assertEquals(View.GONE, najdi(901).getVisibility());
	}
}
