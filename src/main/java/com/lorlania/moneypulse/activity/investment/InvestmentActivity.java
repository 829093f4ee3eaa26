/*
 * Shows a paged, pull-to-refresh list of investment items and opens a detail screen for the one
 * tapped. getList posts the token and the page to investment_list and turns each returned item
 * into a map of its fields. Those maps are appended to lists, which backs the adapter. Pull-down
 * resets to page 1 and clears lists, while pull-up requests the next page and keeps what is
 * already loaded. The right title-bar button opens ApplyActivity.
 */
package com.lorlania.moneypulse.activity.investment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithBack;
import com.lorlania.moneypulse.adapter.InvestmentAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestmentActivity extends BaseActivityWithBack {

	private PullToRefreshListView investment_list;
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	private InvestmentAdapter investmentAdapter;
	/**
	 * Page sent by getList, starting at 1.
	 */
	private int page = 1;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		investment_list = (PullToRefreshListView) findViewById(R.id.investment_list);
		investmentAdapter = new InvestmentAdapter(this, lists);
		investment_list.setAdapter(investmentAdapter);
		getList();
	}

	@Override
	public void regUIEvent() {
		investment_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				lists.clear();
				investmentAdapter.notifyDataSetChanged();
				getList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// lists is not cleared, so the next page's items are appended after the current
				// ones.
				page += 1;

				getList();
			}
		});

		investment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// position counts the header row that the pull-to-refresh list view places before
				// the items, so the first item arrives as position 1 and is read from index 0.
				// recruit_stage "1" opens CollarInvestmentDetailsActivity, and any other value
				// opens InvestmentDetailsActivity.
				if (lists.get(position-1).get("recruit_stage").equals("1")) {
					intent = new Intent(InvestmentActivity.this,
							CollarInvestmentDetailsActivity.class);
				} else {
					intent = new Intent(InvestmentActivity.this,
							InvestmentDetailsActivity.class);
				}
				intent.putExtra("id", lists.get(position-1).get("id"));
				intent.putExtra("x_name", lists.get(position-1).get("x_name"));
				startActivity(intent);

			}
		});
		setRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goActivity(ApplyActivity.class);
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_investment;
	}

	private void getList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", "" + page);
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL + "Prosk/investment_list", params,JSONObject.class,
						new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								try {
									// A null json means the request failed. onRefreshComplete is
									// still called so the pull gesture leaves its loading state.
									if (json == null) {
										investment_list.onRefreshComplete();
										toastShort("网络加载慢，请稍候重试。");
										return;
									}
									Application.LogInfo("investment_list", 
											json.toString());
									investment_list.onRefreshComplete();
									if (json.optString("code").equals("1")) {
										// getJSONArray throws when "data" is missing, and the
										// catch then drops the whole page without adding any
										// items.
										JSONArray array = json
												.getJSONArray("data");
										int len = array.length();
										for (int i = 0; i < len; i++) {
											JSONObject info = array
													.getJSONObject(i);
											HashMap<String, String> data = new HashMap<String, String>();
											data.put("id", info
													.optString("id"));
											data.put("x_name", info
													.optString("x_name"));
											data.put("brief", info
													.optString("brief"));
											data.put("poster", info
													.optString("poster"));
											data.put("type", info
													.optString("type"));
											data.put("button_word", info
													.optString("button_word"));
											// When the key is absent, the value is stored as the
											// text "[]" rather than an empty string.
											data.put("highlights", info
													.optString("highlights", "[]"));
											data.put("money", info
													.optString("money"));
											data.put("percent", info
													.optString("percent"));
											data.put("recruit_stage", info
													.optString("recruit_stage"));
											lists.add(data);
										}
										investmentAdapter.notifyDataSetChanged();
									} else {
										toastShort(json.optString("msg"));
										// Failure messages are passed to isOverdue as well as
										// shown in the toast.
										isOverdue(json.optString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
	}

}
