/*
 * Enforces the limit in afterTextChanged, the TextWatcher callback in which the Editable may be
 * changed; the two other callbacks do nothing.
 */
package com.draverel.owner.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a field at most maxLen characters long; longer input is cut back and a toast names the
 * field.
 */
public class MaxLengthWatcher implements TextWatcher {
	private int maxLen;
	private String name;

	public MaxLengthWatcher(int maxLen, EditText editText, String name) {
		this.maxLen = maxLen;
		this.name = name;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLen) {
			// Deleting here fires the watcher again, but the text is then exactly maxLen long, so
			// the toast shows once per overlong edit.
			s.delete(maxLen, s.length());
			ToastUtils.showToast(name + "最多输入" + maxLen + "位");
		}
	}
}
