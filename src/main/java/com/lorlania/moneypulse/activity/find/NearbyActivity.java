/*
 * Shows a paged, pull-to-refresh list of nearby people fetched from the server, and opens a
 * person's answer homepage when a row is tapped. initUI sets up the list and its adapter over the
 * lists field, then loads page 1. Pulling down resets the page and clears lists before reloading,
 * while pulling up increments the page and appends. getList sends the stored token, coordinates
 * and current page. Its callback adds each returned person to lists as a map of strings and then
 * refreshes the adapter.
 */
package com.lorlania.moneypulse.activity.find;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.adapter.NearbyAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyActivity extends BaseActivityWithSwipe {
	private PullToRefreshListView nearby_list;
	private NearbyAdapter findAdapter;
	/**
	 * One-based page number sent to the server. It is reset to 1 on pull-down and incremented
	 * before each pull-up load.
	 */
	private int page = 1;
	/**
	 * Rows shown by findAdapter, one map of string fields per person. getList appends to it, and
	 * only the pull-down handler clears it.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	/**
	 * It is never reassigned, so every request sends it unchanged as the where parameter.
	 */
	private String where = "";

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setTitle("附近的人");
		nearby_list = (PullToRefreshListView) viewId(R.id.nearby_list);
		nearby_list.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载...");
		nearby_list.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		nearby_list.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
		findAdapter = new NearbyAdapter(getApplicationContext(), lists);
		nearby_list.setAdapter(findAdapter);
		getList(where);
	}

	@Override
	public void regUIEvent() {
		nearby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NearbyActivity.this, AnswerHomepageActivity.class);
				// the list has a header row, so item positions start at 1
				intent.putExtra("uid", lists.get(position - 1).get("id"));
				startActivity(intent);
			}
		});
		nearby_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				// Clearing before the reload keeps page 1 from being appended on top of the old
				// rows, since getList only ever adds.
				lists.clear();
				findAdapter.notifyDataSetChanged();
				getList(where);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				getList(where);
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_nearby;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void getList(String where) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", page + "");
		params.put("lng", Application.pre.getStringValue("lng"));
		params.put("lat", Application.pre.getStringValue("lat"));
		params.put("where", where);
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "User/nearby_people", params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					// The refresh indicator is ended before anything else, so it stops even when
					// the code is not "1" or parsing throws.
					nearby_list.onRefreshComplete();
					Application.LogInfo("nearby_people", json.toString());
					if (json.optString("code").equals("1")) {
						JSONArray array = json.getJSONArray("data");
						int len = array.length();
						// An empty data array adds nothing and skips the adapter refresh, leaving
						// the current rows as they are.
						if (len > 0) {
							for (int i = 0; i < len; i++) {
								JSONObject info = array.getJSONObject(i);
								HashMap<String, String> data = new HashMap<String, String>();
								// Every field is read with optString, so a missing key becomes an
								// empty string instead of failing the row.
								data.put("id", info.optString("id"));
								data.put("u_name", info.optString("u_name"));
								data.put("avater", info.optString("avater"));
								data.put("company_name", info.optString("company_name"));
								data.put("company_posi", info.optString("company_posi"));
								data.put("distance", info.optString("distance"));
								data.put("industry", info.optString("industry"));
								data.put("ptimes", info.optString("ptimes"));
								data.put("p_addres", info.optString("p_addres"));
								data.put("photo", info.optString("photo"));
								lists.add(data);
							}
							findAdapter.notifyDataSetChanged();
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
