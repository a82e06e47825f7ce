package com.wellanex.onthego.studyflow;

import com.crashlytics.android.Crashlytics;
import com.wellanex.onthego.utils.MSRange;

class StudyflowAddReviewActivity$1$1 implements Runnable {
    final com.wellanex.onthego.studyflow.StudyflowAddReviewActivity$1 this$1;
    final MSRange val$range;

    StudyflowAddReviewActivity$1$1(com.wellanex.onthego.studyflow.StudyflowAddReviewActivity$1 outer, MSRange range) {
        this.this$1 = outer;
        this.val$range = range;
    }

    public void run() {
        this.this$1.this$0.skipTextChange = true;
        String text = this.this$1.this$0.commentEt.getText().toString();
        // Remove the text inside the range and put the cursor where it started
        this.this$1.this$0.commentEt.setText(text.substring(0, this.val$range.getLower()) + text.substring(this.val$range.getUpper()));
        try {
            this.this$1.this$0.commentEt.setSelection(this.val$range.getLower());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(e.toString());
        }
    }
}
