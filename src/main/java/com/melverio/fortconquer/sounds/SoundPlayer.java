package com.melverio.fortconquer.sounds;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.FortConquerActivity;

import java.io.IOException;

import org.anddev.andengine.audio.music.Music;

/**
 * Plays the game's sounds by id and its background music.
 */
public class SoundPlayer {

	/** Sound id i plays mfx/snd_ii.wav. */
	private static final int SOUND_COUNT = 25;

	/** The main BGM (looping), then the victory (22) and defeat (23) music. */
	private static final String[] MUSIC_FILES = { "mfx/bgm.wav", "mfx/bgm_win.wav", "mfx/bgm_lose.wav" };

	/** The music last asked for, playing or not. */
	public static Music mSoundGameBg;

	private final FortConquerActivity mActivity;
	private final SoundPool mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	private final int[] mSoundIds = new int[SOUND_COUNT];
	/** The last streams started, for stopAllSounds. */
	private final int[] mStreamIds = new int[8];
	private int mNextStream;
	private final Music[] mMusics = new Music[MUSIC_FILES.length];
	private boolean mSoundEnabled = true;
	private boolean mMusicEnabled = true;

	public SoundPlayer(FortConquerActivity activity) {
		mActivity = activity;
		mSoundGameBg = null;
		try {
			for (int i = 0; i < SOUND_COUNT; i++) {
				AssetFileDescriptor afd = activity.getAssets().openFd("mfx/snd_" + (i < 10 ? "0" : "") + i + ".wav");
				mSoundIds[i] = mSoundPool.load(afd, 1);
				afd.close();
			}
			for (int i = 0; i < MUSIC_FILES.length; i++) {
				AssetFileDescriptor afd = activity.getAssets().openFd(MUSIC_FILES[i]);
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				player.setLooping(i == 0);
				player.prepare();
				mMusics[i] = new Music(player);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot load the sounds", e);
		}
	}

	public boolean isSoundEnabled() {
		return mSoundEnabled;
	}

	public boolean isMusicEnabled() {
		return mMusicEnabled;
	}

	public void setSoundEnabled(boolean enabled) {
		mSoundEnabled = enabled;
		if (!enabled) {
			stopAllSounds();
		}
	}

	/** Pauses the current music when disabled and resumes it when enabled. */
	public void setMusicEnabled(boolean enabled) {
		mMusicEnabled = enabled;
		if (mSoundGameBg != null && enabled != mSoundGameBg.isPlaying()) {
			if (enabled) {
				mSoundGameBg.resume();
			} else {
				mSoundGameBg.pause();
			}
		}
	}

	/** Re-reads the sound and music switches from CCPrefs. */
	public void applyMute() {
		setSoundEnabled(CCPrefs.isSoundEnabled(mActivity));
		setMusicEnabled(CCPrefs.isMusicEnabled(mActivity));
	}

	public void playSound(int id) {
		playSound(id, 0);
	}

	/** loop: how many times the sound repeats after the first play. */
	public void playSound(int id, int loop) {
		if (mSoundEnabled && id >= 0 && id < SOUND_COUNT) {
			mStreamIds[mNextStream] = mSoundPool.play(mSoundIds[id], 1f, 1f, 1, loop, 1f);
			mNextStream = (mNextStream + 1) % mStreamIds.length;
		}
	}

	public void playBGMusic() {
		playBGMusic(0);
	}

	/** 22 plays the victory music, 23 the defeat music, any other id the main BGM. */
	public void playBGMusic(int id) {
		Music music = mMusics[id == 22 ? 1 : id == 23 ? 2 : 0];
		if (mSoundGameBg != music) {
			stopBGMusic();
			mSoundGameBg = music;
		}
		if (mMusicEnabled && !music.isPlaying()) {
			music.resume();
		}
	}

	public void pauseBGMusic() {
		if (mSoundGameBg != null && mSoundGameBg.isPlaying()) {
			mSoundGameBg.pause();
		}
	}

	/** Pauses the music and rewinds it, so that it can be played again. */
	public void stopBGMusic() {
		if (mSoundGameBg != null) {
			pauseBGMusic();
			mSoundGameBg.seekTo(0);
		}
	}

	public void stopAllSounds() {
		for (int i = 0; i < mStreamIds.length; i++) {
			if (mStreamIds[i] != 0) {
				mSoundPool.stop(mStreamIds[i]);
				mStreamIds[i] = 0;
			}
		}
	}
}
