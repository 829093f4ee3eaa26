/*
 * Lists questions page by page from the Interlocution/answer_list endpoint, sending the token, the
 * "id" intent extra and the page number. Each element of the response's data array becomes a
 * string map appended to lists, the list the adapter is built over. The adapter callbacks use a
 * row position to index that same list, so they can show answer text, toggle audio playback, or
 * open the details, reward details or user homepage screens. Pull-down clears the list and reloads
 * page 1, and pull-up appends the next page. Audio is stopped on pause and before a text dialog
 * opens.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.answer.AnswerRewardDetailsActicity;
import com.lorlania.moneypulse.adapter.PendingProblemAdapter;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingProblemActivity extends BaseActivityWithSwipe {

    private PullToRefreshListView pending_problem_list;
    private PendingProblemAdapter pendingProblemAdapter;
    /**
     * One-based page number sent with each request. Pull-down resets it to 1 and pull-up
     * increments it before loading.
     */
    private int page = 1;
    /**
     * Shared with the adapter and indexed by the positions the callbacks receive, so it must only
     * change on the main thread through getList or the refresh handlers.
     */
    private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
    private MediaPlayUtil mMediaPlayUtil;

    @Override
    public int getLayout() {
        return R.layout.activity_pending_problem;
    }

    @Override
    public void initUI() {
        setTitle("待处理问答");
        pending_problem_list = (PullToRefreshListView) viewId(R.id.pending_problem_list);

        mMediaPlayUtil = MediaPlayUtil.getInstance();

        // The adapter stores the type "4" but does not read it.
        pendingProblemAdapter = new PendingProblemAdapter(PendingProblemActivity.this, lists, "4",
                new PendingProblemAdapter.Callback() {
                    @Override
                    public void result(String type, final int position) {
                        Log.e("type", type);
                        if (type.equals("1")) {
                            stopAudio();
                            String answer = lists.get(position).get("answer");
                            // Rows from getList always hold "answer", because optString turns a
                            // missing field into an empty string.
                            if (answer != null) {

                                AnswerDialog answerDialog = new AnswerDialog(PendingProblemActivity.this,
                                        R.style.ActionSheetDialogStyle, answer, "回答");
                                Window win = answerDialog.getWindow();
                                answerDialog.show();
                                WindowManager.LayoutParams params = win.getAttributes();
                                params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                                win.setAttributes(params);
                            }
                        } else if (type.equals("2")) {
                            Log.e("answer", lists.get(position).get("answer"));
                            // Tapping any row while something plays stops playback instead of
                            // starting the tapped answer.
                            new Thread(new Runnable() {

                                public void run() {
                                    if (mMediaPlayUtil != null) {
                                        if (mMediaPlayUtil.isPlaying()) {
                                            mMediaPlayUtil.stop();
                                        } else {
                                            mMediaPlayUtil.play(lists.get(position).get("answer"));
                                        }
                                    } else {
                                        // The instance is fetched again if the field is null, and
                                        // the toggle then runs the same way.
                                        mMediaPlayUtil = MediaPlayUtil.getInstance();
                                        if (mMediaPlayUtil.isPlaying()) {
                                            mMediaPlayUtil.stop();
                                        } else {
                                            mMediaPlayUtil.play(lists.get(position).get("answer"));
                                        }
                                    }
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void more(int position) {
                        // PendingDetailsActivity reads this "id" extra as the question whose
                        // answers it loads.
                        Intent intent = new Intent(PendingProblemActivity.this, PendingDetailsActivity.class);
                        intent.putExtra("id", lists.get(position).get("id"));
                        startActivity(intent);
                    }

                    @Override
                    public void answer(int position) {
                        Intent intent = new Intent(PendingProblemActivity.this, AnswerRewardDetailsActicity.class);
                        // answer and godtxq both open the reward details screen with the same row
                        // id.
                        intent.putExtra("id", lists.get(position).get("id"));
                        startActivity(intent);
                    }

                    @Override
                    public void userInfo(int position) {
                        Intent intent = new Intent(PendingProblemActivity.this, AnswerHomepageActivity.class);
                        // The user page here uses the row's "userid"; the details screen uses
                        // "hd_uid" instead.
                        intent.putExtra("uid", lists.get(position).get("userid"));
                        startActivity(intent);
                    }

                    @Override
                    public void myannswer(final int position) {

                    }

                    @Override
                    public void godtxq(int position) {
                        Intent intent = new Intent(PendingProblemActivity.this, AnswerRewardDetailsActicity.class);
                        intent.putExtra("id", lists.get(position).get("id"));
                        startActivity(intent);
                    }
                });
        pending_problem_list.setAdapter(pendingProblemAdapter);

        // Loads the first page once the adapter is attached.
        getList();
    }

    @Override
    public void regUIEvent() {
        pending_problem_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Clears before reloading so page 1 is not appended after the old rows. The notify
                // shows the empty list while the request runs.
                page = 1;
                lists.clear();
                pendingProblemAdapter.notifyDataSetChanged();
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The next page's rows are appended after those already shown.
                page += 1;
                getList();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground.
        stopAudio();
    }

    private void stopAudio() {
        if (mMediaPlayUtil != null) {
            if (mMediaPlayUtil.isPlaying()) {
                mMediaPlayUtil.stop();
            }
        }
    }


    /**
     * Posts the token, the "id" intent extra and the page. On code "1" it appends one map per
     * element of the data array and notifies the adapter; any other code shows the server's "msg"
     * as a toast.
     */
    private void getList() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("id", getIntent().getStringExtra("id"));
        params.put("page", "" + page);

        // log the request without the session token
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        Application.LogInfo("params", logParams.toString());

        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/answer_list",
                params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                // A null result only ends the refresh indicator; the list is left unchanged.
                if (json == null) {
                    pending_problem_list.onRefreshComplete();
                    return;
                }
                try {

                    Application.LogInfo("wait_treatment", json.toString());
                    // Ends the refresh indicator before parsing, so it stops even if parsing
                    // throws.
                    pending_problem_list.onRefreshComplete();
                    if (json.optString("code").equals("1")) {

                        // Here "data" is read as an array of questions, while
                        // PendingDetailsActivity reads the same endpoint's "data" as one object
                        // holding an "answer" array.
                        JSONArray array = json.optJSONArray("data");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject info = array.getJSONObject(i);
                            HashMap<String, String> data = new HashMap<String, String>();

                            data.put("id", info.optString("id"));
                            data.put("uid", info.optString("uid"));
                            data.put("userid", info.optString("userid"));
                            data.put("problem", info.optString("problem"));
                            data.put("price", info.optString("price"));
                            data.put("time", info.optString("time"));
                            data.put("label", info.optString("label"));
                            data.put("title", info.optString("title"));
                            data.put("info", info.optString("info"));
                            data.put("u_name", info.optString("u_name"));
                            data.put("avater", info.optString("avater"));
                            data.put("p_type", info.optString("p_type"));
                            data.put("answer", info.optString("answer"));
                            data.put("type", info.optString("type"));

                            data.put("hd_u_name", info.optString("hd_u_name"));
                            data.put("hd_avater", info.optString("hd_avater"));
                            data.put("length", info.optString("length"));
                            data.put("is_show", info.optString("is_show"));
                            // Unlike the details screen, "status" is read from each row's own
                            // object.
                            data.put("status", info.optString("status"));

                            lists.add(data);
                        }

                        pendingProblemAdapter.notifyDataSetChanged();

                    } else {
                        toastShort(json.optString("msg"));
                    }

                } catch (Exception e) {
                    // Rows added before the exception stay in the list, but the adapter is not
                    // notified.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateUI(Message msg) {

    }
}
