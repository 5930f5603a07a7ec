/*
 * Attaches a watcher that rewrites an EditText's text so that a leading dot gains a zero and at
 * most two digits follow the decimal point.
 */
package com.obdalix.xyk.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * @ClassName: PriceEditText
 * @Description: 金额输入框，最多保留两位小数
 */
public class PriceEditText {

	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				String price = text;
				if (price.startsWith(".")) {
					price = "0" + price;
				}
				int point = price.indexOf(".");
				// For example, "12.345" has point 2 and length 6, so it is cut to "12.34"; ".5"
				// first becomes "0.5".
				if (point >= 0 && price.length() - point > 3) {
					price = price.substring(0, point + 3);
				}
				// Only changed text is written back. setText fires this watcher again, and the
				// second pass finds nothing to change, which ends the loop.
				if (!price.equals(text)) {
					editText.setText(price);
					editText.setSelection(price.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
