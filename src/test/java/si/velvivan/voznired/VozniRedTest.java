package si.velvivan.voznired;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import timetable.TimetableServer;

/**
 * Starts the service stand-in on the port that R.string.ip_zeleznice names, with a copy of
 * stubs/server/voznired.txt, and drives MainActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VozniRedTest {

	static final Path PODATKI = Paths.get("target", "voznired-test.txt");
	static final String DANES = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

	/** The requests that fail, as a passing fault does (see napake); ZAHTEVE counts them all. */
	static final Set<Integer> NAPAKE = ConcurrentHashMap.newKeySet();
	static final AtomicInteger ZAHTEVE = new AtomicInteger();

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void zazeniStreznik() throws IOException {
		podatki(l -> true);
		NAPAKE.clear();
		try {
			TimetableServer.start(8095, PODATKI.toAbsolutePath()).createContext("/VozniRed.asmx", exchange -> {
				if (NAPAKE.contains(ZAHTEVE.incrementAndGet())) {
					exchange.sendResponseHeaders(500, -1);
					exchange.close();
				} else {
					TimetableServer.handle(exchange, PODATKI.toAbsolutePath());
				}
			});
		} catch (BindException alreadyRunning) {
			// started by an earlier test in this JVM; it reads PODATKI on each request
		}
	}

	/** The stand-in's data from the next request on: the lines of voznired.txt that pass. */
	static void podatki(Predicate<String> vrstica) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs", "server", "voznired.txt"))) {
			if (vrstica.test(line)) {
				lines.add(line);
			}
		}
		Files.write(PODATKI, lines);
	}

	/** The stand-in fails these of the requests to come (1 = the next one). */
	static void napake(int... katere) {
		for (int k : katere) {
			NAPAKE.add(ZAHTEVE.get() + k);
		}
	}

	static void brezPovezave() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	void zazeni() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		pocakaj();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void relacija(String vstop, String vstopSt, String izstop, String izstopSt) {
		prefs().edit().putString("postaja_vstop_ime", vstop).putString("postaja_vstop_st", vstopSt)
				.putString("postaja_izstop_ime", izstop).putString("postaja_izstop_st", izstopSt).commit();
	}

	/** Search screen, then Najdi for the given relation: screen 1_2 with its answer. */
	void rezultati(String vstop, String vstopSt, String izstop, String izstopSt) {
		zazeni();
		relacija(vstop, vstopSt, izstop, izstopSt);
		klikni(R.id.f1_1_GumbNajdi);
	}

	Fragment zaslon() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@SuppressWarnings("unchecked")
	<T extends View> T najdi(int id) {
		return (T) activity.findViewById(id);
	}

	String besedilo(int id) {
		return ((TextView) najdi(id)).getText().toString();
	}

	void klikni(int id) {
		najdi(id).performClick();
		pocakaj();
	}

	void meni(int id) {
		shadowOf(activity).clickMenuItem(id);
		pocakaj();
	}

	/** Taps row i of a laid-out list, as a finger does. */
	void vrstica(int listId, int i) {
		ListView list = najdi(listId);
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		pocakaj();
	}

	/** The visible showcase over the window that shows the text, or null. */
	ShowcaseView showcase(String text) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<>();
			decor.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (decor.getChildAt(i) instanceof ShowcaseView && decor.getChildAt(i).isShown() && !found.isEmpty()) {
				return (ShowcaseView) decor.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Runs the main looper, waits for the screens' worker threads (and those of screens already
	 * left, where given), then runs what they posted.
	 */
	void pocakaj(Fragment... zapusceni) {
		for (int round = 0; round < 2; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (activity == null) {
				return;
			}
			List<Fragment> fragmenti = new ArrayList<>(Arrays.asList(zapusceni));
			fragmenti.addAll(activity.getSupportFragmentManager().getFragments());
			for (Fragment fragment : fragmenti) {
				if (fragment == null) {
					continue;
				}
				try {
					Field field = fragment.getClass().getDeclaredField("thread");
					field.setAccessible(true);
					Thread thread = (Thread) field.get(fragment);
					if (thread != null) {
						thread.join(10000);
					}
				} catch (NoSuchFieldException e) {
					// a fragment with no worker thread
				} catch (ReflectiveOperationException | InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}
}
