package de.nornelin.nativ.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Ends editing when the keyboard's done or enter key is pressed: hides the keyboard, takes the
 * focus away and tells the field's listener.
 */
public class AOnEditorActionListener implements TextView.OnEditorActionListener {

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		if (actionId != EditorInfo.IME_ACTION_DONE && !enter) {
			return false;
		}
		// A hardware enter key reports both down and up; only the down press ends editing.
		if (!enter || event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			v.clearFocus();
			if (v instanceof AEditText && ((AEditText) v).tiListener != null) {
				((AEditText) v).tiListener.shouldReturn(((AEditText) v).peer);
			}
		}
		return true;
	}
}
