/*
 * Lets the user build a flow's list of expressions, each a form with an English question, its
 * native translation and a first answer in both languages. The expressions list and the children
 * of expressionCt stay in step: forms sit before addMoreLt, the first one alone and each later one
 * as a header plus a content view, and the remove listener's index arithmetic depends on that
 * layout. Text watchers write edits into the Expression objects and call
 * supportInvalidateOptionsMenu, so onPrepareOptionsMenu enables Next only when
 * onAvailabilityChange finds every field filled. Next rejects English text containing non-ASCII
 * characters other than listed full-width punctuation, trims the fields and runs the obscene
 * check. It then saves the flow or opens the theme chooser, and results come back through
 * onActivityResult.
 */
package com.wellanex.onthego.studyflow.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.objects.lingo.Answer;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.DotProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

public class CreateConversationActivity extends BaseActivity {

	@Bind(R.id.clef_ai_translation_imageview) ImageView aiTranslationIv;
	@Bind(R.id.clef_change_language_imageview) ImageView changeLanguageIv;
	@Bind(R.id.clef_content_textview) TextView contentTv;
	@Bind(R.id.clef_english_container) LinearLayout forEnglishCt;
	@Bind(R.id.acc_repetition_container) LinearLayout expressionCt;
    @Bind(R.id.clef_add_more_layout) RelativeLayout addMoreLt;
	
