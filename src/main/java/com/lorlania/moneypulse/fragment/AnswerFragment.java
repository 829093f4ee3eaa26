/*
 * Lists answerers for one of three tabs chosen by the constructor argument. The user can narrow
 * the list by a sort radio button, a category grid, a name search or an advanced filter screen.
 * Every path ends in getList, which builds the request from the shared fields page, type (sent as
 * keyType), keywords and Order. Its callback either replaces lists or, after a pull-up, appends to
 * it, and isload tells it which. onActivityCreated must run initUI before regUIEvent because the
 * listeners use views and adapters that initUI sets up.
 */
package com.lorlania.moneypulse.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.MyGridView;
import com.lorlania.library.view.MyListView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.LoginActivity;
import com.lorlania.moneypulse.activity.answer.AhandScreenActivity;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.adapter.AnswerAdapter;
import com.lorlania.moneypulse.adapter.GVAnswerAdapter;
import com.lorlania.moneypulse.callback.UserCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AnswerFragment extends BaseFragments implements View.OnClickListener {
    private MyListView answer_list;
    private MyGridView answer_gv;
    private EditText answer_username;
    private LinearLayout answer_ll;
    private ImageButton answer_search;
    private TextView tv_answer_search;

    private PullToRefreshScrollView answer_sc;
    /**
     * Answerer rows shared with AnswerAdapter; the click handlers index into it by position.
     */
    private ArrayList<HashMap<String, String>> lists = new ArrayList<>();
    private AnswerAdapter answerAdapter;
    private GVAnswerAdapter gVAnswerAdapter;
    private int page = 1;
    /**
     * Categories for the grid. Each holds cate_name, id and a state of "1" for the selected one
     * and "0" otherwise.
     */
    private ArrayList<HashMap<String, String>> classifyList = new ArrayList<>();
    private RadioGroup radio_answer_search;
    /**
     * Sort or category filter sent as keyType: "" for all, "-1" and "-2" for the two other radio
     * buttons, or the id of a grid category.
     */
    private String type = "";
    /**
     * Set to true by pull-up and back to false after each parsed response, so every other response
     * clears lists before adding its rows.
     */
    private boolean isload;//判断是加载数据还是刷新数据
    /**
     * Tab chosen at construction: "1" shows the filter bar and sends type all, "2" sends gz, and
     * anything else sends tj.
     */
    private String positiontype = "";//判断选择请求类型
    /**
     * Order and keywords come from the advanced filter screen (request 8) and are sent with every
     * later request until replaced. refreshData clears keywords but leaves Order.
     */
    private String Order = "";
    private String keywords = "";
    private View view;

    public AnswerFragment(String type) {
        this.positiontype = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_answers, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must come first, because regUIEvent attaches listeners to the views it looked up
        // and to the adapters it created.
        initUI();
        regUIEvent();
    }

    public void initUI() {
        answer_sc = (PullToRefreshScrollView) view.findViewById(R.id.answer_sc);
        answer_list = (MyListView) view.findViewById(R.id.answer_list);
        answer_username = (EditText) view.findViewById(R.id.answer_username);
        answer_gv = (MyGridView) view.findViewById(R.id.answer_gv);
        answer_ll = (LinearLayout) view.findViewById(R.id.answer_ll);
        tv_answer_search = (TextView) view.findViewById(R.id.tv_answer_search);
        radio_answer_search = (RadioGroup) view.findViewById(R.id.radio_answer_search);
        answer_search = (ImageButton) view.findViewById(R.id.answer_search);
        // Only the "1" tab shows the search and filter bar.
        if (positiontype.equals("1")) {//判断全部
            answer_ll.setVisibility(View.VISIBLE);
        } else if (positiontype.equals("2")) {//关注
            answer_ll.setVisibility(View.GONE);
        } else {//推荐问题
            answer_ll.setVisibility(View.GONE);
        }
        // The adapter's userInfo callback reports a row index. It opens that answerer's page with
        // only the id, while a whole-row click also passes problem_price.
        answerAdapter = new AnswerAdapter(getActivity(), lists, new AnswerAdapter.UserCallback() {

            @Override
            public void userInfo(int position) {
                Intent intent = new Intent(getActivity(), AnswerHomepageActivity.class);
                intent.putExtra("uid", lists.get(position).get("id"));
                startActivity(intent);
            }


        });
        answer_list.setAdapter(answerAdapter);//全部
        // Loads page 1 with the initial empty category and no name search. The category grid is
        // requested next, independently.
        getList(type, "", "2");
        getClassify();
        gVAnswerAdapter = new GVAnswerAdapter(getActivity(), classifyList, new UserCallback() {
            @Override
            public void userInfo(int position) {
                // Choosing a category makes it the only filter: the radio buttons and name text
                // are cleared. Exactly the chosen grid item gets state "1" and all others "0"; for
                // example, tapping the third of five leaves states 0,0,1,0,0.
                radio_answer_search.clearCheck();
                answer_username.setText("");
                for (int i = 0; i < classifyList.size(); i++) {
                    if (i == position) {
                        classifyList.get(i).put("state", "1");
                    } else {
                        classifyList.get(i).put("state", "0");
                    }
                }
                // The chosen category id is stored in type; getList sends it as keyType.
                type = classifyList.get(position).get("id");
                // Resetting page while isload is false makes the response replace the list with
                // page 1 of the chosen category.
                page = 1;
                getList(type, "", "2");
                gVAnswerAdapter.notifyDataSetChanged();
            }

            @Override
            public void LookAnder(int po) {

            }

            @Override
            public void LookPhote(int po, int index, ArrayList<HashMap<String, String>> list) {

            }
        });
        answer_gv.setAdapter(gVAnswerAdapter);//全部下面模块
    }

    public void regUIEvent() {
        answer_username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Searches when the keyboard's send action fires or Enter is pressed. Returning
                // true consumes the event, while false lets other actions pass.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    answerSearch();
                    return true;
                }
                return false;
            }
        });
        //点击进入答主主页
        answer_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AnswerHomepageActivity.class);
                // Unlike the adapter callback, this also passes the row's problem_price to the
                // answerer page. The click position is used directly as the index into lists.
                intent.putExtra("uid", lists.get(position).get("id"));
                intent.putExtra("problem_price", lists.get(position).get("problem_price"));
                startActivity(intent);
            }
        });
        answer_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The page is raised and isload is set to true. The asynchronous response arrives
                // only after this handler returns, so the callback sees isload true and appends
                // instead of clearing.
                page++;
                getList(type, "", "2");
                isload = true;
            }
        });
        // All three radio buttons share onClick, which maps the pressed button to a type value.
        view.findViewById(R.id.radio_answer_all).setOnClickListener(this);
        view.findViewById(R.id.radio_answer_new).setOnClickListener(this);
        view.findViewById(R.id.radio_answer_zr).setOnClickListener(this);
        //搜索按钮
        answer_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerSearch();
            }
        });
        //点击高级筛选
        tv_answer_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AhandScreenActivity.class);
                // Request code 8 marks the advanced filter screen; its result is handled in
                // onActivityResult.
                startActivityForResult(intent, 8);
            }
        });
    }

    //刷新数据
    public void refreshData() {
        // Pull-down clears the list, the name text and keywords, then requests page 1 with the
        // current type. The third argument "1" makes the callback scroll back to the top.
        page = 1;
        lists.clear();
        answerAdapter.notifyDataSetChanged();
        keywords = "";
        answer_username.setText("");
        getList(type, "", "1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_answer_all:
                type = "";
                break;
            case R.id.radio_answer_new:
                type = "-1";
                break;
            case R.id.radio_answer_zr:
                type = "-2";
                break;
        }
        // A sort button replaces any category choice, so every grid item goes back to state "0".
        // The name text is then cleared and page 1 requested.
        for (int i = 0; i < classifyList.size(); i++) {
            classifyList.get(i).put("state", "0");
        }
        gVAnswerAdapter.notifyDataSetChanged();
        page = 1;
        answer_username.setText("");
        getList(type, "", "2");
    }

    //请求数据（全部问题下边的问题列表）
    private void getList(String keyType, final String search, final String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Application.pre.getStringValue("token"));
        // page, Order and keywords are read from the fields at call time, so callers set them
        // before calling.
        params.put("page", page + "");
        params.put("uname", search);
        params.put("order", Order);
        params.put("keyword", keywords);
        params.put("keyType", keyType);
        if (positiontype.equals("1")) {
            params.put("type", "all");
        } else if (positiontype.equals("2")) {
            params.put("type", "gz");
        } else {
            params.put("type", "tj");
        }
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialog("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/a_hand", params,
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        // A null json means the request or its parsing failed. The spinner is
                        // still ended and lists is left unchanged.
                        if (json == null) {
                            answer_sc.onRefreshComplete();
                            toastShort("网络加载慢，请稍候重试。");
                            return;
                        }
                        try {
                            answer_sc.onRefreshComplete();
                            Application.LogInfo("a_hand", json + "");
                            // Unless this is a pull-up response, the rows are cleared before the
                            // new page is added, so a filter change or page-1 request replaces the
                            // list. On a non-success code the list is still cleared and shown
                            // empty.
                            if (!isload) {
                                lists.clear();
                            }
                            if (json.optString("code").equals("1")) {
                                // optString yields an empty string for a missing field, so every
                                // row map has all the keys read below. A missing data array throws
                                // into the catch, which skips resetting isload and refreshing the
                                // adapter.
                                JSONArray array = json.getJSONArray("data");
                                int len = array.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject info = array.getJSONObject(i);
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("id", info.optString("id"));
                                    data.put("u_name", info.optString("u_name"));
                                    data.put("avater", info.optString("avater"));
                                    data.put("company_name", info.optString("company_name"));
                                    data.put("company_posi", info.optString("company_posi"));
                                    data.put("share_tab", info.optString("share_tab"));
                                    data.put("grade", info.optString("grade"));
                                    data.put("info", info.optString("info"));
                                    data.put("problem_price", info.optString("problem_price"));
                                    data.put("server", info.optString("server"));
                                    data.put("eavesdropping", info.optString("eavesdropping"));
                                    data.put("browse", info.optString("browse"));
                                    data.put("cate_type", info.optString("cate_type"));
                                    data.put("z_type", info.optString("z_type"));
                                    data.put("share_tab", info.optString("share_tab"));
                                    data.put("follow", info.optString("follow"));
                                    lists.add(data);
                                }
                            } else {
                                toastShort(json.optString("msg"));
                                // An expired login opens the login screen; page 1 is requested
                                // again once that screen has closed.
                                isOverdue(json.optString("msg"));
                            }
                            // Reset here so that only the response right after a pull-up appends.
                            isload = false;
                            answerAdapter.notifyDataSetChanged();
                            if (type.equals("1")) {
                                ((ScrollView) answer_sc.getRefreshableView()).smoothScrollTo(0, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //请求分类数据
    private void getClassify() {
        HashMap<String, String> p = new HashMap<>();
        p.put("token", Application.pre.getStringValue("token"));
        // The token goes into the URL path. Unlike getList, this request shows no progress dialog.
        aq.ajax(Application.URL_LOCAL + "Interlocution/ds_type/token/" + Application.pre.getStringValue("token"),
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        if (json == null) {
                            toastShort("网络加载慢，请稍候重试。");
                            return;
                        }
                        // Each category in data is appended as a map with its name, id and state
                        // "0" (unselected). The grid adapter is refreshed only when at least one
                        // category exists.
                        if (json.optString("code").equals("1")) {
                            if (result != null && result.length() > 0) {
                                JSONArray categories = json.optJSONArray("data");
                                for (int i = 0; i < categories.length(); i++) {
                                    JSONObject data = categories.optJSONObject(i);
                                    HashMap<String, String> dataMap = new HashMap<>();
                                    dataMap.put("cate_name", data.optString("cate_name"));
                                    dataMap.put("state", "0");
                                    dataMap.put("id", data.optString("id"));
                                    classifyList.add(dataMap);
                                }
                                if (classifyList.size() > 0) {
                                    gVAnswerAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
    }


    //点击搜索
    private void answerSearch() {
        // A name search keeps the current type but drops the radio and category selection. It then
        // requests page 1 with the text typed into the name field and hides the keyboard.
        page = 1;
        radio_answer_search.clearCheck();
        for (int i = 0; i < classifyList.size(); i++) {
            classifyList.get(i).put("state", "0");
        }
        gVAnswerAdapter.notifyDataSetChanged();
        getList(type, getEditTextString(answer_username), "2");
        hideKeyboard();
    }

    @Override
    public void isOverdue(String msg) {
        // Only this exact expired-login msg opens the login screen, under request code 9.
        if (msg.equals("登录已失效!请重新登陆")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 9);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8:
                // On RESULT_OK, the filter screen's content and order extras replace keywords and
                // Order. The list is then emptied and reloaded with an empty keyType, whatever
                // category was selected. A cancelled result changes nothing.
                if (resultCode == getActivity().RESULT_OK) {
                    keywords = data.getStringExtra("content");
                    Log.e("keywords", keywords);
                    lists.clear();
                    answerAdapter.notifyDataSetChanged();
                    Order = data.getStringExtra("order");
                    getList("", "", "2");
                }
                break;
            // Request code 9 is the login screen opened for an expired login: the list is
            // requested again once it has closed, with the token of the new login.
            case 9:
                getList("", "", "2");
                break;
        }
    }

}
