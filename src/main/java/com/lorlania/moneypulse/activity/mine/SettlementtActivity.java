/*
 * Shows the wallet transaction records in a pull-to-refresh list, fetched page by page from
 * User/jy_info with the stored token. A pull-down resets to page 1 and clears the rows, and a
 * pull-up asks for the next page and appends to it. The lists field is shared by the adapter and
 * the network callback, which adds rows and then notifies the adapter. Tapping a row opens
 * TransactionDetalisActivity and passes that row's "id" as the "rid" extra.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.adapter.Settlementadapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：钱包流水记录
 */
public class SettlementtActivity extends BaseActivityWithSwipe {

	private PullToRefreshListView settlement_list;
	private Settlementadapter settlementadapter ; 
	/**
	 * One-based page number, sent as the "page" parameter on each fetch.
	 */
	private int page = 1;
	/**
	 * Rows are added to this same instance, which the adapter was given in initUI, so calling
	 * notifyDataSetChanged is enough to show them.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	
	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setTitleWhite("钱包流水记录");
		settlement_list = (PullToRefreshListView) viewId(R.id.settlement_list);
		
		settlementadapter = new Settlementadapter(this, lists);
		settlement_list.setAdapter(settlementadapter);
		
		getList();
	}

	@Override
	public void regUIEvent() {
		settlement_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SettlementtActivity.this,
						TransactionDetalisActivity.class);
				// the list's header view takes position 0
				intent.putExtra("rid", lists.get(position - 1).get("id"));
				startActivity(intent);
			}
		});
		settlement_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting the page and clearing the rows before the fetch makes page 1
						// replace the old rows instead of being appended after them; the notify
						// call empties the visible list at once.
						page = 1;
						lists.clear();
						settlementadapter.notifyDataSetChanged();
						getList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The next page's rows are appended after the current ones in the
						// callback, so page 3 follows pages 1 and 2.
						page++;
						getList();
					}
				});

	}

	@Override
	public int getLayout() {
		return R.layout.activity_settlement;
	}
	
	
	/**
	 * Builds the token and page parameters, shows a progress dialog, and posts them. Each returned
	 * item becomes a map of id, price, type, time, order_sn, remark and state for the adapter.
	 */
	public void getList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", page+"");

		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "User/jy_info", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							// The refresh indicator is stopped first so it also stops when json is
							// null and the next line throws into the catch.
							settlement_list.onRefreshComplete();
							Application.LogInfo("jy_info", json.toString());
							if (json.optString("code").equals("1")) {
								JSONArray array = json.getJSONArray("data");
								int len = array.length();
								// An empty data array, for example a page past the last one,
								// leaves the rows and the adapter untouched.
								if (len > 0) {
									for (int i = 0; i < len; i++) {
										JSONObject info = array.getJSONObject(i);
										HashMap<String, String> data = new HashMap<String, String>();
										data.put("id", info.optString("id"));
										data.put("price", info.optString("price"));
										data.put("type", info.optString("type"));
										data.put("time", info.optString("time"));
										data.put("order_sn", info.optString("order_sn"));
										data.put("remark", info.optString("remark"));
										data.put("state", info.optString("state"));
										lists.add(data);
									}
									settlementadapter.notifyDataSetChanged();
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
