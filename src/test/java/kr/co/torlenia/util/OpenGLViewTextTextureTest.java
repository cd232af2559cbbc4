/*
 * Sets up text drawing through javaTextTexture's numbered calls and draws "MM". It then checks the
 * PNG that nativeByteMessage sends back under code 4099: it must be 128 pixels wide, with an empty
 * left half and ink in the right quarter.
 */
package kr.co.torlenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import kr.co.torlenia.lovegostop.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenGLViewTextTextureTest {

    /**
     * Counts pixels of nonzero alpha in columns x0 to x1 − 1 over the whole height; drawn(bmp, 96,
     * 128) covers the last 32 of 128 columns.
     */
    static int drawn(Bitmap bmp, int x0, int x1) {
        int n = 0;
        for(int x = x0; x < x1; x++)
            for(int y = 0; y < bmp.getHeight(); y++)
                if(Color.alpha(bmp.getPixel(x, y)) != 0) n++;
        return n;
    }

    @Test
    public void rightAlignedTextBecomesPng() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Cleared after setup so the PNG is the last recorded call.
        ShadowOpenGLView.sent.clear();

        // The 128 passed here is the width the decoded PNG must have.
        assertEquals(1, OpenGLView.javaTextTexture(4096, null, new int[] {128, 32}));
        OpenGLView.javaTextTexture(4097, null, new int[] {24});
        OpenGLView.javaTextTexture(4098, null, new int[] {255, 255, 0, 0});
        OpenGLView.javaTextTexture(1, "default", null);
        OpenGLView.javaTextTexture(4100, null, new int[] {200});
        OpenGLView.javaTextTexture(4101, null, new int[] {255, 0, 0, 255});
        assertTrue(OpenGLView.javaTextTexture(0, "MM", new int[] {0, 0, 0x20, 1, 0}) > 24);
        OpenGLView.javaTextTexture(4099, null, null);

        Object[] png = ShadowOpenGLView.sent.get(ShadowOpenGLView.sent.size() - 1);
        assertEquals("nativeByteMessage", png[0]);
        assertEquals(4099, png[1]);
        Bitmap bmp = BitmapFactory.decodeByteArray((byte[]) png[2], 0, ((byte[]) png[2]).length);
        assertEquals(128, bmp.getWidth());
        assertEquals(0, drawn(bmp, 0, 64));
        assertTrue(drawn(bmp, 96, 128) > 50);
    }
}
