/*
 * Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechRecognizer (the SDK, its microphone capture
 * and its cloud dictation are not available here). The system property "zenmelia.speech.text"
 * stands in for what the user says: startListening reports it on the main looper as
 * onBeginOfSpeech, one final dictation result and onEndOfSpeech, or, when the property is unset or
 * empty, as onError("没有说话").
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {

	public static final String SPEECH_TEXT_PROPERTY = "zenmelia.speech.text";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> mParams = new HashMap<String, String>();

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return recognizer;
	}

	public void setParameter(String key, String value) {
		// Parameters are stored but never read in this stub, so settings such as language or
		// result type change nothing, unlike MSC, which applies them to the session.
		mParams.put(key, value);
	}

	public void startListening(final RecognizerListener listener) {
		final String text = System.getProperty(SPEECH_TEXT_PROPERTY);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(text)) {
					listener.onError(new SpeechError("没有说话"));
					return;
				}
				listener.onBeginOfSpeech();
				listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":"
						+ JSONObject.quote(text) + ",\"sc\":0}]}]}"), true);
				listener.onEndOfSpeech();
			}
		});
	}
}
