/*
 * Callback interface whose implementers receive an Android Message through handleMessage.
 */
package kr.co.torlenia.util;

import android.os.Message;

public interface MessageListener {
	public void handleMessage(Message msg);
}
