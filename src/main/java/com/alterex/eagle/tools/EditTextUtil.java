/*
 * Reformats the field after each change: it strips spaces and puts them back before the 4th and
 * 8th characters. The text is written back only when it differs, so the setText call runs this
 * watcher once more and then stops.
 */
package com.alterex.eagle.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a phone number as it is typed in groups of 3, 4 and 4 digits: "138 0013 8000".
 */
public class EditTextUtil implements TextWatcher {

	private EditText mEditText;

	public EditTextUtil(EditText editText) {
		this.mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replaceAll(" ", "");
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i == 3 || i == 7) {
				formatted.append(' ');
			}
			formatted.append(digits.charAt(i));
		}
		if (!formatted.toString().equals(s.toString())) {
			// Digits before the cursor stay before it after the spaces move.
			int cursor = mEditText.getSelectionEnd();
			// getSelectionEnd can be -1 or past the end, so it is clamped before counting the
			// digits left of the cursor.
			int digitsBefore = s.subSequence(0, Math.max(0, Math.min(cursor, s.length()))).toString()
					.replaceAll(" ", "").length();
			mEditText.setText(formatted.toString());
			// Example: with 5 digits before the cursor it lands at 5 + 1 = 6 in "138 0013", just
			// after "138 00". With 8 digits it lands at 10, past both spaces.
			int selection = digitsBefore + (digitsBefore > 7 ? 2 : digitsBefore > 3 ? 1 : 0);
			mEditText.setSelection(Math.min(selection, mEditText.getText().length()));
		}
	}

}
