/*
 * Runs a card-drawing game. onCreate builds a 52-card deck, then setRules adds any extra aces and
 * the rule list, and only after that is the progress bar's maximum taken from the deck size. Each
 * tap on the card button calls nextCard, which draws and removes a random card, shows its image,
 * plays a sound and passes the card to checkCard. A matching rule opens an overlay and, with the
 * timer setting on, startCountDown; the close handlers hide those overlays again. Once the deck is
 * empty, the next tap opens EndGame and finishes this screen.
 */
package com.dorberen.stefan.azzeziehen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity {

	/**
	 * Remaining draw pile; nextCard removes one card per tap, so its size falls to zero as the
	 * game runs.
	 */
	private ArrayList<Card> cards = new ArrayList<Card>();
	/**
	 * Enabled rules in the order setRules adds them; checkCard stops at the first rule that
	 * matches, so this order decides which rule is shown.
	 */
	private ArrayList<Rules> rules = new ArrayList<Rules>();

	// Google Analytics
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	private TextView tvRuleHeadline;
	private TextView tvRuleMessage;
	private RelativeLayout rlShowRules;
	private RelativeLayout rlShowChangeDirection;
	private ProgressBar pbCardsLeft;
	private ImageButton ibCardButton;
	RelativeLayout rlMainContent;
	CountDownTimer countDownTimer;
    /**
     * Set only by getAndSetTimer; it starts as false and 0, so without the timer setting no
     * countdown is started.
     */
    private boolean timerActivated;
    private int timerInMillis;


	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		// init the 52 cards
		for (int suite = 0; suite < 4; suite++) {
			// Suites 0-3 times values 0-12 give the 52 cards; setRules builds its rules from
			// values 0, 6, 8, 10, 11 and 12.
			for (int value = 0; value < 13; value++) {
				cards.add(new Card(suite, value));
			}
		}

		// Set up the analytics tracker.
		analytics = GoogleAnalytics.getInstance(this);
		// Hits gathered locally are dispatched every 1800 seconds, that is every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

		rlShowChangeDirection = (RelativeLayout) findViewById(R.id.rlShowChangeDirection);
		rlShowRules = (RelativeLayout) findViewById(R.id.rlShowRules);
		rlMainContent = (RelativeLayout) findViewById(R.id.bgImage);
		tvRuleHeadline = (TextView) findViewById(R.id.tvRuleHeadline);
		tvRuleMessage = (TextView) findViewById(R.id.tvRuleMessage);
		ibCardButton = (ImageButton) findViewById(R.id.cardButton);
		pbCardsLeft = (ProgressBar) findViewById(R.id.progressBarCardsLeft);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Drawable background = getResources().getDrawable(R.drawable.bg);


		// The setting defaults to true, so the alternate background is used unless it has been
		// switched off.
		if (prefs.getBoolean("enable_tubs", true)) {
			background = getResources().getDrawable(R.drawable.bg_teambs);
		}

		rlMainContent.setBackground(background);

		ProgressBar barTimer = (ProgressBar) findViewById(R.id.progressBarToday);

		// Turns the timer bar 90 degrees around the pixel point (250, 273); setFillAfter keeps it
		// turned once the animation ends instead of snapping back.
		Animation rotation = new RotateAnimation(0.0f, 90.0f, 250f, 273f);
		rotation.setFillAfter(true);
		barTimer.startAnimation(rotation);

		// init the Rules
		setRules();


		// Ads
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);

		// Set after setRules so the maximum counts the extra aces too: with pref_add_ace "2" the
		// deck and the maximum are 54, and each drawn card adds one.
		pbCardsLeft.setProgress(0);
		pbCardsLeft.setMax(cards.size());

       //get settings for timer
        Log.i("--->", "" + prefs.getBoolean("enable_timer",false));
        // Reads the timer setting once here; startCountDown reads it again, so a change made in
        // the settings screen applies to later rules.
        getAndSetTimer();


	}

    /**
     * Only fills the fields when the timer is enabled; otherwise they keep their earlier values.
     * The setting is stored as a string, so a non-number makes parseInt throw.
     */
    private void getAndSetTimer() {
        if(prefs.getBoolean("enable_timer",false)) {
            timerActivated = true;
            // The setting is in seconds, so the default "10" gives 10000.
            timerInMillis = Integer.parseInt(prefs.getString("timer_in_sec","10")) * 1000;
        }
    }

    private void startCountDown()
    {
        this.getAndSetTimer();

        final ProgressBar barTimer = (ProgressBar) findViewById(R.id.progressBarToday);
        // The bar counts whole seconds, so a 10000 ms timer gives a maximum of 10.
        barTimer.setMax(this.timerInMillis/1000);

        RelativeLayout rlShowTimer = (RelativeLayout) findViewById(R.id.ShowTimer);
        rlShowTimer.setVisibility(View.VISIBLE);

        Log.i("Timer", "" + this.timerInMillis);

        // A countdown still running for an earlier rule is replaced, not left to finish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(this.timerInMillis, 1000) {
            TextView mTextField = (TextView) findViewById(R.id.TextCountDown);
            ProgressBar barTimer = (ProgressBar) findViewById(R.id.progressBarToday);

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so 9500 ms left gives 9, and the bar and
                // the text fall by one each second.
                int rest = (int) millisUntilFinished /1000;
                barTimer.setProgress(rest);
                mTextField.setText("" + rest);
            }

            @Override
            public void onFinish() {
                // When time runs out, the timer is hidden and the one-more overlay appears;
                // closeRlShowOneMore removes it together with the rule overlay.
                mTextField.setText("0");
                RelativeLayout rlShowTimer = (RelativeLayout) findViewById(R.id.ShowTimer);
                rlShowTimer.setVisibility(View.INVISIBLE);

                RelativeLayout rlOneMore = (RelativeLayout) findViewById(R.id.rlShowOneMore);
                rlOneMore.setVisibility(View.VISIBLE);
            }
        }.start();
    }

	public void onStart(View view) {
		Log.e("INFO", ">>>>>> .!. <<<<<<<<");
	}

	/**
	 * Click handler for the card button: an empty deck ends the game, otherwise one card is drawn
	 * and shown.
	 */
	public void nextCard(View view) {

		// end game my friends
		if (cards.size() <= 0) {
			// The deck is empty: EndGame opens without a transition and this screen finishes, so
			// Back does not return to the empty deck.
			Intent endGame = new Intent(this, EndGame.class);

			endGame.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(endGame);
			finish();
		} else {
			rlShowRules.setVisibility(View.INVISIBLE);
			// Math.random lies in [0,1), so the index runs from 0 to size-1: with 52 cards it lies
			// between 0 and 51.
			int number = (int) (cards.size() * Math.random());
			Card card = cards.get(number);

			// check if a rule must be displayed
			checkCard(card);

			ImageButton button = (ImageButton) findViewById(R.id.cardButton);
			// The image is looked up at runtime by the card's lower-cased filename; getIdentifier
			// gives 0 when no drawable has that name, and the next step then uses the error
			// drawable.
			int resID = getResources().getIdentifier(card.getFilename().toLowerCase(), "drawable", this.getPackageName());

			//Set Image
			if (resID == 0) {
				resID = getResources().getIdentifier("error", "drawable", this.getPackageName());
			}
			button.setImageResource(resID);

			MediaPlayer mp = MediaPlayer.create(this, R.raw.card_flip);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Each flip creates its own player and releases it when playback completes, so each
			// player is freed after its sound.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();

			//remove the card from stack
			cards.remove(number);
			// The card is removed only after it has been shown, and the progress counts cards
			// drawn, not cards left.
			pbCardsLeft.setProgress(pbCardsLeft.getProgress() + 1);

		}
	}

	/**
	 * Shows the overlay for the first rule whose card list holds the drawn card; in profi mode a
	 * match is still found, but nothing is shown.
	 */
	public void checkCard(Card currentCard) {
		Log.i("CHECK CARD: ", "" + currentCard);
		for (Rules rule : rules) {
			Log.v("==> ", "" + rule);
			if (rule.equals(currentCard)) {
				Log.i("FOUND", currentCard + " == " + rule.showCards());
				if (!getProfiMode()) {
					// Rule "9" gets its own direction overlay and never starts the timer; every
					// other rule shows its name and description and may start the countdown.
					if (rule.getName().compareTo("9") == 0) {
						// display change direction
						rlShowChangeDirection.setVisibility(View.VISIBLE);
					}
					else{
						Log.v("getName:", rule.getName());
						tvRuleHeadline.setText(rule.getName());
						tvRuleMessage.setText(rule.getDescription());
						rlShowRules.setVisibility(View.VISIBLE);
                        if(timerActivated)
                        {
                            startCountDown();
                        }
					}
				}
				break;
			}
		}
	}

	public void closeRlShowChangeDirection(View view) {
		rlShowChangeDirection.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hiding the rule overlay also stops the countdown and hides its timer when the timer is
	 * enabled.
	 */
	public void closeRlShowRules(View view) {

		rlShowRules.setVisibility(View.INVISIBLE);
		ibCardButton.setClickable(true);

        if (this.timerActivated)
        {
            countDownTimer.cancel();
            RelativeLayout rlShowTimer = (RelativeLayout) findViewById(R.id.ShowTimer);
            rlShowTimer.setVisibility(View.INVISIBLE);
        }




	}

	/**
	 * Closes the overlay shown when the countdown ends, and the rule overlay still open beneath
	 * it, so one tap clears both.
	 */
	public void closeRlShowOneMore(View view) {

		RelativeLayout rlOneMore = (RelativeLayout) findViewById(R.id.rlShowOneMore);
		rlOneMore.setVisibility(View.INVISIBLE);
		if(rlShowRules.getVisibility() == View.VISIBLE )
		{
			rlShowRules.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Read on every call, so switching profi mode in settings takes effect on the next card; a
	 * failing read is logged and counts as off.
	 */
	private boolean getProfiMode() {
		boolean profiMode = false;

		try {
			profiMode = prefs.getBoolean("enable_profi", false);
		} catch (Exception ex) {
			Log.i("ERROR getProfiMode", ex.getMessage());
		}

		return profiMode;
	}

	private void setRules() {

		// Extra aces are stored as a string; a non-number is logged and skipped, leaving the deck
		// at 52 cards.
		String pref_add_aceStr = prefs.getString("pref_add_ace", "0");
		try {
			int pref_add_ace = Integer.parseInt(pref_add_aceStr);

			// add extra aces
			if (pref_add_ace > 0) {
				for (int i = 0; i < pref_add_ace; i++) {
					Log.v("ADD MORE ACES", "+1");
					// The loop index is the suite, so "2" adds Card(0,0) and Card(1,0), and those
					// aces then appear twice in the deck.
					cards.add(new Card(i, 0));
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", "cast");
		}

		// Each rule setting defaults to true; a rule holds the four cards of one value across
		// suites 0-3, and its name is the headline checkCard shows.
		if (prefs.getBoolean("enable_seven", true)) {
			Log.v("ENABLE 7 RULE", "Lang lebe der König");
			Rules sevenRules = new Rules("7", "Der nächste muss 2 Karten ziehen");
			sevenRules.addCard(new Card(0, 6));
			sevenRules.addCard(new Card(1, 6));
			sevenRules.addCard(new Card(2, 6));
			sevenRules.addCard(new Card(3, 6));

			rules.add(sevenRules);
		}

		if (prefs.getBoolean("enable_nine", true)) {
			Rules nineRules = new Rules("9", "Richtungswechsel");
			nineRules.addCard(new Card(0, 8));
			nineRules.addCard(new Card(1, 8));
			nineRules.addCard(new Card(2, 8));
			nineRules.addCard(new Card(3, 8));

			rules.add(nineRules);
		}

		if (prefs.getBoolean("enable_jack", true)) {
			Log.v("ENABLE JACK RULE", "Lang lebe der König");
			Rules jackRules = new Rules("Bube", "Bestimme einen Junge der trinken muss");
			jackRules.addCard(new Card(0, 10));
			jackRules.addCard(new Card(1, 10));
			jackRules.addCard(new Card(2, 10));
			jackRules.addCard(new Card(3, 10));

			rules.add(jackRules);
		}

		if (prefs.getBoolean("enable_queen", true)) {
			Log.v("ENABLE QUEEN RULE", "Lang lebe der König");
			Rules queenRules = new Rules("Dame", "Bestimme eine Dame die trinken muss");
			queenRules.addCard(new Card(0, 11));
			queenRules.addCard(new Card(1, 11));
			queenRules.addCard(new Card(2, 11));
			queenRules.addCard(new Card(3, 11));

			rules.add(queenRules);
		}


		if (prefs.getBoolean("enable_king", true)) {
			Log.v("ENABLE KING RULE", "Lang lebe der König");
			Rules kingRules = new Rules("König", "Alle anderen Trinken! Huldigt dem König");
			kingRules.addCard(new Card(0, 12));
			kingRules.addCard(new Card(1, 12));
			kingRules.addCard(new Card(2, 12));
			kingRules.addCard(new Card(3, 12));

			rules.add(kingRules);
		}

		if (prefs.getBoolean("enable_ass", true)) {
			Rules aceRules = new Rules("Ass", "Zieht man ein Ass, dann musst du einen trinken");
			aceRules.addCard(new Card(0, 0));
			aceRules.addCard(new Card(1, 0));
			aceRules.addCard(new Card(2, 0));
			aceRules.addCard(new Card(3, 0));

			rules.add(aceRules);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
			case android.R.id.home:
				// Respond to the action bar's Up/Home button
				NavUtils.navigateUpFromSameTask(this);
				return true;
			case R.id.action_settings:
				Intent settings = new Intent(this, SettingsActivity.class);
				startActivity(settings);
				return true;
			case R.id.action_about:
				// The about screen replaces the game's views, which a running countdown would still look up.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				setContentView(R.layout.activity_about);
				break;
			case R.id.action_reset:
				// Starts a fresh MainActivity, which builds a new deck and rule list in its own
				// onCreate.
				Intent reset = new Intent(this, MainActivity.class);
				startActivity(reset);
				break;
			case R.id.action_end:
				finish();
				break;
			default:
				break;

		}
		// Items that return true above stop here; the others, including about, reset and end, are
		// also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
