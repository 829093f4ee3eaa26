/*
 * Sends the text typed in the box as a comment on the project in the "id" extra, which goes as
 * "hid". A reply "code" of "1" sets RESULT_OK and closes the screen. InvestmentCommentActivity
 * reads that result for request 1 and reloads its list. Any other code shows the server's "msg"
 * and keeps the screen open.
 */
package com.lorlania.moneypulse.activity.investment;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InvestmentMyCommentActicity extends BaseActivityWithSwipe {

    private EditText investment_mycomment_content;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setTitle("项目点评");
        investment_mycomment_content = (EditText) viewId(R.id.investment_mycomment_content);
    }

    @Override
    public void regUIEvent() {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_investment_mycomment;
    }

    /**
     * Bound from the layout by name, so the name and its View parameter must stay as they are.
     */
    public void CommentClick(View v) {
        comment();
    }

    private void comment() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("hid", getIntent().getStringExtra("id"));
        // The box's text goes as "info", and it is sent even when the box is empty.
        params.put("info", getEditTextString(investment_mycomment_content));
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载..."))
                .ajax(Application.URL_LOCAL + "Prosk/comment_invest", params,
                        JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url,
                                                 JSONObject json, AjaxStatus status) {
                                try {
                                    // If json is null, toString throws. The catch below swallows
                                    // it, so the screen stays open and the caller gets no result.
                                    Application.LogInfo("put_questions", json.toString());
                                    if (json.optString("code").equals("1")) {
                                        // The result is set before finish() so that the calling
                                        // screen receives RESULT_OK.
                                        setResult(RESULT_OK);
                                        finish();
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
