/*
 * Builds a bottom-anchored dialog in code, with no layout file. The Builder collects the titles,
 * the outside-touch flag, the listener and the decorator; show() puts the first three into the
 * fragment's arguments and hands the listener and decorator straight to the new sheet's fields.
 * onCreateDialog reads the arguments back and builds a white, rounded button for each title, then
 * an optional bold cancel button. A click sets isCancel before dismissing, and onDismiss passes
 * that flag to the listener, so the flag must be set before dismiss() runs.
 */
package com.wellanex.onthego.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The app's own action sheet: a column of buttons at the bottom of the screen and a cancel button
 * below them, like the baoyz ActionSheet, plus a TextViewDecorator that may restyle each button
 * (for example a red "Delete"). A tap on a title reports its index to the listener's
 * onOtherButtonClick(OTGActionSheet, int); every close reports onDismiss(OTGActionSheet, boolean),
 * with isCancel true unless a title was chosen.
 */
public class OTGActionSheet extends DialogFragment {
    private static final String ARG_CANCEL_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_ontouchoutside";
    private static final String TAG = "otgActionSheet";

    private OTGActionSheetListener listener;
    private TextViewDecorator decorator;
    /**
     * Starts true, so any close other than a title tap (the cancel button, back, or an outside
     * touch) is reported as a cancel.
     */
    private boolean isCancel = true;

    /**
     * The fragment framework needs an empty public constructor to recreate the sheet; all settings
     * come from the arguments or the fields that show() sets.
     */
    public OTGActionSheet() {
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments the Bundle is empty, so the sheet shows no buttons and an outside
        // touch does not close it.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Context context = getActivity();
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to px. For example, 8 dp at density 2.0 is 16 px, which is used for the
        // panel padding and for the gap above the cancel button.
        int margin = Math.round(8 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(margin, margin, margin, margin);

        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                // Copied into a final local so that each click listener reports its own title's
                // position rather than the loop's last value.
                final int index = i;
                Button button = createButton(context, titles[i], density);
                // Each button after the first gets a 1 dp gap. The cast is valid because
                // createButton has already given the button LinearLayout params.
                if (i > 0) {
                    ((LinearLayout.LayoutParams) button.getLayoutParams()).topMargin = Math.round(density);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before dismiss() because onDismiss reads it. The listener hears of
                        // the chosen index only after the dismiss has started.
                        isCancel = false;
                        dismiss();
                        if (listener != null) {
                            listener.onOtherButtonClick(OTGActionSheet.this, index);
                        }
                    }
                });
                // Runs after createButton's default style, so the decorator's colour or typeface
                // replaces the default blue.
                if (decorator != null) {
                    decorator.decorateTextView(button, titles[i], i);
                }
                panel.addView(button);
            }
        }

        String cancelTitle = args.getString(ARG_CANCEL_TITLE);
        // A null cancel title means no cancel button. The sheet then closes only by a title tap,
        // by back, or by an outside touch if that was allowed.
        if (cancelTitle != null) {
            Button cancel = createButton(context, cancelTitle, density);
            // Keeps the button's current typeface family and adds bold.
            cancel.setTypeface(cancel.getTypeface(), Typeface.BOLD);
            ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = margin;
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = true;
                    dismiss();
                }
            });
            panel.addView(cancel);
        }

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        // Defaults to false, so an outside tap closes the sheet only when the builder asked for
        // it.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, false));
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background lets only the rounded buttons show. Bottom gravity and a
            // full-width layout pin the panel to the screen's bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static Button createButton(Context context, String title, float density) {
        Button button = new Button(context);
        button.setText(title);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Titles are blue unless the decorator says otherwise.
        button.setTextColor(Color.parseColor("#FF06ACEE"));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The corners are 6 dp and the buttons 48 dp tall, for example 12 px and 96 px at density
        // 2.0.
        background.setCornerRadius(6 * density);
        button.setBackground(background);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Math.round(48 * density)));
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every close path and reports isCancel as the last click left it.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    /**
     * Lets a caller restyle each title button as it is created. index is the title's position.
     */
    public interface TextViewDecorator {
        void decorateTextView(Button button, String title, int index);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String[] otherButtonTitles;
        private boolean cancelableOnTouchOutside;
        private OTGActionSheetListener listener;
        private TextViewDecorator decorator;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setTextDecorator(TextViewDecorator decorator) {
            this.decorator = decorator;
            return this;
        }

        public Builder setListener(OTGActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null title or title array is stored as null and skipped in onCreateDialog. The
         * listener and decorator go into fields rather than the Bundle, and the sheet is added
         * under TAG.
         */
        public OTGActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, otherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
            OTGActionSheet sheet = new OTGActionSheet();
            sheet.setArguments(args);
            sheet.listener = listener;
            sheet.decorator = decorator;
            sheet.show(fragmentManager, TAG);
            return sheet;
        }
    }
}
