/*
 * Lists question-and-answer entries from "Interlocution/wait_treatment", filtered by the fixed
 * type "2" and state "4", in a paged pull-to-refresh list. The adapter reports taps through a
 * Callback: each method gets a row position, reads that row's map from the shared lists field, and
 * either opens a screen, shows a dialog or toggles audio. Audio uses the MediaPlayUtil singleton
 * held in mMediaPlayUtil, and stopAudio silences it before a text answer is expanded and when the
 * screen pauses. The user's own unadopted answers can be edited or deleted through CallAndDtelte,
 * which posts to "Interlocution/edit_answer" and on success changes lists in place instead of
 * reloading.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.activity.GDSBaseActivity;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.answer.AnswerRewardDetailsActicity;
import com.lorlania.moneypulse.adapter.PendingProblemAdapter;
import com.lorlania.moneypulse.callback.DelectAndMofiny;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.dialog.MyAnswerDialog;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPartakeActivity extends GDSBaseActivity {

	//上拉加载下拉刷新控件
	private PullToRefreshListView pending_problem_list;
	private PendingProblemAdapter pendingProblemAdapter;
	//页数
	private int page = 1;
	//数据集合
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

	// 音频播放对象
	private MediaPlayUtil mMediaPlayUtil;

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		pending_problem_list = (PullToRefreshListView) viewId(R.id.pending_problem_list);
		mMediaPlayUtil = MediaPlayUtil.getInstance();

		// The positions passed to these callbacks are used directly as indexes into lists.
		pendingProblemAdapter = new PendingProblemAdapter(MyPartakeActivity.this, lists, "2", new PendingProblemAdapter.Callback() {
			
			@Override
			public void result(String type, final int position) {
				Log.e("type", type);
				// Type "1" expands a text answer: playing audio is stopped first, and the dialog
				// opens only when the row has both an answer and a responder name.
				if (type.equals("1")) {// 展开文本
					stopAudio();

					String answer = lists.get(position).get("answer");
					String hd_u_name =lists.get(position).get("hd_u_name");
					if(answer != null && hd_u_name != null){
						// 展开弹出框
						AnswerDialog answerDialog = new AnswerDialog(MyPartakeActivity.this, R.style.ActionSheetDialogStyle, answer,  hd_u_name+ " 的回答");
						Window win = answerDialog.getWindow();
						answerDialog.show();
						WindowManager.LayoutParams params = win.getAttributes();
						// The dialog is widened to 90% of the app's window width after show(); for
						// a width of 1080 this gives (int) 972.0 = 972.
						params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
						win.setAttributes(params);
					}
				} else if (type.equals("2")) {// 播放声音或停止
					Log.e("answer", lists.get(position).get("answer"));
			
					// Playback is toggled on a new background thread. While any audio is playing,
					// a tap stops it instead of starting this row's answer, so a second tap on a
					// playing row acts as stop.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if (mMediaPlayUtil != null) {
								if (mMediaPlayUtil.isPlaying()) {
									mMediaPlayUtil.stop();
								} else {
									mMediaPlayUtil.play(lists.get(position).get("answer"));
								}
							}else {
								// If the field is null, the singleton is fetched again before
								// toggling, so the toggle always has a player.
								mMediaPlayUtil = MediaPlayUtil.getInstance();
								if (mMediaPlayUtil.isPlaying()) {
									mMediaPlayUtil.stop();
								} else {
									mMediaPlayUtil.play(lists.get(position).get("answer"));
								}
							}
						}
					}).start();
					
				}
			}

			@Override
			public void more(int position) {
				//跳转到等待处理 点列表的详情界面
				Intent intent = new Intent(MyPartakeActivity.this, PendingDetailsActivity.class);
				intent.putExtra("id", lists.get(position).get("id"));
				startActivity(intent);
			}

			@Override
			public void answer(int position) {
				//跳到提问详情界面
				Intent intent = new Intent(MyPartakeActivity.this, AnswerRewardDetailsActicity.class);
				//传ID   跳到提问详情界面
				intent.putExtra("id", lists.get(position).get("id"));
				startActivity(intent);
			}

			@Override
			public void userInfo(int position) {
				//跳到解答人主页
				Intent intent = new Intent(MyPartakeActivity.this, AnswerHomepageActivity.class);
				//传ID
				intent.putExtra("uid", lists.get(position).get("userid"));
				startActivity(intent);
			}

			/**
			 * 我的回答
			 */
			@Override
			public void myannswer(final int position) {

				// Only rows whose adopt flag is "0" open the edit/delete dialog; for any other
				// value the tap does nothing.
				if (lists.get(position).get("adopt").equals("0")) {
					//如果回答未被采纳， 就可以被删除
					MyAnswerDialog myAnswerDialog = new MyAnswerDialog(MyPartakeActivity.this, R.style.ActionSheetDialogStyle, lists.get(position).get("answer"), new DelectAndMofiny() {

						@Override
						public void Callcontent(String content) {
							//修改操作
							CallAndDtelte(content, lists.get(position).get("type"), "1", lists.get(position).get("aid"),position);
							
						}

						@Override
						public void Delete() {
							//删除操作
							CallAndDtelte(lists.get(position).get("answer"), lists.get(position).get("type"), "2", lists.get(position).get("aid"),position);
						}
					});
					
					Window win = myAnswerDialog.getWindow();
					myAnswerDialog.show();
					WindowManager.LayoutParams params = win.getAttributes();
					params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
					win.setAttributes(params);
					
				}
			}
