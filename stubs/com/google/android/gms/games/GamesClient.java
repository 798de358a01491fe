/*
 * Stand-in for Google Play Games' GamesClient. The service is not rebuilt here: its screens are
 * intents, and scores and achievements are kept in memory.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient {
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	private final Map<String, Long> bestScores = new HashMap<String, Long>();
	private final Set<String> unlocked = new HashSet<String>();

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public void submitScore(String leaderboardId, long score) {
		Long best = bestScores.get(leaderboardId);
		if (best == null || score > best) {
			bestScores.put(leaderboardId, score);
		}
	}

	/** The best score submitted to the leaderboard, or null when none was. */
	public Long getBestScore(String leaderboardId) {
		return bestScores.get(leaderboardId);
	}

	public void unlockAchievement(String achievementId) {
		unlocked.add(achievementId);
	}

	public boolean isUnlocked(String achievementId) {
		return unlocked.contains(achievementId);
	}
}
