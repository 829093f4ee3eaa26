/*
 * Shows a bottom share sheet that sends a web page link to WeChat through the Tencent SDK. Tapping
 * a grid item first posts a forward record to the server through AQuery. For positions 0 and 1 it
 * then builds a WXMediaMessage and hands it to BitmapWorkerTask, which shows a progress dialog,
 * downloads and shrinks share_img off the main thread, attaches the thumbnail and calls
 * api.sendReq. The full-width, gravity-placed window comes from show(int), not from plain show().
 */
package com.lorlania.moneypulse.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.dialog.AppProgressDialog;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.adapter.AdapterShare;
import com.lorlania.moneypulse.util.Util;
import com.lorlania.moneypulse.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareDialog extends Dialog {

    private Activity context;
    private GridView gvShare;
    protected AppProgressDialog pd;

    private String share_url;
    private String u_name;
    private String problem;
    private String share_name_quan;
    private String share_img;
    /**
     * Static, so every ShareDialog shares one value: constructing a new instance replaces the id
     * that setShare sends for all of them.
     */
    public static String id;
    /**
     * Sent unchanged as the forward record's "type"; it is separate from the num that picks the
     * share target.
     */
    private String type = "";

    private IWXAPI api;
    private AQuery aq;

    public ShareDialog(Activity context, String share_url,String u_name,String problem,String id, String share_name_quan, String share_img,String type) {
        super(context, R.style.my_dialog_style);
        this.context=context;
        this.share_url=share_url;
        this.u_name=u_name;
        this.problem=problem;
        this.share_name_quan = share_name_quan;
        this.share_img = share_img;
        ShareDialog.id = id;
        this.type = type;
        aq=new AQuery(context);
        // The API object is created and registered in the constructor, so it is ready before any
        // grid tap can reach share().
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popu_share);
        pd = new AppProgressDialog(context);

        gvShare = (GridView) findViewById(R.id.gv_share_type);
        gvShare.setAdapter(new AdapterShare(context));
        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The forward record goes out on every tap, even for positions above 1 that share
                // nothing, and it uses the dialog's type rather than the position.
                setShare(type);
                // Position 0 calls share("2"), giving title u_name and scene 0; position 1 calls
                // share("1"), giving title share_name_quan and scene 1.
                if (position == 0) {
                    share("2");
                } else if (position == 1) {
                    share("1");
                }
            }
        });
    }

    /**
     * super.show() runs first so the window exists before it is stretched to full screen width.
     */
    public void show(int gravity) {
        super.show();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Only the width is forced, to the display's pixel width (for example 1080 on a
        // 1080-pixel-wide screen); the height keeps its layout value.
        lp.width = screenWidth;
        lp.gravity = gravity;
        getWindow().setAttributes(lp);
    }
    /**
     * Returns before anything reaches WeChat, because the request is sent in the task's
     * onPostExecute once the thumbnail download finishes or fails.
     */
    public void share(String num){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if("1".equals(num)){
            msg.title = share_name_quan;
        }else{
            msg.title = u_name;
        }
        msg.description = problem;
        BitmapWorkerTask task = new BitmapWorkerTask(num,msg);
        // The 0 argument is never read by doInBackground.
        task.execute(0);
    }

    /**
     * The ternary applies before the concatenation, so a non-null type is used as a prefix:
     * "webpage" at millisecond 1234 gives "webpage1234", and null gives only the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
    /**
     * Fire-and-forget: the callback only logs the response, and a failed call logs "null" through
     * String.valueOf.
     */
    private void setShare(String num) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("type", num);
        params.put("state", "1");
        params.put("tid", id);
        Application.LogInfo("params", "type=" + num + ", state=1, tid=" + id);
        aq.ajax(Application.URL_LOCAL + "Interlocution/forward_record",
                params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        Application.LogInfo("forward_record", String.valueOf(json));
                    }
                });
    }

    //得到网上图片bitmap对象
    public static Bitmap getbitmap(String imageUri) {
        Bitmap bitmap = null;
        Log.v("ContentValues", "getbitmap:" + imageUri);
        try {
            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            Log.v("ContentValues", "image download finished." + imageUri);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("ContentValues", "getbitmap bmp fail---");
            bitmap = null;
        }
        return bitmap;
    }
    public void showProgressDialog(String message, boolean flag) {
        // pd is already created in onCreate, so this branch runs only after dismissProgressDialog
        // has cleared it; only a dialog rebuilt here gets the outside-touch and centre settings.
        if (pd == null) {
            pd = new AppProgressDialog(context);
            pd.setCanceledOnTouchOutside(false);
            pd.getWindow().setGravity(Gravity.CENTER);
        }
        // If the dialog is already showing, nothing changes, so a second call neither stacks
        // dialogs nor updates the message.
        if (pd != null && !pd.isShowing()) {
            pd.setCancelable(flag);
            pd.setMessage(message);
            pd.show();
        }
    }

    public void dismissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            // Clearing the reference makes the next showProgressDialog build a new dialog.
            pd = null;
        }
    }
    /**
     * An inner class, so it reads the outer share_img, api and progress dialog directly; it keeps
     * only the share target and the message it will send.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        String type;
        WXMediaMessage msg;
        public BitmapWorkerTask(String s , WXMediaMessage msg){
            this.type = s;
            this.msg = msg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在加载...", true);
        }
        // 在后台加载图片。
        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap bitmao = getbitmap(share_img);
            if (bitmao == null) {
                return null;
            }
            // Scales to a fixed 120 by 120 with filtering and ignores the aspect ratio, so an 800
            // by 400 image is squashed to a square.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmao, 120, 120,
                    true);
            return thumbBmp;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
        	dismissProgressDialog();
            // If the download failed, the request is still sent without a thumbnail.
            if (result != null) {
                msg.thumbData = Util.bitmap2Bytes(result, 6400);
            }
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            int code = 0 ;
            // Only "1" selects scene 1; every other value, "2" included, keeps scene 0.
            if("1".equals(type)){
                code = 1;
            }
            req.scene = code;
            WXEntryActivity.flag = 200;
            api.sendReq(req);
        }
    }
}
