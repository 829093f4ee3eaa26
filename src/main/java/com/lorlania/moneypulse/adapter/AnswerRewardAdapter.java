/*
 * Binds a list of ParentData reward posts to recycled list rows, inflating item_answer_reward only
 * when no row view is given and caching its child views in a ViewHolder stored as the view's tag.
 * Each getView call reads the post at that index, fills the texts, loads the avatar with Picasso
 * and builds a fresh ItemAudioAdapter for the row's image grid. It then replaces the click
 * listeners, which report the row position to the UserCallback supplied at construction. The
 * adapter keeps the caller's list reference and reads it by index on every bind.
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

import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.callback.UserCallback;
import com.lorlania.moneypulse.entity.ParentData;
import com.lorlania.moneypulse.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 悬赏对象
 */
public class AnswerRewardAdapter extends BaseAdapter {

    private Context      context;
    private UserCallback callback;
    /**
     * Read by index on every bind; a null list gives a count of zero, so getView is only asked for
     * rows that exist.
     */
    private ArrayList<ParentData> data;

    public AnswerRewardAdapter(Context context, ArrayList<ParentData> data, UserCallback callback) {
        this.data = data;
        this.context = context;
        this.callback = callback;
    }

    @Override public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override public Object getItem(int position) {
        // Returns the index itself, not the ParentData at it, so a caller of getItem receives a
        // boxed Integer.
        return position;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder    holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row inflates the layout and looks up each child once; the holder stored as the tag
        // lets recycled rows skip those lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_answer_reward, null);
            holder.answer_reward_avatar = (CircleImageView) convertView.findViewById(R.id.answer_reward_avatar);//头像
            holder.answer_reward_question = (TextView) convertView.findViewById(R.id.answer_reward_question);//用户名
            holder.answer_reward_time = (TextView) convertView.findViewById(R.id.answer_reward_time);//时间
            holder.answer_reward_content = (TextView) convertView.findViewById(R.id.answer_reward_content);//问题
            holder.answer_reward_money = (TextView) convertView.findViewById(R.id.answer_reward_money);//金额
            holder.tv_company_posi = (TextView) convertView.findViewById(R.id.tv_company_posi);//公司  职位
            holder.answer_reward_status = (TextView) convertView.findViewById(R.id.answer_reward_status);//状态
            holder.ic_choose_x = (ImageView) convertView.findViewById(R.id.ic_choose_x);//已结束  图标
            holder.gv_item_answer = (MyGridView) convertView.findViewById(R.id.gv_item_answer);//图集
            holder.ll_item_answer_reward_avata = (RelativeLayout) convertView.findViewById(R.id.ll_item_answer_reward_avata);//头像部分
            holder.ll_item_answer_reward_go = (LinearLayout) convertView.findViewById(R.id.ll_item_answer_reward_go);

            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);//最外层的item的原始布局
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ParentData parentData = data.get(position);
        // Picasso fetches the avatar URL and decodes it to 100 by 100 pixels before placing it in
        // the circular view.
        Picasso.with(context).load(parentData.getAvater()).resize(100, 100).into(holder.answer_reward_avatar);

        //单一图集的适配
        ItemAudioAdapter itemAudioAdapter = new ItemAudioAdapter(context, parentData.getList(), new ItemAudioAdapter.LookPhote() {
            @Override public void LookPhote(int HTposition) {
                callback.LookPhote(HTposition, position, parentData.getList());
            }
        });
        // A new grid adapter is set on every bind; its image taps reach callback.LookPhote with
        // the image index, this row position and the post's image list, in that order.
        holder.gv_item_answer.setAdapter(itemAudioAdapter);

        holder.answer_reward_question.setText(parentData.getU_name() + " 的悬赏");
        holder.answer_reward_time.setText(parentData.getTime() + ",   ");
        holder.answer_reward_content.setText(parentData.getProblem());
        holder.answer_reward_money.setText(parentData.getPrice() + "元");
        holder.answer_reward_status.setText(parentData.getAnswer() + "人回答,    " + parentData.getZf() + "人转发,    " + parentData.getBrowse() + "人看过");
        //公司    职位
        if (!"".equals(parentData.getCompany_posi())) {
            // Visibility is set in both branches because a recycled row keeps the state of the
            // post it last showed; a null company position still counts as non-empty here and
            // prints as null.
            holder.tv_company_posi.setVisibility(View.VISIBLE);
            holder.tv_company_posi.setText(parentData.getCompany_posi() + " | " + parentData.getCompany_name());
        } else {
            holder.tv_company_posi.setVisibility(View.GONE);
        }

        // Status "2" shows the ic_choose_x icon; any other value, including null, hides it.
        if ("2".equals(parentData.getStatus())) {
            holder.ic_choose_x.setVisibility(View.VISIBLE);
        } else {
            holder.ic_choose_x.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so each reports the position the row shows now
        // rather than the one it was inflated for.
        holder.answer_reward_avatar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                callback.userInfo(position);
            }
        });

        // The ll_item_answer_reward_go area and the outer layout both call LookAnder with the same
        // position.
        holder.ll_item_answer_reward_go.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                callback.LookAnder(position);
            }
        });

        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                callback.LookAnder(position);
            }
        });

        holder.gv_item_answer.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
            @Override public boolean onTouchInvalidPosition(int action) {
                return false;
            }
        });
        return convertView;
    }

    /**
     * Holds the child views of one inflated row so later binds reuse them without searching the
     * layout again.
     */
    class ViewHolder {
        CircleImageView  answer_reward_avatar;//头像
        TextView answer_reward_question;// 用户名
        TextView answer_reward_time; // 时间
        TextView answer_reward_content;//内容
        TextView answer_reward_money;//金额
        TextView answer_reward_status;//回答
        TextView tv_company_posi;
        ImageView       ic_choose_x;//已经结束  图标
        MyGridView       gv_item_answer;
        RelativeLayout  ll_item_answer_reward_avata;//头像部分
        LinearLayout    ll_item_answer_reward_go;
        LinearLayout    ll;//最外层的item的原始布局

    }
}
