package kr.co.torlenia.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the main looper that hands each message to the listener it was made with.
 */
public class GameHandler extends Handler {
	MessageListener listener;

	public GameHandler(MessageListener listener) {
		// Bound to the main looper, so the listener runs on the UI thread whatever thread sends
		// the message.
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.handleMessage(msg);
	}
}
