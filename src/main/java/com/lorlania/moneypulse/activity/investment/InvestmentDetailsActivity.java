/*
 * Shows one project's details and sends the invest button to the right next step for the user's
 * status. getInfo loads the project by "hid", taken from the "id" extra, and fills the views. It
 * also stores investor, is_invest and the server's own id, and InvestmentClick reads all three.
 * The comment and Q&A buttons open the two list screens with the same "id" extra. is_invest and
 * the instance reference are public static fields that other classes can read. Each details screen
 * overwrites them when it initializes or loads.
 */
package com.lorlania.moneypulse.activity.investment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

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

public class InvestmentDetailsActivity extends BaseActivityWithSwipe {

    /**
     * Filled with the project's "percent" once getInfo succeeds.
     */
    private ProgressBar progressbar_updown;

    /**
     * The server sends "0" (not authenticated) or "1". It is null until getInfo succeeds, and
     * onActivityResult sets it to "1".
     */
    private String investor;

    /**
     * Static, so one value is shared by all instances and the last getInfo to succeed decides it.
     * InvestmentClick compares it to "0" and "1".
     */
    public static String is_invest;

    /**
     * The project id as the server returns it. It is passed to the vote screens, while the comment
     * screens receive the "id" intent extra instead.
     */
    private String id;

    /**
     * Set to this screen in initUI, so it points at the details screen that initialized most
     * recently.
     */
    public static InvestmentDetailsActivity investmentDetailsActivity;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        // The "x_name" extra is also passed on as "name" to both vote screens.
        setTitle(getIntent().getStringExtra("x_name"));

