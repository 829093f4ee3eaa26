/*
 * Shows a confirmation dialog after something is released, with a close button and a confirm
 * button. Confirm opens a ShareDialog at the bottom of the screen, passing the share fields
 * captured in the constructor, and then closes this dialog. The views are bound in onCreate, so
 * setdata works only once the dialog has been shown.
 */
package com.lorlania.moneypulse.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;

public class ReleaseSuccessDialog extends Dialog implements View.OnClickListener{

    private ImageButton state_cancel;
    public TextView state_content;
    private FilterButton state_confirm;
    public TextView state_title;
    private int type;

    private Activity context;

    private String share_url;
    private String share_name;
    private String share_content;
    private String share_img;
    private String share_name_quan;
    private String ids;
    private ShareDialog shareDialog;

    /**
     * Stores the values unchanged. They are later handed to ShareDialog in that class's parameter
     * order, which puts ids before share_name_quan and share_img last.
     */
    public ReleaseSuccessDialog(Activity context, String share_url, String share_name, String share_content, String share_img, String share_name_quan,
                              String ids) {
        super(context, R.style.my_dialog_style);
        this.context=context;
        this.share_url = share_url;
        this.share_name = share_name;
        this.share_content = share_content;
        this.share_img = share_img;
        this.share_name_quan = share_name_quan;
        this.ids = ids;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_release_success);
        state_cancel = (ImageButton) findViewById(R.id.state_cancel);
        state_confirm = (FilterButton) findViewById(R.id.state_confirm);
        state_title = (TextView) findViewById(R.id.state_titles);
        state_cancel.setOnClickListener(this);
        state_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.state_cancel:
                this.dismiss();
                break;
            case R.id.state_confirm:
                // The final "1" becomes ShareDialog's type, which it posts as the "type" parameter
                // of its forward-record request whenever a share option is tapped.
                shareDialog = new ShareDialog(context,share_url,share_name,share_content,ids,share_name_quan,share_img,"1");
                shareDialog.show(Gravity.BOTTOM);
                // Dismissing here closes only this dialog; the ShareDialog just shown is a
                // separate window and stays open.
                this.dismiss();
                break;
            default:
                break;
        }
    }
    /**
     * state_title is null until onCreate runs on the first show(), so calling this earlier throws
     * a NullPointerException.
     */
    public void setdata(String content){
        state_title.setText(content);
    }

}
