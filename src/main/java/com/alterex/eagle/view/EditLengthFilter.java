/*
 * Input filter that caps a text field at mMax characters, trims typed or pasted text to the room
 * left, and shows a toast chosen by mMax and flag when no room remains.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.UIUtils;

public class EditLengthFilter implements InputFilter {

	private final int mMax;
	private Context context;
	private int flag;

	public EditLengthFilter(int max, Context context, int flag) {
		mMax = max;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Room left once the replaced range is removed; e.g. mMax 11, dest length 10 and no
		// selection give keep 1, so typing "123" keeps "1".
		int keep = mMax - (dest.length() - (dend - dstart));
		if (keep <= 0) {
			if (mMax == 20 && flag == 1) {
				UIUtils.showToastSafe(R.string.company_account_most_length);
			} else if (mMax == 20 && flag == 2) {
				UIUtils.showToastSafe(R.string.company_secret_most_length);
			} else if (mMax == 11) {
				UIUtils.showToastSafe(R.string.tell_number_count_tips);
			}
			// An empty result rejects the input, while null below accepts it unchanged.
			return "";
		} else if (keep >= end - start) {
			return null; // keep original
		} else {
			keep += start;
			// 不截断代理对
			if (Character.isHighSurrogate(source.charAt(keep - 1))) {
				--keep;
				// If the only kept char was a high surrogate, nothing fits and the input is
				// rejected.
				if (keep == start) {
					return "";
				}
			}
			return source.subSequence(start, keep);
		}
	}

	public int getMax() {
		return mMax;
	}

}
