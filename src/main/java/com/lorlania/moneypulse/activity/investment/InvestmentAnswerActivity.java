/*
 * Shows the questions and answers for one project and lets the user post a new question. The
 * project id comes from the "id" intent extra and goes with the stored token as "hid" on both
 * server calls. initUI binds the shared row list to the adapter and loads page 1. A pull-down
 * clears the list and reloads from page 1, and a pull-up appends the next page to the same list. A
 * question accepted by the server also reloads from page 1. A reply "code" of "1" means success;
 * any other code shows the reply's "msg" as a toast.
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
import com.lorlania.moneypulse.adapter.InvestmentAnswerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestmentAnswerActivity extends BaseActivityWithSwipe {

    /**
     * Both pull gestures are wired in regUIEvent, and each list reply stops the spinner through
     * onRefreshComplete.
     */
    private PullToRefreshListView investment_answer_list;

    /**
     * One string map per question. The adapter holds this same list object, so getList's appends
     * and the refreshes' clears only show after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

    /**
     * Its text is sent as "problem" by comment().
     */
    private EditText investment_answer_question;

    /**
     * The page the next getList call requests, from 1. A pull-down resets it to 1.
     */
    private int page = 1;

    private InvestmentAnswerAdapter investmentAnswerAdapter;

    /**
     * Left empty because this screen updates its views directly in the AJAX callbacks.
     */
    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setTitle("项目问答");
        investment_answer_list = (PullToRefreshListView) viewId(R.id.investment_answer_list);
        investment_answer_question = (EditText) viewId(R.id.investment_answer_question);
        // The adapter gets the list itself, not a copy made here, which is why later changes to
        // lists reach the screen.
        investmentAnswerAdapter = new InvestmentAnswerAdapter(this, lists);
        investment_answer_list.setAdapter(investmentAnswerAdapter);
        // The first load uses page 1, the field's starting value.
        getList();
    }

    @Override
    public void regUIEvent() {
        investment_answer_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The rows are cleared and the adapter notified before the request, so old rows
                // disappear at once and the reply fills an empty list.
                page = 1;
                lists.clear();
                investmentAnswerAdapter.notifyDataSetChanged();
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The page is raised before the request, so the request asks for the next page:
                // after the first load page is 1, and a pull-up sends "2". A reply that fails does
                // not lower it again.
                page++;
                getList();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_investment_answer;
    }

    /**
     * Click handler bound by name from the layout (android:onClick). The method name and its View
     * parameter must stay as they are.
     */
    public void QuizClick(View v) {
        comment();
    }

    /**
     * Requests the page held in the page field and appends its rows to lists. The caller sets
     * page, and clears lists when it wants a fresh start.
     */
    private void getList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("hid", getIntent().getStringExtra("id"));
        // The page number is sent as a decimal string; for example, 3 becomes "3".
        params.put("page", page + "");
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载..."))
                .ajax(Application.URL_LOCAL + "Prosk/project_dialogue", params,
                        JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url,
                                                 JSONObject json, AjaxStatus status) {
                                try {
                                    // A null json means no usable reply arrived. The spinner is
                                    // stopped and a retry toast shown, and the list is left as it
                                    // was.
                                    if (json == null) {
                                        investment_answer_list.onRefreshComplete();
                                        toastShort("网络加载慢，请稍候重试。");
                                        return;
                                    }
                                    Application.LogInfo("project_dialogue",
                                            json.toString());
                                    // Ends the pull-to-refresh spinner before the code check, so
                                    // it also stops on a server error.
                                    investment_answer_list.onRefreshComplete();
                                    // optString returns "" for a missing "code", so a reply
                                    // without one is handled as a refusal.
                                    if (json.optString("code").equals("1")) {
                                        JSONArray project_dialogue = json
                                                .optJSONArray("data");
                                        // If the reply has no "data" array, optJSONArray returns
                                        // null and length() throws. The catch below then ends the
                                        // callback with no rows added.
                                        int length = project_dialogue.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject object = project_dialogue
                                                    .getJSONObject(i);
                                            // Each row copies eleven fields under the keys the
                                            // server uses, spelled as the server spells them.
                                            // optString gives "" for an absent field, so every map
                                            // holds every key.
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("id", object.optString("id"));
                                            map.put("uid",
                                                    object.optString("uid"));
                                            map.put("problem",
                                                    object.optString("problem"));
                                            map.put("identity",
                                                    object.optString("identity"));
                                            map.put("info",
                                                    object.optString("info"));
                                            map.put("time",
                                                    object.optString("time"));
                                            map.put("answertime", object.optString("answertime"));
                                            map.put("u_name",
                                                    object.optString("u_name"));
                                            map.put("avater",
                                                    object.optString("avater"));
                                            map.put("company_name",
                                                    object.optString("company_name"));
                                            map.put("company_posi",
                                                    object.optString("company_posi"));
                                            lists.add(map);
                                        }
                                        // The adapter is notified once per page, after all rows
                                        // are added, rather than once per row.
                                        investmentAnswerAdapter.notifyDataSetChanged();
                                    } else {
                                        toastShort(json.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

    }

    /**
     * Posts the text typed in the question box. On success the page is reset and the rows are
     * cleared, and then the list is fetched again, so the new question appears in a freshly loaded
     * first page.
     */
    private void comment() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("hid", getIntent().getStringExtra("id"));
        // The box is not cleared here, so its text stays after posting.
        params.put("problem", getEditTextString(investment_answer_question));
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载..."))
                .ajax(Application.URL_LOCAL + "Prosk/project_dialogue_quiz", params,
                        JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url,
                                                 JSONObject json, AjaxStatus status) {
                                try {
                                    // If json is null, this toString call throws. The catch below
                                    // swallows it, so nothing else happens.
                                    Application.LogInfo("put_questions", json.toString());
                                    if (json.optString("code").equals("1")) {
                                        page = 1;
                                        lists.clear();
                                        getList();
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
