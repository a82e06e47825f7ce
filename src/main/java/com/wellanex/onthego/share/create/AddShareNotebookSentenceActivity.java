/*
 * Screen for entering one English sentence and its translation. It is prefilled from the launching
 * intent's english and translation extras and hands them back under the same keys in a RESULT_OK
 * intent. The English field rejects non-ASCII text twice: an InputFilter strips such characters as
 * they arrive and warns, and the add action checks again before returning. The translation field
 * has no filter and may be left empty.
 */
package com.wellanex.onthego.share.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.Utils;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

public class AddShareNotebookSentenceActivity extends BaseActivity {

	@Bind(R.id.aasns_english_edittext)
	EditText englishEt;
	@Bind(R.id.aasns_translation_edittext)
	EditText translationEt;
	@Bind(R.id.aasns_information_textview)
	TextView informationTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_share_notebook_sentence);
		setTitle("");

		Intent intent = getIntent();
		String englishStr = intent.getStringExtra("english");
		// Either extra may be absent, and a null leaves its field empty below.
		String translationStr = intent.getStringExtra("translation");

		// The bound fields stay null until this call, so it must come before any of them is
		// touched.
		ButterKnife.bind(this);

		// The hint is wrapped in a span covering its whole length so it is drawn in this fixed
		// colour.
		SpannableString hintEn = new SpannableString("English phrase or sentence");
		hintEn.setSpan(new ForegroundColorSpan(Color.parseColor("#FF474747")), 0 ,hintEn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		englishEt.setHint(hintEn);
		SpannableString hintTrans = new SpannableString("Translation of the above English sentence in your native language");
		hintTrans.setSpan(new ForegroundColorSpan(Color.parseColor("#FF474747")), 0 ,hintTrans.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		translationEt.setHint(hintTrans);

		SpannableString informationStr = new SpannableString("If users choose to Send to Notebook from your post, the notebook sentences will be added automatically.");
		// The three spans colour the phrases at those offsets: 19 to 35 is "Send to Notebook", 56
		// to 74 is "notebook sentences" and 83 to 88 is "added". Any change to the sentence means
		// recounting them.
		informationStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4A90E2")), 19 ,35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		informationStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4A90E2")), 56 ,74, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		informationStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4A90E2")), 83 ,88, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		informationTv.setText(informationStr);

		// The filter keeps only a weak reference to the activity and reads the alert context
		// through it when it runs.
		final WeakReference<Context> activityRef = new WeakReference<Context>(this);
		// Drops every non-ASCII character and warns the user when something was dropped
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
									   Spanned dest, int dstart, int dend) {

				boolean allAscii = true;
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					// Char codes 0 to 127 are kept and anything else, curly quotes included, is
					// dropped. For example, pasting héllo leaves hllo and shows the alert.
					if (c < 128) {
						sb.append(c);
					} else allAscii = false;
				}
				if (!allAscii) {
					Utils.createAlert(activityRef.get(), "This field allows only English.");
				}
				// An all-ASCII edit is kept as it is (null), spans included, and a mixed one
				// loses only its non-ASCII characters.
				return allAscii ? null : sb.toString();
			}
		};

		// The filters are set before the prefilled text below, so setText with the english extra
		// also passes through this filter.
		englishEt.setFilters(new InputFilter[] { filter });

		if(englishStr != null)
		    englishEt.setText(englishStr);

        if(translationStr != null)
            translationEt.setText(translationStr);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_share_notebook_sentence, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.masns_add:
				// An empty English field blocks saving with an alert, but the translation is not
				// checked.
				if(englishEt.getText().toString().equals("")) {
					Utils.createAlert(this, "English sentences must be added.");
				} else {
					// U+2019 is swapped for a plain apostrophe only for this check. Text whose
					// only non-ASCII characters are right single quotes passes and is returned
					// with those quotes unchanged.
					if(!Charset.forName("US-ASCII").newEncoder().canEncode(englishEt.getText().toString().replace("\u2019","'"))) {
						Utils.createAlert(this, "This field allows only English.");
					} else {
						Intent intent = new Intent();
						intent.putExtra("english", englishEt.getText().toString());
						intent.putExtra("translation", translationEt.getText().toString());
						// The translation extra may be an empty string.
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				return true;
			// The up arrow acts like Back and closes without putting these extras in a result.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
