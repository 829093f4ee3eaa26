/*
 * Abstract base for screens that fixes a creation order and bundles helpers that subclasses call
 * instead of raw framework APIs. onCreate fills the shared fields (tag, AQuery, application
 * context, resources, inflater), sets the layout from getLayout, then calls initUI and regUIEvent
 * in that order. One lazily built progress dialog and one toast are kept in fields and reused by
 * every show call. Class-based navigation helpers log instead of throwing when no activity
 * matches. The view and keyboard helpers go through aq or context, so they need onCreate to have
 * run.
 */
package com.lorlania.library.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorlania.library.dialog.AppProgressDialog;

public abstract class GDSBaseActivity extends FragmentActivity {
	/**
	 * Built lazily by the handler methods and stays null until one of them runs.
	 */
	public BaseHandler handler;
	public Resources res;
	public Context context;
	public LayoutInflater inflater;
	public AQuery aq;

	protected String TAG;
	protected Toast toast;
	/**
	 * Shared by every dialog helper; whichever helper first creates it fixes its class, either a
	 * plain ProgressDialog or an AppProgressDialog.
	 */
	protected ProgressDialog pd;

	protected void createProgressDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			// Cancelling by touching outside stays off; setCancelable later decides only whether
			// the back key can cancel it.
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
		// Does nothing when no dialog was created yet or it is already hidden.
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	}  
	 
	 /**
	  * Unlike the other dialog helpers this one neither shows the dialog nor sets cancelability;
	  * if pd already exists, even as a plain ProgressDialog, it is reused and only its message
	  * changes.
	  */
	 public ProgressDialog setMessageForProgessDialogAdd(String msg){
			if (pd == null) {
				pd = new AppProgressDialog(this);
				pd.setCanceledOnTouchOutside(false);
				pd.getWindow().setGravity(Gravity.CENTER);
			}
			pd.setMessage(msg);
			return pd;
	  }
	
	/**
	 * 
	 * @param msg
	 * 				显示的信息
	 * @param cancel
	 * 				是否可以取消
	 * @return
	 */
	public ProgressDialog getProgessDialog(String msg, boolean cancel) {
		// Shares pd with showProgressDialog but leaves showing to the caller; a second call only
		// updates message and cancelability on the same instance.
		createProgressDialog();
		pd.setCancelable(cancel);
		pd.setMessage(msg);
		return pd;
	}

	/**
	 * return Intent by Class
	 * 
	 * @param cls
	 * @return
	 */
	public Intent getIntent(Class<? extends Activity> cls) {
		// The intent is built on the application context, while this activity is what starts it.
		return new Intent(getApplicationContext(), cls);
	}

	/**
	 * go to Activity by Class
	 * 
	 * @param cls
	 */
	public void goActivity(Class<? extends Activity> cls) {
		try {
			startActivity(getIntent(cls));
		} catch (ActivityNotFoundException e) {
			// A missing target is logged at error level instead of crashing the caller.
			eLogs(cls.getName() + " Not Found!");
		}
	}

	/**
	 * go to Activity by Class and finish this one
	 * 
	 * @param cls
	 */
	public void goActivityFinish(Class<? extends Activity> cls) {
		goActivity(cls);
		// finish runs even when goActivity caught a missing target, so this screen closes either
		// way.
		finish();
	}

	/**
	 * go to Activity by intent
	 * 
	 * @param intent
	 */
	public void goActivity(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			eLogs(intent.getClass().getName() + " Not Found!");
		}
	}

	/**
	 * go to Activity by intent and finish this one
	 * 
	 * @param intent
	 */
	public void goActivityFinish(Intent intent) {
		startActivity(intent);
		finish();
	}

	public void onCreateBefore(Bundle savedInstanceState) {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the fields below are assigned, so an override here sees TAG, aq, context,
		// res and inflater still null.
		onCreateBefore(savedInstanceState);
		TAG = getClass().getName();
		aq = new AQuery(this);
		context = getApplicationContext();
		res = getResources();
		inflater = getLayoutInflater();
		// A layout id of 0 skips setContentView, leaving the subclass to set its own content;
		// getLayout is called twice here.
		if (getLayout() != 0) {
			setContentView(getLayout());
		}
		// initUI follows setContentView so view lookups find the inflated layout, and regUIEvent
		// comes after so listeners attach to views initUI has prepared.
		initUI();
		regUIEvent();
	}

	public abstract int getLayout();

	public abstract void initUI();

	public abstract void regUIEvent();

	public abstract void updateUI(Message msg);
	
	public void handler(String methodName){
		// Only the first call creates the handler; a later call with another method name keeps the
		// first one.
		if(handler == null){
			handler = new BaseHandler(this,methodName);
		}
	}
	
	@Deprecated
	public void handler(){//updateUI
		if(handler== null){
			handler = new BaseHandler(this,"updateUI");
		}
	}

	/**
	 * Error Log
	 * 
	 * @param message
	 */
	public void eLogs(String message) {
		// Null messages are dropped silently, and the other log helpers below follow the same
		// rule.
		if (message != null) {
			Log.e(TAG, message);
		}
	}
	
	
	/**
	 * Info Log
	 * 
	 * @param message
	 */
	public void iLogs(String message) {
		if (message != null) {
			Log.i(TAG, message);
		}
	}
	
	/**
	 * Warn Log
	 * 
	 * @param message
	 */
	public void wLogs(String message) {
		if (message != null) {
			Log.w(TAG, message);
		}
	}
	
	/**
	 * Debug Log
	 * 
	 * @param message
	 */
	public void dLogs(String message) {
		if (message != null) {
			Log.d(TAG, message);
		}
	}
	
	/**
	 * Get string from  Resource
	 * 
	 * @param id
	 */
	public String string(int id) {
		// Falls back to an empty string, after printing the stack trace, when the id has no string
		// resource.
		String string = "";
		try {
			string = getResources().getString(id);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return string;
	}

	public int color(int id) {
		// Falls back to white when the id has no color resource.
		int color = Color.WHITE;
		try {
			color = getResources().getColor(id);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return color;
	}

	public void setText(int id, String text) {
		aq.id(id).text(text);
	}

	public void setText(int id, int text) {
		aq.id(id).text(text);
	}

	public String getEditTextString(EditText editText) {
		if (editText == null)
			return "";
		// Surrounding whitespace is removed, so a field holding only spaces yields an empty
		// string.
		return editText.getText().toString().trim();
	}
	
	public void hideView(View v) {
		// GONE takes the view out of the layout, whereas the hideViewHasSpace variants use
		// INVISIBLE and keep its space.
		aq.id(v).visibility(View.GONE);
	}
	public void hideView(int  viewid) {
		aq.id(viewid).visibility(View.GONE);
	}
	
	public void hideViewHasSpace(View v) {
		aq.id(v).visibility(View.INVISIBLE);
	}
	public void hideViewHasSpace(int  viewid) {
		aq.id(viewid).visibility(View.INVISIBLE);
	}

	public void showView(View v) {
		aq.id(v).visibility(View.VISIBLE);
	}
	public void showView(int  viewid) {
		aq.id(viewid).visibility(View.VISIBLE);
	}

	public void enableView(View v, boolean b) {
		aq.id(v).enabled(b);
	}
	public void enableView(int  viewid, boolean b) {
		aq.id(viewid).enabled(b);
	}
	
	@Deprecated
	public void shortToast(String text){};
	
	public void toastShort(String text) {
		createToast();
		// The duration is set on every call because the single shared toast may last have been
		// shown as long.
		toast.setDuration(Toast.LENGTH_SHORT);
		showToast(text);
	}
	
	@Deprecated
	public void longToast(String text){};
	
	public void toastLong(String text) {
		createToast();
		toast.setDuration(Toast.LENGTH_LONG);
		showToast(text);
	}
	
	@SuppressLint("ShowToast")
	private void createToast() {
		if (toast == null) {
			// Created once with the application context and empty text; later calls only change
			// its text and duration.
			toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
	}
	
	private void showToast(String text) {
		toast.setText(text);
		toast.show();
	}

	public void clickView(int id, String method) {
		// AQuery calls the named method on this activity by reflection when the view is clicked,
		// so renaming that method breaks the binding without a compile error.
		aq.id(id).clicked(this, method);
	}

	public void clickView(View v, String method) {
		aq.id(v).clicked(this, method);
	}
	
	public void clickView(int id, View.OnClickListener onClickListener) {
		aq.id(id).clicked(onClickListener);
	}

	public void clickView(View v, View.OnClickListener onClickListener) {
		aq.id(v).clicked(onClickListener);
	}

	public void openKeyboard(EditText et, Context context) {
		// Goes through SystemService, so it depends on the context field set in onCreate.
		InputMethodManager imm = (InputMethodManager)SystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void closeKeyboard(EditText et, Context context) {
		InputMethodManager imm = (InputMethodManager)SystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	/** Get System Service by String
	 * @param string
	 */
	public Object SystemService(String string){
		// Uses the application context assigned in onCreate; calling this earlier throws
		// NullPointerException.
		return context.getSystemService(string);
	}
	
	/**
	 * 根据id获取控件
	 * @param viewId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T viewId(final int viewId) {
		// The cast is unchecked: a wrong target type fails with ClassCastException where the
		// result is assigned, and an unknown id yields null.
		return (T) findViewById(viewId);
	}

	/**
	 * go to FragmentActivity by Class
	 * @param cls
	 */
	public void goSwipeActivity(Class<? extends FragmentActivity> cls) {
		try {
			// Same as goActivity(Class), but typed for FragmentActivity targets.
			startActivity(getIntent(cls));
		} catch (ActivityNotFoundException e) {
			eLogs(cls.getName() + " Not Found!");
		}
	}
	
	/**
	 * 
	 * 通用的基类返回键
	 * @param view
	 */
	public void back(View view)
	{
		finish();
	}
}
