package com.taldatec.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Keeps an account field to the characters an account name may hold: letters, digits and
 * "@_.-" (the same set as GalviTraRegister.stringFilter). Anything else typed or pasted is
 * removed at once; the cursor stays where it was.
 */
public class CharsWatcher implements TextWatcher {

	private static final Pattern NOT_ALLOWED = Pattern.compile("[^a-zA-Z0-9@_.-]");

	private final EditText mEditText;

	public CharsWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String filtered = NOT_ALLOWED.matcher(text).replaceAll("");
		// setText below fires afterTextChanged again; this early return is what ends that second
		// call, because the text is then already clean.
		if (filtered.equals(text)) {
			return;
		}
		int cursor = mEditText.getSelectionEnd();
		// getSelectionEnd gives -1 when the field has no cursor; the cursor then goes to the end.
		if (cursor < 0 || cursor > text.length()) {
			cursor = text.length();
		}
		// the cursor moves left by the characters removed in front of it
		int newCursor = NOT_ALLOWED.matcher(text.substring(0, cursor)).replaceAll("").length();
		mEditText.setText(filtered);
		// Example: "a b#c" with the cursor after the space becomes "abc" with the cursor at 2,
		// after "ab".
		mEditText.setSelection(newCursor);
	}
}
