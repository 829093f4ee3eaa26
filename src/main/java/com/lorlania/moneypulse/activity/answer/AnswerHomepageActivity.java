/*
 * Shows the answer-giver homepage for the user whose id arrives in the "uid" intent extra. It
 * loads that profile and a paged list of answers from "Interlocution/personal_homepage", and lets
 * the viewer read text answers, play or pause audio answers, pay to unlock an answer, follow,
 * share, and post a question with up to three photos and a PDF. The answer rows in lists are
 * shared by the adapter callback, the audio listeners and the refresh code, and they coordinate
 * through pos, oldPos, playTime and each row's "isplay" flag. regUIEvent must run after initUI,
 * because it attaches listeners to the mMediaPlayUtil that initUI creates. Payment results come
 * back through the "AnswerHomepagepay" broadcast, which either clears the typed question or
 * reloads the paid row.
 */
package com.lorlania.moneypulse.activity.answer;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.MyListView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.mine.UserHomepageActivity;
import com.lorlania.moneypulse.adapter.AnswerHomepageAdapter;
import com.lorlania.moneypulse.adapter.AnswerHomerPaseImagerAdapter;
import com.lorlania.moneypulse.adapter.ExperienceAdapter;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.dialog.PayDialog;
import com.lorlania.moneypulse.dialog.ShareDialog;
import com.lorlania.moneypulse.util.AndroidBug5497Workaround;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.shz.photosel.multiimagechooser.SelectPhotoActivity;
import com.shz.photosel.util.PictureUtil;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerHomepageActivity extends BaseActivityWithSwipe implements View.OnClickListener {
    private MyListView answer_homepage_list;
    private MyListView user_homepage_list;
    /**
     * One map per answer row, holding the string fields copied from the server plus "isplay" ("1"
     * idle, "2" playing). The adapter holds this same list, so rows are edited in place and then
     * notifyDataSetChanged is called. Pages are appended in order, so row indexes run across all
     * loaded pages.
     */
    private ArrayList<HashMap<String, String>> lists = new ArrayList<>();
    /**
     * Past-experience entries (starttime, endtime, content) for the second list. Each successful
     * getInfo rebuilds this list rather than appending to it.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();
    private AnswerHomepageAdapter answerAdapter;
    private PullToRefreshScrollView answer_homepage_sc;
    private ExperienceAdapter experienceAdapter;
    /**
     * One-based page number sent to the server. Pull-down resets it to 1 and pull-up increments it
     * before the request is made.
     */
    private int page = 1;
    /**
     * The "pagenum" value from the last successful load, read as a row count per page when
     * refreshList maps a row index back into a single page.
     */
    private int pagenum;
    private LinearLayout ll_answer_photo;
    private EditText answer_homepage_question;
    private CheckBox cb_is_open;
    private TextView tv_is_open_ts;//问题公开及私密提醒提醒文字
    private LinearLayout ll_is_open;//公开与私密布局

    private TextView homepage_follow;
    private TextView tv_audio_visual_title, answer_homepage_num;

    private TextView tv_answer_homepager_fx;
    /**
     * Question price from the profile. It is posted with the question and handed to the PayDialog
     * opened after posting.
     */
    private String price;
    /**
     * The four share fields stay empty until a load succeeds. The share button checks share_name
     * to decide whether data has arrived yet.
     */
    private String share_name = "";
    private String share_content = "";
    private String share_img = "";
    private String share_url = "";
    private String u_name = "";
    private ShareDialog shareDialog;
    private Dialog dialog;

    private MediaPlayUtil mMediaPlayUtil;
    private boolean isplay;

    private Receiver myBroadcastReceiver;

    /**
     * pos is the row most recently tapped through the adapter callback. oldPos is updated only
     * when audio reaches the prepared state, so it names the row whose audio last started.
     */
    private int pos, oldPos;

    /**
     * Playback offset captured when a playing row is paused. The completion listener sets it back
     * to 0, so a finished row restarts from the beginning.
     */
    private int playTime;

    private LinearLayout ll_lable_jj, ll_lable_jl;

    private ImageView image_answer_home_button;
    private TextView tv_answer_home_pdf;
    private LinearLayout ll_answer_homepage_pdf_photo;
    private AnswerHomerPaseImagerAdapter imgerViewAdapter;
    private ArrayList<Bitmap> photolist;
    private static final int GET_PHOTO_CODE = 100;
    File tempFile = new File(Environment.getExternalStorageDirectory(),
            PictureUtil.getPhotoFileName());
    /**
     * Paths of the chosen photos. It starts with the "camera_default" placeholder, which the
     * picker receives and onActivityResult strips from its result.
     */
    private ArrayList<String> dataList = new ArrayList<>();
    private TextView tv_answer_addphoto;
    /**
     * Visibility flag posted with the question: "1" when the public checkbox is checked (the
     * default), "2" when it is unchecked.
     */
    private String is_show = "1";

    /**
     * Value returned by PDFListActivity in its "data" extra. It is emptied when the PDF is removed
     * or a question is posted successfully.
     */
    private String pdfdata = "";
    /**
     * Output directory passed to PictureUtil.compressImage when photos are prepared for upload.
     */
    private String targetPath = Environment.getExternalStorageDirectory().getPath() + "/TakePhotoCaches/";
    /**
     * Photo limit, sent to the picker as "maxSel" and used by Add to hide the add button once
     * reached.
     */
    private int MAX = 3;
    /**
     * The tapped row's "page" field parsed as an int. Integer.valueOf throws NumberFormatException
     * if the server sent a non-numeric or empty value.
     */
    private int clickPage;

    @Override
    public int getLayout() {
        return R.layout.activity_answer_homepage;
    }

    @Override
    public void initUI() {
        setTitle("值答主页");
        // Seeding the placeholder here means the first picker launch receives a list that is not
        // empty.
        dataList.add("camera_default");
        AndroidBug5497Workaround.assistActivity(this);
        answer_homepage_list = (MyListView) viewId(R.id.answer_homepage_list);
        ll_answer_photo = (LinearLayout) viewId(R.id.ll_answer_photo);
        answer_homepage_sc = (PullToRefreshScrollView) viewId(R.id.answer_homepage_sc);
        answer_homepage_question = (EditText) viewId(R.id.answer_homepage_question);
        answer_homepage_num = (TextView) viewId(R.id.answer_homepage_num);
        user_homepage_list = (MyListView) viewId(R.id.user_homepage_list);
        image_answer_home_button = (ImageView) viewId(R.id.image_answer_home_button);
        ll_lable_jj = (LinearLayout) viewId(R.id.ll_lable_jj);
        ll_lable_jl = (LinearLayout) viewId(R.id.ll_lable_jl);
        ll_answer_homepage_pdf_photo = (LinearLayout) viewId(R.id.ll_answer_homepage_pdf_photo);
        tv_answer_home_pdf = (TextView) viewId(R.id.tv_answer_home_pdf);

        cb_is_open = (CheckBox) viewId(R.id.cb_is_open);
        tv_is_open_ts = (TextView) viewId(R.id.tv_is_open_ts);
        tv_audio_visual_title = (TextView) viewId(R.id.tv_audio_visual_title);
        ll_is_open = (LinearLayout) viewId(R.id.ll_is_open);

        homepage_follow = (TextView) viewId(R.id.homepage_follow);

        tv_answer_addphoto = (TextView) viewId(R.id.tv_answer_addphoto);
        tv_answer_homepager_fx = (TextView) viewId(R.id.tv_answer_homepager_fx);

        // Restores the draft question that finish() stores under the same preference key.
        answer_homepage_question.setText(Application.pre.getStringValue("AnswerHomepageAcontent"));

        mMediaPlayUtil = new MediaPlayUtil();
        //给上下文注册一个广播接收器，通过此广播可以起到activity之间的通信
        myBroadcastReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        // The action string must match what the sender broadcasts. onDestroy unregisters this
        // receiver, keeping registration and removal paired.
        filter.addAction("AnswerHomepagepay");
        registerReceiver(myBroadcastReceiver, filter);

        // The callback's type selects the action: "1" shows the text answer, "2" toggles audio
        // playback, "3" opens payment. Any other value only updates pos and clickPage.
        answerAdapter = new AnswerHomepageAdapter(this, lists, new AnswerHomepageAdapter.Callback() {
            @Override
            public void result(String type, final int position) {
                // pos is stored before branching so that the prepared and completion listeners and
                // refreshList all act on the row just tapped.
                pos = position;
                clickPage = Integer.valueOf(lists.get(position).get("page"));
                if (type.equals("1")) {
                    // Stops any audio and resets the row icons before the text dialog covers the
                    // list.
                    textAnswerStop();
                    String answer = lists.get(position).get("answer");
                    if (answer != null) {
                        AnswerDialog answerDialog = new AnswerDialog(AnswerHomepageActivity.this, R.style.ActionSheetDialogStyle, answer, u_name + " 的回答");
                        Window win = answerDialog.getWindow();
                        // The width is applied after show() and is 90% of getWindowWith(). For
                        // example, 1080 becomes 972.
                        answerDialog.show();
                        WindowManager.LayoutParams params = win.getAttributes();
                        params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                        win.setAttributes(params);
                    }
                } else if (type.equals("2")) {
                    // Each audio tap toggles playback on a worker thread. A tap while audio plays
                    // pauses it and keeps the offset, and a tap while idle either resumes or
                    // starts fresh.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isplay) {
                                isplay = false;
                            }
                            if (mMediaPlayUtil != null) {
                                // Playing case. Example: row 2 is playing and row 5 is tapped, so
                                // pos is 5 and oldPos is 2. The offset is saved and playback
                                // stops, then initAudio sees that the rows differ and starts row
                                // 5. Tapping row 2 itself only stops it, which leaves it paused.
                                if (mMediaPlayUtil.isPlaying()) {
                                    playTime = mMediaPlayUtil.getCurrentPosition();
                                    mMediaPlayUtil.stop();
                                    initAudio();
                                } else {
                                    if (playTime > 0 && pos == oldPos) { // resumes only the paused row
                                        mMediaPlayUtil.seekToPlay(lists.get(position).get("answer"), playTime);
                                    } else {
                                        mMediaPlayUtil.play(lists.get(position).get("answer"));
                                    }
                                }

                            } else {
                                // With no player, the shared instance from getInstance is used and
                                // goes through the same stop-or-play decision as the branch above.
                                mMediaPlayUtil = MediaPlayUtil.getInstance();
                                if (mMediaPlayUtil.isPlaying()) {
                                    mMediaPlayUtil.stop();
                                    initAudio();
                                } else {
                                    if (playTime > 0 && pos == oldPos) { // resumes only the paused row
                                        mMediaPlayUtil.seekToPlay(lists.get(position).get("answer"), playTime);
                                    } else {
                                        mMediaPlayUtil.play(lists.get(position).get("answer"));
                                    }
                                }
                            }
                        }
                    }).start();
                } else if (type.equals("3")) {
                    textAnswerStop();
                    // The pay dialog receives the row's "adopt" value. When the payment result
                    // later arrives as broadcast "2", refreshList uses the pos and clickPage
                    // recorded above.
                    PayDialog payDialog = new PayDialog(AnswerHomepageActivity.this, R.style.ActionSheetDialogStyle, lists.get(position).get("adopt"), "1", "", "", 5);
                    Window win = payDialog.getWindow();
                    payDialog.show();
                    WindowManager.LayoutParams params = win.getAttributes();
                    params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                    win.setAttributes(params);
                }


            }


        });
        answer_homepage_list.setAdapter(answerAdapter);

        user_homepage_list.setFocusable(false);

        experienceAdapter = new ExperienceAdapter(this, list);
        user_homepage_list.setAdapter(experienceAdapter);
        // First load of page 1. Later loads come from the pull-to-refresh handlers.
        getInfo(1);

    }

    /**
     * Opens the multi-photo picker with the limit and the current selection. The result comes back
     * to onActivityResult under GET_PHOTO_CODE.
     */
    private void getPhotoIntent() {
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("maxSel", MAX);
        intent.putExtra("dataList", dataList);
        startActivityForResult(intent, GET_PHOTO_CODE);
    }


    /**
     * Called from the audio worker thread, so resetting the flags and redrawing the adapter is
     * posted to the UI thread. A different row is started immediately, and the same row stays
     * stopped. Any exception is printed and swallowed.
     */
    private void initAudio() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < lists.size(); i++) {
                        lists.get(i).put("isplay", "1");
                    }
                    answerAdapter.notifyDataSetChanged();
                }
            });
            if (oldPos != pos) {
                mMediaPlayUtil.play(lists.get(pos).get("answer"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * UI-thread stop used before opening dialogs and in onPause. It acts only while audio is
     * playing, then marks every row idle. playTime is left unchanged.
     */
    private void textAnswerStop() {
        if (mMediaPlayUtil != null) {
            if (mMediaPlayUtil.isPlaying()) {
                mMediaPlayUtil.stop();
                for (int i = 0; i < lists.size(); i++) {
                    lists.get(i).put("isplay", "1");
                }
                answerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops playback without touching row flags. Pull-down calls this just before clearing the
     * rows, so the flags no longer matter.
     */
    private void stop() {
        if (mMediaPlayUtil != null) {
            if (mMediaPlayUtil.isPlaying()) {
                mMediaPlayUtil.stop();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        textAnswerStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player after the activity is destroyed. The receiver is unregistered only
        // when initUI created it.
        mMediaPlayUtil.release();
        if (myBroadcastReceiver != null)
            unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void regUIEvent() {

        // Switches the question between public ("1") and private ("2"), updating the label and the
        // input hint to match.
        cb_is_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    is_show = "1";
                    tv_is_open_ts.setText("公开提问");
                    answer_homepage_question.setHint("请输入问题，3天内未被回答自动全额退款，回答后问题和答案将公开显示，回答被他人每偷听1次，你分成0.4元。");
                } else {
                    is_show = "2";
                    tv_is_open_ts.setText("私密提问，问题与回答只有你才可以听或看");
                    answer_homepage_question.setHint("请输入问题，3天内未被回答自动全额退款。");
                }
            }
        });

        // When a clip ends, the row at the current pos goes back to idle and the saved offset is
        // cleared, so the next tap on that row plays from the start.
        mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                lists.get(pos).put("isplay", "1");
                answerAdapter.notifyDataSetChanged();
                playTime = 0;
            }
        });

        // Runs once the audio source is ready. It records this row as oldPos and marks it playing,
        // which lets the next tap on it be recognised as a pause or resume.
        mMediaPlayUtil.setPlayOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                oldPos = pos;
                lists.get(pos).put("isplay", "2");
                answerAdapter.notifyDataSetChanged();
                isplay = true;
            }
        });

        answer_homepage_question.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining-character counter computed as 140 minus the current length. For
                // example, 25 characters show "115字".
                answer_homepage_num.setText((140 - s.length()) + "字");

            }
        });

        // Tapping the row itself, rather than a button inside it, opens the detail screen for that
        // answer's id.
        answer_homepage_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AnswerHomepageActivity.this, AudioVisualDetailsActicity.class);
                intent.putExtra("id", lists.get(position).get("id"));
                startActivity(intent);
            }
        });

        answer_homepage_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down stops audio, resets to page 1 and empties the rows before reloading,
                // so the fresh page is not appended to stale data.
                stop();
                page = 1;
                lists.clear();
                answerAdapter.notifyDataSetChanged();
                getInfo(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up requests the next page. getInfo appends its rows to the ones already
                // loaded.
                page++;
                getInfo(1);

            }
        });

        homepage_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Follow();
            }
        });

        tv_answer_homepager_fx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // share_name is filled only by a successful load, so before then the user sees a
                // toast asking them to retry.
                if (!"".equals(share_name)) {
                    shareDialog = new ShareDialog(AnswerHomepageActivity.this,
                            share_url, share_name, share_content, getIntent().getStringExtra("uid"), share_name, share_img, "3");
                    shareDialog.show(Gravity.BOTTOM);
                } else {
                    toastShort("网络加载慢，请稍候重试。");
                }
            }
        });


        tv_answer_home_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnswerHomepageActivity.this, PDFListActivity.class);
                // Request code 8 identifies the PDF picker result in onActivityResult.
                startActivityForResult(intent, 8);
            }
        });

        image_answer_home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the PDF slot back to its empty look and clears the value that quiz would
                // post.
                tv_answer_home_pdf.setBackgroundResource(R.color.gary_BABABA);
                image_answer_home_button.setVisibility(View.GONE);
                tv_answer_home_pdf.setText("pdf");
                pdfdata = "";
            }
        });

        tv_answer_addphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhotoIntent();
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Public handlers that take a View. The two service entries differ only in the "type" extra
     * ("1" or "2") sent to ApplyServiceActicity.
     */
    public void ConversationClick(View v) {
        Intent intent = new Intent(this, ApplyServiceActicity.class).putExtra("uid", getIntent().getStringExtra("uid")).putExtra("name", u_name).putExtra("type", "1");
        startActivity(intent);
    }

    public void AppointmentClick(View v) {
        Intent intent = new Intent(this, ApplyServiceActicity.class).putExtra("uid", getIntent().getStringExtra("uid")).putExtra("name", u_name).putExtra("type", "2");
        startActivity(intent);
    }

    public void QuizClick(View v) {
        quiz();
    }

    public void UserHomepageClick(View v) {
        Intent intent = new Intent(this, UserHomepageActivity.class);
        intent.putExtra("uid", getIntent().getStringExtra("uid"));
        startActivity(intent);
    }


    /**
     * Posts the token, the viewed uid and page. On success it appends the page's answers to lists,
     * fills the header and share fields, and rebuilds the experience list. A failure code shows
     * the server's msg.
     */
    private void getInfo(final int type) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("uid", getIntent().getStringExtra("uid"));
        params.put("page", page + "");
        Application.LogInfo("params", params.keySet().toString());

        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/personal_homepage", params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        // A null response (no usable reply) hides the header views. Refreshing is
                        // still completed before returning, so the pull spinner never stays stuck.
                        if (json == null) {
                            aq.id(R.id.tv_answer_cate_type).visibility(View.GONE);
                            aq.id(R.id.homepage_city).visibility(View.GONE);
                            aq.id(R.id.answer_homepage_avatar).visibility(View.GONE);
                            aq.id(R.id.tv_answer_cate_type).visibility(View.GONE);
                            aq.id(R.id.answer_homepage_question_name).visibility(View.GONE);
                        }
                        answer_homepage_sc.onRefreshComplete();
                        if (json == null) {
                            return;
                        }
                        Application.LogInfo("personal_homepage", json.toString());
                        if (json.optString("code").equals("1")) {
                            JSONObject datas = json.optJSONObject("data");
                            JSONArray array = json.optJSONObject("data").optJSONArray("answer");
                            pagenum = json.optInt("pagenum");
                            price = datas.optString("price");
                            // When the profile's id equals the logged-in uid, the question form,
                            // price, attachment row and public/private switch are hidden, so a
                            // user cannot question themselves.
                            if (datas.optString("id").equals(Application.pre.getStringValue("uid"))) {
                                aq.id(R.id.homepage_question_ll).visibility(View.GONE);
                                aq.id(R.id.answer_homepage_quiz).visibility(View.GONE);
                                ll_answer_homepage_pdf_photo.setVisibility(View.GONE);
                                ll_is_open.setVisibility(View.GONE);
                            }
                            int len = array.length();
                            if (len > 0) {
                                for (int i = 0; i < len; i++) {
                                    JSONObject info = array.optJSONObject(i);
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("id", info.optString("id"));
                                    data.put("problem", info.optString("problem"));
                                    data.put("adopt", info.optString("adopt"));
                                    data.put("price", info.optString("price"));
                                    data.put("answer", info.optString("answer"));
                                    data.put("type", info.optString("type"));
                                    data.put("length", info.optString("length"));
                                    data.put("hear", info.optString("hear"));
                                    data.put("laud", info.optString("laud"));
                                    data.put("page", info.optString("page"));
                                    data.put("listtype", info.optString("listtype"));
                                    // Every new row starts idle, regardless of anything already
                                    // playing in earlier rows.
                                    data.put("isplay", "1");
                                    lists.add(data);
                                }
                                answerAdapter.notifyDataSetChanged();
                            }
                            u_name = datas.optString("u_name");
                            // The question section is shown only when grade is anything other than
                            // "0".
                            if (!datas.optString("grade").equals("0")) {
                                aq.id(R.id.answer_homepage_question_ll).visibility(View.VISIBLE);
                            }
                            if (!datas.optString("describe").equals("")) {
                                ll_lable_jj.setVisibility(View.VISIBLE);
                                aq.id(R.id.user_homepage_introduce).text(datas.optString("describe"));
                            }

                            // The answered-count line appears only when eavesdropping is not "0".
                            // The same value also fills the audio counter below.
                            if (!datas.optString("eavesdropping").equals("0")) {
                                aq.id(R.id.answer_homepage_question_name).text(u_name + "回答了" + datas.optString("eavesdropping") + "个问题");
                            } else {
                                aq.id(R.id.answer_homepage_question_name).visibility(View.GONE);
                            }

                            aq.id(R.id.answer_homepage_quiz).text(datas.optString("problem_price"));
                            aq.id(R.id.homepage_name).text(u_name);
                            tv_audio_visual_title.setText(datas.optString("title"));
                            if (datas.optString("info").equals("")) {
                                aq.id(R.id.homepage_info).visibility(View.GONE);
                            } else {
                                aq.id(R.id.homepage_info).text(datas.optString("info"));
                            }
                            if (datas.optString("city").equals("")) {
                                aq.id(R.id.homepage_city).visibility(View.GONE);
                            } else {
                                aq.id(R.id.homepage_city).text(datas.optString("city"));
                            }

                            if (datas.optString("is_follow").equals("1")) {
                                homepage_follow.setBackgroundResource(R.color.gary_BABABA);
                                homepage_follow.setText("已关注");
                            } else {
                                homepage_follow.setBackgroundResource(R.color.blue_3BC1FD);
                                homepage_follow.setText("关注");
                            }


                            share_name = datas.optString("share_name");
                            share_content = datas.optString("share_content");
                            share_img = datas.optString("share_img");
                            share_url = datas.optString("share_url");


                            aq.id(R.id.homepage_incoincome).text(datas.optString("money") + "元");
                            aq.id(R.id.homepage_audio).text(datas.optString("eavesdropping") + "个");
                            aq.id(R.id.homepage_heat).text(datas.optString("browse") + "人");
                            // optString returns the text "null" for a JSON null, so both "" and
                            // "null" count as missing and hide the category.
                            if(!datas.optString("cate_type").equals("") && !datas.optString("cate_type").equals("null")){
                                aq.id(R.id.tv_answer_cate_type).text(datas.optString("cate_type"));
                            }else{
                                aq.id(R.id.tv_answer_cate_type).visibility(View.GONE);
                            }

                            // Both fields empty hides the view. If exactly one is empty, plain
                            // concatenation shows only the other, for example "A" + "" gives "A".
                            // If both are set, they are joined as "A | B".
                            if(datas.optString("z_type").equals("") && datas.optString("share_tab").equals("")){
                                aq.id(R.id.tv_z_type_and_share_tab).visibility(View.GONE);
                            }else if(datas.optString("z_type").equals("") || datas.optString("share_tab").equals("")){
                                aq.id(R.id.tv_z_type_and_share_tab).text(datas.optString("z_type") + datas.optString("share_tab"));
                            }else{
                                aq.id(R.id.tv_z_type_and_share_tab).text(datas.optString("z_type") + " | " + datas.optString("share_tab"));
                            }

                            if (datas.optString("company_posi").equals("")) {
                                aq.id(R.id.homepage_position).visibility(View.GONE);
                            } else {
                                aq.id(R.id.homepage_position).text(datas.optString("company_posi") + " | " + datas.optString("company_name"));
                            }

                            // The avatar comes from the "avater" field, resized to 250x250 before
                            // display.
                            Picasso.with(context).
                                    load(datas.optString("avater")).
                                    resize(250, 250).
                                    into((ImageView) findViewById(R.id.answer_homepage_avatar));

                            if (datas.optString("share_tab").equals("")) {
                                aq.id(R.id.homepage_lable1).visibility(View.GONE);
                            } else {
                                aq.id(R.id.homepage_lable1).text(datas.optString("share_tab"));
                            }
                            // Experience entries are replaced on every load, including pull-up, so
                            // the same entries are never added twice.
                            list.clear();
                            JSONArray past = datas.optJSONArray("past");
                            int pastlen = past.length();
                            for (int i = 0; i < pastlen; i++) {
                                JSONObject info = past.optJSONObject(i);
                                HashMap<String, String> data = new HashMap<>();
                                data.put("starttime", info.optString("starttime"));
                                data.put("endtime", info.optString("endtime"));
                                data.put("content", info.optString("content"));
                                list.add(data);

                            }
                            // The experience section and adapter refresh happen only when at least
                            // one entry arrived.
                            if (list.size() > 0) {
                                ll_lable_jl.setVisibility(View.VISIBLE);
                                experienceAdapter.notifyDataSetChanged();
                            }

                        } else {
                            toastShort(json.optString("msg"));
                        }
                    }
                });

    }

    /**
     * After a payment, this re-requests the page that holds the paid row (see the parameter below)
     * to obtain that row's answer value. It writes the value into lists at pos and then opens the
     * detail screen.
     */
    private void refreshList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("uid", getIntent().getStringExtra("uid"));
        params.put("page", (clickPage + 1) + ""); // 付款行所在的页
        Application.LogInfo("params", params.keySet().toString());

        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/personal_homepage", params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        answer_homepage_sc.onRefreshComplete();
                        if (json == null) {
                            return;
                        }
                        Application.LogInfo("personal_homepage", json.toString());
                        if (json.optString("code").equals("1")) {
                            JSONArray array = json.optJSONObject("data").optJSONArray("answer");
                            // The row's offset within the returned page is pos minus pagenum times
                            // clickPage. For example, pagenum 10, clickPage 1 and pos 13 read
                            // element 3 of the array.
                            String answer = array.optJSONObject(pos - pagenum * clickPage).optString("answer");
                            lists.get(pos).put("answer", answer);
                            answerAdapter.notifyDataSetChanged();
                            Intent mIntent = new Intent(AnswerHomepageActivity.this, AudioVisualDetailsActicity.class);
                            mIntent.putExtra("id", lists.get(pos).get("id"));
                            startActivity(mIntent);
                        }
                    }
                });

    }


    /**
     * Builds the question request. Every dataList path except the placeholder is compressed and
     * attached as a stream keyed "img" plus its list index, so two picked photos become img0 and
     * img1.
     */
    private void quiz() {

        Map<String, Object> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("problem", getEditTextString(answer_homepage_question));
        params.put("price", price);
        params.put("uid", getIntent().getStringExtra("uid"));
        params.put("pdf", pdfdata);
        params.put("type", "");
        for (int i = 0; i < dataList.size(); i++) {
            if (!dataList.get(i).contains("camera_default")) {
                try {
                    params.put("img" + i, new ByteArrayInputStream(getBytes(PictureUtil.compressImage(getApplicationContext(), new File(dataList.get(i)), targetPath, 60, false))));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        params.put("is_show", is_show);
        Application.LogInfo("params", params.keySet().toString());

        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/put_questions", params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        // The try block also covers a null response, where json.toString() throws.
                        // The error is printed and no dialog appears.
                        try {
                            Application.LogInfo("put_questions", json.toString());
                            if (json.optString("code").equals("1")) {
                                // On success the photos, the PDF and dataList are cleared. The
                                // placeholder is cleared too, so the next picker launch receives
                                // an empty list.
                                ll_answer_photo.removeAllViews();
                                dataList.clear();
                                pdfdata = "";
                                tv_answer_home_pdf.setBackgroundResource(R.color.gary_BABABA);
                                image_answer_home_button.setVisibility(View.GONE);
                                tv_answer_addphoto.setVisibility(View.VISIBLE);
                                tv_answer_home_pdf.setText("pdf");
                                JSONObject object = json.optJSONObject("data");
                                // Payment for the new question uses the order_sn and money
                                // returned in data. The typed question is cleared later, only when
                                // the broadcast reports "1".
                                PayDialog payDialog = new PayDialog(AnswerHomepageActivity.this, R.style.ActionSheetDialogStyle, "", price, object.optString("order_sn"), object.optString("money"), 4);
                                Window win = payDialog.getWindow();
                                payDialog.show();
                                WindowManager.LayoutParams params = win.getAttributes();
                                params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                                win.setAttributes(params);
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
     * Handles the "ispay" extra: "1" clears the question box, "2" reloads the paid row through
     * refreshList, and other values are ignored.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ispay = intent.getExtras().getString("ispay");
            if (ispay.equals("1")) {
                answer_homepage_question.setText("");
            } else if (ispay.equals("2")) {
                refreshList();
            }

        }
    }

    /**
     * The draft is saved only when the activity finishes through finish(), and initUI reads it
     * back next time.
     */
    @Override
    public void finish() {
        super.finish();
        if (answer_homepage_question.getText().toString() != null) {
            Application.pre.setStringValue("AnswerHomepageAcontent", getEditTextString(answer_homepage_question));
        }
    }

    /**
     * Toggles following of the viewed user. The server's msg decides the button state: the
     * follow-success text shows the followed style, and any other message with code "1" shows the
     * unfollowed style.
     */
    private void Follow() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("fid", getIntent().getStringExtra("uid"));
        params.put("type", "1");
        Application.LogInfo("params", params.keySet().toString());

        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Comuser/follow", params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        // The progress dialog is dismissed before the null check, so a failed
                        // request does not leave it showing.
                        dimissProgressDialog();
                        if (json == null) {
                            return;
                        }
                        if ("1".equals(json.optString("code"))) {
                            if (json.optString("msg").equals("关注成功")) {
                                homepage_follow.setBackgroundResource(R.color.gary_BABABA);
                                homepage_follow.setText("已关注");
                            } else {
                                homepage_follow.setBackgroundResource(R.color.blue_3BC1FD);
                                homepage_follow.setText("关注");
                            }
                            toastShort(json.optString("msg"));
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker returns its full selection, which replaces dataList after the placeholder is
        // removed. Add then rebuilds the thumbnail strip.
        if (requestCode == GET_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
            if (tDataList != null) {
                tDataList.remove("camera_default");
                dataList.clear();
                dataList.addAll(tDataList);
                Add();
            }
        } else if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            tv_answer_home_pdf.setBackgroundResource(R.drawable.ic_pdf);
            pdfdata = data.getStringExtra("data");
            image_answer_home_button.setVisibility(View.VISIBLE);
            tv_answer_home_pdf.setText("");
        }
    }


    /**
     * Rebuilds the thumbnails from dataList. Each view is tagged with its path, so its delete
     * button removes exactly that path. Nothing is done when dataList is empty.
     */
    public void Add() {
        if (dataList.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            ll_answer_photo.removeAllViews();
            for (int i = 0; i < dataList.size(); i++) {
                final View view = inflater.inflate(R.layout.item_answer_pase_imager, null);
                view.setTag(dataList.get(i));
                ImageView iv = (ImageView) view.findViewById(R.id.tv_reward_quiz_pdf);
                Picasso.with(this).
                        load(new File(dataList.get(i))).
                        centerCrop().
                        resize(300, 300).
                        into(iv);
                view.findViewById(R.id.image_reward_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_answer_photo.removeView(view);
                        dataList.remove(view.getTag());

                        // After a deletion the add button comes back. For example, three photos
                        // hide it, and deleting one leaves two and shows it again.
                        if (dataList.size() == MAX) {
                            tv_answer_addphoto.setVisibility(View.GONE);
                        } else {
                            tv_answer_addphoto.setVisibility(View.VISIBLE);
                        }
                    }
                });

                ll_answer_photo.addView(view);

                // This check runs on each pass, but it depends only on the final list size, so
                // with three paths the add button ends up hidden.
                if (dataList.size() == MAX) {
                    tv_answer_addphoto.setVisibility(View.GONE);
                } else {
                    tv_answer_addphoto.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
