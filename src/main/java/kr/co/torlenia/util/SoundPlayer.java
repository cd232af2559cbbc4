/*
 * Loads and plays effect sounds and one looping music track. init has to run before loadSound,
 * because loadSound uses the pool and the activity that init stores. playSound does nothing until
 * then, and it also does nothing for an id that was never loaded. Each id maps to a SoundPool
 * sample id in a sparse array, and every effect plays at the one shared volume. After release
 * nulls both players, playSound and the music calls return without acting until a new init or
 * loadMusic.
 */
package kr.co.torlenia.util;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the short sound effects through a SoundPool, or one looping music track through a
 * MediaPlayer.
 */
public class SoundPlayer {

    private Activity mActivity;
    SoundPool pool;
    private final SparseIntArray sounds = new SparseIntArray();
    private float volume = 1.0f;
    MediaPlayer music;

    public void init(Activity activity) {
        mActivity = activity;
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // At most eight effect streams can sound at once from this pool.
        pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build();
    }

    public void loadSound(int id, int resId) {
        // Loading under an id that is already used replaces its mapping with the new sample id.
        sounds.put(id, pool.load(mActivity, resId, 1));
    }

    public void playSound(int id) {
        if(pool == null || sounds.indexOfKey(id) < 0) return;
        // Left and right take the same volume, with priority 1, no repeat (0) and normal rate 1.0.
        pool.play(sounds.get(id), volume, volume, 1, 0, 1.0f);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void loadMusic(Activity activity, int resId) {
        music = MediaPlayer.create(activity, resId);
        // MediaPlayer.create returns null when no player can be made, and the null checks in the
        // other music calls rely on that.
        if(music != null) music.setLooping(true);
    }

    public void playMusic() {
        if(music != null && !music.isPlaying()) music.start();
    }

    /** Stops the track and rewinds it, so the next playMusic starts it from the beginning. */
    public void stopMusic() {
        if(music == null) return;
        if(music.isPlaying()) music.pause();
        music.seekTo(0);
    }

    public void pauseMusic() {
        if(music != null && music.isPlaying()) music.pause();
    }

    public void release() {
        if(pool != null) {
            pool.release();
            pool = null;
        }
        if(music != null) {
            music.release();
            music = null;
        }
    }
}
