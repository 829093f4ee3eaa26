/*
 * Runs a screen for answering one question: it fills the asker's avatar, name, question and time
 * from intent extras, lists attachments parsed from the JSON "file" extra, and lets the user
 * answer by text or by a recorded audio clip. Recording is a small state machine held in
 * recordType, driven by the answer_play button, with a one-second runnable that updates the
 * elapsed seconds and stops the take at maxSeconds. AnswerClick leads to sendAnswer, which posts
 * the token, problem id, answerType and either the text or the audio file to Interlocution/answer.
 * On success it either shows a share dialog (show_type "1") or finishes with RESULT_OK.
 */
package com.lorlania.moneypulse.activity.answer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.ShowPhoto.ImagePagerActivity;
import com.lorlania.moneypulse.adapter.ItemAudioAdapter;
import com.lorlania.moneypulse.dialog.AlertDialog;
import com.lorlania.moneypulse.dialog.ReleaseSuccessDialog;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.lorlania.moneypulse.util.PdfViewActivity;
import com.lorlania.moneypulse.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the layout, view setup and event registration through the overridden hooks of
 * BaseActivityWithSwipe. The fields below hold recording and playback state shared by the button
 * handler, the timer runnable, the re-record button and sendAnswer.
 */
public class AnswerHandActivity extends BaseActivityWithSwipe {
    /**
     * These two animations start each other when they end, so the button pulses in a loop; setting
     * both to null is what breaks that loop.
     */
    private ScaleAnimation mScaleBigAnimation;
    private ScaleAnimation mScaleLittleAnimation;
    /**
     * Reused across takes. stopRecord releases it and sets it to null, so after a finished take
     * startRecord builds a fresh one.
     */
    private MediaRecorder mRecorder;
    /**
     * An empty value means no take is on disk. deleteSoundFileUnSend checks this before deleting.
     */
    private String mSoundPath = "";// 音频文件保存绝对路径
    /**
     * Wall-clock milliseconds when the recorder started. The runnable derives elapsed whole
     * seconds from it.
     */
    private long mStartTime;
    private int mTime;// 录制时长
    /**
     * 1 means ready to record, 2 means recording, 3 means a take exists and can be played. It
     * selects what answer_play does, and showOrGone shows re-record and send only at 3.
     */
    private int recordType = 1;
    /**
     * 2 is an audio answer and 1 is a text answer. It is sent as the "type" parameter and decides
     * whether "answer" carries the audio file or the text.
     */
    private int answerType = 2;
    private CircleImageView answer_reward_details_avatar;
    private ImageButton answer_play;
    private TextView answer_time;
    private TextView answer_again;
    private TextView answer_send;
    private TextView answer_explain;
    private EditText answer_text_et;
    private TextView answer_num;
    private RadioGroup answer_rg;
    private ItemAudioAdapter itemAudioAdapter;
    private MyGridView gv_anser_audio;
    private TextView answer_reward_details_content;
    private TextView my_qanda_answer_wxh;
    /**
     * Attachment entries, each a map with "type" and "url" keys. The map is shared with
     * ItemAudioAdapter, so changes need notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> list;
    private String file;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    private MediaPlayUtil mMediaPlayUtil;
    /**
     * Recording limit in seconds. The runnable stops the take once elapsed time reaches it.
     */
    private int maxSeconds = 60;
    /**
     * Directory for recordings, set in initSoundData and prefixed to each generated file name.
     */
    private String dataPath;

    @Override
    public int getLayout() {
        return R.layout.activity_answer;
    }

