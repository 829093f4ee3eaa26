/*
 * Shows one question and its answers, loaded page by page from the Interlocution/answer_list
 * endpoint for the question id passed in the "id" intent extra. Each response fills the header
 * views and saves the question id and asker uid in wtid and uid, then appends one string map per
 * answer to lists, the list the adapter is built over. The adapter callbacks use a row position to
 * index that same list, so they can show answer text, toggle audio, open other screens or confirm
 * adopting an answer. Pull-down resets to page 1 and clears the list, while pull-up asks for the
 * next page. A successful adoption reloads from page 1.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.MyListView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.answer.AnswerRewardDetailsActicity;
import com.lorlania.moneypulse.adapter.PendingDetailsAdapter;
import com.lorlania.moneypulse.dialog.AdoptTheInquiryDialog;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingDetailsActivity extends BaseActivityWithSwipe {

    private MyListView pending_details_list;
    private PendingDetailsAdapter pendingDetailsAdapter;
    private PullToRefreshScrollView sc_audio_visua_label;
    private LinearLayout ll_audio_visua_how_many_answers;
    /**
     * One-based page number sent with every answer_list request. It is reset to 1 on pull-down and
     * after a successful adoption, and incremented on pull-up.
     */
    private int page = 1;
    /**
     * Shared by the adapter and every callback, so the positions the callbacks receive index this
     * list. Each map holds one answer's fields copied as strings from the response.
     */
    private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
    private MediaPlayUtil mMediaPlayUtil;
    /**
     * Both stay empty until a response with code "1" arrives. The header click handlers check for
     * the empty string and show a retry toast instead of navigating.
     */
    private String wtid = "", uid = "";

    @Override
    public int getLayout() {
        return R.layout.activity_pending_details;
    }

    @Override
    public void initUI() {
        setTitle("");
        pending_details_list = (MyListView) viewId(R.id.pending_details_list);
        ll_audio_visua_how_many_answers = (LinearLayout) viewId(R.id.ll_audio_visua_how_many_answers);
        sc_audio_visua_label = (PullToRefreshScrollView) viewId(R.id.sc_audio_visua_label);
        ll_audio_visua_how_many_answers.setVisibility(View.VISIBLE);
        mMediaPlayUtil = MediaPlayUtil.getInstance();

        pendingDetailsAdapter = new PendingDetailsAdapter(PendingDetailsActivity.this, lists,
                new PendingDetailsAdapter.Callback() {
                    @Override
                    public void result(String type, final int position) {
                        Log.e("type", type);
                        if (type.equals("1")) {
                            // Stops any playing audio so it does not keep going behind the text
                            // dialog.
                            stopAudio();
                            String answer = lists.get(position).get("answer");
                            // Rows built by getList always contain "answer", because optString
                            // yields an empty string for a missing field, so this check only skips
                            // maps without the key.
                            if (answer != null) {

                                AnswerDialog answerDialog = new AnswerDialog(PendingDetailsActivity.this,
                                        R.style.ActionSheetDialogStyle, answer, "回答");
                                Window win = answerDialog.getWindow();
                                answerDialog.show();
                                WindowManager.LayoutParams params = win.getAttributes();
                                // The dialog width is 90% of the width returned by
                                // getWindowWith(), truncated by the int cast: a value of 1080
                                // gives 972.
                                params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                                win.setAttributes(params);
                            }
                        } else if (type.equals("2")) {
                            Log.e("answer", lists.get(position).get("answer"));
                            // Playback runs on a new thread. Because it only asks whether anything
                            // is playing, tapping any row while audio plays stops it rather than
                            // switching to the tapped answer.
                            new Thread(new Runnable() {

                                public void run() {
                                    if (mMediaPlayUtil != null) {
                                        if (mMediaPlayUtil.isPlaying()) {
                                            mMediaPlayUtil.stop();
                                        } else {
                                            mMediaPlayUtil.play(lists.get(position).get("answer"));
                                        }
                                    } else {
                                        // The instance is fetched again when the field is null,
                                        // and the toggle then runs the same way.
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
                    public void answer(int position) {
                        Intent intent = new Intent(PendingDetailsActivity.this, AnswerRewardDetailsActicity.class);
                        // Passes the answer row's own "id" to the reward details screen.
                        intent.putExtra("id", lists.get(position).get("id"));
                        startActivity(intent);
                    }

                    @Override
                    public void userInfo(int position) {
                        Intent intent = new Intent(PendingDetailsActivity.this, AnswerHomepageActivity.class);
                        // The user page is opened with the row's "hd_uid", not its "uid" or
                        // "userid".
                        intent.putExtra("uid", lists.get(position).get("hd_uid"));
                        startActivity(intent);
                    }

                    @Override
                    public void adopt(final int position) {
                        // Only rows whose "adopt1" is "0" offer adoption; for any other value the
                        // tap is ignored.
                        if (lists.get(position).get("adopt1").equals("0")) {
                            final AdoptTheInquiryDialog adoptDialog = new AdoptTheInquiryDialog(PendingDetailsActivity.this,
                                    R.style.ActionSheetDialogStyle, new com.lorlania.moneypulse.callback.Callback() {
                                @Override
                                public void Info() {
                                    // Runs only when the user confirms in the dialog, and posts
                                    // the adoption for this row's id.
                                    adopt_answer(lists.get(position).get("id"), position);
                                }
                            });

                            adoptDialog.show();
                            Window win = adoptDialog.getWindow();
                            WindowManager.LayoutParams params = win.getAttributes();
                            // The dialog is shown before its window attributes are read, and the
                            // width follows the same 90% rule as the answer dialog.
                            params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                            win.setAttributes(params);
                        }
                    }
                });
        pending_details_list.setAdapter(pendingDetailsAdapter);
        pending_details_list.setFocusable(false);
        // Loads the first page as soon as the views and adapter exist.
        getList();
    }

    @Override
    public void regUIEvent() {
        sc_audio_visua_label.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The page is reset and the list cleared before the request, so page 1 does not
                // get appended after the old rows. The notify makes the list show empty until the
                // response arrives.
                page = 1;
                lists.clear();
                pendingDetailsAdapter.notifyDataSetChanged();
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Keeps the loaded rows; the next page's answers are appended after them.
                page += 1;
                getList();
            }
        });
        aq.id(R.id.rl_audio_visua_name).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // uid is still empty if no successful response has arrived yet.
                if (!"".equals(uid)) {
                    Intent intent = new Intent(PendingDetailsActivity.this, AnswerHomepageActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                } else {
                    toastShort("网速加载慢，请稍候重试");
                }

            }
        });
        aq.id(R.id.audio_visua_content).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // wtid holds the question id from the header data and is empty until the first
                // successful load.
                if (!"".equals(wtid)) {
                    Intent intent = new Intent(PendingDetailsActivity.this, AnswerRewardDetailsActicity.class);
                    intent.putExtra("id", wtid);
                    startActivity(intent);
                } else {
                    toastShort("网速加载慢，请稍候重试");
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground so audio does not continue after
        // navigation.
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
     * Posts the question id, session token and page. On code "1" it refreshes the header and
     * appends that page's answers; any other code shows the server's "msg" as a toast.
     */
    private void getList() {

        Map<String, String> params = new HashMap<String, String>();
        // This extra is the question to load. PendingProblemActivity sets it to the tapped row's
        // id.
        params.put("id", getIntent().getStringExtra("id"));
        params.put("token", Application.pre.getStringValue("token"));
        params.put("page", "" + page);

        // log the request without the session token
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        Application.LogInfo("params", logParams.toString());

        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/answer_list",
                params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                // A null result ends the pull-to-refresh indicator and leaves the list and header
                // as they were.
                if (json == null) {
                    sc_audio_visua_label.onRefreshComplete();
                    return;
                }
                Log.e("json", json.toString());
                sc_audio_visua_label.onRefreshComplete();

                try {

                    Application.LogInfo("wait_treatment", json.toString());

                    // The code is compared as a string; optString renders a numeric 1 as "1".
                    if (json.optString("code").equals("1")) {

                        JSONObject jsonObject = json.optJSONObject("data");

                        // Saved for the header click handlers, which navigate only once these are
                        // non-empty.
                        wtid = jsonObject.optString("id");
                        uid = jsonObject.optString("uid");
                        aq.id(R.id.audio_visua_avatar).image(jsonObject.optString("avater"));
                        aq.id(R.id.audio_visua_name).text(jsonObject.optString("u_name"));
                        aq.id(R.id.tv_audio_visua_time).text(jsonObject.optString("time"));
                        aq.id(R.id.audio_visua_content).text(jsonObject.optString("problem"));
                        aq.id(R.id.tv_audio_visua_how_many_answers).text(jsonObject.optString("info"));
                        aq.id(R.id.tv_audio_visua_answer_results).text(jsonObject.optString("prompt"));

                        // Answers are appended, never replacing earlier rows; callers that want a
                        // fresh list clear it first.
                        JSONArray array = jsonObject.optJSONArray("answer");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject info = array.getJSONObject(i);
                            HashMap<String, String> data = new HashMap<String, String>();

                            data.put("id", info.optString("id"));
                            data.put("uid", info.optString("uid"));

                            data.put("answer", info.optString("answer"));
                            data.put("button", info.optString("button"));
                            data.put("type", info.optString("type"));
                            data.put("userid", info.optString("userid"));
                            data.put("hd_uid", info.optString("hd_uid"));

                            data.put("u_name", info.optString("u_name"));
                            data.put("avater", info.optString("avater"));
                            data.put("company_name", info.optString("company_name"));
                            data.put("company_posi", info.optString("company_posi"));

                            data.put("info", info.optString("info"));
                            data.put("length", info.optString("length"));
                            data.put("adopt1", info.optString("adopt1"));
                            data.put("adopt", info.optString("adopt"));
                            // "status" comes from the outer data object, so every row on a page
                            // gets the same value.
                            data.put("status", jsonObject.optString("status"));

                            lists.add(data);
                        }

                        pendingDetailsAdapter.notifyDataSetChanged();

                    } else {
                        toastShort(json.optString("msg"));
                    }

                } catch (Exception e) {
                    // On an exception, such as a non-object array element, the rows added before
                    // it stay in the list and the adapter is not notified.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts the question id from the intent as problem_id and the answer id as aid. On success it
     * reloads the answer list from page 1; otherwise it shows the server's "msg".
     */
    private void adopt_answer(String aid, final int position) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("problem_id", getIntent().getStringExtra("id"));
        params.put("token", Application.pre.getStringValue("token"));
        params.put("aid", aid);
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        Application.LogInfo("params", logParams.toString());

        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/adopt_answer",
                params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                // A null response ends the call with no toast and no reload.
                if (json == null) {
                    return;
                }
                Log.e("json", json.toString());
                try {

                    if (json.optString("code").equals("1")) {
                        // getList is asynchronous, so the notify right after it shows the emptied
                        // list until the reloaded rows arrive in its callback.
                        page = 1;
                        lists.clear();
                        getList();
                        pendingDetailsAdapter.notifyDataSetChanged();

                    } else {
                        toastShort(json.optString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateUI(Message msg) {

    }

}
