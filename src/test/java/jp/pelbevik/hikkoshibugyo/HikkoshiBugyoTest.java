/*
 * Tests the game activity's half of the native bridge under Robolectric. Each test sends a
 * selector name and JSON parameters through AndroidNDKHelper, then drains the main looper so the
 * posted call runs. It then checks the ordered callbacks the native listener recorded, along with
 * the dialogs, intents, ad views and Play Games state the activity left behind. Sign-in state
 * comes from GameHelper's result handling combined with the activity's start and stop.
 */
package jp.pelbevik.hikkoshibugyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.GamesClient;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.nend.android.NendAdView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HikkoshiBugyoTest {
	/** The callbacks the native side received, as "name {json}". */
	private final List<String> callbacks = new ArrayList<String>();
	/**
	 * Kept so tests can drive the lifecycle (pause, stop, start, destroy) after launch.
	 */
	private ActivityController<HikkoshiBugyo> controller;
	private HikkoshiBugyo activity;

	@Before
	public void launch() {
		// The listener is static in AndroidNDKHelper, so each test replaces the previous one and
		// messages land only in this instance's list.
		AndroidNDKHelper.SetNativeListener(new AndroidNDKHelper.NativeListener() {
			public void onMessage(String methodName, JSONObject params) {
				callbacks.add(methodName + " " + params);
			}
		});
		// setup() takes the activity through create, start and resume, so it is resumed before any
		// message is sent.
		controller = Robolectric.buildActivity(HikkoshiBugyo.class).setup();
		activity = controller.get();
	}

	/** Sends a message from the native side through the bridge, as the game does. */
	private void send(String selector, String json) throws Exception {
		// The bridge only posts the call to the main looper. Without the idle() below, nothing
		// would run before the assertions. A selector with no public method of that name taking a
		// JSONObject fails here as a RuntimeException.
		AndroidNDKHelper.ReceiveMessageWithParameters(selector, new JSONObject(json));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GamesClient gamesClient() {
		// Reads the private helper field by reflection. Its GamesClient keeps scores and
		// achievements in memory for the life of this activity.
		return ((GameHelper) ReflectionHelpers.getField(activity, "mHelper")).getGamesClient();
	}

	private ViewGroup adLayout() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content frame's first child is the engine frame, and each addContentView appends
		// after it, so the last child is the layout added most recently.
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void launchesAndAnswersTheBridge() throws Exception {
		assertTrue(activity.isResumed());
		send("isGameCenterLoginSelector", "{}");
		// A fresh activity has never completed sign-in, so isLogin is 0. JSONObject prints the
		// parameters compactly, which is why the expected string has no spaces.
		assertEquals(Arrays.asList("isGameCenterLoginCallback {\"isLogin\":0}"), callbacks);
	}

	@Test
	public void isGotApplicationTellsInstalledPackages() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.other";
		// Only this package is registered, so the second query below must report 0.
		shadowOf(activity.getPackageManager()).installPackage(info);
		send("isGotApplicationSelector", "{\"packageName\":\"com.example.other\"}");
		send("isGotApplicationSelector", "{\"packageName\":\"com.example.missing\"}");
		assertEquals(Arrays.asList("isGotApplicationCallback {\"installed\":1}",
				"isGotApplicationCallback {\"installed\":0}"), callbacks);
	}

	@Test
	public void alertShowsTheMessageAndItsButtonCallsBack() throws Exception {
		send("alertSelector", "{\"message\":\"Moved!\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Moved!", shadowOf(dialog).getMessage().toString());
		// The positive button's label, including its inner space, is compared exactly.
		assertEquals("O K", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's callback runs on the main looper, so it must be drained before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("alertSelectedCallback {\"buttonIndex\":0}"), callbacks);

		// With no message key the dialog still opens, showing an empty message.
		send("alertSelector", "{}");
		assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shareTextOffersTheMessageToSend() throws Exception {
		send("shareTextSelector", "{\"message\":\"My score\"}");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("My score", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openUrlViewsThePath() throws Exception {
		send("openUrlSelector", "{\"path\":\"https://example.com/game\"}");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/game", intent.getDataString());
	}

	@Test
	public void gameCenterLoginReportsTheSignInScreensResult() throws Exception {
		send("gameCenterLoginSelector", "{}");
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Delivered with the sign-in request code, so GameHelper handles it. RESULT_CANCELED calls
		// onSignInFailed (isLogin 0), and RESULT_OK on the second try calls onSignInSucceeded
		// (isLogin 1).
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		send("gameCenterLoginSelector", "{}");
		signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("gameCenterLogin2Callback {\"isLogin\":0}",
				"gameCenterLogin2Callback {\"isLogin\":1}"), callbacks);
	}

	@Test
	public void isGameCenterLoginFollowsSignInAndTheActivitysStop() throws Exception {
		send("gameCenterLoginSelector", "{}");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, null);
		// Drops the gameCenterLogin2Callback from sign-in so only the three queries remain.
		callbacks.clear();
		send("isGameCenterLoginSelector", "{}");
		// isSignedIn needs both signedIn and connected. Stop clears connected (0), and start sets
		// it again while signedIn stays true (1).
		controller.pause().stop();
		send("isGameCenterLoginSelector", "{}");
		controller.start();
		send("isGameCenterLoginSelector", "{}");
		assertEquals(Arrays.asList("isGameCenterLoginCallback {\"isLogin\":1}",
				"isGameCenterLoginCallback {\"isLogin\":0}",
				"isGameCenterLoginCallback {\"isLogin\":1}"), callbacks);
	}

	/** Opens the ranking menu, picks an item and returns what that started, or null. */
	private Intent pickRanking(int item) throws Exception {
		send("showRankingSelector", "{}");
		// Items are chosen by index in the order High Score, Number of Takumi, Achievements,
		// Cancel.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (started == null) {
			return null;
		}
		// Ranking screens use request code 5001, distinct from the 9001 that GameHelper uses for
		// sign-in.
		assertEquals(5001, started.requestCode);
		return started.intent;
	}

	@Test
	public void showRankingOpensTheChosenScreen() throws Exception {
		send("showRankingSelector", "{}");
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals(Arrays.asList("High Score", "Number of Takumi", "Achievements", "Cancel"),
				Arrays.asList(items[0].toString(), items[1].toString(), items[2].toString(), items[3].toString()));

		Intent highScore = pickRanking(0);
		assertEquals(GamesClient.ACTION_SHOW_LEADERBOARD, highScore.getAction());
		assertEquals("HIKKOSHI_HIGH_SCORE", highScore.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
		assertEquals("NUMBER_OF_TAKUMI", pickRanking(1).getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
		assertEquals(GamesClient.ACTION_SHOW_ACHIEVEMENTS, pickRanking(2).getAction());
		// Cancel starts nothing, so pickRanking returns null.
		assertNull(pickRanking(3));
	}

	@Test
	public void sendIntScoreSubmitsToTheLeaderboard() throws Exception {
		// The score arrives as the string "1234" and is checked as the long 1234. submitScore
		// keeps only the highest value per leaderboard.
		send("sendIntScoreSelector", "{\"leaderBoardID\":\"HIKKOSHI_HIGH_SCORE\",\"score\":\"1234\"}");
		assertEquals(Long.valueOf(1234), gamesClient().getBestScore("HIKKOSHI_HIGH_SCORE"));
		// Scores go only to the named leaderboard, so the other one has no entry.
		assertNull(gamesClient().getBestScore("NUMBER_OF_TAKUMI"));
	}

	@Test
	public void sendAchievementUnlocksOnlyWhenComplete() throws Exception {
		// Only 100 percent unlocks: "half" at 50 stays locked while "full" at 100 is unlocked.
		send("sendAchievementSelector", "{\"achievementID\":\"half\",\"percentComplete\":\"50\"}");
		send("sendAchievementSelector", "{\"achievementID\":\"full\",\"percentComplete\":\"100\"}");
		assertFalse(gamesClient().isUnlocked("half"));
		assertTrue(gamesClient().isUnlocked("full"));
	}

	@Test
	public void showAdAdmobShowsABannerThatFollowsTheActivity() throws Exception {
		// Clears earlier logs so the failure line found below comes from this ad's load.
		ShadowLog.clear();
		send("showAdSelector", "{\"adType\":\"admob\",\"unitID\":\"unit-1\"}");
		LinearLayout layout = (LinearLayout) adLayout();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, layout.getGravity());
		AdView adView = (AdView) layout.getChildAt(0);
		assertEquals("unit-1", adView.getAdUnitId());
		assertEquals(AdSize.BANNER, adView.getAdSize());
		// AdView's loadAd always reports a network error to its listener, which is expected to log
		// onAdFailedToLoad() under the tag ADMOB.
		assertTrue(ShadowLog.getLogsForTag("ADMOB").stream()
				.anyMatch(log -> log.msg.equals("onAdFailedToLoad()")));

		// Pause and resume are forwarded to the banner, and destroying the activity destroys it.
		controller.pause();
		assertTrue(adView.isPaused());
		controller.resume();
		assertFalse(adView.isPaused());
		controller.pause().stop().destroy();
		assertTrue(adView.isDestroyed());
	}

	@Test
	public void showAdNendLoadsItsSpotAndOtherTypesAddNothing() throws Exception {
		send("showAdSelector", "{\"adType\":\"nend\",\"nendID\":\"key-1\",\"spotID\":\"123\"}");
		NendAdView nend = (NendAdView) adLayout().getChildAt(0);
		// The spotID arrives as the string "123" and is expected as the int 123.
		assertEquals(123, nend.getSpotId());
		assertEquals("key-1", nend.getApiKey());
		assertTrue(nend.isLoadRequested());

		send("showAdSelector", "{\"adType\":\"other\"}");
		// An unknown ad type still adds a layout, but it is empty.
		assertEquals(0, adLayout().getChildCount());
	}
}