//跳到提问详请
			@Override
			public void godtxq(int position) {
				//跳到提问详情界面
				Intent intent = new Intent(MyPartakeActivity.this, AnswerRewardDetailsActicity.class);
				//传ID   跳到提问详情界面
				intent.putExtra("id", lists.get(position).get("id"));
				startActivity(intent);
			}
		});

		pending_problem_list.setAdapter(pendingProblemAdapter);
		getList();//获取数据集合
	}

	@Override
	public void regUIEvent() {
		//上拉加载下拉刷新
		pending_problem_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down empties lists and reloads from page 1. No notify is sent here, so the
				// old rows stay drawn until the callback's notify.
				page = 1;
				lists.clear();
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up requests the following page, whose rows are appended after the ones
				// already loaded.
				page += 1;
				getList();
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here keeps an answer from playing on after the user leaves the screen.
		stopAudio();
	}

	// 停止播放
	private void stopAudio() {
		if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
			mMediaPlayUtil.stop();
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_pending_problem;
	}

	//获取数据集合的方法		
	private void getList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", page + "");
		params.put("type", "2");
		params.put("state", "4");
		Application.LogInfo("params", params.toString());

		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/wait_treatment", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						try {
							// When the request fails, json is null, so json.toString throws and
							// the catch only prints the stack trace; the list stays as it was
							// apart from the stopped refresh indicator.
							pending_problem_list.onRefreshComplete();
							Application.LogInfo("wait_treatment", json.toString());

							if (json.optString("code").equals("1")) {
								JSONArray array = json.optJSONArray("data");
								int len = array.length();
								for (int i = 0; i < len; i++) {
									JSONObject info = array.getJSONObject(i);
									
									HashMap<String, String> data = new HashMap<String, String>();
									// answer, label and length are put twice with the same value,
									// so each map still holds one entry per key.
									data.put("id", info.optString("id"));
									data.put("uid", info.optString("uid"));
									data.put("aid", info.optString("aid"));
									data.put("userid", info.optString("userid"));
									data.put("problem", info.optString("problem"));
									data.put("price", info.optString("price"));
									data.put("time", info.optString("time"));
									data.put("label", info.optString("label"));
									data.put("info", info.optString("info"));
									data.put("u_name", info.optString("u_name"));
									data.put("avater", info.optString("avater"));
									data.put("p_type", info.optString("p_type"));		//认证等级
									data.put("answer", info.optString("answer"));		//回答的音频
									data.put("type", info.optString("type"));		//回答的类型
									data.put("hd_u_name", info.optString("hd_u_name"));		//回答的名字
									data.put("length", info.optString("length"));		//音频播放时   的长度
									data.put("answer", info.optString("answer"));		//回答
									data.put("label", info.optString("label"));		//标签
									data.put("hear", info.optString("hear"));
									data.put("laud", info.optString("laud"));		//点赞数
									data.put("prompt", info.optString("prompt"));		//解答者操作
									data.put("length", info.optString("length"));		//音频时长
									data.put("is_show", info.optString("is_show"));		//问题是否公开
									data.put("button", info.optString("button"));
									data.put("adopt", info.optString("adopt"));		//0 是未采纳可删除	1 是采纳不可删除
									data.put("status", info.optString("status"));		//提问状态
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

	//我回答的修改和删除
	private void CallAndDtelte(final String content, String type, final String ok,String aid, final int position) {
		// ok selects the action: "1" edits the answer to content, and "2" deletes it. position is
		// the row captured when the dialog opened and is used to patch lists after success.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("aid", aid);
		params.put("ok", ok);
		params.put("type", type);
		params.put("answer", content);
		Application.LogInfo("params", params.toString());

		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/edit_answer", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						try {
							Application.LogInfo("wait_treatment", json.toString());
							// This request does not come from a pull gesture; stopping the refresh
							// indicator here is harmless if none is showing.
							pending_problem_list.onRefreshComplete();
							
							if (json.optString("code").equals("1")) {
								if (ok.equals("1")) {
									Log.e("json", json.toString());
									toastShort(json.optString("msg"));
									// A successful edit is applied to the local row, so the list
									// shows the new text without a reload. The soft keyboard is
									// then toggled with HIDE_NOT_ALWAYS to dismiss it after
									// typing.
									lists.get(position).put("answer", content);
									pendingProblemAdapter.notifyDataSetChanged();
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 

								}else if (ok.equals("2")) {
									// A successful delete removes the row locally, and later rows
									// shift down one index.
									lists.remove(position);
									pendingProblemAdapter.notifyDataSetChanged();
								}
								
								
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
