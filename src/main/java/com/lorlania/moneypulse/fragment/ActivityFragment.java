/*
 * Shows a paged, pull-to-refresh list of activities of one request type, and opens the link of a
 * tapped activity in ActivityShowUrl. initUI binds the adapter to the shared lists field and loads
 * page 1, and regUIEvent wires the tap and refresh gestures. Pull-down resets page to 1 and
 * empties lists before requesting, while pull-up increments page. Each response appends its items
 * to lists and refreshes the adapter, so the list grows page by page.
 */
package com.lorlania.moneypulse.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.fragment.BaseViewPagerFragment;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.ActivityShowUrl;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.adapter.ActivityAdapter;
import com.lorlania.moneypulse.util.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ActivityFragment extends BaseViewPagerFragment {

    /**
     * Sent unchanged as the type parameter of every list request; it is set only by the
     * constructor.
     */
    private String type;//请求类型
    private PullToRefreshListView activity_list;

    /**
     * Backing data shared with the adapter. Each map holds one activity's fields as strings.
     * Entries are appended only by the response callback and are removed all at once only by
     * pull-down.
     */
    private ArrayList<HashMap<String, String>> lists = new ArrayList<>();
    private ActivityAdapter activityAdapter;
    /**
     * 1-based page number sent with each request; pull-up raises it before requesting and
     * pull-down resets it to 1.
     */
    private int page = 1;

    public ActivityFragment(FragmentManager fm, String type) {
        super(fm);
        this.type = type;
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_activity;
    }

    @Override
    public void undateUI(Message msg) {

    }

    @Override
    public void initUI() {
        activity_list = (PullToRefreshListView) findViewById(R.id.activity_list);
        activityAdapter = new ActivityAdapter(getActivity(), lists);
        activity_list.setAdapter(activityAdapter);
        getList();
    }

    @Override
    public void regUIEvent() {
        activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CommonUtils.isFastDoubleClick()) {
                    // The click position is taken as one past the index into lists, matching the
                    // row the pull-to-refresh list places before the data. So the first activity,
                    // clicked at position 1, reads lists.get(0), and its title and url go to the
                    // next screen as the name and url extras. Clicks for which
                    // CommonUtils.isFastDoubleClick returns true are ignored.
                    startActivity(new Intent(getActivity(), ActivityShowUrl.class).putExtra("name", lists.get(position - 1).get("title"))
                            .putExtra("url", lists.get(position - 1).get("url")));
                }
            }
        });
        activity_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Clearing lists and refreshing the adapter before the request keeps old rows from
                // staying on screen. It also keeps the new page 1 from being appended after them.
                page = 1;
                lists.clear();
                activityAdapter.notifyDataSetChanged();
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The response to this next page is appended to the rows already shown.
                page++;
                getList();
            }
        });
    }

    private void getList() {
        Map<String, String> params = new HashMap<String, String>();
        // The token is read from stored preferences on every call, so a login that changed it is
        // picked up by the next request.
        params.put("token", Application.pre.getStringValue("token"));
        params.put("type", type);
        params.put("page", page + "");
        Application.LogInfo("params", params.toString());
        aq.progress(getProgressDialog("正在加载...")).ajax(Application.URL_LOCAL + "Activity/avitylist", params,
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        try {
                            // Ends the refresh spinner before parsing so a failed request, a failed
                            // parse or a non-success code still releases the pull gesture.
                            activity_list.onRefreshComplete();
                            if (json == null) {
                                showToatWithShort("网络加载慢，请稍候重试。");
                                return;
                            }
                            Application.LogInfo("my_activity", json.toString());
                            // Only code "1" counts as success. optString returns an empty string
                            // when a key is missing, so each activity map has all eight keys,
                            // possibly empty. A missing data array throws and is caught below,
                            // leaving lists as it was.
                            if (json.optString("code").equals("1")) {
                                JSONArray array = json.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject info = array.getJSONObject(i);
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("id", info.optString("id"));
                                    data.put("title", info.optString("title"));
                                    data.put("desjie", info.optString("desjie"));
                                    data.put("photourl", info.optString("photourl"));
                                    data.put("endtime", info.optString("endtime"));
                                    data.put("addres", info.optString("addres"));
                                    data.put("cyrs", info.optString("cyrs"));
                                    data.put("url", info.optString("url"));
                                    lists.add(data);
                                }
                                activityAdapter.notifyDataSetChanged();
                            } else {
                                // Any other code shows the server's msg text as a short toast and
                                // leaves the list unchanged.
                                showToatWithShort(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
