/*
 * Holds the views of a user prompt block and fills them either from a user JSON object or with a
 * default prompt to choose a level. The constructor binds the fields to the given view. setContext
 * and setOnClick store static values that every instance shares, so they must be called before
 * setUser loads an image or the select view is tapped. Tapping the select view forwards to the
 * shared OnSelectLevelClick.
 */
package com.wellanex.onthego.useful_expression;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class UserPromptContainer {

    // Members

    private static Context context;
    /**
     * Static, so the last listener set applies to every instance, including those built earlier.
     */
    private static UsefulExpressionContainer.OnSelectLevelClick onClick;

    @Bind(R.id.cupsl_profile_imageview)
    ImageView profileIv;

    @Bind(R.id.cupsl_name_textview)
    TextView nameTv;

    @Bind(R.id.cupsl_level_textview)
    TextView levelTv;

    @Bind(R.id.cupsl_message_textview)
    TextView messageTv;

    @Bind(R.id.cupsl_select_level_textview)
    TextView selectLevelTv;

    // Public Interface

    public UserPromptContainer(View v){
        ButterKnife.bind(this, v);
    }

    public static void setContext(Context _context){
        context = _context;
    }

    public static void setOnClick(UsefulExpressionContainer.OnSelectLevelClick _onClick){
        onClick = _onClick;
    }

    public void setUser(JSONObject json){
        // Non-null json shows the user's profile image, name and level. Null shows the setup image
        // and the generic prompt, and hides the level row.
        if(json != null) {
            String profileImage = JsonUtils.getJSONString(json, "profile_image");
            Picasso.with(context).load(profileImage).into(profileIv);
            messageTv.setText("You’ve completed this level.\nChoose what to do next.");
            nameTv.setText(JsonUtils.getJSONString(json, "name"));
            // Visibility is set in both branches, so a container reused after a null call shows
            // the level row again, and the reverse.
            levelTv.setVisibility(View.VISIBLE);
            // The level is upper-cased before display, so a value of beginner shows as LEVEL:
            // BEGINNER.
            String level = JsonUtils.getJSONString(json, "level").toUpperCase();
            levelTv.setText("LEVEL: " + level);
            selectLevelTv.setText("Select Level");
        } else {
            Picasso.with(context).load("https://api-balancer.example:5000/useful_expression/user/setup_profile.png").into(profileIv);
            messageTv.setText("We are providing the most frequently used\nEnglish expressions every day.\n" +
                    "Please select your level.");
            nameTv.setText("The most useful expressions");
            levelTv.setVisibility(View.GONE);
            selectLevelTv.setText("Select");
        }
    }

    // Private Interface

    @OnClick(R.id.cupsl_select_level_textview)
    void onSelectClick(){
        // Delegates to the listener stored by setOnClick, which is dereferenced here and so must
        // have been set first.
        onClick.onClick();
    }

}
