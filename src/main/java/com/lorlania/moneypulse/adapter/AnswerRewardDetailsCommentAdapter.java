/*
 * Binds answer comments under a reward detail page, each a HashMap of string keys to values, to
 * recycled rows built from item_answer_reward_details_comment. Each bind reads the row's map by
 * position, fills the texts, chooses the like icon and which of bt_cn and bt_xg to show from flags
 * in the map, and attaches a photo grid adapter when a file list is present. Every tap, on like,
 * comment area, bt_cn, bt_xg, avatar or a photo, is reported to the AnswerRewardDetailsCall given
 * at construction as the row position, with the image index added for photos.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**悬赏详情下面的评论适配器
 */
public class AnswerRewardDetailsCommentAdapter extends BaseAdapter {
    private Context                             context;
    /**
     * Each map needs hdmoney, button and is_zan present, since getView calls methods on those
     * values directly; avater, weixin, file and the company values may be absent.
     */
    private ArrayList<HashMap<String, Object>>  data;
    private ArrayList<HashMap<String, String>>  list;
    public  AnswerRewardDetailsCall answerRewardDetailsCall;

    public AnswerRewardDetailsCommentAdapter(Context context, ArrayList<HashMap<String, Object>> data, AnswerRewardDetailsCall answerRewardDetailsCall) {
        this.data = data;
        this.context = context;
        this.answerRewardDetailsCall = answerRewardDetailsCall;
    }

    @Override public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override public Object getItem(int position) {
        return position;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder    holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_answer_reward_details_comment, null);
            holder.tv_answer_reward_zan = (TextView) convertView.findViewById(R.id.tv_answer_reward_zan);//点赞
            holder.tv_time_talk_count = (TextView) convertView.findViewById(R.id.tv_time_talk_count);//时间
            holder.tv_u_name = (TextView) convertView.findViewById(R.id.tv_u_name);//名字
            holder.bt_cn = (TextView) convertView.findViewById(R.id.bt_cn);
            holder.bt_xg = (TextView) convertView.findViewById(R.id.bt_xg);

            holder.tv_hdmoney = (TextView) convertView.findViewById(R.id.tv_hdmoney);

