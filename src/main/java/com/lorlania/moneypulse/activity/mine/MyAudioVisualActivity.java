/*
 * A paged list of the user's eavesdropped answers, with a text dialog or audio playback for each
 * row. getList posts the token and current page to "Interlocution/my_eavesdropping" and appends
 * one string map per item to lists, the same instance the adapter reads, then notifies the
 * adapter. Pull-down resets page to 1 and clears lists before loading; pull-up increments page and
 * appends. The adapter callback opens a dialog for type "1" and toggles playback on a background
 * thread for type "2", using the MediaPlayUtil instance that onPause also stops.
 */
package com.lorlania.moneypulse.activity.mine;

import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.adapter.MyAudioVisuaAdapter;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAudioVisualActivity extends BaseActivityWithSwipe {

	private PullToRefreshListView my_audio_visual_list;
	private MyAudioVisuaAdapter myAudioVisuaAdapter;
	private MediaPlayUtil mMediaPlayUtil;
	/**
	 * Page number sent to the server, starting at 1.
	 */
	private int page = 1;// 页数
	/**
	 * Shared with the adapter, so it is changed in place and never replaced.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setTitle("我的视听");
		my_audio_visual_list = (PullToRefreshListView) viewId(R.id.my_audio_visual_list);
		mMediaPlayUtil = MediaPlayUtil.getInstance();
		myAudioVisuaAdapter = new MyAudioVisuaAdapter(this, lists,
				new MyAudioVisuaAdapter.Callback() {

					@Override
					public void result(final String type, final int postion) {
						Log.e("type", type);
						// Stops any playing audio first so the dialog is not shown over a running
						// clip.
						if (type.equals("1")) {
							stopAudio();
							String answer = lists.get(postion).get("answer");
							String u_name = lists.get(postion).get("u_name");
							if (answer != null && u_name != null) {
								AnswerDialog answerDialog = new AnswerDialog(
										MyAudioVisualActivity.this,
										R.style.ActionSheetDialogStyle, answer,
										u_name);
								// The dialog window is resized after show(); its width becomes 90%
								// of getWindowWith(), e.g. 1080 gives 972.
								Window win = answerDialog.getWindow();
								answerDialog.show();
								WindowManager.LayoutParams params = win.getAttributes();
								params.width = (int) (Application.getInstance()
										.getWindowWith() * 0.9);
								win.setAttributes(params);
							}

						} else if (type.equals("2")) {
							Log.e("answer", lists.get(postion).get("answer"));
							// 开启线程播放音频
							new Thread(new Runnable() {

								@Override
								public void run() {

									if (mMediaPlayUtil != null) {
										if (mMediaPlayUtil.isPlaying()) {
											mMediaPlayUtil.stop();
										} else {
											mMediaPlayUtil.play(lists
													.get(postion).get("answer"));
										}
									} else {
										// Re-fetches the singleton if the field was null, then
										// applies the same toggle.
										mMediaPlayUtil = MediaPlayUtil
												.getInstance();
										if (mMediaPlayUtil.isPlaying()) {
											mMediaPlayUtil.stop();
										} else {
											mMediaPlayUtil.play(lists
													.get(postion).get("answer"));
										}
									}
								}
							}).start();
						}
					}
				});
		my_audio_visual_list.setAdapter(myAudioVisuaAdapter);

		getList();
	}

	@Override
	public void regUIEvent() {
		my_audio_visual_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Clearing and notifying before the request keeps page-1 results from being
				// appended after the old rows.
				page = 1;
				lists.clear();
				myAudioVisuaAdapter.notifyDataSetChanged();
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				getList();
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops playback so audio does not keep running behind other screens.
		stopAudio();
	}

	private void stopAudio() {
		if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
			mMediaPlayUtil.stop();
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_my_audio_visual;
	}

	/**
	 * 我的视听
	 */
	private void getList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", page + "");
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "Interlocution/my_eavesdropping",
				params, JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

						// A null result means the request failed; the refresh indicator is still
						// closed so the list does not stay in its loading state.
						if (json == null) {
							my_audio_visual_list.onRefreshComplete();
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						try {
							Application.LogInfo("my_eavesdropping",
									json.toString());
							my_audio_visual_list.onRefreshComplete();
							if (json.optString("code").equals("1")) {

								// Each row keeps every field as a string; a field missing from the
								// server becomes "" through optString.
								JSONArray array = json.optJSONArray("data");
								int len = array.length();
								for (int i = 0; i < len; i++) {
									JSONObject info = array.getJSONObject(i);
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("id", info.optString("id"));
									data.put("uid", info.optString("uid"));
									data.put("problem",
											info.optString("problem"));
									data.put("adopt", info.optString("adopt"));
									data.put("price", info.optString("price"));
									data.put("time", info.optString("time"));
									data.put("auid", info.optString("auid"));
									data.put("answer", info.optString("answer"));
									data.put("type", info.optString("type"));
									data.put("u_name", info.optString("u_name"));
									data.put("avater", info.optString("avater"));
									data.put("label", info.optString("label"));
									data.put("hear", info.optString("hear"));
									data.put("laud", info.optString("laud"));
									data.put("hd_u_name",
											info.optString("hd_u_name"));
									data.put("hd_avater",
											info.optString("hd_avater"));
									data.put("length", info.optString("length"));
									lists.add(data);
								}
								// One notify after the whole page is appended, rather than once
								// per row.
								myAudioVisuaAdapter.notifyDataSetChanged();
							} else {
								toastShort(json.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
