/*
 * Second step of registration: it collects name, company, position and category, then submits them
 * together with the first step's extras to User/doregu. ChooseClick opens ChooseClassActivity with
 * request code 250, and onActivityResult fills the category label and the cate_type id from its
 * reply. register builds the parameters from the intent extras, the fields, the device id and a
 * model string, then checks the fields in order. When the server answers with code "1", it shows
 * the message and finishes.
 */
package com.lorlania.moneypulse.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.util.PhoneInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册下一步
 * 
 */
public class RegisterNextActivity extends BaseActivityWithSwipe {

	private EditText next_name;
	private EditText next_company;
	private EditText next_duty;
	private TextView next_classify;

	/**
	 * Filled in initUI from Build.MODEL and Build.VERSION.RELEASE, then joined into the pmol
	 * parameter.
	 */
	private String device_model;
	private String version_release;// 系统配置
	/**
	 * Null until a category is picked. register refuses to send while the category label is empty.
	 */
	private String cate_type;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setTitle("注册");
		device_model = Build.MODEL;
		version_release = Build.VERSION.RELEASE;
		next_name = (EditText) viewId(R.id.next_name);
		next_company = (EditText) viewId(R.id.next_company);
		next_duty = (EditText) viewId(R.id.next_duty);
		next_classify = (TextView) viewId(R.id.next_classify);
	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_register_next;
	}

	public void FinishClick(View v) {
		register();
	}

	public void ChooseClick(View v) {
		startActivityForResult(new Intent(this, ChooseClassActivity.class).putExtra("title", "选择类别"), 250);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 250 is applied, so a cancelled choice keeps the
		// previous label and id.
		if (requestCode == 250 && resultCode == RESULT_OK) {
			next_classify.setText(data.getStringExtra("classify"));
			cate_type = data.getStringExtra("id");
		}
	}

	private void register() {
		// The parameters, including the device id lookup, are built on every tap, even when a
		// later check stops the request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getIntent().getStringExtra("username"));
		params.put("pwd", getIntent().getStringExtra("pwd"));
		params.put("intion", getIntent().getStringExtra("intion"));
		params.put("vcode", getIntent().getStringExtra("vcode"));
		params.put("uname", getEditTextString(next_name));
		params.put("cname", getEditTextString(next_company));
		params.put("cposi", getEditTextString(next_duty));
		params.put("cate_type", cate_type);
		// 设备id
		params.put("devid", new PhoneInfo(this).getIEMINumber());
		// For example, model "Pixel 5" with release "13" gives "Pixel 5(13)".
		params.put("pmol", device_model + "(" + version_release + ")");

		if (getEditTextString(next_name).isEmpty()) {
			toastShort("请输入您的姓名");
		} else if (getEditTextString(next_company).isEmpty()) {
			toastShort("请输入您所在公司");
		} else if (getEditTextString(next_duty).isEmpty()) {
			toastShort("请输入您的公司职务");
		} else if (next_classify.getText().toString().isEmpty()) {
			toastShort("请选择类别");
		} else {
			// 日志中不输出密码
			HashMap<String, String> logParams = new HashMap<String, String>(params);
			logParams.remove("pwd");
			Application.LogInfo("params", logParams + "");
			aq.progress(setMessageForProgessDialogAdd("正在注册.."))
					.ajax(Application.URL_LOCAL + "User/doregu", params,
							JSONObject.class, new AjaxCallback<JSONObject>() {
								public void callback(String url,
										JSONObject object, AjaxStatus status) {
									if (object == null) {
										return;
									}
									if (object.optString("code").equals("1")) {
										toastShort(object.optString("msg"));
										// On success this page closes; RegisterActivity has
										// already finished, so the screen below it is shown.
										finish();
									} else {
										toastShort(object.optString("msg"));
									}
								}
							});

		}

	}
}
