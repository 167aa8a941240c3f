/*
 * Robolectric tests for the details screen of one connection. The podrobnosti helper searches a
 * relation, taps the connection leaving at the given time, and checks that the details screen
 * opened. The tests then read the stop rows, expand and collapse the stops in between, and open
 * the delay and obstacle panels that only some connections show.
 */
package si.velvivan.voznired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The connection's details (Fragment_01_VozniRed3). */
public class PodrobnostiTest extends VozniRedTest {

	/** Results for the relation, then a tap on the connection that leaves at odhod. */
	void podrobnosti(String vstop, String vstopSt, String izstop, String izstopSt, String odhod) {
		rezultati(vstop, vstopSt, izstop, izstopSt);
		ListView list = najdi(R.id.f1_2_listview);
		// Every row whose item equals odhod is clicked; if none matches, nothing is clicked and
		// the screen check below fails.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).equals(odhod)) {
				list.performItemClick(null, i, i);
			}
		}
		pocakaj();
		assertTrue(zaslon() instanceof Fragment_01_VozniRed3);
	}

	String postaja(int vrstica) {
		View row = ((ListView) najdi(R.id.f1_3_listview)).getChildAt(vrstica);
		// Joins a stop row's name, times, train type and train number with spaces, so a whole row
		// can be compared in one assertion.
		return ((TextView) row.findViewById(R.id.f1_3_item_text_postaje)).getText() + " "
				+ ((TextView) row.findViewById(R.id.f1_3_item_text_casi)).getText() + " "
				+ ((TextView) row.findViewById(R.id.f1_3_item_text_tipvlak)).getText() + " "
				+ ((TextView) row.findViewById(R.id.f1_3_item_text_stevilkavlak)).getText();
	}

	@Test
	public void showsConnectionWithOneRowPerStop() {
		podrobnosti("Kranj", "42200", "Maribor", "42600", "05:43");
		assertEquals("Danes", besedilo(R.id.f1_3_text_danes));
		assertEquals(DANES, besedilo(R.id.f1_3_text_datum));
		assertEquals("02:47", besedilo(R.id.f1_3_text_casVoznje));
		assertEquals("15,94 €", besedilo(R.id.f1_3_text_cena));
		assertEquals("Vozi vsak dan", besedilo(R.id.f1_3_text_veljavnost));
		assertEquals(3, ((ListView) najdi(R.id.f1_3_listview)).getCount());
		assertEquals("Kranj 05:43 LP 2101", postaja(0));
		// At the transfer stop the arrival and departure times share one text, separated by "\n".
		assertEquals("Ljubljana 06:12\n06:45 ICS 310", postaja(1));
		assertEquals("Maribor 08:30 ICS 310", postaja(2));
		// The last stop's expand button is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, ((ListView) najdi(R.id.f1_3_listview)).getChildAt(2)
				.findViewById(R.id.f1_3_expand_buton).getVisibility());
	}

	@Test
	public void expandFillsStopsInBetweenAndSecondTapCollapses() {
		podrobnosti("Kranj", "42200", "Maribor", "42600", "05:43");
		// Tapping the Ljubljana row fills 1001 with the two stops between Ljubljana and Maribor,
		// each with its arrival and departure joined by "\n".
		vrstica(R.id.f1_3_listview, 1);
		ViewGroup vmesne = najdi(1001);
		assertEquals(View.VISIBLE, vmesne.getVisibility());
		assertEquals(2, vmesne.getChildCount());
		assertEquals("Zidani Most", ((TextView) vmesne.getChildAt(0).findViewById(676)).getText().toString());
		assertEquals("07:25\n07:26", ((TextView) vmesne.getChildAt(0).findViewById(666)).getText().toString());
		assertEquals("Celje", ((TextView) vmesne.getChildAt(1).findViewById(676)).getText().toString());
		// A second tap on the same row hides the container and also removes its children.
		vrstica(R.id.f1_3_listview, 1);
		assertEquals(View.GONE, vmesne.getVisibility());
		assertEquals(0, vmesne.getChildCount());
	}

	@Test
	public void expandWithNoStopsInBetweenToasts() {
		// This connection has no stops in between, so the tap only shows the toast and 1000 stays
		// GONE.
		podrobnosti("Ljubljana", "42300", "Grosuplje", "43100", "07:40");
		vrstica(R.id.f1_3_listview, 0);
		assertEquals("Ne vsebuje vmesnih postaj!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, najdi(1000).getVisibility());
	}

	@Test
	public void delayPanelShowsLegsDelaysAndExpands() {
		// The 15:45 connection carries a delay, so the delay panel shows and the obstacle panel
		// stays GONE; clicking the panel toggles its warning.
		podrobnosti("Ljubljana", "42300", "Maribor", "42600", "15:45");
		assertEquals(View.VISIBLE, najdi(R.id.f1_3_layout_zamuda).getVisibility());
		assertEquals("Postaja Zidani Most: zamuda 15 min", besedilo(R.id.f1_3_text_Zamude));
		klikni(R.id.f1_3_layout_zamuda);
		assertEquals(View.VISIBLE, najdi(R.id.f1_3_text_zamuda_opozorilo).getVisibility());
		klikni(R.id.f1_3_layout_zamuda);
		assertEquals(View.GONE, najdi(R.id.f1_3_text_zamuda_opozorilo).getVisibility());
		assertEquals(View.GONE, najdi(R.id.f1_3_layout_ovire).getVisibility());
	}

	@Test
	public void obstaclePanelFetchesDescriptions() {
		// The 12:30 connection carries an obstacle, and the expanded text ends each description
		// with two newlines.
		podrobnosti("Ljubljana", "42300", "Maribor", "42600", "12:30");
		assertEquals("Izredni dogodek-nujno, Litija-Zidani Most", besedilo(R.id.f1_3_text_ovire));
		klikni(R.id.f1_3_layout_ovire);
		assertEquals(View.VISIBLE, najdi(R.id.f1_3_layout_ovire_vec).getVisibility());
		assertEquals("Zaradi zemeljskega plazu je proga med Litijo in Zidanim Mostom zaprta, organiziran je avtobusni prevoz.\n\n",
				besedilo(R.id.f1_3_text_ovire_vec));
		klikni(R.id.f1_3_layout_ovire_vec);
		assertEquals(View.GONE, najdi(R.id.f1_3_layout_ovire_vec).getVisibility());
		assertEquals(View.GONE, najdi(R.id.f1_3_layout_zamuda).getVisibility());
	}
}
