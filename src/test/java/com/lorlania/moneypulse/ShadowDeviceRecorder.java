package com.lorlania.moneypulse;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's part of MediaRecorder, which Robolectric's recorder leaves out: prepare() creates the
 * output file, a stop() less than a second after start() fails as it does on a phone (no audio
 * yet), a later stop() leaves the recording (about 2 kB a second) in the file.
 */
@Implements(MediaRecorder.class)
public class ShadowDeviceRecorder extends ShadowMediaRecorder {
	private long startedAt;

	@Implementation
	@Override
	protected void prepare() {
		super.prepare();
		// Creates the output file as soon as the recorder is prepared, before any recording, with
		// no bytes in it.
		write(0);
	}

	@Implementation
	@Override
	protected void start() {
		super.start();
		startedAt = SystemClock.uptimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		long ms = SystemClock.uptimeMillis() - startedAt;
		// A stop under 1000 ms throws before super.stop(), so the file keeps its empty bytes.
		if (ms < 1000) {
			throw new RuntimeException("stop failed.");
		}
		super.stop();
		// Only whole seconds count, since the division comes first: 2500 ms gives 2 * 2000 = 4000
		// bytes.
		write((int) (ms / 1000 * 2000));
	}

	private void write(int bytes) {
		// FileOutputStream truncates, so stop() replaces what prepare() wrote rather than adding
		// to it.
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(new byte[bytes]);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
