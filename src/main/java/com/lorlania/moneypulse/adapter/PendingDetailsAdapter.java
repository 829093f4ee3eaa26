/*
 * Turns a list of answer rows into list item views, where each row is a map of string fields, and
 * sends every tap back to the host as a row position. getView reuses recycled views through a
 * ViewHolder kept in the view tag, reads the row's map by position, and sets the avatar, the
 * text-or-voice icon, the adoption label and button, the name line, the intro and the answer text.
 * Taps on the avatar, the adopt button, the result area and the user block go to Callback. One
 * isplay flag on the adapter is shared by every row.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingDetailsAdapter extends BaseAdapter {
    /**
     * Receives each tap as the row position; it is called without a null check, so it must be set
     * before any row is tapped.
     */
    public Callback callback;

    private Context context;
    /**
     * One map per answer row. The keys read are avater, type, adopt1, adopt, button, status,
     * length, answer, company_posi, u_name, company_name and info. A missing key makes get return
     * null, and the equals calls then throw NullPointerException.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Only the voice branch of the result click reads and flips this flag, and it decides whether
     * that click shows the stop icon or the play icon.
     */
    private boolean isplay;
    private AQuery aq;

    public PendingDetailsAdapter(Context context, ArrayList<HashMap<String, String>> data, Callback callback) {
        super();
        this.data = data;
        this.context = context;
        this.callback = callback;
        aq = new AQuery(context);

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list is empty instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the row map; callers that need the data must index the
        // list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Holds one inflated row's child views so a recycled convertView skips the findViewById calls.
     */
    class ViewHolder {
        TextView tv_pengding_name, tv_pengding_sc, tv_pengding_content,tv_pending_adopt;
        ImageView audio_visua_type, audio_visua_audio;
        CircleImageView audio_visua_avatar2;
        TextView audio_visua_name, audio_visua_num;
        LinearLayout audio_visua_result;
        FilterButton pending_adopt;
        RelativeLayout pending_audio_visua_rl;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate and look up views only when there is no recycled view; otherwise the holder
        // comes back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_pending_details, null);
            holder.audio_visua_avatar2 = (CircleImageView) convertView.findViewById(R.id.audio_visua_avatar2);
            holder.tv_pengding_name = (TextView) convertView.findViewById(R.id.tv_pengding_name);
            holder.tv_pengding_sc = (TextView) convertView.findViewById(R.id.tv_pengding_sc);
            holder.tv_pengding_content = (TextView) convertView.findViewById(R.id.tv_pengding_content);
            holder.audio_visua_type = (ImageView) convertView.findViewById(R.id.audio_visua_type);
            holder.audio_visua_audio = (ImageView) convertView.findViewById(R.id.audio_visua_audio);
            holder.audio_visua_name = (TextView) convertView.findViewById(R.id.audio_visua_name);
            holder.audio_visua_num = (TextView) convertView.findViewById(R.id.audio_visua_num);
            holder.audio_visua_num = (TextView) convertView.findViewById(R.id.audio_visua_num);
            holder.tv_pending_adopt = (TextView) convertView.findViewById(R.id.tv_pending_adopt);
            holder.audio_visua_result = (LinearLayout) convertView.findViewById(R.id.audio_visua_result);
            holder.pending_adopt = (FilterButton) convertView.findViewById(R.id.pending_adopt);
            holder.pending_audio_visua_rl = (RelativeLayout) convertView.findViewById(R.id.pending_audio_visua_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // AQuery loads the avatar from the URL stored under "avater".
        aq.id(holder.audio_visua_avatar2).image(data.get(position).get("avater"));
        // Type "1" is a text answer and anything else is voice.
        if (data.get(position).get("type").equals("1")) {
            holder.audio_visua_type.setBackgroundResource(R.drawable.ic_text);
            holder.audio_visua_audio.setVisibility(View.GONE);
        } else {
            holder.audio_visua_type.setBackgroundResource(R.drawable.ic_play);// 1文字2语音
            holder.audio_visua_audio.setVisibility(View.VISIBLE);
        }
        holder.audio_visua_avatar2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.userInfo(position);
            }
        });
        holder.pending_adopt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.adopt(position);
            }
        });

        // When adopt1 is "1", the label shows the adopted text in red and the adopt button is
        // hidden.
        if(data.get(position).get("adopt1").equals("1")){
            holder.tv_pending_adopt.setVisibility(View.VISIBLE);
            holder.tv_pending_adopt.setText("已采纳");
            holder.tv_pending_adopt.setTextColor(ContextCompat.getColor(context,R.color.red));
            holder.pending_adopt.setVisibility(View.GONE);
        }
        // When adopt1 and button are both "0", the label shows the not-adopted text in gray and
        // the button is hidden.
        if(data.get(position).get("adopt1").equals("0") && data.get(position).get("button").equals("0")){
            holder.pending_adopt.setVisibility(View.GONE);
            holder.tv_pending_adopt.setVisibility(View.VISIBLE);
            holder.tv_pending_adopt.setText("未采纳");
            holder.tv_pending_adopt.setTextColor(ContextCompat.getColor(context,R.color.gray));
        }

        // This narrows the case above: if adopt is also "0", the button comes back and the label
        // is hidden.
        if(data.get(position).get("adopt1").equals("0")  && data.get(position).get("button").equals("0") && data.get(position).get("adopt").equals("0")){
            holder.pending_adopt.setVisibility(View.VISIBLE);
            holder.tv_pending_adopt.setVisibility(View.GONE);
        }
        //判断是否对该条答案有权限
        if(!data.get(position).get("status").equals("1")){
            // These status checks run last, so they override the button visibility set above. For
            // example, adopt1 "0", button "0", adopt "0" and status "2" leave both the label and
            // the button hidden.
            holder.pending_adopt.setVisibility(View.GONE);
        }else if(!data.get(position).get("adopt1").equals("1")){
            // With status "1", the button is shown for every row not already adopted.
            holder.pending_adopt.setVisibility(View.VISIBLE);
        }

        // The length value is shown as-is in the count text.
        String sec = data.get(position).get("length");
        holder.audio_visua_num.setText(sec);
        // A non-empty answer of type "1" sends "1", and one of type "2" sends "2". An empty answer
        // sends "3" whatever its type. A non-empty answer of any other type sends nothing.
        holder.audio_visua_result.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (data.get(position).get("type").equals("1") && !data.get(position).get("answer").equals("")) {
                    callback.result("1", position);
                } else if (data.get(position).get("type").equals("2") && !data.get(position).get("answer").equals("")) {
                    // The first voice click shows the stop icon and the next shows play again. The
                    // callback gets "2" both times, so its arguments cannot tell a start from a
                    // stop.
                    if (!isplay) {
                        holder.audio_visua_type.setBackgroundResource(R.drawable.ic_stop);
                        isplay = true;
                    } else {
                        holder.audio_visua_type.setBackgroundResource(R.drawable.ic_play);// 1文字2语音
                        // Puts the row's length back into the count text when the play icon is
                        // restored.
                        holder.audio_visua_num.setText(data.get(position).get("length"));
                        isplay = false;
                    }
                    callback.result("2", position);
                } else if (data.get(position).get("answer").equals("")) {
                    callback.result("3", position);
                }
            }
        });

        // 判断单位
        if (data.get(position).get("company_posi").equals("")) {
            // With no company position, only the user name is shown.
            holder.tv_pengding_name.setText(data.get(position).get("u_name"));
        } else {
            // For example, u_name "A", company_posi "B" and company_name "C" give "A  B | C".
            holder.tv_pengding_name.setText(data.get(position).get("u_name") + "  " + data.get(position).get("company_posi") + " | "
                    + data.get(position).get("company_name"));
        }
        // 判断简介
        if (!data.get(position).get("info").equals("")) {
            // The intro line shows only for a non-empty info and is otherwise removed from the
            // layout.
            holder.tv_pengding_sc.setText(data.get(position).get("info"));
            holder.tv_pengding_sc.setVisibility(View.VISIBLE);
        } else {
            holder.tv_pengding_sc.setVisibility(View.GONE);
        }
        holder.tv_pengding_content.setText(data.get(position).get("answer"));
        holder.pending_adopt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.adopt(position);
            }
        });

        // Tapping the user block also opens user info for this row.
        holder.pending_audio_visua_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.userInfo(position);
            }
        });
        return convertView;
    }

    /**
     * Every method gets the tapped row's position. result also gets "1" for text, "2" for voice or
     * "3" for an empty answer.
     */
    public interface Callback {
        void answer(int position);

        void adopt(int position);

        void result(String type, int position);

        void userInfo(int position);
    }

}
