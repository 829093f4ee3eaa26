/*
 * Shows a paged, pull-to-refresh list of answers from the eavesdropping_list endpoint, each row a
 * HashMap whose "isplay" entry ("1" idle, "2" playing) drives the adapter's play button. Adapter
 * callbacks handle taps: text answers open a dialog, audio taps toggle a shared player on a worker
 * thread, and purchase taps open a PayDialog whose success broadcast reloads from page 1. Player
 * state is shared through pos, oldPos, playTime and isplay, which the player listeners and the tap
 * handler update in turn. findid must run before getList and onclick, which use the list view and
 * player it sets.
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
import com.lorlania.moneypulse.activity.ActivityShowUrl;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.ShowPhoto.ImagePagerActivity;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.answer.AudioVisualDetailsActicity;
import com.lorlania.moneypulse.adapter.AudioVisualAdapter;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.dialog.PayDialog;
import com.lorlania.moneypulse.util.IsNetworkConnected;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAmConcernedFragment extends BaseFragments{
    View view;
    private PullToRefreshListView i_am_visual_lv;
    private AudioVisualAdapter audioVisualAdapter;
    /**
     * Next page to request; reset to 1 on pull-down or a matching payment broadcast, and
     * incremented on pull-up so the response is appended to lists.
     */
    private int page=1;
    /**
     * Rows parsed by getList and shared with the adapter; each change is followed by
     * notifyDataSetChanged so the list shows it.
     */
    private ArrayList<HashMap<String,Object>> lists=new ArrayList<>();
    private MediaPlayUtil mMediaPlayUtil;
    /**
     * Index in lists of the most recently tapped row; the player listeners and initAudio act on
     * this row.
     */
    private int pos;
    // 記錄暫停的時間
    private int playTime;
    /**
     * Row whose audio last finished preparing; set in onPrepared and compared with pos to choose
     * between resuming at playTime and starting over.
     */
    private int oldPos;
    /**
     * True from onPrepared until completion or the next tap while playing; a tap with it false
     * shows the loading dialog, which onPrepared dismisses.
     */
    private boolean isplay;
    private TextView audio_visua_num;
    private int pagenum;
    private int clickPage;
    /**
     * URLs of the tapped row's photo attachments, rebuilt on each photo tap and passed to the
     * image pager.
     */
    private ArrayList<String> listphoto;
    /**
     * Dialog opened by the latest purchase tap, kept so the receiver can tell this fragment's
     * payment from one raised elsewhere.
     */
    private PayDialog payDialog;
    // 本列表的支付成功后重新加载列表
    private BroadcastReceiver payReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when the static PayDialog.payDialog is this fragment's own dialog and
            // the broadcast carries ispay "1"; clearing and resetting to page 1 keeps the reloaded
            // rows from being appended after the old ones.
            if(PayDialog.payDialog==payDialog && "1".equals(intent.getStringExtra("ispay"))){
                page=1;
                lists.clear();
                audioVisualAdapter.notifyDataSetChanged();
                getList();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because findid looks up the list view from it in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_i_am_concerned,container, false);
        return view;
    }

    /**
     * Installs the player's completion and prepared listeners and the list's pull handlers; findid
     * must already have created mMediaPlayUtil and found the list view.
     */
    private void onclick() {
        mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放暂停并且改变按钮显示

                    lists.get(pos).put("isplay","1");
                audioVisualAdapter.notifyDataSetChanged();
                playTime = 0;
                isplay=false;
            }
        });
        mMediaPlayUtil.setPlayOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dismissProgressDialog();
                // Recording the prepared row lets the next tap tell whether it targets the same
                // audio that playTime belongs to.
                oldPos=pos;
                // 准备完毕并且开始播放时改变按钮显示
                lists.get(pos).put("isplay","2");

                audioVisualAdapter.notifyDataSetChanged();
                isplay=true;
            }
        });
        i_am_visual_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                // Stops any playing audio before the rows it refers to are cleared.
                stop();
                page = 1;
                lists.clear();
                audioVisualAdapter.notifyDataSetChanged();
                getList();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // The new page's rows are appended by getList; nothing is cleared.
                page = page + 1;
                getList();

            }
        });
    }

    private void findid(View view) {
        i_am_visual_lv=(PullToRefreshListView)view.findViewById(R.id.i_am_visual_lv);
        mMediaPlayUtil=new MediaPlayUtil();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listphoto=new ArrayList<>();
        // findid must come first because getList's callback and onclick use the list view and
        // player it sets up. The adapter is built after getList is called, which works because the
        // response is delivered later on the UI thread, after this method has returned.
        findid(view);
        getList();
        onclick();
        // Listens for the "pay" action; the registration is undone in onDestroy.
        getActivity().registerReceiver(payReceiver,new IntentFilter("pay"));
        audioVisualAdapter=new AudioVisualAdapter(getActivity(), lists, new AudioVisualAdapter.Callback() {
            @Override
            public void result(String type, final int position) {
                pos=position;
                // The tapped row's "page" value must be numeric, or Integer.valueOf throws
                // NumberFormatException before any tap type is handled.
                clickPage= Integer.valueOf(lists.get(position).get("page")+"");
                // Type "1" shows the text answer, "2" toggles audio and "3" starts a purchase; any
                // other value does nothing.
                if(type.equals("1")){
                    // Stops audio and resets every row to idle before the dialog covers the list.
                    textAnswerStop();
                    String answer=lists.get(position).get("answer")+"";
                    if(answer!=null){
                        AnswerDialog textDialog=new AnswerDialog(getActivity(), R.style.ActionSheetDialogStyle,answer,"回答");
                        Window win = textDialog.getWindow();
                        textDialog.show();
                        WindowManager.LayoutParams lp = win.getAttributes();
                        // Sizes the dialog to 90% of the window width; the attributes are changed
                        // after show.
                        lp.width=(int)(Application.getInstance().getWindowWith()*0.9);
                        win.setAttributes(lp);

                    }
                }else if(type.equals("2")){
                    // A tap while audio plays only clears the flag, since the thread below pauses
                    // it; otherwise the loading dialog stays up until onPrepared dismisses it.
                    if(isplay){
                        isplay=false;
                    }else{
                        showProgressDialogIndex("正在加载",true);
                    }

                    // The player calls run off the UI thread. initAudio hands its row reset and
                    // notifyDataSetChanged to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMediaPlayUtil != null) {
                                if (mMediaPlayUtil.isPlaying()) {
                                    // 暂停
                                    playTime = mMediaPlayUtil.getCurrentPosition();
                                    mMediaPlayUtil.pause();
                                    // After a pause, initAudio resets every row to idle. If the
                                    // tapped row differs from the last prepared row, it starts the
                                    // new row's audio; a later tap resumes at playTime only on the paused row.
                                    initAudio();
                                } else {
                                    // 恢复播放
                                    if (playTime > 0 && pos == oldPos) { // resumes only the paused row
                                        // Example: row 0 paused at 12000 leaves playTime 12000 and
                                        // oldPos 0; tapping row 0 again seeks to 12000, while
                                        // tapping row 3 takes the else branch and plays it from
                                        // the start.
                                        mMediaPlayUtil.seekToPlay(lists.get(position).get("answer") + "", playTime);
                                    } else {
                                        mMediaPlayUtil.play(lists.get(position).get("answer") + "");
                                    }
                                }
                            } else {
                                // 第一次播放
                                mMediaPlayUtil = MediaPlayUtil.getInstance();
                                if (mMediaPlayUtil.isPlaying()) {
                                    // 暂停
                                    playTime = mMediaPlayUtil.getCurrentPosition();
                                    mMediaPlayUtil.pause();
                                } else {
                                    // 恢复播放
                                    if (playTime > 0 && pos == oldPos) { // resumes only the paused row
                                        mMediaPlayUtil.seekToPlay(lists.get(position).get("answer") + "", playTime);
                                    } else {
                                        mMediaPlayUtil.play(lists.get(position).get("answer") + "");
                                    }
                                }
                            }
                        }
                    }).start();
                }else if(type.equals("3")){
                    // Without a connection only a toast is shown and no dialog is created, so
                    // payDialog keeps its previous value.
                    if(!IsNetworkConnected.isNetworkConnected(getActivity())){
                        toastShort("当前网络不可用，请检查您的网络");
                    }else{
                        textAnswerStop();
                        // Stored in the field so payReceiver reloads the list only for this
                        // dialog's result.
                        payDialog=new PayDialog(getActivity(), R.style.ActionSheetDialogStyle,lists.get(position).get("adopt")+"","1","","",2);
                        Window win = payDialog.getWindow();
                        payDialog.show();
                        WindowManager.LayoutParams lp = win.getAttributes();
                        lp.width=(int)(Application.getInstance().getWindowWith()*0.9);
                        win.setAttributes(lp);
                    }

                }
            }

            @Override
            public void text(View v) {
                audio_visua_num= (TextView) v;
            }

            @Override
            public void userInfo(int position) {
                Intent intent=new Intent(getActivity(),AnswerHomepageActivity.class);
                // The profile is opened by the row's userid, sent under the extra name "uid".
                intent.putExtra("uid",lists.get(position).get("userid")+"");
                startActivity(intent);
            }

            @Override
            public void LookPhote(int position, int po, ArrayList<HashMap<String,String>> list) {

                // Attachment list built by getChildData for row po; position indexes into it.
                ArrayList<HashMap<String,String>> files= (ArrayList<HashMap<String,String>>)lists.get(po).get("file");
                if("1".equals(files.get(position).get("type"))){
                    // A type "1" attachment opens in the URL viewer; its url is read from the
                    // adapter-supplied list, not from files.
                    Intent intent=new Intent(getActivity(),ActivityShowUrl.class).putExtra("name","查看pdf").putExtra("url",list.get(position).get("url"));
                    startActivity(intent);

                }else{
                    if(lists.get(po).get("file")!=null){//判断可以不可以空
                        if(files!=null) {
                            listphoto.clear();
                            // Only entries of type "2" are collected as photos, so the tapped
                            // position is counted among the photos before it.
                            for (HashMap<String,String> photo : files) {
                                if("2".equals(photo.get("type"))){
                                    listphoto.add(photo.get("url"));
                                }
                            }
                        }
                    }
                    // Example: types [2,1,2,2] and a tap at position 3 count entries 0 and 2,
                    // giving index 2, the third URL in listphoto, which is entry 3's.
                    int index = 0; // 点中的图片在图片中的序号
                    for (int i = 0; i < position; i++) {
                        if ("2".equals(files.get(i).get("type"))) {
                            index++;
                        }
                    }
                    imageBrower(index,listphoto);
                }

            }

            @Override
            public void GoAudioNisualDetails(int position) {
                Intent intent=new Intent(getActivity(), AudioVisualDetailsActicity.class);
                // Details are looked up by the row's id.
                intent.putExtra("id",lists.get(position).get("id")+"");
                startActivity(intent);
            }
        });
        i_am_visual_lv.setAdapter(audioVisualAdapter);
    }
    /**
     * Requests the current page with type "3" and appends parsed rows to lists; callers clear
     * lists first when starting over.
     */
    private void getList(){
        Map<String,String> params=new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("page", page+"");
        params.put("type", "3");
        Application.LogInfo("params",params.toString());
        aq.progress(setMessageForProgessDialogAdd("正在加载...")).
                ajax(Application.URL_LOCAL + "Interlocution/eavesdropping_list", params,
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

                        // Ends the pull animation before anything else so a null or failed
                        // response does not leave the list stuck refreshing.
                        i_am_visual_lv.onRefreshComplete();
                        // A null json, as from a failed request, leaves the rows and page
                        // unchanged and shows no message.
                        if (json == null) {
                            return;
                        }
                        Application.LogInfo("eavesdropping_list",json.toString());
                        pagenum=json.optInt("pagenum");
                        if (json.optString("code").equals("1")) {
                            // Rows are read from data.list; each is flattened into a map of
                            // strings, with "file" held as a list of maps.
                            JSONArray jsonArray=json.optJSONObject("data").optJSONArray("list");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject answerJson=jsonArray.optJSONObject(i);
                                HashMap<String, Object> listData = new HashMap<String, Object>();
                                listData.put("id",answerJson.optString("id"));
                                listData.put("userid",answerJson.optString("userid"));
                                listData.put("problem",answerJson.optString("problem"));
                                listData.put("price",answerJson.optString("price"));
                                listData.put("adopt",answerJson.optString("adopt"));
                                listData.put("uid",answerJson.optString("uid"));
                                listData.put("answer",answerJson.optString("answer"));
                                listData.put("type",answerJson.optString("type"));
                                listData.put("u_name",answerJson.optString("u_name"));
                                listData.put("avater",answerJson.optString("avater"));
                                listData.put("info",answerJson.optString("info"));
                                listData.put("hear",answerJson.optString("hear"));
                                listData.put("laud",answerJson.optString("laud"));
                                listData.put("length",answerJson.optString("length"));
                                listData.put("page",answerJson.optString("page"));
                                listData.put("listtype",answerJson.optString("listtype"));
                                listData.put("file",getChildData(answerJson.optJSONArray("file")));
                                // Each new row starts idle so the adapter shows its play button.
                                listData.put("isplay","1");
                                lists.add(listData);
                            }
                            audioVisualAdapter.notifyDataSetChanged();
                        }else{
                            toastShort(json.optString("msg"));
                            // A non-success code shows the server message and also passes it to
                            // isOverdue.
                            isOverdue(json.optString("msg"));
                        }


                    }
                });

    }

    /**
     * Converts an attachment array to maps holding only type and url; a null array gives an empty
     * list.
     */
    private ArrayList<HashMap<String,String>> getChildData(JSONArray onechildList){

        ArrayList<HashMap<String,String>> childDatas=new ArrayList<>();
        for (int j=0;onechildList!=null&&j<onechildList.length();j++){

            JSONObject jsonObj=onechildList.optJSONObject(j);

                HashMap<String,String> childData=new HashMap<>();
                childData.put("type",jsonObj.optString("type"));
                childData.put("url",jsonObj.optString("url"));

            childDatas.add(childData);
        }
        return childDatas;
    }

    /**
     * Stops the player only if it is playing; unlike textAnswerStop it leaves the row flags alone,
     * because its caller clears the rows.
     */
    private void stop() {
        if (mMediaPlayUtil != null) {
            if (mMediaPlayUtil.isPlaying()) {

                mMediaPlayUtil.stop();

            }
        }
    }
    /**
     * Stops playback and resets every row to idle, so no play button stays in the playing state
     * while another action takes over.
     */
    private void textAnswerStop(){
        if (mMediaPlayUtil != null) {
            if (mMediaPlayUtil.isPlaying()) {

                mMediaPlayUtil.stop();
                for (int i=0;i<lists.size();i++){
                    lists.get(i).put("isplay", "1");
                }
                audioVisualAdapter.notifyDataSetChanged();

            }
        }

    }
    /**
     * Called from the worker thread after a pause: the row reset and notify are posted to the UI
     * thread, while a different tapped row starts playing on this thread. Any exception, such as
     * getActivity() returning null after detach, is printed and swallowed.
     */
    private void initAudio(){
       try {
           getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   for (int i=0;i<lists.size();i++){
                       lists.get(i).put("isplay", "1");
                   }
                   audioVisualAdapter.notifyDataSetChanged();
               }
           });
           if(oldPos!=pos) {
               mMediaPlayUtil.play(lists.get(pos).get("answer") + "");
           }
       }catch (Exception e){
           e.printStackTrace();
       }



    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onActivityCreated, then releases the player.
        getActivity().unregisterReceiver(payReceiver);
        mMediaPlayUtil.release();
    }

    /**
     * Opens the photo pager with the URL list and the starting index as extras.
     */
    protected void imageBrower(int position, ArrayList<String> listphoto) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        // image urls
        intent.putExtra("image_urls", listphoto);

        // image index
        intent.putExtra("image_index", position);
        getActivity().startActivity(intent);
    }
}
