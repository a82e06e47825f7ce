/*
 * EditText that reports paste actions from its text context menu to registered listeners, which
 * AddYoutubeActivity uses to tell pasted URLs from typed ones. Listeners are called in the order
 * they were added and are never removed.
 */
package com.wellanex.onthego.share.create;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.ArrayList;

public class MSEditText extends AppCompatEditText {
	private ArrayList<MSEditTextListener> listeners = new ArrayList<>();

	public MSEditText(Context context) {
		super(context);
	}

	public MSEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MSEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The base handler runs first, so listeners hear about a paste after the text has been
		// inserted and its text watchers have fired.
		boolean consumed = super.onTextContextMenuItem(id);
		switch (id){
			case android.R.id.cut:
				onTextCut();
				break;
			case android.R.id.copy:
				onTextCopy();
				break;
			case android.R.id.paste:
				onTextPaste();
				break;
		}
		return consumed;
	}

	public void onTextPaste() {
		for(MSEditTextListener listener : listeners) {
			listener.onPaste();
		}
	}

	private void onTextCut() {
	}

	private void onTextCopy() {
	}


	public interface MSEditTextListener {
		public void onPaste();
	}

	public void addMonitoringListener(MSEditTextListener listener) {
		// Duplicates are not checked, so a listener added twice is called twice for each paste.
		listeners.add(listener);
	}
}
