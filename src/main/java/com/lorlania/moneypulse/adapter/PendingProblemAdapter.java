/*
 * Turns a list of question rows into list item views, one string map per row, and passes taps back
 * as row positions. getView reuses recycled views through a ViewHolder, then fills in the avatar,
 * the answer count, the name, the label, the time and the question text. It shows the block
 * holding the user's own answer only when the row says so, colours the label and shows or hides
 * the audio area according to p_type, and picks the text or voice icon. Taps go to Callback: the
 * answer-count area (only when the row's button allows it), the avatar, the edit text, the
 * question body and the result area, which sends a type code.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingProblemAdapter extends BaseAdapter { // 用戶回答問題的Adapter
    /**
     * Receives tapped row positions; it is called without a null check, so it must be set before
     * rows are tapped.
     */
    public Callback callback;
    private Context context;
    /**
     * One map per question row. The keys read are prompt, avater, info, u_name, label, time,
     * problem, length, is_show, answer, p_type, type, status and button. Keys compared with
     * .equals on their value must be present, or a NullPointerException is thrown.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * One flag for the whole adapter, flipped by each voice-row click on the result area; it
     * decides whether that click shows stop or play.
     */
    private boolean isplay;
    private AQuery aq;
    private String type;

    public PendingProblemAdapter(Context context, ArrayList<HashMap<String, String>> data, String type, Callback callback) {
        super();
        this.data = data;
        this.context = context;
        this.callback = callback;
        this.type = type;
        aq = new AQuery(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one row's child views so recycled views skip findViewById.
     */
    class ViewHolder {
        ImageView audio_visua_type, audio_visua_audio;
        TextView audio_visua_num, pending_name, pending_status, pending_time, pending_content, tv_how_many_answers, pending_audio_more,
                tv_answer_results, tv_my_answer, tv_my_answer_content, tv_my_answer_xg;
        LinearLayout audio_visua_result, ll_how_many_answers, ll_pending_content, ll_my_answer;
        CircleImageView pending_avatar;
        RelativeLayout pending_audio_visua_rl, rl_pending_avatar;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate and look up views only when there is no recycled view; reused views get their
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_pending, null);
            holder.audio_visua_type = (ImageView) convertView.findViewById(R.id.audio_visua_type);
            holder.audio_visua_audio = (ImageView) convertView.findViewById(R.id.audio_visua_audio);
            holder.audio_visua_result = (LinearLayout) convertView.findViewById(R.id.audio_visua_result);
            holder.ll_pending_content = (LinearLayout) convertView.findViewById(R.id.ll_pending_content);
            holder.audio_visua_num = (TextView) convertView.findViewById(R.id.audio_visua_num);
            holder.pending_avatar = (CircleImageView) convertView.findViewById(R.id.pending_avatar);
            holder.pending_name = (TextView) convertView.findViewById(R.id.pending_name);
            holder.pending_status = (TextView) convertView.findViewById(R.id.pending_status);
            holder.pending_content = (TextView) convertView.findViewById(R.id.pending_content);
            holder.pending_audio_more = (TextView) convertView.findViewById(R.id.pending_audio_more);
            holder.tv_how_many_answers = (TextView) convertView.findViewById(R.id.tv_how_many_answers);
            holder.pending_time = (TextView) convertView.findViewById(R.id.pending_time);
            holder.tv_answer_results = (TextView) convertView.findViewById(R.id.tv_answer_results);
            holder.tv_my_answer = (TextView) convertView.findViewById(R.id.tv_my_answer);
            holder.tv_my_answer_xg = (TextView) convertView.findViewById(R.id.tv_my_answer_xg);
            holder.tv_my_answer_content = (TextView) convertView.findViewById(R.id.tv_my_answer_content);
            holder.pending_audio_visua_rl = (RelativeLayout) convertView.findViewById(R.id.pending_audio_visua_rl);
            holder.ll_how_many_answers = (LinearLayout) convertView.findViewById(R.id.ll_how_many_answers);
            holder.ll_my_answer = (LinearLayout) convertView.findViewById(R.id.ll_my_answer);
            holder.rl_pending_avatar = (RelativeLayout) convertView.findViewById(R.id.rl_pending_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The prompt text's colour is set further down from the row's button value.
        holder.tv_answer_results.setText(data.get(position).get("prompt"));
        // Only a non-empty URL is requested through Picasso, which scales the image to 100 by 100
        // pixels.
        if (!"".equals(data.get(position).get("avater"))) {
            Picasso.with(context).load(data.get(position).get("avater")).resize(100, 100).into(holder.pending_avatar);
        } else {
            // An empty URL sets a plain white resource, so a recycled view does not keep the
            // previous row's avatar.
            holder.pending_avatar.setImageResource(R.color.white);
        }
        holder.tv_how_many_answers.setText(data.get(position).get("info"));//回答的数量
        holder.pending_name.setText(data.get(position).get("u_name"));// 用户名
        holder.pending_status.setText(data.get(position).get("label"));
        holder.pending_time.setText(data.get(position).get("time"));// 時間
        holder.pending_content.setText(data.get(position).get("problem"));// 問題描述

        holder.audio_visua_num.setText(data.get(position).get("length"));
        // The result area is hidden on every bind, and nothing in getView makes it visible again.
        holder.audio_visua_result.setVisibility(View.GONE);
        // The user's own answer block shows only when is_show is "1".
        if (data.get(position).get("is_show").equals("1")) {//判断是否有我的回答
            holder.ll_my_answer.setVisibility(View.VISIBLE);
            // The same label value is used as the status text above and as this heading.
            holder.tv_my_answer.setText(data.get(position).get("label"));//我的回答
            holder.tv_my_answer_content.setText(data.get(position).get("answer"));
        } else {
            holder.ll_my_answer.setVisibility(View.GONE);
        }

        // p_type "1" and "4" colour the label red, and "2", "3" and "5" colour it blue. "1" and
        // "2" hide the audio area and set the more-text to the answer followed by a fixed suffix,
        // while "3" to "5" show the audio area.
        if (data.get(position).get("p_type").equals("1")) {
            holder.pending_status.setBackgroundResource(R.color.red_FD563A);
            holder.pending_audio_visua_rl.setVisibility(View.GONE);
            holder.pending_audio_more.setText(data.get(position).get("answer") + ",点击查看详情");
        } else if (data.get(position).get("p_type").equals("2")) {
            holder.pending_status.setBackgroundResource(R.color.blue_3BC1FD);
            holder.pending_audio_visua_rl.setVisibility(View.GONE);
            holder.pending_audio_more.setText(data.get(position).get("answer") + ",点击查看详情");
        } else if (data.get(position).get("p_type").equals("3")) {
            holder.pending_status.setBackgroundResource(R.color.blue_3BC1FD);
            holder.pending_audio_visua_rl.setVisibility(View.VISIBLE);
        } else if (data.get(position).get("p_type").equals("4")) {
            holder.pending_status.setBackgroundResource(R.color.red_FD563A);
            holder.pending_audio_visua_rl.setVisibility(View.VISIBLE);
        } else if (data.get(position).get("p_type").equals("5")) {
            holder.pending_status.setBackgroundResource(R.color.blue_3BC1FD);
            holder.pending_audio_visua_rl.setVisibility(View.VISIBLE);
        }

        // Type "1" shows the text icon and hides the audio icon; any other value shows the play
        // icon and the audio icon.
        if (data.get(position).get("type").equals("1")) {//判断是文字还是语音
            holder.audio_visua_type.setBackgroundResource(R.drawable.ic_text);
            holder.audio_visua_audio.setVisibility(View.GONE);
        } else {
            holder.audio_visua_type.setBackgroundResource(R.drawable.ic_play);// 1文字2语音
            holder.audio_visua_audio.setVisibility(View.VISIBLE);
        }

        // A non-empty answer of type "1" sends "1", and one of type "2" sends "2". An empty answer
        // sends "3" whatever its type. A non-empty answer of any other type sends nothing.
        holder.audio_visua_result.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (data.get(position).get("type").equals("1") && !data.get(position).get("answer").equals("")) {
                    callback.result("1", position);//文字
                } else if (data.get(position).get("type").equals("2") && !data.get(position).get("answer").equals("")) {
                    // Alternate voice clicks switch between the stop and play icons, and "2" is
                    // sent each time. Returning to play also resets the count text to the row's
                    // length.
                    if (!isplay) {
                        holder.audio_visua_type.setBackgroundResource(R.drawable.ic_stop);
                        isplay = true;
                    } else {
                        holder.audio_visua_type.setBackgroundResource(R.drawable.ic_play);// 1文字2语音
                        holder.audio_visua_num.setText(data.get(position).get("length"));
                        isplay = false;
                    }
                    callback.result("2", position);//语音
                } else if (data.get(position).get("answer").equals("")) {
                    callback.result("3", position);
                }
            }
        });

        // Status "2" hides the edit text that leads to myannswer; any other status shows it.
        if (data.get(position).get("status").equals("2")) {
            holder.tv_my_answer_xg.setVisibility(View.GONE);
        } else {
            holder.tv_my_answer_xg.setVisibility(View.VISIBLE);
        }

        // Writing "0".equals keeps a missing button value from throwing; a null value counts as
        // not "0", so the row is clickable.
        if (!"0".equals(data.get(position).get("button"))) {
            // The prompt text takes a fully opaque colour given as an ARGB literal.
            holder.tv_answer_results.setTextColor(0xFF3BC1FD);
            holder.ll_how_many_answers.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callback.more(position);
                }
            });
        } else {
            //不可点击状态
            holder.tv_answer_results.setTextColor(0xFF949494);
            // Setting a no-op listener replaces any listener left by a recycled row, so a row
            // whose button is "0" never calls more.
            holder.ll_how_many_answers.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //do nothing
                }
            });
        }

        // Tapping the avatar block sends the row to userInfo.
        holder.rl_pending_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callback.userInfo(position);
            }
        });
        holder.tv_my_answer_xg.setOnClickListener(new View.OnClickListener() {//修改

            @Override
            public void onClick(View v) {
                callback.myannswer(position);
            }
        });
        // Tapping the question body sends the row to godtxq.
        holder.ll_pending_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.godtxq(position);
            }
        });
        return convertView;
    }

    /**
     * Each method gets the tapped row's position. result also gets "1" for text, "2" for voice or
     * "3" for an empty answer.
     */
    public interface Callback {
        void more(int position);

        void userInfo(int position);

        void answer(int position);

        void myannswer(int position);

        void godtxq(int position);

        void result(String type, int position);
    }

}
