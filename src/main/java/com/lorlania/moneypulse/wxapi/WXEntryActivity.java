/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the intent to the api, which calls
 * onResp. The public static flag decides what a successful response means: 100 logs in, 101 binds
 * with a verification code, 200 confirms a share, and any other value runs boundWeChat. Each auth
 * branch posts the returned code to a server endpoint through AQuery, copies profile fields into
 * Application.pre, opens the next screen and finishes. Push alias registration goes through the
 * handler, which can retry after a timeout.
 */
package com.lorlania.moneypulse.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.LoginActivity;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.activity.mine.AccountSettingActivity;
import com.lorlania.moneypulse.activity.mine.BoundPhoneActivity;
import com.lorlania.moneypulse.activity.mine.GetCodeActivity;
import com.lorlania.moneypulse.dialog.ShareDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private AQuery aq;
	/**
	 * Points to the most recently created instance; it is set in onCreate.
	 */
	public static WXEntryActivity wxEntryActivity;
	/**
	 * The default of 100 selects the login branch in onResp.
	 */
	public static int flag = 100;
	/**
	 * Sent with every alias registration; this class never adds anything to it.
	 */
	private Set<String> tags = new HashSet<String>();

	private int SET_ALIAS = 0x111;
	/**
	 * For a SET_ALIAS message, registers msg.obj as the JPush alias. mAliasCallback may post the
	 * same message again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SET_ALIAS) {
				JPushInterface.setAliasAndTags(WXEntryActivity.this,
						(String) msg.obj, tags, mAliasCallback);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Code 0 only logs success. Code 6002 reposts the alias 60,000 ms later, and keeps doing so
	 * for as long as timeouts continue. Any other code is only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			Log.e("Tag", code + "" + alias);
			switch (code) {
			case 0:
				Log.e("Tag", "Set tag and alias success");

				break;
			case 6002:
				Log.e("Tag", "Failed to set alias and tags due to timeout. Try again after 60s.");

				handler.sendMessageDelayed(
						handler.obtainMessage(SET_ALIAS, alias), 1000 * 60);
				break;

			default:
				Log.e("Tag", "Failed with errorCode = " + code);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wxentry);
		aq = new AQuery(this);
		wxEntryActivity = this;
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Dispatches the incoming intent to onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it rather than the launch
		// intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Holds a string resource id; it is used only for the log at the end.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The auth branches do not finish here; their ajax callbacks finish the activity once
			// the server answers.
			if (flag == 100) {
				result = R.string.errcode_success;
				// The cast relies on the response being a SendAuth response. The share branch
				// (flag 200) skips the cast.
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				doLogin(authResp.code);
			} else if (flag == 101) {
				result = R.string.errcode_success;
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				doBound(authResp.code);
			} else if (flag == 200) {
				toastShort("分享成功!");
				finish();
			} else {
				result = R.string.errcode_success;
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				boundWeChat(authResp.code);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			// A cancelled share is still reported to the server, with state "2". Other cancels
			// just close the activity.
			if (flag == 200) {
				setShare();
			}
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			finish();
			break;
		default:
			result = R.string.errcode_unknown;
			finish();
			break;
		}

		Application.LogInfo("result", result + "");
	}

	/**
	 * Server code "1" is an existing account: the profile is stored and MainActivity is restarted.
	 * Code "2" means a phone must be bound: token_a is saved and BoundPhoneActivity opens with
	 * type "3". Any other code shows msg. Every path ends in finish.
	 */
	private void doLogin(String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		aq.ajax(Application.URL_LOCAL + "User/dologin", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						// A null object means the request brought back no JSON, so a slow-network
						// toast is shown and the activity closes.
						if (object == null) {
							toastShort("网络加载慢，请稍候重试。");
							finish();
							return;
						}
						// the response carries the login token, so only its code is logged
						Application.LogInfo("object", object.optString("code"));
						if (object.optString("code").equals("1")) {
							getInfo(object);
							// Finishes any existing MainActivity before starting a new one.
							if (MainActivity.getInstance() != null) {
								MainActivity.getInstance().finish();
							}
							startActivity(new Intent(WXEntryActivity.this,
									MainActivity.class));
						} else if (object.optString("code").equals("2")) {
							JSONObject jsonObject = object
									.optJSONObject("data");
							Application.pre.setStringValue("token",
									jsonObject.optString("token_a"));
							startActivity(new Intent(WXEntryActivity.this,
									BoundPhoneActivity.class).putExtra("token",
									jsonObject.optString("token_a")).putExtra("type", "3"));
						} else {
							toastShort(object.optString("msg"));
						}
						finish();
					}
				});
	}

	/**
	 * Sends the auth code together with GetCodeActivity.vcode and the saved token. On code "1",
	 * the returned WeChat name is written into AccountSettingActivity's text view and into prefs,
	 * and isbang is set to "3".
	 */
	private void doBound(String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		params.put("vcode", GetCodeActivity.vcode);
		params.put("token", Application.pre.getStringValue("token"));
		// Only the parameter names are logged, not their values.
		Application.LogInfo("params", params.keySet().toString());
		aq.ajax(Application.URL_LOCAL + "User/edit_weixin", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						if (object == null) {
							toastShort("网络加载慢，请稍候重试。");
							finish();
							return;
						}
						Application.LogInfo("object", object.toString());
						if (object.optString("code").equals("1")) {
							AccountSettingActivity.setting_wechatname
									.setText(object.optString("data"));
							Application.pre.setStringValue("wx_name",
									object.optString("data"));
							AccountSettingActivity.isbang = "3";
						} else {
							toastShort(object.optString("msg"));
						}
						finish();
					}
				});
	}

	/**
	 * Records the forwarding with type "1" and state "2" for the item in ShareDialog.id. The
	 * response is only logged.
	 */
	private void setShare() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("type", "1");
		params.put("state", "2");
		params.put("tid", ShareDialog.id);
		Application.LogInfo("params", params.keySet().toString());
		aq.ajax(Application.URL_LOCAL + "Interlocution/forward_record", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						Application.LogInfo("forward_record", json.toString());
					}
				});
	}

	/**
	 * Sends the auth code as u_name along with the saved token. On code "1", it registers the push
	 * alias with the uid, stores the profile, opens MainActivity and finishes both LoginActivity
	 * and this activity.
	 */
	private void boundWeChat(String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("u_name", code);
		Application.LogInfo("params", params.keySet() + "");
		aq.ajax(Application.URL_LOCAL + "User/doregu", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						if (object == null) {
							toastShort("网络加载慢，请稍候重试。");
							finish();
							return;
						}
						// the response carries the login token, so only its code is logged
						Application.LogInfo("bound", object.optString("code"));
						if (object.optString("code").equals("1")) {
							toastShort(object.optString("msg"));
							JSONObject jsonObject = object
									.optJSONObject("data");
							init(jsonObject.optString("uid"));
							getInfo(object);
							startActivity(new Intent(WXEntryActivity.this,
									MainActivity.class));
							LoginActivity.loginActivity.finish();
							finish();
						} else {
							toastShort(object.optString("msg"));
							finish();
						}
					}
				});
	}
	
	private void toastShort(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * Expects a "data" object. It signs the uid in to analytics under the provider "WX" and copies
	 * the fields into prefs. The key "avater" is stored as "avatar" and "phone" as "xgphone".
	 * islogin is set to true last.
	 */
	private void getInfo(JSONObject object) {
		JSONObject jsonObject = object.optJSONObject("data");
		MobclickAgent.onProfileSignIn("WX", jsonObject.optString("uid"));
		Application.pre.setStringValue("token",
				jsonObject.optString("token_a"));
		Application.pre.setStringValue("uid", jsonObject.optString("uid"));
		Application.pre.setStringValue("uname", jsonObject.optString("nick"));
		Application.pre.setStringValue("avatar", jsonObject.optString("avater"));
		Application.pre
				.setStringValue("points", jsonObject.optString("points"));
		Application.pre.setStringValue("company_name",
				jsonObject.optString("company_name"));
		Application.pre.setStringValue("company_posi",
				jsonObject.optString("company_posi"));
		Application.pre.setStringValue("money", jsonObject.optString("money"));
		Application.pre
				.setStringValue("wx_name", jsonObject.optString("wx_name"));
		Application.pre.setStringValue("xgphone",
				jsonObject.optString("phone"));
		Application.pre.setBooleanValue("islogin", true);
	}

	/** 绑定别名 */
	private void init(String a_name) {
		// JPush is initialised first, so the alias request that follows goes to a started service.
		// The handler processes that request later on its looper.
		JPushInterface.init(this.getApplicationContext());
		handler.sendMessage(handler.obtainMessage(SET_ALIAS, a_name));
	}
}
