/*
 * Shows one category of projects as a pull-to-refresh list and lets the user like, collect and
 * reply to comments on them. The category given to the constructor is sent with every list
 * request, and each page of rows is appended as string maps to lists, which the adapter draws.
 * Like and collect share one request; its success flips the row's flag and copies fresh counts
 * from the response. A bottom dialog posts a reply and replaces the row's talk field with the
 * server's value.
 */
package com.lorlania.moneypulse.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.fragment.BaseViewPagerFragment;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.adapter.ProjectAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProjectFragment extends BaseViewPagerFragment {

    private PullToRefreshListView project_list;
    private ProjectAdapter projectAdapter;
    /**
     * Row data shared with the adapter by reference; requests append to it, and each change here
     * is followed by notifyDataSetChanged so the list redraws.
     */
    private ArrayList<HashMap<String, String>> lists = new ArrayList<>();
    /**
     * Page to request next: 1 loads the first page, pull-down resets it to 1 and pull-up
     * increments it before loading.
     */
    private int page = 1;
    /**
     * Category sent as the type parameter of Prosk/getlist.
     */
    private String type;

    /**
     * Keeps the category that getList sends with each request; the FragmentManager goes to the
     * base class.
     */
    public ProjectFragment(FragmentManager fm, String type) {
        super(fm);
        this.type = type;
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_project;
    }

    @Override
    public void undateUI(Message msg) {

    }

    @Override
    public void initUI() {
        // The adapter is created and set before getList runs, because the list callback notifies
        // it.
        project_list = (PullToRefreshListView) findViewById(R.id.project_list);
        projectAdapter = new ProjectAdapter(getActivity(), lists, new ProjectAdapter.onClickCallback() {
            @Override
            public void zan(int postion) {
                // Like and collect go through the same request, told apart by type "1" or "2",
                // with the row's id sent as sid.
                String sid = lists.get(postion).get("id");
                Zan(sid, postion, "1");
            }

            @Override
            public void collect(int postion) {
                String sid = lists.get(postion).get("id");
                Zan(sid, postion, "2");
            }

            @Override
            public void onCommentItem(TextView v, int position) {
                // The tapped view carries the comment's JSON object in its tag.
                JSONObject comment = (JSONObject) v.getTag();
                try {
                    // Replying is offered only on other users' comments: when the comment's uid
                    // equals the logged-in uid nothing happens, and a comment without a uid lands
                    // in the catch and shows a data-error toast.
                    if (!comment.getString("uid").equals(Application.pre.getStringValue("uid")))
                        showCommentDialog(v, comment, position);
                } catch (JSONException e) {
                    showToatWithShort("数据错误，无法评论");
                }
            }
        });
        project_list.setAdapter(projectAdapter);
        getList();
    }

    @Override
    public void regUIEvent() {
        project_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row opens the answer homepage; no row data goes with the intent.
                Intent intent = new Intent(getActivity(), AnswerHomepageActivity.class);
                startActivity(intent);
            }
        });
        project_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down restarts from page 1 and empties the rows first, because getList
                // appends rather than replaces.
                page = 1;
                lists.clear();
                projectAdapter.notifyDataSetChanged();
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up asks for the following page, whose rows are appended after the current
                // ones.
                page++;
                getList();
            }
        });
    }

    /**
     * Requests one page of Prosk/getlist with the session token, page number and category, showing
     * a progress dialog while the request runs.
     */
    private void getList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("page", page + "");
        params.put("type", type);
        Application.LogInfo("params", params.toString());
        aq.progress(getProgressDialog("正在加载...")).ajax(Application.URL_LOCAL + "Prosk/getlist", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    // The spinner stops first, so a failed request, a failed load and a successful
                    // load all end the refresh.
                    project_list.onRefreshComplete();
                    if (json == null) {
                        showToatWithShort("网络加载慢，请稍候重试。");
                        return;
                    }
                    Application.LogInfo("Prosk/getlist", json.toString());
                    // Only code "1" counts as success; any other code shows the server's msg and
                    // leaves the rows unchanged.
                    if (json.optString("code").equals("1")) {
                        // A success without a data array throws here; the catch only prints it, so
                        // the adapter is not notified.
                        JSONArray array = json.getJSONArray("data");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject info = array.getJSONObject(i);
                            HashMap<String, String> data = new HashMap<>();

                            // Every field is read with optString, so a missing key is stored as an
                            // empty string instead of failing the row.
                            data.put("id", info.optString("id"));
                            data.put("pname", info.optString("pname"));//项目名称
                            data.put("amount", info.optString("amount"));//金额
                            data.put("destxt", info.optString("destxt"));//描述
                            data.put("parea", info.optString("parea"));//地区
                            data.put("industry", info.optString("industry"));//行业
                            data.put("ptype", info.optString("ptype"));//项目类型
                            data.put("brief", info.optString("brief"));//项目摘要
                            data.put("com_count", info.optString("com_count"));

                            data.put("is_zan", info.optString("is_zan"));
                            data.put("is_shou", info.optString("is_shou"));
                            data.put("count_shou", info.optString("count_shou"));
                            data.put("count_zan", info.optString("count_zan"));
                            // The response's zan_arr is stored under the row key zan.
                            data.put("zan", info.optString("zan_arr"));
                            data.put("talk", info.optString("talk"));
                            lists.add(data);
                        }
                    } else {
                        showToatWithShort(json.optString("msg"));
                    }
                    projectAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends a like (type "1") or collect (type "2") for item sid. The parameter type hides the
     * field of the same name, so both the request and the callback see the action, not the list
     * category.
     */
    private void Zan(String sid, final int position, final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("type", type);
        params.put("sid", sid);
        aq.ajax(Application.URL_LOCAL + "Prosk/spzc", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) {
                    showToatWithShort("网络加载慢，请稍候重试。");
                    return;
                }
                Application.LogInfo("spzc", json + "");
                if (json.optString("code").equals("1")) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    // The flag flips locally: "no" becomes "yes", and any other value, including
                    // "yes" or an empty string, becomes "no".
                    if (type.equals("1")) {
                        if (lists.get(position).get("is_zan").equals("no"))
                            lists.get(position).put("is_zan", "yes");
                        else
                            lists.get(position).put("is_zan", "no");
                    } else {
                        if (lists.get(position).get("is_shou").equals("no"))
                            lists.get(position).put("is_shou", "yes");
                        else
                            lists.get(position).put("is_shou", "no");
                    }
                    // The counts always come from the server, whichever flag was toggled. A
                    // missing data object leaves them as they were.
                    if (jsonObject != null) {
                        // Response keys map onto row keys: zan_arr to zan, zan_count to count_zan
                        // and zan_shou to count_shou.
                        lists.get(position).put("zan", jsonObject.optString("zan_arr"));
                        lists.get(position).put("count_zan", jsonObject.optString("zan_count"));
                        lists.get(position).put("count_shou", jsonObject.optString("zan_shou"));
                    }
                    projectAdapter.notifyDataSetChanged();
                } else {
                    showToatWithShort(json.optString("msg"));
                }
            }
        });
    }

    /**
     * Opens a reply box for the given comment; a successful post updates the talk field of the row
     * at position.
     */
    private void showCommentDialog(TextView textView, final JSONObject commnent, final int position) throws JSONException {
        final Dialog plDialog = new Dialog(getActivity(), R.style.DialogComment);
        plDialog.setContentView(R.layout.dialog_comment_content);

        Window win = plDialog.getWindow();
        // Docked at the bottom of the screen and stretched to full width.
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        win.setAttributes(params);

        final EditText etContent = (EditText) plDialog.findViewById(R.id.et_content);
        etContent.setHint("回复" + commnent.optString("nick"));
        Button ok = (Button) plDialog.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reply is refused with a toast and focus goes back to the field, leaving
                // the dialog open.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
                    etContent.requestFocus();
                } else {
                    String content = etContent.getText().toString();
                    Map<String, String> params = new HashMap<>();
                    params.put("token", Application.pre.getStringValue("token"));
                    // The comment's sid names the item and the comment author's uid is sent as
                    // pid.
                    params.put("sid", commnent.optString("sid"));
                    params.put("pid", commnent.optString("uid"));
                    params.put("comment_x", content);
                    // log the request without the session token
                    Map<String, String> logParams = new HashMap<>(params);
                    logParams.remove("token");
                    Log.e("params", "" + logParams);
                    aq.ajax(Application.URL_LOCAL + "Prosk/commentsp", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            try {
                                // Success replaces the row's talk with data.talk from the
                                // response. The dialog closes on success, on any other code and on
                                // an exception; a null response throws at optString and also ends
                                // in the catch, without a toast.
                                if (json.optString("code").equals("1")) {
                                    Application.LogInfo("Prosk/commentsp", json + "");
                                    lists.get(position).put("talk", json.optJSONObject("data").optString("talk"));
                                    projectAdapter.notifyDataSetChanged();
                                    plDialog.dismiss();
                                    showToatWithShort(json.optString("msg"));
                                } else {
                                    showToatWithShort(json.optString("msg"));
                                    plDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                plDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
        plDialog.show();
    }
}
