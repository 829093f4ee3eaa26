/*
 * Phone verification screen with three modes, chosen by the "type" intent extra: "1" changes the
 * number, "2" logs in by phone, and "3" binds a phone. The type sets the title and decides which
 * request EntryClick sends. getCode checks the number and asks the server for a verification code.
 * register (types 1 and 3) posts the intent token, number and code to doregu, and login (type 2)
 * posts number and code to dologin. On success both register the user id as a JPush alias through
 * the handler, store the profile through getInfo, open MainActivity and finish the login screen
 * and this one. A login reply with code "2" instead stores the returned token and starts WeChat
 * authorization.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.TextUtil;
import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.LoginActivity;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.view.ClearEditText;
import com.lorlania.moneypulse.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BoundPhoneActivity extends BaseActivityWithSwipe {

    private ClearEditText bound_phone_number, bound_phone_code;
    private FilterButton bound_getcode;
    /**
     * Static reference to the live instance, assigned in initUI.
     */
    public static BoundPhoneActivity boundPhoneActivity;
    /**
     * Empty set passed as the tag set every time the alias is set.
     */
    private Set<String> tags = new HashSet<String>();
    /**
     * Message code for setting the alias, also used for the timeout retry.
     */
    private final int SET_ALIAS = 0x111;

    /**
     * Turns a SET_ALIAS message into a JPush setAliasAndTags call with the alias from msg.obj;
     * routing through the handler lets the first attempt and the delayed retry share one path.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SET_ALIAS:
                    JPushInterface.setAliasAndTags(BoundPhoneActivity.this, (String) msg.obj, tags, mAliasCallback);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Receives the JPush result: 0 is success, 6002 (timeout) schedules a retry with the same
     * alias, and any other code is only logged, with no retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            Log.e("Tag", code + alias);
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.e("Tag", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.e("Tag", logs);
                    // The delay is 1000 * 60 = 60000 ms; the retry goes back through
                    // handleMessage, so a repeated timeout schedules another retry.
                    handler.sendMessageDelayed(handler.obtainMessage(SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("Tag", logs);
                    break;
            }
        }
    };

    private IWXAPI api;

    @Override
    public void updateUI(Message msgh) {
    }

    @Override
    public void initUI() {
        bound_phone_number = (ClearEditText) viewId(R.id.bound_phone_number);
        bound_getcode = (FilterButton) viewId(R.id.bound_getcode);
        bound_phone_code = (ClearEditText) viewId(R.id.bound_phone_code);
        boundPhoneActivity = this;
        // The same app id both creates and registers the API; login uses this api to send the
        // WeChat authorization request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // "1" changes the title and the hint, "2" only the title, and any other value, "3"
        // included, gets the binding title.
        if (getIntent().getStringExtra("type").equals("1")) {
            setTitle("更换手机号码");
            bound_phone_number.setHint("输入新的手机号码");
        } else if (getIntent().getStringExtra("type").equals("2")) {
            setTitle("手机登录");
        } else {
            setTitle("手机绑定");
        }
    }

    @Override
    public void regUIEvent() {
        bound_getcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCode();
            }
        });
    }

    // 下一步
    public void EntryClick(View v) {
        // Types "1" and "3" both register, "2" logs in, and any other type makes the tap do
        // nothing.
        if (getIntent().getStringExtra("type").equals("1")) {
            register();
        } else if (getIntent().getStringExtra("type").equals("3")) {
            register();
        } else if (getIntent().getStringExtra("type").equals("2")) {
            login();
        }

    }

    /**
     * 获取验证码
     */
    private void getCode() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", getEditTextString(bound_phone_number));
        // isreg is always sent as "1" from this screen.
        params.put("isreg", "1");
        // Validation runs after the map is built: an empty number is reported first, then the
        // format check; only a valid number reaches the request.
        if (bound_phone_number.getEditableText().toString().isEmpty()) {
            toastShort("请输入手机号");
        } else if (!TextUtil.isMobileNumber(getEditTextString(bound_phone_number))) {
            toastShort("请输入规范的手机号");
        } else {
            aq.progress(setMessageForProgessDialogAdd("正在获取")).ajax(Application.URL_LOCAL + "Domain/verify_code", params, JSONObject.class,
                    new AjaxCallback<JSONObject>() {

                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            if (object == null) {
                                toastShort("网络加载慢，请稍候重试。");
                                return;
                            }
                            if ((object.optString("code")).equals("1")) {
                                Log.e("object", object.toString());
                                toastShort(object.optString("msg"));
                            } else {
                                toastShort(object.optString("msg"));
                            }
                        }
                    });
        }
    }

    /**
     * 注册
     */
    private void register() {
        if (bound_phone_number.getEditableText().toString().isEmpty()) {
            toastShort("请输入手机号");
        } else if (bound_phone_code.getEditableText().toString().isEmpty()) {
            toastShort("请输入验证码");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            // Uses the token handed over in the intent, not the stored one.
            params.put("token", getIntent().getStringExtra("token"));
            params.put("username", getEditTextString(bound_phone_number));
            params.put("vcode", getEditTextString(bound_phone_code));
            Application.LogInfo("params", "" + params);
            aq.progress(setMessageForProgessDialogAdd("正在加载..")).ajax(Application.URL_LOCAL + "User/doregu", params, JSONObject.class,
                    new AjaxCallback<JSONObject>() {

                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            Application.LogInfo("register", "" + object);
                            if (object == null) {
                                toastShort("网络加载慢，请稍候重试。");
                                return;
                            }
                            // data is read before the code check but used only in the success
                            // branch.
                            JSONObject jsonObject = object.optJSONObject("data");
                            if ((object.optString("code")).equals("1")) {
                                String uid = jsonObject.optString("uid");

                                // Order on success: alias registration, then the toast, then
                                // profile storage, then navigation; LoginActivity is finished
                                // through its static reference so it leaves the back stack.
                                init(uid);
                                toastShort(object.optString("msg"));
                                getInfo(object);
                                startActivity(new Intent(BoundPhoneActivity.this, MainActivity.class));
                                LoginActivity.loginActivity.finish();
                                BoundPhoneActivity.this.finish();
                            } else {
                                toastShort(object.optString("msg"));
                            }
                        }
                    });
        }
    }

    /**
     * 登录
     */
    private void login() {
        if (bound_phone_number.getEditableText().toString().isEmpty()) {
            toastShort("请输入手机号");
        } else if (bound_phone_code.getEditableText().toString().isEmpty()) {
            toastShort("请输入验证码");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", getEditTextString(bound_phone_number));
            params.put("vcode", getEditTextString(bound_phone_code));
            Application.LogInfo("params", "" + params);
            aq.progress(setMessageForProgessDialogAdd("正在加载..")).ajax(Application.URL_LOCAL + "User/dologin", params, JSONObject.class,
                    new AjaxCallback<JSONObject>() {

                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            Application.LogInfo("dologin", "" + object);
                            if (object == null) {
                                toastShort("网络加载慢，请稍候重试。");
                                return;
                            }
                            if ((object.optString("code")).equals("1")) {

                                // The uid from data becomes the push alias, the same way as in
                                // register.
                                JSONObject jsonObject = object.optJSONObject("data");
                                String uid = jsonObject.optString("uid");
                                /**
                                 * 设置别名和tag
                                 */
                                init(uid);

                                getInfo(object);
                                startActivity(new Intent(BoundPhoneActivity.this, MainActivity.class));
                                LoginActivity.loginActivity.finish();
                                BoundPhoneActivity.this.finish();
                            } else if ((object.optString("code")).equals("2")) {
                                // The dialog stays up until onPause dismisses it, which happens
                                // once another screen such as WeChat takes the foreground.
                                showProgressDialog("正在打开微信...", true);
                                JSONObject jsonObject = object.optJSONObject("data");
                                Application.pre.setStringValue("token", jsonObject.optString("token_a"));
                                // WXEntryActivity.flag is set to 300 before the request is sent.
                                WXEntryActivity.flag = 300;
                                // 微信的授权登录
                                final SendAuth.Req req = new SendAuth.Req();
                                // Asks for the snsapi_userinfo scope; the state string is returned
                                // with the WeChat auth response.
                                req.scope = "snsapi_userinfo";
                                req.state = "moneypluse";
                                api.sendReq(req);
                            } else {
                                toastShort(object.optString("msg"));
                            }
                        }
                    });
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bound_phone;
    }

    /**
     * 更新登录信息
     *
     * @param object
     */
    private void getInfo(JSONObject object) {
        // Copies a successful reply's data into preferences under renamed keys: token_a to token,
        // nick to uname, avater to avatar and phone to xgphone; islogin is set true last.
        JSONObject jsonObject = object.optJSONObject("data");
        // Signs the user id in with Umeng analytics before any preference is written.
        MobclickAgent.onProfileSignIn(jsonObject.optString("uid"));
        Application.pre.setStringValue("token", jsonObject.optString("token_a"));
        Application.pre.setStringValue("uid", jsonObject.optString("uid"));
        Application.pre.setStringValue("uname", jsonObject.optString("nick"));
        Application.pre.setStringValue("avatar", jsonObject.optString("avater"));
        Application.pre.setStringValue("points", jsonObject.optString("points"));
        Application.pre.setStringValue("company_name", jsonObject.optString("company_name"));
        Application.pre.setStringValue("company_posi", jsonObject.optString("company_posi"));
        Application.pre.setStringValue("money", jsonObject.optString("money"));
        Application.pre.setStringValue("wx_name", jsonObject.optString("wx_name"));
        Application.pre.setStringValue("xgphone", jsonObject.optString("phone"));
        Application.pre.setBooleanValue("islogin", true);
    }

    /**
     * 设置别名和tag
     *
     * @param uid
     */
    private void init(String uid) {
        // Set tag and alias
        JPushInterface.init(getApplicationContext());
        // The alias is set through the handler, not directly, so the first attempt and the
        // 60-second retry run the same code.
        handler.sendMessage(handler.obtainMessage(SET_ALIAS, uid));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog, including the one opened before switching to WeChat.
        dimissProgressDialog();
    }
}
