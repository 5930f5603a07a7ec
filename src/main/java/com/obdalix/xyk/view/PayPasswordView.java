/*
 * Builds a six-digit payment password pad from item_paypassword: a title naming the amount, six
 * boxes and a ten-key keyboard. Clicks on the keys, on delete and on cancel all come to onClick.
 * onClick keeps the typed digits in one buffer, redraws the boxes and calls OnPayListener. Callers
 * take getView and place it in a container such as DialogWidget.
 */
package com.obdalix.xyk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.agan.R;

/**
 * @ClassName: PayPasswordView。
 * @Description: 支付密码输入视图，六位密码框加数字键盘，输满六位后回调确认支付
 */
public class PayPasswordView implements View.OnClickListener {
	/** 密码位数 */
	private static final int PASSWORD_LENGTH = 6;
	private View mView;
	private TextView[] boxes;
	/**
	 * Holds at most six digits, and is emptied as soon as a full password is handed over.
	 */
	private StringBuilder password = new StringBuilder();
	private OnPayListener listener;

	private PayPasswordView(String amount, Context context,
			OnPayListener listener) {
		this.listener = listener;
		mView = LayoutInflater.from(context).inflate(R.layout.item_paypassword,
				null);
		TextView title = (TextView) mView.findViewById(R.id.pay_title);
		title.setText("支付" + amount + "积分");
		boxes = new TextView[] {
				(TextView) mView.findViewById(R.id.pay_box1),
				(TextView) mView.findViewById(R.id.pay_box2),
				(TextView) mView.findViewById(R.id.pay_box3),
				(TextView) mView.findViewById(R.id.pay_box4),
				(TextView) mView.findViewById(R.id.pay_box5),
				(TextView) mView.findViewById(R.id.pay_box6) };
		// 数字键按下标0-9排列，标签即键上的数字
		int[] keys = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one,
				R.id.pay_keyboard_two, R.id.pay_keyboard_three,
				R.id.pay_keyboard_four, R.id.pay_keyboard_five,
				R.id.pay_keyboard_six, R.id.pay_keyboard_seven,
				R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };
		for (int i = 0; i < keys.length; i++) {
			View key = mView.findViewById(keys[i]);
			// The tag carries the digit, so one default branch in onClick handles all ten keys;
			// for example, pay_keyboard_seven gets "7".
			key.setTag(String.valueOf(i));
			key.setOnClickListener(this);
		}
		mView.findViewById(R.id.pay_keyboard_del).setOnClickListener(this);
		mView.findViewById(R.id.cancle).setOnClickListener(this);
	}

	public static PayPasswordView getInstance(String amount, Context context,
			OnPayListener listener) {
		return new PayPasswordView(amount, context, listener);
	}

	public View getView() {
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			// Cancel leaves the buffer and the boxes as they are.
			listener.onCancelPay();
			break;
		case R.id.pay_keyboard_del:
			// Delete on an empty buffer does nothing.
			if (password.length() > 0) {
				password.deleteCharAt(password.length() - 1);
				showBoxes();
			}
			break;
		default:
			// Because of the reset below, the buffer never stays full between clicks.
			if (password.length() < PASSWORD_LENGTH) {
				password.append((String) v.getTag());
				showBoxes();
				if (password.length() == PASSWORD_LENGTH) {
					// 输满六位即提交，清空输入以便密码错误时重新输入
					String input = password.toString();
					// The buffer is cleared before the callback, so the listener already sees
					// empty boxes and cannot read the digits back from this view.
					password.setLength(0);
					showBoxes();
					listener.onSurePay(input);
				}
			}
			break;
		}
	}

	/** 已输入的位显示圆点 */
	private void showBoxes() {
		for (int i = 0; i < boxes.length; i++) {
			// With three digits typed, boxes 0 to 2 show a dot and boxes 3 to 5 are blank.
			boxes[i].setText(i < password.length() ? "●" : "");
		}
	}

	public interface OnPayListener {
		void onSurePay(String password);

		void onCancelPay();
	}
}
