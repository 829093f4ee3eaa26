/*
 * Dialog that completes a wallet payment with a verification code. onCreate shows the bound phone
 * from the "xgphone" preference and wires three buttons. Cancel dismisses the dialog. The get-code
 * button asks Domain/verify_code to send a code to that phone. The pay button posts the token,
 * order_sn and typed code to Interlocution/money_pay. On a "1" reply it sends an in-package
 * broadcast chosen by where, may show a StateDialog, and dismisses. Any other code shows the
 * server message and leaves the dialog open. PayDialog opens this dialog when its own money_pay
 * call answers "2".
 */
package com.lorlania.moneypulse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmPayDialog extends Dialog implements View.OnClickListener {
    /**
     * Selects the broadcast sent after a successful payment; PayDialog passes its own where value
     * through unchanged.
     */
    private int where;
    private Context context;
    private EditText confirm_pay_code;
    /**
     * Order being paid; it is fixed at construction and sent unchanged in the money_pay request.
     */
    private String order_sn;
    private TextView confirm_pay_phone;

    public ConfirmPayDialog(Context context, int theme, String order_sn, int where ) {
        super( context, theme );
        this.order_sn = order_sn;
        this.context = context;
        this.where = where;
        aq = new AQuery( context );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.dialog_confirm_pay );
        confirm_pay_code = (EditText) findViewById( R.id.confirm_pay_code );
        confirm_pay_phone = (TextView) findViewById( R.id.confirm_pay_phone );
        findViewById( R.id.confirm_cancel ).setOnClickListener( this );
        findViewById( R.id.confirm_pay ).setOnClickListener( this );
        findViewById( R.id.confirm_pay_getcode ).setOnClickListener( this );
        // Reads the same preference key that getCode sends, so the number shown is the one the
        // code is requested for.
        confirm_pay_phone.setText( "绑定的手机号为:" + Application.pre.getStringValue( "xgphone" ) );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_cancel:
                dismiss();
                break;
            case R.id.confirm_pay_getcode:
                getCode();
                break;
            case R.id.confirm_pay:
                localPay();
                break;
        }
    }

    /**
     * Requests a verification code for the stored phone; the empty-phone toast does not return, so
     * the request is still sent with the stored value.
     */
    private void getCode() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (Application.pre.getStringValue( "xgphone" ).equals( "" )) {
            Toast.makeText( context, "未绑定手机号", Toast.LENGTH_SHORT ).show();
        }
        Application.LogInfo( "phone", Application.pre.getStringValue( "xgphone" ) );
        params.put( "phone", Application.pre.getStringValue( "xgphone" ) );
        params.put( "isreg", "2" );
        aq.ajax( Application.URL_LOCAL + "Domain/verify_code", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // request failed, no response body
                if (object == null) {
                    return;
                }
                // Both branches show the server's msg, so the user learns the outcome only through
                // that text.
                if (object.optString( "code" ).equals( "1" )) {
                    Toast.makeText( context, object.optString( "msg" ), Toast.LENGTH_SHORT ).show();
                } else {
                    Toast.makeText( context, object.optString( "msg" ), Toast.LENGTH_SHORT ).show();
                }
            }
        } );
    }

    private void localPay() {
        // An empty code is rejected locally with a toast and no request is sent; the text is not
        // trimmed, so a single space passes.
        if (confirm_pay_code.getEditableText().toString().equals( "" )) {
            Toast.makeText( context, "请输入验证码", Toast.LENGTH_SHORT ).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put( "token", Application.pre.getStringValue( "token" ) );
            params.put( "order_sn", order_sn );
            params.put( "vcode", confirm_pay_code.getEditableText().toString() );
            Application.LogInfo( "params", params.toString() );
            aq.ajax( Application.URL_LOCAL + "Interlocution/money_pay", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // A null response makes json.toString() throw; the catch prints the exception
                    // and the dialog stays open.
                    try {
                        Application.LogInfo( "money_pay", json.toString() );
                        if (json.optString( "code" ).equals( "1" )) {
                            // where 1 and 4 also open StateDialog; 2 sends "pay", 3
                            // "AudioVisualDetailspay"; 5 sends "AnswerHomepagepay" with ispay "2".
                            if (where == 1 || where == 4) {
                                Intent intent = new Intent();
                                intent.putExtra( "ispay", "1" );
                                if (where == 1) {
                                    intent.setAction( "RewardQuizpay" );
                                } else if (where == 4) {
                                    intent.setAction( "AnswerHomepagepay" );
                                }
                                intent.setPackage( context.getPackageName() );
                                context.sendBroadcast( intent );
                                // For where 1 and 4 the broadcast goes out first, and then a
                                // StateDialog built with the same where is shown.
                                StateDialog stateDialog = new StateDialog( context, R.style.ActionSheetDialogStyle, where );
                                Window win = stateDialog.getWindow();
                                stateDialog.show();
                                WindowManager.LayoutParams params = win.getAttributes();
                                // Width is 90% of the window width reported by Application and is
                                // applied after show(); for example, 1080 gives 972.
                                params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                                win.setAttributes( params );

                            } else if (where == 2 || where == 3) {
                                Intent intent = new Intent();
                                intent.setAction( where == 2 ? "pay" : "AudioVisualDetailspay" );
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
                            // Dismissed only on code "1"; other codes keep the dialog open so the
                            // code can be entered again.
                            dismiss();
                        } else {
                            Toast.makeText( context, json.optString( "msg" ), Toast.LENGTH_SHORT ).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } );
        }

    }


    /**
     * Created in the constructor and shared by the getCode and localPay requests.
     */
    private AQuery aq;
}
