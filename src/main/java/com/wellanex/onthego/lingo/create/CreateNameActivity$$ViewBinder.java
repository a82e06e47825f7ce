/*
 * Connects CreateNameActivity to its layout: bind looks up the name field and the next label by
 * id, stores each in the activity's field and attaches a listener, and unbind clears both fields.
 */
package com.wellanex.onthego.lingo.create;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class CreateNameActivity$$ViewBinder<T extends CreateNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acn_bot_name_edittext, "field 'botNameEt' and method 'onBotNameChange'");
    target.botNameEt = finder.castView(view, R.id.acn_bot_name_edittext, "field 'botNameEt'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onBotNameChange();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.acn_next_textview, "field 'nextTv' and method 'onNextClick'");
    target.nextTv = finder.castView(view, R.id.acn_next_textview, "field 'nextTv'");
    // ButterKnife's debouncing listener ignores further clicks until the current one is handled,
    // so a fast double tap does not call onNextClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.botNameEt = null;
    target.nextTv = null;
  }
}
