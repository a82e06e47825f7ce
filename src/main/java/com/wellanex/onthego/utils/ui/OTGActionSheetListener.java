package com.wellanex.onthego.utils.ui;

import com.baoyz.actionsheet.ActionSheet;

/**
 * One listener type for both action sheets. Some screens hand it to the baoyz ActionSheet and
 * override onOtherButtonClick(ActionSheet, int); others hand it to OTGActionSheet and override
 * onOtherButtonClick(OTGActionSheet, int). Every method does nothing by default, so a screen
 * overrides only the click of the sheet it shows.
 */
public abstract class OTGActionSheetListener implements ActionSheet.ActionSheetListener {

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
    }

    public void onDismiss(OTGActionSheet actionSheet, boolean isCancel) {
    }

    public void onOtherButtonClick(OTGActionSheet actionSheet, int index) {
    }
}
