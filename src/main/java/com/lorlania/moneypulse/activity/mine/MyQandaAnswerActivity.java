/*
 * Loads the questions the server returns for the stored token from the
 * Interlocution/wait_treatment endpoint, a page at a time, into a pull-to-refresh list. Each row
 * can show its text answer in a dialog, play its audio answer, or open the answer screen, the
 * asker's homepage or a details screen. getList appends rows to the shared lists and notifies the
 * adapter; pull-down and a successful return from the answer screen clear the rows and restart at
 * page 1, while pull-up fetches the next page. Audio taps run on a worker thread and share pos,
 * oldPos and playTime with the player's prepared and completion listeners, which set each row's
 * isplay value. regUIEvent needs initUI to have created the player first.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.media.MediaPlayer;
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
import com.lorlania.moneypulse.activity.answer.AnswerHandActivity;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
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

public class MyQandaAnswerActivity extends GDSBaseActivity {

	private PullToRefreshListView pending_problem_list;
	private MyQandAAnswerAdapter pendingProblemAdapter;
	private MediaPlayUtil mMediaPlayUtil;

	/**
	 * Page number sent to the server; it starts at 1, pull-up increments it, and pull-down or a
	 * successful answer resets it to 1.
	 */
	private int page = 1;

	/**
	 * Rows given to the adapter, one map of string fields per question; the list is cleared and
	 * appended in place, and the adapter is then notified.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

	/**
	 * Row whose clip last reached the prepared state; compared with pos to tell a resume of the
	 * same row from a switch to another row.
	 */
	private int oldPos;
	/**
	 * Row of the most recent tap, set before anything else in the result callback and read by the
	 * player listeners, so they always update the last-tapped row.
	 */
	private int pos;
	private boolean isplay;
	/**
	 * Playback position saved when audio is stopped by a tap, so the next tap on that row resumes
	 * from it. It is reset to 0 when a clip completes.
	 */
	private int playTime;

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

		pendingProblemAdapter = new MyQandAAnswerAdapter(this, lists, "1",
				new MyQandAAnswerAdapter.Callback() {
					@Override
					public void result(String type, final int position) {
						pos = position;
						// Type "1" is a text answer: any playing audio is stopped first, then the
						// answer is shown in a dialog; a null answer shows nothing.
						if (type.equals("1")) {
							textAnswerStop();

							String answer = lists.get(position).get("answer");
							if (answer != null) {
								AnswerDialog mAnswerDialog = new AnswerDialog(
										MyQandaAnswerActivity.this,
										R.style.ActionSheetDialogStyle, answer,
										"我的回答");
								// 获取对话框所在的窗体
								Window dialogWindow = mAnswerDialog.getWindow();
								mAnswerDialog.show();
								// 获取窗口对象的属性
								WindowManager.LayoutParams localLayoutParams = dialogWindow
										.getAttributes();
								// The dialog width is 90% of the window width from Application, so
								// 1080 px gives 972, and it is applied after show().
								localLayoutParams.width = (int) (Application
										.getInstance().getWindowWith() * (0.9));
								// 给窗口设置属性
								dialogWindow.setAttributes(localLayoutParams);
							}
						} else if (type.equals("2")) {
							Log.e("answer", lists.get(position).get("answer"));

							// Example: if row 3 is playing and row 3 is tapped, its position is
							// saved, playback stops and initAudio does not restart it because
							// oldPos equals pos; tapping row 3 again resumes from playTime.
							// Tapping row 5 while row 3 plays stops row 3, and initAudio starts
							// row 5.
							new Thread(new Runnable() {
								public void run() {
									if (mMediaPlayUtil != null) {
										if (isplay) {
											isplay = false;
										}
										if (mMediaPlayUtil.isPlaying()) {
											playTime = mMediaPlayUtil
													.getCurrentPosition();
											mMediaPlayUtil.stop();
											initAudio();
										} else if (playTime > 0 && pos == oldPos) { // resumes only the paused row
											mMediaPlayUtil
													.seekToPlay(
															lists.get(position)
																	.get("answer"),
															playTime);
										} else {
											// With nothing to resume for this row, the clip plays
											// from its start.
											mMediaPlayUtil.play(lists.get(
													position).get("answer"));
										}
									} else {
										mMediaPlayUtil = MediaPlayUtil
												.getInstance();
										if (mMediaPlayUtil.isPlaying()) {
											mMediaPlayUtil.stop();
											initAudio();

										} else {
											mMediaPlayUtil.play(lists.get(
													position).get("answer"));
										}
									}

								}
							}).start();
						}
					}

					@Override
					public void answer(int position) {
						// Opens the answering screen with the row's fields and type "1"; request
						// code 1 is matched in onActivityResult to reload the list.
						Intent intent = new Intent(MyQandaAnswerActivity.this,
								AnswerHandActivity.class);
						intent.putExtra("id", lists.get(position).get("id"));
						intent.putExtra("avater", lists.get(position)
								.get("avater"));
						intent.putExtra("u_name", lists.get(position).get(
								"u_name"));
						intent.putExtra("problem", lists.get(position).get(
								"problem"));
						intent.putExtra("time", lists.get(position).get("time"));
						intent.putExtra("uid", lists.get(position).get("userid"));
						intent.putExtra("file", lists.get(position).get("file"));
						intent.putExtra("type", "1");
						intent.putExtra("show_type",lists.get(position).get("show_type"));
						intent.putExtra("weixin",lists.get(position).get("weixin"));

						startActivityForResult(intent, 1);
					}

					@Override
					public void userInfo(int position) {
						Intent i = new Intent(MyQandaAnswerActivity.this,
								AnswerHomepageActivity.class);
						i.putExtra("uid", lists.get(position).get("userid"));
						startActivity(i);
					}

					@Override
					public void wtInfo(int position) {
						// Details open only when the row has a non-empty answer; rows built by
						// getList always hold an answer value, because optString never returns
						// null.
						if (!lists.get(position).get("answer").equals("")) {
							Intent mIntent = new Intent(
									MyQandaAnswerActivity.this,
									AudioVisualDetailsActicity.class);
							mIntent.putExtra("id", lists.get(position)
									.get("id"));
							startActivity(mIntent);
						}
					}
				});

		pending_problem_list.setAdapter(pendingProblemAdapter);

		getList(); // 获取待处理问题列表
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful answer, the list is emptied and fetched again from page 1 so the row
		// shows its new state.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			page = 1;
			lists.clear();
			getList();
		}
	}

	/**
	 * Runs after a tap stops playback: it marks every row as not playing, then starts the tapped
	 * row only when it differs from the row that was playing, so a second tap on the playing row
	 * acts as a pause.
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
			if (oldPos != pos) {
				mMediaPlayUtil.play(lists.get(pos).get("answer"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops audio and resets every row's flag on the calling thread; it is used before showing a
	 * text answer and on pause, and does nothing when no clip is playing.
	 */
	private void textAnswerStop() {
		if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
			mMediaPlayUtil.stop();
			for (int i = 0; i < lists.size(); i++) {
				lists.get(i).put("isplay", "1");
			}
			pendingProblemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stops playback without touching the row flags, because the pull-down refresh clears the rows
	 * right after.
	 */
	private void stop(){
		if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
			mMediaPlayUtil.stop();
		}
	}

	@Override
	public void regUIEvent() {

		// On completion the current row is unmarked and playTime is cleared, so the next tap on
		// that row starts from the beginning instead of resuming.
		mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				lists.get(pos).put("isplay", "1");
				pendingProblemAdapter.notifyDataSetChanged();
				playTime = 0;
			}
		});

		// A row counts as playing only once its clip is prepared: oldPos takes pos, and the row is
		// marked "2".
		mMediaPlayUtil.setPlayOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// 当前播放
				oldPos = pos;
				lists.get(pos).put("isplay", "2");
				pendingProblemAdapter.notifyDataSetChanged();
				isplay = true;
			}
		});

		pending_problem_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Audio is stopped before the rows are cleared, because the listeners
						// index lists by pos.
						stop();
						page = 1;
						lists.clear();
						// The adapter is notified at once, so the list shows empty while the first
						// page loads.
						pendingProblemAdapter.notifyDataSetChanged();
						getList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up requests the next page, whose rows are appended after those
						// already shown.
						page++;
						getList();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
        // Leaving the screen stops any clip and resets the row flags.
        textAnswerStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player created in initUI.
		mMediaPlayUtil.release();
	}

	private void getList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", page+"");
		params.put("type", "1");
		params.put("state", "3");
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL
						+ "Interlocution/wait_treatment", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							// The refresh indicator is completed first, so it stops whatever the
							// response holds.
							pending_problem_list.onRefreshComplete();
							Application.LogInfo("wait_treatment",
									json.toString());
							// Code "1" means success; any other code shows the server's msg as a
							// toast and leaves the rows unchanged.
							if (json.optString("code").equals("1")) {
								JSONArray array = json.optJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject info = array.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("id", info.optString("id"));
									map.put("uid", info.optString("uid"));
									map.put("problem",
											info.optString("problem"));
									map.put("userid",
											info.optString("userid"));
									map.put("prompt", info.optString("prompt"));
									map.put("price", info.optString("price"));
									map.put("time", info.optString("time"));
									map.put("label", info.optString("label"));
									map.put("info", info.optString("info"));
									map.put("u_name", info.optString("u_name"));
									map.put("avater", info.optString("avater"));
									map.put("p_type", info.optString("p_type"));
									map.put("status", info.optString("status"));
									map.put("answer", info.optString("answer"));
									map.put("type", info.optString("type"));
									map.put("length", info.optString("length"));
									map.put("hear", info.optString("hear"));
									map.put("laud", info.optString("laud"));
									map.put("length", info.optString("length"));
									map.put("weixin", info.optString("weixin"));
									map.put("file", info.optString("file"));
									map.put("show_type", info.optString("show_type"));
									// Every new row starts as not playing.
									map.put("isplay", "1");
									lists.add(map);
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
