/*
 * Account settings screen: shows the app version, the stored phone number and the WeChat binding
 * state, and lets the user change the phone, bind or unbind WeChat, or log out. The binding state
 * comes in as the "isbang" intent extra and is kept, with the WeChat name label, in static fields
 * that the unbind callback and onResume both use. Unbinding goes through a bottom dialog whose
 * callback posts the stored token to the server. Logout clears stored session keys, then finishes
 * this screen and the main screen before the login screen shows.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.LoginActivity;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.dialog.UnbundlingDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账户设置
 */
public class AccountSettingActivity extends BaseActivityWithSwipe {

    /**
     * Static reference to the WeChat name label, written by onResume from stored wx_name and by
     * the unbind callback on success.
     */
    public static TextView setting_wechatname;

    public static String isbang;//是否绑定微信当为1是未绑定为3为绑定

    @Override
    public void updateUI(Message msgh) {
    }

    @Override
    public void initUI() {
        // Read once when the screen is built; within this file only a successful unbind changes it
        // afterwards, to "1".
        isbang = getIntent().getStringExtra("isbang");
        setTitleWhite("账户设置");
        setting_wechatname = (TextView) viewId(R.id.setting_wechatname);
        aq.id(R.id.verson_name).text("值答App V" + Application.getVersionName());
    }

    @Override
    public void regUIEvent() {
    }

    // 绑定手机号码
    public void BoundPhoneClick(View v) {
        Intent intent = new Intent(this, EditPhoneActivity.class);
        startActivity(intent);
    }

    // 绑定微信
    public void BoundWechatClick(View v) {
        Log.e("isbang", "" + isbang);
        // Only "1" goes to GetCodeActivity; every other value, "3" included, opens the unbind
        // dialog.
        if (isbang.equals("1")) {
            goActivity(GetCodeActivity.class);
        } else {
            UnbundlingDialog dialog = new UnbundlingDialog(AccountSettingActivity.this, R.style.DialogFullscreen,
                    new UnbundlingDialog.Callback() {
                        @Override
                        public void result() {
                            unbundlingWechat();
                        }
                    });
            // Gravity is set before show(), width after it; the changed attributes are written
            // back with setAttributes so the dialog spans the full width at the bottom.
            Window win = dialog.getWindow();
            win.setGravity(Gravity.BOTTOM);// 紧贴底部
            dialog.show();
            android.view.WindowManager.LayoutParams params = win.getAttributes();
            params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(params);
        }
    }

    /**
     * 解除绑定微信
     */
    private void unbundlingWechat() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", Application.pre.getStringValue("token"));
        Application.LogInfo("params", "" + params);
        // Sends only the token and shows a progress dialog while the request runs.
        aq.progress(setMessageForProgessDialogAdd("正在加载..")).ajax(Application.URL_LOCAL + "Interlocution/weixinjie", params, JSONObject.class,
                new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        Application.LogInfo("weixinjie", "" + object);
                        // A null object means no JSON reply came back, so only a retry hint is
                        // shown and no state changes.
                        if (object == null) {
                            toastShort("网络加载慢，请稍候重试。");
                            return;
                        }
                        // On code "1" the label and isbang both switch to unbound, so the next tap
                        // on the WeChat row goes to GetCodeActivity instead of reopening the
                        // dialog.
                        if ((object.optString("code")).equals("1")) {
                            setting_wechatname.setText("未绑定");
                            isbang = "1";
                            toastShort(object.optString("msg"));
                        } else {
                            toastShort(object.optString("msg"));
                        }
                    }
                });
    }

    // 退出登录
    public void OutLoginClick(View v) {
        // Clears the login flag, token and cached profile fields; keys not listed here, such as
        // uid or avatar, keep their stored values.
        Application.pre.setBooleanValue("islogin", false);
        Application.pre.setStringValue("token", "");
        Application.pre.setStringValue("AnswerHomepageAcontent", "");
        Application.pre.setStringValue("wx_name", "");
        Application.pre.setStringValue("xgphone","");
        Application.pre.setStringValue("uname","");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        // The main screen is closed through its static instance, so going back from the login
        // screen does not return to it.
        MainActivity.getInstance().finish();// 主页
    }

    @Override
    public int getLayout() {
        return R.layout.activity_account_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a number saved as xgphone by EditPhoneActivity shows when the
        // user comes back.
        if (Application.pre.getStringValue("xgphone") != null) {
            aq.id(R.id.tv_bd_phonenumber).text(Application.pre.getStringValue("xgphone"));
        }
            // Only when bound ("3") is the WeChat name label filled, from stored wx_name; the
            // phone text is set again in the same branch.
            if (isbang != null && isbang.equals("3")) {
            if (Application.pre.getStringValue("xgphone") != null) {
                aq.id(R.id.tv_bd_phonenumber).text(Application.pre.getStringValue("xgphone"));
            }
            setting_wechatname.setText(Application.pre.getStringValue("wx_name"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog still open when the screen leaves the foreground.
        dimissProgressDialog();
    }

    @Override
    public void finish() {
        // The result is set before super.finish(), which hands it to the caller.
        setResult(RESULT_OK);
        super.finish();
    }
}
