/*
 * Binds question-and-answer entries, each a HashMap keyed by strings, to recycled rows built from
 * item_audio_visua. When drawing, type "1" is treated as a text answer and any other type as a
 * voice answer. Each bind sets the type icon, a price and view-count line, and a status label
 * chosen from the answer, type, isplay and listtype entries, then attaches a photo grid adapter
 * when a file list exists. Taps on the avatar, answer area, length label, photos and outer layout
 * go to the Callback given at construction. The answer-area tap turns the row state into a result
 * code.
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
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioVisualAdapter extends BaseAdapter {
    private              Context                             context;
    private              ArrayList<HashMap<String, Object>>  data;
    public               Callback                            callback;
    /**
     * Adapter-level play flag, separate from each row's isplay entry; the answer-area tap resets
     * the row to its play look unless this holds "1".
     */
    private              String isplay    = "";
    private              AQuery aq;

    public AudioVisualAdapter(Context context, ArrayList<HashMap<String, Object>> data, Callback callback) {
        this.data = data;
        this.context = context;
        this.callback = callback;
        // aq is created here but never used.
        aq = new AQuery(context);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder    holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_audio_visua, null);
            holder.audio_visua_avatar = (CircleImageView) convertView.findViewById(R.id.audio_visua_avatar);//头像

            holder.audio_visua_type = (ImageView) convertView.findViewById(R.id.audio_visua_type);//语音那里的图标
            holder.audio_visua_audio = (ImageView) convertView.findViewById(R.id.audio_visua_audio);

            holder.audio_visua_name = (TextView) convertView.findViewById(R.id.audio_visua_name);//用户名
            holder.audio_visua_info = (TextView) convertView.findViewById(R.id.audio_visua_info);//公司  职位
            holder.audio_visua_content = (TextView) convertView.findViewById(R.id.audio_visua_content);//问题
            holder.audio_visua_num = (TextView) convertView.findViewById(R.id.audio_visua_num);//短语音的时间
            holder.audio_visua_attribute = (TextView) convertView.findViewById(R.id.audio_visua_attribute);//价值 及 人看
            holder.audio_visua_pay = (TextView) convertView.findViewById(R.id.audio_visua_pay);//语音的状态
            holder.audio_visua_result = (RelativeLayout) convertView.findViewById(R.id.audio_visua_result);//回答
            holder.rl_audio_visua_avatar = (RelativeLayout) convertView.findViewById(R.id.rl_audio_visua_avatar);
            holder.gv_item_audio = (MyGridView) convertView.findViewById(R.id.gv_item_audio);//图片集
            holder.ll_go_audio_nisual_details = (LinearLayout) convertView.findViewById(R.id.ll_go_audio_nisual_details);//点击最外层进入详情
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null avatar becomes the string "null" and loads no image. An empty one, which Picasso
        // rejects, shows a white fill.
        if (!"".equals(data.get(position).get("avater"))) {
            Picasso.with(context).load(data.get(position).get("avater")+"").resize(100, 100).into(holder.audio_visua_avatar);
        } else {
            holder.audio_visua_avatar.setImageResource(R.color.white);
        }
        //type   1:文字  2:语音
        if (data.get(position).get("type").equals("1")) {
            // Only type "1" is drawn as text with 看过 wording; every other type gets the ic_play
            // background, the visible audio view and 听过 wording, e.g. price 5, hear 12, laud 3
            // gives "价值5元,    12人听过,    3人觉得值".
            holder.audio_visua_type.setBackgroundResource(R.drawable.ic_text);
            holder.audio_visua_audio.setVisibility(View.GONE);
            holder.audio_visua_attribute.setText("价值" + data.get(position).get("price") + "元,    " + data.get(position).get("hear") + "人看过,    " + data.get(position).get("laud") + "人觉得值");
        } else {
            holder.audio_visua_type.setBackgroundResource(R.drawable.ic_play);
            holder.audio_visua_audio.setVisibility(View.VISIBLE);
            holder.audio_visua_attribute.setText("价值" + data.get(position).get("price") + "元,    " + data.get(position).get("hear") + "人听过,    " + data.get(position).get("laud") + "人觉得值");
        }

        //answer
        if (data.get(position).get("answer").equals("")) {//未回答
            // An empty answer shows a 1 元 label, 偷听 for non-text types and 偷看 for text; answer and
            // type must be present here because equals is called on them.
            if (!data.get(position).get("type").equals("1")) {//2语音
                holder.audio_visua_pay.setText("1 元偷听");
            } else {//1文字
                holder.audio_visua_pay.setText("1 元偷看");
            }

        } else {//已回答
            if (!data.get(position).get("type").equals("1")) {//2语音
                // For an answered voice row, isplay "1" with listtype "1" gives 限时免费听, and with
                // any other listtype the play icon and 点击播放; any other isplay shows the ic_stop
                // background and 正在播放; isplay must be present.
                if (data.get(position).get("isplay").equals("1")) {//1可以播放
                    if (data.get(position).get("listtype") != null && data.get(position).get("listtype").equals("1")) {
                        holder.audio_visua_pay.setText("限时免费听");
                    } else {
                        holder.audio_visua_type.setBackgroundResource(R.drawable.ic_play);
                        holder.audio_visua_pay.setText("点击播放");
                    }
                } else {
                    holder.audio_visua_type.setBackgroundResource(R.drawable.ic_stop);
                    holder.audio_visua_pay.setText("正在播放");
                }
            } else {//1文字
                // Answered text rows ignore isplay; listtype "1" gives 限时免费看, and a missing or
                // other value gives 点击查看.
                if (data.get(position).get("listtype") != null && data.get(position).get("listtype").equals("1")) {
                    holder.audio_visua_pay.setText("限时免费看");
                } else {
                    holder.audio_visua_pay.setText("点击查看");
                }
            }
        }

        holder.audio_visua_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.userInfo(position);
            }
        });

        holder.audio_visua_name.setText(data.get(position).get("u_name") + " 的回答");
        // info must be present; an empty string hides the line and any other value is shown as it
        // is.
        if (data.get(position).get("info").equals("")) {
            holder.audio_visua_info.setVisibility(View.GONE);
        } else {
            holder.audio_visua_info.setVisibility(View.VISIBLE);
            holder.audio_visua_info.setText(data.get(position).get("info") + "");
        }
        holder.audio_visua_content.setText(data.get(position).get("problem") + "");
        holder.audio_visua_num.setText(data.get(position).get("length") + "");
        // The holder is captured so the tap handler changes the views of the row it was bound to;
        // the listener is replaced on each bind, so its captured position matches that row.
        final ViewHolder finalHolder = holder;
        // A tap sends result code "1" for an answered type "1" row, "2" for an answered type "2"
        // row and "3" for any unanswered row; an answered row whose type is neither "1" nor "2"
        // only shows a toast.
        holder.audio_visua_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //1:文字  2:语音
                if (data.get(position).get("type").equals("1") && !data.get(position).get("answer").equals("")) {
                    //1:文字  2:语音   3:未回答
                    callback.result("1", position);
                } else if (data.get(position).get("type").equals("2") && !data.get(position).get("answer").equals("")) {
                    // Before code "2" is reported, the row is reset to the play icon and 点击播放
                    // unless the adapter-level isplay is "1".
                    if(!isplay.equals("1")){
                        finalHolder.audio_visua_type.setBackgroundResource(R.drawable.ic_play);
                        finalHolder.audio_visua_pay.setText("点击播放");
                    }

                    callback.result("2", position);
                } else if (data.get(position).get("answer").equals("")) {
                    callback.result("3", position);
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The length label hands its own view to text rather than a position.
        holder.audio_visua_num.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                callback.text(view);
            }
        });

        //一个图集的适配
        if (data.get(position).get("file") != null) {
            // Rows with a file list get a new grid adapter; a photo tap reports the image index,
            // the row position and that row's list, in that order.
            final ArrayList<HashMap<String, String>> fileList = (ArrayList<HashMap<String, String>>) data.get(position).get("file");
            if (fileList != null) {
                ItemAudioAdapter itemAudioAdapter = new ItemAudioAdapter(context, fileList, new ItemAudioAdapter.LookPhote() {
                    @Override public void LookPhote(int HTposition) {
                        callback.LookPhote(HTposition,position,fileList);
                    }
                });
                holder.gv_item_audio.setAdapter(itemAudioAdapter);
                holder.gv_item_audio.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
                    @Override public boolean onTouchInvalidPosition(int action) {
                        return false;
                    }
                });

            }
        }

        // Tapping the outer layout reports this row to GoAudioNisualDetails.
        holder.ll_go_audio_nisual_details.setOnClickListener(new View.OnClickListener() {//进入答案详情
            @Override public void onClick(View view) {
                callback.GoAudioNisualDetails(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        CircleImageView  audio_visua_avatar;//头像
        ImageView        audio_visua_type; //语音那里的图标
        ImageView        audio_visua_audio;
        TextView         audio_visua_name; //用户名
        TextView         audio_visua_info; //公司   职位
        TextView         audio_visua_content; //问题
        TextView         audio_visua_num; //短语音的时间
        TextView         audio_visua_attribute; //价值及人看
        TextView         audio_visua_pay;//语音的状态
        RelativeLayout   audio_visua_result; //回答
        RelativeLayout   rl_audio_visua_avatar;
        MyGridView       gv_item_audio;// 图片集
        LinearLayout     ll_go_audio_nisual_details;//针对最外层布局点击事件的问答列表的跳转
    }

    /**
     * Every position argument is an index into the adapter's data list.
     */
    public interface Callback {
        void userInfo(int position);

        /**
         * type is one of the codes "1", "2" or "3" sent by the answer-area tap.
         */
        void result(String type, int position);

        void text(View view);

        void LookPhote(int HTposition, int position, ArrayList<HashMap<String, String>> fileList);

        void GoAudioNisualDetails(int position);
    }
}
