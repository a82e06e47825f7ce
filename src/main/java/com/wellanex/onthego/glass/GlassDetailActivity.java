/*
 * Shows one glass pad, received as the parcelable extra "glass", with its notes, street address
 * and a map of where it was made, and lets the user unshare or edit it. onCreate sizes the pad and
 * map views to 80% of the screen width, starts a background reverse geocode and posts the map
 * image load. onResume pushes the pad into the view each time the screen returns. The options menu
 * leads either to an unshare dialog, when the pad is not in the user's notebook, or to
 * EditGlassDetailActivity with request code 0. The result of that edit replaces the pad in
 * onActivityResult and is passed back to this activity's caller.
 */
package com.wellanex.onthego.glass;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.glass.view.GlassPadView;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GlassDetailActivity extends BaseActivity{
    @Bind(R.id.agd_pad_view) GlassPadView glassPadView;
    @Bind(R.id.agd_address_textview) TextView addressTv;
    @Bind(R.id.agd_map_imageview)
    ImageView mapIv;
    /**
     * Pad shown by the screen. It is read from the intent in onCreate and replaced after a
     * successful edit, so later callbacks use the latest copy.
     */
    private GlassPad pad;
    private TextToSpeech speech;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass_detail);
        setTitle("Glass Notes");
        ButterKnife.bind(this);
        // The launching intent must carry the pad under "glass". Later code dereferences the pad
        // and its location with no null check.
        pad=getIntent().getParcelableExtra("glass");
        glassPadView.setViewForDetail(true);
        final ViewGroup.LayoutParams param=glassPadView.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both the pad view and the map take 80% of the display width; for example, a 1080 px wide
        // screen gives 864 px.
        param.width=(int)(metrics.widthPixels*0.8f);
        glassPadView.setLayoutParams(param);
        final ViewGroup.LayoutParams mapParams=mapIv.getLayoutParams();
        mapParams.width=(int)(metrics.widthPixels*0.8f);
        mapIv.setLayoutParams(mapParams);

        glassPadView.setNoteClickListener(new GlassPadView.OnNoteClickListener() {
            @Override
            public void onNoteClick(final GlassNote note) {
                // Tapping a note flags it as preparing and redraws the pad. The note keeps that
                // state until the synthesizer calls onReady, which clears the flag and redraws
                // again. onDone needs no action.
                note.setPreparingToSpeak(true);
                glassPadView.setPreparingToSpeak();
                OTGSpeechSynthesizer.getSharedInstances().speakSentence(GlassDetailActivity.this, note.getNote(), new OTGSpeechSynthesizer.OnSpeechDone() {
                    @Override
                    public void onReady() {
                        note.setPreparingToSpeak(false);
                        glassPadView.setPreparingToSpeak();
                    }

                    @Override
                    public void onDone() {

                    }
                });
            }
        });
        glassPadView.setScaleEnabled(false);

        // Geocoding can block on the network, so it runs off the main thread, and the address
        // text is set back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geoCoder = new Geocoder(GlassDetailActivity.this);
                try {
                    // Asks for at most one result. An empty list leaves the address text
                    // unchanged, and an IOException is only logged.
                    List<Address> list = geoCoder.getFromLocation(
                            pad.getLocation().getLatitude(), pad.getLocation().getLongitude(), 1);

                    if (list.size() == 1) {
                        final Address address = list.get(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A missing address part shows up as the word null in the joined
                                // text, because Java string concatenation prints null references
                                // that way.
                                addressTv.setText(address.getSubThoroughfare() + " " + address.getThoroughfare() + " " + address.getLocality());
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Posted to the map view's queue, so the request is built after onCreate returns.
        // fit().centerCrop() then scales the downloaded image to the view's measured size.
        mapIv.post(new Runnable() {
            @Override
            public void run() {
                // scale factor so the requested map image is 180 pixels high
                float ratio=mapParams.height/180.0f;
                // The requested width keeps the view's aspect ratio at that height: a 360 px high,
                // 864 px wide view gives a ratio of 2 and a size of 432x180. A red marker is
                // placed on the pad's own coordinates.
                String temp="http://maps.google.com/maps/api/staticmap?center=" +
                        pad.getLocation().getLatitude() + "," + pad.getLocation().getLongitude() +
                        "&zoom=15&size="+ ((int)((float)mapParams.width/ratio))+"x180" +
                        "&sensor=false&markers=color=red|"+ pad.getLocation().getLatitude() + "," + pad.getLocation().getLongitude();
                Picasso.with(GlassDetailActivity.this)
                        .load(temp)
                        .fit().centerCrop()
                        .into(mapIv);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        glassPadView.setGlassPad(pad);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();

        // The menu appears only for the pad's owner or when the pad is shared. For a pad outside
        // the user's notebook the edit item is retitled Unshare, so one item id serves both
        // actions.
        if(pad.getUserId() == new UserPref(this).getUserId() || pad.isShared())
        {
            inflater.inflate(R.menu.menu_class_detail, menu);
            if(!pad.isMyNotebook(this))
                menu.findItem(R.id.mcd_edit).setTitle("Unshare");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Up navigation just finishes. Every branch still falls through to the superclass handler.
        if(id == android.R.id.home) {
            finish();
        }

        else if(id == R.id.mcd_edit)
        {
            if(!pad.isMyNotebook(this))
            {
                // The pad can be unshared here only if the current user is listed among its shared
                // users. Otherwise it reached the user through a class, which this screen cannot
                // undo.
                final int userId = new UserPref(this).getUserId();
                boolean isShared = false;
                for(final User u: pad.getSharedUsers())
                {
                    if(u.getId() == userId)
                    {
                        isShared = true;
                        break;
                    }
                }
                if(isShared)
                {
                    String text = String.format("Unshare this Notes?\n\nShared by %s", pad.getUsername());
                    // length of the bold heading "Unshare this Notes?"
                    int boldLen = 19;
                    final SpannableString spannableString = new SpannableString(text);
                    // The heading gets the bold typeface; the rest, including the sharer's name,
                    // gets the regular face at 80% size.
                    spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, boldLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), boldLen, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(0.8f), boldLen, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    final View view=Utils.createInfoDialog(this, spannableString);
                    final AlertDialog.Builder unshareDialogueBuilder=new AlertDialog.Builder(this);
                    unshareDialogueBuilder.setView(view);
                    final AlertDialog dialog=unshareDialogueBuilder.create();
                    dialog.show();

                    // These lookups run after show() on the dialog's own view. The cancel button
                    // and the divider are made visible so the dialog offers a second choice.
                    final Button cancelButton=(Button)view.findViewById(R.id.dai_cancel_button);
                    cancelButton.setText("No");
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    final Button okButton=(Button)view.findViewById(R.id.dai_ok_button);
                    okButton.setText("Unshare");
                    okButton.setTextColor(Color.parseColor("#FFFF1600"));
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The activity finishes whether or not the unshare succeeded, because
                            // the callback ignores both flags.
                            pad.unshare(GlassDetailActivity.this, new Topic.OnTopicProcessListener() {
                                @Override
                                public void onDone(boolean success, boolean isShared) {
                                    finish();
                                }
                            });
                        }
                    });
                }
                else
                {
                    // Only the first shared class that is also in the local class cache gets
                    // named. If none is cached, the message ends right after the comma.
                    final StringBuilder builder = new StringBuilder("You can’t unshare this because it’s shared via CLASS\n\nShared via CLASS, ");
                    ArrayList<OTGClass> ls = pad.getSharedClasses();
                    ArrayList<OTGClass> cachedClasses = new ClassCacheManager(this).getallCachedClasses();
                    for(final OTGClass c: ls)
                    {
                        if(cachedClasses.contains(c))
                        {
                            builder.append(c.getName());
                            break;
                        }
                    }
                    SpannableString spannableString = new SpannableString(builder.toString());
                    try {
                        // 52 is the length of the first line, "You can’t unshare this because it’s
                        // shared via CLASS", so the styles split at the line break just as in the
                        // other dialog.
                        spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 52, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(0.8f), 52, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Utils.createAlert(this, spannableString);
                }
            }
            else
            {
                // Edits go through EditGlassDetailActivity with the current pad. Request code 0 is
                // matched in onActivityResult.
                final Intent intent=new Intent(this, EditGlassDetailActivity.class);
                intent.putExtra("glass", pad);
                startActivityForResult(intent, 0);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        // Audio is stopped before the superclass pause, so playback does not continue once the
        // screen leaves the foreground.
        glassPadView.stopPlayingAudio();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful edit returns the updated pad, which is redrawn, and this screen's own
        // result is set to OK. Result code 1 is passed on unchanged and also closes this screen.
        // Any other result leaves the pad as it was.
        if(requestCode == 0 && resultCode == RESULT_OK)
        {
            pad = data.getParcelableExtra("glass");
            glassPadView.setGlassPad(pad);
            setResult(RESULT_OK);
        }
        else if(requestCode==0 && resultCode==1)
        {
            setResult(1);
            finish();
        }
    }

    @OnClick(R.id.agd_map_imageview)
    void onMapClick() {
        // Opens the location in a map app through a geo URI. Locale.US keeps the decimal separator
        // a dot, and the pad title labels the query point.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "geo:<%f>,<%f>?q=<%f>,<%f>(%s)",pad.getLocation().getLatitude(),pad.getLocation().getLongitude(),pad.getLocation().getLatitude(),pad.getLocation().getLongitude(),pad.getTitle()))));
    }
}
