/*
 * Loads and saves the user's WeChat id and whether it is shown to others, both through
 * User/weixin. On open, WeiXin("1") fills the text field and the checkbox. The title-bar button
 * calls WeiXin("2") to send the typed id and the is_show flag, unless isCN rejects the input. The
 * checkbox listener keeps is_show and the hint text in step with the checked state.
 */
package com.lorlania.moneypulse.activity.mine;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

/***
 * 微信号
 */
public class WechatNumberActivity extends BaseActivityWithSwipe {

	private EditText et_wechat_number;
	private CheckBox cb_save_wechat_number;
	private TextView tv_new_title_right_bg;
	private TextView tv_wechat_ts;

	/**
	 * "1" means the id is visible to users who have had a Q&A exchange with this user, and "0"
	 * means it is hidden. It is only sent on a save.
	 */
	private String is_show = "1";

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		aq.id(R.id.tv_new_title).text("微信号");
		findid();
		WeiXin("1");
	}

	private void findid() {
		et_wechat_number = (EditText) viewId(R.id.et_wechat_number);
		cb_save_wechat_number = (CheckBox) viewId(R.id.cb_save_wechat_number);
		tv_new_title_right_bg = (TextView) viewId(R.id.tv_new_title_right_bg);
		tv_wechat_ts = (TextView) viewId(R.id.tv_wechat_ts);
		// The title-bar right button starts hidden in the layout's default state; it is shown here
		// because it serves as the save button.
		tv_new_title_right_bg.setVisibility(View.VISIBLE);
	}

	@Override
	public void regUIEvent() {

		cb_save_wechat_number
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							is_show = "1";
							tv_wechat_ts
									.setText("仅与你有问答互动的人可见，方便对方加微信与你深入交流");
						} else {
							is_show = "0";
							tv_wechat_ts.setText("不向任何人显示我的微信号");
						}

					}
				});

		tv_new_title_right_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any input that isCN flags, for example "微信", is refused locally and no request
				// is sent.
				if (isCN(getEditTextString(et_wechat_number))) {
					toastShort("微信号不能输入中文");
				} else {
					WeiXin("2");
				}

			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_wechat_number;
	}

	/**
	 * type "1" loads the saved WeChat id, type "2" saves it.
	 */
	private void WeiXin(final String type) {
		showProgressDialog("正在保存", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("token", Application.pre.getStringValue("token"));
		// Only a save carries the id and the visibility flag; a load sends just the type and the
		// token.
		if (type.equals("2")) {
			params.put("weixin", getEditTextString(et_wechat_number));
			params.put("weixin_show", is_show);
		}
		aq.ajax(Application.URL_LOCAL + "User/weixin", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// A null json means the request produced no JSON. The dialog is dismissed
						// before returning so it does not stay on screen.
						if (json == null) {
							dimissProgressDialog();
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						Application.LogInfo("getcate", json.toString());
						dimissProgressDialog();
						if (json.optString("code").equals("1")) {
							// A load copies the server's weixin_show into the checkbox and the
							// hint. setChecked fires the change listener when the state actually
							// changes, and that listener also updates is_show.
							if (type.equals("1")) {
								JSONObject jsonObject = json.optJSONObject("data");
								if (jsonObject.optString("weixin_show").equals(
										"1")) {
									cb_save_wechat_number.setChecked(true);
									tv_wechat_ts
											.setText("仅与你有问答互动的人可见，方便对方加微信与你深入交流");
								} else {
									cb_save_wechat_number.setChecked(false);
									tv_wechat_ts.setText("不向任何人显示我的微信号");
								}
								et_wechat_number.setText(jsonObject
										.optString("weixin"));
							} else {
								toastShort(json.optString("msg"));
								finish();
							}
						} else {
							toastShort(json.optString("msg"));
						}
					}
				});
	}

	/**
	 * Compares the UTF-8 byte count with the char count, so any character outside ASCII makes them
	 * differ. "ab" gives 2 bytes for 2 chars and returns false; "微信" gives 6 bytes for 2 chars and
	 * returns true, and so does "é". If the encoding throws, it returns false.
	 */
	public boolean isCN(String str) {
		boolean res = false;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			if (bytes.length != str.length())
				res = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

}
