/*
 * Lists a conversation passed in by the launching intent as question-and-answer rows under a
 * header, and speaks an entry aloud when its row is tapped. onCreate reads the history list and
 * hands it to HistoryAdapter. The adapter places a header at position 0 and one recycled
 * HistoryContainer row per entry after it. Speech goes through the shared OTGSpeechSynthesizer,
 * which onDestroy stops.
 */
package com.wellanex.onthego.lingo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;

import java.util.ArrayList;
import java.util.Map;

public class LingoHistoryActivity extends BaseActivity {

    @Bind(R.id.activity_lingo_history)
    ListView mainLv;

    private ArrayList<Map<String, Object>> history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lingo_history);
        setTitle("Conversation History");

        ButterKnife.bind(this);

        // The intent must carry a Serializable ArrayList of maps under "history", each holding
        // String values for "question" and "answer"; this cast is unchecked.
        history = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("history");

        HistoryAdapter adapter = new HistoryAdapter();
        mainLv.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        OTGSpeechSynthesizer.getSharedInstances().stop();
        super.onDestroy();
    }

    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row holds the header, so three entries give a count of 4.
            return history.size() + 1;
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The header is inflated anew each time and carries no HistoryContainer tag, so the
            // recycling check below never reuses it as an entry row.
            if (position == 0) {
                return LayoutInflater.from(LingoHistoryActivity.this).inflate(R.layout.container_lingo_speak_header, null);
            }

            // Shifts past the header, so position 3 shows entry 2.
            int historyIndex = position - 1;

            HistoryContainer container;
            View currentView = convertView;
            // convertView may be null or the header view; only a view tagged with a
            // HistoryContainer is reused.
            if (currentView != null && currentView.getTag() instanceof HistoryContainer) {
                container = (HistoryContainer) currentView.getTag();
            } else {
                currentView = View.inflate(LingoHistoryActivity.this, R.layout.container_lingo_history, null);
                container = new HistoryContainer(currentView);
                currentView.setTag(container);
            }

            container.setHistory(getItem(historyIndex));
            return currentView;
        }
    }

    class HistoryContainer {
        @Bind(R.id.clh_question_textview)
        TextView questionTv;

        @Bind(R.id.clh_answer_textview)
        TextView answerTv;

        Map<String, Object> history;

        HistoryContainer(View view) {
            ButterKnife.bind(this, view);

            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Speaks the question first and the answer once that finishes. history is read
                    // at click time, so a recycled row speaks its current entry.
                    OTGSpeechSynthesizer.getSharedInstances().speakSentence(LingoHistoryActivity.this,
                            (String) history.get("question"),
                            new OTGSpeechSynthesizer.OnSpeechDone() {
                        @Override
                        public void onDone() {
                            String answerText = (String) history.get("answer");
                            // The answer is not spoken when it is exactly this placeholder text.
                            if (!answerText.equals("Repetition bot has no answer.")) {
                                OTGSpeechSynthesizer.getSharedInstances().speakSentence(LingoHistoryActivity.this, answerText);
                            }
                        }

                        @Override
                        public void onReady() {

                        }
                    });
                }
            });
        }

        void setHistory(Map<String, Object> history) {
            this.history = history;

            questionTv.setText((String) history.get("question"));
            answerTv.setText((String) history.get("answer"));
        }
    }
}
