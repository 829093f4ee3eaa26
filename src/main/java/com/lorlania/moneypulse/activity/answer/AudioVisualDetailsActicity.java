/*
 * Shows the detail screen for one paid question and its answer. initUI reads the question id from
 * the intent, registers a receiver for payment results, starts loading the details and builds the
 * attachment grid. regUIEvent then wires the clicks. getInfo copies the server response into
 * string fields that the click handlers read later, so an empty field also means the data has not
 * loaded yet. Tapping the answer row opens a pay dialog, shows a text answer, or toggles audio
 * playback on a background thread while the player listeners update the icon and label; a payment
 * broadcast reloads everything.
 */
package com.lorlania.moneypulse.activity.answer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.ShowPhoto.ImagePagerActivity;
import com.lorlania.moneypulse.adapter.ItemAudioAdapter;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.dialog.PayDialog;
import com.lorlania.moneypulse.dialog.ShareDialog;
import com.lorlania.moneypulse.util.IsNetworkConnected;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.lorlania.moneypulse.util.PdfViewActivity;
import com.lorlania.moneypulse.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听听看-详情
 */
public class AudioVisualDetailsActicity extends BaseActivityWithSwipe {
    /**
     * Holds the last "file" array parsed from the details response, kept only while the attachment
     * list is rebuilt from it.
     */
    private JSONArray jsonArray;
    /**
     * Each map has a "type" key and a "url" key. The click handler treats type "1" as a PDF and
     * type "2" as an image. The list object is shared with the grid adapter, so it is cleared and
     * refilled in place, never replaced.
     */
    private ArrayList<HashMap<String, String>> list;   //附件列表
    /**
     * Image URLs only, rebuilt on each image tap so the pager gets the images in grid order.
     */
    ArrayList<String> listphoto;
    /**
     * Question id from the launching intent. It is sent as the "problem" parameter of the details
     * request.
     */
    private String id = "";
    /**
     * Empty until the user has access to the answer. When it is filled, it is either the text
     * shown in a dialog (type "1") or the audio source passed to the player.
     */
    private String answer = "";
    /**
     * "1" means a text answer; any other value is treated as audio.
     */
    private String type = "";
    /**
     * Passed to the pay dialog when the answer is still locked.
     */
    private String adopt = "";
    /**
     * Sent with a grade to the evaluate endpoint.
     */
    private String eid = "";
    /**
     * Sent to the click_st endpoint each time an unlocked answer is opened.
     */
    private String aid = "";
    private String hd_u_name = "";
    /**
     * Set to the asker's name with a suffix, so it is non-empty after any successful load; the
     * share button uses it as its loaded check.
     */
    private String u_name = "";
    private String share_url = "";//分享地址
    /**
     * Appended to share_url after "pid/" to build the shared link.
     */
    private String fxid = "";
    private String hd_uid = "";
    private String uid = "";
    /**
     * Only checked for emptiness, as a sign that the details have loaded before the pay dialog
     * opens.
     */
    private String price = "";
    private String problem = "";
    private String share_name = "";//分享标题
    private String share_content = "";
    private String share_name_quan = "";
    private String share_img = "";
    /**
     * "1" switches the action label to the limited-time-free wording.
     */
    private String listtype = "";

    private MediaPlayUtil mMediaPlayUtil;
    /**
     * Set true once the player reports it is prepared and set false when a tap stops playback. It
     * decides whether a tap shows the loading dialog or resets the icon right away.
     */
    private boolean isplay;
    private ShareDialog shareDialog;
    /**
     * Player position saved on pause. Zero means the next tap starts from the beginning;
     * completion and stopAudio reset it to zero.
     */
    private int playTime;

    private LinearLayout ll_audio_visua_detail;
    private LinearLayout ll_audio_visua_detail_yy;
    private LinearLayout ll_rq;
    ImageView audio_visua_details_avatar;
    ImageView audio_visua_details_avatar2;
    private TextView audio_visua_details_follow;
    private TextView audio_visua_details_content;
    private TextView tv_audio_visual_details_fx;
    private ItemAudioAdapter itemAudioAdapter;
    private MyGridView gv_audio_visual_detail;

