/*
 * Shows the Lingobot start screen: a searchable topic list, a bouncing mascot, a history button
 * and an add-bot button, and it routes taps to other activities. Every text change and every
 * resume calls loadTopics, whose callback stores the results in TopicAdapter and may pull the
 * daily archive out into dailyArchive. While the search box is empty, the list shows fixed rows
 * ahead of the topics. getCount, getView and TopicOnItemClickListener all apply the same offsets
 * to turn a list position back into an index into the loaded topics. On create and on Start, the
 * screen checks speech recognition and the audio permission, then asks for consent to send speech
 * data.
 */
package com.wellanex.onthego.lingo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.lingo.create.CreateNameActivity;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.SoftKeyboard;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LingoTopicActivity extends BaseActivity {

    @Bind(R.id.alt_bouncer_imageview) ImageView bouncerIv;
    @Bind(R.id.alt_bouncer_container) RelativeLayout bouncerCt;
    @Bind(R.id.alt_my_history_imageview) ImageView historyIv;
    @Bind(R.id.cs_search_edittext) EditText searchEt;
    @Bind(R.id.alt_cancel_search_textview) TextView cancelSearchTv;
    @Bind(R.id.alt_main_list) ListView mainLv;
    @Bind(R.id.alt_no_internet_warning) TextView noInternetWarningTv;
    @Bind(R.id.alt_info_view) LinearLayout informationCt;

    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;

    /**
     * Static, so getSpeech and setSpeech share one TextToSpeech reference across every instance of
     * this activity, and it outlives any single instance.
     */
    private static TextToSpeech speech;
    private SoftKeyboard softKeyboard;
    private TopicAdapter mAdapter;
    /**
     * Topic drawn at fixed row 1 instead of among the items. loadTopics sets it when a non-empty
     * result contains the archive while the search box is empty, and sets it to null when a load
     * returns no topics.
     */
    private Topic dailyArchive;
    private Animation downAnimation;
    private boolean ttsLoaded;

    public static TextToSpeech getSpeech() {
        return speech;
    }

    public static void setSpeech(TextToSpeech speech) {
        LingoTopicActivity.speech = speech;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingo_topic);
        ButterKnife.bind(this);

        getSupportActionBar().setElevation(0);

        setTitle("Lingobot");

        // The four-float constructor takes pixel deltas, so the image moves from (1, 1) to (0,
        // 80), about 79 px down. Reversing with 100 repeats gives 101 passes of 300 ms, roughly
        // 30.3 seconds of bouncing, unless clearAnimation stops it first.
        downAnimation = new TranslateAnimation(1, 0, 1, 80);
        downAnimation.setDuration(300);
        downAnimation.setRepeatMode(Animation.REVERSE);
        downAnimation.setRepeatCount(100);
        downAnimation.setInterpolator(new AccelerateInterpolator(0.7f));

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        softKeyboard = new SoftKeyboard((RelativeLayout) findViewById(R.id.activity_lingo_topic), inputMethodManager);
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                // runOnUiThread lets SoftKeyboard call back from any thread, since the visibility
                // changes must happen on the UI thread; a shown keyboard swaps the mascot for the
                // cancel link and a hidden one swaps them back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelSearchTv.setVisibility(View.GONE);
                        bouncerCt.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSoftKeyboardShow() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelSearchTv.setVisibility(View.VISIBLE);
                        bouncerCt.setVisibility(View.GONE);
                    }
                });
            }
        });

        searchEt.addTextChangedListener(new SearchTextWatcher());

        mAdapter = new TopicAdapter();
        mainLv.setAdapter(mAdapter);
        mainLv.setOnItemClickListener(new TopicOnItemClickListener());

        ttsLoaded = false;

        // The checks below still run after this warning, so the permission request can follow
        // while the warning dialog is open.
        if(!SpeechRecognizer.isRecognitionAvailable(this)) warnRecognizerNotAvailable();

        // There are three outcomes. If the permission is already granted, the code goes straight
        // to the consent check. If it was denied before, the rationale dialog comes first and its
        // OK button requests again. Otherwise the system request is made at once. Both request
        // paths end in onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                showRequestPermissionRationale("Studyhall needs permission to access your media.", AUDIO_PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, AUDIO_PERMISSION_REQUEST_CODE);
            }
        } else checkPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lingo_topic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.mlt_beta) {
            startActivity(new Intent(this, HowToActivity.class));
        }

        // The superclass result is returned even after mlt_beta is handled, so this method itself
        // never marks the item as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every startActivityForResult in this class uses request code 0. A RESULT_OK answer
        // carries either root=true, which closes this screen, or a topic, which opens
        // LingoBotSelectionActivity for that topic.
        if(resultCode == RESULT_OK) {
            boolean root = data.getBooleanExtra("root", false);
            if(root) {
                finish();
            }

            if(!root && data.hasExtra("topic")) {
                Topic topic = (Topic) data.getSerializableExtra("topic");
                Intent intent = new Intent(this, LingoBotSelectionActivity.class);
                intent.putExtra("topic", topic);
                startActivity(intent);
            }
        } else if(resultCode == 1 && requestCode == 0) {
            Intent intent = new Intent(this, FavoriteBotsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing first makes the bounce restart from the top. loadTopics then reloads the list
        // with the current search text on every return to this screen.
        bouncerIv.clearAnimation();
        bouncerIv.startAnimation(downAnimation);
        loadTopics();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the keyboard callback so SoftKeyboard no longer calls into this activity's
        // views once it is destroyed.
        softKeyboard.unRegisterSoftKeyboardCallback();
    }

    /**
     * Neither button returns to this screen: both dismiss the dialog and then finish. The dialog
     * cannot be cancelled with back. OK first tries to open the store page; if starting that
     * activity throws, the exception is printed and the activity still finishes.
     */
    private void warnRecognizerNotAvailable() {
        View  dialogElements = Utils.createInfoDialog(this, "Speech Recognition not available, Installing Google application might solve this problem. Would you like to download it now?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogElements);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        Button nextButton = (Button) dialogElements.findViewById(R.id.dai_ok_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                } catch(Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        dialogElements.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button cancelButton = (Button) dialogElements.findViewById(R.id.dai_cancel_button);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * OK repeats the RECORD_AUDIO request with AUDIO_PERMISSION_REQUEST_CODE, so the user's answer
     * arrives in onRequestPermissionsResult like the first request.
     */
    private void showRequestPermissionRationale(String Info, final int requestCode) {
        View dialogElements = Utils.createInfoDialog(this, Info);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogElements);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button nextButton = (Button) dialogElements.findViewById(R.id.dai_ok_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(LingoTopicActivity.this, new String[] { Manifest.permission.RECORD_AUDIO }, AUDIO_PERMISSION_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == AUDIO_PERMISSION_REQUEST_CODE) {
            // An empty grantResults, which Android delivers when the request is interrupted, fails
            // the length check and counts as a denial. That leads to the dialog whose OK button
            // closes this screen.
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermission();
            } else {
                View dialogElements = Utils.createInfoDialog(this, "Recording audio will not work without permission");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogElements);
                final AlertDialog dialog = builder.create();
                dialog.show();

                Button nextButton = (Button) dialogElements.findViewById(R.id.dai_ok_button);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Asks for consent to send speech data, and only while UserPref has not recorded acceptance.
     * The dialog ignores back, so the user either accepts, which stores true and stops it from
     * appearing again, or taps Go Back, which finishes the activity.
     */
    private void checkPermission() {
        final UserPref pref = new UserPref(this);
        if(!pref.getLingoAccepted()) {
            View dialogElements = Utils.createInfoDialog(this, "Speech data from this app will be sent to Studyhall to help improve answers and its Artifical Intelligence.");
            TextView infoTv = (TextView) dialogElements.findViewById(R.id.dai_info_textview);
            infoTv.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogElements);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();

            Button nextButton = (Button) dialogElements.findViewById(R.id.dai_ok_button);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    pref.setLingoAccepted(true);
                }
            });

            Button backButton = (Button) dialogElements.findViewById(R.id.dai_cancel_button);
            backButton.setText("Go Back");
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            dialogElements.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        }
    }

    private void loadTopics() {
        // The current text is the query. The callback reads searchEt again when results arrive, so
        // the text at that moment decides whether the archive is pulled out.
        Topic.loadTopics(this, searchEt.getText().toString(), new Topic.OnTopicLoaded() {
            @Override
            public void loaded(List<Topic> topics) {
                // A null list is treated as a failed load: the warning is shown and the adapter
                // keeps its previous items.
                if(topics == null) {
                    noInternetWarningTv.setVisibility(View.VISIBLE);
                } else {
                    if(topics.size() > 0) {
                        for(Topic topic : topics) {
                            // The daily archive is taken out of the list because it is drawn at
                            // the fixed row 1 instead, which exists only while not searching.
                            if (topic.isDailyArchive() && searchEt.getText().toString().equals("")) {
                                // The break directly follows the removal, so the for-each iterator
                                // is never advanced after the list changes and no
                                // ConcurrentModificationException is raised.
                                topics.remove(topic);
                                dailyArchive = topic;
                                break;
                            }
                        }
                    } else {
                        dailyArchive = null;
                    }
                    noInternetWarningTv.setVisibility(View.GONE);
                    // The adapter keeps this same list object, after any removal above, rather
                    // than a copy.
                    mAdapter.setItems(topics);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @OnClick(R.id.alt_bouncer_imageview) void lingoInformation() {
        // Stops the bounce so the mascot holds still while it speaks; onResume starts it again.
        bouncerIv.clearAnimation();
        OTGSpeechSynthesizer.getSharedInstances().speakSentence(this, "Hi, I'm Lingo Lingo, your virtual English chatting mate. Please select a bot on the list below.");
    }

    @OnClick(R.id.alt_my_history_imageview) void showMyHistory() {
        // The grey icon marks the history load as in progress. The callback restores the normal
        // icon before opening LingoHistoryActivity with the loaded list, and CLEAR_TOP removes any
        // activities stacked above an existing instance of it.
        historyIv.setImageResource(R.mipmap.ic_lingo_history_grey);
        Expression.loadHistory(this, new Expression.OnHistoryLoaded() {
            @Override
            public void onLoaded(ArrayList<Map<String, Object>> history) {
                historyIv.setImageResource(R.mipmap.ic_lingo_history);
                Intent intent = new Intent(LingoTopicActivity.this, LingoHistoryActivity.class);
                intent.putExtra("history", history);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @OnClick(R.id.alt_add_lingo_bot_imageview) void onAddClick() {
        Intent intent = new Intent(this, CreateNameActivity.class);
        // Request code 0 routes the outcome to onActivityResult, where root or a newly created
        // topic is handled.
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.alt_cancel_search_textview) void cancelSearch() {
        // Setting empty text fires SearchTextWatcher, so loadTopics runs again and the fixed rows
        // return once the reload finishes.
        searchEt.setText("");
        searchEt.clearFocus();
        softKeyboard.closeSoftKeyboard();
    }

    @OnClick(R.id.alt_start_textview) void onStartClick() {
        // Hides the info panel and shows the action bar, then repeats the recognizer and
        // permission checks done in onCreate.
        informationCt.setVisibility(View.GONE);
        getSupportActionBar().show();

        if(!SpeechRecognizer.isRecognitionAvailable(this)) warnRecognizerNotAvailable();

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                showRequestPermissionRationale("Studyhall needs permission to access your media.", AUDIO_PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, AUDIO_PERMISSION_REQUEST_CODE);
            }
        } else checkPermission();
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit starts a new load with the whole current text, so the list follows the
            // search box as the user types.
            loadTopics();
        }
    }

    /**
     * With an empty search, the first rows are fixed. Example with an archive and 5 topics:
     * position 0 opens FavoriteBotsActivity, 1 the archive, 2 WikiBotActivity, and position 4
     * becomes 4 - 2 - 1 = 1, the second loaded topic. Without the archive, position 1 is the wiki
     * row and position 4 maps to 2.
     */
    class TopicOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(position == 0 && searchEt.getText().toString().equals("")) {
                Intent intent = new Intent(LingoTopicActivity.this, FavoriteBotsActivity.class);
                startActivityForResult(intent, 0);
            } else if(position == 1 && dailyArchive != null && searchEt.getText().toString().equals("")) {
                Intent intent = new Intent(LingoTopicActivity.this, LingoBotSelectionActivity.class);
                intent.putExtra("topic", dailyArchive);
                startActivityForResult(intent, 0);
            } else if((position == 1 && searchEt.getText().toString().equals("")) || (position == 2 && dailyArchive != null && searchEt.getText().toString().equals(""))) {
                Intent intent = new Intent(LingoTopicActivity.this, WikiBotActivity.class);
                startActivity(intent);
            } else {
                // While searching there are no fixed rows, so the position already indexes items
                // directly.
                if(searchEt.getText().toString().equals("")) {
                    position -= 2;
                    if(dailyArchive != null) position--;
                }
                Topic selectedTopic = mAdapter.getItem(position);

                Intent intent = new Intent(LingoTopicActivity.this, LingoBotSelectionActivity.class);
                intent.putExtra("topic", selectedTopic);
                startActivityForResult(intent, 0);
            }
        }
    }

    class TopicAdapter extends BaseAdapter {

        private List<Topic> items;

        public TopicAdapter() {
            items = new ArrayList<>();
        }

        public void setItems(List<Topic> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Example: 5 topics, an empty search and an archive give 5 + 3 = 8 rows; with no
            // archive there are 7; while searching there are just 5. The two unconditional
            // increments stand for the My Bots row and the wiki row.
            int size = items.size();
            if(searchEt.getText().toString().equals("")) {
                size++;
                if(dailyArchive != null) size++;
                size++;
            }

            return size;
        }

        @Override
        public Topic getItem(int position) {
            // Takes an index into items, not a list position; callers must subtract the fixed-row
            // offset first.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicHolder holder;
            // Rows are recycled. A new row is inflated and its TopicHolder stored as the tag only
            // when convertView is null; otherwise the stored holder is reused and every view is
            // overwritten below.
            if(convertView == null) {
                convertView = View.inflate(LingoTopicActivity.this, R.layout.container_lingo_topic, null);
                holder = new TopicHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TopicHolder) convertView.getTag();
            }

            // Uses the same branching as TopicOnItemClickListener so that a row's contents match
            // what a tap on it opens; the wiki row reaches setRow with either 1 or 2.
            if(position == 0 && searchEt.getText().toString().equals("")) {
                holder.setRow(position);
            } else if(position == 1 && dailyArchive != null && searchEt.getText().toString().equals("")) {
                holder.setTopic(dailyArchive);
            } else if((position == 1 && searchEt.getText().toString().equals("")) || (position == 2 && dailyArchive != null && searchEt.getText().toString().equals(""))) {
                holder.setRow(position);
            } else {
                if(searchEt.getText().toString().equals("")) {
                    position -= 2;
                    if(dailyArchive != null) position--;
                }
                Topic topic = getItem(position);
                holder.setTopic(topic);
            }

            return convertView;
        }
    }

    class TopicHolder {
        @Bind(R.id.clt_profile_image) ImageView profileIv;
        @Bind(R.id.clt_topic_textview) TextView topicTv;
        @Bind(R.id.clt_organization_textview) TextView organizationTv;
        @Bind(R.id.clt_language_textview) TextView languageTv;

        TopicHolder(View row) {
            ButterKnife.bind(this, row);
        }

        void setTopic(Topic topic) {
            // A null topic draws the My Bots and Favorites row from the user's stored name and
            // base language instead of from a Topic.
            if(topic == null) {
                UserPref pref = new UserPref(LingoTopicActivity.this);
                Picasso.with(LingoTopicActivity.this)
                        .load(R.mipmap.ic_my_bots_profile)
                        .fit()
                        .centerCrop()
                        .into(profileIv);

                topicTv.setText("My Bots and Favorites");
                organizationTv.setText(pref.getUserName());
                languageTv.setText(pref.getBaseLanguage());
            } else {
                if(topic.getProfileImage() != null && !topic.getProfileImage().equals("")) Picasso.with(LingoTopicActivity.this)
                        .load(topic.getProfileImage())
                        .centerCrop()
                        .fit()
                        .transform(new RoundedCornerTransform())
                        .into(profileIv);
                else {
                    // Cancelling matters for recycled rows: an earlier load into profileIv could
                    // still finish and put another topic's picture here.
                    Picasso.with(LingoTopicActivity.this).cancelRequest(profileIv);
                    profileIv.setImageDrawable(null);
                }

                topicTv.setText(topic.getTopic());
                organizationTv.setText(topic.getOrganization());
                languageTv.setText(topic.getLanguage());
            }
        }

        void setRow(int position) {
            // Any position other than 0 draws the Question Me Bot row, which is why getView may
            // pass 1 or 2.
            if(position == 0) {
                setTopic(null);
            } else {
                profileIv.setImageResource(R.mipmap.ic_lingo_wiki_profile);

                topicTv.setText("Question Me Bot");
                organizationTv.setText("Studyhall");
                languageTv.setText("English");
            }
        }
    }
}
