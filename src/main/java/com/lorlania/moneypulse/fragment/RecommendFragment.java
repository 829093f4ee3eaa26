/*
 * Lists question-and-answer entries from Interlocution/eavesdropping_list page by page. Each row
 * lets the user read a text answer, play or pause an audio answer, pay, view attachments or open
 * related screens. Each row is a map in lists that the adapter draws, including an isplay flag of
 * "1" or "2" for the play icon. One MediaPlayUtil plays the answers: pos holds the row of the
 * latest tap, oldPos the row last prepared and playTime the pause offset, and the player's prepare
 * and completion listeners update these along with the row flags. A "pay" broadcast reloads the
 * list when it belongs to the payment dialog this fragment opened.
 */
package com.lorlania.moneypulse.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.ShowPhoto.ImagePagerActivity;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.answer.AudioVisualDetailsActicity;
import com.lorlania.moneypulse.adapter.AudioVisualAdapter;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.dialog.PayDialog;
import com.lorlania.moneypulse.util.IsNetworkConnected;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.lorlania.moneypulse.util.PdfViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendFragment extends BaseFragments {
    /**
     * Root view from onCreateView; onActivityCreated uses it to find the list.
     */
    View view;
    private TextView audio_visua_num; //收听人数
    private PullToRefreshListView recommend_visual_lv; //列表
    private int page = 1; //页数
    private ArrayList<HashMap<String, Object>> lists = new ArrayList<>();
    private AudioVisualAdapter audioVisualAdapter;
    private MediaPlayUtil mMediaPlayUtil;
    /**
     * True from onPrepared until playback completes or the user taps play again; it decides
     * whether a tap shows the loading dialog.
     */
    private boolean isplay = false; //判断是否在播放
    /**
     * Set to pos in onPrepared, so it names the row whose audio the player last loaded.
     */
    private int oldPos; //旧位置
    /**
     * Row of the latest adapter action; the player listeners and initAudio act on this row.
     */
    private int pos; //新位置
    /**
     * This is the playback offset saved on pause. A value above 0 makes the next play of the paused
     * row resume with seekToPlay instead of starting over.
     */
    private int playTime = 0; //播放进度
    /**
     * Page count from the last list response, read whatever the response code.
     */
    private int pagenum;
    /**
     * The tapped row's page field, parsed as an integer on every adapter action.
     */
    private int clickPage;
    private ArrayList<String> listphoto; //大图集合
    /**
     * Payment dialog this fragment opened last, compared with PayDialog.payDialog in payReceiver.
     */
    private PayDialog payDialog;
    // 本列表的支付成功后重新加载列表
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each instance registers for "pay", so comparing with the static PayDialog.payDialog
            // limits the reload to the fragment that opened the dialog; only an ispay of "1"
            // counts.
            if (PayDialog.payDialog == payDialog && "1".equals(intent.getStringExtra("ispay"))) {
                // Reloads from page 1, clearing first because getList appends.
                page = 1;
                lists.clear();
                audioVisualAdapter.notifyDataSetChanged();
                getList();
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the inflated root; the list inside it is looked up later, in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_recommend,container,false);
        return view;
    }
    /**
     * Wires the player listeners and the refresh listener; it runs after findid, which creates the
     * player and finds the list.
     */
    private void onclick() {
        //播放完成加监听
        mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //当监听是播放完成的时候将状态改为未播放
                lists.get(pos).put("isplay", "1");
                audioVisualAdapter.notifyDataSetChanged();//更新listview
                playTime = 0;
                isplay = false;
            }
        });
        mMediaPlayUtil.setPlayOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparing ends the loading dialog shown on tap, then marks the loaded row.
                dismissProgressDialog();
                oldPos = pos;//记录当前播放位置
                //准备完成开始播放时将状态改为2
                lists.get(pos).put("isplay", "2");
                audioVisualAdapter.notifyDataSetChanged();//更新listview
                isplay = true;

            }
        });
        //下拉刷新与上拉加载
        recommend_visual_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Stops any audio before the rows it belongs to are cleared.
                stop();
                page = 1;
                lists.clear();
                audioVisualAdapter.notifyDataSetChanged();
                getList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The next page is requested and its rows are appended.
                page = page + 1;
                getList();
            }
        });
    }
    private void findid(View view) {
        recommend_visual_lv = (PullToRefreshListView)view. findViewById(R.id.recommend_visual_lv);
        mMediaPlayUtil = new MediaPlayUtil();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // getList only starts the request; the adapter its callback notifies is assigned further
        // down in this method, and onclick needs the player that findid creates.
        super.onActivityCreated(savedInstanceState);
        listphoto = new ArrayList<>();
        findid(view);
        getList();
        onclick();
        // Registered here and unregistered in onDestroy.
        getActivity().registerReceiver(payReceiver, new IntentFilter("pay"));
        audioVisualAdapter = new AudioVisualAdapter(getActivity(), lists, new AudioVisualAdapter.Callback() {
            @Override
            public void result(String type, final int position) {
                // pos moves for every action type, not only playback, so a later play or resume
                // compares against this row.
                pos = position;
                clickPage = Integer.valueOf(lists.get(position).get("page") + "");
                // Type "1" stops any audio and shows the row's text answer in a dialog.
                if (type.equals("1")) {
                    textAnswerStop();
                    String content = lists.get(position).get("answer") + "";
                    if (content != null) {
                        AnswerDialog answerDialog = new AnswerDialog(getActivity(), R.style.ActionSheetDialogStyle, content, "回答");
                        Window win = answerDialog.getWindow();
                        answerDialog.show();
                        //将属性设置给窗体
                        WindowManager.LayoutParams params = win.getAttributes();
                        // Width is set after show to 90% of getWindowWith(); for example 1080
                        // gives 972.
                        params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                        win.setAttributes(params);
                    }
                } else if (type.equals("2")) {
                    // A tap while playing is a pause and gets no loading dialog; otherwise the
                    // dialog stays up until onPrepared dismisses it.
                    if (isplay) {
                        isplay = false;
                    } else {
                        showProgressDialogIndex("正在加载", true);
                    }
                    // Player calls run off the UI thread; initAudio posts its icon reset back to
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMediaPlayUtil != null) {
                                // While playing, the offset is saved and playback paused, then
                                // initAudio resets the icons and starts the tapped row if it
                                // differs. Example: row 3 playing and a tap on row 5 pauses row 3
                                // and plays row 5, since oldPos 3 differs from pos 5.
                                if (mMediaPlayUtil.isPlaying()) {
                                    playTime = mMediaPlayUtil.getCurrentPosition();
                                    mMediaPlayUtil.pause();
                                    initAudio();
                                } else {
                                    // Example: pausing row 3 at offset 12000 leaves playTime 12000
                                    // and oldPos 3; tapping row 3 again seeks to 12000, while
                                    // tapping row 4 plays it from the start.
                                    if (playTime > 0 && pos == oldPos) { // resumes only the paused row
                                        mMediaPlayUtil.seekToPlay(lists.get(position).get("answer") + "", playTime);
                                    } else {
                                        mMediaPlayUtil.play(lists.get(position).get("answer") + "");
                                    }
                                }
                            } else {
                                // Without a player the shared instance is taken; this branch
                                // pauses without calling initAudio.
                                mMediaPlayUtil = MediaPlayUtil.getInstance();
                                if (mMediaPlayUtil.isPlaying()) {
                                    playTime = mMediaPlayUtil.getCurrentPosition();
                                    mMediaPlayUtil.pause();
                                } else {
                                    if (playTime > 0 && pos == oldPos) { // resumes only the paused row
                                        mMediaPlayUtil.seekToPlay(lists.get(position).get("answer") + "", playTime);
                                    } else {
                                        mMediaPlayUtil.play(lists.get(position).get("answer") + "");
                                    }
                                }
                            }
                        }
                    }).start();
                } else if (type.equals("3")) {
                    //是否网络可用
                    if (!IsNetworkConnected.isNetworkConnected(getActivity())) {
                        toastShort("当前网络不可用，请检查您的网络");
                    } else {
                        // Type "3" opens the payment dialog for the row's adopt value once the
                        // network is up; keeping it in payDialog lets payReceiver recognise its
                        // broadcast.
                        textAnswerStop();
                        payDialog = new PayDialog(getActivity(), R.style.ActionSheetDialogStyle, lists.get(position).get("adopt") + "", "1", "", "", 2);
                        Window win = payDialog.getWindow();
                        payDialog.show();
                        //将属性设置给窗体
                        WindowManager.LayoutParams params = win.getAttributes();
                        params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                        win.setAttributes(params);
                    }
                }
            }
            @Override
            public void text(View v) {
                audio_visua_num = (TextView) v;
            }
            @Override
            public void userInfo(int position) {
                Intent intent = new Intent(getActivity(), AnswerHomepageActivity.class);
                // Opens the homepage of the row's userid.
                intent.putExtra("uid", "" + lists.get(position).get("userid"));
                startActivity(intent);
            }
            @Override
            public void LookPhote(int position, int po, ArrayList<HashMap<String, String>> list) {
                @SuppressWarnings("unchecked")
                ArrayList<HashMap<String, String>> files = (ArrayList<HashMap<String, String>>) lists.get(po).get("file");
                // 查看大图
                if ("1".equals(files.get(position).get("type"))) {
                    Intent intent = new Intent(getActivity(),PdfViewActivity.class).putExtra("pdflj", list.get(position).get("url"));
                    startActivity(intent);
                } else {
                    if (lists.get(po).get("file") != null && files != null) {
                        // Rebuilt on every tap so it holds only this row's images.
                        listphoto.clear();
                        for (HashMap<String, String> hashMap : files) {
                            // Only attachments of type "2" are collected as images, so the
                            // tapped position is counted among the images before it.
                            if ("2".equals(hashMap.get("type"))) {
                                listphoto.add(hashMap.get("url"));
                            }
                        }
                    }
                    int index = 0; // 点中的图片在图片中的序号
                    // Example: attachment types 2, 1, 2, 2 and a tap at position 3 count two
                    // images before it, so index 2 opens the third of the three images.
                    for (int i = 0; i < position; i++) {
                        if ("2".equals(files.get(i).get("type"))) {
                            index++;
                        }
                    }
                    imageBrower(index, listphoto);
                }
            }
            @Override
            public void GoAudioNisualDetails(int position) {
                // Opens the details screen for the row's id.
                Intent intent = new Intent(getActivity(), AudioVisualDetailsActicity.class);
                intent.putExtra("id", lists.get(position).get("id") + "");
                startActivity(intent);
            }
        });
        recommend_visual_lv.setAdapter(audioVisualAdapter);
    }
    /*
	 *
	 * 获取列表
	 */
    private void getList() {
        // Requests one page of type "2" entries; rows are appended, and the refresh spinner is
        // stopped before the response is read.
        Map<String, String> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("page", page + "");
        params.put("type","2");
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/eavesdropping_list", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    recommend_visual_lv.onRefreshComplete();
                    // A null response throws here and is only printed, with no toast.
                    Application.LogInfo("eavesdropping_list", json.toString());
                    pagenum = json.optInt("pagenum");
                    if (json.optString("code").equals("1")) {
                        // Rows sit under data.list.
                        JSONArray array = json.getJSONObject("data").optJSONArray("list");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject info = array.getJSONObject(i);
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("id", info.optString("id"));
                            data.put("userid", info.optString("userid"));
                            data.put("problem", info.optString("problem"));
                            data.put("price", info.optString("price"));
                            data.put("adopt", info.optString("adopt"));
                            data.put("uid", info.optString("uid"));
                            data.put("answer", info.optString("answer"));
                            data.put("type", info.optString("type"));

                            data.put("u_name", info.optString("u_name"));
                            data.put("avater", info.optString("avater"));
                            data.put("info", info.optString("info"));
                            data.put("hear", info.optString("hear"));
                            data.put("laud", info.optString("laud"));
                            data.put("length", info.optString("length"));
                            data.put("page", info.optString("page"));
                            data.put("listtype", info.optString("listtype"));
                            // Attachments become a list of type/url maps, empty when the file
                            // array is missing.
                            data.put("file", getChildData(info.optJSONArray("file")));
                            //是否播放状态
                            data.put("isplay", "1");
                            lists.add(data);
                        }
                        audioVisualAdapter.notifyDataSetChanged();
                    } else {
                        toastShort(json.optString("msg"));
                        isOverdue(json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Copies each attachment's type and url strings; a null array gives an empty list because the
     * loop condition checks it first.
     */
    private ArrayList<HashMap<String, String>> getChildData(JSONArray file) {
        ArrayList<HashMap<String, String>> datas = new ArrayList<>();
        for (int i = 0; file != null && i < file.length(); i++) {
            JSONObject jsonObj = file.optJSONObject(i);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("type", jsonObj.optString("type"));
            hashMap.put("url", jsonObj.optString("url"));
            datas.add(hashMap);
        }
        return datas;
    }
    /**
     * Stops playback without touching the row icons; used just before the rows are cleared.
     */
    private void stop() {
        if (mMediaPlayUtil != null) {
            if (mMediaPlayUtil.isPlaying()) {
                mMediaPlayUtil.stop();
            }
        }
    }
    // 停止当前播放的音频
    private void textAnswerStop(){
        if (mMediaPlayUtil != null) {
            if (mMediaPlayUtil.isPlaying()) {
                mMediaPlayUtil.stop();
                // Only when something was playing are all rows reset to "1" and the adapter told;
                // otherwise nothing changes.
                for (int i = 0; i < lists.size(); i++) {
                    lists.get(i).put("isplay", "1");
                }
                audioVisualAdapter.notifyDataSetChanged();
            }
        }
    }
    //设置当前未播放的音频图标
    private void initAudio() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < lists.size(); i++) {
                        lists.get(i).put("isplay", "1");
                    }
                    audioVisualAdapter.notifyDataSetChanged();
                }
            });
            // oldPos still names the row just paused; a tap on a different row starts that row,
            // while a tap on the same row leaves it paused.
            if (oldPos != pos) {
                mMediaPlayUtil.play(lists.get(pos).get("answer") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onActivityCreated; the player is released along with the
        // fragment.
        getActivity().unregisterReceiver(payReceiver);
        mMediaPlayUtil.release();
    }
    // 显示大图
    protected void imageBrower(int position, ArrayList<String> list) {
        // Hands the image URLs and the starting index to the pager.
        Intent intent = new Intent(getActivity(),ImagePagerActivity.class);
        intent.putExtra("image_urls", list);
        intent.putExtra("image_index", position);
        getActivity().startActivity(intent);
    }

}
