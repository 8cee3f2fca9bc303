/*
 * Ties background music and game-scene pausing to the activity lifecycle and window focus.
 * pauseBgMusic pauses the shared background track only if it is playing and records that in
 * bNeedResumeSound. Regaining focus uses that flag to resume the track once, and only when the
 * game scene is not the engine's current scene. Focus changes also pause or resume the game scene
 * and let the status scene update energy restore.
 */
package com.melverio.fortconquer;

import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.stages.StageData;

import org.anddev.andengine.ui.activity.BaseGameActivity;

public abstract class MelverioGameActivity extends BaseGameActivity {
    /**
     * Set only when pauseBgMusic actually paused a playing track, and cleared on the resume that
     * follows, so focus return never starts music that was already off.
     */
    private boolean bNeedResumeSound;
    /**
     * Static and public, so other classes can read whether the window currently has focus; it is
     * written on every focus change.
     */
    public static boolean bHasFocus = true;

    @Override
    protected void onPause() {
        super.onPause();
        pauseBgMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        bHasFocus = hasFocus;
        if (bHasFocus == false) { // lose focus
            pauseBgMusic();
            // The game scene is paused only while StageData.mTotalTimeSlot is positive, but on
            // focus return it is resumed whenever it exists.
            if (FortConquerActivity.mGameScene != null
                    && StageData.mTotalTimeSlot > 0) {
                FortConquerActivity.mGameScene.onPause();
            }
            if (FortConquerActivity.mStatusScene != null) {
                FortConquerActivity.mStatusScene.handleEnergyRestore();
            }

        } else { // got focus
            // resume the bg music
            if (bNeedResumeSound == true) {
                bNeedResumeSound = false;
                if (SoundPlayer.mSoundGameBg != null
                        && getEngine().getScene() != FortConquerActivity.mGameScene) {
                    // pause and resume can throw IllegalStateException depending on the player's
                    // state; it is caught so that a focus change never crashes the activity.
                    try {
                        SoundPlayer.mSoundGameBg.resume();
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (FortConquerActivity.mGameScene != null) {
                FortConquerActivity.mGameScene.onResume();
            }
            if (FortConquerActivity.mStatusScene != null) {
                FortConquerActivity.mStatusScene.handleEnergyRestore();
            }
        }
    }

    protected void pauseBgMusic() {
        if (SoundPlayer.mSoundGameBg != null
                && SoundPlayer.mSoundGameBg.isPlaying()) {
            try {
                SoundPlayer.mSoundGameBg.pause();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            bNeedResumeSound = true;
        }
    }

}
