/*
 * Drives sound effects and music through Engine.send and reads the results from Robolectric's
 * SoundPool and MediaPlayer shadows. Each of 36 effects plays its own raw resource, and 65540
 * changes the volume of later effects. 65538 starts the looping music, 65537 and 65539 pause it,
 * and the activity lifecycle pauses, restarts and finally releases it.
 */
package kr.co.torlenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import kr.co.torlenia.lovegostop.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void engineDrivesSoundsAndMusic() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the shadow player a 1000 ms duration for b0000's resource URI so that source can
        // be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + controller.get().getPackageName() + "/" + R.raw.b0000), new ShadowMediaPlayer.MediaInfo(1000, 0));

        OpenGLView.javaMessage(-4, null, null);
        ShadowSoundPool pool = shadowOf(OpenGLView.getSound().pool);
        // Index i must play f0000 + i, so the test relies on the 36 raw ids being consecutive.
        for(int i = 0; i < 36; i++) {
            Engine.send(65536, i);
            assertTrue(pool.wasResourcePlayed(R.raw.f0000 + i));
        }
        Engine.send(65540, 1);
        Engine.send(65536, 3);
        Engine.send(65540, 2);
        Engine.send(65536, 3);
        // Playbacks of f0003 in order: index 0 comes from the loop, 1 follows 65540 with 1 at
        // volume 0.5, and 2 follows 65540 with 2 at 1.0.
        assertEquals(0.5f, pool.getResourcePlaybacks(R.raw.f0003).get(1).leftVolume, 0f);
        assertEquals(1.0f, pool.getResourcePlaybacks(R.raw.f0003).get(2).leftVolume, 0f);

        MediaPlayer music = OpenGLView.Bgm[0].music;
        ShadowMediaPlayer player = shadowOf(music);
        assertEquals(R.raw.b0000, player.getSourceResId());
        assertTrue(music.isLooping());
        assertEquals(State.PREPARED, player.getState());
        Engine.send(65538, 0);
        assertEquals(State.STARTED, player.getState());
        Engine.send(65537, 0);
        assertEquals(State.PAUSED, player.getState());
        assertEquals(0, music.getCurrentPosition());
        Engine.send(65538, 0);
        Engine.send(65539, 0);
        assertEquals(State.PAUSED, player.getState());
        // Music the engine paused stays paused across an activity pause and resume, unlike the
        // playing music below.
        controller.pause().resume();
        assertEquals(State.PAUSED, player.getState());

        Engine.send(65538, 0);
        controller.pause();
        assertEquals(State.PAUSED, player.getState());
        controller.resume();
        assertEquals(State.STARTED, player.getState());

        controller.pause().stop().destroy();
        assertEquals(State.END, player.getState());
    }
}