    @Override
    public void initUI() {
        aq.id(R.id.tv_new_title).text("回答问题");
        list = new ArrayList<HashMap<String, String>>();
        listphoto = new ArrayList<String>();
        answer_reward_details_avatar = (CircleImageView) viewId(R.id.answer_reward_details_avatar);
        answer_play = (ImageButton) viewId(R.id.answer_play);
        answer_time = (TextView) viewId(R.id.answer_time);
        answer_again = (TextView) viewId(R.id.answer_again);
        answer_send = (TextView) viewId(R.id.answer_send);
        answer_explain = (TextView) viewId(R.id.answer_explain);
        answer_text_et = (EditText) viewId(R.id.answer_text_et);
        answer_num = (TextView) viewId(R.id.answer_num);
        answer_rg = (RadioGroup) viewId(R.id.answer_rg);
        gv_anser_audio = (MyGridView) viewId(R.id.gv_anser_audio);
        answer_reward_details_content = (TextView) viewId(R.id.answer_reward_details_content);
        my_qanda_answer_wxh = (TextView) viewId(R.id.my_qanda_answer_wxh);

        // The avatar URL comes from the "avater" extra and is scaled to 200 by 200 pixels before
        // being shown.
        Picasso.with(this).load(getIntent().getStringExtra("avater")).resize(200, 200).into(answer_reward_details_avatar);
        aq.id(R.id.answer_reward_details_question).text(getIntent().getStringExtra("u_name"));
        aq.id(R.id.answer_reward_details_content).text(getIntent().getStringExtra("problem"));
        aq.id(R.id.tv_answer_reward_details_question_time).text(getIntent().getStringExtra("time"));
        // Must run after the views are bound, since it writes to answer_reward_details_content and
        // my_qanda_answer_wxh. For show_type "2" it replaces the plain question text set just
        // above.
        pd();
        // The answering panel appears only when the "type" extra is "1".
        if ("1".equals(getIntent().getStringExtra("type"))) {
            aq.id(R.id.ll_answer).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.ll_answer).visibility(View.GONE);
        }

        // Has to come before any record or playback action, because it sets dataPath and
        // mMediaPlayUtil, which the button handlers use.
        initSoundData();

        // Tapping an attachment of type "1" opens it in PdfViewActivity using its url. Any other
        // type opens in the image pager.
        itemAudioAdapter = new ItemAudioAdapter(this, list, new ItemAudioAdapter.LookPhote() {

            @Override
            public void LookPhote(int position) {
                // The same list is reused for each tap, so it is cleared to hold only the tapped
                // url.
                listphoto.clear();
                if (list.get(position).get("type").equals("1")) {
                    Intent intent = new Intent(AnswerHandActivity.this, PdfViewActivity.class).putExtra("pdflj", list.get(position).get("url"));
                    goActivity(intent);
                } else {
                    listphoto.add(list.get(position).get("url"));
                    imageBrower(position, listphoto);
                }
            }
        });
        gv_anser_audio.setAdapter(itemAudioAdapter);


