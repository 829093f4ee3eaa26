/*
 * Loads entries from the wait_treatment endpoint (type 1, state 2) into a pull-to-refresh list,
 * and lets each row show its answer text in a dialog, play its answer audio, or open related
 * screens. Rows are string maps in lists, which is handed to MyQandAAnswerAdapter. Each row's
 * "isplay" value is "2" while its audio is prepared and playing and "1" otherwise. Taps arrive
 * through the adapter callback, and audio toggles run on a worker thread. MediaPlayUtil's prepared
 * and completion listeners track the playing row and clear the saved offset. initUI must run
 * before regUIEvent, which dereferences mMediaPlayUtil.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.activity.GDSBaseActivity;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.answer.AnswerRewardDetailsActicity;
import com.lorlania.moneypulse.activity.answer.AudioVisualDetailsActicity;
import com.lorlania.moneypulse.adapter.MyQandAAnswerAdapter;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQandaAskedActivity extends GDSBaseActivity {
	private PullToRefreshListView pending_problem_list;
	private int page = 1;
	/**
	 * Backing rows for the adapter, appended page by page by getList and cleared only by pull-down
	 * refresh; the adapter holds this same list, so each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	private MyQandAAnswerAdapter pendingProblemAdapter;
	private MediaPlayUtil mMediaPlayUtil;
	/**
	 * Row index of the latest tap; the media listeners mark this row, so it is set before any
	 * playback starts.
	 */
	private int pos;
	private boolean isplay;
	/**
	 * Playback offset saved when a playing row is stopped by a tap; 0 means the next play starts
	 * from the beginning.
	 */
	private int playTime;
	/**
	 * Row last prepared for playback, copied from pos in onPrepared; comparing it with pos decides
	 * between resuming and a fresh play.
	 */
	private int oldPos;

	@Override
	public int getLayout() {

		return R.layout.activity_pending_problem;
	}

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		pending_problem_list = (PullToRefreshListView) viewId(R.id.pending_problem_list);
		mMediaPlayUtil = new MediaPlayUtil();
		pendingProblemAdapter = new MyQandAAnswerAdapter(
				MyQandaAskedActivity.this, lists, "1", new MyQandAAnswerAdapter.Callback() {

					@Override
					public void result(String type, int position) {
						// Set before branching so the worker thread, initAudio and the prepared
						// listener all act on the tapped row.
						pos = position;
						if (type.equals("1")) {
							// Any running playback is stopped and every row reset before the
							// dialog opens.
							textAnswerStop();
							String info = lists.get(position).get("answer");
							if(info!=null){
								AnswerDialog ad = new AnswerDialog(MyQandaAskedActivity.this,
										R.style.ActionSheetDialogStyle,
										info,
										"回答");
								Window win = ad.getWindow();
								ad.show();
								WindowManager.LayoutParams params = win.getAttributes();
								// The dialog width is 90% of the width reported by Application,
								// e.g. 1080 gives 972; it is applied after show() through the
								// dialog window's attributes.
								params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
								win.setAttributes(params);
							}
							
						} else if (type.equals("2")) {
							// The toggle runs off the UI thread. initAudio() hands its row reset
							// and notifyDataSetChanged() to the UI thread, where the listeners
							// also run.
							new Thread(new Runnable() {

								@Override
								public void run() {
									if (isplay) {
										isplay = false;
									}
									if (mMediaPlayUtil != null) {
										if (mMediaPlayUtil.isPlaying()) {
											// Example: row 3 is playing and row 3 is tapped. The
											// offset is saved, playback stops, and initAudio
											// resets every row but starts nothing because oldPos
											// equals pos; the next tap on row 3 resumes at that
											// offset. A tap on row 5 instead makes initAudio start
											// row 5 from the beginning.
											playTime = mMediaPlayUtil.getCurrentPosition();
											mMediaPlayUtil.stop();
											initAudio();
										} else {
											// A non-zero playTime resumes from the saved offset,
											// on the row that was paused only; completion resets
											// it to 0.
											if (playTime > 0 && pos == oldPos) { // resumes only the paused row
												mMediaPlayUtil.seekToPlay(
														lists.get(position).get("answer"), playTime);
											} else {
												mMediaPlayUtil.play(lists.get(position).get("answer"));
											}
										}
									} else {
										mMediaPlayUtil = MediaPlayUtil.getInstance();
										if (mMediaPlayUtil.isPlaying()) {
											mMediaPlayUtil.stop();
											initAudio();
										} else {
											if (playTime > 0 && pos == oldPos) { // resumes only the paused row
												mMediaPlayUtil.seekToPlay(
														lists.get(position).get("answer"), playTime);
											} else {
												mMediaPlayUtil.play(lists.get(position).get("answer"));
											}
										}
									}
								}

							}).start();
						}

					}

					@Override
					public void answer(int position) {
						Intent intent = new Intent(MyQandaAskedActivity.this,
								AnswerRewardDetailsActicity.class);
						intent.putExtra("id", lists.get(position).get("id"));
						startActivity(intent);
					}

					@Override
					public void userInfo(int position) {

						Intent intent = new Intent(MyQandaAskedActivity.this,
								AnswerHomepageActivity.class);
						intent.putExtra("uid", lists.get(position).get("userid"));
						startActivity(intent);
					}

					@Override
					public void wtInfo(int position) {
						// optString stores "" for a missing answer, so this check keeps rows
						// without an answer from opening the details screen.
						if(!lists.get(position).get("answer").equals("")){
							Intent mIntent  = new Intent();
							mIntent.setClass(MyQandaAskedActivity.this, AudioVisualDetailsActicity.class);
							mIntent.putExtra("id", lists.get(position).get("id"));
							startActivity(mIntent);
						}
					}
				});
		pending_problem_list.setAdapter(pendingProblemAdapter);
		getList();

	}

	@Override
	public void regUIEvent() {
		// On completion the row goes back to "1" and the saved offset is cleared, so the next tap
		// plays from the start.
		mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				lists.get(pos).put("isplay", "1");
				pendingProblemAdapter.notifyDataSetChanged();
				playTime=0;
			}
		});
		mMediaPlayUtil.setPlayOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Recording the prepared row in oldPos lets a later tap on the same row resume
				// instead of restarting.
				oldPos=pos;
				lists.get(pos).put("isplay", "2");
				pendingProblemAdapter.notifyDataSetChanged();
				isplay = true;
			}
		});
		pending_problem_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Audio stops before lists is cleared because the completion listener indexes
				// lists by pos, which could point past the new empty list.
				stop();
				page = 1;
				lists.clear();
				pendingProblemAdapter.notifyDataSetChanged();
				getList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The next page's rows are appended after the existing ones.
				page++;
				getList();
			}
		});

	}

	@Override
	public void onPause() {

		super.onPause();
		// Leaving the screen stops playback and resets every row flag.
		textAnswerStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Assumes initUI has run, since that is where mMediaPlayUtil is created.
		mMediaPlayUtil.release();
	}

	/**
	 * Resets all rows after a stop, then starts the tapped row only when it differs from the one
	 * that was playing.
	 */
	private void initAudio() {
		try {
			// Called on the tap's worker thread: the rows and the list view change on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < lists.size(); i++) {
						lists.get(i).put("isplay", "1");
					}
					pendingProblemAdapter.notifyDataSetChanged();
				}
			});

			// A tap on the row that was playing only stops it; a tap on another row switches
			// playback to that row.
			if (oldPos != pos) {
				mMediaPlayUtil.play(lists.get(pos).get("answer"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when idle; otherwise stops audio and resets every row to "1".
	 */
	private void textAnswerStop() {

		if (mMediaPlayUtil != null) {
			if (mMediaPlayUtil.isPlaying()) {
				mMediaPlayUtil.stop();
				for (int i = 0; i < lists.size(); i++) {
					lists.get(i).put("isplay", "1");
				}
				pendingProblemAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Unlike textAnswerStop, leaves row flags untouched, because the pull-down refresh clears the
	 * rows right after.
	 */
	private void stop() {
		if (mMediaPlayUtil != null) {
			if (mMediaPlayUtil.isPlaying()) {
				mMediaPlayUtil.stop();
			}
		}
	}

	/**
	 * Requests the current page with the stored token, type 1 and state 2, showing a loading
	 * dialog while the request runs.
	 */
	private void getList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", page + "");
		params.put("type", "1");
		params.put("state", "2");
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/wait_treatment", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						try {
							// The spinner ends before parsing, so it stops even when json is null
							// after a failed request and json.toString() throws into the catch
							// below.
							pending_problem_list.onRefreshComplete();
							Application.LogInfo("wait_treatment", json.toString());
							// Only code "1" adds rows; any other code shows the server's msg as a
							// toast and leaves lists unchanged.
							if (json.optString("code").equals("1")) {
								JSONArray data = json.optJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject info = data.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("id", info.optString("id"));
									map.put("uid", info.optString("uid"));
									map.put("userid", info.optString("userid"));
									map.put("problem", info.optString("problem"));
									map.put("prompt", info.optString("prompt"));
									map.put("price", info.optString("price"));
									map.put("time", info.optString("time"));
									map.put("label", info.optString("label"));
									map.put("status", info.optString("status"));
									map.put("title", info.optString("title"));
									map.put("info", info.optString("info"));
									map.put("u_name", info.optString("u_name"));
									map.put("avater", info.optString("avater"));
									map.put("p_type", info.optString("p_type"));
									map.put("answer", info.optString("answer"));
									map.put("type", info.optString("type"));
									map.put("hd_u_name", info.optString("hd_u_name"));
									map.put("hd_avater", info.optString("hd_avater"));
									map.put("length", info.optString("length"));
									map.put("hear", info.optString("hear"));
									map.put("laud", info.optString("laud"));
									map.put("length", info.optString("length"));
									map.put("weixin", info.optString("weixin"));
									// Every new row starts idle, whatever the server sent.
									map.put("isplay", "1");
									map.put("show_type", info.optString("show_type"));
									lists.add(map);
								}
								pendingProblemAdapter.notifyDataSetChanged();
							} else {
								toastShort(json.optString("msg"));
							}
						} catch (Exception ex) {
							// A null or malformed data array stops parsing here; rows already
							// appended from this page stay in lists.
							ex.printStackTrace();
						}
					}

				});
	}

}
