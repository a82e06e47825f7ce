/*
 * Holds the image, title and body views of one notice item, which ButterKnife fills from the given
 * view when the object is constructed.
 */
package com.wellanex.onthego.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class NoticeContainer {

    @Bind(R.id.cn_notice_imageview)
    public ImageView noticeIv;
    @Bind(R.id.cn_title_textview)
    public TextView titleTv;
    @Bind(R.id.cn_body_textview)
    public TextView bodyTv;

    public NoticeContainer(View view){
        ButterKnife.bind(this, view);
    }
}
