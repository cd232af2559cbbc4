/*
 * Four static log methods, one per level, each taking a tag and a message string; their bodies are
 * empty.
 */
package kr.co.torlenia.util;

public abstract class Logger2 {

	public static final void logInfo(String tag, String msg) {}

	public static final void logDebug(String tag, String msg) {}

	public static final void logWarning(String tag, String msg) {}

	public static final void logError(String tag, String msg) {}

}
