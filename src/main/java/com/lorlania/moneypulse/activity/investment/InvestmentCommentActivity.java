/*
 * Lists the comments on one project, lets the user like a comment, and opens a separate screen to
 * write one. The project id from the "id" extra is sent as "hid" for the list and is passed on to
 * InvestmentMyCommentActicity. When that screen returns RESULT_OK for request 1, the list reloads
 * from page 1. Paging keeps a page field and a shared row list: a pull-down resets both and a
 * pull-up appends the next page. Likes go through the adapter's Callback, which hands over the
 * tapped CheckBox. likes() then sets that box's checked state and count from the server's reply.
 */
package com.lorlania.moneypulse.activity.investment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.adapter.InvestmentCommentAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestmentCommentActivity extends BaseActivityWithSwipe {

    /**
     * Each list reply stops its spinner with onRefreshComplete, on both the null path and the
     * normal path.
     */
    private PullToRefreshListView investment_comment_list;

    /**
     * One string map per comment. The adapter holds this same list, so changes to it need
     * notifyDataSetChanged before they show.
     */
    private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

    private InvestmentCommentAdapter investmentCommentAdapter;

    private String data;

    /**
     * Starts at 1. A pull-down and a posted comment reset it to 1, and a pull-up raises it by one
     * before the request.
     */
    private int page = 1;

    /**
     * Holds the CheckBox from the most recent like tap. The likes() callback reads this field when
     * its reply arrives, so if a second tap comes before the first reply, both replies update the
     * second box.
     */
    private CheckBox box;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setTitle("项目点评");
        investment_comment_list = (PullToRefreshListView) viewId(R.id.investment_comment_list);
        // The adapter calls praise with the tapped view and the comment id. The view is cast to
        // CheckBox, so the adapter must pass a CheckBox here.
        investmentCommentAdapter = new InvestmentCommentAdapter(this, lists, new InvestmentCommentAdapter.Callback() {
            @Override
            public void praise(View v, int position, String id) {
                box = (CheckBox) v;
                // The comment id is sent to the server as "lid".
                likes(id);
            }
        });
        investment_comment_list.setAdapter(investmentCommentAdapter);
        getList();
    }

    @Override
    public void regUIEvent() {
        investment_comment_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The rows are cleared and the adapter notified before the request, so the reply
                // fills an empty list.
                page = 1;
                lists.clear();
                investmentCommentAdapter.notifyDataSetChanged();
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Raised before the request: after page 1 has loaded, a pull-up asks for "2".
                page++;
                getList();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_investment_comment;
    }

    /**
     * Bound from the layout by name, so the name and its View parameter must stay as they are.
     * Request code 1 ties the result to onActivityResult below.
     */
    public void ComeCommentClick(View v) {
        Intent intent = new Intent(this, InvestmentMyCommentActicity.class);
        intent.putExtra("id", getIntent().getStringExtra("id"));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with RESULT_OK counts, meaning a comment was posted. Then the list
        // restarts from page 1. A cancelled compose screen leaves the list as it is.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                page = 1;
                lists.clear();
                getList();
            }
        }
    }

    /**
     * Asks the server to toggle the like on one comment. The server's reply, not the tap alone,
     * decides the final state of box.
     */
    private void likes(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("lid", id);
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载..."))
                .ajax(Application.URL_LOCAL + "Prosk/project_comment_laud", params,
                        JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url,
                                                 JSONObject json, AjaxStatus status) {
                                try {
                                    if (json == null) {
                                        // The like did not reach the server: the tap's own toggle
                                        // is reversed, as on a refusal below.
                                        box.setChecked(!box.isChecked());
                                        toastShort("网络加载慢，请稍候重试。");
                                        return;
                                    }
                                    Application.LogInfo("project_comment_laud", json.toString());
                                    investment_comment_list.onRefreshComplete();
                                    if (json.optString("code").equals("1")) {
                                        JSONObject data = json.optJSONObject("data");
                                        // The box takes the server's state, not the state the tap
                                        // left it in. For example, data
                                        // {"is_laud":"1","count":"5"} checks the box and sets its
                                        // label to "5".
                                        if (data.optString("is_laud").equals("1")) {
                                            box.setChecked(true);
                                        } else {
                                            box.setChecked(false);
                                        }
                                        // The count from the server replaces the box's label, so
                                        // the label shows the total number of likes.
                                        box.setText(data.optString("count"));
                                        toastShort(json.optString("msg"));
                                    } else {
                                        // On a refusal the box flips back, which undoes the toggle
                                        // the tap itself made.
                                        if (box.isChecked()) {
                                            box.setChecked(false);
                                        } else {
                                            box.setChecked(true);
                                        }
                                        toastShort(json.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

    }

    /**
     * Requests one page of comments for the project in the "id" extra and appends the rows to
     * lists.
     */
    private void getList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("hid", getIntent().getStringExtra("id"));
        params.put("page", page + "");
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载..."))
                .ajax(Application.URL_LOCAL + "Prosk/project_comment_list", params,
                        JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url,
                                                 JSONObject json, AjaxStatus status) {
                                try {
                                    if (json == null) {
                                        investment_comment_list.onRefreshComplete();
                                        toastShort("网络加载慢，请稍候重试。");
                                        return;
                                    }
                                    Application.LogInfo("project_comment_list",
                                            json.toString());
                                    investment_comment_list.onRefreshComplete();
                                    if (json.optString("code").equals("1")) {
                                        // Here "data" is an object that holds the "comment" array,
                                        // not an array itself. A reply without it throws, and the
                                        // catch below ends the callback with no rows added.
                                        JSONObject data = json.optJSONObject("data");
                                        JSONArray comment = data.optJSONArray("comment");
                                        InvestmentCommentActivity.this.data = data.optString("data");
                                        int length = comment.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject object = comment
                                                    .getJSONObject(i);
                                            // Nine fields are copied as strings. "laud" and
                                            // "is_laud" carry each comment's like count and like
                                            // flag. optString gives "" for an absent field, so
                                            // every key is present in every map.
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("id", object.optString("id"));
                                            map.put("uid",
                                                    object.optString("uid"));
                                            map.put("info",
                                                    object.optString("info"));
                                            map.put("u_name",
                                                    object.optString("u_name"));
                                            map.put("avater",
                                                    object.optString("avater"));
                                            map.put("company_name",
                                                    object.optString("company_name"));
                                            map.put("company_posi",
                                                    object.optString("company_posi"));
                                            map.put("laud",
                                                    object.optString("laud"));
                                            map.put("is_laud",
                                                    object.optString("is_laud"));
                                            lists.add(map);
                                        }
                                        // The adapter is notified once per page, after all its
                                        // rows are added.
                                        investmentCommentAdapter.notifyDataSetChanged();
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
