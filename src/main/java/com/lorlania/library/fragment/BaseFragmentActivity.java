/*
 * Abstract base for fragment screens that fills shared fields in onCreate and then calls initUI
 * and regUIEvent. A static handler holding only a weak reference forwards each message to
 * undateUI, so queued messages do not keep a closed screen alive. Beyond that it offers one reused
 * progress dialog, one reused toast, typed view lookups by id, and null-tolerant visibility and
 * enable helpers.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

import java.lang.ref.WeakReference;

public abstract class BaseFragmentActivity extends FragmentActivity {
	private String TAG;
	public Context context;
	public MyHandler handler;
	public Activity activity;
	/**
	 * Obtained once in onCreate with handler as its target.
	 */
	public Message msg;
	public AQuery aq;
	public Resources res;
	public ProgressDialog pd;
	private Toast toast;

	private void createProgressDialog() {
		if (pd == null) {
			// Built on the activity rather than the application context, because a dialog needs an
			// activity window.
			pd = new ProgressDialog(activity);
			pd.setCanceledOnTouchOutside(false);
			pd.getWindow().setGravity(Gravity.CENTER);
		}
	}
	
	public void showProgressDialog(String message, boolean isCancelable){
		createProgressDialog();
		pd.setCancelable(isCancelable);
		pd.setMessage(message);
		pd.show();
	}
	
	public void dimissProgressDialog(){
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	} 
	
	 /**
	  * cancel, unlike dismiss, also fires any cancel listener set on the dialog before closing it.
	  */
	 public void cancelProgressDialog(){
			if(pd != null && pd.isShowing()){
				pd.cancel();
			}
		} 

	public abstract void initUI();

	public abstract void regUIEvent();

	public abstract void undateUI(Message msg);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getApplicationContext();
		activity = BaseFragmentActivity.this;
		TAG = this.getClass().getSimpleName();
		// Created during onCreate on the main thread, so its messages are handled on the main
		// thread.
		handler = new MyHandler(BaseFragmentActivity.this);
		msg = handler.obtainMessage();
		aq = new AQuery(activity);
		res = getResources();
		// No content view is set here, so view lookups in initUI rely on a layout the subclass
		// sets itself.
		initUI();
		regUIEvent();
	}

	static class MyHandler extends Handler {
		WeakReference<BaseFragmentActivity> mActivity;

		MyHandler(BaseFragmentActivity activity) {
			mActivity = new WeakReference<BaseFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragmentActivity activity = mActivity.get();
			// the activity may already have been collected
			if (activity != null) {
				// Every message goes to undateUI whatever its what code, so any dispatch on
				// msg.what is left to the subclass.
				activity.undateUI(msg);
			}
		}
	};
	
	/**
	 * Error Log
	 * 
	 * @param error
	 */
	public void printError(String error) {
		if (error != null) {
			Log.e(TAG, error);
		}
	}
	
	/**
	 * 根据资源id获取string
	 * @param id
	 * @return
	 */
	public String getResStr(int id) {
		// Returns an empty string when the id has no string resource, after printing the stack
		// trace.
		String str = "";
		try {
			str = getResources().getString(id);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return str;
	}

	public ExpandableListView getExpandableListView(int id) {
		// Each typed lookup returns null for an unknown id and throws ClassCastException if the
		// view has another type.
		return (ExpandableListView) findViewById(id);
	}
	
	public TextView getTextView(int id) {
		return (TextView) findViewById(id);
	}

	public RadioButton getRadioButton(int id) {
		return (RadioButton) findViewById(id);
	}

	public RadioGroup getRadioGroup(int id) {
		return (RadioGroup) findViewById(id);
	}

	public EditText getEditText(int id) {
		return (EditText) findViewById(id);
	}

	public Button getButton(int id) {
		return (Button) findViewById(id);
	}

	public WebView getWebView(int id) {
		return (WebView) findViewById(id);
	}

	public void startActivity(Class<?> cls) {
		// Overloads the framework startActivity and needs the context field from onCreate;
		// ActivityNotFoundException reaches the caller.
		Intent intent = new Intent(context, cls);
		startActivity(intent);
	}

	public ImageButton getImageButton(int id) {
		return (ImageButton) findViewById(id);
	}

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
	
	public String getEditTextString(EditText editText) {
		if (editText == null)
			return "";
		// A field holding only whitespace yields an empty string.
		return editText.getText().toString().trim();
	}
	
	public void hideView(View v) {
		// Null views are ignored here and in the helpers below, so a failed lookup passed straight
		// in does not crash.
		if(v!=null){
			v.setVisibility(View.GONE);
		}
	}

	public void hideViewHasSpace(View v) {
		if(v!=null){
			v.setVisibility(View.INVISIBLE);
		}
	}

	public void showView(View v) {
		if(v!=null){
			v.setVisibility(View.VISIBLE);
		}
	}

	public void disableView(View v) {
		if(v!=null){
			v.setEnabled(false);
		}
	}
	
	public void enableView(View v) {
		if(v!=null){
			v.setEnabled(true);
		}
	}

	/**
	 * 
	 * 通用的基类返回键
	 * 
	 * @param view
	 */
	@SuppressWarnings("unused")
	public void back(View view) {
		finish();
	}
	
	public void showToatWithShort(String text) {
		if(toast==null){
			// The toast is built once on the application context; later calls reuse it and only
			// replace the text.
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}
	
	public void showToatWithLong(String text) {
		if(toast==null){
			toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		}
		toast.setText(text);
		toast.show();
	}
}
