/*
 * Lets the user pick filter keywords from five grids of categories and hands them back to the
 * calling screen. initUI creates the backing lists, binds the views and starts the category
 * request. It then attaches an adapter to each grid, whose click callback toggles an item's
 * "state" and rebuilds that grid's comma-joined id string. The GetCate response fills the five
 * lists from three entries of the "data" array and notifies each adapter. The confirm button joins
 * the five id strings and the chosen radio order into a result Intent and finishes.
 */
package com.lorlania.moneypulse.activity.answer;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.adapter.AhandScreenAdapter;
import com.lorlania.moneypulse.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//筛选答咖
public class AhandScreenActivity extends BaseActivityWithSwipe implements View.OnClickListener {
    /**
     * The first two grids are fed from data entry 2, the next two from entry 0 and the last from
     * entry 1; each grid is paired with the list and adapter of the same suffix.
     */
    private MyGridView gv_field_field_cy;
    private MyGridView gv_field_leve_cy;
    private MyGridView gv_field_field_tz;
    private MyGridView gv_field_leve_tz;
    private MyGridView gv_field_field_zx;
    /**
     * Each row map holds "cate_name", "id" and "state", where "1" marks a selected item; the lists
     * start empty and are filled by the GetCate response.
     */
    private ArrayList<HashMap<String, String>> listcy;
    private ArrayList<HashMap<String, String>> listcyleve;
    private ArrayList<HashMap<String, String>> listtz;
    private ArrayList<HashMap<String, String>> listtzleve;
    private ArrayList<HashMap<String, String>> listtzx;
    private AhandScreenAdapter ahandScreenAdaptercy;
    private AhandScreenAdapter ahandScreenAdaptercyleve;
    private AhandScreenAdapter ahandScreenAdaptertz;
    private AhandScreenAdapter ahandScreenAdapterlevetz;
    private AhandScreenAdapter ahandScreenAdapterzx;
    private TextView tv_new_title_right_bg;
    //单选框
    private RadioButton rb_1;
    private RadioButton rb_2;
    private RadioButton rb_3;
    /**
     * Sent as the "order" extra: "" for the first radio button, "-1" for the second, "-2" for the
     * third, and "" if none is clicked.
     */
    private String RadioType = "";

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        listcy = new ArrayList<>();
        listcyleve = new ArrayList<>();
        listtz = new ArrayList<>();
        listtz = new ArrayList<>();
        listtzleve = new ArrayList<>();
        listtzx = new ArrayList<>();
        aq.id(R.id.tv_new_title).text("筛选答咖");
        findid();
        // The request is asynchronous, so the adapters created below exist before its callback
        // runs; they must, because the callback calls notifyDataSetChanged on them.
        GetCate();
        tv_new_title_right_bg.setVisibility(View.VISIBLE);
        tv_new_title_right_bg.setText("确定");
        ahandScreenAdaptercy = new AhandScreenAdapter(this, listcy, new AhandScreenAdapter.Call() {
            @Override
            public void CallPosintion(int positiong) {
                // Rebuilt from scratch on each tap, so the string reflects only the current
                // selection in this grid.
                CYLY = "";
                //选择
                listcy.get(positiong).put("state", "1".equals(listcy.get(positiong).get("state")) ? "0" : "1");
                ahandScreenAdaptercy.notifyDataSetChanged();
                //拼接
                for (int i = 0; i < listcy.size(); i++) {
                    if ((listcy.get(i).get("state")).equals("1")) {
                        CYLY += "," + listcy.get(i).get("id");
                    }
                }
                // Strips the leading comma and appends a trailing one, so selected ids 3 and 7 go
                // from ",3,7" to "3,7,". With nothing selected the string stays "". The trailing
                // comma lets the five strings be concatenated directly on confirm.
                if (CYLY.length() > 1) {
                    CYLY = CYLY.substring(1, CYLY.length());
                    CYLY += ",";
                }

            }
        });
        gv_field_field_cy.setAdapter(ahandScreenAdaptercy);
        ahandScreenAdaptercyleve = new AhandScreenAdapter(this, listcyleve, new AhandScreenAdapter.Call() {
            @Override
            public void CallPosintion(int positiong) {
                // Same toggle-and-join pattern as the first grid, producing CYSC from listcyleve.
                CYSC = "";
                //选择
                listcyleve.get(positiong).put("state", "1".equals(listcyleve.get(positiong).get("state")) ? "0" : "1");
                ahandScreenAdaptercyleve.notifyDataSetChanged();
                //拼接
                for (int i = 0; i < listcyleve.size(); i++) {
                    if ((listcyleve.get(i).get("state")).equals("1")) {
                        CYSC += "," + listcyleve.get(i).get("id");
                    }
                }
                if (CYSC.length() > 1) {
                    CYSC = CYSC.substring(1, CYSC.length());
                    CYSC += ",";
                }
            }
        });
        gv_field_leve_cy.setAdapter(ahandScreenAdaptercyleve);
        ahandScreenAdaptertz = new AhandScreenAdapter(this, listtz, new AhandScreenAdapter.Call() {
            @Override
            public void CallPosintion(int positiong) {
                // Same pattern, producing TZLY from listtz.
                TZLY = "";
                //选择
                listtz.get(positiong).put("state", "1".equals(listtz.get(positiong).get("state")) ? "0" : "1");
                ahandScreenAdaptertz.notifyDataSetChanged();
                //拼接
                for (int i = 0; i < listtz.size(); i++) {
                    if ((listtz.get(i).get("state")).equals("1")) {
                        TZLY += "," + listtz.get(i).get("id");
                    }
                }
                if (TZLY.length() > 1) {
                    TZLY = TZLY.substring(1, TZLY.length());
                    TZLY += ",";
                }
            }
        });
        gv_field_field_tz.setAdapter(ahandScreenAdaptertz);
        ahandScreenAdapterlevetz = new AhandScreenAdapter(this, listtzleve, new AhandScreenAdapter.Call() {
            @Override
            public void CallPosintion(int positiong) {
                // Same pattern, producing TZSC from listtzleve.
                TZSC = "";
                //选择
                listtzleve.get(positiong).put("state", "1".equals(listtzleve.get(positiong).get("state")) ? "0" : "1");
                ahandScreenAdapterlevetz.notifyDataSetChanged();
                //拼接
                for (int i = 0; i < listtzleve.size(); i++) {
                    if ((listtzleve.get(i).get("state")).equals("1")) {
                        TZSC += "," + listtzleve.get(i).get("id");
                    }
                }
                if (TZSC.length() > 1) {
                    TZSC = TZSC.substring(1, TZSC.length());
                    TZSC += ",";
                }
            }
        });
        gv_field_leve_tz.setAdapter(ahandScreenAdapterlevetz);
        ahandScreenAdapterzx = new AhandScreenAdapter(this, listtzx, new AhandScreenAdapter.Call() {
            @Override
            public void CallPosintion(int positiong) {
                // Same pattern, producing ZXLY from listtzx.
                ZXLY = "";
                //选择
                listtzx.get(positiong).put("state", "1".equals(listtzx.get(positiong).get("state")) ? "0" : "1");
                ahandScreenAdapterzx.notifyDataSetChanged();
                //拼接
                for (int i = 0; i < listtzx.size(); i++) {
                    if ((listtzx.get(i).get("state")).equals("1")) {
                        ZXLY += "," + listtzx.get(i).get("id");
                    }
                }
                if (ZXLY.length() > 1) {
                    ZXLY = ZXLY.substring(1, ZXLY.length());
                    ZXLY += ",";
                }
            }
        });
        gv_field_field_zx.setAdapter(ahandScreenAdapterzx);
    }

    /**
     * Looks up the grids, the confirm text view and the three radio buttons. It must run before
     * the adapters are attached and before regUIEvent registers the listeners.
     */
    private void findid() {
        gv_field_field_cy = (MyGridView) viewId(R.id.gv_field_field_cy);
        gv_field_leve_cy = (MyGridView) viewId(R.id.gv_field_leve_cy);
        gv_field_field_tz = (MyGridView) viewId(R.id.gv_field_field_tz);
        gv_field_leve_tz = (MyGridView) viewId(R.id.gv_field_leve_tz);
        gv_field_field_zx = (MyGridView) viewId(R.id.gv_field_field_zx);
        tv_new_title_right_bg = (TextView) viewId(R.id.tv_new_title_right_bg);
        //单选框
        rb_1 = (RadioButton) viewId(R.id.rb_one);
        rb_2 = (RadioButton) viewId(R.id.rb_two);
        rb_3 = (RadioButton) viewId(R.id.rb_there);
    }

    @Override
    public void regUIEvent() {
        // The activity itself handles clicks on the confirm button and on all three radio buttons
        // in onClick.
        tv_new_title_right_bg.setOnClickListener(this);
        rb_1.setOnClickListener(this);
        rb_2.setOnClickListener(this);
        rb_3.setOnClickListener(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_a_hand_screen;
    }

    /**
     * Selected id strings, one per grid, each either "" or ids ending with a comma such as "3,7,".
     * They are written by the grid callbacks and read on confirm.
     */
    String CYLY = "";
    String CYSC = "";
    String TZLY = "";
    String TZSC = "";
    String ZXLY = "";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb_one:
                RadioType = "";
                break;
            case R.id.rb_two:
                RadioType = "-1";
                break;
            case R.id.rb_there:
                RadioType = "-2";
                break;
            case R.id.tv_new_title_right_bg:
                // Confirming is refused only when all five strings are empty. Any non-empty one
                // ends with a comma, so the joined string below always has a trailing comma to
                // trim.
                if (CYLY.equals("") && CYSC.equals("") && TZLY.equals("") && TZSC.equals("") && ZXLY.equals("")) {
                    toastShort("请选择筛选关键字");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("order", RadioType);//筛选类型
                    intent.putExtra("content", CYLY + CYSC + TZLY + TZSC + ZXLY);
                    // Example: CYLY "3,7," and ZXLY "12," with the rest empty join to "3,7,12,".
                    // Dropping the last character gives "3,7,12", which is the value left under
                    // "content".
                    String type = CYLY + CYSC + TZLY + TZSC + ZXLY;
                    type = type.substring(0, type.length() - 1);
                    intent.putExtra("content", type);
                    // Returns RESULT_OK with the "order" and "content" extras to the activity that
                    // started this one.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

        }
    }

    /**
     * 获取分类
     */
    private void GetCate() {
        // The dialog is dismissed at the start of the callback, before the response is checked, so
        // it also closes when the request fails.
        showProgressDialog("正在加载", true);
        //请求接口
        aq.ajax(Application.URL_LOCAL + "Domain/getcate?t=1", JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                Log.e("response", response + "");
                dimissProgressDialog();
                // The lists are filled only when "code" is "1" and the "data" array is non-empty.
                // Otherwise the grids stay empty and nothing is shown to the user.
                if (response != null && response.optString("code").equals("1")) {
                    if (response.optJSONArray("data") != null && response.optJSONArray("data").length() > 0) {
                        JSONArray result = response.optJSONArray("data");
                        // Entry index 2 feeds the first pair of grids: its "field" array fills
                        // listcy and its "skilful" array fills listcyleve.
                        JSONObject data = result.optJSONObject(2);
                        JSONArray jsonArray = data.optJSONArray("field");
                        if (jsonArray != null) {
                            for (int arrayone = 0; arrayone < jsonArray.length(); arrayone++) {
                                HashMap<String, String> dataMapone = new HashMap<>();
                                JSONObject jsonObject = jsonArray.optJSONObject(arrayone);
                                dataMapone.put("cate_name", jsonObject.optString("cate_name"));
                                dataMapone.put("id", jsonObject.optString("id"));
                                // Every item starts unselected.
                                dataMapone.put("state", "0");
                                listcy.add(dataMapone);
                            }
                        }
                        ahandScreenAdaptercy.notifyDataSetChanged();
                        JSONArray skilful = data.optJSONArray("skilful");
                        if (skilful != null) {
                            for (int arrayone = 0; arrayone < skilful.length(); arrayone++) {
                                HashMap<String, String> dataMapone = new HashMap<>();
                                JSONObject jsonObject = skilful.optJSONObject(arrayone);
                                dataMapone.put("cate_name", jsonObject.optString("cate_name"));
                                dataMapone.put("id", jsonObject.optString("id"));
                                dataMapone.put("state", "0");
                                listcyleve.add(dataMapone);
                            }
                        }
                        ahandScreenAdaptercyleve.notifyDataSetChanged();
                        // Entry 0 feeds the second pair: "field" fills listtz and "skilful" fills
                        // listtzleve.
                        JSONObject tzdata = result.optJSONObject(0);
                        JSONArray jsonArraytz = tzdata.optJSONArray("field");
                        if (jsonArraytz != null) {
                            for (int arrayone = 0; arrayone < jsonArraytz.length(); arrayone++) {
                                HashMap<String, String> dataMaptwo = new HashMap<>();
                                JSONObject jsonObject = jsonArraytz.optJSONObject(arrayone);
                                dataMaptwo.put("cate_name", jsonObject.optString("cate_name"));
                                dataMaptwo.put("id", jsonObject.optString("id"));
                                dataMaptwo.put("state", "0");
                                listtz.add(dataMaptwo);
                            }
                        }
                        ahandScreenAdaptertz.notifyDataSetChanged();
                        JSONArray skilfultz = tzdata.optJSONArray("skilful");
                        if (skilfultz != null) {
                            for (int arrayone = 0; arrayone < skilfultz.length(); arrayone++) {
                                HashMap<String, String> dataMapone = new HashMap<>();
                                JSONObject jsonObject = skilfultz.optJSONObject(arrayone);
                                dataMapone.put("cate_name", jsonObject.optString("cate_name"));
                                dataMapone.put("id", jsonObject.optString("id"));
                                dataMapone.put("state", "0");
                                listtzleve.add(dataMapone);
                            }
                        }
                        ahandScreenAdapterlevetz.notifyDataSetChanged();
                        // Entry 1 supplies only its "field" array, which fills the fifth grid.
                        JSONObject datazx = result.optJSONObject(1);
                        JSONArray jsonArrayzx = datazx.optJSONArray("field");
                        if (jsonArrayzx != null) {
                            for (int arrayone = 0; arrayone < jsonArrayzx.length(); arrayone++) {
                                HashMap<String, String> dataMapTwo = new HashMap<>();
                                JSONObject jsonObject = jsonArrayzx.optJSONObject(arrayone);
                                dataMapTwo.put("cate_name", jsonObject.optString("cate_name"));
                                dataMapTwo.put("id", jsonObject.optString("id"));
                                dataMapTwo.put("state", "0");
                                listtzx.add(dataMapTwo);
                            }
                        }
                        ahandScreenAdapterzx.notifyDataSetChanged();
                    }

                }
            }
        });
    }
}
