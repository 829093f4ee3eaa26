/*
 * Loads entries from the wait_treatment endpoint (type 1, state 1) into a pull-to-refresh list
 * with answer dialogs, answer audio playback and links to related screens. Rows are string maps
 * kept in lists and shown by MyQandAAnswerAdapter. Each row's "isplay" flag is "2" for the row
 * whose audio is prepared and "1" for the rest. Taps come through the adapter callback, and audio
 * toggles run on a worker thread. The media listeners registered in regUIEvent track the playing
 * row and clear the saved offset, so initUI, which creates mMediaPlayUtil, has to run first.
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

public class MyQandaHeardActivity extends GDSBaseActivity {
	private PullToRefreshListView pending_problem_list;
	private int page = 1;
	/**
	 * Rows shared with the adapter; getList appends pages and only a pull-down refresh empties it.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	private MyQandAAnswerAdapter pendingProblemAdapter;
	private MediaPlayUtil mMediaPlayUtil;
	/**
	 * Index of the last tapped row, read by the worker thread, initAudio and both media listeners.
	 */
	private int pos;
	private boolean isplay;
	/**
	 * Offset where a row was stopped by a tap; zero after a completed play or before any stop.
	 */
	private int playTime;
	/**
	 * Row that was last prepared; equal to pos means the tap is on the row that was paused or
	 * playing.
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
				MyQandaHeardActivity.this, lists, "2", new MyQandAAnswerAdapter.Callback() {

					@Override
					public void result(String type, int position) {
						// Stored before the type check so every later audio step targets the
						// tapped row.
						pos = position;
						if (type.equals("1")) {
							// Halts playback and resets every row before showing the answer text.
							textAnswerStop();
							String info = lists.get(position).get("answer");
							if (info != null) {
								AnswerDialog ad = new AnswerDialog(MyQandaHeardActivity.this,
										R.style.ActionSheetDialogStyle, info, "回答");
								Window win = ad.getWindow();
								ad.show();
								WindowManager.LayoutParams params = win.getAttributes();
								// For example, a reported width of 720 gives a dialog 648 wide;
								// the width is applied after show().
								params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
								win.setAttributes(params);
							}
						} else if (type.equals("2")) {
							// Cleared on the UI thread before the worker starts; the worker clears
							// it again.
							if (isplay) {
								isplay = false;
							}
							new Thread(new Runnable() {

								@Override
								public void run() {
									if (isplay) {
										isplay = false;
									}
									if (mMediaPlayUtil != null) {
										if (mMediaPlayUtil.isPlaying()) {
											// Stopping a playing row keeps its offset, e.g.
											// stopping row 2 partway lets the next tap on row 2
											// seek back to that point, while a tap on row 4 plays
											// row 4 from the start.
											playTime = mMediaPlayUtil.getCurrentPosition();
											mMediaPlayUtil.stop();
											initAudio();
										} else {
											// The saved offset resumes only the row that was
											// paused, and is reset when playback completes.
											if (playTime > 0 && pos == oldPos) { // resumes only the paused row
												mMediaPlayUtil.seekToPlay(lists.get(position).get("answer"), playTime);
											}else{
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
												mMediaPlayUtil.seekToPlay(lists.get(position).get("answer"), playTime);
											}else{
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
						Intent intent = new Intent(MyQandaHeardActivity.this,
								AnswerRewardDetailsActicity.class);
						intent.putExtra("id", lists.get(position).get("id"));
						startActivity(intent);
					}

					@Override
					public void userInfo(int position) {

						Intent intent = new Intent(MyQandaHeardActivity.this,
								AnswerHomepageActivity.class);
						intent.putExtra("uid", lists.get(position).get("userid"));
						startActivity(intent);
					}

					@Override
					public void wtInfo(int position) {
						// Opens the details screen for every row, including rows whose answer is
						// empty.
						Intent mIntent  = new Intent();
						mIntent.setClass(MyQandaHeardActivity.this, AudioVisualDetailsActicity.class);
						mIntent.putExtra("id", lists.get(position).get("id"));
						startActivity(mIntent);
					}
				});
		pending_problem_list.setAdapter(pendingProblemAdapter);
		getList();

	}

	@Override
	public void regUIEvent() {
		// After playback ends, the row returns to "1" and the offset is zeroed, so no later tap
		// resumes it.
		mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				lists.get(pos).put("isplay", "1");
				pendingProblemAdapter.notifyDataSetChanged();
				playTime = 0;
			}
		});
		mMediaPlayUtil.setPlayOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The prepared row becomes oldPos, the reference for the resume check on the next
				// tap.
				oldPos = pos;
				lists.get(pos).put("isplay", "2");
				pendingProblemAdapter.notifyDataSetChanged();
				isplay = true;
			}
		});
		pending_problem_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Stopped before the rows are cleared, since the completion listener looks up
				// lists by pos.
				stop();
				page = 1;
				lists.clear();
				pendingProblemAdapter.notifyDataSetChanged();
				getList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Fetches the following page and appends it below the current rows.
				page++;
				getList();
			}
		});

	}

	@Override
	public void onPause() {

		super.onPause();
		// Playback stops and all rows return to "1" whenever the screen is paused.
		textAnswerStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on mMediaPlayUtil having been created in initUI.
		mMediaPlayUtil.release();
	}

	/**
	 * Runs after a stop: clears every row flag, then plays the newly tapped row if it is not the
	 * one just stopped.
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
			// Same row as before means the tap was a stop; a different row means playback moves to
			// it.
			if (oldPos != pos) {
				mMediaPlayUtil.play(lists.get(pos).get("answer"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops playback only when it is running and then marks every row idle.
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
	 * Stops audio without touching row flags; used by the pull-down refresh, which discards the
	 * rows anyway.
	 */
	private void stop() {
		if (mMediaPlayUtil != null) {
			if (mMediaPlayUtil.isPlaying()) {
				mMediaPlayUtil.stop();
			}
		}

	}

	/**
	 * Asks for the current page with the saved token, type 1 and state 1, behind a loading dialog.
	 */
	private void getList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", page + "");
		params.put("type", "1");
		params.put("state", "1");
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/wait_treatment", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						try {
							// Called first so the pull spinner ends even when a failed request
							// gives a null json and the next line throws into the catch.
							pending_problem_list.onRefreshComplete();
							Application.LogInfo("wait_treatment", json.toString());
							// Rows are added only for code "1"; other codes toast the server's
							// msg.
							if (json.optString("code").equals("1")) {
								JSONArray data = json.optJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject info = data.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("id", info.optString("id"));
									map.put("uid", info.optString("uid"));
									map.put("userid", info.optString("userid"));
									map.put("problem", info.optString("problem"));
									map.put("price", info.optString("price"));
									map.put("time", info.optString("time"));
									map.put("label", info.optString("label"));
									map.put("title", info.optString("title"));
									map.put("info", info.optString("info"));
									map.put("u_name", info.optString("u_name"));
									map.put("avater", info.optString("avater"));
									map.put("p_type", info.optString("p_type"));
									map.put("status", info.optString("status"));
									map.put("answer", info.optString("answer"));
									map.put("type", info.optString("type"));
									map.put("hd_u_name", info.optString("hd_u_name"));
									map.put("hd_avater", info.optString("hd_avater"));
									map.put("length", info.optString("length"));
									map.put("hear", info.optString("hear"));
									map.put("laud", info.optString("laud"));
									map.put("length", info.optString("length"));
									map.put("weixin", info.optString("weixin"));
									// New rows start idle; JSON fields that are missing are stored
									// as empty strings by optString.
									map.put("isplay", "1");
									lists.add(map);
								}
								pendingProblemAdapter.notifyDataSetChanged();
							} else {
								toastShort(json.optString("msg"));
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				});
	}

}
