/*
 * Loads and saves the user's prices for three services through the Interlocution/edit_price
 * endpoint. The same getInfo request serves both: an empty ok value fetches the prices, while
 * "ok", sent by PreservationClick after its range checks, asks the server to save the three values
 * typed in. The reply fills the fields, and a price of 0 for either of the last two services hides
 * its input row.
 */
package com.lorlania.moneypulse.activity.mine;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyServiceActivity extends BaseActivityWithSwipe {

	/**
	 * Three price inputs; the conversation field is sent as meet_price and the appointment field
	 * as conversation_price.
	 */
	private EditText my_service_answer_et, my_service_conversation_et, my_service_appointment_et;
	private TextView my_service_conversation_tv,my_service_appointment_tv;
	private LinearLayout my_service_conversation_ll,my_service_appointment_ll;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {

		my_service_answer_et = (EditText) viewId(R.id.my_service_answer_et);
		my_service_conversation_et = (EditText) viewId(R.id.my_service_conversation_et);
		my_service_appointment_et = (EditText) viewId(R.id.my_service_appointment_et);
		my_service_appointment_tv = (TextView) viewId(R.id.my_service_appointment_tv);
		my_service_conversation_tv = (TextView) viewId(R.id.my_service_conversation_tv);
		my_service_conversation_ll = (LinearLayout) viewId(R.id.my_service_conversation_ll);
		my_service_appointment_ll = (LinearLayout) viewId(R.id.my_service_appointment_ll);
		
		// Initial load: the fields are still empty here, so empty prices go with an empty ok flag.
		getInfo("");

	}

	@Override
	public void regUIEvent() {

	}

	public void PreservationClick(View v) {
		int answer, conversation, appointment;
		// Each field must parse as an integer; empty or non-numeric text such as "12.5" fails
		// parsing and shows the invalid-amount toast before any range check.
		try {
			answer=Integer.valueOf(getEditTextString(my_service_answer_et));
			conversation=Integer.valueOf(getEditTextString(my_service_conversation_et));
			appointment=Integer.valueOf(getEditTextString(my_service_appointment_et));
		} catch (NumberFormatException e) {
			toastShort("请输入规范金额");
			return;
		}
		// Accepted ranges are answer 1–5000, conversation 1–100 and appointment 1–10000, with both
		// ends inclusive; a service that is not offered (its row hidden) keeps its 0.
		if (answer<5001&&answer>0&&conversation<101&&(conversation>0||my_service_conversation_ll.getVisibility()==View.GONE)
				&&appointment<10001&&(appointment>0||my_service_appointment_ll.getVisibility()==View.GONE)) {
			// Valid input triggers the save request; the server's reply then rewrites the fields.
			getInfo("ok");
		}else {
			toastShort("请输入规范金额");
		}
		
	}

	@Override
	public int getLayout() {
		return R.layout.activity_my_service;
	}

	public void PerfectClick(View v) {
		goActivity(PerfectDataActivity.class);
	}

	/**
	 * 获取或保存服务价格
	 */
	private void getInfo(String ok) {
		// The ok flag decides between load and save; the field values are sent either way and may
		// be empty on load.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("ok", ok);
		params.put("problem_price", getEditTextString(my_service_answer_et));
		params.put("meet_price", getEditTextString(my_service_conversation_et));
		params.put("conversation_price", getEditTextString(my_service_appointment_et));
		
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "Interlocution/edit_price", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							Application.LogInfo("my", json.toString());
							if (json.optString("code").equals("1")) {
								// data holds the stored prices; problem_price goes straight into
								// the answer field.
								JSONObject data = json.getJSONObject("data");

								my_service_answer_et.setText(data
										.optString("problem_price"));

								// A price of "0" hides the input row and shows the text view
								// instead; the hidden field holds the 0 that a save sends back.
								if (data.optString("meet_price").equals("0")) {
									my_service_conversation_et.setText("0");
									my_service_conversation_tv.setVisibility(View.VISIBLE);
									my_service_conversation_ll.setVisibility(View.GONE);
								}else {
									my_service_conversation_et.setText(data
											.optString("meet_price"));
								}
								// The appointment field gets the same handling, fed from
								// conversation_price.
								if (data.optString("conversation_price").equals("0")) {
									my_service_appointment_et.setText("0");
									my_service_appointment_tv.setVisibility(View.VISIBLE);
									my_service_appointment_ll.setVisibility(View.GONE);
								}else {
									my_service_appointment_et.setText(data
											.optString("conversation_price"));
								}

							} else {
								// Any other code shows the server's msg and leaves the fields
								// unchanged.
								toastShort(json.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

}
