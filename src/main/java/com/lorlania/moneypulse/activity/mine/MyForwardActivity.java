/*
 * Shows the reward questions the user has forwarded, as a pull-to-refresh scroll view around a
 * MyListView. getList posts type "2", state "6", the token and page to
 * "Interlocution/wait_treatment", sets the header from "title", and appends one string map per
 * item to list, which the adapter shares. Pull-down resets page to 1 and clears list, pull-up
 * increments page. In the adapter callback, userInfo opens AnswerHomepageActivity with the row's
 * "userid" and godtxq opens AnswerRewardDetailsActicity with its "id"; the other callbacks do
 * nothing.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.activity.GDSBaseActivity;
import com.lorlania.library.view.MyListView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.answer.AnswerRewardDetailsActicity;
import com.lorlania.moneypulse.adapter.PendingProblemAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyForwardActivity extends GDSBaseActivity {
	private PendingProblemAdapter pendingDetailsAdapter;
	private ArrayList<HashMap<String, String>> list;
	private MyListView my_forward_list ;
	private PullToRefreshScrollView sc_head_my_forward;
	private TextView tv_head_my_forward;

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		my_forward_list = (MyListView) viewId(R.id.my_forward_list);
		sc_head_my_forward = (PullToRefreshScrollView) viewId(R.id.sc_head_my_forward); 
		list = new ArrayList<HashMap<String, String>>();
		tv_head_my_forward = (TextView) viewId(R.id.tv_head_my_forward); 
		// AQuery delivers the response asynchronously, so pendingDetailsAdapter is assigned below
		// before the callback uses it.
		getList();
		// The fixed "3" is the adapter's mode argument for this screen.
		pendingDetailsAdapter = new PendingProblemAdapter(MyForwardActivity.this, list, "3",new PendingProblemAdapter.Callback() {

			@Override
			public void result(String type, int postion) {
			}

			//更多
			@Override
			public void more(int postion) {
			}

			@Override
			public void answer(int postion) {
			}

			@Override
			public void userInfo(int postion) {
				// 回答者主页
				Intent intent = new Intent(MyForwardActivity.this,
						AnswerHomepageActivity.class);
				// The answerer page is keyed by the row's "userid", not its "uid".
				intent.putExtra("uid", list.get(postion).get("userid"));
				startActivity(intent);
			}

			@Override
			public void myannswer(int postion) {
				
			}

			@Override
			public void godtxq(int postion) {
				Intent intent = new Intent(MyForwardActivity.this,AnswerRewardDetailsActicity.class);
				intent.putExtra("id", list.get(postion).get("id"));
				startActivity(intent);
			}
		});
		my_forward_list.setAdapter(pendingDetailsAdapter);

	}
	

	/**
	 * 我的转发
	 */
	private void getList() {
		Map<String, String> params = new HashMap<String, String>();
		// type, state and token are fixed per request; only page changes between pulls.
		params.put("type", "2");
		params.put("token", Application.pre.getStringValue("token"));
		params.put("state", "6");
		params.put("page", page + "");
		Application.LogInfo("params",params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "Interlocution/wait_treatment", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,AjaxStatus status) {
						// Ends the pull indicator before parsing, so it stops even when parsing
						// throws.
						sc_head_my_forward.onRefreshComplete();
						try {
							Application.LogInfo("wait_treatment", json.toString());
							if (json.optString("code").equals("1")) {
								JSONArray array = json.optJSONArray("data");
								// The header text comes from the response's "title", not a fixed
								// string.
								tv_head_my_forward.setText(json.optString("title"));
								int len = array.length();
								for (int i = 0; i < len; i++) {
									JSONObject info = array.getJSONObject(i);
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("button", info.optString("button"));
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
									data.put("prompt", info.optString("prompt"));
									data.put("p_type", info.optString("p_type"));
									data.put("answer", info.optString("answer"));
									data.put("type", info.optString("type"));
									data.put("info", info.optString("info"));
									data.put("length", info.optString("length"));
									data.put("hear", info.optString("hear"));
									data.put("laud", info.optString("laud"));
									data.put("is_show", info.optString("is_show"));
									data.put("length", info.optString("length"));
									data.put("status",info.optString("status"));
									list.add(data);
								}
								// Only a non-empty list triggers a refresh; a page with no new
								// rows leaves the view as it was.
								if(list.size() >0){
									pendingDetailsAdapter.notifyDataSetChanged();
									my_forward_list.setAdapter(pendingDetailsAdapter);
								}
								
							} else {
								toastShort(json.optString("msg"));
								// A non-"1" code replaces the header with a fixed empty-state text
								// after toasting the server's msg.
								tv_head_my_forward.setText("你还没有转发过打听");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Field initializers run at construction, so page is already 1 when initUI first calls
	 * getList.
	 */
	int page = 1;

	@Override
	public void regUIEvent() {
		sc_head_my_forward.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Reset and clear happen before the request so page 1 does not duplicate existing
				// rows.
				page = 1;
				list.clear();
				pendingDetailsAdapter.notifyDataSetChanged();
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
	public int getLayout() {
		return R.layout.activity_my_forward_activity;
	}

}
