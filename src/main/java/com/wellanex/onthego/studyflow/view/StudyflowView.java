/*
 * Shows a single study flow as a standalone card, using the same roll layout and the same image
 * and text filling as a card in the horizontal strip. Each constructor inflates the layout and
 * binds the title, background, profile and username widgets. setFlow then loads that flow's images
 * and texts into them.
 */
package com.wellanex.onthego.studyflow.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

public class StudyflowView extends CardView {

    @Bind(R.id.csr_title_textview) TextView titleTv;
    @Bind(R.id.csr_background_imageview) ImageView backgroundIv;
    @Bind(R.id.csr_profile_imageview) ImageView profileIv;
    @Bind(R.id.csr_username_textview) TextView usernameTv;


    public StudyflowView(Context context) {
        super(context);
        initialize();
    }

    public StudyflowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public StudyflowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    private void initialize() {
        // Inflation must come before ButterKnife.bind, because binding looks up the inflated
        // children by id inside this card.
        inflate(getContext(), R.layout.container_studyflow_roll, this);
        ButterKnife.bind(this);
    }


    /**
     * There is no null or theme-pad case here, so flow must not be null. The background gets the
     * flow's profile image, cropped to fit, and the profile view gets the user profile image
     * cropped into a circle.
     */
    public void setFlow(Studyflow flow) {
        Picasso.with(getContext()).load(flow.getProfileImage()).fit().centerCrop().into(backgroundIv);
        titleTv.setText(flow.getTitle());
        Picasso.with(getContext()).load(flow.getUserProfile()).fit().centerCrop().transform(new CircleTransform()).into(profileIv);
        usernameTv.setText(flow.getUsername());
    }

}
