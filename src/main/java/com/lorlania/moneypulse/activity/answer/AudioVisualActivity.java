/*
 * Shows a pull-to-refresh list of paid question answers under a banner header, loading it page by
 * page from the eavesdropping_list endpoint into lists, the shared row maps that
 * AudioVisualAdapter reads. Taps come back through the adapter callback: type 1 opens the text
 * answer in a dialog, type 2 toggles audio playback of the row's answer value on a worker thread,
 * and type 3 opens a pay dialog. The MediaPlayUtil listeners registered in onclick update each
 * row's isplay flag and the pos, oldPos and playTime state that the toggle reads. A "pay"
 * broadcast meant for this fragment's own dialog triggers refreshList, which refetches the paid
 * row's page, copies the new answer into the row and opens the details screen.
 */
package com.lorlania.moneypulse.activity.answer;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.ViewPagerLoading;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.ShowPhoto.ImagePagerActivity;
import com.lorlania.moneypulse.activity.mine.BoundPhoneActivity;
import com.lorlania.moneypulse.activity.mine.PerfectDataActivity;
import com.lorlania.moneypulse.adapter.AudioVisualAdapter;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.dialog.PayDialog;
import com.lorlania.moneypulse.fragment.BaseFragments;
import com.lorlania.moneypulse.util.Banben;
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

/**
 * Works as a fragment: its view comes from onCreateView and its setup runs in onActivityCreated.
 */
