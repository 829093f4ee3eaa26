/*
 * Gives subclasses shared helpers: an AQuery made once the activity exists, a single reused Toast,
 * and a single AppProgressDialog whose message is replaced on each call. All progress methods go
 * through setMessageForProgessDialog, so they all act on the same dialog, and
 * dismissProgressDialog does nothing when no dialog is showing. The toast, progress, login and
 * keyboard helpers call getActivity(), so they need the fragment to be attached.
 */
package com.lorlania.moneypulse.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorlania.library.dialog.AppProgressDialog;
import com.lorlania.moneypulse.activity.LoginActivity;

/**
 * Base of the fragments that inflate their own view: aq is ready once onActivityCreated has run;
 * one loading dialog and one toast are reused.
 */
public abstract class BaseFragments extends Fragment {
    public AQuery aq;
    private AppProgressDialog pd;
    private Toast toast;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // aq stays null until this runs, which is after onCreateView, so subclasses cannot use it
        // while inflating their view.
        aq = new AQuery(getActivity());
    }

    public void toastShort(String s) {
        if (toast == null) {
            // Built on the application context so that the kept Toast does not hold a reference to
            // the activity.
            toast = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        // Because one Toast is reused, a new message replaces the text that is showing instead of
        // queueing behind it.
        toast.setText(s);
        toast.show();
    }

    /** Creates the dialog once, sets the message and returns it without showing it. */
    public ProgressDialog setMessageForProgessDialog(String message) {
        if (pd == null) {
            pd = new AppProgressDialog(getActivity());
            // A touch outside the dialog never closes it. Whether the back key cancels it is set
            // separately, by the flag passed to showProgressDialogIndex.
            pd.setCanceledOnTouchOutside(false);
            pd.getWindow().setGravity(Gravity.CENTER);
        }
        pd.setMessage(message);
        return pd;
    }

    public ProgressDialog setMessageForProgessDialogAdd(String message) {
        return setMessageForProgessDialog(message);
    }

    public void showProgressDialogIndex(String message, boolean isCancelable) {
        setMessageForProgessDialog(message).setCancelable(isCancelable);
        pd.show();
    }

    public void dismissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    public void isOverdue(String msg) {
        // Only this exact server message opens the login screen; any other text is ignored.
        if ("登录已失效!请重新登陆".equals(msg)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    public String getEditTextString(EditText e) {
        // A null field reads as "", and surrounding whitespace is trimmed.
        return e == null ? "" : e.getText().toString().trim();
    }

    public void hideKeyboard() {
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The app's versionCode, 0 if it cannot be read. */
    public int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
