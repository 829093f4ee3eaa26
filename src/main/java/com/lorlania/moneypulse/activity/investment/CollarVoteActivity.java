/*
 * Shows how much money has been pledged to one investment item. On start it sets the title from
 * the intent's "name" extra and posts the token and the item id to the investment_details
 * endpoint. It then writes the returned intention_money into a single text view. updateUI and
 * regUIEvent are left empty, so this one load is all the screen does.
 */
package com.lorlania.moneypulse.activity.investment;

import android.os.Message;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CollarVoteActivity extends BaseActivityWithSwipe {

	private TextView collar_vote_money;

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setTitle(getIntent().getStringExtra("name"));
		collar_vote_money = (TextView) viewId(R.id.collar_vote_money);
		vote();
	}

	@Override
	public void regUIEvent() {
	}

	@Override
	public int getLayout() {
		return R.layout.activity_collar_vote;
	}

	private void vote() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		// The item is identified by the intent's "id" extra, which is sent under the key "hid".
		params.put("hid", getIntent().getStringExtra("id"));

		Application.LogInfo("params", params.toString());

		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL + "Prosk/investment_details",
						params, JSONObject.class,
						new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {

								try {
									Application.LogInfo("put_questions",
											json.toString());

									// Only code "1" counts as success, and the amount gets the
									// ten-thousand-yuan unit appended, so "50" is shown as "50万元".
									// A failed request delivers a null json; the exception this
									// raises is caught inside the try and only printed, so the
									// view keeps its layout text.
									if (json.optString("code").equals("1")) {
										collar_vote_money.setText(json
												.optJSONObject("data").optString(
														"intention_money")
												+ "万元");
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
