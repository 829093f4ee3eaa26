/*
 * Collects a text answer of up to 140 characters, an optional PDF and up to three photos, then
 * posts them as an answer to the question whose id came in the launching Intent. Photo and PDF
 * selection run through separate activities whose results return to onActivityResult. dataList is
 * the shared state: it passes into the photo picker, Add rebuilds the thumbnail row from it, and
 * Answer uploads every entry except the "camera_default" placeholder. A successful upload returns
 * result code 200 to the caller and closes the screen.
 */
package com.lorlania.moneypulse.activity.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.adapter.MinImagerAdapter;
import com.lorlania.moneypulse.dialog.AlertDialog;
import com.shz.photosel.multiimagechooser.SelectPhotoActivity;
import com.shz.photosel.util.PictureUtil;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 抢答页面的填写
 */
public class AnswerEditextActivity extends BaseActivityWithSwipe {
    private TextView tv_new_title, tv_new_title_rights, tv_answer_pdf, tv_answer_addphoto, answer_homepage_num;
    private EditText editText;
    private LinearLayout ll_answer_photo;
    /**
     * Image file paths in display order; it starts with only the "camera_default" placeholder,
     * which is replaced by the first picker result.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    private MinImagerAdapter minImagerAdapter;
    private static final int GET_PHOTO_CODE = 100;
    /**
     * Directory handed to PictureUtil.compressImage when photos are prepared for upload.
     */
    private String targetPath = Environment.getExternalStorageDirectory().getPath() + "/TakePhotoCaches/";
    /**
     * Upper limit on selected photos: it is passed to the picker as maxSel and hides the add-photo
     * button once dataList reaches it.
     */
    private int MAX = 3;
    /**
     * Value from the PDF list activity's "data" extra; an empty string is sent when no PDF is
     * attached.
     */
    private String pdfdata = "";
    private TextView tv_answer_reward_quiz;
    private ImageView image_answer_button;

    @Override
    public void updateUI(Message msg) {
    }

    @Override
    public void initUI() {
        findid();

    }

    private void findid() {
        tv_new_title = (TextView) viewId(R.id.tv_new_title);
        editText = (EditText) viewId(R.id.editText);
        tv_new_title_rights = (TextView) viewId(R.id.tv_new_title_right);
        image_answer_button = (ImageView) viewId(R.id.image_answer_button);
        tv_answer_pdf = (TextView) viewId(R.id.tv_answer_pdf);
        tv_answer_addphoto = (TextView) viewId(R.id.tv_answer_addphoto);
        answer_homepage_num = (TextView) viewId(R.id.answer_homepage_num);
        ll_answer_photo = (LinearLayout) viewId(R.id.ll_answer_photo);
        tv_answer_reward_quiz = (TextView) viewId(R.id.tv_answer_reward_quiz);
        tv_new_title.setText("抢答");
        // The placeholder also goes to the photo picker with the list, and each later step filters
        // it out by name.
        dataList.add("camera_default");

    }

