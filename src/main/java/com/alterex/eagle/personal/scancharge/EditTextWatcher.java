/*
 * Keeps an EditText from staying empty by writing "0" in its place, moves the cursor through
 * UIUtils after each edit, and reports the text's state through refreshBtn, calling it with 1 for
 * any non-empty text other than "0".
 */
package com.alterex.eagle.personal.scancharge;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;

public class EditTextWatcher implements TextWatcher {
	private EditText mEdittext;
	public EditTextWatcher(EditText mEdittext) {
		this.mEdittext = mEdittext;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		//防止光标到符号后面
		UIUtils.moveCurseEnd(s.toString(),mEdittext);
		// setText makes afterTextChanged run again, this time with "0".
		if(StringUtils.isEmpty(s.toString())){
			mEdittext.setText("0");
		}
		//充值所需条件
		if(StringUtils.isEquals("0", s.toString(),mEdittext.getText().toString())){
			refreshBtn(0);
		}
		if(!StringUtils.isEmpty(s.toString()) && !StringUtils.isEquals("0", s.toString())){
			refreshBtn(1);
		}
	
	}
	/**
	 * Does nothing here; subclasses override it to react to the state passed in.
	 */
	protected void refreshBtn(int state) {
		
	}

}
