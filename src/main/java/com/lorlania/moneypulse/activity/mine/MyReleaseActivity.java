/*
 * Shows the current user's posted questions in a pull-to-refresh list, loaded page by page from
 * the Interlocution/wait_treatment endpoint with type 2 and state 5. The list of string maps is
 * shared by reference with PendingProblemAdapter, whose callbacks index it by row position to open
 * profile, detail and reward screens or to show or play an answer. Pull-down resets the page to 1
 * and empties the list before reloading, while pull-up asks for the next page and appends to it.
 * Answer audio goes through the MediaPlayUtil singleton and is stopped when the activity pauses or
 * a text answer is opened.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.activity.GDSBaseActivity;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.answer.AnswerRewardDetailsActicity;
import com.lorlania.moneypulse.adapter.PendingProblemAdapter;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 我的发布
 */
public class MyReleaseActivity extends GDSBaseActivity {

	private PullToRefreshListView pending_problem_list;
	private PendingProblemAdapter pendingProblemAdapter;

	/**
	 * Next page number sent to the server; it starts at 1, is reset to 1 on pull-down and is
	 * raised by one on pull-up before each request.
	 */
	private int page = 1;

	/**
	 * Row data owned here and handed to the adapter as the same instance, so rows appended by
	 * getList appear after notifyDataSetChanged; each map holds one question's fields as strings.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	private MediaPlayUtil mMediaPlayUtil;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		pending_problem_list = (PullToRefreshListView) viewId(R.id.pending_problem_list);
		
		// Fetched up front so stopAudio and the play toggle have a player; the play thread fetches
		// it again if it has become null.
		mMediaPlayUtil = MediaPlayUtil.getInstance();

		// Every callback receives a row position and reads that row's map from lists, so the
		// position must still lie within the list when the row is tapped.
		pendingProblemAdapter = new PendingProblemAdapter(this, lists, "1",
				new PendingProblemAdapter.Callback() {

					@Override
					public void userInfo(int positon) {
						Intent mIntent = new Intent(MyReleaseActivity.this,
								AnswerHomepageActivity.class);
						mIntent.putExtra("uid", lists.get(positon).get("userid"));
						startActivity(mIntent);
					}

					@Override
					public void result(String type, int positon) {
						Log.e("type", type);
						// Type "1" stops any playing audio and shows the row's answer text in a
						// dialog; type "2" toggles playback of the row's answer as audio.
						if (type.equals("1")) {
							stopAudio();
							String answer = lists.get(positon).get("answer");
							if (answer != null) {
								
								AnswerDialog answerDialog = new AnswerDialog(MyReleaseActivity.this, R.style.ActionSheetDialogStyle, answer,"回答");
								Window win = answerDialog.getWindow();
								answerDialog.show();
								// Layout attributes are changed after show(); the width is set to
								// 90% of the window width held by Application, e.g. 1080 px gives
								// (int)(1080 * 0.90) = 972 px.
								WindowManager.LayoutParams params = win
										.getAttributes();
								params.width = (int) (Application.getInstance()
										.getWindowWith() * 0.90);
								win.setAttributes(params);
							}
						} else if (type.equals("2")) {
							Log.e("answer", lists.get(positon).get("answer"));
							// Each tap toggles playback on a new thread: if audio is playing it
							// stops, otherwise the row's answer value is passed to play.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (mMediaPlayUtil != null){
										if (mMediaPlayUtil.isPlaying())
											mMediaPlayUtil.stop();
										else
											mMediaPlayUtil.play(lists.get(positon).get("answer"));
									} else {
										mMediaPlayUtil = MediaPlayUtil.getInstance();
										if (mMediaPlayUtil.isPlaying())
											mMediaPlayUtil.stop();
										else
											mMediaPlayUtil.play(lists.get(positon).get("answer"));
									}
								}
							}).start();
						}
					}

					@Override
					public void myannswer(int positon) {
					}

					@Override
					public void more(int positon) {
						Intent mIntent = new Intent(MyReleaseActivity.this,PendingDetailsActivity.class);
						mIntent.putExtra("id", lists.get(positon).get("id"));
						startActivity(mIntent);
					}

					// godtxq and answer both open the reward details screen with the row's id.
					@Override
					public void godtxq(int positon) {
						Intent mIntent = new Intent(MyReleaseActivity.this,
								AnswerRewardDetailsActicity.class);
						mIntent.putExtra("id", lists.get(positon).get("id"));
						startActivity(mIntent);
						
					}

					@Override
					public void answer(int positon) {
						Intent mIntent = new Intent(MyReleaseActivity.this,
								AnswerRewardDetailsActicity.class);
						mIntent.putExtra("id", lists.get(positon).get("id"));
						startActivity(mIntent);
					}
				});
		pending_problem_list.setAdapter(pendingProblemAdapter);
		getList();
	}

	@Override
	public void regUIEvent() {
		pending_problem_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing the rows and notifying before the request empties the view at
						// once; page 1 together with the empty list makes the reply replace the
						// old content.
						page = 1;
						lists.clear();
						pendingProblemAdapter.notifyDataSetChanged();
						getList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The next page's rows are appended to those already shown.
						page++;
						getList();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any answer audio so it does not keep playing once the screen is left.
		stopAudio();
	}

	private void stopAudio() {
		if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying())
			mMediaPlayUtil.stop();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_pending_problem;
	}

	private void getList() {
		// Sends the stored token, the current page and the fixed type and state filters, with a
		// loading dialog shown while the request runs.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", page + "");
		params.put("type", "2");
		params.put("state", "5");

		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "Interlocution/wait_treatment", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							// The refresh spinner is released first, so it also stops on a null
							// json after a network failure, which asks the user to retry.
							pending_problem_list.onRefreshComplete();
							if (json == null) {
								toastShort("网络加载慢，请稍候重试。");
								return;
							}
							Application.LogInfo("wait_treatment",
									json.toString());
							// Code "1" means success: each element of data is copied into a map
							// with optString, so missing fields become empty strings, and appended
							// to lists; any other code shows the server's msg.
							if (json.optString("code").equals("1")) {
								JSONArray array = json.optJSONArray("data");
								int len = array.length();
								for (int i = 0; i < len; i++) {
									JSONObject info = array.getJSONObject(i);
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("id", info.optString("id"));
									data.put("uid", info.optString("uid"));
									data.put("userid", info.optString("userid"));
									data.put("problem", info.optString("problem"));
									data.put("price", info.optString("price"));
									data.put("time", info.optString("time"));
									data.put("label", info.optString("label"));
									data.put("info", info.optString("info"));
									data.put("u_name", info.optString("u_name"));
									data.put("avater", info.optString("avater"));
									data.put("prompt",
											info.optString("prompt"));
									data.put("p_type",
											info.optString("p_type"));
									data.put("answer", info.optString("answer"));
									data.put("type", info.optString("type"));
									data.put("info", info.optString("info"));
									data.put("length", info.optString("length"));
									data.put("hear", info.optString("hear"));
									data.put("laud", info.optString("laud"));
									data.put("is_show",
											info.optString("is_show"));
									data.put("length", info.optString("length"));
									data.put("button", info.optString("button"));
									data.put("status", info.optString("status"));
									lists.add(data);
								}
								pendingProblemAdapter.notifyDataSetChanged();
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
