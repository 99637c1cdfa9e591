/*
 * Plays three short effects through a SoundPool loaded at construction. A looping background track
 * plays through a MediaPlayer created anew by each playMusic call. Every play and stop method is
 * gated by soundEnabled, while release frees both players regardless of the flag.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

public class SoundManager {

    private SoundPool soundPool;
    private int failSoundId;
    private int successSoundId;
    private int levelSoundId;
    private final Context context;

    private MediaPlayer bgPlayer = null;

    private boolean soundEnabled = true;



    public SoundManager(Context context) {
        this.context = context;
        loadSounds();
    }

    private void loadSounds() {
        // At most two effects play at once. load is asynchronous, so a play issued before loading
        // finishes is silent.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        failSoundId = soundPool.load(context, R.raw.color_fail, 1);   // 你的fail音效
        successSoundId = soundPool.load(context, R.raw.color_success, 1); // 你的success音效
        levelSoundId = soundPool.load(context, R.raw.music_level, 1);

    }

    public void stopMusic() {
        // Does nothing while sound is disabled, so a track already playing keeps going if sound is
        // switched off first.
        if (soundEnabled) {
            if (bgPlayer != null) {
                bgPlayer.stop();
                bgPlayer.release();
                bgPlayer = null;
            }

        }


    }

    public void playMusic() {
        if (soundEnabled) {
            // A new player is created on each call, after the previous one is stopped and
            // released; MediaPlayer.create returns null if the resource cannot be prepared.
            stopMusic();
            bgPlayer = MediaPlayer.create(context, R.raw.music_bg);

            if (bgPlayer == null) return;
            try {
                bgPlayer.setLooping(true); // 循环播放
                bgPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void playFail() {
        if (soundEnabled) {
            if (soundPool != null) {
                // Plays at full volume on both channels, with priority 0, no loop and normal rate;
                // the same arguments are used for each effect.
                soundPool.play(failSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }

    }

    /**
     * 播放短音效
     */
    public void playLevelMusic() {
        if (soundEnabled) {
            if (soundPool != null) {
                soundPool.play(levelSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }

    }



    public void playSuccess() {
        if (soundEnabled) {
            if (soundPool != null) {
                soundPool.play(successSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }

    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
        if (bgPlayer != null) {
            bgPlayer.release();
        }
    }

    public void setSoundEnabled(boolean soundEnabled) {
        // Only affects later calls; nothing already playing is stopped.
        this.soundEnabled = soundEnabled;
    }
}
