/*
 * Shows another user's profile page for the "uid" extra, loaded from User/getinfo with the stored
 * token. The callback fills the name, intro, city, income, counts, position and avatar views. It
 * then adds each entry of the "past" array to the list that backs ExperienceAdapter, and notifies
 * the adapter once at the end.
 */
package com.lorlania.moneypulse.activity.mine;

import android.os.Message;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.MyListView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.adapter.ExperienceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：用户个人主页
 */
public class UserHomepageActivity extends BaseActivityWithSwipe{

	private MyListView user_homepage_list;
	private ExperienceAdapter experienceAdapter;
	/**
	 * Filled in place by the callback; the adapter was given this instance in initUI.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	
	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		user_homepage_list = (MyListView) viewId(R.id.user_homepage_list);
		user_homepage_list.setFocusable(false);
		experienceAdapter = new ExperienceAdapter(UserHomepageActivity.this, lists);
		user_homepage_list.setAdapter(experienceAdapter);
		
		getInfo();
	}

	@Override
	public void regUIEvent() {
	}

	@Override
	public int getLayout() {
		return R.layout.activity_user_homepage;
	}
	
	
	private void getInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token",  Application.pre.getStringValue("token"));
		params.put("uid", getIntent().getStringExtra("uid"));
		
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "User/getinfo", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							Application.LogInfo("getinfo", json.toString());
							if (json.optString("code").equals("1")) {
								// getJSONObject throws if "data" is absent, and the catch then
								// skips all view updates.
								JSONObject datas = json.getJSONObject("data");
								aq.id(R.id.homepage_name).text(
										datas.optString("u_name"));
								aq.id(R.id.user_homepage_introduce).text(
										datas.optString("info"));
								aq.id(R.id.homepage_city).text(
										datas.optString("city"));
								// Suffixes are added to the raw strings: "money" gets 元,
								// "eavesdropping" gets 个 and "browse" gets 度.
								aq.id(R.id.homepage_incoincome).text(
										datas.optString("money")+"元");
								aq.id(R.id.homepage_audio).text(
										datas.optString("eavesdropping")+"个");
								aq.id(R.id.homepage_heat).text(
										datas.optString("browse")+"度");
								// Company name and position are joined with " | ". If both are
								// absent, the view shows just " | ".
								aq.id(R.id.homepage_position).text(
										datas.optString("company_name")+" | "+datas.optString("company_posi"));
								// The avatar is read from the "avater" key and loaded as an image
								// by the AQuery helper.
								aq.id(R.id.answer_homepage_avatar).image(
										datas.optString("avater"));
								// Only the first tag is shown. If "share_tab" is absent,
								// optJSONArray returns null and the next line throws into the
								// catch, so the past list below is never filled.
								JSONArray share_tab = datas
										.optJSONArray("share_tab");
								aq.id(R.id.homepage_lable1).text(
										share_tab.optString(0));
								JSONArray array = datas.optJSONArray("past");
								int len = array.length();
								// An empty "past" array leaves the list and the adapter unchanged.
								if (len > 0) {
									for (int i = 0; i < len; i++) {
										JSONObject info = array.getJSONObject(i);
										HashMap<String, String> data = new HashMap<String, String>();
										data.put("starttime", info.optString("starttime"));
										data.put("endtime", info.optString("endtime"));
										data.put("content", info.optString("content"));
										lists.add(data);
									}
									experienceAdapter.notifyDataSetChanged();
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
