/*
 * Lets the user edit an amount that starts from the "money" extra, then hands it back to the
 * caller as the result.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

/**
 * 功能：填写金额
 */
public class WriteMoneyActivity extends BaseActivityWithSwipe {

	private EditText write_money;

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		write_money = (EditText) viewId(R.id.write_money);
		write_money.setText(getIntent().getStringExtra("money"));
	}

	@Override
	public void regUIEvent() {
	}

	/**
	 * Only the exact text "0" is rejected with a toast. Any other text, for example "5", is
	 * returned as the "money" extra with RESULT_OK, and the screen closes.
	 */
	public void ConfirmClick(View view) {
		if (getEditTextString(write_money).equals("0")) {
			toastShort("填写金额为1-99元");
		} else {
			Intent intent = new Intent();
			intent.putExtra("money", getEditTextString(write_money));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_write_money;
	}
}
