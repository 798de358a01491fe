/*
 * Stand-in for the EasyNDK bridge between the native game and its Java activity, written for
 * this project. The native side calls ReceiveMessageWithParameters with a method name and its
 * parameters, and the bridge calls the receiver's method of that name on the UI thread. Messages
 * the activity sends back go to the listener that the native side registers.
 */
package com.easyndk.classes;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class AndroidNDKHelper {
	/** The native side's end of the bridge: it dispatches each message by its name. */
	public interface NativeListener {
		void onMessage(String methodName, JSONObject params);
	}

	private static Object receiver = null;
	private static NativeListener nativeListener = null;

	public static void SetNDKReciever(Object receiver) {
		AndroidNDKHelper.receiver = receiver;
	}

	public static void SetNativeListener(NativeListener listener) {
		nativeListener = listener;
	}

	/** Called by the native side: runs the receiver's methodName(JSONObject) on the UI thread. */
	public static void ReceiveMessageWithParameters(final String methodName, final JSONObject params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					receiver.getClass().getMethod(methodName, JSONObject.class).invoke(receiver, params);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException("Cannot call " + methodName, e);
				}
			}
		});
	}

	/** Sends a message to the native side, which calls its method named methodName. */
	public static void SendMessageWithParameters(String methodName, JSONObject params) {
		if (nativeListener != null) {
			nativeListener.onMessage(methodName, params);
		}
	}
}
