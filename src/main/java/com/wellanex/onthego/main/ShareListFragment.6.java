package com.wellanex.onthego.main;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.notebook.MySentenceActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.TagSearchActivity;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class ShareListFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener, SharePostContainer.SharePostDelegate
        , UsefulExpressionGuideHolder.OnLevelSelectClickListener
        , UpdateInformationGuideHolder.OnUpdateInformationClickListener{

    private SpannableString stringToSpannable(final Share share, final CharSequence content){
        SpannableString spannableString = new SpannableString(content);
        final Matcher m2 = Pattern.compile("#\\w+").matcher(content);
        while(m2.find()) {
            int start = m2.start();
            int end = m2.end();
            final String tagName= m2.group();

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTags(tagName);
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            },start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tag_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(!share.getTitle().equals("")){
            int start = share.getContent().toString().indexOf("NOTEBOOK SENTENCE\n");
            int end = start + share.getTitle().length() + 18;
            if(!share.getTranslatedTitle().equals(""))
                end = end + share.getTranslatedTitle().length() + 1;
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                    if(share.getTitle().equals("")){
                        intent.putExtra("original", share.getComment());
                    }else {
                        intent.putExtra("original", share.getTitle());
                        intent.putExtra("translated", share.getTranslatedTitle());
                    }
                    startActivity(intent);
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        }
        if(share.getSharedNotebookId() != 0 && content.toString().contains("Notebook")){//If this share contains notebook style
            int start = content.toString().indexOf(share.getUsername());
            if(start >= 0){
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = content.toString().indexOf("Notebook");
            if(start >= 0) {
                int end = start + "Notebook".length();
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int notebookId = share.getSharedNotebookId();

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        client.get(getActivity(), "http://backend.example:5000/" + String.format("notebook/%d", notebookId), params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.showNetworkError();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.hideNetworkError();
                                }
                                String[] resultCode = JsonUtils.getResultCode(response);
                                if(resultCode[1].equals("00")){
                                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                                    if(data != null){
                                        Intent intent = new Intent(getActivity(), MySentenceActivity.class);
                                        intent.putExtra("id_from_noti", notebookId);
                                        startActivity(intent);
                                    }else{
                                        Utils.createAlert(getActivity(), "Oops, the post was removed.");
                                    }


                                }
                                else{
                                    if(parent != null){
                                        parent.showNetworkError();
                                    }
                                }


                            }
                        });
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color2 = Color.parseColor("#FF06ACEE");
                spannableString.setSpan(new ForegroundColorSpan(color2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(content.toString().contains("\n")) {
                start = content.toString().indexOf(",")+1;
                int end = content.toString().indexOf("\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                start = content.toString().indexOf(",")+1;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(content.toString().contains("Only the sharer, " + share.getUsername())){
                start = content.toString().indexOf("Only the sharer, " + share.getUsername());
                start = start + 17;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start + share.getUsername().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else if(share.getSharedLingoCommentId() != 0 && content.toString().contains("Lingobot")){//if this share contains lingo style
            int start = content.toString().indexOf(share.getUsername());
            if(start >= 0){
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = content.toString().indexOf("Lingobot");
            if(start >= 0) {
                final int topic_id = share.getSharedLingoCommentId();
                int end = start + "Lingobot".length();
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        client.get(getActivity(), "http://backend.example:5000/" + String.format("lingo/%d", topic_id), params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.showNetworkError();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.hideNetworkError();
                                }
                                String[] resultCode = JsonUtils.getResultCode(response);
                                if(resultCode[1].equals("00")){
                                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                                    if(data != null){
                                        Topic topic = new Topic(data);
                                        Intent intent = new Intent(getActivity(), LingoBotSelectionActivity.class);
                                        intent.putExtra("topic", topic);
                                        startActivity(intent);
                                    }else{
                                        Utils.createAlert(getActivity(), "Oops, the post was removed.");
                                    }
                                }
                                else{
                                    if(parent != null){
                                        parent.showNetworkError();
                                    }
                                }
                            }
                        });
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color2 = Color.parseColor("#FF06ACEE");
                spannableString.setSpan(new ForegroundColorSpan(color2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(content.toString().contains("\n")) {
                start = content.toString().indexOf(",")+1;
                int end = content.toString().indexOf("\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                start = content.toString().indexOf(",")+1;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(content.toString().contains("Only the sharer, " + share.getUsername())){
                start = content.toString().indexOf("Only the sharer, " + share.getUsername());
                start = start + 17;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start + share.getUsername().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else if(share.getSharedGlassId() != 0 && content.toString().contains("Glass Notes")){//If this share is Glass
            int start = content.toString().indexOf(share.getUsername());
            if(start >= 0){
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = content.toString().indexOf("Glass Notes");
            if(start >= 0){

                int end = start + "Glass Notes".length();
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int glassId = share.getSharedGlassId();
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        client.get(getActivity(), "http://backend.example:5000/" + String.format("glass/%d", glassId), params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.showNetworkError();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.hideNetworkError();
                                }
                                String[] resultCode = JsonUtils.getResultCode(response);

                                if(resultCode[1].equals("00")){
                                    showUser();
                                }
                                else{
                                    if(parent != null){
                                        parent.showNetworkError();
                                    }
                                }

                            }
                        });
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color2 = Color.parseColor("#FF06ACEE");
                spannableString.setSpan(new ForegroundColorSpan(color2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            if(content.toString().contains("\n")) {
                start = content.toString().indexOf(",")+1;
                int end = content.toString().indexOf("\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                start = content.toString().indexOf(",")+1;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(content.toString().contains("Only the sharer, " + share.getUsername())){
                start = content.toString().indexOf("Only the sharer, " + share.getUsername());
                start = start + 17;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start + share.getUsername().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else if(share.getSharedFlowCommentId() != 0 && content.toString().contains("StudyFlow")){//If this share is Study Flow
            int start = content.toString().indexOf(share.getUsername());
            if(start >= 0){
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            start = content.toString().indexOf("StudyFlow");
            if(start >= 0){


                int end = start + "StudyFlow".length();
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, start + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int flowId = share.getSharedFlowCommentId();
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        client.get(getActivity(), "http://backend.example:5000/study_flow/" + flowId, params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.showNetworkError();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.hideNetworkError();
                                }
                                String[] resultCode = JsonUtils.getResultCode(response);

                                if(resultCode[1].equals("00")){
                                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                                    Studyflow studyflow = new Studyflow(data);
                                    if(!studyflow.isAdded() && !studyflow.isMyFlow(getActivity())
                                            && !studyflow.isSharedToMe(getActivity())){
                                        Intent intent = new Intent(getActivity(), StudyflowDetailActivity.class);
                                        intent.putExtra("flow", studyflow);
                                        startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(getActivity(), StudyflowContentActivity.class);
                                        intent.putExtra("flow", studyflow);
                                        startActivity(intent);
                                    }

                                }
                                else{
                                    if(parent != null){
                                        Utils.createAlert(getActivity(), "Oops, the post was removed.");
                                    }
                                }

                            }
                        });
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color2 = Color.parseColor("#FF06ACEE");
                spannableString.setSpan(new ForegroundColorSpan(color2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            if(content.toString().contains("\n")) {
                start = content.toString().indexOf(",")+1;
                int end = content.toString().indexOf("\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                start = content.toString().indexOf(",")+1;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(content.toString().contains("Only the sharer, " + share.getUsername())){
                start = content.toString().indexOf("Only the sharer, " + share.getUsername());
                start = start + 17;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start + share.getUsername().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    private void showTags(String tagName){
        if(!tagName.equals("") && tagName.startsWith("#")){
            tagName = tagName.replace("#","");
            Intent intent = new Intent(getActivity(), TagSearchActivity.class);
            intent.putExtra("tag", tagName);
            startActivity(intent);
        }
    }

}
