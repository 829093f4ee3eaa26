package com.lorlania.moneypulse.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorlania.library.activity.GDSBaseActivity;
import com.lorlania.library.toolkit.PreferenceHelper;
import com.lorlania.moneypulse.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Base of the pushed screens: header helpers on the shared title bar (tv_new_title,
 * tv_new_title_right), keyboard hiding and file reading for uploads.
 */
public abstract class BaseActivityWithSwipe extends GDSBaseActivity {
	public PreferenceHelper pre = Application.pre;

	/** Sets the header title (not the window title). */
	public void setTitle(String title) {
		// This overloads Activity.setTitle(CharSequence): a String argument lands here, while any
		// other CharSequence still sets the window title.
		aq.id(R.id.tv_new_title).text(title);
	}

	/** Same for the white header variant. */
	public void setTitleWhite(String title) {
		setTitle(title);
	}

	/** Shows the header's right-hand action with the listener. */
	public void setRightClick(View.OnClickListener l) {
		aq.id(R.id.tv_new_title_right).visible().clicked(l);
	}

	public void hideKeyboard() {
		// With no focused view there is no window token, so nothing is hidden.
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Reads the whole file; a read error after opening gives the bytes read so far. */
	public byte[] getBytes(String path) throws FileNotFoundException {
		// A missing file throws to the caller before anything is read.
		FileInputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			// read returns -1 only at end of file, and each chunk is at most 8192 bytes.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
}
