// Stand-in for JPush's JPushInterface: no push service; setting alias and tags always succeeds.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	public static void init(Context context) {
	}

	/** Answers the callback on the main thread with code 0 (success) and the alias and tags given. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always code 0 here; the real service can answer with an error code.
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