    @Override
    public void regUIEvent() {
        tv_new_title_rights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Answer();
            }
        });
        image_answer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the PDF restores the grey "PDF" label, hides this clear button and
                // empties pdfdata, so the next Answer sends an empty pdf field.
                tv_answer_pdf.setBackgroundResource(R.color.gary_BABABA);
                tv_answer_pdf.setText("PDF");
                image_answer_button.setVisibility(View.GONE);
                pdfdata = "";
            }
        });
        tv_answer_addphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhotoIntent();

            }
        });
        tv_answer_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnswerEditextActivity.this, PDFListActivity.class);
                startActivityForResult(intent, 8);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left out of 140, for example 25 typed characters display
                // "115字".
                answer_homepage_num.setText((140 - s.length()) + "字");

            }
        });
        tv_answer_reward_quiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog(AnswerEditextActivity.this).builder();
                dialog.setTitle("悬赏规则");
                // The rules text is HTML read from the stored preference "html".
                dialog.setHtmlMsg(Application.pre.getStringValue("html"));
                dialog.setNegativeButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_answer_editext;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns its full selection, not just new picks, so dataList is replaced
        // rather than appended to.
        if (requestCode == GET_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
            if (tDataList != null) {
                // Drops the placeholder if the picker sent it back, so only real file paths remain
                // for Add and Answer.
                tDataList.remove("camera_default");
                dataList.clear();
                dataList.addAll(tDataList);
                Add();
            }
        }
        // Request code 8 belongs to the PDFListActivity launch from the PDF button.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {

            pdfdata = data.getStringExtra("data");

            // The PDF icon with empty text and the visible clear button together mark that a PDF
            // is attached.
            tv_answer_pdf.setBackgroundResource(R.drawable.ic_pdf);
            tv_answer_pdf.setText("");
            image_answer_button.setVisibility(View.VISIBLE);
        }
    }

    private void getPhotoIntent() {
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("maxSel", MAX);
        // The current selection goes in so the picker can show what is already chosen.
        intent.putExtra("dataList", dataList);
        startActivityForResult(intent, GET_PHOTO_CODE);
    }

    /**
     * 悬赏回答接口
     */
    private void Answer() {


        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("problem_id", getIntent().getStringExtra("id"));
        params.put("type", "1");
        params.put("answer", getEditTextString(editText));
        params.put("pdf", pdfdata);
        // The image key uses the list index, so a list still led by the placeholder sends its
        // photos as img1 and img2 instead of img0 and img1.
        for (int i = 0; i < dataList.size(); i++) {
            if (!dataList.get(i).contains("camera_default")) {
                try {
                    // Each photo is compressed to a file under targetPath and sent as a byte
                    // stream; if this throws IOException the photo is left out and the request
                    // still goes ahead.
                    params.put("img" + i, new ByteArrayInputStream(getBytes(PictureUtil.compressImage(getApplicationContext(), new File(dataList.get(i)), targetPath, 60, false))));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // Shows a progress dialog while the form, including the image streams, posts to the
        // Interlocution/answer endpoint.
        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/answer", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    Application.LogInfo("put_questions", json.toString());

                    // Only a "code" of "1" counts as success; any other value just shows the
                    // server's msg and leaves the form open.
                    if (json.optString("code").equals("1")) {
                        toastShort(json.optString("msg"));
                        Intent intent = new Intent();

                        // Result code 200 with an empty Intent lets the calling screen tell that
                        // an answer was posted.
                        setResult(200, intent);
                        finish();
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
     * Rebuilds the thumbnail row from dataList; an empty list leaves the existing views untouched.
     */
    public void Add() {
        if (dataList.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // 重新布局时，先移除以前的所有子项


            ll_answer_photo.removeAllViews();
            for (int i = 0; i < dataList.size(); i++) {
                final View view = inflater.inflate(R.layout.item_answer_pase_imager, null);
               // The tag holds the file path so the delete handler can find and remove the
               // matching dataList entry after later rebuilds.
               view.setTag(dataList.get(i));
                ImageView iv = (ImageView) view.findViewById(R.id.tv_reward_quiz_pdf);
                Picasso.with(AnswerEditextActivity.this)
                        .load(new File(dataList.get(i)))
                       .centerCrop()
                        .resize(300, 300)
                        .into(iv);

                view.findViewById(R.id.image_reward_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ll_answer_photo.removeView(view);
                        // dataList.remove with an Object tag removes the first entry equal to this
                        // path.
                        dataList.remove(view.getTag());
                        // After a removal the list is below MAX, so this branch shows the
                        // add-photo button again.
                        if (dataList.size() == MAX) {
                            tv_answer_addphoto.setVisibility(View.GONE);
                        } else {
                            tv_answer_addphoto.setVisibility(View.VISIBLE);
                        }

                    }
                });
                ll_answer_photo.addView(view);
                // With MAX at 3, three thumbnails hide the add-photo button and fewer keep it
                // visible.
                if((dataList.size()==MAX)){
                    tv_answer_addphoto.setVisibility(View.GONE);
                }else{
                    tv_answer_addphoto.setVisibility(View.VISIBLE);
                }
            }

        }
    }

}
