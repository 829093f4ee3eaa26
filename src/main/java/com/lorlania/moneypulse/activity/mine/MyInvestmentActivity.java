/*
 * Shows the signed-in user's investment projects from the "Prosk/investment_list" endpoint,
 * requested with the "my" flag, in a paged pull-to-refresh list, and opens a project screen when a
 * row is tapped. initUI binds the adapter to the shared lists field and loads page 1. Pull-down
 * resets the page and clears the rows, and pull-up requests the next page. getList's callback
 * appends each response row to lists as a flat map of strings, and both the adapter and the click
 * handler read those maps.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.investment.CollarVoteActivity;
import com.lorlania.moneypulse.activity.investment.WithVoteActivity;
import com.lorlania.moneypulse.adapter.MyInvestmentAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我合投的项目
 */
public class MyInvestmentActivity extends BaseActivityWithSwipe {
	// 上拉加载下拉刷新的控件
	private PullToRefreshListView investment_list;
	// 存放数据的list
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	private MyInvestmentAdapter investmentAdapter;
	/**
	 * One-based page number sent with every request; pull-down resets it to 1 and pull-up advances
	 * it, so the callback always appends to whatever lists already holds.
	 */
	private int page = 1;

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setTitle("我合投的项目");
		investment_list = (PullToRefreshListView) findViewById(R.id.investment_list);
		// adapter
		investmentAdapter = new MyInvestmentAdapter(MyInvestmentActivity.this, lists);
		investment_list.setAdapter(investmentAdapter);

		// 获取集合
		getList();
	}

	@Override
	public void regUIEvent() {
		// 上拉加载下拉刷新
		investment_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The rows are cleared and the adapter notified before the request, so the old
				// rows vanish at once and page 1 is appended into an empty list.
				page = 1;
				lists.clear();
				investmentAdapter.notifyDataSetChanged();
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page number advances before the request is sent, and the callback appends
				// the new rows after the existing ones.
				page += 1;
				getList();
			}
		});
		investment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// Positions are offset by one because the pull-to-refresh list puts its header row
				// before the data rows: tapping the first data row gives position 1 and reads
				// lists.get(0). A recruit_stage of "1" opens CollarVoteActivity; any other value,
				// including the empty string optString gives for a missing field, opens
				// WithVoteActivity.
				if(lists.get(position-1).get("recruit_stage").equals("1")){
					intent = new Intent(MyInvestmentActivity.this, CollarVoteActivity.class);
				}else{
					intent = new Intent(MyInvestmentActivity.this, WithVoteActivity.class);
				}
				intent.putExtra("name", lists.get(position-1).get("x_name"));
				intent.putExtra("id", lists.get(position-1).get("id"));
				startActivity(intent);
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_my_investment;
	}

	/**
	 * 获取集合数据
	 */
	private void getList() {
		Map<String, String> params = new HashMap<String, String>();

		// The session token comes from the app's stored preferences and goes with each page
		// request.
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", page + "");
		params.put("my", "my");
		Application.LogInfo("params", params.toString());

		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Prosk/investment_list", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// A null json means the request or its parsing failed; the refresh
						// indicator is still stopped so the list does not stay in its loading
						// state.
						if (json == null) {
							investment_list.onRefreshComplete();
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						try {
							Application.LogInfo("investment_list", json.toString());
							investment_list.onRefreshComplete();
							// Only a code of "1" counts as success; any other code shows the
							// server's msg text and leaves the list unchanged.
							if (json.optString("code").equals("1")) {
								JSONArray array = json.getJSONArray("data");
								int len = array.length();
								for (int i = 0; i < len; i++) {
									JSONObject info = array.getJSONObject(i);
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("id", info.optString("id"));
									data.put("x_name", info.optString("x_name"));
									data.put("brief", info.optString("brief"));
									data.put("poster", info.optString("poster"));
									data.put("type", info.optString("type"));
									data.put("button_word", info.optString("button_word"));
									data.put("recruit_stage", info.optString("recruit_stage"));
									// A row without a highlights array gets an empty one.
									data.put("highlights", info.optString("highlights", "[]"));
									data.put("money", info.optString("money"));
									data.put("percent", info.optString("percent"));
									lists.add(data);
								}
								// The adapter wraps the same lists instance, so one notify after
								// the loop redraws all the appended rows.
								investmentAdapter.notifyDataSetChanged();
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
