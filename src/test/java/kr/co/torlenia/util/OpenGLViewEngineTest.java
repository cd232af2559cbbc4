/*
 * Starts MainActivity under Robolectric and checks that lifecycle steps and input reach the engine
 * as native calls recorded in ShadowOpenGLView.sent, each entry being the call name followed by
 * its arguments. Creation must come first, carrying the package versionCode. Pause, resume, a
 * touch and a back key follow, and destroy must also end the game loop thread.
 */
package kr.co.torlenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.torlenia.lovegostop.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpenGLViewEngineTest {

    static List<String> names() {
        List<String> names = new ArrayList<>();
        for(Object[] s : ShadowOpenGLView.sent) names.add((String) s[0]);
        return names;
    }

    /**
     * Newest recorded call; it throws on an empty list, so it is used only after setup has
     * recorded something.
     */
    static Object[] last() {
        return ShadowOpenGLView.sent.get(ShadowOpenGLView.sent.size() - 1);
    }

    @Test
    public void engineHearsTheActivity() throws Exception {
        ShadowOpenGLView.sent.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        assertArrayEquals(new Object[] {"nativeCreated", version}, ShadowOpenGLView.sent.get(0));
        assertEquals("nativeResume", last()[0]);

        controller.pause();
        assertEquals("nativePause", last()[0]);
        controller.resume();
        assertEquals("nativeResume", last()[0]);

        // The GL view is taken as the first child of the content frame's first child.
        OpenGLView gl = (OpenGLView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0)));
        // The touch may be recorded after dispatch returns, so the test polls up to 2 s for it
        // before asserting.
        long end = System.currentTimeMillis() + 2000;
        while(!"nativeOnTouchEvent".equals(last()[0]) && System.currentTimeMillis() < end) Thread.sleep(10);
        assertArrayEquals(new Object[] {"nativeOnTouchEvent", 10f, 20f, MotionEvent.ACTION_DOWN}, last());

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertArrayEquals(new Object[] {"nativeOnKeyEvent", KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN}, last());

        controller.pause().stop();
        Thread loop = OpenGLView.mThreadGame;
        // Polls up to 200 × 10 ms = 2 s for the loop thread to block in WAITING, then gives it
        // another 2 s after destroy to finish.
        for (int i = 0; i < 200 && loop.getState() != Thread.State.WAITING; i++) Thread.sleep(10);
        controller.destroy();
        assertEquals("nativeDestroy", last()[0]);
        loop.join(2000);
        assertFalse(loop.isAlive());
    }
}
