/*
 * Loads one transaction from User/jy_info, using the token and the "rid" extra given by the record
 * list. It shows the transaction's amount, type, time, order number and remark in five text views.
 */
package com.lorlania.moneypulse.activity.mine;

import android.os.Message;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：交易详情
 */
public class TransactionDetalisActivity extends BaseActivityWithSwipe {

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setTitleWhite("交易详情");
		getInfo();
	}

	@Override
	public void regUIEvent() {
	}

	@Override
	public int getLayout() {
		return R.layout.activity_transaction_details;
	}

	private void getInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		// The rid is the row "id" that SettlementtActivity puts in the intent.
		params.put("rid", getIntent().getStringExtra("rid"));
		
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "User/jy_info", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							Application.LogInfo("jy_info", json.toString());
							if (json.optString("code").equals("1")) {
								// Here "data" is read as a single object. If it is missing,
								// optJSONObject returns null, the next call throws into the catch,
								// and the views keep their layout text.
								JSONObject data = json.optJSONObject("data");
								// The amount is shown with a 元 suffix, so a price of "12.5" shows
								// as "12.5元".
								aq.id(R.id.transaction_details_money).text(
										data.optString("price")+"元");
								aq.id(R.id.transaction_details_type).text(
										data.optString("type"));
								aq.id(R.id.transaction_details_time).text(
										data.optString("time"));
								aq.id(R.id.transaction_details_order).text(
										data.optString("order_sn"));
								aq.id(R.id.transaction_details_remarks).text(
										data.optString("remark"));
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
