// Stand-in for the native game engine native-lib (engine and renderer, not rebuilt): a Robolectric
// shadow of OpenGLView's native methods. It keeps what the engine was sent, in order, answers 0,
// plays no game and calls nothing back. Registered in src/test/resources/robolectric.properties;
// it extends Robolectric's shadow of GLSurfaceView, as a View's shadow must follow its class's parents.
package kr.co.torlenia.util;

import android.content.res.AssetManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(OpenGLView.class)
public class ShadowOpenGLView extends ShadowGLSurfaceView {

    /** What the engine was sent, e.g. {"nativeMessage", 4098, 1}; per-frame calls are not kept. */
    public static final List<Object[]> sent = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void nativeCreated(AssetManager assets, int ver) {
        // Each new view starts a new engine, whose record starts here.
        sent.clear();
        sent.add(new Object[] {"nativeCreated", ver});
    }

    @Implementation
    protected static void nativeSurfaceCreated() {
        sent.add(new Object[] {"nativeSurfaceCreated"});
    }

    @Implementation
    protected static void nativeSurfaceChanged(int w, int h) {
        sent.add(new Object[] {"nativeSurfaceChanged", w, h});
    }

    @Implementation
    protected static void nativeDrawFrame() {
    }

    @Implementation
    protected static void nativeUpdate() {
    }

    @Implementation
    protected static int nativeMessage(int cmd, int param) {
        sent.add(new Object[] {"nativeMessage", cmd, param});
        return 0;
    }

    @Implementation
    protected static int nativeByteMessage(int cmd, byte[] param) {
        sent.add(new Object[] {"nativeByteMessage", cmd, param});
        return 0;
    }

    @Implementation
    protected static void nativeOnTouchEvent(float x, float y, int action) {
        sent.add(new Object[] {"nativeOnTouchEvent", x, y, action});
    }

    @Implementation
    protected static void nativeOnKeyEvent(int keyCode, int action) {
        sent.add(new Object[] {"nativeOnKeyEvent", keyCode, action});
    }

    @Implementation
    protected static void nativeResume() {
        sent.add(new Object[] {"nativeResume"});
    }

    @Implementation
    protected static void nativePause() {
        sent.add(new Object[] {"nativePause"});
    }

    @Implementation
    protected static void nativeDestroy() {
        sent.add(new Object[] {"nativeDestroy"});
    }

    @Implementation
    protected static void nativeRecvString(int num, String str) {
        sent.add(new Object[] {"nativeRecvString", num, str});
    }
}
