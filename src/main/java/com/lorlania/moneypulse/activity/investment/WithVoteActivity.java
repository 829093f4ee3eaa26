/*
 * Shows the details of one project: the title comes from the "name" extra, and a request to
 * "Prosk/investment_details" is made at start-up. The request uses the stored token and the "id"
 * extra. A reply with code "1" fills two fields: intention_money with a 万元 suffix and bond with a
 * 元 suffix. Any other reply shows the server message as a toast.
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

public class WithVoteActivity extends BaseActivityWithSwipe {

	private TextView with_vote_money, with_vote_bound_money;
	
	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setTitle(getIntent().getStringExtra("name"));
		
		with_vote_money = (TextView) viewId(R.id.with_vote_money);
		with_vote_bound_money = (TextView) viewId(R.id.with_vote_bound_money);
		
		// The request starts only after both TextViews are bound, so the callback can write to
		// them.
		vote();
	}

	@Override
	public void regUIEvent() {
	}

	@Override
	public int getLayout() {
		return R.layout.activity_with_vote;
	}
	
	private void vote() {
		Map<String, String> params = new HashMap<>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("hid", getIntent().getStringExtra("id"));
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Prosk/investment_details", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						try {
							Application.LogInfo("put_questions", json.toString());
							// A missing code reads as "" and takes the toast branch.
							if (json.optString("code").equals("1")) {
								// optString returns "" for an absent key, so a missing value shows
								// the suffix alone.
								with_vote_money.setText(json.optJSONObject("data").optString("intention_money")+"万元");
								with_vote_bound_money.setText(json.optJSONObject("data").optString("bond")+"元");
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
