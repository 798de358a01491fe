/*
 * Stand-in for cocos2d-x's Cocos2dxActivity. The engine is not rebuilt here: this activity only
 * gives itself a content view, an empty frame where the engine's drawing surface would stand, so
 * that the layouts the game adds with addContentView lie over it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}
