/*
 * Shows a confirmation dialog whose title, confirm label and confirm action depend on the integer
 * type given to the constructor. Types 1 and 2 open MyInquireAActivity and type 4 opens
 * MyQandAActivity, each with a "type" extra. Any other type calls back through the CallButton
 * registered with Call. Both buttons dismiss the dialog.
 */
package com.lorlania.moneypulse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.mine.MyInquireAActivity;
import com.lorlania.moneypulse.activity.mine.MyQandAActivity;

public class StateDialog extends Dialog implements View.OnClickListener{

    private TextView state_title;
    private TextView state_content;
    private FilterButton state_confirm;
    private int type;

    private Context context;

    /**
     * Unlike the other dialogs here, the theme comes from the caller instead of a fixed style.
     */
    public StateDialog(Context context, int theme, int type) {
        super(context, theme);
        this.context=context;
        this.type=type;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_state);
        state_title = (TextView) findViewById(R.id.state_title);
        state_content = (TextView) findViewById(R.id.state_content);
        state_confirm = (FilterButton) findViewById(R.id.state_confirm);
        findViewById(R.id.state_cancel).setOnClickListener(this);
        findViewById(R.id.state_confirm).setOnClickListener(this);

        // A type outside 1 to 4 keeps the layout's own texts; only type 3 makes state_content
        // visible.
        if (type == 1) {
            state_title.setText("发布成功");
            state_confirm.setText("去我发布的打听看看");
        } else if (type == 4) {
            state_title.setText("提问成功，请等待对方回答。");
            state_confirm.setText("去我的问答看看");
        } else if (type == 2) {
            state_title.setText("回答成功");
            state_confirm.setText("去我回答的打听看看");
        } else if (type == 3) {
            state_title.setText("采纳后打听将关闭");
            state_confirm.setText("确定");
            state_content.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.state_cancel:
                this.dismiss();
                break;
            case R.id.state_confirm:
                // Types 1 and 2 open the same activity and differ only in the "type" extra ("1" or
                // "2"); type 4 sends "2" to MyQandAActivity.
                if(type==1){
                    Intent intent = new Intent(context, MyInquireAActivity.class);
                    intent.putExtra("type", "1");
                    context.startActivity(intent);
                }else if(type==2){
                    Intent intent = new Intent(context, MyInquireAActivity.class);
                    intent.putExtra("type", "2");
                    context.startActivity(intent);
                }else if(type==4){
                    Intent intent = new Intent(context, MyQandAActivity.class);
                    intent.putExtra("type", "2");
                    context.startActivity(intent);
                }else{
                    // Call must register a listener before confirm is pressed for any type other
                    // than 1, 2 or 4, type 3 included; otherwise callButton is null and this
                    // throws a NullPointerException.
                    callButton.Call();
                }
                // The dialog is dismissed on every confirm path, after the activity start or the
                // callback has run.
                this.dismiss();
                break;
            default:
                break;
        }
    }
    public CallButton callButton;
    /**
     * Stores a single listener; a later call replaces the earlier one.
     */
    public void Call(CallButton button){
        callButton=button;
    }

    public interface CallButton{
        void Call();
    }
}