            holder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);//内容

            holder.tv_company_posi_company_name = (TextView) convertView.findViewById(R.id.tv_company_posi_company_name);//公司  职位

            holder.img_answer_reward_icon = (CircleImageView) convertView.findViewById(R.id.img_answer_reward_icon);//头像
            holder.ll_pinglun = (LinearLayout) convertView.findViewById(R.id.ll_pinglun);//评论
            holder.gv_item_answer_reward = (MyGridView) convertView.findViewById(R.id.gv_item_answer_reward);//图集
            holder.tv_u_wx = (TextView) convertView.findViewById(R.id.tv_u_wx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only a non-null, non-empty avatar is loaded, center-cropped to 300 by 300 pixels;
        // otherwise the white color replaces any picture a recycled row still held.
        if (data.get(position).get("avater") != null&&!data.get(position).get("avater").equals("")) {
            Picasso.with(context).load(data.get(position).get("avater") + "").centerCrop().resize(300,300).into(holder.img_answer_reward_icon);
        } else {
            holder.img_answer_reward_icon.setImageResource(R.color.white);
        }
        holder.tv_answer_reward_zan.setText(data.get(position).get("laud_count") + "");
        holder.tv_answer.setText(data.get(position).get("answer") + "");
        holder.tv_u_name.setText(data.get(position).get("u_name") + "");
        // Time and comment count share one line; a talk_count of 4 ends it with "4个评论".
        holder.tv_time_talk_count.setText(data.get(position).get("time") + ",   " + data.get(position).get("talk_count") + "个评论");

        // Only an exactly empty weixin value hides the field; a missing one fails the check and is
        // shown as the text null.
        if ("".equals(data.get(position).get("weixin"))) {
            holder.tv_u_wx.setVisibility(View.GONE);
        } else {
            holder.tv_u_wx.setVisibility(View.VISIBLE);
            holder.tv_u_wx.setText(data.get(position).get("weixin") + "");
        }

        //职位     公司
        if (!"".equals(data.get(position).get("company_posi")) && !"".equals(data.get(position).get("company_name"))) {
            // Both parts present are joined by a bar, e.g. "Manager | Acme"; otherwise they are
            // concatenated, so "Manager" with an empty name shows just "Manager".
            holder.tv_company_posi_company_name.setText(data.get(position).get("company_posi") + " | " + data.get(position).get("company_name"));
        } else {
            holder.tv_company_posi_company_name.setText("" + data.get(position).get("company_posi") + data.get(position).get("company_name"));
        }

        holder.tv_answer_reward_zan.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                answerRewardDetailsCall.zan(position);
            }
        });

        // A non-empty hdmoney is shown with a 元 suffix, so "20" becomes "20元"; an empty value
        // hides the field.
        if (!data.get(position).get("hdmoney").equals("")){
            holder.tv_hdmoney.setVisibility(View.VISIBLE);
            holder.tv_hdmoney.setText(data.get(position).get("hdmoney") + "元");
        } else {
            holder.tv_hdmoney.setVisibility(View.GONE);
        }

        //图集
        Log.e("000", data.get(position).get("file") + "");
        // The grid gets a new ItemPhotoAdapter only when the row has a file list; an image tap is
        // forwarded as this row position followed by the image index.
        if (data.get(position).get("file") != null) {
            final ArrayList<HashMap<String, String>> fileList = (ArrayList<HashMap<String, String>>) data.get(position).get("file");
            if (fileList != null) {
                ItemPhotoAdapter itemPhotoAdapter = new ItemPhotoAdapter(context, fileList, new ItemAudioAdapter.LookPhote() {
                    @Override public void LookPhote(int HTposition) {
                        answerRewardDetailsCall.LookPhoto(position, HTposition);
                    }
                });
                holder.gv_item_answer_reward.setAdapter(itemPhotoAdapter);
            }
        }

        holder.gv_item_answer_reward.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
            @Override public boolean onTouchInvalidPosition(int action) {
                return false;
            }
        });

        // The button flag shows at most one action: "1" shows bt_cn, whose tap calls CaiNa, "2"
        // shows bt_xg, whose tap calls xiugai, and any other value hides both.
        if (data.get(position).get("button").toString().equals("1")){
            holder.bt_cn.setVisibility(View.VISIBLE);
        } else {
            holder.bt_cn.setVisibility(View.GONE);
        }

        if (data.get(position).get("button").toString().equals("2")){
            holder.bt_xg.setVisibility(View.VISIBLE);
        } else {
            holder.bt_xg.setVisibility(View.GONE);
        }

        //点赞    是否点过
        if (data.get(position).get("is_zan").equals("1")) {
            // is_zan "1" picks ic_good2 and any other value ic_good1; setBounds is required
            // because setCompoundDrawables draws with the drawable's current bounds, not its
            // intrinsic size.
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_good2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_answer_reward_zan.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_good1);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_answer_reward_zan.setCompoundDrawables(drawable, null, null, null);
        }

        // Comment, bt_cn, bt_xg and avatar taps pass only the row position, so the receiver must
        // look the entry up in the same list it gave this adapter.
        holder.ll_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {//评论
                answerRewardDetailsCall.pinglun(position);
            }
        });

        holder.bt_cn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerRewardDetailsCall.CaiNa(position);
            }
        });

        holder.bt_xg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerRewardDetailsCall.xiugai(position);
            }
        });

        holder.img_answer_reward_icon.setOnClickListener(new View.OnClickListener() {//头像
            @Override public void onClick(View view) {
                answerRewardDetailsCall.UserInfo(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView         tv_answer_reward_zan;//点赞
        TextView         tv_time_talk_count;//时间    评论数
        TextView         tv_u_name;//名字
        TextView bt_cn;
        TextView bt_xg;
        TextView tv_hdmoney;
        TextView         tv_answer;//内容
        TextView         tv_u_wx;//微信号
        TextView         tv_company_posi_company_name;//公司  职位
        CircleImageView  img_answer_reward_icon;//头像
        LinearLayout     ll_pinglun;//评论
        MyGridView gv_item_answer_reward;//图集

    }

    /**
     * Receives taps from the comment rows; every position argument is an index into the adapter's
     * data list.
     */
    public interface AnswerRewardDetailsCall {
        public void zan(int position);

        public void pinglun(int position);

        /**
         * Row position comes first, then the image index within that row's file list.
         */
        public void LookPhoto(int position, int HTposition);

        public void UserInfo(int position);

        public void CaiNa(int position);
        public void xiugai(int position);
    }
}