        investmentDetailsActivity = this;
        progressbar_updown = (ProgressBar) viewId(R.id.progressbar_updown);
        getInfo();
    }

    @Override
    public void regUIEvent() {

    }

    /**
     * Both handlers are bound from the layout by name, so their names and View parameters must
     * stay as they are.
     */
    public void CommentClick(View v) {
        Intent intent = new Intent(this, InvestmentCommentActivity.class);
        intent.putExtra("id", getIntent().getStringExtra("id"));
        startActivity(intent);
    }

    public void InterlocutionClick(View v) {
        Intent intent = new Intent(this, InvestmentAnswerActivity.class);
        intent.putExtra("id", getIntent().getStringExtra("id"));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AuthenticationDialog's certification (request 1) came back OK: the user is now an investor.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            investor = "1";
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_investment_details;
    }

    public void InvestmentClick(View v) {
        // investor is null until getInfo succeeds, so a tap before the reply arrives does nothing.
        // "0" means not authenticated, so the auth dialog is shown.
        if (investor == null) {
            return;
        }
        if (investor.equals("0")) {
            // Built with the screen as its context, so its result for request 1 comes back to
            // onActivityResult here.
            AuthenticationDialog dialog = new AuthenticationDialog(
                    InvestmentDetailsActivity.this,
                    R.style.ActionSheetDialogStyle);
            Window window = dialog.getWindow();
            // The dialog is shown before its width is set, and then the new attributes are
            // applied. For example, a window width of 1080 gives 1080 × 0.9 = 972.
            dialog.show();
            WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
            lp.width = (int) (Application.getInstance().getWindowWith() * 0.9); // 宽度
            window.setAttributes(lp);
        } else if (investor.equals("1") && is_invest.equals("0")) {
            Intent intent = new Intent(this, WantCollarVoteActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", "2");
            intent.putExtra("name", getIntent().getStringExtra("x_name"));
            startActivity(intent);
        } else if (is_invest.equals("1")) {
            Intent intent = new Intent(this, WithVoteActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("name", getIntent().getStringExtra("x_name"));
            startActivity(intent);
        }
    }

    /**
     * Loads the project details once from initUI. A failed or refused reply leaves the views and
     * fields as they were.
     */
    private void getInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("hid", getIntent().getStringExtra("id"));
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载..."))
                .ajax(Application.URL_LOCAL + "Prosk/with_details", params,
                        JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url,
                                                 JSONObject json, AjaxStatus status) {
                                // With no reply, investor stays null, so the invest button does
                                // nothing until a later load succeeds.
                                if (json == null) {
                                    toastShort("网络加载慢，请稍候重试。");
                                    return;
                                }
                                try {
                                    Application.LogInfo("with_details",
                                            json.toString());
                                    if (json.optString("code").equals("1")) {
                                        JSONObject data = json.optJSONObject("data");
                                        JSONArray keyword = data.optJSONArray("keyword");
                                        // These three fields are set before the views are filled.
                                        // So a later exception in this block, such as a bad
                                        // "percent", still leaves the invest button usable.
                                        investor = data.optString("investor");
                                        is_invest = data.optString("is_invest");
                                        id = data.optString("id");
                                        aq.id(R.id.investment_details_poster).image(data.optString("poster"));
                                        aq.id(R.id.investment_details_city).text(data.optString("city"));
                                        aq.id(R.id.investment_details_introduce).text(data.optString("brief"));
                                        // The raw strings get unit suffixes added: "%" for
                                        // percentages, "万" for amounts and "人"/"条"/"次" for counts.
                                        // For example, money "500" shows as "500万".
                                        aq.id(R.id.investment_details_prospectus).text(data.optString("percent") + "%");
                                        aq.id(R.id.investment_details_money).text(data.optString("money_sum") + "万");
                                        aq.id(R.id.investment_details_plan).text(data.optString("money") + "万");
                                        aq.id(R.id.investment_details_sell).text(data.optString("stock") + "%");
                                        aq.id(R.id.investment_details_collar_vote).text(data.optString("lt_money") + "万");
                                        aq.id(R.id.investment_details_qt_money).text(data.optString("gt_money") + "万");
                                        aq.id(R.id.investment_details_gt).text(data.optString("follow") + "人");
                                        aq.id(R.id.investment_details_comment).text(data.optString("comment") + "条");
                                        aq.id(R.id.investment_details_interlocution).text(data.optString("interlocution") + "条");
                                        // The button labels include the counts; for example,
                                        // comment "12" gives "点评(12)".
                                        aq.id(R.id.investment_details_comment_btn).text("点评(" + data.optString("comment") + ")");
                                        aq.id(R.id.investment_details_interlocution_btn).text("问答(" + data.optString("interlocution") + ")");
                                        aq.id(R.id.investment_details_browse).text(data.optString("browse") + "次");
                                        aq.id(R.id.investment_details_lt_avatar).image(data.optString("logo"));
                                        aq.id(R.id.investment_details_lt_info).text(data.optString("lt_name") + " | " + data.optString("lt_money"));
                                        aq.id(R.id.investment_details_lt_introduce).text(data.optString("briefing"));
                                        aq.id(R.id.investment_details_lt_programme).text(data.optString("programme"));
                                        aq.id(R.id.investment_details_strengths).text(data.optString("strengths"));
                                        // "percent" must be a whole-number string; for example,
                                        // "45" sets the bar to 45. Text like "12.5" or "" throws
                                        // NumberFormatException. The catch then skips the keyword
                                        // labels below.
                                        progressbar_updown.setProgress(Integer.valueOf(data.optString("percent")));
                                        // Only arrays of 1 to 3 keywords fill and show labels, one
                                        // label per keyword in order. An empty array, or one with
                                        // more than three, leaves all three labels as the layout
                                        // has them. A missing "keyword" makes length() throw, and
                                        // the catch below handles it.
                                        if (keyword.length() == 1) {
                                            aq.id(R.id.investment_details_lable1).text(keyword.optString(0));
                                            aq.id(R.id.investment_details_lable1).visibility(View.VISIBLE);
                                        } else if (keyword.length() == 2) {
                                            aq.id(R.id.investment_details_lable1).text(keyword.optString(0));
                                            aq.id(R.id.investment_details_lable2).text(keyword.optString(1));
                                            aq.id(R.id.investment_details_lable1).visibility(View.VISIBLE);
                                            aq.id(R.id.investment_details_lable2).visibility(View.VISIBLE);
                                        } else if (keyword.length() == 3) {
                                            aq.id(R.id.investment_details_lable1).text(keyword.optString(0));
                                            aq.id(R.id.investment_details_lable2).text(keyword.optString(1));
                                            aq.id(R.id.investment_details_lable3).text(keyword.optString(2));
                                            aq.id(R.id.investment_details_lable1).visibility(View.VISIBLE);
                                            aq.id(R.id.investment_details_lable2).visibility(View.VISIBLE);
                                            aq.id(R.id.investment_details_lable3).visibility(View.VISIBLE);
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