	/**
	 * The list returned by flow.getSentences(), edited in place by the watchers and written back
	 * with setSentences on Next; its order matches the order of forms in expressionCt.
	 */
	private ArrayList<Expression> expressions;
	/**
	 * Every header and content view inflated by addExpressionView; refreshExpressionView uses it
	 * to take them out of the container before rebuilding.
	 */
	private ArrayList<View> expressionViews = new ArrayList<>();
	private Studyflow flow;
	/**
	 * True in English mode: native fields are disabled and left for AI translation, the question
	 * and first-answer native watchers ignore edits, and forEnglishCt is shown.
	 */
	private boolean forEnglish;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_conversation);
        
        setTitle("ADD EXPRESSIONS");

        ButterKnife.bind(this);

        ((ImageView) findViewById(R.id.clef_add_imageview)).setColorFilter(Color.parseColor("#FF06ACEE"));

        addMoreLt.setBackgroundColor(Color.WHITE);

        // The flow extra must be present in the launch Intent, because it is dereferenced at
        // getSentences below.
        flow = getIntent().getParcelableExtra("flow");
        forEnglish = false;
        UserPref userPref = new UserPref(this);
        // Only an English base language sets forEnglish and forEnglishCt here; for any other
        // language forEnglish stays false and the container keeps its layout visibility.
        if (userPref.getBaseLanguage().equals("English")) {
	        // On the first visit the dialog asks about native English. The seen flag is stored
	        // before the dialog shows, so the dialog appears only once even if it is closed
	        // without an answer.
	        if (!userPref.isEnglishWarningSeen()) {
	        	forEnglish = true;
	        	userPref.setEnglishWarningSeen(true);
	        	String warning = "Are you an English Native Speaker?" + "\n\n" + "If not, tap \"No\" and select your native language you use in your daily life.";
	        	SpannableString spanString = new SpannableString(warning);
	        	// Bold covers characters 0 to 34, the opening question and the first line break;
	        	// the rest is normal weight.
	        	spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
	        	spanString.setSpan(new StyleSpan(Typeface.NORMAL), 35, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	View dialogView = Utils.createInfoDialog(CreateConversationActivity.this, spanString);
				final AlertDialog.Builder builder = new AlertDialog.Builder(CreateConversationActivity.this);
				builder.setView(dialogView);
				final Context con = CreateConversationActivity.this;
				final AlertDialog dialog = builder.create();
				dialog.show();
				Button cancelButton = (Button) dialogView.findViewById(R.id.dai_cancel_button);
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setText("No");
				// No opens the language chooser with request code 1; onActivityResult then
				// recomputes forEnglish from the newly stored language and rebuilds the forms.
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(con, ChooseBaseLanguageActivity.class);
			    		intent.putExtra("type", Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE);
			    		startActivityForResult(intent, 1);
					}
				});
				(dialogView.findViewById(R.id.dai_vertical_border)).setVisibility(View.VISIBLE);
				Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
				okButton.setText("Yes");
				// Yes only dismisses, keeping forEnglish true.
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	        } else {
	        	forEnglish = true;
	        }
	        forEnglishCt.setVisibility(forEnglish ? View.VISIBLE : View.GONE);
        }

        expressions = flow.getSentences();
        // An empty flow starts with one blank expression so there is always a form; otherwise
        // forms are built for the stored expressions.
        if (expressions.size() == 0) addExpression();
        else refreshExpressionView();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu disables item 0 of this menu when any expression is incomplete.
		getMenuInflater().inflate(R.menu.menu_lingo_next, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mln_next:
			// The pattern matches a single non-ASCII character, and find() reports only the first
			// one in the text.
			Pattern p = Pattern.compile("[^\\p{ASCII}]");
			
			// Only full-width punctuation is tolerated (and stripped) in the English fields
			for (Expression e : expressions) {
				// Example: for "Hello！" the first match is "！", which is in the tolerated list, so
				// every "！" is removed and the text is trimmed to "Hello". For "café" the match
				// "é" is not listed, so the alert stops the whole action. Expressions handled
				// before a rejected one keep their trimmed text.
				Matcher m = p.matcher(e.getExpression());
				if (m.find()) {
					if (!Arrays.asList(new String[] { "＂", "”", "！", "＇", "，", "．", "／", "：", "；", "？" }).contains(m.group())) {
						Utils.createAlert(this, "Please enter only English in the English text field.");
						return super.onOptionsItemSelected(item);
					} else {
						e.setExpression(e.getExpression().replaceAll(m.group(), "").trim());	
						e.setNativeExpression(e.getNativeExpression().trim());
					}
				} else {
					e.setExpression(e.getExpression().trim());	
					e.setNativeExpression(e.getNativeExpression().trim());
				}
				
				
				// The same check and trimming apply to the English text of answer index 0 only;
				// other answers are not touched here.
				m = p.matcher(e.getAnswers().get(0).getEnglish());
				if (m.find()) {
					if (!Arrays.asList(new String[] { "＂", "”", "！", "＇", "，", "．", "／", "：", "；", "？" }).contains(m.group())) {
						Utils.createAlert(this, "Please enter only English in the English text field.");
						return super.onOptionsItemSelected(item);
					} else {
						String answer = e.getAnswers().get(0).getEnglish().replaceAll(m.group(), "").trim();
				        e.getAnswers().get(0).setEnglish(answer);
						e.getAnswers().get(0).setNativeAnswer(e.getAnswers().get(0).getNativeAnswer().trim());
					}
				} else {
					e.getAnswers().get(0).setEnglish(e.getAnswers().get(0).getEnglish().trim());
					e.getAnswers().get(0).setNativeAnswer(e.getAnswers().get(0).getNativeAnswer().trim());
				}
			}
			final ProgressDialog dialog;
			// Only a shared flow with id -1 is saved directly below, so only that path shows the
			// loading dialog. Elsewhere dialog is null, which is why every dismiss is
			// null-checked.
			if (flow.isShared() && flow.getId() == -1) {
				dialog = new ProgressDialog(CreateConversationActivity.this);
				// Cancelling with the back key finishes the activity; touches outside the dialog
				// are disabled below.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				dialog.show();
				// The transparent window background leaves only the animated GIF visible.
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			    GifImageView gifImageView = new GifImageView(CreateConversationActivity.this);
			    gifImageView.setImageResource(R.drawable.whiteboard_loading);
			    gifImageView.setMaxWidth(Utils.dpToPx2(CreateConversationActivity.this, 40));
			    gifImageView.setMaxHeight(Utils.dpToPx2(CreateConversationActivity.this, 40));
			    gifImageView.setAdjustViewBounds(true);
			    dialog.setContentView(gifImageView);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
			} else {
				dialog = null;
			}
			final Context con = this;
			// The edited list is written back before the check and the save read the flow.
			flow.setSentences(expressions);
			// Callback outcomes: a network error shows the error banner. Objectionable content
			// shows an alert and keeps the user here. Otherwise the flow is either saved or handed
			// to the theme chooser.
			flow.obsceneCheck(CreateConversationActivity.this, new Studyflow.StudyflowProcessListener() {
				
				@Override
				public void onDone(boolean obscene, boolean error) {
					if (error) {
						if (dialog != null) dialog.dismiss();
						showNetworkError();
					} else {
						hideNetworkError();
						if (obscene) {
							if (dialog != null) dialog.dismiss();
							Utils.createAlert(con, "Objectional content is included in your expression. Please erase it and try again.");
						} else {
							if (flow.isShared() && flow.getId() == -1) {
								// A shared new flow is saved with its title copied into the
								// comment, level 0 and not public. On success, result code 1 goes
								// back to the caller, the same code the theme-chooser path passes
								// on in onActivityResult.
								flow.setComment(flow.getTitle());
								flow.setLevel(0);
								flow.setPublic(false);
								flow.save(con, new Studyflow.StudyflowProcessListener() {
									
									@Override
									public void onDone(boolean success, boolean error) {
										if (dialog != null) dialog.dismiss();
										if (error) {
											showNetworkError();
										} else {
											if (success) {
												Intent returnIntent = new Intent();
												setResult(1, returnIntent); 
												finish();										
											}
										}
									}
								});
							} else {
								if (dialog != null) dialog.dismiss();
								Intent intent = new Intent(con, ChooseThemeActivity.class);
								intent.putExtra("flow", flow);
								intent.putExtra("type", Constants.ThemeChooseType.STUDYFLOW_THEME);
								// edit is true when the flow already has an id other than -1.
								intent.putExtra("edit", flow.getId() != -1);
								startActivityForResult(intent, 0);
							}
						}
					}
				}
			});
		}

		// Every item, including Next after its asynchronous check has started, falls through to
		// the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 0 is never re-enabled here. Each supportInvalidateOptionsMenu call makes the
		// framework recreate the menu, after which this check runs again.
		if (!onAvailabilityChange()) menu.getItem(0).setEnabled(false);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the language chooser and request 0 is the theme chooser.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				forEnglish = new UserPref(this).getBaseLanguage().equals("English");
				refreshExpressionView();
			}
		}
		else if (requestCode == 0) {
			// Result code 1 from the theme chooser is passed on to this activity's caller with its
			// data, and then this screen closes.
			if (resultCode == 1) {
				setResult(1, data);
				finish();
			} else if (resultCode == Activity.RESULT_OK) {
				// RESULT_OK re-reads the flow from this activity's launch Intent, replacing the
				// instance that was passed to the chooser; the expressions list is not reloaded.
				flow = getIntent().getParcelableExtra("flow");
			}
		}
	}
	
	/**
	 * Returns true when every expression has a non-empty English question and a non-empty
	 * first-answer English text. Unless the stored base language is English, it also needs a
	 * non-empty native question and native first answer. An empty list gives true. It reads the
	 * stored preference on each check rather than the forEnglish field.
	 */
	private boolean onAvailabilityChange() {
		for (Expression e : expressions) {
			if (e.getExpression().equals("") ||
					e.getAnswers().get(0).getEnglish().equals("") ||
					(!new UserPref(this).getBaseLanguage().equals("English") && (e.getNativeExpression().equals("") || e.getAnswers().get(0).getNativeAnswer().equals("")))) {
				return false;
			}
		}
		return true;
	}
	
	@OnClick(R.id.clef_add_container)
	void onAddClick() {
		// Moving focus to the container first takes it off any edit field before the new form is
		// inserted.
		expressionCt.requestFocus();
		addExpression();
	}
	
	@OnClick(R.id.clef_change_language_imageview)
	void onChangeLanguage() {
		expressionCt.requestFocus();
		Intent intent = new Intent(this, ChooseBaseLanguageActivity.class);
		intent.putExtra("type", Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * New expressions go to the end of the list, which matches addExpressionView placing each form
	 * just before addMoreLt.
	 */
	private void addExpression() {
		Expression e = new Expression();
		expressions.add(e);
		addExpressionView(e);
	}
	
	private void addExpressionView(Expression expression) {
		// Forms are inserted just before addMoreLt, keeping it last. With only addMoreLt present
		// (child count 1), no header is added. Example: the first call puts content at 0, and the
		// second puts a header at 1 and content at 2.
		int position = expressionCt.indexOfChild(addMoreLt);
		LayoutInflater inflater = LayoutInflater.from(this);
		if (expressionCt.getChildCount() > 1) {
			View header = inflater.inflate(R.layout.container_lingo_expression_header, expressionCt, false);
			header.setBackgroundColor(Color.WHITE);
			((ImageView) header.findViewById(R.id.cleh_remove_imageview)).setColorFilter(Color.parseColor("#FF5F5E5F"));
			expressionCt.addView(header, position);
			position ++;
			// The remove listener holds the Expression itself, not a position, and looks up its
			// index when tapped.
			header.findViewById(R.id.cleh_remove_imageview).setOnClickListener(new OnRemoveNoteClickListener(this, expression));
			expressionViews.add(header);
		}

		View v = inflater.inflate(R.layout.container_lingo_expression, expressionCt, false);
		expressionCt.addView(v, position);
		expressionViews.add(v);
		final EditText questionEt = ((EditText) v.findViewById(R.id.cle_question_english_edittext));
		// Watchers are attached before setText, so stored text passes through them on load; the
		// English filter, for example, turns a stored line break into a space and writes it back
		// to the expression.
		questionEt.addTextChangedListener(new OnQuestionEditTextChangeWatcher(this, questionEt, expression));
		questionEt.setHint("Question in English");
		questionEt.setText(expression.getExpression());
		EditText questionNativeEt = ((EditText) v.findViewById(R.id.cle_question_native_edittext));
		questionNativeEt.addTextChangedListener(new OnTranslationEditTextChangeWatcher(this, expression));
		questionNativeEt.setHint("Translation in your language");
		questionNativeEt.setText(expression.getNativeExpression());
		EditText firstAnswerEt = ((EditText) v.findViewById(R.id.cle_first_answer_english_edittext));
		firstAnswerEt.addTextChangedListener(new OnFirstAnswerEnglishEditTextChangeWatcher(this, firstAnswerEt, expression));
		firstAnswerEt.setText(expression.getAnswers().get(0).getEnglish());
		EditText firstAnswerNativeEt = ((EditText) v.findViewById(R.id.cle_first_answer_native_edittext));
		firstAnswerNativeEt.addTextChangedListener(new OnFirstAnswerNativeEditTextChangeWatcher(this, expression));
		firstAnswerNativeEt.setText(expression.getAnswers().get(0).getNativeAnswer());
		DotProgressView questionProgress = (DotProgressView) v.findViewById(R.id.cle_question_progress);
		ImageView questionTranslateIv = (ImageView) v.findViewById(R.id.cle_question_translate_imageview);
		DotProgressView firstAnswerProgress = (DotProgressView) v.findViewById(R.id.cle_first_answer_progress);
		ImageView firstAnswerTranslateIv = (ImageView) v.findViewById(R.id.cle_first_answer_translate_imageview);
		DotProgressView secondAnswerProgress = (DotProgressView) v.findViewById(R.id.cle_second_answer_progress);
		ImageView secondAnswerTranslateIv = (ImageView) v.findViewById(R.id.cle_second_answer_translate_imageview);
		questionTranslateIv.setOnClickListener(new OnQuestionTranslationClickListener(this, expression, questionProgress, questionNativeEt));
		firstAnswerTranslateIv.setOnClickListener(new OnFirstAnswerTranslationClickListener(this, expression, firstAnswerProgress, firstAnswerNativeEt));
		// In English mode the native fields become read-only placeholders for AI translation and
		// the manual translate icons are hidden; otherwise the fields are editable and the icons
		// are shown.
		if (forEnglish) {
			questionNativeEt.setHint("AI Translation will be added here.");
			questionNativeEt.setEnabled(false);
			questionNativeEt.setAlpha(0.5f);
			questionTranslateIv.setVisibility(View.GONE);
			firstAnswerNativeEt.setHint("Answer: AI Translation");
			firstAnswerNativeEt.setEnabled(false);
			firstAnswerNativeEt.setAlpha(0.5f);
			firstAnswerTranslateIv.setVisibility(View.GONE);
			secondAnswerTranslateIv.setVisibility(View.GONE);
		} else {
			questionNativeEt.setHint("Question in your language");
			questionNativeEt.setEnabled(true);
			questionNativeEt.setAlpha(1f);
			questionTranslateIv.setVisibility(View.VISIBLE);
			firstAnswerNativeEt.setHint("Answer in your language");
			firstAnswerNativeEt.setEnabled(true);
			firstAnswerNativeEt.setAlpha(1f);
			firstAnswerTranslateIv.setVisibility(View.VISIBLE);
			secondAnswerTranslateIv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes every view recorded in expressionViews, then inflates the forms again in list order,
	 * so headers, indices and the forEnglish mode match the current state after the base language
	 * changes.
	 */
	private void refreshExpressionView() {
		for (View v : expressionViews) {
			expressionCt.removeView(v);
		}
		for (Expression e : expressions) {
			addExpressionView(e);
		}
		forEnglishCt.setVisibility(forEnglish ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Deletes one expression's header and content views and its entry in the model list.
	 */
	class OnRemoveNoteClickListener implements View.OnClickListener {
		
		private Expression expression;
		private CreateConversationActivity activity;
		
		public OnRemoveNoteClickListener(CreateConversationActivity activity, Expression expression) {
			this.activity = activity;
			this.expression = expression;
		}

		@Override
		public void onClick(View v) {
			// Every expression after the first occupies a header view and a content view
			int index = 0;
			for (int i=0;i<activity.expressions.size();i++) {
				Expression sentence = activity.expressions.get(i);
				// This is a reference comparison, so two expressions with identical text are still
				// told apart.
				if (sentence == expression) {
					// For list position i (at least 1, since only later expressions have a
					// header), the header sits at child 2i-1 and the content at 2i. Example: i = 2
					// gives index 3.
					index = i * 2 - 1;
					break;
				}
			}
			
			// The first removal shifts the content view down into the same index, so removing that
			// index twice drops both the header and the content.
			activity.expressionCt.removeViewAt(index);
			activity.expressionCt.removeViewAt(index);
			
			// (index + 1) / 2 maps back to i; for example, (3 + 1) / 2 = 2.
			activity.expressions.remove((index + 1) / 2);
			// Next availability is recomputed, since the removed expression may have been the only
			// incomplete one.
			activity.supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Manual translation of the second answer (answers index 1) into its native field.
	 */
	class OnSecondAnswerTranslationClickListener implements View.OnClickListener {
		
		private Expression expression;
		private CreateConversationActivity activity;
		private DotProgressView secondAnswerProgress;
		private EditText secondAnswerNativeEt;
		
		public OnSecondAnswerTranslationClickListener(CreateConversationActivity activity, Expression expression, DotProgressView secondAnswerProgress, EditText secondAnswerNativeEt) {
			this.activity = activity;
			this.expression = expression;
			this.secondAnswerProgress = secondAnswerProgress;
			this.secondAnswerNativeEt = secondAnswerNativeEt;
		}

		@Override
		public void onClick(View v) {
			// The started flag tells the delayed check in
			// OnSecondAnswerEnglishEditTextFocusChangeListener that a request is already running.
			expression.setSecondAnswerTranslationStarted(true);
			secondAnswerProgress.setVisibility(View.VISIBLE);
    		secondAnswerProgress.animateProgress();
    		// The old native text is kept so it can be restored if the request fails; the field is
    		// cleared so the result can simply be appended.
    		final String previousNative = secondAnswerNativeEt.getText().toString();
    		secondAnswerNativeEt.setText("");
    		// Marking the answer edited makes the native field's focus listener translate again on
    		// its next focus.
    		expression.getAnswers().get(1).setEditted(true);
    		expression.getAnswers().get(1).translateAnswer(activity, new Answer.OnAnswerProcessListener() {
				
				@Override
				public void onDone(boolean success, boolean error) {
					expression.setSecondAnswerTranslationStarted(false);
					if (error) {
						secondAnswerProgress.setVisibility(View.GONE);
						secondAnswerNativeEt.setText(previousNative);
						activity.showNetworkError();
					} else {
						activity.hideNetworkError();
						if (success) {
							secondAnswerProgress.setVisibility(View.GONE);
							// The append is queued on a Handler created inside onDone. The menu is
							// then invalidated because the native answer counts toward
							// availability.
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									secondAnswerNativeEt.append(expression.getAnswers().get(1).getNativeAnswer());
									activity.supportInvalidateOptionsMenu();
								}
							});
						}
					}
				}
			});
		}
		
	}
	
	/**
	 * Auto-translation of the second answer when its native field gains focus.
	 */
	class OnSecondAnswerNativeEditTextFocusChangeListener implements View.OnFocusChangeListener {
		
		private Expression expression;
		private CreateConversationActivity activity;
		private DotProgressView secondAnswerProgress;
		private EditText secondAnswerNativeEt;
		
		public OnSecondAnswerNativeEditTextFocusChangeListener(CreateConversationActivity activity, Expression expression, DotProgressView secondAnswerProgress, EditText secondAnswerNativeEt) {
			this.activity = activity;
			this.expression = expression;
			this.secondAnswerProgress = secondAnswerProgress;
			this.secondAnswerNativeEt = secondAnswerNativeEt;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Answer answer = expression.getAnswers().get(1);
			// && binds tighter than ||, so translation runs outside English mode when the answer
			// was marked edited, or when the native text is empty while the English text is not.
			// Example: English "Yes" with native "" translates, while both empty does nothing.
			if (hasFocus && !activity.forEnglish && (answer.isEditted() || answer.getNativeAnswer().equals("") && !answer.getEnglish().equals(""))) {
				expression.setSecondAnswerTranslationStarted(true);
				secondAnswerProgress.setVisibility(View.VISIBLE);
				secondAnswerProgress.animateProgress();
				// Unlike the click listener, this path does not save the previous native text, so
				// a failed request leaves the field empty.
				secondAnswerNativeEt.setText("");
	    		expression.getAnswers().get(1).translateAnswer(activity, new Answer.OnAnswerProcessListener() {
					
					@Override
					public void onDone(boolean success, boolean error) {
						expression.setSecondAnswerTranslationStarted(false);
						if (error) {
							activity.showNetworkError();
						} else {
							activity.hideNetworkError();
							if (success) {
								secondAnswerProgress.setVisibility(View.GONE);
								new Handler().post(new Runnable() {
	
									@Override
									public void run() {
										secondAnswerNativeEt.append(expression.getAnswers().get(1).getNativeAnswer());
										activity.supportInvalidateOptionsMenu();
									}
								});
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Copies the second answer's native field text into the model.
	 */
	class OnSecondAnswerNativeEditTextChangeWatcher implements TextWatcher {

		private Expression expression;
		private CreateConversationActivity activity;

		public OnSecondAnswerNativeEditTextChangeWatcher(CreateConversationActivity activity, Expression expression) {
			this.activity = activity;
			this.expression = expression;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable editable) {
			// Writes only when forEnglish is true, the opposite condition from the question and
			// first-answer native watchers.
			if (activity.forEnglish) {
				String msg = editable.toString();
				expression.getAnswers().get(1).setNativeAnswer(msg);
				activity.supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Fallback translation when the second answer's English field loses focus while its native
	 * text is still empty.
	 */
	class OnSecondAnswerEnglishEditTextFocusChangeListener implements View.OnFocusChangeListener {
		
		private Expression expression;
		private CreateConversationActivity activity;
		private DotProgressView secondAnswerProgress;
		private EditText secondAnswerNativeEt;
		
		public OnSecondAnswerEnglishEditTextFocusChangeListener(CreateConversationActivity activity, Expression expression, DotProgressView secondAnswerProgress, EditText secondAnswerNativeEt) {
			this.activity = activity;
			this.expression = expression;
			this.secondAnswerProgress = secondAnswerProgress;
			this.secondAnswerNativeEt = secondAnswerNativeEt;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Reads forEnglish from the enclosing activity instance rather than from the activity
			// field.
			if (!hasFocus && !CreateConversationActivity.this.forEnglish && expression.getAnswers().get(1).getNativeAnswer().equals("")) {
	    		// The 150 ms delay lets a translate-icon tap that caused the focus loss set the
	    		// started flag first. If it did, the runnable does nothing, so only one request
	    		// goes out. This path never sets the flag itself.
	    		new Handler().postDelayed(new Runnable() {

	    			@Override
	    			public void run() {
	    				if (!expression.isSecondAnswerTranslationStarted()) {
	    					secondAnswerProgress.setVisibility(View.VISIBLE);
	    					secondAnswerProgress.animateProgress();
	    					secondAnswerNativeEt.setText("");
	    					expression.getAnswers().get(1).translateAnswer(activity, new Answer.OnAnswerProcessListener() {

	    						@Override
	    						public void onDone(boolean success, boolean error) {
	    							if (error) {
	    								activity.showNetworkError();
	    							} else {
	    								activity.hideNetworkError();
	    								if (success) {
	    									secondAnswerProgress.setVisibility(View.GONE);
	    									new Handler().post(new Runnable() {

	    										@Override
	    										public void run() {
	    											secondAnswerNativeEt.append(expression.getAnswers().get(1).getNativeAnswer());
	    											activity.supportInvalidateOptionsMenu();
	    										}
	    									});
	    								}
	    							}
	    						}
	    					});						
	    				}
	    			}
	    		}, 150);
			}
		}
	}
	
	/**
	 * Keeps the second answer's English text to ASCII on one line with single spaces, rewriting
	 * the field when anything had to change.
	 */
	class OnSecondAnswerEnglishEditTextChangeWatcher implements TextWatcher {

		/**
		 * trigger marks that the next afterTextChanged is the echo of this watcher's own setText;
		 * cursorPosition is the selection start taken just before that setText.
		 */
		private boolean trigger = false;
		private int cursorPosition = 0;
		private EditText secondAnswerEt;
		private Expression expression;
		private CreateConversationActivity activity;

		public OnSecondAnswerEnglishEditTextChangeWatcher(CreateConversationActivity activity, EditText secondAnswerEt, Expression expression) {
			this.activity = activity;
			this.secondAnswerEt = secondAnswerEt;
			this.expression = expression;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable editable) {
			// Second pass after our own setText: only restore the cursor
			if (trigger) {
				// Posted so the selection is set on a later pass of the view's message queue,
				// after setText has finished.
				secondAnswerEt.post(new Runnable() {

					@Override
					public void run() {
						// A cursor inside the new text is restored; one at or past its end moves
						// to the end. Example: typing "é" after "caf" leaves the cursor at 4, the
						// cleaned "caf" has length 3, so the cursor goes to 3.
						if (cursorPosition < secondAnswerEt.getText().length()) {
							try {
								secondAnswerEt.setSelection(cursorPosition);
							} catch (Exception e) {
								Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, secondAnswerEt.getText().toString(), e.toString()));
							}
						} else if (secondAnswerEt.getText().length() > 0) {
							try {
								secondAnswerEt.setSelection(secondAnswerEt.getText().length());
							} catch (Exception e) {
								Crashlytics.log(String.format("Selection msg: %s, error: %s", secondAnswerEt.getText().toString(), e.toString()));
							}
						}
					}
				});
				// The echo pass writes nothing to the model, since the cleaned value was already
				// stored on the first pass.
				trigger = false;
				return;
			}
			// Character-style spans are dropped without setting trigger, so styling alone never
			// forces a rewrite.
			for (Object span: editable.getSpans(0, editable.length(), Object.class)) {
				if(span instanceof CharacterStyle) {
					editable.removeSpan(span);
				}
			}
			StringBuilder sb = new StringBuilder();
			String msg = editable.toString();
			for (int i=0;i<msg.length();i++) {
				char c = editable.charAt(i);
				// Characters with code 128 and above are dropped, leaving only ASCII.
				if (c >= 128) {
					trigger = true;
					continue;
				}
				sb.append(c);
			}
			msg = sb.toString();

			if (msg.contains("\n")) {
				trigger = true;
				msg = msg.replaceAll("\n", " ");						
			}

			if (msg.contains("\r")) {
				trigger = true;
				msg = msg.replaceAll("\r", " ");						
			}
			// Runs of spaces shrink step by step: three spaces become two, then one.
			while (msg.contains("  ")) {
				trigger = true;
				msg = msg.replaceAll(" {2}", " ");						
			}

			// The cleaned text is stored before any rewrite, and Next availability is recomputed.
			expression.getAnswers().get(1).setEnglish(msg);
			activity.supportInvalidateOptionsMenu();
			
			// Rewriting the field re-enters afterTextChanged with trigger true. Example: "a\n\nb"
			// becomes "a  b", then "a b", and is written back.
			if (trigger) {
				cursorPosition = secondAnswerEt.getSelectionStart();
				secondAnswerEt.setText(msg);
			}
		}
	}
	
	/**
	 * Manual translation of the first answer (answers index 0); same flow as the second-answer
	 * click listener.
	 */
	class OnFirstAnswerTranslationClickListener implements View.OnClickListener {
		
		private Expression expression;
		private CreateConversationActivity activity;
		private DotProgressView firstAnswerProgress;
		private EditText firstAnswerNativeEt;
		
		public OnFirstAnswerTranslationClickListener(CreateConversationActivity activity, Expression expression, DotProgressView firstAnswerProgress, EditText firstAnswerNativeEt) {
			this.activity = activity;
			this.expression = expression;
			this.firstAnswerProgress = firstAnswerProgress;
			this.firstAnswerNativeEt = firstAnswerNativeEt;
		}

		@Override
		public void onClick(View v) {
			expression.setFirstAnswerTranslationStarted(true);
			firstAnswerProgress.setVisibility(View.VISIBLE);
    		firstAnswerProgress.animateProgress();
    		final String previousNative = firstAnswerNativeEt.getText().toString();
    		firstAnswerNativeEt.setText("");
    		// Marks answer 0 edited so its native field's focus listener translates again.
    		expression.getAnswers().get(0).setEditted(true);
    		expression.getAnswers().get(0).translateAnswer(activity, new Answer.OnAnswerProcessListener() {
				
				@Override
				public void onDone(boolean success, boolean error) {
					expression.setFirstAnswerTranslationStarted(false);
					if (error) {
						firstAnswerProgress.setVisibility(View.GONE);
						firstAnswerNativeEt.setText(previousNative);
						activity.showNetworkError();
					} else {
						activity.hideNetworkError();
						if (success) {
							firstAnswerProgress.setVisibility(View.GONE);
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									firstAnswerNativeEt.append(expression.getAnswers().get(0).getNativeAnswer());
									activity.supportInvalidateOptionsMenu();
								}
							});
						}
					}
				}
			});
		}
		
	}
	
	/**
	 * Auto-translation of the first answer when its native field gains focus, under the same
	 * condition as the second-answer version.
	 */
	class OnFirstAnswerNativeEditTextFocusChangeListener implements View.OnFocusChangeListener {
		
		private Expression expression;
		private CreateConversationActivity activity;
		private DotProgressView firstAnswerProgress;
		private EditText firstAnswerNativeEt;
		
		public OnFirstAnswerNativeEditTextFocusChangeListener(CreateConversationActivity activity, Expression expression, DotProgressView firstAnswerProgress, EditText firstAnswerNativeEt) {
			this.activity = activity;
			this.expression = expression;
			this.firstAnswerProgress = firstAnswerProgress;
			this.firstAnswerNativeEt = firstAnswerNativeEt;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Answer answer = expression.getAnswers().get(0);
			if (hasFocus && !activity.forEnglish && (answer.isEditted() || answer.getNativeAnswer().equals("") && !answer.getEnglish().equals(""))) {
				expression.setFirstAnswerTranslationStarted(true);
				firstAnswerProgress.setVisibility(View.VISIBLE);
				firstAnswerProgress.animateProgress();
				firstAnswerNativeEt.setText("");
	    		expression.getAnswers().get(0).translateAnswer(activity, new Answer.OnAnswerProcessListener() {
					
					@Override
					public void onDone(boolean success, boolean error) {
						expression.setFirstAnswerTranslationStarted(false);
						if (error) {
							activity.showNetworkError();
						} else {
							activity.hideNetworkError();
							if (success) {
								firstAnswerProgress.setVisibility(View.GONE);
								new Handler().post(new Runnable() {
	
									@Override
									public void run() {
										firstAnswerNativeEt.append(expression.getAnswers().get(0).getNativeAnswer());
										activity.supportInvalidateOptionsMenu();
									}
								});
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Attached to the first answer's native field in addExpressionView.
	 */
	class OnFirstAnswerNativeEditTextChangeWatcher implements TextWatcher {

		private Expression expression;
		private CreateConversationActivity activity;

		public OnFirstAnswerNativeEditTextChangeWatcher(CreateConversationActivity activity, Expression expression) {
			this.activity = activity;
			this.expression = expression;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable editable) {
			// Writes only outside English mode; in English mode addExpressionView disables the
			// field, and its text stays out of the model.
			if (!activity.forEnglish) {
				String msg = editable.toString();
				expression.getAnswers().get(0).setNativeAnswer(msg);
				activity.supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Delayed fallback translation when the first answer's English field loses focus, skipped if
	 * the click listener has already started a translation within 150 ms.
	 */
	class OnFirstAnswerEnglishFocusChangeListener implements View.OnFocusChangeListener {
		
		private Expression expression;
		private CreateConversationActivity activity;
		private DotProgressView firstAnswerProgress;
		private EditText firstAnswerNativeEt;
		
		public OnFirstAnswerEnglishFocusChangeListener(CreateConversationActivity activity, Expression expression, DotProgressView firstAnswerProgress, EditText firstAnswerNativeEt) {
			this.activity = activity;
			this.expression = expression;
			this.firstAnswerProgress = firstAnswerProgress;
			this.firstAnswerNativeEt = firstAnswerNativeEt;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus && !activity.forEnglish && expression.getAnswers().get(0).getNativeAnswer().equals("")) {
	    		new Handler().postDelayed(new Runnable() {

	    			@Override
	    			public void run() {
	    				if (!expression.isFirstAnswerTranslationStarted()) {
	    					firstAnswerProgress.setVisibility(View.VISIBLE);
	    					firstAnswerProgress.animateProgress();
	    					firstAnswerNativeEt.setText("");
	    					expression.getAnswers().get(0).translateAnswer(activity, new Answer.OnAnswerProcessListener() {

	    						@Override
	    						public void onDone(boolean success, boolean error) {
	    							if (error) {
	    								activity.showNetworkError();
	    							} else {
	    								activity.hideNetworkError();
	    								if (success) {
	    									firstAnswerProgress.setVisibility(View.GONE);
	    									new Handler().post(new Runnable() {

	    										@Override
	    										public void run() {
	    											firstAnswerNativeEt.append(expression.getAnswers().get(0).getNativeAnswer());
	    											activity.supportInvalidateOptionsMenu();
	    										}
	    									});
	    								}
	    							}
	    						}
	    					});
	    				}
	    			}
	    		}, 150);
			}
		}
	}
	
	/**
	 * Same two-pass ASCII cleanup as the second-answer English watcher, storing into answer 0;
	 * addExpressionView attaches it to the first-answer English field.
	 */
	class OnFirstAnswerEnglishEditTextChangeWatcher implements TextWatcher {

		private boolean trigger = false;
		private int cursorPosition = 0;
		private EditText firstAnswerEt;
		private Expression expression;
		private CreateConversationActivity activity;

		public OnFirstAnswerEnglishEditTextChangeWatcher(CreateConversationActivity activity, EditText firstAnswerEt, Expression expression) {
			this.activity = activity;
			this.firstAnswerEt = firstAnswerEt;
			this.expression = expression;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable editable) {
			// Second pass after our own setText: only restore the cursor
			if (trigger) {
				firstAnswerEt.post(new Runnable() {

					@Override
					public void run() {
						if (cursorPosition < firstAnswerEt.getText().length()) {
							try {
								firstAnswerEt.setSelection(cursorPosition);
							} catch (Exception e) {
								Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, firstAnswerEt.getText().toString(), e.toString()));
							}
						} else if (firstAnswerEt.getText().length() > 0) {
							try {
								firstAnswerEt.setSelection(firstAnswerEt.getText().length());
							} catch (Exception e) {
								Crashlytics.log(String.format("Selection msg: %s, error: %s", firstAnswerEt.getText().toString(), e.toString()));
							}
						}
					}
				});
				trigger = false;
				return;
			}
			for (Object span: editable.getSpans(0, editable.length(), Object.class)) {
				if(span instanceof CharacterStyle) {
					editable.removeSpan(span);
				}
			}
			StringBuilder sb = new StringBuilder();
			String msg = editable.toString();
			for (int i=0;i<msg.length();i++) {
				char c = editable.charAt(i);
				if (c >= 128) {
					trigger = true;
					continue;
				}
				sb.append(c);
			}
			msg = sb.toString();

			if (msg.contains("\n")) {
				trigger = true;
				msg = msg.replaceAll("\n", " ");						
			}

			if (msg.contains("\r")) {
				trigger = true;
				msg = msg.replaceAll("\r", " ");						
			}
			while (msg.contains("  ")) {
				trigger = true;
				msg = msg.replaceAll(" {2}", " ");						
			}

			expression.getAnswers().get(0).setEnglish(msg);
			activity.supportInvalidateOptionsMenu();
			
			if (trigger) {
				cursorPosition = firstAnswerEt.getSelectionStart();
				firstAnswerEt.setText(msg);
			}
		}
	}
	
	/**
	 * Manual translation of the question into its native field through translateExpression.
	 */
	class OnQuestionTranslationClickListener implements View.OnClickListener {
		
		private Expression expression;
		private CreateConversationActivity activity;
		private DotProgressView questionProgress;
		private EditText questionNativeEt;
		
		public OnQuestionTranslationClickListener(CreateConversationActivity activity, Expression expression, DotProgressView questionProgress, EditText questionNativeEt) {
			this.activity = activity;
			this.expression = expression;
			this.questionProgress = questionProgress;
			this.questionNativeEt = questionNativeEt;
		}

		@Override
		public void onClick(View v) {
			expression.setQuestionTranslationStarted(true);
			questionProgress.setVisibility(View.VISIBLE);
    		questionProgress.animateProgress();
    		final String previousNative = questionNativeEt.getText().toString();
    		questionNativeEt.setText("");
    		// Marks the expression edited so the native field's focus listener translates again on
    		// its next focus.
    		expression.setEditted(true);
    		expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
				
				@Override
				public void onDone(boolean success, boolean error) {
					expression.setQuestionTranslationStarted(false);
					if (error) {
						questionProgress.setVisibility(View.GONE);
						questionNativeEt.setText(previousNative);
						activity.showNetworkError();
					} else {
						activity.hideNetworkError();
						if (success) {
							questionProgress.setVisibility(View.GONE);
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									questionNativeEt.append(expression.getNativeExpression());
									activity.supportInvalidateOptionsMenu();
								}
							});
						}
					}
				}
			});
		}
		
	}
	
	/**
	 * Auto-translation of the question when its native field gains focus, if the expression is
	 * marked edited or has English text without a native one.
	 */
	class OnTranslationEditTextFocusChangeListener implements View.OnFocusChangeListener {
		
		private Expression expression;
		private CreateConversationActivity activity;
		private DotProgressView questionProgress;
		private EditText questionNativeEt;
		
		public OnTranslationEditTextFocusChangeListener(CreateConversationActivity activity, Expression expression, DotProgressView questionProgress, EditText questionNativeEt) {
			this.activity = activity;
			this.expression = expression;
			this.questionProgress = questionProgress;
			this.questionNativeEt = questionNativeEt;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !activity.forEnglish && (expression.isEditted() || expression.getNativeExpression().equals("") && !expression.getExpression().equals(""))) {
				expression.setQuestionTranslationStarted(true);
				questionProgress.setVisibility(View.VISIBLE);
	    		questionProgress.animateProgress();
	    		questionNativeEt.setText("");
	    		expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
					
					@Override
					public void onDone(boolean success, boolean error) {
						expression.setQuestionTranslationStarted(false);
						if (error) {
							activity.showNetworkError();
						} else {
							activity.hideNetworkError();
							if (success) {
								questionProgress.setVisibility(View.GONE);
								new Handler().post(new Runnable() {

									@Override
									public void run() {
										questionNativeEt.append(expression.getNativeExpression());
										activity.supportInvalidateOptionsMenu();
									}
								});
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Attached to the question's native field; keeps the model's native expression in step outside
	 * English mode.
	 */
	class OnTranslationEditTextChangeWatcher implements TextWatcher {

		private Expression expression;
		private CreateConversationActivity activity;

		public OnTranslationEditTextChangeWatcher(CreateConversationActivity activity, Expression expression) {
			this.activity = activity;
			this.expression = expression;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable editable) {
			if (!activity.forEnglish) {
				String msg = editable.toString();
				expression.setNativeExpression(msg);
				activity.supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Delayed fallback translation of the question when its English field loses focus with no
	 * native text yet.
	 */
	class OnQuestionEditTextFocusChangeListener implements View.OnFocusChangeListener {
		
		private Expression expression;
		private CreateConversationActivity activity;
		private DotProgressView questionProgress;
		private EditText questionNativeEt;
		
		public OnQuestionEditTextFocusChangeListener(CreateConversationActivity activity, Expression expression, DotProgressView questionProgress, EditText questionNativeEt) {
			this.activity = activity;
			this.expression = expression;
			this.questionProgress = questionProgress;
			this.questionNativeEt = questionNativeEt;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The 150 ms wait lets a question translate-icon tap set the started flag first, so
			// the runnable then skips its own request.
			if (!hasFocus && !activity.forEnglish && expression.getNativeExpression().equals("")) {
	    		new Handler().postDelayed(new Runnable() {

	    			@Override
	    			public void run() {
	    				if (!expression.isQuestionTranslationStarted()) {
	    					questionProgress.setVisibility(View.VISIBLE);
	    					questionProgress.animateProgress();
	    					questionNativeEt.setText("");
	    					expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {

	    						@Override
	    						public void onDone(boolean success, boolean error) {
	    							if (error) {
	    								activity.showNetworkError();
	    							} else {
	    								activity.hideNetworkError();
	    								if (success) {
	    									questionProgress.setVisibility(View.GONE);
	    									new Handler().post(new Runnable() {

	    										@Override
	    										public void run() {
	    											questionNativeEt.append(expression.getNativeExpression());
	    											activity.supportInvalidateOptionsMenu();
	    										}
	    									});
	    								}
	    							}
	    						}
	    					});
	    				}
	    			}
	    		}, 150);
			}
		}
	}
	
	/**
	 * Attached to the question's English field; same cleanup as the answer watchers, with the
	 * result stored through setExpression.
	 */
	class OnQuestionEditTextChangeWatcher implements TextWatcher {

		private boolean trigger = false;
		private int cursorPosition = 0;
		private EditText questionEt;
		private Expression expression;
		private CreateConversationActivity activity;

		public OnQuestionEditTextChangeWatcher(CreateConversationActivity activity, EditText questionEt, Expression expression) {
			this.activity = activity;
			this.questionEt = questionEt;
			this.expression = expression;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable editable) {
			// Second pass after our own setText: only restore the cursor
			if (trigger) {
				questionEt.post(new Runnable() {

					@Override
					public void run() {
						if (cursorPosition < questionEt.getText().length()) {
							try {
								questionEt.setSelection(cursorPosition);
							} catch (Exception e) {
								Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, questionEt.getText().toString(), e.toString()));
							}
						} else if (questionEt.getText().length() > 0) {
							try {
								questionEt.setSelection(questionEt.getText().length());
							} catch (Exception e) {
								Crashlytics.log(String.format("Selection msg: %s, error: %s", questionEt.getText().toString(), e.toString()));
							}
						}
					}
				});
				trigger = false;
				return;
			}
			for (Object span: editable.getSpans(0, editable.length(), Object.class)) {
				if(span instanceof CharacterStyle) {
					editable.removeSpan(span);
				}
			}
			StringBuilder sb = new StringBuilder();
			String msg = editable.toString();
			for (int i=0;i<msg.length();i++) {
				char c = editable.charAt(i);
				if (c >= 128) {
					trigger = true;
					continue;
				}
				sb.append(c);
			}
			msg = sb.toString();

			if (msg.contains("\n")) {
				trigger = true;
				msg = msg.replaceAll("\n", " ");						
			}

			if (msg.contains("\r")) {
				trigger = true;
				msg = msg.replaceAll("\r", " ");						
			}
			while (msg.contains("  ")) {
				trigger = true;
				msg = msg.replaceAll(" {2}", " ");						
			}

			// The stored text feeds both onAvailabilityChange and the non-ASCII check that runs on
			// Next.
			expression.setExpression(msg);
			activity.supportInvalidateOptionsMenu();
			
			if (trigger) {
				cursorPosition = questionEt.getSelectionStart();
				questionEt.setText(msg);
			}
		}
	}
}
