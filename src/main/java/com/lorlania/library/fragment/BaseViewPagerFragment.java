/*
 * Defers a ViewPager page's setup until the page is both inflated and marked visible to the user.
 * onCreateView inflates the subclass layout and raises a ready flag. setUserVisibleHint records
 * visibility and re-runs the onResume check, which calls initUI then regUIEvent once.
 * onActivityCreated must run before the view helpers, toast, startActivity and handler are used,
 * since it fills rootView, context, activity and the handler fields. Messages sent through the
 * handler reach undateUI, and one progress dialog and one toast are created lazily and reused.
 */
package com.lorlania.library.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorlania.library.dialog.AppProgressDialog;

import java.lang.ref.WeakReference;

/**
 * 通用 ViewPager 中 Fragment 基类，目的是为了实现懒加载，即：只有在用户可见的
 * Fragment 才进行初始化
 */
public abstract class BaseViewPagerFragment extends Fragment {

  /**
   * Set in onCreateView; one of the three conditions checked in onResume.
   */
  private boolean isPrepare = false;
  /**
   * Becomes true after the first initUI/regUIEvent pass, so later resumes or visibility changes do
   * not repeat the setup.
   */
  private boolean isShowToUser = false;
  /**
   * Latest value passed to setUserVisibleHint; stays false until the pager first reports the page
   * as visible.
   */
  private boolean isUserVisibleHint = false;
  private String TAG;
  public View rootView;
  public Context context;
  public MyHandler handler;
  public Message msg;// UI更新的时候使用
  public AQuery aq;
  public FragmentManager fragmentManager;
  public Activity activity;
  public AppProgressDialog pd;
  public Resources res;

  private void createProgressDialog() {
    // The dialog is built once and then reused by every show, dismiss and message method below, so
    // these settings carry over to all later uses.
    if (pd == null) {
      pd = new AppProgressDialog(activity);
      pd.setCanceledOnTouchOutside(false);
      pd.getWindow().setGravity(
          Gravity.CENTER);
    }
  }

  /**
   * 显示逐帧动画
   * 
   * @param message 显示消息
   * @param isCancelable 设置是否能被取消
   */
  public void showProgressDialog(String message, boolean isCancelable) {
    // Cancelable is reapplied on each call because the dialog is shared, and an earlier caller's
    // setting would otherwise remain.
    createProgressDialog();
    pd.setCancelable(isCancelable);
    pd.setMessage(message);
    pd.show();
  }

  /**
   * 撤销逐帧动画
   */
  public void dimissProgressDialog() {
    if (pd != null && pd.isShowing()) {
      pd.dismiss();
    }
  }

  /**
   * 撤销逐帧动画
   */
  public void cancelProgressDialog() {
    // Unlike dimissProgressDialog, cancel also notifies any cancel listener set on the dialog
    // before closing it.
    if (pd != null && pd.isShowing()) {
      pd.cancel();
    }
  }

  /**
   * 获取逐帧动画对象
   * 
   * @param message 显示内容
   */
  public ProgressDialog getProgressDialog(String message) {
    // Same lazy creation as createProgressDialog; the dialog is returned without being shown,
    // leaving show() to the caller.
    if (pd == null) {
      pd = new AppProgressDialog(activity);
      pd.setCanceledOnTouchOutside(false);
      pd.getWindow().setGravity(
              Gravity.CENTER);
    }

    pd.setMessage(message);
    return pd;
  }

  /**
   * Stores the manager for subclasses; the no-argument constructor below is the one the framework
   * uses when it re-creates the fragment.
   */
  public BaseViewPagerFragment(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }

