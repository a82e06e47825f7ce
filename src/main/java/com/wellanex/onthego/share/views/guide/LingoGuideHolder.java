/*
 * Fills the Lingo guide card. The constructor binds views and sets the info font. setTopics stores
 * a topic list and loads each topic's image and name into the second to fourth slots, but only
 * when the list has exactly three entries. The first slot opens the topic list. Tapping a filled
 * slot opens the topic list, then bot selection for that slot's topic, and records a guide start
 * index of 3.
 */
package com.wellanex.onthego.share.views.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.lingo.LingoTopicActivity;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LingoGuideHolder extends RecyclerView.ViewHolder {
    private Context context;

    @Bind(R.id.clg_info_textview)
    TextView infoTv;

    @Bind(R.id.clg_first_imageview)
    ImageView firstIv;

    @Bind(R.id.clg_first_name_textview)
    TextView firstTv;

    @Bind(R.id.clg_second_imageview)
    ImageView secondIv;

    @Bind(R.id.clg_second_name_textview)
    TextView secondTv;

    @Bind(R.id.clg_third_imageview)
    ImageView thirdIv;

    @Bind(R.id.clg_third_name_textview)
    TextView thirdTv;

    @Bind(R.id.clg_fourth_imageview)
    ImageView fourthIv;

    @Bind(R.id.clg_fourth_name_textview)
    TextView fourthTv;

    /**
     * Null until setTopics runs; kept so onBotClick maps a slot to the same list it drew.
     */
    private ArrayList<Topic> topics;

    public LingoGuideHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        ButterKnife.bind(this, itemView);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MuliSemiBold.ttf");
        infoTv.setTypeface(typeface);
    }

    public void setTopics(ArrayList<Topic> topics)
    {
        this.topics = topics;
        // Any other size, including null or empty, leaves the three slots as the layout drew them.
        if (topics != null && topics.size() == 3)
        {
            setTopicToView(secondIv, secondTv, topics.get(0));
            setTopicToView(thirdIv, thirdTv, topics.get(1));
            setTopicToView(fourthIv, fourthTv, topics.get(2));
        }
    }

    private void setTopicToView(ImageView iv, TextView tv, Topic topic)
    {
        // Picasso loads asynchronously. It rounds the image with a 15 dp radius, then scales it to
        // fill the view and crops at the centre.
        Picasso.with(context)
                .load(topic.getProfileImage())
                .transform(new RoundedCornerTransform(Utils.dpToPx2(context, 15)))
                .fit().centerCrop()
                .into(iv);
        tv.setText(topic.getTopic());
    }

    @OnClick(R.id.clg_first_container)
    void onTopicClick()
    {
        Intent intent = new Intent(context, LingoTopicActivity.class);
        context.startActivity(intent);
    }

    @OnClick({R.id.clg_second_container, R.id.clg_third_container, R.id.clg_fourth_container})
    void onBotClick(View view)
    {
        // Applies the same three-item rule as setTopics; otherwise the tap just opens the topic
        // list.
        if (topics != null && topics.size() == 3)
        {
            Topic selectedTopic;
            // The second, third and fourth containers map to indices 0, 1 and 2. The default falls
            // back to index 0, though only those three ids are wired to this handler.
            switch (view.getId())
            {
                case R.id.clg_second_container:
                    selectedTopic = topics.get(0);
                    break;
                case R.id.clg_third_container:
                    selectedTopic = topics.get(1);
                    break;
                case R.id.clg_fourth_container:
                    selectedTopic = topics.get(2);
                    break;
                default:
                    selectedTopic = topics.get(0);
            }
            // Both activities are started in order, so bot selection opens above the topic screen.
            onTopicClick();

            Intent intent = new Intent(context, LingoBotSelectionActivity.class);
            // The topic is put as an extra directly, so Topic must be Serializable or Parcelable
            // for this overload to compile.
            intent.putExtra("topic", selectedTopic);
            context.startActivity(intent);

            (new UserPref(context)).setGuideStartIndex(3);
        }
        else onTopicClick();
    }
}
