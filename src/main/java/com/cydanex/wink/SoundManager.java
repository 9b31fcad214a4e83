package com.cydanex.wink;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Class that works with sounds of the application.
 */
public class SoundManager {

	/** Sound of Ok. */
	public static final int OK = R.raw.ok;

	/** Sound of selection. */
	public static final int SELECT = R.raw.select;

	/** Sound of start. */
	public static final int START = R.raw.start;

	/** Sound pool. */
	private static SoundPool soundPool;

	/** Map of sounds. */
	private static SparseIntArray soundPoolMap;

	/**
	 * Initializes all sounds using SoundPool.
	 * @param context the context of component
	 */
	public static void initSounds(Context context) {
		// At most two sounds play at once; a third play call stops a lower-priority stream or is
		// not played.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new SparseIntArray(3);
		// Map keys are the raw resource ids and the values are the pool's sound ids returned by
		// load.
		soundPoolMap.put(START, soundPool.load(context, START, 1));
		soundPoolMap.put(SELECT, soundPool.load(context, SELECT, 2));
		soundPoolMap.put(OK, soundPool.load(context, OK, 3));
	}

	/**
	 * Method implementing sound playing.
	 * @param context the context of component
	 * @param soundID the Id of sound
	 */
	public static void playSound(Context context, int soundID) {
		// Sounds are loaded on first use if initSounds was never called.
		if (soundPool == null || soundPoolMap == null) {
			initSounds(context);
		}
		float volume = 1.0f;// whatever in the range = 0.0 to 1.0
		// An unknown soundID maps to 0, which plays nothing; arguments are left and right volume,
		// priority 1, no loop and normal rate.
		soundPool.play(soundPoolMap.get(soundID), volume, volume, 1, 0, 1f);
	}

}
