/*
 * Loads one investment project's details from the server by the id extra, fills the page with
 * them, and routes the invest button by the user's status. getInfo stores investor, is_invest and
 * the server-side id. InvestmentClick later reads these to choose between the authentication
 * dialog and the two vote screens. The comment and question buttons open their screens with the id
 * extra from the launching intent. The activity publishes itself in a static field so the
 * apply-success screen can finish it, and is_invest is static as well.
 */
package com.lorlania.moneypulse.activity.investment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.dialog.AuthenticationDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollarInvestmentDetailsActivity extends BaseActivityWithSwipe {
    /**
     * investor holds the server's investor flag as a string. id is the project id from the
     * response, and the vote screens receive it instead of the intent's id.
     */
    private String investor,id;
    /**
     * Set in initUI and read by CollarApplySuccessActivity to close this screen. It refers to the
     * most recently initialised instance.
     */
    public static CollarInvestmentDetailsActivity collarInvestmentDetailsActivity;
    /**
     * Being static, its value is shared by all instances and stays until the next successful
     * getInfo overwrites it.
     */
    public static String is_invest;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setTitle(getIntent().getStringExtra("x_name"));
        collarInvestmentDetailsActivity = this;
        getInfo();
    }

    @Override
    public void regUIEvent() {

    }

    public void CommentClick(View view) {
        Intent intent = new Intent(CollarInvestmentDetailsActivity.this, InvestmentCommentActivity.class);
        intent.putExtra("id", getIntent().getStringExtra("id"));
        startActivity(intent);
    }

    public void InterlocutionClick(View view) {
        Intent intent = new Intent(CollarInvestmentDetailsActivity.this, InvestmentAnswerActivity.class);
        intent.putExtra("id", getIntent().getStringExtra("id"));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request-1 result with RESULT_OK marks the user as an investor locally. The next
        // InvestmentClick then skips the authentication dialog without reloading the details.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            investor = "1";
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_collar_investment_details;
    }

    /**
     * investor is null until getInfo succeeds, so a click before that does nothing. "0" opens the
     * authentication dialog. An investor who has not yet invested goes to WantCollarVoteActivity,
     * and anyone with is_invest "1" goes to CollarVoteActivity.
     */
    public void InvestmentClick(View v) {
        if (investor == null) {
            return;
        }
        if (investor.equals("0")) {
            AuthenticationDialog authenticationDialog = new AuthenticationDialog(this, R.style.ActionSheetDialogStyle);
            Window win = authenticationDialog.getWindow();
            authenticationDialog.show();
            // The dialog width is set to 90% of the screen width reported by Application, after
            // show. For example, a 1080-pixel-wide screen gives a 972-pixel dialog.
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
            win.setAttributes(params);
        } else if (investor.equals("1") && is_invest.equals("0")) {
            Intent intent = new Intent(this, WantCollarVoteActivity.class);
            intent.putExtra("id",id);
            intent.putExtra("type", "1");
            intent.putExtra("name", getIntent().getStringExtra("x_name"));
            startActivity(intent);
        } else if (is_invest.equals("1")) {
            Intent intent = new Intent(this, CollarVoteActivity.class);
            intent.putExtra("id",id);
            intent.putExtra("name", getIntent().getStringExtra("x_name"));
            startActivity(intent);
        }
    }

    private void getInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Application.pre.getStringValue("token"));
        // The project id from the launching intent is sent as hid.
        params.put("hid", getIntent().getStringExtra("id"));
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Prosk/with_details", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A null json means no parsed response arrived. The early return leaves investor,
                // is_invest and id as they were, so nothing from the server fills them.
                if (json == null) {
                    toastShort("网络加载慢，请稍候重试。");
                    return;
                }
                try {
                    Application.LogInfo("with_details", json.toString());
                    if (json.optString("code").equals("1")) {
                        JSONObject data = json.optJSONObject("data");
                        JSONArray keyword = data.optJSONArray("keyword");
                        // These three are assigned before any view is filled, so an exception
                        // later in the view updates still leaves the click routing ready.
                        investor = data.optString("investor");
                        is_invest = data.optString("is_invest");
                        id = data.optString("id");
                        aq.id(R.id.collar_investment_details_poster).image(data.optString("poster"));
                        aq.id(R.id.collar_investment_details_city).text(data.optString("city"));
                        aq.id(R.id.collar_investment_details_introduce).text(data.optString("brief"));
                        // Display units are appended to the raw server strings. For example, money
                        // "50" shows as "50万" and stock "10" as "10%".
                        aq.id(R.id.collar_investment_details_plan).text(data.optString("money") + "万");
                        aq.id(R.id.collar_investment_details_sell).text(data.optString("stock") + "%");
                        aq.id(R.id.collar_investment_details_comment).text(data.optString("comment") + "条");
                        aq.id(R.id.collar_investment_details_interlocution).text(data.optString("interlocution") + "条");
                        aq.id(R.id.collar_investment_details_browse).text(data.optString("browse") + "次");
                        // The button labels repeat the comment and question counts; for example,
                        // comment "3" gives "点评(3)".
                        aq.id(R.id.collar_investment_details_comment_btn).text("点评(" + data.optString("comment") + ")");
                        aq.id(R.id.collar_investment_details_interlocution_btn).text("问答(" + data.optString("interlocution") + ")");
                        aq.id(R.id.collar_investment_details_recruitment).text(data.optString("recruitment"));
                        aq.id(R.id.collar_investment_details_strengths).text(data.optString("strengths"));
                        // Shows up to three keyword labels. With zero or more than three keywords,
                        // none of the labels are changed from their layout state.
                        if (keyword.length() == 1) {
                            aq.id(R.id.collar_investment_details_lable1).text(keyword.optString(0));
                            aq.id(R.id.collar_investment_details_lable1).visibility(View.VISIBLE);
                        } else if (keyword.length() == 2) {
                            aq.id(R.id.collar_investment_details_lable1).text(keyword.optString(0));
                            aq.id(R.id.collar_investment_details_lable2).text(keyword.optString(1));
                            aq.id(R.id.collar_investment_details_lable1).visibility(View.VISIBLE);
                            aq.id(R.id.collar_investment_details_lable2).visibility(View.VISIBLE);
                        } else if (keyword.length() == 3) {
                            aq.id(R.id.collar_investment_details_lable1).text(keyword.optString(0));
                            aq.id(R.id.collar_investment_details_lable2).text(keyword.optString(1));
                            aq.id(R.id.collar_investment_details_lable3).text(keyword.optString(2));
                            aq.id(R.id.collar_investment_details_lable1).visibility(View.VISIBLE);
                            aq.id(R.id.collar_investment_details_lable2).visibility(View.VISIBLE);
                            aq.id(R.id.collar_investment_details_lable3).visibility(View.VISIBLE);
                        }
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
