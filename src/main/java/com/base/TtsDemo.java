/*
 * Single-use speech helper. The constructor starts the engine asynchronously, and the text is
 * spoken either at once by say or later by onInit, depending on whether the engine is ready. The
 * engine shuts down after the utterance ends or fails, or right away if init fails, so each
 * instance speaks at most once.
 */
package com.base;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

/**
 * 语音播报：每次 new 一个，say 的内容在引擎准备好后播报，播完释放引擎
 */
public class TtsDemo implements TextToSpeech.OnInitListener {
	private TextToSpeech tts;
	private String text;
	private boolean ready;

	public TtsDemo(Context context) {
		// Uses the application context, so the engine does not keep an activity alive.
		tts = new TextToSpeech(context.getApplicationContext(), this);
	}

	public void say(String text) {
		// Only the latest text is kept: if say is called twice before init, only the second text
		// is spoken.
		this.text = text;
		if (ready) {
			speak();
		}
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS) {
			tts.shutdown();
			return;
		}
		tts.setLanguage(Locale.CHINESE);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				tts.shutdown();
			}

			@Override
			public void onError(String utteranceId) {
				tts.shutdown();
			}
		});
		ready = true;
		if (text != null) {
			speak();
		}
	}

	@SuppressWarnings("deprecation")
	private void speak() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The utterance id is what makes the progress listener's onDone and onError run, and those
		// are what shut the engine down.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "say");
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}
}
