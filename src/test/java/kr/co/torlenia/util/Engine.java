package kr.co.torlenia.util;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

/** Drives the game as the engine does, and reads what the engine's stand-in was sent. */
public class Engine {

    /** Sends cmd with one argument through OpenGLView.javaMessage and runs what that posted. */
    public static void send(int cmd, int arg) {
        OpenGLView.javaMessage(cmd, new int[] {arg}, new int[] {0});
        // Runs what javaMessage posted to the main looper, so the calls it makes to the engine are
        // recorded before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the call stands in what the engine was sent, or -1. */
    public static int indexOf(Object... call) {
        // A call matches only when its name and every argument are equal, in order.
        for (int i = 0; i < ShadowOpenGLView.sent.size(); i++)
            if (Arrays.equals(ShadowOpenGLView.sent.get(i), call))
                return i;
        return -1;
    }
}
