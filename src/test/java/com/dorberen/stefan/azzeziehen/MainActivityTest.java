/*
 * Robolectric tests drive MainActivity through nextCard, checkCard, menu selections and overlay
 * clicks, then check its views, progress bar, started intents and media players. Settings are
 * committed to the default shared preferences, mostly before the activity is started, and
 * Robolectric clears them between tests, so each test begins from the stored defaults. Timers and
 * sounds advance only when a test idles the main looper.
 */
package com.dorberen.stefan.azzeziehen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void knowTheSound() {
		// Registers media info for the card_flip resource URI, because Robolectric's
		// ShadowMediaPlayer needs info for every data source a player is given.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorberen.stefan.azzeziehen/" + R.raw.card_flip),
				new ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * Each call returns a new editor, so every chain of puts must end in commit() to take effect.
	 */
	private static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	private static MainActivity start(Intent intent) {
		// setup() takes the activity through create, start and resume, so its views are built and
		// its settings read before the test acts on it.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static boolean shown(MainActivity activity, int id) {
		// Checks only the view's own visibility, not its parents'.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String headline(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.tvRuleHeadline)).getText().toString();
	}

	private static ProgressBar bar(MainActivity activity) {
		return (ProgressBar) activity.findViewById(R.id.progressBarCardsLeft);
	}

	@Test
	public void startShowsTheChosenBackgroundAndAnEmptyBar() {
		MainActivity activity = start(null);
		BitmapDrawable background = (BitmapDrawable) activity.findViewById(R.id.bgImage).getBackground();
		// getCreatedFromResId names the resource the bitmap was decoded from, which is how the
		// chosen background is identified.
		assertEquals(R.drawable.bg_teambs, shadowOf(background.getBitmap()).getCreatedFromResId());
		assertEquals(0, bar(activity).getProgress());
		// 52 is 4 suites times 13 values when no extra aces are set.
		assertEquals(52, bar(activity).getMax());

		// The old activity is left as it is; only the newly started one sees the changed setting.
		prefs().putBoolean("enable_tubs", false).commit();
		background = (BitmapDrawable) start(null).findViewById(R.id.bgImage).getBackground();
		assertEquals(R.drawable.bg, shadowOf(background.getBitmap()).getCreatedFromResId());
	}

	@Test
	public void aFullGameShowsEveryCardOnceThenEnds() {
		MainActivity activity = start(null);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener is set after start, so it counts only the players created by card draws.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Set<Integer> cardImages = new HashSet<Integer>();
		for (int suite = 0; suite < 4; suite++) {
			for (int value = 0; value < 13; value++) {
				// Maps each card to its drawable id, e.g. Card(2, 11) gives Herz_Dame, looked up
				// as herz_dame; getIdentifier returns 0 when no such drawable exists, which the
				// next assert rules out.
				cardImages.add(activity.getResources().getIdentifier(new Card(suite, value).getFilename().toLowerCase(), "drawable", activity.getPackageName()));
			}
		}
		assertFalse(cardImages.contains(0));
		Set<Integer> shownImages = new HashSet<Integer>();
		// Each draw advances the bar by one; after 52 draws the set of shown images must equal all
		// 52 ids, so every card appeared exactly once.
		for (int drawn = 1; drawn <= 52; drawn++) {
			activity.nextCard(null);
			assertEquals(drawn, bar(activity).getProgress());
			shownImages.add(shadowOf(((ImageButton) activity.findViewById(R.id.cardButton)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(cardImages, shownImages);
		// Two seconds of looper time let every sound finish; the END state shows that each player
		// was released.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(52, players.size());
		for (MediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}

		// A 53rd draw on the empty pile starts EndGame and finishes the game screen.
		activity.nextCard(null);
		assertEquals(EndGame.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void drawnRuleCardsShowTheirOverlaysUntilClosed() {
		MainActivity activity = start(null);
		// Card(2, 6) is Herz 7, a rule card, so the rules overlay shows its headline and message
		// until clicked.
		activity.checkCard(new Card(2, 6));
		assertTrue(shown(activity, R.id.rlShowRules));
		assertEquals("7", headline(activity));
		assertEquals("Der nächste muss 2 Karten ziehen", ((TextView) activity.findViewById(R.id.tvRuleMessage)).getText().toString());
		activity.findViewById(R.id.rlShowRules).performClick();
		assertFalse(shown(activity, R.id.rlShowRules));

		// Pik 9 shows the change-direction overlay instead of the rules overlay; Karo 4 below
		// shows neither.
		activity.checkCard(new Card(1, 8));
		assertTrue(shown(activity, R.id.rlShowChangeDirection));
		assertFalse(shown(activity, R.id.rlShowRules));
		activity.findViewById(R.id.rlShowChangeDirection).performClick();
		assertFalse(shown(activity, R.id.rlShowChangeDirection));

		activity.checkCard(new Card(3, 3));
		assertFalse(shown(activity, R.id.rlShowRules));
		assertFalse(shown(activity, R.id.rlShowChangeDirection));
	}

	@Test
	public void profiModeHidesAllRulesAtOnceAndASwitchedOffRuleIsGone() {
		// Both settings are stored before start: profi mode hides even the King's rule, and the
		// seven's rule is off.
		prefs().putBoolean("enable_profi", true).putBoolean("enable_seven", false).commit();
		MainActivity activity = start(null);
		activity.checkCard(new Card(0, 12));
		assertFalse(shown(activity, R.id.rlShowRules));

		// Profi is switched off after start and takes effect on the next card, while the seven
		// stays hidden.
		prefs().putBoolean("enable_profi", false).commit();
		activity.checkCard(new Card(0, 6));
		assertFalse(shown(activity, R.id.rlShowRules));
		activity.checkCard(new Card(0, 12));
		assertEquals("König", headline(activity));
	}

	@Test
	public void extraAcesJoinThePileAndAValueThatIsNoNumberAddsNone() {
		// Six extra aces raise the pile to 52 + 6 = 58 cards.
		prefs().putString("pref_add_ace", "6").commit();
		MainActivity activity = start(null);
		assertEquals(58, bar(activity).getMax());
		// Extra aces 4 and 5 are given suites beyond the four; they are aces all the same.
		activity.checkCard(new Card(5, 0));
		assertEquals("Ass", headline(activity));

		// A value that does not parse as a number adds no aces, leaving 52.
		prefs().putString("pref_add_ace", "zwei").commit();
		activity = start(null);
		assertEquals(52, bar(activity).getMax());
		activity.checkCard(new Card(3, 0));
		assertEquals("Ass", headline(activity));
	}

	@Test
	public void theTimerAsksForOneMoreUnlessTheRulesAreClosedFirst() {
		// Five seconds: idling six lets the timer run out after the jack is drawn.
		prefs().putBoolean("enable_timer", true).putString("timer_in_sec", "5").commit();
		MainActivity activity = start(null);
		activity.checkCard(new Card(0, 10));
		assertTrue(shown(activity, R.id.ShowTimer));
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertFalse(shown(activity, R.id.ShowTimer));
		assertTrue(shown(activity, R.id.rlShowOneMore));
		activity.findViewById(R.id.rlShowOneMore).performClick();
		assertFalse(shown(activity, R.id.rlShowOneMore));
		assertFalse(shown(activity, R.id.rlShowRules));

		// Here the rules overlay is closed before the timer ends, so no "one more" overlay follows
		// and the timer is hidden at once.
		activity.checkCard(new Card(0, 10));
		activity.checkCard(new Card(0, 11));
		activity.findViewById(R.id.rlShowRules).performClick();
		assertFalse(shown(activity, R.id.ShowTimer));
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertFalse(shown(activity, R.id.rlShowOneMore));
	}

	private static void select(MainActivity activity, int item) {
		// A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu, so findItem can
		// find the menu ids.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(item));
	}

	@Test
	public void aSettingChangedInTheSettingsReachesTheNewGame() {
		MainActivity activity = start(null);
		// Draws one card so that the reset game's empty bar shows a real restart.
		activity.nextCard(null);
		select(activity, R.id.action_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		// Every setting key MainActivity reads must exist on the settings screen.
		for (String key : new String[] {"enable_tubs", "enable_timer", "timer_in_sec", "enable_profi", "pref_add_ace",
				"enable_seven", "enable_nine", "enable_jack", "enable_queen", "enable_king", "enable_ass"}) {
			assertNotNull(key, settingsActivity.findPreference(key));
		}
		((CheckBoxPreference) settingsActivity.findPreference("enable_nine")).setChecked(false);

		// Reset starts a new MainActivity; starting it from that intent checks the nine, now
		// switched off, shows no overlay.
		select(activity, R.id.action_reset);
		Intent reset = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), reset.getComponent().getClassName());
		MainActivity newGame = start(reset);
		assertEquals(0, bar(newGame).getProgress());
		newGame.checkCard(new Card(0, 8));
		assertFalse(shown(newGame, R.id.rlShowChangeDirection));
	}

	@Test
	public void aboutShowsTheAboutScreenAndEndFinishes() {
		// With the timer on, drawing a King leaves a timer running while the about screen is
		// shown, and idling six seconds lets it fire.
		prefs().putBoolean("enable_timer", true).putString("timer_in_sec", "5").commit();
		MainActivity activity = start(null);
		activity.checkCard(new Card(0, 12));
		select(activity, R.id.action_about);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// The about layout replaces the content view; its second child holds the about text.
		ViewGroup about = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.about_text), ((TextView) about.getChildAt(1)).getText().toString());
		select(activity, R.id.action_end);
		assertTrue(activity.isFinishing());
	}
}