        file = getIntent().getStringExtra("file");
        // A missing "file" extra is read as no attachments; a malformed one throws JSONException
        // here, so the attachment list simply stays empty.
        try {
            // With a missing extra the "[]" fallback gives zero loop passes. An input like
            // [{"type":"1","url":"u"}] adds one map, and optString yields "" for any missing key.
            JSONArray jsonArray = new JSONArray(file != null ? file : "[]");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", jsonObject.optString("type"));
                    map.put("url", jsonObject.optString("url"));
                    list.add(map);
                }
                // Refresh the grid only when at least one entry was added.
                if (list.size() > 0) {
                    itemAudioAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateUI(Message msg) {

    }

    ArrayList<String> listphoto;

    @Override
    public void regUIEvent() {
        // Switches between the audio and text panels and records the choice in answerType, which
        // sendAnswer reads.
        answer_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.answer_audio:
                        aq.id(R.id.answer_audio_ll).visibility(View.VISIBLE);
                        aq.id(R.id.answer_text_ll).visibility(View.GONE);
                        answerType = 2;
                        break;
                    case R.id.answer_text:
                        aq.id(R.id.answer_audio_ll).visibility(View.GONE);
                        aq.id(R.id.answer_text_ll).visibility(View.VISIBLE);
                        answerType = 1;
                        break;

                    default:
                        break;
                }
            }
        });

        aq.id(R.id.rl_answer_reward_details_avatar_go_zy).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnswerHandActivity.this, AnswerHomepageActivity.class);
                intent.putExtra("uid", getIntent().getStringExtra("uid"));
                startActivity(intent);
            }
        });
        // One button serves three roles, chosen by recordType: start recording, stop recording, or
        // toggle playback of the finished take.
        answer_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordType == 1) {// 录音
                    // Both permissions are requested with code 1. startRecord runs only when
                    // RECORD_AUDIO is already granted, so after granting, the user taps again to
                    // begin. The storage check does not hold back recording.
                    if (ContextCompat.checkSelfPermission(AnswerHandActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AnswerHandActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    if (ContextCompat.checkSelfPermission(AnswerHandActivity.this,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AnswerHandActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    } else {
                        startRecord();
                    }
                } else if (recordType == 2) {// 点停止
                    stopRecord();// 停止录制
                } else if (recordType == 3) {//播放录音
                    // Stopping playback clears the pulse and nulls both animations, so their end
                    // listeners stop restarting each other.
                    if (mMediaPlayUtil.isPlaying()) {
                        answer_play.clearAnimation();
                        mScaleBigAnimation = null;
                        mScaleLittleAnimation = null;
                        mMediaPlayUtil.stop();
                    } else {
                        mMediaPlayUtil.play(mSoundPath);
                        initScaleAnim();
                    }
                }
            }
        });

        // Re-record: halts playback, deletes the current file, returns to state 1 and resets the
        // prompt, icon and seconds display.
        answer_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
                deleteSoundFileUnSend();
                recordType = 1;
                showOrGone(recordType);
                answer_play.setBackgroundResource(R.drawable.ic_microphone);
                answer_explain.setText("录音最长 1 分钟");
                answer_time.setVisibility(View.INVISIBLE);
                answer_time.setText(0 + " 秒");
            }
        });

        answer_text_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 140 characters remain. For example, 12 typed characters
                // display 128.
                answer_num.setText(140 - s.length() + "字");
            }
        });

    }

    /**
     * Halts playback and the pulse only if a clip is playing. It is shared by re-record and
     * AnswerClick, so sending never overlaps playback.
     */
    private void stop() {// 停止
        if (mMediaPlayUtil.isPlaying()) {
            answer_play.clearAnimation();
            mScaleBigAnimation = null;
            mScaleLittleAnimation = null;
            mMediaPlayUtil.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for a single permission, so grantResults[0] is that permission's
        // result. A denial only shows a toast; other request codes go to the superclass.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                toastLong("要使用录音功能需要去应用权限管理里打开录音权限");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Takes a View so it can act as a click handler. Public answers (show_type "1") are sent at
     * once; any other value first asks for confirmation in a dialog.
     */
    public void AnswerClick(View v) {
        stop();
        if ("1".equals(getIntent().getStringExtra("show_type"))) {
            sendAnswer();
        } else {
            final AlertDialog dialog = new AlertDialog(this).builder();
            dialog.setTitle("这是私密回答，回答将不公开");
            dialog.setMsg("确定发送回答吗？");
            // The confirming action is attached to the negative button. The dialog is dismissed
            // after sendAnswer has started the request.
            dialog.setNegativeButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendAnswer();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void sendAnswer() {
        // The token comes from Application.pre and the question id from the "id" extra.
        Map<String, Object> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("problem_id", getIntent().getStringExtra("id"));
        params.put("type", answerType);
        // Audio answers put a File object built from mSoundPath into the params, while text
        // answers put the edit text's string.
        if (answerType == 2) {//音频
            File file = new File(mSoundPath);
            params.put("answer", file);
        } else {
            params.put("answer", getEditTextString(answer_text_et));
        }
        Application.LogInfo("params", params.toString());
        // A progress dialog accompanies the request, and the callback runs when the response or
        // failure arrives.
        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/answer", params, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A null json, for example after a network failure, leaves the screen as it was
                // and asks the user to retry.
                if (json == null) {
                    toastShort("网络加载慢，请稍候重试。");
                    return;
                }
                try {
                    Application.LogInfo("problem_list", json.toString());
                    // A "code" of "1" means success. Any other value shows the server's "msg"
                    // text.
                    if (json.optString("code").equals("1")) {
                        JSONObject jsonObject = json.optJSONObject("data");
                        // Public answers get a share dialog filled from the share_* fields of
                        // "data". The two branches differ only in the prompt text.
                        if ("1".equals(getIntent().getStringExtra("show_type"))) {
                            if (answerType == 1) {
                                ReleaseSuccessDialog stateDialog = new ReleaseSuccessDialog(AnswerHandActivity.this, jsonObject.optString("share_url"), jsonObject.optString("share_name"), jsonObject.optString("share_content"), jsonObject.optString("share_img"), jsonObject.optString("share_name_quan"), "");
                                Window win = stateDialog.getWindow();
                                stateDialog.show();
                                stateDialog.setdata("转发到微信，让更多人看看你的回答。");
                                // The width is applied after show(), as 90 percent of the window
                                // width reported by Application.
                                WindowManager.LayoutParams params = win.getAttributes();
                                params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                                win.setAttributes(params);
                            } else {
                                ReleaseSuccessDialog stateDialog = new ReleaseSuccessDialog(AnswerHandActivity.this, jsonObject.optString("share_url"), jsonObject.optString("share_name"), jsonObject.optString("share_content"), jsonObject.optString("share_img"), jsonObject.optString("share_name_quan"), "");
                                Window win = stateDialog.getWindow();
                                stateDialog.show();
                                stateDialog.setdata("转发到微信，让更多人听听你的回答。");
                                WindowManager.LayoutParams params = win.getAttributes();
                                params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                                win.setAttributes(params);
                            }
                        } else {
                            // Private answers just return RESULT_OK to the caller and close.
                            setResult(Activity.RESULT_OK);
                            finish();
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

    /**
     * Builds two 700 ms scale animations between 1.0 and 1.3 around the button's centre, each
     * starting the other when it ends. The button pulses while a clip plays until the fields are
     * nulled by stop, a second tap or the completion listener.
     */
    public void initScaleAnim() {
        mScaleBigAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleBigAnimation.setDuration(700);

        mScaleLittleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleLittleAnimation.setDuration(700);

        // When the clip finishes on its own, the pulse is cleared the same way a manual stop
        // clears it.
        mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                answer_play.clearAnimation();
                mScaleBigAnimation = null;
                mScaleLittleAnimation = null;
            }
        });

        mScaleBigAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A null field means playback was stopped, so the chain ends here.
                if (mScaleLittleAnimation != null) {
                    answer_play.startAnimation(mScaleLittleAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mScaleLittleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mScaleBigAnimation != null) {
                    answer_play.startAnimation(mScaleBigAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        answer_play.startAnimation(mScaleBigAnimation);
    }

    public void initSoundData() {
        // Recordings live under ShareInvestment/Sounds/ on external storage, and mkdirs creates
        // any missing folders.
        dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShareInvestment/Sounds/";
        File folder = new File(dataPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Playback goes through the shared MediaPlayUtil instance.
        mMediaPlayUtil = MediaPlayUtil.getInstance();

    }

    /**
     * 开始录制
     */
    public void startRecord() {
        // Each take gets a new file name, so an earlier take is never overwritten.
        mSoundPath = dataPath + getRandomFileName();
        // An existing recorder is reset for reuse; otherwise a new one is made.
        if (mRecorder != null) {
            mRecorder.reset();
        } else {
            mRecorder = new MediaRecorder();
        }
        // MediaRecorder needs this order: audio source, then output format, then file and encoder,
        // then prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mSoundPath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // A prepare failure is only logged. start then throws, the catch below logs it, and
        // recordType stays 1.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.i("recoder", "prepare() failed-Exception-" + e.toString());
        }
        try {
            // The UI moves to state 2 and the timer starts only after start succeeds. The first
            // tick comes after one second.
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
            answer_explain.setText("按下方按钮结束录音");
            answer_time.setVisibility(View.VISIBLE);
            answer_time.setText(0 + " 秒");
            answer_play.setBackgroundResource(R.drawable.ic_voice_play);
            recordType = 2;
            showOrGone(recordType);
            mHandler.postDelayed(runnable, 1000);
        } catch (Exception e) {
            Log.i("recoder", "prepare() failed-Exception-" + e.toString());
        }

    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        // The state moves to 3 before stopping. If MediaRecorder.stop throws, for instance on a
        // take with no valid data, the user still sees the playback controls along with an error
        // toast.
        try {
            recordType = 3;
            showOrGone(recordType);
            answer_play.setBackgroundResource(R.drawable.ic_voice_stop);
            answer_explain.setText("按下方按钮试听录音");
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
        } catch (Exception e) {
            Log.i("recoder", "stop() failed");
            toastShort("录音发生错误,请重新录音");
        }

        // Cancels the pending tick whether the stop succeeded or not, so a manual stop also ends
        // the timer.
        mHandler.removeCallbacks(runnable);
        // Dropping the reference makes the next startRecord construct a new recorder.
        if (mRecorder != null) {
            mRecorder = null;
            System.gc();
        }

    }

    /**
     * Elapsed seconds are truncated: at 59,900 ms it shows 59 and reposts, and at 60,100 ms it
     * gets 60, which reaches maxSeconds and stops the take. Otherwise it reposts itself every
     * second.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            try {
                // 录制时间限制
                long endTime = System.currentTimeMillis();
                int time = (int) ((endTime - mStartTime) / 1000);
                setTime(time);
                if (time >= maxSeconds) {
                    mTime = time;
                    stopRecord();
                    toastShort("达到最长时间，自动完成录制");
                    answer_play.setBackgroundResource(R.drawable.ic_voice_stop);
                    setTime(time);
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes the whole seconds followed by a unit label, for example 7 becomes "7 秒".
     */
    private void setTime(int time) {
        if (time < 10) {
            answer_time.setText(time + " 秒");
        } else if (time == 60) {
            answer_time.setText(time + " 秒");
        } else {
            answer_time.setText(time + " 秒");
        }
    }

    /**
     * 录制完成时显示重录和发送按钮，否则隐藏
     */
    private void showOrGone(int type) {
        // Only state 3, a finished take, shows the re-record and send buttons. Recording and idle
        // states hide them.
        if (type == 3) {
            answer_again.setVisibility(View.VISIBLE);
            answer_send.setVisibility(View.VISIBLE);
        } else {
            answer_again.setVisibility(View.GONE);
            answer_send.setVisibility(View.GONE);
        }
    }

    /**
     * The name is a 14-digit timestamp followed by a random number from 0 to 999, not zero-padded,
     * ending in .mp3. Two takes in the same second rarely collide.
     */
    public static String getRandomFileName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String rel = formatter.format(curDate);
        rel += new Random().nextInt(1000);  // 加上随机数
        return rel + ".mp3";
    }

    /**
     * 删除临时录音文件
     */
    public void deleteSoundFileUnSend() {
        // Also resets mTime. The path is cleared after deleting, so a second call does nothing.
        mTime = 0;
        if (!"".equals(mSoundPath)) {
            try {
                File file = new File(mSoundPath);
                file.delete();
                mSoundPath = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the image pager with the url list and the starting index.
     */
    protected void imageBrower(int position, ArrayList<String> list) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", list);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Show_type "1" leaves the question unchanged. Show_type "2" prefixes a six-character label
     * (space, four characters, space), and the spans from 0 to 6 style exactly that label.
     */
    public void pd() {
        if ("1".equals(getIntent().getStringExtra("show_type"))) {

        } else if ("2".equals(getIntent().getStringExtra("show_type"))) {
            String msg = " 秘密提问 " + getIntent().getStringExtra("problem");
            SpannableString msp = new SpannableString(msg);
            context.getResources().getDrawable(R.drawable.text_background);
            msp.setSpan(new BackgroundColorSpan(Color.parseColor("#3BC1FD")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // AbsoluteSizeSpan with one argument treats 40 as pixels.
            msp.setSpan(new AbsoluteSizeSpan(40), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            answer_reward_details_content.setText(msp);
            answer_reward_details_content.setMovementMethod(LinkMovementMethod.getInstance());
            my_qanda_answer_wxh.setVisibility(View.GONE);
            // The "weixin" extra appears only when it is neither null nor empty; otherwise the
            // view is hidden and cleared.
            if (!"".equals(getIntent().getStringExtra("weixin")) && getIntent().getStringExtra("weixin") != null) {
                my_qanda_answer_wxh.setVisibility(View.VISIBLE);
                my_qanda_answer_wxh.setText(getIntent().getStringExtra("weixin"));
            } else {
                my_qanda_answer_wxh.setVisibility(View.GONE);
                my_qanda_answer_wxh.setText("");
            }
        }
    }
}
