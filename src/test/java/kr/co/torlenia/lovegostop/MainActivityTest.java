/*
 * Tests MainActivity's screen setup and how it reacts to engine commands: the exit confirmation,
 * the exit overlay with its banner, the web banner, sharing and opening a page. Commands go in
 * through Engine.send, which also runs posted main-looper work. The results are read from the view
 * tree under gameView, from dialogs, from started intents and from the recorded engine calls. The
 * helpers views and find walk the whole tree depth first, so a check finds a view at any nesting
 * depth.
 */
package kr.co.torlenia.lovegostop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kr.co.torlenia.util.Engine;
import kr.co.torlenia.util.ShadowOpenGLView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The intent may be null, and setup drives the activity all the way through creation to
     * resumed.
     */
    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Every view under the root, depth first, printed as an indented tree when show is set. */
    static List<View> views(View root, String indent, StringBuilder show) {
        List<View> all = new ArrayList<>();
        // The root is added before its children, and children follow in index order, which gives a
        // pre-order list.
        all.add(root);
        // Width and height are the laid-out sizes, so they read 0 for views that have not been
        // laid out yet.
        show.append(indent).append(root.getClass().getSimpleName()).append(' ')
                .append(root.getWidth()).append('x').append(root.getHeight()).append('\n');
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                all.addAll(views(((ViewGroup) root).getChildAt(i), indent + "  ", show));
        return all;
    }

    @Test
    public void startsFullScreenLandscapeWithBothLayers() {
        MainActivity activity = start(null);
        StringBuilder tree = new StringBuilder();
        List<View> all = views(activity.getWindow().getDecorView(), "", tree);
        // The tree is only printed, to help when a check fails, and no assertion reads it.
        System.out.print(tree);

        assertTrue(all.contains(activity.glView) && all.contains(activity.gameView));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The back key is consumed, since onKeyDown returns true.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void exitConfirmDialogFinishes() {
        MainActivity activity = start(null);
        // Argument 1 of command 4096 shows a confirm dialog, while argument 0 shows the overlay in
        // gameView.
        Engine.send(4096, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The finish lands only once the main looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View v : views(root, "", new StringBuilder())) if (type.isInstance(v)) found.add(type.cast(v));
        return found;
    }

    @Test
    public void exitOverlayCloseResumesTheGameAndExitFinishes() {
        MainActivity activity = start(null);
        Engine.send(4096, 0);
        // The buttons are collected before any click. Per the checks, the first one closes the
        // overlay and the second one finishes the activity.
        List<Button> buttons = find(activity.gameView, Button.class);
        assertEquals(1, find(activity.gameView, AdView.class).size());
        // Showing the overlay pauses the engine.
        assertTrue(Engine.indexOf("nativePause") >= 0);

        // Cleared, so the resume check below only counts the close.
        ShadowOpenGLView.sent.clear();
        buttons.get(0).performClick();
        assertTrue(find(activity.gameView, Button.class).isEmpty());
        // Closing the overlay resumes the engine and sends nativeMessage(-1, 0).
        assertTrue(Engine.indexOf("nativeResume") >= 0 && Engine.indexOf("nativeMessage", -1, 0) >= 0);
        assertFalse(activity.isFinishing());

        Engine.send(4096, 0);
        find(activity.gameView, Button.class).get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webBannerShowsFromTheSecondRunAndCloses() {
        MainActivity activity = start(null);
        // The first -3 shows no banner, and only the second does.
        Engine.send(-3, 0);
        assertTrue(find(activity.gameView, WebView.class).isEmpty());

        Engine.send(-3, 0);
        WebView banner = find(activity.gameView, WebView.class).get(0);
        assertTrue(shadowOf(banner).getLastLoadedUrl().contains("gameid=lovegostop"));
        // A link that no app opens leaves the banner as it is.
        shadowOf(activity.getApplication()).checkActivities(true);
        WebViewClient client = shadowOf(banner).getWebViewClient();
        // A true return means the WebView does not load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(banner, "nosuchapp://open"));
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the banner removes every child of gameView and resumes the engine.
        closeWebBanner(activity);
        assertEquals(0, activity.gameView.getChildCount());
        assertTrue(Engine.indexOf("nativeResume") >= 0);

        // The page finishing after the banner was closed leaves the game running.
        ShadowOpenGLView.sent.clear();
        // A late onPageFinished must not pause the engine again.
        client.onPageFinished(banner, banner.getUrl());
        assertEquals(-1, Engine.indexOf("nativePause"));
    }

    static void closeWebBanner(MainActivity activity) {
        ImageButton close = find(activity.gameView, ImageButton.class).get(0);
        long now = SystemClock.uptimeMillis();
        // Per the checks after it, one ACTION_UP at (0, 0), with no down before it, closes the
        // banner.
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void exitOverlayShowsAgainAfterTheWebBannerOverItCloses() {
        MainActivity activity = start(null);
        // The first -3 only counts a run. Then the overlay opens, and the second -3 puts the
        // banner over it. Closing the banner clears both.
        Engine.send(-3, 0);
        Engine.send(4096, 0);
        Engine.send(-3, 0);
        closeWebBanner(activity);
        assertEquals(0, activity.gameView.getChildCount());

        Engine.send(4096, 0);
        // The overlay opened again still carries its banner ad.
        assertEquals(1, find(activity.gameView, AdView.class).size());
    }

    @Test
    public void shareOpensAChooserAndTheOtherMessageOpensThePage() {
        MainActivity activity = start(null);
        // 4112 starts a chooser around a share intent whose text holds the post.php link.
        Engine.send(4112, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("post.php"));

        // 100 opens the page itself with ACTION_VIEW.
        Engine.send(100, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://share.example/and/gostop/post.php", page.getDataString());
    }
}
