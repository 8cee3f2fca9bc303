package com.melverio.fortconquer.sounds;

import com.melverio.fortconquer.FortConquerActivity;

import org.anddev.andengine.audio.music.Music;

/**
 * Plays the game's sounds by id and its background music.
 */
public class SoundPlayer {

	public static Music mSoundGameBg;

	public SoundPlayer(FortConquerActivity activity) {
		throw new UnsupportedOperationException();
	}

	public void setSoundEnabled(boolean enabled) {
		throw new UnsupportedOperationException();
	}

	public void setMusicEnabled(boolean enabled) {
		throw new UnsupportedOperationException();
	}

	/** Re-reads the sound and music switches from CCPrefs. */
	public void applyMute() {
		throw new UnsupportedOperationException();
	}

	public void playSound(int id) {
		throw new UnsupportedOperationException();
	}

	public void playSound(int id, int loop) {
		throw new UnsupportedOperationException();
	}

	public void playBGMusic() {
		throw new UnsupportedOperationException();
	}

	public void playBGMusic(int id) {
		throw new UnsupportedOperationException();
	}

	public void pauseBGMusic() {
		throw new UnsupportedOperationException();
	}

	public void stopBGMusic() {
		throw new UnsupportedOperationException();
	}

	public void stopAllSounds() {
		throw new UnsupportedOperationException();
	}
}
