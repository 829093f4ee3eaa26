package com.lorlania.moneypulse.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one audio source (URL or file path) at a time. getInstance() gives the shared player,
 * new MediaPlayUtil() a separate one. Callable from any thread: the MediaPlayer is created and driven
 * on the main thread, so the prepared/completion listeners run there.
 */
public class MediaPlayUtil {

	private static MediaPlayUtil instance;

	/** Created on the main thread when first needed, and again after release(). */
	private MediaPlayer player;
	private int startAt;
	private MediaPlayer.OnCompletionListener completeListener;
	private MediaPlayer.OnPreparedListener preparedListener;

	public static synchronized MediaPlayUtil getInstance() {
		if (instance == null) {
			instance = new MediaPlayUtil();
		}
		return instance;
	}

	public MediaPlayUtil() {
	}

	public void setPlayOnCompleteListener(MediaPlayer.OnCompletionListener listener) {
		completeListener = listener;
	}

	public void setPlayOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void play(String path) {
		seekToPlay(path, 0);
	}

	/** Prepares the source and starts playing at msec. */
	public void seekToPlay(final String path, final int msec) {
		onMain(() -> {
			try {
				if (player == null) {
					player = new MediaPlayer();
					player.setOnPreparedListener(mp -> {
						// A value of 0 starts from the beginning without seeking.
						if (startAt > 0) {
							mp.seekTo(startAt);
						}
						mp.start();
						if (preparedListener != null) {
							preparedListener.onPrepared(mp);
						}
					});
					player.setOnCompletionListener(mp -> {
						if (completeListener != null) {
							completeListener.onCompletion(mp);
						}
					});
				}
				// reset() returns the player to idle, so setDataSource is valid for a reused
				// player too.
				player.reset();
				// Read by the prepared listener. It is set before prepareAsync so this source
				// starts at msec.
				startAt = msec;
				player.setDataSource(path);
				player.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	public void pause() {
		onMain(() -> {
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		});
	}

	public void stop() {
		onMain(() -> {
			if (player != null) {
				player.reset();
			}
		});
	}

	public void release() {
		onMain(() -> {
			if (player != null) {
				player.release();
				player = null;
			}
		});
	}

	/**
	 * Shares the lock with the main-thread actions. If isPlaying throws in the player's current
	 * state, false is returned.
	 */
	public synchronized boolean isPlaying() {
		try {
			return player != null && player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public synchronized int getCurrentPosition() {
		try {
			return player == null ? 0 : player.getCurrentPosition();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	/** Runs r on the main thread (now if already there), holding this player's lock. */
	private void onMain(final Runnable r) {
		Runnable locked = () -> {
			synchronized (MediaPlayUtil.this) {
				r.run();
			}
		};
		// On the main thread the action runs immediately, in call order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			locked.run();
		} else {
			// From other threads the action runs later, so isPlaying called right afterwards may
			// still report the old state.
			new Handler(Looper.getMainLooper()).post(locked);
		}
	}
}
