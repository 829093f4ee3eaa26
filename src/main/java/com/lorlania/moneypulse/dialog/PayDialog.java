/*
 * Payment chooser for an order: it shows the price, offers the wallet or WeChat Pay, and
 * preselects WeChat when the known balance is below the price. Confirming runs localPay against
 * Interlocution/money_pay or wechatPay against Interlocution/payment, then calls the optional
 * CallData hook. When an adopt id is given, getInfo fetches the order from
 * Interlocution/eavesdropping_order and replaces order_sn and the shown balance. A money_pay reply
 * of "1" broadcasts a result chosen by the static where and may show a ReleaseSuccessDialog or
 * StateDialog. A reply of "2" hands the order to ConfirmPayDialog for a verification code.
 */
package com.lorlania.moneypulse.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.dialog.AppProgressDialog;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.util.CommonUtils;
import com.lorlania.moneypulse.util.IsNetworkConnected;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    /**
     * Static, so every PayDialog shares it: constructing a new one changes the value that any
     * pending localPay callback reads. Values 1 to 5 pick the broadcast in localPay and are passed
     * on to ConfirmPayDialog.
     */
    public static int where;
    /**
     * A non-empty value makes onCreate call getInfo and an empty string skips it; it must not be
     * null, since onCreate calls equals on it.
     */
    private String adopt; //采纳id
    /**
     * Numeric string that is parsed with Double.valueOf in every comparison with a balance, so it
     * must parse.
     */
    private String price;
    /**
     * Starts as the constructor's value and is replaced by getInfo's response when an adopt id is
     * given, so a confirm tapped before that response arrives uses the original value.
     */
    private String order_sn;
    private RadioGroup pay_rg;
    /**
     * An empty string means the balance is unknown: the wallet label and the low-balance checks
     * are then skipped.
     */
    private String balance;
    /**
     * The share fields are filled by data(); they stay null unless data() is called before a where
     * 1 wallet payment succeeds, because that path passes them to ReleaseSuccessDialog.
     */
    private String share_url;
    private String share_name;
    private String share_content;
    private String share_img;
    private String share_name_quan;
    private String ids;
    /**
     * Holds the last dialog whose onCreate ran; nothing in this class clears it.
     */
    public static PayDialog payDialog;
    /**
     * Optional hook set through Call; it is invoked just after a payment request is started, not
     * when the request completes.
     */
    public CallData callData;

    public PayDialog(Activity context, int theme, String adopt, String price, String order_sn, String balance, int where) {
        super( context, theme );
        this.context = context;
        this.adopt = adopt;
        this.price = price;
        this.order_sn = order_sn;
        this.balance = balance;
        PayDialog.where = where;
        aq = new AQuery( context );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.dialog_pay );
        pd = new AppProgressDialog( context );
        // The WeChat API object is created and registered here, so wechatPay depends on onCreate
        // having run.
        api = WXAPIFactory.createWXAPI( context, "wx07f12593644cc2e3" );
        api.registerApp( "wx07f12593644cc2e3" );
        payDialog = this;

        pay_my_wallet = (TextView) findViewById( R.id.pay_my_wallet );
        pay_price = (TextView) findViewById( R.id.pay_price );
        pay_rg = (RadioGroup) findViewById( R.id.pay_rg );
        findViewById( R.id.pay_cancel ).setOnClickListener( this ); //取消
        findViewById( R.id.pay_confirm ).setOnClickListener( this ); //确定
        pay_price.setText( "￥" + price );
        if (!adopt.equals( "" )) {
            getInfo();
        }
        if (!balance.equals( "" )) {
            pay_my_wallet.setText( "我的钱包（余额" + balance + "元）" );
            // With balance 5 and price 10, 5 < 10 preselects WeChat. payType is set by hand
            // because this check runs before the listener below is attached.
            if (Double.valueOf( balance ) < Double.valueOf( price )) {
                pay_rg.check( R.id.pay_wechat );
                payType = 2;
            }
        }
        Application.LogInfo( "balance", balance + "  " + price );
        // From here on, both user and programmatic checks update payType: 1 is the wallet and 2 is
        // WeChat.
        pay_rg.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.pay_my_wallet:
                        payType = 1;
                        break;
                    case R.id.pay_wechat:
                        payType = 2;
                        break;
                }
            }
        } );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_cancel:
                dismiss();
                break;
            case R.id.pay_confirm:
                // An offline tap stops here with a toast and no request.
                if (!IsNetworkConnected.isNetworkConnected( context )) {
                    Toast.makeText( context, "当前网络不可用，请检查您的网络", Toast.LENGTH_SHORT ).show();
                } else {
                    // Any payType other than 1 goes to WeChat.
                    if (payType == 1) {
                        Application.LogInfo( "vcode", vcode );
                        // isFastDoubleClick drops rapid repeat taps, and the hook is called only
                        // when a request was actually started.
                        if (!CommonUtils.isFastDoubleClick()) {
                            localPay();
                            if (callData != null) {
                                callData.call();
                            }

                        }
                    } else {
                        // The progress dialog shown here is closed by wechatPay's callback on both
                        // the null and the non-null response paths.
                        showProgressDialog( "正在加载", true );
                        if (!CommonUtils.isFastDoubleClick()) {
                            wechatPay();
                            if (callData != null) {
                                callData.call();
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Asks the server for a prepaid order and forwards the returned fields as a PayReq to the
     * WeChat app through api; this class does not receive the payment result.
     */
    private void wechatPay() {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "token", Application.pre.getStringValue( "token" ) );
        params.put( "order_sn", order_sn );
        Application.LogInfo( "params", params.toString() );
        aq.ajax( Application.URL_LOCAL + "Interlocution/payment", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // request failed, no response body
                if (json == null) {
                    dismissProgressDialog();
                    return;
                }
                Application.LogInfo( "payment", json.toString() );
                dismissProgressDialog();
                final PayReq req = new PayReq();
                // On code "1" every PayReq field comes from the data object's matching key;
                // otherwise the server's msg is shown.
                if (json.optString( "code" ).equals( "1" )) {
                    JSONObject data = json.optJSONObject( "data" );
                    req.appId = data.optString( "appid" );
                    req.partnerId = data.optString( "partnerid" );
                    req.prepayId = data.optString( "prepayid" );
                    req.nonceStr = data.optString( "noncestr" );
                    req.timeStamp = data.optString( "timestamp" );
                    req.packageValue = data.optString( "package" );
                    req.sign = data.optString( "sign" );
                    req.extData = "app data"; // optional
                    api.sendReq( req );
                } else {
                    Toast.makeText( context, json.optString( "msg" ), Toast.LENGTH_SHORT ).show();
                }
            }
        } );
    }

    /**
     * Pays from the wallet without a code. A reply of "1" reports success, "2" opens
     * ConfirmPayDialog for a verification code, and anything else shows msg. This dialog is then
     * dismissed in every branch except the insufficient-balance return and a thrown exception.
     */
    private void localPay() {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "token", Application.pre.getStringValue( "token" ) );
        params.put( "order_sn", order_sn );
        Application.LogInfo( "params", params.toString() );
        aq.ajax( Application.URL_LOCAL + "Interlocution/money_pay", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    // A null response throws here and is caught, which leaves this dialog open.
                    Application.LogInfo( "money_pay", json.toString() );
                    if (json.optString( "code" ).equals( "1" )) {
                        if (where == 1 || where == 4) {
                            Intent intent = new Intent();
                            intent.putExtra( "ispay", "1" );
                            if (where == 1) {

                                intent.setAction( "RewardQuizpay" );

                                // For where 1 a ReleaseSuccessDialog is built from the share
                                // fields set by data(), and it is shown before the broadcast below
                                // is sent.
                                ReleaseSuccessDialog stateDialog = new ReleaseSuccessDialog(context, share_url, share_name, share_content, share_img, share_name_quan, ids);

                                Window win = stateDialog.getWindow();
                                stateDialog.show();
                                WindowManager.LayoutParams params = win.getAttributes();
                                params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                                win.setAttributes(params);
                            } else if (where == 4) {
                                intent.setAction( "AnswerHomepagepay" );
                                StateDialog stateDialog = new StateDialog(context, R.style.my_dialog_style, 4);
                                Window win = stateDialog.getWindow();
                                stateDialog.show();
                                WindowManager.LayoutParams params = win.getAttributes();
                                params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                                win.setAttributes(params);
                            }
                            intent.setPackage( context.getPackageName() );
                            context.sendBroadcast( intent );


                        } else if (where == 2) {
                            Intent intent = new Intent();
                            intent.setAction( "pay" );
                            intent.putExtra( "ispay", "1" );
                            intent.setPackage( context.getPackageName() );
                            context.sendBroadcast( intent );
                        } else if (where == 3) {
                            Intent intent = new Intent();
                            intent.setAction( "AudioVisualDetailspay" );
                            intent.putExtra( "ispay", "1" );
                            intent.setPackage( context.getPackageName() );
                            context.sendBroadcast( intent );
                        } else if (where == 5) {
                            Intent intent = new Intent();
                            intent.setAction( "AnswerHomepagepay" );
                            intent.putExtra( "ispay", "2" );
                            intent.setPackage( context.getPackageName() );
                            context.sendBroadcast( intent );
                        }
                    } else if (json.optString( "code" ).equals( "2" )) {
                        // When a known balance is below the price, the user gets an
                        // insufficient-balance toast and this dialog stays open; an empty balance
                        // skips the check and goes straight to ConfirmPayDialog.
                        if (!balance.equals( "" )) {
                            if (Double.valueOf( balance ) < Double.valueOf( price )) {
                                Toast.makeText( context, "余额不足", Toast.LENGTH_SHORT ).show();
                                return;
                            }
                        }

                        // Passes the same order_sn and where, so ConfirmPayDialog sends the same
                        // broadcast actions and extras on success, though for where 1 it shows a
                        // StateDialog instead of ReleaseSuccessDialog.
                        ConfirmPayDialog confirmPayDialog = new ConfirmPayDialog( context, R.style.ActionSheetDialogStyle, order_sn, where );
                        Window win = confirmPayDialog.getWindow();
                        confirmPayDialog.show();
                        WindowManager.LayoutParams params = win.getAttributes();
                        params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                        win.setAttributes( params );
                    } else {
                        Toast.makeText( context, json.optString( "msg" ), Toast.LENGTH_SHORT ).show();
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } );
    }

    /**
     * Fetches the order tied to adopt. On code "1" it shows the server's balance, switches to
     * WeChat when that balance is below price, and replaces order_sn and vcode. Other codes leave
     * everything as onCreate set it. Because the request is asynchronous, its result overwrites
     * the balance text that onCreate wrote from the constructor argument.
     */
    private void getInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "token", Application.pre.getStringValue( "token" ) );
        params.put( "aid", adopt );
        Application.LogInfo( "params", params.toString() );
        aq.ajax( Application.URL_LOCAL + "Interlocution/eavesdropping_order", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    Application.LogInfo( "eavesdropping_order", json.toString() );
                    if (json.optString( "code" ).equals( "1" )) {
                        JSONObject data = json.getJSONObject( "data" );
                        // data.money must parse as a number; a parse failure is caught below, and
                        // none of the later updates are applied.
                        double money = Double.valueOf( data.optString( "money" ) );
                        Application.LogInfo( "money", money + "    " + price );
                        if (money < Double.valueOf( price )) {
                            pay_rg.check( R.id.pay_wechat );
                            payType = 2;
                            Log.e( "money", "" + money + Double.valueOf( price ) );
                        }
                        pay_my_wallet.setText( "我的钱包（余额" + money + "元）" );
                        order_sn = data.optString( "order_sn" );
                        vcode = data.optString( "vcode" );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } );
    }

    /**
     * Creates the progress dialog lazily, with outside-touch cancel off and centered. It is shown
     * only when not already showing, so a second call does not change the message or cancelability
     * of a visible one.
     */
    public void showProgressDialog(String message, boolean isCancelable) {
        if (pd == null) {
            pd = new AppProgressDialog( context );
            pd.setCanceledOnTouchOutside( false );
            pd.getWindow().setGravity( Gravity.CENTER );
        }
        if (pd != null && !pd.isShowing()) {
            pd.setCancelable( isCancelable );
            pd.setMessage( message );
            pd.show();
        }
    }

    /**
     * Uses the same lazy creation as showProgressDialog, but only updates the message and returns
     * the dialog without showing it.
     */
    public ProgressDialog setMessageForProgessDialogAdd(String message) {
        if (pd == null) {
            pd = new AppProgressDialog( context );
            pd.setCanceledOnTouchOutside( false );
            pd.getWindow().setGravity( Gravity.CENTER );
        }
        pd.setMessage( message );
        return pd;
    }

    /**
     * Drops the reference after dismissing, so the next show creates a fresh dialog with the
     * outside-touch and gravity settings; the one made in onCreate is not given them.
     */
    public void dismissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * Stores the share fields and the id string for the where 1 success dialog; optString turns
     * any missing key into an empty string.
     */
    public void data(JSONObject jsonObject, String s) {
        share_url = jsonObject.optString( "share_url" );
        share_name = jsonObject.optString( "share_name" );
        share_content = jsonObject.optString( "share_content" );
        share_img = jsonObject.optString( "share_img" );
        share_name_quan = jsonObject.optString( "share_name_quan" );
        ids = s;

    }

    private String vcode = "0";
    private TextView pay_my_wallet;
    private TextView pay_price;
    private AQuery aq;
    /**
     * Defaults to 1 (wallet); it is switched to 2 by the balance checks or the radio group.
     */
    private int payType = 1;
    private IWXAPI api;

    protected AppProgressDialog pd;

    /**
     * Registers the CallData hook; a later call replaces the earlier one.
     */
    public void Call(CallData callData) {
        this.callData = callData;
    }

    public interface CallData {
        void call();
    }
}
