/*
 * Lets the user certify as an investor: it collects a name, an ID number and one of three
 * categories, then posts them with the stored token to "User/investor". initUI binds the views,
 * regUIEvent keeps the category code in the type field, and SubmitClick sends the request only
 * when the agreement checkbox is ticked. When the reply has code "1", the server message is shown,
 * RESULT_OK is returned to the caller and the screen closes. Any other reply only shows the
 * message.
 */
package com.lorlania.moneypulse.activity.investment;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InvestorCertificationActivity extends BaseActivityWithSwipe {

	private EditText investor_certification_name, investor_certification_idcard;

	private RadioGroup investor_certification_rg;

	private CheckBox investor_certification_cb;

	/**
	 * Defaults to "1", so a submit without touching the radio group sends the first category.
	 */
	private String type = "1";

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setTitle("合格投资人认证");

		investor_certification_name = (EditText) viewId(R.id.investor_certification_name);
		investor_certification_idcard = (EditText) viewId(R.id.investor_certification_idcard);
		investor_certification_rg = (RadioGroup) viewId(R.id.investor_certification_rg);
		investor_certification_cb = (CheckBox) viewId(R.id.investor_certification_cb);
	}

	@Override
	public void regUIEvent() {
		// This depends on initUI having already bound the radio group. An id not listed below
		// leaves type unchanged.
		investor_certification_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.investor_certification_50:
					type = "1";
					break;
				case R.id.investor_certification_300:
					type = "2";
					break;
				case R.id.investor_certification_major:
					type = "3";
					break;
				}
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_investor_certification;
	}

	public void SubmitClick(View v) {
		// When the box is unticked, no request is made and only a toast appears.
		if (investor_certification_cb.isChecked()) {
			investor();
		} else {
			toastShort("未同意条款！");
		}
	}

	private void investor() {
		Map<String, String> params = new HashMap<>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("name", getEditTextString(investor_certification_name));
		params.put("number", getEditTextString(investor_certification_idcard));
		params.put("type", type);
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "User/investor", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// If the callback gets a null json, the exception is caught below and only
						// its stack trace is printed.
						try {
							Application.LogInfo("put_questions", json.toString());
							// optString returns "" for a missing key, so a reply without "code"
							// goes to the else branch.
							if (json.optString("code").equals("1")) {
								toastShort(json.optString("msg"));
								// RESULT_OK is set before finish() so that it reaches the activity
								// that started this one.
								setResult(Activity.RESULT_OK);
								finish();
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
