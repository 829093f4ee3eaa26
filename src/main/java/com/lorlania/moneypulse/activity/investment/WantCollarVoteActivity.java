/*
 * Handles an application to lead (type "1") or follow (any other type) the project whose id
 * arrives in the intent. collarVote posts to "Prosk/follow_apply" twice. At start it sends ok ""
 * to prefill the phone and, for type "2", the gt_money text. On submit it sends ok "ok" to apply.
 * A successful application sets is_invest on the matching details activity, then opens
 * CollarApplySuccessActivity for a lead or PayBondActivity for a follow. A radio group switches
 * between the personal and company panels and sets invest_type.
 */
package com.lorlania.moneypulse.activity.investment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WantCollarVoteActivity extends BaseActivityWithSwipe {

	/**
	 * invest_type starts at "1", so the personal parameter branch applies until the company button
	 * is checked. type comes from the intent and is never changed here.
	 */
	private String invest_type = "1", name, type;

	private EditText vote_personal_name, vote_personal_idcard;

	private EditText vote_company_name, vote_company_uname, vote_company_phone, vote_company_money;

	private TextView want_collar_vote_info;

	private RadioGroup vote_rg;

	private LinearLayout vote_personal, vote_company;

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		// The "type" extra must be present, because equals is called on it here.
		setTitle(type.equals("1") ? "我要领投" : "我要跟投");

		vote_personal_name = (EditText) viewId(R.id.vote_personal_name);
		vote_personal_idcard = (EditText) viewId(R.id.vote_personal_idcard);
		vote_company_name = (EditText) viewId(R.id.vote_company_name);
		vote_company_uname = (EditText) viewId(R.id.vote_company_uname);
		vote_company_phone = (EditText) viewId(R.id.vote_company_phone);
		vote_company_money = (EditText) viewId(R.id.vote_company_money);
		want_collar_vote_info = (TextView) viewId(R.id.want_collar_vote_info);
		vote_rg = (RadioGroup) viewId(R.id.vote_rg);
		vote_personal = (LinearLayout) viewId(R.id.vote_personal);
		vote_company = (LinearLayout) viewId(R.id.vote_company);

		// This is the prefill request, so the input fields are still as the layout left them when
		// they are sent.
		collarVote("");
	}

	@Override
	public void regUIEvent() {
		vote_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.vote_personal_rb:
					// Only one panel is visible at a time, and invest_type changes with it so the
					// request reads the matching fields.
					vote_personal.setVisibility(View.VISIBLE);
					vote_company.setVisibility(View.GONE);
					invest_type = "1";
					break;
				case R.id.vote_company_rb:
					vote_personal.setVisibility(View.GONE);
					vote_company.setVisibility(View.VISIBLE);
					invest_type = "2";
					break;
				}
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_want_collar_vote;
	}

	/**
	 * Submitting reuses collarVote. With ok set to "ok", the callback takes the application branch
	 * instead of the prefill branch.
	 */
	public void SubmitClick(View v) {
		collarVote("ok");
	}

	private void collarVote(final String ok) {
		Map<String, String> params = new HashMap<>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("hid", getIntent().getStringExtra("id"));
		params.put("invest_type", invest_type);
		params.put("type", type);
		params.put("ok", ok);
		// Both branches read company, phone, intention_money and number from the same fields. Only
		// "name" differs: the personal name for "1", the company contact name otherwise.
		if (invest_type.equals("1")) {
			params.put("name", getEditTextString(vote_personal_name));
			params.put("company", getEditTextString(vote_company_name));
			params.put("phone", getEditTextString(vote_company_phone));
			params.put("intention_money", getEditTextString(vote_company_money));
			params.put("number", getEditTextString(vote_personal_idcard));
		} else {
			params.put("name", getEditTextString(vote_company_uname));
			params.put("company", getEditTextString(vote_company_name));
			params.put("phone", getEditTextString(vote_company_phone));
			params.put("intention_money", getEditTextString(vote_company_money));
			params.put("number", getEditTextString(vote_personal_idcard));
		}

		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Prosk/follow_apply", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						try {
							Application.LogInfo("follow_apply", json.toString());
							if (json.optString("code").equals("1")) {
								// ok is final so the callback can see which call it is answering.
								// The empty-string value marks the prefill request.
								if (ok.equals("")) {
									// optJSONObject returns null when "data" is missing, and the
									// resulting exception ends in the catch block.
									vote_company_phone.setText(json.optJSONObject("data").optString("phone"));
									// qualified: AjaxCallback has its own "type" field
									if (WantCollarVoteActivity.this.type.equals("2")) {
										want_collar_vote_info.setText(json.optJSONObject("data").optString("gt_money"));
									}
								} else {
									if (WantCollarVoteActivity.this.type.equals("1")) {
										// These static flags are set to "1" before finishing, so
										// the details screens can see the result without an
										// activity result.
										CollarInvestmentDetailsActivity.is_invest="1";
										Intent intent = new Intent(WantCollarVoteActivity.this, CollarApplySuccessActivity.class);
										intent.putExtra("name", name);
										startActivity(intent);
										finish();
									} else {
										InvestmentDetailsActivity.is_invest="1";
										Intent intent = new Intent(WantCollarVoteActivity.this, PayBondActivity.class);
										intent.putExtra("money", json.optJSONObject("data").optString("money"));
										intent.putExtra("order_sn", json.optJSONObject("data").optString("order_sn"));
										// The server's "price" value is passed on as
										// PayBondActivity's "balance" extra.
										intent.putExtra("balance", json.optJSONObject("data").optString("price"));
										startActivity(intent);
										finish();
									}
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
