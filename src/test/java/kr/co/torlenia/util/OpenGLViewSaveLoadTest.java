/*
 * Checks saving and loading game text through OpenGLView messages with code 0x2001, which is 8193.
 * A save is queued on the main handler and runs when the main looper idles, and a load answers
 * with nativeRecvString carrying the stored text. With nothing stored the answer is empty, and
 * AES-encrypted, Base64-encoded data from older stores is still read back.
 */
package kr.co.torlenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kr.co.torlenia.lovegostop.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenGLViewSaveLoadTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowOpenGLView.sent.clear();
    }

    /**
     * Requests a load, runs the main looper until idle so posted work completes, and returns the
     * newest recorded call as the answer.
     */
    Object[] loaded() {
        OpenGLView.javaMessage(0x2001, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowOpenGLView.sent.get(ShadowOpenGLView.sent.size() - 1);
    }

    /**
     * Cipher.getInstance("AES") uses the provider's default mode and padding, and the key's bytes
     * must number 16, 24 or 32; the 16-character id below gives a 16-byte key.
     */
    static String ecb(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.DEFAULT);
    }

    @Test
    public void saveThenLoad() {
        String data = "gold=100|level=3";
        OpenGLView.javaMessageS(0x2001, data, null);
        // Until the looper runs, the save sits on the handler as message 3 with the data as its
        // obj.
        assertTrue(OpenGLView.mMainHandler.hasMessages(3, data));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OpenGLView.chkDB(0));
        assertArrayEquals(new Object[] {"nativeRecvString", 8193, data}, loaded());

        OpenGLView.javaMessageS(0x2001, "second", null);
        assertArrayEquals(new Object[] {"nativeRecvString", 8193, "second"}, loaded());
    }

    @Test
    public void olderFormatsAndNothing() throws Exception {
        assertArrayEquals(new Object[] {"nativeRecvString", 8193, ""}, loaded());

        String androidId = "0123456789abcdef";
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        activity.getSharedPreferences("gostopdata", 0).edit()
                .putString("gamedata", ecb(androidId, "from prefs")).commit();
        assertArrayEquals(new Object[] {"nativeRecvString", 8193, "from prefs"}, loaded());

        ContentValues row = new ContentValues();
        row.put("_id", 0);
        // The prefs entry from above is still present, yet the load returns this saveGamedata row,
        // so the row is read first.
        row.put("Data", ecb(activity.getString(R.string.device_id), "from 2021"));
        OpenGLView.DbHelper helper = new OpenGLView.DbHelper(activity, 0);
        helper.getWritableDatabase().insert("saveGamedata", null, row);
        helper.close();
        assertArrayEquals(new Object[] {"nativeRecvString", 8193, "from 2021"}, loaded());
    }
}
