/*
 * A guide row whose only action is the select-level image: a click calls selectEnglishLevel on the
 * static listener, the same callback type the expression holder uses. Because the listener is
 * static, setListener applies to every instance, and with no listener set a click does nothing.
 */
package com.wellanex.onthego.share.views.guide;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;

public class UsefulExpressionSelectLevelGuideHolder extends RecyclerView.ViewHolder {
    private static UsefulExpressionGuideHolder.OnLevelSelectClickListener listener;

    public static void setListener(UsefulExpressionGuideHolder.OnLevelSelectClickListener l) {
        listener = l;
    }

    public UsefulExpressionSelectLevelGuideHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.cueslg_select_level_imageview)
    void onSelectLevelClick() {
        if (listener != null) {
            listener.selectEnglishLevel();
        }
    }
}
