/*
 * Shows a paged, pull-to-refresh list of reward questions and opens AnswerRewardDetailsActicity
 * with the id of the one chosen. initUI builds the adapter over the shared lists of ParentData and
 * loads page 1. regUIEvent wires pull-down (reset page to 1, clear, reload), pull-up (next page,
 * append) and row taps. Each response appends parsed questions to lists and refreshes the adapter.
 * A reply whose msg reports an expired login also opens the login screen.
 */
package com.lorlania.moneypulse.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.fragment.BaseViewPagerFragment;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.LoginActivity;
import com.lorlania.moneypulse.activity.answer.AnswerRewardDetailsActicity;
import com.lorlania.moneypulse.adapter.AnswerRewardAdapter;
import com.lorlania.moneypulse.callback.UserCallback;
import com.lorlania.moneypulse.entity.ParentData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AnswerRewardFragment extends BaseViewPagerFragment {

    private PullToRefreshListView answer_reward;
    /**
     * Rows shared with the adapter, whose LookAnder callback uses its index directly as a position
     * in this list.
     */
    private ArrayList<ParentData> lists = new ArrayList<>();
    private AnswerRewardAdapter answerRewardAdapter;
    private int page = 1;

    public AnswerRewardFragment(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_answer_reward;
    }

    @Override
    public void undateUI(Message msg) {

    }

    @Override
    public void initUI() {
        answer_reward = (PullToRefreshListView) findViewById(R.id.answer_reward);
        answerRewardAdapter = new AnswerRewardAdapter(getActivity(), lists, new UserCallback() {
            @Override
            public void userInfo(int position) {

            }

            // Called by the adapter with an index into lists, so no header offset is subtracted
            // here, unlike in the list click below.
            @Override
            public void LookAnder(int po) {
                Intent intent = new Intent(getActivity(), AnswerRewardDetailsActicity.class);
                intent.putExtra("id", lists.get(po).getId());
                startActivity(intent);
            }

            @Override
            public void LookPhote(int po, int index, ArrayList<HashMap<String, String>> list) {

            }
        });
        answer_reward.setAdapter(answerRewardAdapter);
        getList();
    }

    @Override
    public void regUIEvent() {
        answer_reward.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Page 1 replaces everything: the list is emptied and the adapter told before the
                // request, so the response is not appended after stale rows.
                page = 1;
                lists.clear();
                answerRewardAdapter.notifyDataSetChanged();
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Requests the next page; its items are appended to those already loaded.
                page = page + 1;
                getList();
            }
        });
        answer_reward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header rows the pull-to-refresh list adds.
                ParentData parentData = lists.get(position - ((ListView) parent).getHeaderViewsCount());
                Intent intent = new Intent(getActivity(), AnswerRewardDetailsActicity.class);
                intent.putExtra("id", parentData.getId());
                startActivity(intent);
            }
        });
    }

    private void getList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("page", page + "");
        Application.LogInfo("params", params.toString());
        aq.progress(getProgressDialog("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/problem_list", params,
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        // With no JSON (a failed request or an unparsable body), the spinner is
                        // still ended so the pull gesture is released, and a short toast is shown.
                        if (json == null) {
                            answer_reward.onRefreshComplete();
                            showToatWithShort("网络加载慢，请稍候重试。");
                            return;
                        }
                        try {
                            Application.LogInfo("problem_list", json.toString());
                            answer_reward.onRefreshComplete();
                            // On code "1", each element of data becomes one ParentData, and
                            // optString gives an empty string for a missing field. Any other code
                            // shows msg and checks it for an expired login. A missing data array
                            // throws and is caught, so the adapter is not refreshed in that case.
                            if (json.optString("code").equals("1")) {
                                JSONArray array = json.getJSONArray("data");
                                int len = array.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject info = array.getJSONObject(i);
                                    ParentData parentData = new ParentData();
                                    parentData.setId(info.optString("id"));
                                    parentData.setU_name(info.optString("u_name"));
                                    parentData.setAvater(info.optString("avater"));
                                    parentData.setUid(info.optString("uid"));
                                    parentData.setTime(info.optString("time"));
                                    parentData.setPrice(info.optString("price"));
                                    parentData.setBrowse(info.optString("browse"));
                                    parentData.setAnswer(info.optString("answer"));
                                    parentData.setProblem(info.optString("problem"));
                                    parentData.setZf(info.optString("zf"));
                                    parentData.setCompany_posi(info.optString("company_posi"));
                                    parentData.setCompany_name(info.optString("company_name"));
                                    lists.add(parentData);
                                }
                            } else {
                                showToatWithShort(json.optString("msg"));
                                isOverdue(json.optString("msg"));
                            }
                            // Runs after either branch, so the adapter is refreshed even when
                            // nothing was added.
                            answerRewardAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opens the login screen only when msg equals the exact expired-login text. It is started
     * without waiting for a result, so the list is not reloaded when login finishes.
     */
    public void isOverdue(String msg) {
        if (msg.equals("登录已失效!请重新登陆")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }
}