public class AudioVisualActivity extends BaseFragments{
    /**
     * Set in initUI, then replaced by whatever view the adapter passes to text().
     */
    private TextView audio_visua_num;
    private ViewPagerLoading audio_visua_vp;
    private PullToRefreshListView audio_visual_sc ;
    /**
     * Row maps shared with AudioVisualAdapter. Every value is a String except file, which is a
     * list of type/url maps. isplay is "1" when idle and "2" once the row's audio is prepared.
     */
    private ArrayList<HashMap<String,Object>> lists = new ArrayList<>();
    /**
     * 1-based page sent by getList; pull-down resets it to 1 and pull-up adds one.
     */
    private int page = 1;
    /**
     * False only for the first load, so only that response rebuilds the banner; both pull gestures
     * set it to true.
     */
    private boolean isRefresh;
    private ArrayList<View> views = new ArrayList<>();
    private View  vHead;
    View view;
    private AudioVisualAdapter audioVisualAdapter;
    /**
     * Read from each getList response's pagenum field; refreshList multiplies it by clickPage to
     * turn an absolute row index into an index within the refetched page.
     */
    private int pagenum;
    //    音频播放工具类
    private MediaPlayUtil mMediaPlayUtil;
    /**
     * Row most recently tapped; the player listeners and refreshList act on this row.
     */
    private int pos;
    /**
     * Row whose audio last finished preparing, set in onPrepared; compared with pos to tell a
     * resume of the same row from a switch to another row.
     */
    private int oldPos;
    /**
     * Playback position stored on pause and reset to 0 on completion; a positive value together
     * with pos == oldPos makes the next tap use seekToPlay.
     */
    private int playTime;
    /**
     * True from onPrepared until completion or the next type-2 tap; while it is true, a tap skips
     * the loading dialog.
     */
    private boolean isplay;
    private Banben mUpdateManager;
    /**
     * The tapped row's page field. refreshList requests clickPage + 1.
     */
    private  int clickPage;
    //	注册广播
    private Receiver myBroadcastReceiver;
    /**
     * Last pay dialog opened here; Receiver matches it against PayDialog.payDialog.
     */
    private PayDialog payDialog;
    /**
     * Image URLs of the row last opened in the image browser; cleared and refilled on each image
     * tap.
     */
    ArrayList<String> listphoto;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_audio_visual_list, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listphoto=new ArrayList<String>();
        isRefresh = false;
        // initUI must run before onclick, because onclick registers listeners on mMediaPlayUtil
        // and audio_visual_sc, which are created in initUI.
        initUI();
        onclick();
    }

    public void initUI() {
        vHead = View.inflate(getActivity(), R.layout.audio_visual_lv_heard, null);
        audio_visua_num = (TextView) view.findViewById(R.id.audio_visua_num);
        audio_visua_vp = (ViewPagerLoading) vHead.findViewById(R.id.audio_visua_vp);
        audio_visual_sc = (PullToRefreshListView) view.findViewById(R.id.audio_visua_list);
        // The banner is inflated separately and added as a list header, so it scrolls away with
        // the rows.
        audio_visual_sc.getRefreshableView().addHeaderView(vHead);
        // Banner height is one fifth of the window height, e.g. 400 px for a 2000 px tall window.
        audio_visua_vp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Application.getInstance().getWindowHeigth() / 5));

        mMediaPlayUtil = new MediaPlayUtil();
        audioVisualAdapter = new AudioVisualAdapter(getActivity(), lists, new AudioVisualAdapter.Callback() {
            @Override
            public void result(String type, final int position) {
                pos = position;
                // Parsed with Integer.valueOf, so a non-numeric page value throws
                // NumberFormatException before any branch runs.
                clickPage= Integer.valueOf(""+lists.get(position).get("page"));

                if(type.equals("1")){
                    // Stops any playing audio and resets every play icon before the dialog covers
                    // the list.
                    textAnswerStop();
                    String answer = ""+lists.get(position).get("answer");
                    String u_name = ""+lists.get(position).get("u_name");
                    if(answer!=null && u_name!=null){
                        AnswerDialog answerDialog = new AnswerDialog(getActivity(), R.style.ActionSheetDialogStyle, answer, u_name+" 的回答");
                        Window win = answerDialog.getWindow();
                        answerDialog.show();
                        // Width is set to 90% of the window width after show(), e.g. 972 px for a
                        // 1080 px wide window.
                        WindowManager.LayoutParams params = win.getAttributes();
                        params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                        win.setAttributes(params);
                    }
                }else if(type.equals("2")){
                    // A tap while the flag is set only clears it; otherwise the loading dialog
                    // stays up until onPrepared dismisses it.
                    if(isplay){
                        isplay=false;
                    }else{
                        showProgressDialogIndex("正在加载", true);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(mMediaPlayUtil!=null){
                                // Tapping while audio plays pauses it and stores the position.
                                // initAudio then starts the tapped row only if it differs from
                                // oldPos, so tapping the playing row pauses it and tapping another
                                // row switches to that row.
                                if(mMediaPlayUtil.isPlaying()){
                                    playTime = mMediaPlayUtil.getCurrentPosition();
                                    mMediaPlayUtil.pause();
                                    initAudio();
                                }else{
                                    if (playTime > 0 && pos == oldPos) { // resumes only the paused row
                                        mMediaPlayUtil.seekToPlay(""+lists.get(position).get("answer"),playTime);
                                    }else{
                                        // Any other row, or a stored time of 0, starts from the
                                        // beginning.
                                        mMediaPlayUtil.play(""+lists.get(position).get("answer"));
                                    }
                                }
                            }else{
                                // Path taken when the field is null: it uses the shared instance
                                // and only pauses, without calling initAudio.
                                mMediaPlayUtil = MediaPlayUtil.getInstance();
                                if(mMediaPlayUtil.isPlaying()){
                                    playTime = mMediaPlayUtil.getCurrentPosition();
                                    mMediaPlayUtil.pause();
                                }else{
                                    if (playTime > 0 && pos == oldPos) { // resumes only the paused row
                                        mMediaPlayUtil.seekToPlay(""+lists.get(position).get("answer"),playTime);
                                    }else{
                                        mMediaPlayUtil.play(""+lists.get(position).get("answer"));
                                    }
                                }
                            }
                        }
                    }).start();

                }else if(type.equals("3")){

                    // Without a network the pay dialog is not opened and playback keeps running.
                    if (!IsNetworkConnected.isNetworkConnected(getActivity())) {
                        toastShort("当前网络不可用，请检查您的网络");
                    }else{

                        textAnswerStop();

                        // Kept in payDialog so Receiver can tell whether a payment result belongs
                        // to this list.
                        payDialog = new PayDialog(getActivity(), R.style.ActionSheetDialogStyle, ""+lists.get(position).get("adopt"), "1", "", "", 2);
                        Window win = payDialog.getWindow();
                        payDialog.show();
                        WindowManager.LayoutParams params = win.getAttributes();
                        params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
                        win.setAttributes(params);
                    }

                }
            }

            @Override
            public void text(View v) {
                audio_visua_num=(TextView)v;
            }

            @Override
            public void userInfo(int position) {
                Intent intent=new Intent(getActivity(),AnswerHomepageActivity.class);
                // Opens the answerer's homepage, passing the row's userid as uid.
                intent.putExtra("uid",""+lists.get(position).get("userid"));
                startActivity(intent);
            }

            @Override
            public void LookPhote(int position,int po, ArrayList<HashMap<String, String>> list) {
                // position indexes the file list of row po. Entries of type "1" open as a PDF;
                // every other type goes to the image browser.
                ArrayList<HashMap<String, String>>  files= (ArrayList< HashMap<String, String>> ) lists.get(po).get("file");

                if("1".equals(files.get(position).get("type"))){
                    // The PDF URL comes from the list argument, while the type check reads the
                    // row's own files.
                    Intent intent = new Intent(getActivity(), PdfViewActivity.class)
                            .putExtra("pdflj", list.get(position).get("url"));
                    startActivity(intent);
                }else{
                    int index = 0;
                    if(lists.get(po).get("file")!=null && files!=null){
                        listphoto.clear();
                        // Collects only type "2" entries, and index becomes the tapped entry's
                        // place among them, matched by reference. E.g. files [pdf, img, img] with
                        // position 2 gives two URLs and index 1.
                        for (HashMap<String, String> hashMap : files) {
                            if("2".equals(hashMap.get("type"))){
                                if(hashMap == files.get(position)){
                                    index = listphoto.size();
                                }
                                listphoto.add(hashMap.get("url"));
                            }}}
                    imageBrower(index,listphoto);
                }

            }

            @Override
            public void GoAudioNisualDetails(int position) {
                Intent mIntent=new Intent(getActivity(),AudioVisualDetailsActicity.class);
                // Opens the details screen with the row's id.
                mIntent.putExtra("id",""+lists.get(position).get("id"));
                startActivity(mIntent);
            }
        });
        audio_visual_sc.setAdapter(audioVisualAdapter);
        // The first getList runs with isRefresh false, so its response also fills the banner.
        getList();
        version();

