/*
 * Stand-in for the Play Games sample's GameHelper. Google Play Games sign-in is a service that is
 * not rebuilt here: the sign-in screen is an intent started for result, whose RESULT_OK signs the
 * player in, and the connection follows the activity's start and stop.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;

public class GameHelper {
	/** What the activity is told of sign-in. */
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
	private static final int RC_SIGN_IN = 9001;

	private Activity activity;
	private GameHelperListener listener = null;
	private final GamesClient gamesClient = new GamesClient();
	private boolean signedIn = false;
	private boolean connected = false;

	public GameHelper(Activity activity) {
		this.activity = activity;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public void beginUserInitiatedSignIn() {
		activity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_SIGN_IN);
	}

	public void onActivityResult(int request, int response, Intent data) {
		if (request != RC_SIGN_IN) {
			return;
		}
		if (response == Activity.RESULT_OK) {
			signedIn = true;
			connected = true;
			listener.onSignInSucceeded();
		} else {
			listener.onSignInFailed();
		}
	}

	public boolean isSignedIn() {
		return signedIn && connected;
	}

	public void onStart(Activity activity) {
		this.activity = activity;
		connected = true;
	}

	public void onStop() {
		connected = false;
	}
}
