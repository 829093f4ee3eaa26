/*
 * Shows the amount passed in the "money" extra and, on confirm, opens a PayDialog with that
 * amount, the order number and the balance taken from the same intent. WantCollarVoteActivity
 * starts this screen and fills those three extras from its follow_apply reply.
 */
package com.lorlania.moneypulse.activity.investment;

import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.dialog.PayDialog;

public class PayBondActivity extends BaseActivityWithSwipe {

	private String money, order_sn, balance;

	private TextView pay_bond_money;

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		money = getIntent().getStringExtra("money");
		order_sn = getIntent().getStringExtra("order_sn");
		balance = getIntent().getStringExtra("balance");
		
		pay_bond_money = (TextView) viewId(R.id.pay_bond_money);

		pay_bond_money.setText(money + "元");
	}

	@Override
	public void regUIEvent() {
	}

	@Override
	public int getLayout() {
		return R.layout.activity_pay_bond;
	}

	public void ConfirmClick(View v) {
		// Each tap builds and shows a new dialog instance. The empty string and 0 are passed to
		// PayDialog unchanged.
		PayDialog payDialog = new PayDialog(this, R.style.ActionSheetDialogStyle, "", money, order_sn, balance, 0);
		Window win = payDialog.getWindow();
		payDialog.show();
		// The width is set after show(). It is 90% of the window width from Application, so a
		// 1080-wide window gives 972.
		WindowManager.LayoutParams params = win.getAttributes();
		params.width = (int) (Application.getInstance().getWindowWith() *0.9);
		win.setAttributes(params);
	}
}