//		注册广播
        myBroadcastReceiver = new Receiver();
        // Listens for the "pay" action; the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pay");
        getActivity().registerReceiver(myBroadcastReceiver, filter);

        // Finishes a BoundPhoneActivity that is still open, through its static reference, once the
        // list is set up.
        if (BoundPhoneActivity.boundPhoneActivity != null) {
            BoundPhoneActivity.boundPhoneActivity.finish();
        }
    }

    /**
     * 刷新音频播放
     */
    private void initAudio() {
        // Called from the playback worker thread, so the icon reset is posted to the UI thread
        // while the play call below runs right away on the worker.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < lists.size(); i++) {
                    lists.get(i).put("isplay", "1");
                }
                audioVisualAdapter.notifyDataSetChanged();
            }
        });
        // Only a row other than the last prepared one starts playing; for the same row the pause
        // stands.
        if(oldPos != pos){
            mMediaPlayUtil.play(""+lists.get(pos).get("answer"));
        }
    }

    /**
     * Stops playback and marks every row idle, refreshing the adapter only when something was
     * playing. Used before dialogs open and in onPause.
     */
    private void textAnswerStop() {
        if(mMediaPlayUtil!=null){

            if (mMediaPlayUtil.isPlaying()) {
                mMediaPlayUtil.stop();
                for (int i = 0; i < lists.size(); i++) {
                    lists.get(i).put("isplay", "1");
                }

                audioVisualAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Stops playback without touching the row flags; pull-down uses it because it clears the rows
     * anyway.
     */
    private void stop(){
        if(mMediaPlayUtil!=null){
            if (mMediaPlayUtil.isPlaying()) {
                mMediaPlayUtil.stop();
            }
        }

    }

    public void onclick(){

//        注冊音频播放完成监听器
        mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the current row goes idle and playTime returns to 0, so the next
                // tap starts from the beginning.
                lists.get(pos).put("isplay", "1");
                audioVisualAdapter.notifyDataSetChanged();
                playTime=0;
                isplay=false;
            }
        });
//		注冊准备播放监听器
        mMediaPlayUtil.setPlayOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparation ends the loading state: the dialog closes and oldPos takes pos,
                // which later taps compare against.
                dismissProgressDialog();
                oldPos = pos;
                lists.get(pos).put("isplay", "2");
                audioVisualAdapter.notifyDataSetChanged();
                isplay = true;
            }
        });

        audio_visual_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase lv) {
                // Pull-down stops the audio, empties the rows and refetches page 1; isRefresh
                // stops the banner from being rebuilt.
                stop();
                page = 1;
                isRefresh = true;
                lists.clear();
                audioVisualAdapter.notifyDataSetChanged();
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase lv) {
                // Pull-up appends the next page after the existing rows.
                page = page + 1;
                isRefresh = true;
                getList();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops audio and resets the icons whenever the fragment is paused.
        textAnswerStop();
    }

    private void refreshList() {
        // Runs after a successful payment to fetch the page that holds the paid row.
        Map<String, String> params = new HashMap<>();
        params.put("token",Application.pre.getStringValue("token"));
        params.put("page", "" + (clickPage + 1)); // 付款行所在的页
        params.put("type","1");
        Application.LogInfo("params", params.toString());
        // Ends any pull indicator before the request, because this callback does not do so.
        audio_visual_sc.onRefreshComplete();
        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/eavesdropping_list", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        Application.LogInfo("eavesdropping_list", json.toString());
                        if (json.optString("code").equals("1")) {

                            JSONArray array = json.getJSONObject("data").optJSONArray("list");
                            // The index within the refetched page is pos - pagenum * clickPage.
                            // E.g. pagenum 10, clickPage 2 and pos 23 give item 3 of page 3. Only
                            // the row's answer field is replaced.
                            lists.get(pos).put("answer",array.getJSONObject(pos-pagenum*clickPage).optString("answer"));
                            Application.LogInfo("answer", array.getJSONObject(pos-pagenum*clickPage).optString("answer"));
                            audioVisualAdapter.notifyDataSetChanged();
                            // After the update, the details screen opens for the paid row.
                            Intent mIntent=new Intent(getActivity(),AudioVisualDetailsActicity.class);
                            mIntent.putExtra("id",""+lists.get(pos).get("id"));
                            startActivity(mIntent);
                        } else
                            toastShort(json.optString("msg"));
                    } catch (Exception e) {
                        // A parse or index error is only printed, and the row keeps its old
                        // answer.
                        e.printStackTrace();
                    }
                } else {
                    toastShort("网络加载慢。请稍候重试");
                }
            }
        });
    }

    private void getList() {
        Map<String, String> params = new HashMap<>();
        params.put("token",Application.pre.getStringValue("token"));
        params.put("page", "" + page);
        params.put("type","1");
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/eavesdropping_list", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Stops the refresh indicator first, so it also ends when the response is null.
                audio_visual_sc.onRefreshComplete();
                if (json == null) {
                    return;
                }
                Application.LogInfo("eavesdropping_list", json.toString());
                // Read before the code check, so an error response also sets it (to 0 if the field
                // is absent).
                pagenum=json.optInt("pagenum");
                if (json.optString("code").equals("1")) {
                    JSONArray array=json.optJSONObject("data").optJSONArray("list");
                    if(!isRefresh){
                        JSONArray imgs = json.optJSONObject("data").optJSONArray("imgs");
                        setViewpager(imgs);
                    }
                    // Each item becomes a map of strings (optString gives "" for missing keys),
                    // with file converted by getChildData and isplay starting at "1". Rows are
                    // appended, so a pull-up adds to the list.
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject info = array.optJSONObject(i);
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("id",info.optString("id"));
                        data.put("userid",info.optString("userid"));
                        data.put("problem",info.optString("problem"));
                        data.put("price",info.optString("price"));
                        data.put("adopt",info.optString("adopt"));
                        data.put("uid",info.optString("uid"));
                        data.put("answer",info.optString("answer"));
                        data.put("type",info.optString("type"));
                        data.put("u_name",info.optString("u_name"));
                        data.put("avater",info.optString("avater"));
                        data.put("info",info.optString("info"));
                        data.put("hear",info.optString("hear"));
                        data.put("laud",info.optString("laud"));
                        data.put("length",info.optString("length"));
                        data.put("page",info.optString("page"));
                        data.put("file",getChildData(info.optJSONArray("file")));
                        data.put("isplay","1");
                        data.put("listtype",info.optString("listtype"));
                        lists.add(data);


                    }
                    audioVisualAdapter.notifyDataSetChanged();
                } else {
                    // On failure the server message is shown and also passed to isOverdue.
                    toastShort(json.optString("msg"));
                    isOverdue(json.optString("msg"));

                }
            }
        });
    }





    private ArrayList<HashMap<String,String>> getChildData(JSONArray file) {
        ArrayList<HashMap<String,String>>  datas=new ArrayList<>();
        // A null array gives an empty list, because the condition checks file before reading its
        // length.
        for (int i = 0;file!=null&&i < file.length() ; i++) {
            JSONObject jsonObj = file.optJSONObject(i);
            HashMap<String,String> hashMap=new HashMap<>();
            hashMap.put("type",jsonObj.optString("type"));
            hashMap.put("url",jsonObj.optString("url"));
            datas.add(hashMap);
        }
        return datas;
    }

    public void version() {
        Map<String, String> params = new HashMap<>();
        // Sends the result of getVersion. On code 1, the returned version, message, android_path
        // and type go to Banben.checkUpdateInfo.
        String code = "" + getVersion(getActivity());
        Application.LogInfo("code", code);
        params.put("version", code);
        aq.ajax(Application.URL_LOCAL + "Commin/version_update", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null && json.optString("code").equals("1")) {
                    Application.LogInfo("version_update", json.toString());
                    String version = json.optJSONObject("data").optString("version");
                    String message = json.optJSONObject("data").optString("message");
                    String android_path = json.optJSONObject("data").optString("android_path");
                    String type = json.optJSONObject("data").optString("type");
                    mUpdateManager = new Banben(getActivity());
                    mUpdateManager.checkUpdateInfo(android_path, message, version,type);
                }
            }
        });
    }

    /**
     * 设置ViewPager
     */
    private void setViewpager(JSONArray imgs) {
        // Rebuilds the banner pages from scratch. Each image loads from its img URL through AQuery
        // and opens PerfectDataActivity only when its is_click is "1".
        views.clear();
        for (int i = 0; i < imgs.length(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            aq.id(imageView).image(imgs.optJSONObject(i).optString("img"));
            final String is_click = imgs.optJSONObject(i).optString("is_click");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(is_click.equals("1")){
                        Intent intent = new Intent(getActivity(), PerfectDataActivity.class);
                        startActivity(intent);
                    }
                }
            });
            views.add(imageView);
        }
        // Clicks are handled by each ImageView's own listener rather than by this callback.
        audio_visua_vp.setViews(views, new ViewPagerLoading.Callback() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onClick(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int status) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and unregisters the receiver registered in initUI.
        mMediaPlayUtil.release();
        if(myBroadcastReceiver != null){
            getActivity().unregisterReceiver(myBroadcastReceiver);
        }
    }

    protected void imageBrower(int position, ArrayList<String> list) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        // ImagePagerActivity receives the URL list as image_urls and the start position as
        // image_index.
        intent.putExtra("image_urls",list);
        intent.putExtra("image_index", position);
        getActivity().startActivity(intent);
    }
    /*--------------------广播发送是否支付成功--------------------*/

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is handled only when the static PayDialog.payDialog is the same object as
            // this fragment's last dialog.
            if(PayDialog.payDialog != payDialog){
                return; // 其他列表的支付
            }
            if(intent.getExtras().getString("ispay").equals("1")){
                refreshList();
            }else{
                toastShort("支付失败！");
            }
        }
    }
}
