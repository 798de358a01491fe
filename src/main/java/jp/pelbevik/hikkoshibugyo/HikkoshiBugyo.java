/*
 * Android activity hosting the Cocos2d-x game that serves its requests for dialogs, sharing,
 * links, ads and Google Play Games leaderboards, achievements and sign-in. The public Selector
 * methods each take a JSONObject whose values are read as strings through getJsonString. Methods
 * that report back build a small JSON text and pass it to sendCallback, which forwards it through
 * AndroidNDKHelper under a named callback. The GameHelper built in onCreate is shared by the
 * ranking, score, achievement and login methods. The lifecycle overrides forward start, stop and
 * activity results to that GameHelper, and pause, resume and destroy to any AdMob banner.
 */
package jp.pelbevik.hikkoshibugyo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.example.games.basegameutils.GameHelper;

import java.util.List;

import net.nend.android.NendAdView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class HikkoshiBugyo extends Cocos2dxActivity implements GameHelper.GameHelperListener {
	/**
	 * Static handle to the running instance, assigned in onCreate, so the UI-thread runnables and
	 * dialogs below can use it; it stays null until the first onCreate.
	 */
	static Activity me = null;
	// for admob.
	private AdView adView = null;
	// for google-plus.
	private GameHelper mHelper = null;
	
	static {
		// Runs once when the class loads, before any instance exists, so the native "game" library
		// is present before the Cocos2d-x activity starts.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("--------------", "onCreate---------------");
		super.onCreate(savedInstanceState);
		// Set before the NDK receiver and GameHelper are wired up, so anything they trigger can
		// already reach the activity through the static handle.
		me = this;
		
		AndroidNDKHelper.SetNDKReciever(this);
		mHelper = new GameHelper(this);
		// The activity itself is the listener, so sign-in outcomes arrive in onSignInSucceeded and
		// onSignInFailed.
		mHelper.setup(this);
	}
	
	private String getJsonString(JSONObject prms, String name) {
		// A missing key or non-string value is caught below and yields this empty string instead
		// of an exception.
		String str = "";
		try {
			str = prms.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	private int getJsonStringToInt(JSONObject prms, String name) {
		String str = getJsonString(prms, name);
		// An empty or non-numeric string, as from a missing key, makes parseInt throw
		// NumberFormatException, which is not caught here.
		return Integer.parseInt(str);
	}

	/********************************************************
	 * PM - isGotApplication.
	 ********************************************************/
	public void isGotApplicationSelector(JSONObject prms) {
		String packageName = getJsonString(prms, "packageName");
		int installed = 0;
		// The list is scanned for an exact package-name match; a missing packageName is the empty
		// string, matches nothing and reports 0.
		List<ApplicationInfo> appInfoList = getPackageManager().getInstalledApplications(PackageManager.GET_ACTIVITIES);
		for ( ApplicationInfo appInfo : appInfoList ) {
			if ( packageName.equals(appInfo.packageName) ) {
				// Stops at the first match; the reply only needs 0 or 1.
				installed = 1;
				break;
			}
		}
		// "{\"installed\":1}"
		String jsonStr = "{\"installed\":" + installed + "}";
		sendCallback( jsonStr, "isGotApplicationCallback" );
	}
  
	/********************************************************
	 * PM - Show Alert Box.
	 ********************************************************/
	public void alertSelector(JSONObject prms) {
		String message = getJsonString(prms, "message");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(message);  
	 
		// Only the positive button reports back, always with index 0.
		alertDialogBuilder.setPositiveButton("O K", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int buttonIndex = 0;
				String jsonStr = "{\"buttonIndex\":" + buttonIndex + "}";
				sendCallback( jsonStr, "alertSelectedCallback" );
			}
		});  
		// Not cancelable, so the dialog can only close through the button, and a tap always
		// produces the callback.
		alertDialogBuilder.setCancelable(false);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/********************************************************
	 * PM - Share.
	 ********************************************************/
	public void shareTextSelector(JSONObject prms) {
		String message = getJsonString(prms, "message");
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

		intent.setType("text/plain");
		// Wraps the send intent in a chooser so the user picks the target app each time.
		startActivity( Intent.createChooser(intent, "Select") );
	}

	/********************************************************
	 * PM - Open URL.
	 ********************************************************/
	public void openUrlSelector(JSONObject prms) {
		String path = getJsonString(prms, "path");

		// No scheme check is made; whatever app handles the parsed URI opens it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( path ) );
		startActivity(intent);
	}

	/********************************************************
	 * PM - Ranking.
	 ********************************************************/
	public void showRankingSelector(JSONObject prms) {
		// Builds and shows the dialog on the UI thread, since this request may arrive on another
		// thread.
		me.runOnUiThread( new Runnable() {  
			public void run( ) {  
				final String[] item = { me.getString(R.string.play_services_leaderboard_score1), 
										me.getString(R.string.play_services_leaderboard_takumi), 
										me.getString(R.string.play_services_achievements), 
										me.getString(R.string.play_services_cancel) };
				AlertDialog.Builder builder = new AlertDialog.Builder( me );
				// ダイアログのタイトルの設定
				builder.setTitle( "Select" ); 
				// りストの項目を決める
				builder.setItems( item, new DialogInterface.OnClickListener( ) {
					public void onClick(DialogInterface dialog, int which) { 
						// Indices follow the item array: 0 high-score board, 1 takumi board, 2
						// achievements; 3 (cancel) matches no branch and just closes the list.
						if ( which == 0 ) {
							Log.i("TEST-------", "SHOW LEADER BOARD!");
			        		// Request code 5001 is shared by all three screens; their results
			        		// reach onActivityResult, which passes them to the GameHelper.
			        		me.startActivityForResult( mHelper.getGamesClient().getLeaderboardIntent( me.getString(R.string.leaderboard_hikkoshi_high_score) ), 5001);
						} else if ( which == 1 ) {
							Log.i("TEST-------", "SHOW LEADER BOARD!");
			        		me.startActivityForResult( mHelper.getGamesClient().getLeaderboardIntent( me.getString(R.string.leaderboard_number_of_takumi) ), 5001);
						} else if ( which == 2 ) {
							Log.i("TEST-------", "SHOW ACHIEVEMENTS!");
			        		me.startActivityForResult( mHelper.getGamesClient().getAchievementsIntent(), 5001);
						}
					}
		        } );
		        builder.setCancelable( true );
			    AlertDialog alert = builder.create( );
			    alert.show( );
			}
		});
	}

	/********************************************************
	 * PM - GameCenter Login.
	 ********************************************************/
	public void gameCenterLoginSelector(JSONObject prms) {
		me.runOnUiThread( new Runnable() {  
			public void run( ) {  
				Log.i("TEST-------", "LOG IN!");
				// The outcome is reported later through onSignInSucceeded or onSignInFailed, not
				// here.
				mHelper.beginUserInitiatedSignIn();
            }  
        });
	}

	/********************************************************
	 * PM - isGameCenterLogin.
	 ********************************************************/
	public void isGameCenterLoginSelector(JSONObject prms) {
		Log.i("-------------", "isGameCenterLoginSelector");
		// Encodes the current sign-in state as 1 or 0, for example {"isLogin":1} when signed in.
		String jsonStr = "{\"isLogin\":" + ((mHelper.isSignedIn())?1:0) + "}";
		sendCallback( jsonStr, "isGameCenterLoginCallback" );
	}
	
	/********************************************************
	 * PM - Send Int Score.
	 ********************************************************/
	public void sendIntScoreSelector(JSONObject prms) {
		String leaderBoardID = getJsonString(prms, "leaderBoardID");
		// The score arrives as text, so "1200" is parsed to 1200 before submission.
		int score = getJsonStringToInt(prms, "score");
		Log.i("TEST--------------", "スコア送信:" + leaderBoardID + "  / " + score);
		mHelper.getGamesClient().submitScore( leaderBoardID, score );
	}
  
	/********************************************************
	 * PM - Send achievement
	 ********************************************************/
	public void sendAchievementSelector(JSONObject prms) {
		String achievementID = getJsonString(prms, "achievementID");
		String perStr = getJsonString(prms, "percentComplete");
		Log.i("TEST-----------", "Achievement:" + achievementID + "/" + perStr);
		// Float.valueOf throws NumberFormatException for an empty or non-numeric value.
		float per = Float.valueOf(perStr);
		// Only full completion unlocks: "99.5" does nothing, "100" or above unlocks; partial
		// progress is not reported.
		if ( per >= 100.0f ) {
			mHelper.getGamesClient().unlockAchievement( achievementID );
		}
	}
	

	/********************************************************
	 * PM - ShowAd.
	 ********************************************************/
	public void showAdSelector(JSONObject prms) {
		String adType = getJsonString(prms, "adType");

		// Each call adds a new full-screen layout over the content; its gravity places the banner
		// at bottom center.
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// An unknown adType still leaves an empty layout added and loads nothing.
		if ( adType.equals("nend") ) {
			// Nend ID.
			String nendID = getJsonString(prms, "nendID");
			int spotID = getJsonStringToInt(prms, "spotID");
			
			// The Nend view is not kept in a field, so the lifecycle methods below do not pause,
			// resume or destroy it.
			NendAdView nendAdView = new NendAdView(this.getApplicationContext(), spotID, nendID);
			layout.addView(nendAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			nendAdView.loadAd();
		} else if ( adType.equals("admob") ) {
			String unitID = getJsonString(prms, "unitID");
			
			// Kept in a field so onPause, onResume and onDestroy can manage it; a second admob
			// call replaces the reference.
			adView = new AdView(this);
			adView.setAdUnitId(unitID);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdOpened() {
					Log.i("ADMOB", "onAdOpened()");
				}
				@Override
				public void onAdFailedToLoad( int errorCode) {
					Log.i("ADMOB", "onAdFailedToLoad()");
				}
			});
			layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	private void sendCallback(String jsonStr,String callbackStr) {
		JSONObject prmsToSend = null;
		try {
			// If parsing fails, the stack trace is printed and null is forwarded as the
			// parameters.
			prmsToSend = new JSONObject( jsonStr );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters(callbackStr, prmsToSend);
	}

	@Override
	public void onSignInFailed() {
		Log.i("TEST--------------","Ranking サインイン失敗");
		String jsonStr = "{\"isLogin\":0}";
		// Sign-in results use gameCenterLogin2Callback, separate from the poll answered by
		// isGameCenterLoginSelector.
		sendCallback( jsonStr, "gameCenterLogin2Callback" );
	}

	@Override
	public void onSignInSucceeded() {
		Log.i("TEST--------------","Ranking サインイン成功");
		String jsonStr = "{\"isLogin\":1}";
		sendCallback( jsonStr, "gameCenterLogin2Callback" );
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        mHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHelper.onStop();
    }
    
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Every result is forwarded, including the 5001 requests from the ranking dialog.
        mHelper.onActivityResult(request, response, data);
    }

	@Override
	public void onPause() {
		if (adView != null) {
			// The banner is paused before the superclass pause and, in onResume, resumed only
			// after the superclass resume.
			adView.pause();
		}
		
		// Don't forget to call the super method.
		super.onPause();
	}

	@Override
	public void onResume() {
		// Dont' forget to call the super method.
		super.onResume();

		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			// The banner is destroyed before the superclass teardown; without an AdMob banner
			// there is nothing to release.
			adView.destroy();
		}

		super.onDestroy();
	}
}
