/*
 * Shows a paged, pull-to-refresh list of questions from the problem_list endpoint, filtered by the
 * type given to the constructor, with each row parsed into a ParentData. A header view above the
 * rows opens the quiz screen and passes it the html text saved from the last successful response.
 * Adapter callbacks open a user's homepage, a question's details, a PDF viewer or the image pager
 * for an attachment. onActivityCreated runs initUI, which builds the adapter and fetches page 1,
 * before regUIEvent attaches the pull and click handlers.
 */
package com.lorlania.moneypulse.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.ShowPhoto.ImagePagerActivity;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.answer.AnswerRewardDetailsActicity;
import com.lorlania.moneypulse.activity.answer.RewardQuizActicity;
import com.lorlania.moneypulse.adapter.AnswerRewardAdapter;
import com.lorlania.moneypulse.callback.UserCallback;
import com.lorlania.moneypulse.entity.ParentData;
import com.lorlania.moneypulse.util.PdfViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemListFragment extends BaseFragments{
    private View view;
    private PullToRefreshListView answer_reward;
    private ArrayList<ParentData> lists=new ArrayList<>();
    private AnswerRewardAdapter answerRewardAdapter;
    private int page=1;
    /**
     * Text from the latest successful response; empty until then, and passed to the quiz screen.
     */
    private String html="";
    private TextView tv_quizclick;
    private View vHead;
    /**
     * Sent as the request's type parameter, so each instance lists one category.
     */
    private String type;
    /**
     * Photo URLs of the tapped row, rebuilt on each photo tap.
     */
    private ArrayList<String> listphoto;

    @SuppressLint("ValidFragment")
    public ProblemListFragment(String type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_answer_reward,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listphoto=new ArrayList<>();
        // initUI creates the adapter and fetches the first page; regUIEvent then uses
        // answer_reward and tv_quizclick, which initUI sets.
        initUI();
        regUIEvent();
    }

    public void initUI() {
        vHead = View.inflate(getActivity(), R.layout.answer_lv_heard, null);
        answer_reward=(PullToRefreshListView)view.findViewById(R.id.answer_reward);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        answer_reward.getRefreshableView().addHeaderView(vHead);
        tv_quizclick=(TextView)vHead.findViewById(R.id.tv_quizclick);
        answerRewardAdapter=new AnswerRewardAdapter(getActivity(), lists, new UserCallback() {
            @Override
            public void userInfo(int position) {
                Intent intent=new Intent(getActivity(),AnswerHomepageActivity.class);
                // Opens the homepage of the row's userid under the extra name "uid".
                intent.putExtra("uid",lists.get(position).getUserid());
                startActivity(intent);
            }

            @Override
            public void LookPhote(int position, int po, ArrayList<HashMap<String, String>>list) {
                // A type "1" attachment opens in the PDF viewer through the "pdflj" extra; a null
                // type throws NullPointerException here.
                if(list.get(position).get("type").equals("1")){
                    Intent intent=new Intent(getActivity(), PdfViewActivity.class).putExtra("name","查看pdf").putExtra("pdflj",list.get(position).get("url"));
                    startActivity(intent);
                }else{
                if (listphoto != null) {
                    listphoto.clear();
                }
                ArrayList<HashMap<String, String>> files = lists.get(po).getList();
                // Example: types [1,2,2,1,2] and a tap at position 4 collect entries 1, 2 and 4;
                // entries 1 and 2 lie before the tap, so index is 2 and points at entry 4's URL.
                int index = 0; // 点中的图片在图片中的序号

                for (int i = 0; i < files.size(); i++) {
                    // Here every non-"1" entry counts as a photo, and those before the tapped one
                    // give its index. A null type throws NullPointerException because equals is
                    // called on it.
                    if (!files.get(i).get("type").equals("1")) {
                        listphoto.add(files.get(i).get("url"));
                        if (i < position) {
                            index++;
                        }
                    }

                }
                    imageBrower(index, listphoto);
                }
            }

            @Override
            public void LookAnder(int position) {
                Intent intent=new Intent(getActivity(), AnswerRewardDetailsActicity.class);
                // Details are looked up by the row's id.
                intent.putExtra("id",lists.get(position).getId());
                startActivity(intent);
            }
        });
        answer_reward.setAdapter(answerRewardAdapter);
        getList();
    }

    public void regUIEvent() {
        answer_reward.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Starting over clears the rows so page 1 is not appended to the old ones.
                page=1;
                lists.clear();
                answerRewardAdapter.notifyDataSetChanged();
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The next page's rows are appended; nothing is cleared.
                page=page+1;
                getList();
            }
        });
        tv_quizclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),RewardQuizActicity.class);
                // Passes the html saved by the last successful getList; request code 1 identifies
                // the result.
                intent.putExtra("html",html);
                startActivityForResult(intent, 1);
            }
        });

    }
    /**
     * Requests the current page for this fragment's type and appends the parsed rows to lists.
     */
    private void getList(){
        Map<String,String> params=new HashMap<>();
        params.put("token", Application.pre.getStringValue("token"));
        params.put("page",page+"");
        params.put("type",type);
        Application.LogInfo("params", params.toString());
        aq.progress(setMessageForProgessDialog("正在加载...")).
                ajax(Application.URL_LOCAL + "Interlocution/problem_list",
                        params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        try {
                            // The spinner ends first; a null json (network failure) leaves the
                            // list as it was and asks the user to retry.
                            answer_reward.onRefreshComplete();
                            if (json == null) {
                                toastShort("网络加载慢，请稍候重试。");
                                return;
                            }
                            Application.LogInfo("problem_list", json.toString());
                            if (json.optString("code").equals("1")) {
                                // getJSONArray throws if data is missing or not an array; the
                                // catch below prints the error and skips notifyDataSetChanged, so
                                // the list is not redrawn.
                                JSONArray array = json.getJSONArray("data");
                                html = json.optString("html");
                                // The html text is also saved to preferences under "html".
                                Application.pre.setStringValue("html", html);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonData = array.getJSONObject(i);
                                    ParentData parentDta = new ParentData();
                                    parentDta.setId(jsonData.optString("id"));
                                    parentDta.setUserid(jsonData.optString("userid"));
                                    parentDta.setU_name(jsonData.optString("u_name"));
                                    parentDta.setAvater(jsonData.optString("avater"));
                                    parentDta.setUid(jsonData.optString("uid"));
                                    parentDta.setStatus(jsonData.optString("status"));
                                    parentDta.setTime(jsonData.optString("time"));
                                    parentDta.setPrice(jsonData.optString("price"));
                                    parentDta.setBrowse(jsonData.optString("browse"));
                                    parentDta.setAnswer(jsonData.optString("answer"));
                                    parentDta.setProblem(jsonData.optString("problem"));
                                    parentDta.setZf(jsonData.optString("zf"));
                                    parentDta.setCompany_posi(jsonData.optString("company_posi"));
                                    parentDta.setCompany_name(jsonData.optString("company_name"));
                                    parentDta.setList(getChildData(jsonData.optJSONArray("file")));
                                    lists.add(parentDta);
                                }

                            } else {
                                // A non-success code shows no toast; the message only goes to
                                // isOverdue.
                                isOverdue(json.optString("msg"));
                            }
                            // Runs for both codes, so the list is redrawn even when nothing was
                            // added.
                            answerRewardAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Converts an attachment array to maps holding only type and url; a null array yields an empty
     * list.
     */
    private ArrayList<HashMap<String,String>> getChildData(JSONArray onechildList){

        ArrayList<HashMap<String,String>> childDatas=new ArrayList<>();
        for (int j=0;onechildList!=null&&j<onechildList.length();j++){

            JSONObject jsonObj=onechildList.optJSONObject(j);
            HashMap<String,String> childData=new HashMap<>();
            childData.put("type",jsonObj.optString("type"));
            childData.put("url",jsonObj.optString("url"));
            childDatas.add(childData);
        }
        return childDatas;
    }
    /**
     * Opens the photo pager with the URL list and the index of the first photo to show.
     */
    protected void imageBrower(int position, ArrayList<String> listphoto) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        // image urls
        intent.putExtra("image_urls", listphoto);

        // image index
        intent.putExtra("image_index", position);
        getActivity().startActivity(intent);
    }
}