  public BaseViewPagerFragment() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {

    // Marks the view as inflated; the lazy init in onResume waits for this flag as well as the
    // visibility hint. A page whose view the pager destroyed gets its initialized view back, as
    // that init runs only once.
    isPrepare = true;
    return rootView != null ? rootView :
            inflater.inflate(setContentView(), container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The application context is used for the toast and for intents built in startActivity.
    context = getActivity().getApplicationContext();
    activity = getActivity();
    // 获取根布局
    rootView = getView();

    TAG = this.getClass().getSimpleName();
    // UI更新的时候使用
    handler = new MyHandler(this);
    // Obtained once from the handler, so its target is already set for subclasses that send it.
    msg = handler.obtainMessage();

    aq = new AQuery(activity);

    res = getResources();

  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    isUserVisibleHint = isVisibleToUser;
    // Calling onResume here lets a visibility change alone trigger the lazy setup without waiting
    // for a lifecycle resume; super.onResume also runs on every hint change.
    onResume();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Example: if the pager sets the hint to true before the view exists, this check first fails
    // on isPrepare; after inflation the lifecycle onResume finds all three conditions true and
    // runs the setup.
    if (!isShowToUser && isPrepare && isUserVisibleHint) {
      initUI();
      regUIEvent();
      isShowToUser = true;
    }
  }

  public void printError(String message) {
    if (message != null) {
      Log.e(TAG, message);
    }
  }

  public String getResStr(int id) {
    // Returns an empty string when the id has no string resource, so callers always get a non-null
    // value.
    String result = "";
    try {
      result = getResources().getString(id);

    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 通过ID找到控件
   * 
   * @param id ：控件 ID
   */
  public View findViewById(int id) {
    // Depends on rootView, which is only set in onActivityCreated; any lookup helper called
    // earlier throws NullPointerException.
    return rootView.findViewById(id);
  }

  public ExpandableListView getExpandableListView(int id) {
    // Each typed getter casts the result, so an id naming another widget type throws
    // ClassCastException, while an id not found yields null.
    return (ExpandableListView) findViewById(id);
  }

  /**
   * 通过ID找到TextView
   */
  public TextView getTextView(int id) {
    return (TextView) findViewById(id);
  }

  public RadioButton getRadioButton(int id) {
    return (RadioButton) findViewById(id);
  }

  public RadioGroup getRadioGroup(int id) {
    return (RadioGroup) findViewById(id);
  }

  /**
   * 通过ID找到EditText
   */
  public EditText getEditText(int id) {
    return (EditText) findViewById(id);
  }

  /**
   * 通过ID找到Button
   */
  public Button getButton(int id) {
    return ((Button) findViewById(id));
  }

  public WebView getWebView(int id) {
    return (WebView) findViewById(id);
  }

  public void startActivity(Class<?> cls) {
    // The intent is built with the application context stored in onActivityCreated.
    startActivity(new Intent(context, cls));
  }

  public ImageButton getImageButton(int id) {
    return (ImageButton) findViewById(id);
  }

  /**
   * 通过ID找到ImageView
   */
  public ImageView getImageView(int id) {
    return (ImageView) findViewById(id);
  }

  public ListView getListView(int id) {
    return (ListView) findViewById(id);
  }

  public ViewPager getViewPager(int id) {
    return (ViewPager) findViewById(id);
  }

  public LinearLayout getLinearLayout(int id) {
    return (LinearLayout) findViewById(id);
  }

  public RelativeLayout getRelativeLayout(int id) {
    return (RelativeLayout) findViewById(id);
  }

  /**
   * 通过 EditText 获取字符串
   */
  public String getEditTextString(EditText e) {
    // A null field gives ""; otherwise surrounding whitespace is trimmed, e.g. "  abc " becomes
    // "abc".
    if (e == null) {
      return "";
    } else {
      return e.getText().toString().trim();
    }
  }

  public void hideView(View v) {
    // These visibility and enable helpers all ignore a null view; GONE removes the view from
    // layout, unlike hideViewHasSpace.
    if (v != null) {
      v.setVisibility(View.GONE);
    }
  }

  /** 隐藏的时候，保持间距不变 */
  public void hideViewHasSpace(View v) {
    if (v != null) {
      v.setVisibility(View.INVISIBLE);
    }
  }

  public void showView(View v) {
    if (v != null) {
      v.setVisibility(View.VISIBLE);
    }
  }

  public void disableView(View v) {
    if (v != null) {
      v.setEnabled(false);
    }
  }

  public void enableView(View v) {
    if (v != null) {
      v.setEnabled(true);
    }
  }

  // ==============================================================================
  private Toast toast;

  /**
   * 显示时长较短的 Toast
   */
  public void showToatWithShort(String s) {
    // One Toast is reused, so a new message replaces the one on screen instead of queuing behind
    // it.
    if (toast == null) {
      toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }
    // Duration is set on every call because the shared toast may have been created by toastLong
    // with the long length.
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setText(s);
    toast.show();
  }

  /**
   * 显示时长较长的 Toast
   */
  public void toastLong(String s) {
    if (toast == null) {
      toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
    }
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setText(s);
    toast.show();
  }

  // ==========================handler回调===================================
  static class MyHandler extends Handler {
    /**
     * A weak reference lets the fragment be collected while messages are still queued; messages
     * arriving afterwards are dropped.
     */
    WeakReference<BaseViewPagerFragment> mFragment;

    MyHandler(BaseViewPagerFragment fragment) {
      mFragment = new WeakReference<BaseViewPagerFragment>(fragment);
    }

    public void handleMessage(Message msg) {
      BaseViewPagerFragment fragment = mFragment.get();
      // Fragment 可能已被回收
      if (fragment != null) {
        fragment.undateUI(msg);
      }
    }
  }

  /**
   * 获取资源文件中的颜色值
   * 
   * @param colorId 颜色Id
   * @return Color value in the form 0xAARRGGBB.
   */
  public int getResColor(int colorId) {
    // When the color is not found, -1 is returned, which as 0xAARRGGBB is 0xFFFFFFFF, opaque
    // white.
    int result = -1;

    try {
      result = getResources().getColor(colorId);

    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * 隐藏键盘
   */
  public void hideKeyboard() {

    // Nothing happens when no view has focus, since the window token comes from the focused view.
    if (getActivity().getCurrentFocus() != null) {
      InputMethodManager m =
              (InputMethodManager) getActivity().getSystemService(
                      Context.INPUT_METHOD_SERVICE);
      m.hideSoftInputFromWindow(getActivity().getCurrentFocus()
              .getWindowToken(), 0);
    }
  }

  /**
   * 设置显示的信息
   * 
   * @param message
   */
  public ProgressDialog setMessageForProgessDialog(String message) {
    if (pd == null) {
      // Uses getActivity() directly instead of the activity field, so it does not rely on
      // onActivityCreated having run.
      pd = new AppProgressDialog(getActivity());
      pd.setCanceledOnTouchOutside(false);
      pd.getWindow().setGravity(
              Gravity.CENTER);
    }
    pd.setMessage(message);
    return pd;
  }

  /**
   * 用于控件的查找
   */
  @SuppressWarnings("unchecked")
  public <T extends View> T viewId(int viewId) {

    // The cast is unchecked here; a mismatched type fails with ClassCastException where the caller
    // assigns the result.
    return (T) findViewById(viewId);
  }

  // ==============================================================================
  /** 设置界面 */
  public abstract int setContentView();

  /** UI初始化 */
  public abstract void initUI();

  /** 控制界面的显示效果 */
  public abstract void undateUI(Message msg);

  /** UI交互事件的注册 */
  public abstract void regUIEvent();

}
