/*
 * Tests the Google Play Games sign-in, leaderboards, achievements and cloud save as MainActivity
 * handles them from the engine's numeric commands. Each test starts a fresh activity, runs its
 * startup work and clears the record of engine calls, so only calls the test causes are matched. A
 * sign-in that succeeds is answered with nativeMessage(0, 1), while a cancelled sign-in or a
 * sign-out gets (0, 0). The account comes from ShadowGoogleSignInClient.account. The one test that
 * nulls it restores it in a finally, so later tests can still sign in.
 */
package kr.co.torlenia.lovegostop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.ShadowGoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import kr.co.torlenia.util.Engine;
import kr.co.torlenia.util.OpenGLView;
import kr.co.torlenia.util.ShadowOpenGLView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * The toast text expected when a games command arrives without a signed-in account.
     */
    static final String NEED_SIGN_IN = "구글 플레이 서비스 로그인이 필요합니다.";
    MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after idle, so calls made during startup cannot satisfy a later check.
        ShadowOpenGLView.sent.clear();
    }

    /** Signs in as the engine asks at the start: message 0, answered with nativeMessage(0, 1). */
    void signIn() throws InterruptedException {
        Engine.send(0, 0);
        assertTrue(sent("nativeMessage", 0, 1));
        // With an account present, sign-in answers without a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Runs main-thread work until the engine got entry (the real client's sign-out answers from another thread). */
    static boolean sent(Object... entry) throws InterruptedException {
        // Up to 100 rounds of 20 ms, about two seconds, before it gives up and returns false.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Engine.indexOf(entry) >= 0)
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    Intent started() {
        // Each call takes the next activity started for a result off the queue.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cloudSaveThenLoad() throws Exception {
        signIn();
        // 0x2001 is 8193, the same code the engine later gets back with nativeRecvString. Saving
        // writes a text file and a non-empty image under files/snapshots.
        OpenGLView.javaMessageS(0x2001, "saved game", null);
        shadowOf(Looper.getMainLooper()).idle();
        File dir = new File(activity.getFilesDir(), "snapshots");
        assertTrue(new String(Files.readAllBytes(new File(dir, "saveGame.txt").toPath())).startsWith("Modified data at: "));
        assertTrue(new File(dir, "saveGame.png").length() > 0);

        // The local database is deleted first, and the saved text still comes back from the
        // snapshot.
        activity.deleteDatabase("gostopdata.db");
        Engine.send(0x2001, 0);
        assertTrue(sent("nativeRecvString", 8193, "saved game"));
        assertEquals("구글 드라이브에 저장된 내용을 불러왔습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudLoadWithNothingSaved() throws Exception {
        signIn();
        Engine.send(0x2001, 0);
        // With nothing saved, the engine still gets an answer, an empty string.
        assertTrue(sent("nativeRecvString", 8193, ""));
        assertEquals("구글 드라이브에 저장된 내용이 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaderboards() throws Exception {
        signIn();
        // Per the check below, the values 1 and 1234 show up as 1234 under the extra leaderboard_2
        // of the intent shown by 4101.
        OpenGLView.javaMessage(4100, new int[] {1}, new int[] {0, 1234});
        Engine.send(4101, 0);
        Intent shown = started();
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS, shown.getAction());
        assertEquals(1234L, shown.getLongExtra("leaderboard_2", 0));

        // Offline the leaderboards cannot be had, and nothing is shown.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, 4101 starts nothing.
        shadowOf(network).setActiveNetworkInfo(null);
        Engine.send(4101, 0);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void achievements() throws Exception {
        signIn();
        // Per the check below, argument 3 of 4102 shows up in the achievements screen as
        // achievement_04.
        Engine.send(4102, 3);
        Engine.send(0x1007, 0);
        Intent shown = started();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shown.getAction());
        assertEquals(Arrays.asList("achievement_04"), shown.getStringArrayListExtra("unlocked"));
    }

    @Test
    public void notSignedIn() throws Exception {
        Engine.send(4101, 0);
        assertEquals(NEED_SIGN_IN, ShadowToast.getTextOfLatestToast());
        // Reset, so that the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        Engine.send(0x1007, 0);
        assertEquals(NEED_SIGN_IN, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Engine.send(0x2001, 0);
        // Cloud load still answers the engine with an empty string when nobody is signed in.
        assertTrue(sent("nativeRecvString", 8193, ""));
    }

    @Test
    public void signOut() throws Exception {
        signIn();
        // Command 1 signs out, which is answered with nativeMessage(0, 0), clears the account and
        // shows a toast.
        Engine.send(1, 0);
        assertTrue(sent("nativeMessage", 0, 0));
        assertNull(activity.mSignedInAccount);
        assertEquals("로그아웃되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** Without an account the user is asked to sign in: cancelled it fails, signed in it succeeds. */
    @Test
    public void signInAsksTheUserWithoutAccount() throws Exception {
        // With no account, sign-in has to start the sign-in activity and wait for its result.
        ShadowGoogleSignInClient.account = null;
        try {
            Engine.send(0, 0);
            Intent ask = started();
            assertTrue(ask.getComponent().getClassName().endsWith("SignInHubActivity"));
            // The engine gets nothing while the sign-in activity is open.
            assertTrue(ShadowOpenGLView.sent.isEmpty());
            shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
            assertTrue(sent("nativeMessage", 0, 0));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A cancelled sign-in shows a dialog with the server_disconnect text.
            assertEquals(activity.getString(R.string.server_disconnect),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

            Engine.send(0, 0);
            ask = started();
            // The account is set before the result is delivered, so the OK result finds it.
            ShadowGoogleSignInClient.account = GoogleSignInAccount.createDefault();
            shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent());
            assertTrue(sent("nativeMessage", 0, 1));
        } finally {
            // Restored for the tests that follow.
            ShadowGoogleSignInClient.account = GoogleSignInAccount.createDefault();
        }
    }
}