    /**
     * Required by the base class; this screen handles no messages.
     */
    @Override
    public void updateUI(Message msg) {
    }

    @Override
    public void initUI() {
        // Both lists must exist before the adapter and the details callback use them.
        list = new ArrayList<>();
        listphoto = new ArrayList<>();
        // A missing extra leaves id null, and the details request then sends that null as the
        // problem parameter.
        id = getIntent().getStringExtra("id");
        audio_visua_details_content = (TextView) viewId(R.id.audio_visua_details_content);
        ll_audio_visua_detail = (LinearLayout) viewId(R.id.ll_audio_visua_detail);
        audio_visua_details_avatar2 = (ImageView) viewId(R.id.audio_visua_details_avatar2);
        audio_visua_details_avatar = (ImageView) viewId(R.id.audio_visua_details_avatar);
        tv_audio_visual_details_fx = (TextView) viewId(R.id.tv_audio_visual_details_fx);
        ll_audio_visua_detail_yy = (LinearLayout) viewId(R.id.ll_audio_visua_detail_yy);
        gv_audio_visual_detail = (MyGridView) viewId(R.id.gv_audio_visual_detail);
        audio_visua_details_follow = (TextView) viewId(R.id.audio_visua_details_follow);
        ll_rq = (LinearLayout) viewId(R.id.ll_rq);

        mMediaPlayUtil = new MediaPlayUtil();

        // Listens for the payment result broadcast so a successful purchase reloads the details
        // and unlocks the answer. It is unregistered in onDestroy.
        myBroadcastReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("AudioVisualDetailspay");
        registerReceiver(myBroadcastReceiver, filter);

        // The request is asynchronous, so its callback runs after this method returns. By then
        // itemAudioAdapter, which the callback notifies, has been assigned below.
        getInfo();

        itemAudioAdapter = new ItemAudioAdapter(this, list, new ItemAudioAdapter.LookPhote() {
            @Override
            public void LookPhote(int positon) {
                // A PDF attachment opens in the PDF viewer with its URL; any other type is sent to
                // the image pager.
                if (list.get(positon).get("type").equals("1")) {
                    Intent intent = new Intent(AudioVisualDetailsActicity.this, PdfViewActivity.class)
                            .putExtra("pdflj", list.get(positon).get("url"));
                    startActivity(intent);
                } else {
                    // Builds the image-only list and counts the images before the tapped cell to
                    // get the pager index. For example, with types [2,1,2,2] and a tap on cell 3,
                    // listphoto holds the URLs of cells 0, 2 and 3, and index is 2, which points
                    // at cell 3's URL.
                    listphoto.clear();
                    int index = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("type").equals("2")) {
                            if (i < positon) {
                                index++;
                            }
                            listphoto.add(list.get(i).get("url"));
                        }
                    }
                    imageBrower(index, listphoto);
                }
            }
        });
        gv_audio_visual_detail.setAdapter(itemAudioAdapter);
    }


    public void AudioVisualClick(View v) {
    }

    @Override
    public void regUIEvent() {
        // On completion, the button goes back to the play icon and the saved position is cleared,
        // so the next tap starts the audio from the beginning.
        mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                aq.id(R.id.audio_visua_type).image(R.drawable.ic_play);
                aq.id(R.id.audio_visua_pay).text("点击播放");
                playTime = 0;
            }
        });
        // Fires when a new play or seek has prepared. It closes the loading dialog opened by the
        // tap handler and shows the stop icon.
        mMediaPlayUtil.setPlayOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dimissProgressDialog();
                aq.id(R.id.audio_visua_type).image(R.drawable.ic_stop);
                aq.id(R.id.audio_visua_pay).text("正在播放");
                isplay = true;
            }
        });

        aq.id(R.id.ll_audio_visua_detail_yy).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-network message is shown, but the handler goes on with the code below.
                if (!IsNetworkConnected.isNetworkConnected(AudioVisualDetailsActicity.this)) {
                    showProgressDialog("当前没网络，请检查网络", true);
                }
                // A non-empty answer means the user has access. Each open is reported through
                // sound(), which also decides whether the rating row shows.
                if (!answer.equals("")) {
                    sound();
                    if ("1".equals(type)) {
                        // The dialog window is resized after show() to 90% of the width reported
                        // by Application. For example, a width of 1080 gives 972.
                        AnswerDialog answerDialog = new AnswerDialog(AudioVisualDetailsActicity.this, R.style.ActionSheetDialogStyle, answer, hd_u_name + " 的回答");
                        Window win = answerDialog.getWindow();
                        answerDialog.show();
                        WindowManager.LayoutParams params = win.getAttributes();
                        params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                        win.setAttributes(params);
                    } else {
                        // The UI changes before the player call: when isplay is true the icon goes
                        // back to play at once; otherwise a loading dialog waits for onPrepared to
                        // close it.
                        if (isplay) {
                            aq.id(R.id.audio_visua_type).image(R.drawable.ic_play);
                            aq.id(R.id.audio_visua_pay).text("点击播放");
                            isplay = false;
                        } else {
                            showProgressDialog("正在加载", true);
                        }
                        // The player calls run off the UI thread. Pausing stores the current
                        // position in playTime, and a later tap resumes from it through seekToPlay
                        // instead of play.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mMediaPlayUtil != null) {
                                    if (mMediaPlayUtil.isPlaying()) {
                                        playTime = mMediaPlayUtil.getCurrentPosition();
                                        mMediaPlayUtil.pause();
                                    } else {
                                        if (playTime > 0) {
                                            mMediaPlayUtil.seekToPlay(answer, playTime);
                                        } else {
                                            mMediaPlayUtil.play(answer);
                                        }
                                    }
                                } else {
                                    mMediaPlayUtil = MediaPlayUtil.getInstance();
                                    if (mMediaPlayUtil.isPlaying()) {
                                        playTime = mMediaPlayUtil.getCurrentPosition();
                                        mMediaPlayUtil.pause();
                                    } else {
                                        if (playTime > 0) {
                                            mMediaPlayUtil.seekToPlay(answer, playTime);
                                        } else {
                                            mMediaPlayUtil.play(answer);
                                        }
                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    // A locked answer needs a non-empty price, which only a loaded response sets,
                    // before the pay dialog is offered. The dialog is widened to 90% of the window
                    // width in the same way as the answer dialog.
                    if (answer.equals("")) {
                        if (!"".equals(price)) {
                            PayDialog payDialog = new PayDialog(AudioVisualDetailsActicity.this, R.style.ActionSheetDialogStyle, adopt, "1", "", "", 3);
                            Window win = payDialog.getWindow();
                            payDialog.show();
                            WindowManager.LayoutParams params = win.getAttributes();
                            params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                            win.setAttributes(params);
                        } else {
                            toastShort("网络加载慢，请稍候重试。");
                        }
                    }
                }
            }
        });

        aq.id(R.id.answer_audio_visua_details_price).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grade "1" is sent for this button and grade "2" for the next one; a successful
                // reply hides the rating row.
                comment("1");
            }
        });
        aq.id(R.id.answer_audio_visua_details_worth).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                comment("2");
            }
        });
        aq.id(R.id.rl_tw_user).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid (the asker) and hd_uid (the answerer) are empty until the details load, so
                // these taps only show a retry message before then.
                if (!"".equals(uid)) {
                    Intent intent = new Intent(AudioVisualDetailsActicity.this, AnswerHomepageActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                } else {
                    toastShort("网络加载慢，请稍候重试。");
                }
            }
        });
        aq.id(R.id.ll_audio_visua_details).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(hd_uid)) {
                    Intent intent = new Intent(AudioVisualDetailsActicity.this, AnswerHomepageActivity.class);
                    intent.putExtra("uid", hd_uid);
                    startActivity(intent);
                } else {
                    toastShort("网络加载慢，请稍候重试。");
                }
            }
        });
        aq.id(R.id.answer_audio_visua_details_all).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(hd_uid)) {
                    Intent intent = new Intent(AudioVisualDetailsActicity.this, AnswerHomepageActivity.class);
                    intent.putExtra("uid", hd_uid);
                    startActivity(intent);
                } else {
                    toastShort("网络加载慢，请稍候重试。");
                }
            }
        });

        tv_audio_visual_details_fx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(u_name)) {
                    // The link is share_url followed by "pid/" and fxid. For example, "…/share/"
                    // with fxid 42 gives "…/share/pid/42".
                    shareDialog = new ShareDialog(AudioVisualDetailsActicity.this, share_url + "pid/" + fxid, share_name, share_content, fxid, share_name_quan, share_img, "1");
                    shareDialog.show(Gravity.BOTTOM);
                } else {
                    toastShort("网络加载慢，请稍候重试。");
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_audio_visual_details;
    }

    /**
     * Leaving the screen stops playback and clears the saved position, so coming back starts the
     * audio from the beginning.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAudio();
    }

    private void stopAudio() {
        // Only a playing player is stopped; a paused one keeps its state and playTime.
        if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
            mMediaPlayUtil.stop();
            playTime = 0;
        }
    }

    private void getInfo() {
        Map<String, String> params = new HashMap<>();
        // The stored login token and the question id are the only request parameters.
        params.put("token", Application.pre.getStringValue("token"));
        params.put("problem", id);
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/eavesdropping_details", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        // A null response hides the category tag. The toString call below then
                        // throws, and the catch block ends the handling.
                        if (json == null) {
                            aq.id(R.id.tv_hd_cate_type).visibility(View.GONE);
                        }
                        try {
                            Application.LogInfo("eavesdropping_details", json.toString());
                            // Only code "1" is a success; any other code shows the server's msg as
                            // a toast.
                            if (json.optString("code").equals("1")) {
                                // From here on, json refers to the inner data object, not the
                                // whole response.
                                json = json.getJSONObject("data");
                                u_name = json.optString("u_name") + " 的提问";
                                fxid = json.optString("id");
                                aid = json.optString("aid");
                                hd_uid = json.optString("hd_uid");
                                uid = json.optString("uid");
                                problem = json.optString("problem");
                                answer = json.optString("answer");
                                price = json.optString("price");
                                adopt = json.optString("adopt");
                                type = json.optString("type");
                                eid = json.optString("eid");
                                listtype = json.optString("listtype");
                                share_url = json.optString("share_url");
                                share_name = json.optString("share_name");
                                share_content = json.optString("share_content");
                                share_img = json.optString("share_img");
                                share_name_quan = json.optString("share_name_quan");
                                hd_u_name = json.optString("hd_u_name");

                                ll_audio_visua_detail.setVisibility(View.VISIBLE);
                                ll_audio_visua_detail_yy.setVisibility(View.VISIBLE);
                                aq.id(R.id.answer_audio_visua_details_all).visibility(View.VISIBLE);
                                aq.id(R.id.audio_visua_details_question).text(json.optString("u_name") + " 的提问");
                                aq.id(R.id.audio_visua_details_time).text(json.optString("time"));
                                Picasso.with(AudioVisualDetailsActicity.this).load(json.optString("avater")).resize(300, 300).into(audio_visua_details_avatar);
                                Picasso.with(AudioVisualDetailsActicity.this).load(json.optString("hd_avater")).resize(300, 300).into(audio_visua_details_avatar2);
                                aq.id(R.id.audio_visua_details_name).text(hd_u_name);
                                aq.id(R.id.audio_visua_details_incoincome).text(json.optString("money") + "元");
                                aq.id(R.id.audio_visua_details_people).text(json.optString("answer_count") + "个");
                                aq.id(R.id.audio_visua_details_introduce).text(json.optString("info"));
                                aq.id(R.id.audio_visua_num).text(json.optString("length"));
                                // The category tag is hidden when the server sends an empty string
                                // or the literal text "null".
                                if (!json.optString("hd_cate_type").equals("") && !json.optString("hd_cate_type").equals("null")) {
                                    aq.id(R.id.tv_hd_cate_type).text(json.optString("hd_cate_type"));
                                } else {
                                    aq.id(R.id.tv_hd_cate_type).visibility(View.GONE);
                                }
                                if (json.optString("hd_z_type").equals("")) {
                                    aq.id(R.id.tv_hd_z_type_hd_share_tab).text(json.optString("hd_z_type") + json.optString("hd_share_tab"));
                                }
                                if (json.optString("hd_share_tab").equals("")) {
                                    aq.id(R.id.tv_hd_z_type_hd_share_tab).text(json.optString("hd_z_type") + json.optString("hd_share_tab"));
                                }
                                // Only this final check decides what the tag shows. It overrides
                                // the two assignments above: both parts empty hides it; otherwise
                                // both are joined with "|", so "A" and "" give "A|".
                                if (json.optString("hd_share_tab").equals("") && json.optString("hd_z_type").equals("")) {
                                    aq.id(R.id.tv_hd_z_type_hd_share_tab).visibility(View.GONE);
                                } else {
                                    aq.id(R.id.tv_hd_z_type_hd_share_tab).text(json.optString("hd_z_type") + "|" + json.optString("hd_share_tab"));
                                }
                                aq.id(R.id.audio_visua_detailshd_company_name_and_hd_company_posi).text(json.optString("hd_company_posi") + "|" + json.optString("hd_company_name"));
                                audio_visua_details_follow.setText(json.optString("follow") + "人");

                                aq.id(R.id.answer_audio_visua_details_question).text(json.optString("answer"));
                                aq.id(R.id.answer_audio_visua_details_all).text(json.optString("hd_u_name") + "的全部" + json.optString("answer_count") + "条回答");
                                audio_visua_details_content.setText(json.optString("problem"));

                                //遍历附件列表
                                list.clear();
                                // The list is cleared even when no "file" array comes back, and
                                // the adapter is notified only when at least one entry was added.
                                if (json.optJSONArray("file") != null) {
                                    jsonArray = json.optJSONArray("file");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        HashMap<String, String> map = new HashMap<>();
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        map.put("type", jsonObject.optString("type"));
                                        map.put("url", jsonObject.optString("url"));
                                        list.add(map);
                                    }
                                    if (list.size() > 0) {
                                        itemAudioAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Picks the action label: a locked answer shows a 1-yuan peek or
                                // listen offer; an unlocked one shows view or play, or the
                                // limited-time-free wording when listtype is "1". The text type
                                // uses the text icon and "viewed" counts; audio uses the play icon
                                // and "listened" counts.
                                if (answer.equals("")) {
                                    if (type.equals("1")) {
                                        aq.id(R.id.audio_visua_type).image(R.drawable.ic_text);
                                        aq.id(R.id.audio_visua_pay).text("1 元偷看");
                                        aq.id(R.id.audio_visua_attribute).text("价值" + json.optString("price") + "元,    " + json.optString("hear") + "人看过,    " + json.optString("laud") + "人觉得值");
                                    } else {
                                        aq.id(R.id.audio_visua_type).image(R.drawable.ic_play);
                                        aq.id(R.id.audio_visua_pay).text("1 元偷听");
                                        aq.id(R.id.audio_visua_attribute).text("价值" + json.optString("price") + "元,    " + json.optString("hear") + "人听过,    " + json.optString("laud") + "人觉得值");
                                    }
                                } else {
                                    if (type.equals("1")) {
                                        if ("1".equals(listtype)) {
                                            aq.id(R.id.audio_visua_attribute).text("价值" + json.optString("price") + "元,    " + json.optString("hear") + "人看过,    " + json.optString("laud") + "人觉得值");
                                            aq.id(R.id.audio_visua_type).image(R.drawable.ic_text);
                                            aq.id(R.id.audio_visua_pay).text("限时免费看");
                                        } else {
                                            aq.id(R.id.audio_visua_attribute).text("价值" + json.optString("price") + "元,    " + json.optString("hear") + "人看过,    " + json.optString("laud") + "人觉得值");
                                            aq.id(R.id.audio_visua_type).image(R.drawable.ic_text);
                                            aq.id(R.id.audio_visua_pay).text("点击查看");
                                        }
                                    } else {
                                        if ("1".equals(listtype)) {
                                            aq.id(R.id.audio_visua_attribute).text("价值" + json.optString("price") + "元,    " + json.optString("hear") + "人听过,    " + json.optString("laud") + "人觉得值");
                                            aq.id(R.id.audio_visua_type).image(R.drawable.ic_play);
                                            aq.id(R.id.audio_visua_pay).text("限时免费听");
                                        } else {
                                            aq.id(R.id.audio_visua_attribute).text("价值" + json.optString("price") + "元,    " + json.optString("hear") + "人听过,    " + json.optString("laud") + "人觉得值");
                                            aq.id(R.id.audio_visua_type).image(R.drawable.ic_play);
                                            aq.id(R.id.audio_visua_pay).text("点击播放");
                                        }
                                    }
                                }


                                // Grade "2" shows the rating row; any other value hides it.
                                if (json.optString("grade").equals("2")) {
                                    aq.id(R.id.answer_audio_visua_details_price_ll).visibility(View.VISIBLE);
                                } else {
                                    aq.id(R.id.answer_audio_visua_details_price_ll).visibility(View.GONE);
                                }
                            } else {
                                toastShort(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

        );
    }

    /**
     * Sends the chosen grade for the current eid. Success hides the rating row, so each rating is
     * offered once per view; failure shows the server message.
     */
    private void comment(String grade) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("eid", eid);
        params.put("grade", grade);
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/eavesdropping_evaluate", params, JSONObject.class, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

                        try {
                            Application.LogInfo("eavesdropping_evaluate", json.toString());
                            if (json.optString("code").equals("1")) {
                                aq.id(R.id.answer_audio_visua_details_price_ll).visibility(View.GONE);
                            } else {
                                toastShort(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

        );
    }

    /**
     * Reports an open of the answer by aid without a progress dialog. On success, data "2" shows
     * the rating row and anything else hides it; a null response ends in the catch block.
     */
    private void sound() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("aid", aid);
        Application.LogInfo("params", params.toString());
        aq.ajax(Application.URL_LOCAL + "Interlocution/click_st", params, JSONObject.class, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        try {
                            Application.LogInfo("click_st", json.toString());
                            if (json.optString("code").equals("1")) {
                                if (json.optString("data").equals("2")) {
                                    aq.id(R.id.answer_audio_visua_details_price_ll).visibility(View.VISIBLE);
                                } else {
                                    aq.id(R.id.answer_audio_visua_details_price_ll).visibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

        );
    }

    /**
     * Starts the image pager with the URL list and the index to open first.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(AudioVisualDetailsActicity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    private Receiver myBroadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player created in initUI and removes the receiver registered there; both
        // must exist, so initUI must have run.
        mMediaPlayUtil.release();
        unregisterReceiver(myBroadcastReceiver);
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry an "ispay" extra. "1" reloads the details so the paid
            // answer and labels appear; any other value shows a payment-failed toast.
            if (intent.getExtras().getString("ispay").equals("1")) {
                getInfo();
            } else {
                toastShort("支付失败！");
            }
        }
    }
}
