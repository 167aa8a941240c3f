package si.velvivan.voznired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, main menu, exit. */
public class ZacetekTest extends VozniRedTest {

	@Test
	public void startShowsSearchScreen() {
		zazeni();
		assertTrue(zaslon() instanceof Fragment_01_VozniRed1);
		assertTrue(najdi(R.id.f1_1_GumbNajdi).isShown());
	}

	@Test
	public void homeIconOpensDrawerWhoseEntriesOpenTheirScreens() {
		zazeni();
		DrawerLayout drawer = najdi(R.id.drawer_layout);
		ListView menu = najdi(R.id.left_drawer);
		assertFalse(drawer.isDrawerOpen(menu));
		meni(android.R.id.home);
		// The drawer opens with an animation, so each round advances its scroll by one 16 ms
		// frame, for at most 100 frames, until it is open.
		for (int i = 0; i < 100 && !drawer.isDrawerOpen(menu); i++) {
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertTrue(drawer.isDrawerOpen(menu));
		assertEquals(4, menu.getCount());
		assertEquals("Vozni red", menu.getItemAtPosition(0));
		Class<?>[] zasloni = {Fragment_02_Ovire.class, Fragment_03_Zamude.class, Fragment_04_Priljubljene.class,
				Fragment_01_VozniRed1.class};
		// (i + 1) % 4 taps rows 1, 2, 3 and then 0, matching zasloni in order, so row 0 comes last
		// and the test ends on the search screen again.
		for (int i = 0; i < 4; i++) {
			vrstica(R.id.left_drawer, (i + 1) % 4);
			assertEquals(zasloni[i], zaslon().getClass());
		}
	}

	@Test
	public void backOnFirstScreenAsksBeforeClosing() {
		zazeni();
		activity.onBackPressed();
		AlertDialog vprasanje = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(vprasanje.isShowing());
		// The negative answer only dismisses the question, so the activity must keep running.
		vprasanje.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pocakaj();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// Asked a second time, the positive answer finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pocakaj();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesFromDetailsToResultsToSearch() {
		rezultati("Ljubljana", "42300", "Maribor", "42600");
		// Row 0 of the answer list from rezultati opens that connection's details screen.
		vrstica(R.id.f1_2_listview, 0);
		assertTrue(zaslon() instanceof Fragment_01_VozniRed3);
		activity.onBackPressed();
		pocakaj();
		assertTrue(zaslon() instanceof Fragment_01_VozniRed2);
		activity.onBackPressed();
		pocakaj();
		assertTrue(zaslon() instanceof Fragment_01_VozniRed1);
		// Back from the search screen asks first, but two backs from the details stop on the
		// search screen and leave the activity running.
		assertFalse(activity.isFinishing());
	}
}
