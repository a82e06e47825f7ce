/*
 * Models a notebook of saved sentences and wraps the server calls that create, update, delete,
 * share and fill notebooks. A notebook is built empty, as the home entry, or from one server JSON
 * object; shared users and classes arrive as packed strings and are unpacked into lists. Each
 * network method builds parameters with Macros.createParams, sends them asynchronously through
 * OTGHttpClient and reports through a callback: a transport failure sets the failed flag, and a
 * result code of "00" marks success. The id drives much of the behaviour: -1 means not yet on the
 * server, 0 means the home notebook, and the receiver's id is the target of move and copy
 * requests.
 */
package com.wellanex.onthego.objects;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable, so writing a notebook also writes its sentence, user and class lists; by Java's
 * rules their element types must be serializable too or writing throws NotSerializableException.
 */
public class Notebook implements Serializable {
    /**
     * Callback for the write-style requests. failed is true only when the HTTP request itself
     * failed, and uploaded is then false; otherwise uploaded tells whether the server's result
     * code was "00".
     */
    public interface NotebookUploaded {
        public void onDone(boolean uploaded, boolean failed);
    }
    /**
     * Callback for getNotebooks: notebooks is null whenever no list could be built, and failed
     * separates a transport failure (true) from a non-"00" result code (false).
     */
    public interface NotebookLoaded {
        public void onLoaded(ArrayList<Notebook> notebooks, boolean failed);
    }
    // instance variables
    private int id; // notebook_id
    /**
     * Owner's user id, compared with the stored user id in isMyNotebook; it has no getter and
     * stays 0 unless read from JSON or set through setUserId.
     */
    private int userId; // user_id
    private String title;
    private String profileImage;
    private String username;
    /**
     * Read by upload; the JSON constructor leaves it empty, and loadAllSentences hands its results
     * to the callback without storing them here.
     */
    private ArrayList<MySentence> sentences;
    /**
     * Only the ids of these users are uploaded; the names are filled only by the JSON constructor.
     */
    private ArrayList<User> sharedUsers;
    private ArrayList<OTGClass> sharedClasses;

    // Tag for the logs
    private static final String TAG = "Notebook";

    /**
     * id -1 marks a notebook that upload will create with POST rather than update with PUT.
     * Strings start empty and lists non-null, so isShared and upload can read them without null
     * checks.
     */
    public Notebook() {
        // Empty notebook, not yet created on the server.
        id = -1;
        userId = 0;
        title = "";
        profileImage = "";
        username = "";
        sentences = new ArrayList<MySentence>();
        sharedUsers = new ArrayList<User>();
        sharedClasses = new ArrayList<OTGClass>();
    }

    /**
     * Reads one notebook object from a server response. Sentences are not part of this object, so
     * the list starts empty and has to be fetched separately with loadAllSentences.
     */
    public Notebook(JSONObject jsonData) {
        this.id = JsonUtils.getJSONInt(jsonData, "id");
        this.userId = JsonUtils.getJSONInt(jsonData, "user_id");
        this.title = JsonUtils.getJSONString(jsonData, "title");
        this.profileImage = JsonUtils.getJSONString(jsonData, "profile_image");
        this.username = JsonUtils.getJSONString(jsonData, "username");
        this.sentences = new ArrayList<MySentence>();

        // shared users come as "id,name|id,name|..."
        this.sharedUsers = new ArrayList<User>();
        String shared_users = JsonUtils.getJSONString(jsonData, "shared_users");
        // An empty string means no sharing; skipping it matters because "".split gives one empty
        // entry, and parsing that as an id would throw NumberFormatException.
        if (!shared_users.equals("")) {
            String[] mSharedUsers = shared_users.split("\\|");
            for (int k = 0; k < mSharedUsers.length; k++) {
                // A limit of 2 splits only at the first comma, so names may contain commas:
                // "3,a,b" gives id 3 and name "a,b".
                String[] info = mSharedUsers[k].split(",", 2);
                User user = new User();
                user.setId(Integer.parseInt(info[0]));
                user.setName(info[1]);
                this.sharedUsers.add(user);
            }
        }

        this.sharedClasses = new ArrayList<OTGClass>();
        // Shared classes use the same "id,name|id,name" packing as shared_users and are parsed the
        // same way.
        String shared_classes = JsonUtils.getJSONString(jsonData, "shared_classes");
        if (!shared_classes.equals("")) {
            String[] mSharedClasses = shared_classes.split("\\|");
            for (int k = 0; k < mSharedClasses.length; k++) {
                String[] info = mSharedClasses[k].split(",", 2);
                // OTGClass is built from JSON, so each pair is wrapped in a small object with "id"
                // and "name" keys for its constructor.
                JSONObject json = new JSONObject();
                JsonUtils.putDataToJson(json, "id", Integer.parseInt(info[0]));
                JsonUtils.putDataToJson(json, "name", info[1]);
                OTGClass otgClass = new OTGClass(json);
                this.sharedClasses.add(otgClass);
            }
        }
    }

    // get home notebook (all sentences)
    public static Notebook home() {
        // Builds the home notebook that lists all sentences; id 0 is the value isDailyArchive
        // checks, and userId stays 0.
        Notebook home = new Notebook();
        home.id = 0;
        home.title = "MY NOTEBOOK";
        home.profileImage = "";
        return home;
    }

    // getters and setters
    public int getId() { return id; }
    /**
     * Setting a real id turns the next upload from a create (POST) into an update (PUT).
     */
    public void setId(int id) { this.id = id; }

    public void setUserId(int userId) { this.userId = userId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getProfileImage() { return profileImage; }
    public void setProfileImage(String profileImage) { this.profileImage = profileImage; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    /**
     * True only when id is 0, which is the id home() assigns.
     */
    public boolean isDailyArchive() {
        return id == 0;
    }

    public ArrayList<MySentence> getSentences() { return sentences; }
    public void setSentences(ArrayList<MySentence> sentences) { this.sentences = sentences; }

    public ArrayList<User> getSharedUsers() { return sharedUsers; }
    public void setSharedUsers(ArrayList<User> sharedUsers) { this.sharedUsers = sharedUsers; }

    public ArrayList<OTGClass> getSharedClasses() { return sharedClasses; }
    public void setSharedClasses(ArrayList<OTGClass> sharedClasses) { this.sharedClasses = sharedClasses; }

    /**
     * Compares the owner id with the user id saved in UserPref; any exception while reading it is
     * printed and the notebook is treated as not owned.
     */
    public boolean isMyNotebook(Context context) {
        try {
            return userId == (new UserPref(context)).getUserId();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shared as soon as one user or one class is attached; both lists empty means not shared.
     */
    public boolean isShared() {
        return sharedUsers.size() > 0 || sharedClasses.size() > 0;
    }
    /**
     * Identity is the id alone, so title or list changes do not affect equality, and two unsaved
     * notebooks (both id -1) compare equal, as do any two home notebooks.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Notebook) {
            return id == ((Notebook)o).id;
        }
        return false;
    }

    /**
     * Uses the id itself as the hash, so it agrees with equals and equal notebooks fall in the
     * same hash bucket.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Creates the notebook on the server when id is -1 and updates it otherwise, sending title,
     * image, sharing ids and sentences in one request. completion is called without a null check,
     * so callers must pass one. Nothing here changes id after a create, so a repeated call on the
     * same object sends another POST.
     */
    public void upload(Context context, final NotebookUploaded completion) {
        OTGJsonHttpResponseHandler responseHandler = new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // called when the request fails
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // super is called first so the base handler still sees the failure; errorResponse
                // can be null, hence the check before logging it.
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // called when response HTTP status is "200 OK"
                super.onSuccess(statusCode, headers, response);
                // The second entry of the array from getResultCode is the code compared; "00"
                // reports uploaded true, any other code uploaded false with failed false.
                String[] resultCode = JsonUtils.getResultCode(response);
                completion.onDone(resultCode[1].equals("00"), false);
            }
        };

        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("title", title);
        // send a local profile image as base64 string
        if (!profileImage.equals("") && !profileImage.startsWith("http")) {
            // Only a local image path is turned into base64 and sent; an empty value or a value
            // starting with "http" adds no profile_image parameter at all.
            String base64 = Utils.imageToBase64(profileImage, 1);
            params.put("profile_image", base64);
        }

        // set shared_users
        JSONArray sharedUsersArray = new JSONArray();
        // Sent as a JSON array of ids only, for example users 3 and 7 become "[3,7]"; an empty
        // list still sends "[]", so this parameter is always present.
        for (User user : sharedUsers) {
            try {
                sharedUsersArray.put(user.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("shared_users", sharedUsersArray.toString());

        // set shared classes
        JSONArray sharedClassesArray = new JSONArray();
        // Classes follow the same rule as users: ids only, and "[]" when there are none.
        for (OTGClass otgClass : sharedClasses) {
            try {
                sharedClassesArray.put(otgClass.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("shared_classes", sharedClassesArray.toString());

        // set sentences
        if (sentences != null && sentences.size() > 0) {
            // Each sentence becomes an object with original_content and translated_content;
            // sentence ids are not sent, and the whole key is left out when the list is null or
            // empty, unlike the sharing arrays.
            JSONArray sentencesArray = new JSONArray();
            for (MySentence sentence : sentences) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("original_content", sentence.getOriginal());
                    object.put("translated_content", sentence.getTranslated());
                    sentencesArray.put(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            params.put("sentences", sentencesArray.toString());
        }
        // create
        if (id == -1) {
            // create the request
            String url = "https://api.service.example:5000/notebook/";
            // A create uses POST on the collection URL.
            client.post(context, url, params, responseHandler);
        }
        // update
        else {
            // create the request
            String url = "https://api.service.example:5000/"
                    + String.format(Locale.US, "notebook/%d/", id);
            // An update uses PUT with the id in the path; Locale.US keeps the number in ASCII
            // digits whatever the device locale.
            client.put(context, url, params, responseHandler);
        }
    }
    /**
     * Deletes the notebook whose id this object holds, with the same callback meaning as upload;
     * completion is called without a null check, so it must be non-null.
     */
    public void delete(Context context, final NotebookUploaded completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        // create the request
        String url = "https://api.service.example:5000/"
                + String.format(Locale.US, "notebook/%d", id);
        client.delete(url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // called when the request fails
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // called when response HTTP status is "200 OK"
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                completion.onDone(resultCode[1].equals("00"), false);
            }
        });
    }
    /**
     * Moves every sentence from the notebook passed in to this one: the argument is the source
     * (old_notebook) and the receiver the target. For example, target.moveAll(ctx, source, cb)
     * with target id 4 and source id 9 sends old_notebook=9, notebook=4, all_selected=1.
     */
    public void moveAll(Context context, Notebook notebook, final NotebookUploaded completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        params.put("old_notebook", String.valueOf(notebook.getId()));
        // all_selected=1 selects the whole source instead of listing sentence ids, which
        // moveSentences does on the same endpoint.
        params.put("all_selected", "1");
        params.put("notebook", String.valueOf(id));

        client.post("https://api.service.example:5000/notebook/move",
                params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // called when the request fails
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        throwable.printStackTrace();
                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }
                        // Unlike upload and delete, a null completion is allowed here and the
                        // result is simply dropped.
                        if(completion != null) {
                            completion.onDone(false, true);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // called when response HTTP status is "200 OK"
                        super.onSuccess(statusCode, headers, response);

                        String[] resultCode = JsonUtils.getResultCode(response);
                        if(completion != null) {
                            completion.onDone(resultCode[1].equals("00"), false);
                        }
                    }
                });
    }
    /**
     * Moves only the given sentences from notebook to this one, over the same move endpoint as
     * moveAll but without all_selected; completion may be null.
     */
    public void moveSentences(Context context, ArrayList<MySentence> sentences, Notebook notebook, final NotebookUploaded completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        params.put("old_notebook", String.valueOf(notebook.getId()));
        params.put("notebook", String.valueOf(id));

        for (MySentence sentence : sentences) {
            // add, not put, keeps one value per call under the same key, so sentences with ids 1,
            // 2 and 5 are sent as three sentence_ids[] entries; put would keep only the last one.
            params.add("sentence_ids[]", String.valueOf(sentence.getId()));
        }

        client.post("https://api.service.example:5000/notebook/move",
                params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // called when the request fails
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        throwable.printStackTrace();
                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }
                        if(completion != null) {
                            completion.onDone(false, true);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // called when response HTTP status is "200 OK"
                        super.onSuccess(statusCode, headers, response);

                        String[] resultCode = JsonUtils.getResultCode(response);
                        if(completion != null) {
                            completion.onDone(resultCode[1].equals("00"), false);
                        }
                    }
                });
    }

    /**
     * Copies every sentence of notebook into this one; same parameters and null-tolerant callback
     * as moveAll, sent to the copy endpoint.
     */
    public void copyAll(Context context, Notebook notebook, final NotebookUploaded completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        params.put("old_notebook", String.valueOf(notebook.getId()));
        params.put("all_selected", "1");
        params.put("notebook", String.valueOf(id));

        client.post("https://api.service.example:5000/notebook/copy",
                params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // called when the request fails
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        throwable.printStackTrace();
                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }
                        if(completion != null) {
                            completion.onDone(false, true);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // called when response HTTP status is "200 OK"
                        super.onSuccess(statusCode, headers, response);

                        String[] resultCode = JsonUtils.getResultCode(response);
                        if(completion != null) {
                            completion.onDone(resultCode[1].equals("00"), false);
                        }
                    }
                });
    }

    /**
     * Copies only the listed sentences into this one, sending their ids the same way as
     * moveSentences; completion may be null.
     */
    public void copySentences(Context context, ArrayList<MySentence> sentences, Notebook notebook, final NotebookUploaded completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        params.put("old_notebook", String.valueOf(notebook.getId()));
        params.put("notebook", String.valueOf(id));

        for (MySentence sentence : sentences) {
            params.add("sentence_ids[]", String.valueOf(sentence.getId()));
        }

        client.post("https://api.service.example:5000/notebook/copy",
                params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // called when the request fails
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        throwable.printStackTrace();
                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }
                        if(completion != null) {
                            completion.onDone(false, true);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // called when response HTTP status is "200 OK"
                        super.onSuccess(statusCode, headers, response);

                        String[] resultCode = JsonUtils.getResultCode(response);
                        if(completion != null) {
                            completion.onDone(resultCode[1].equals("00"), false);
                        }
                    }
                });
    }
    /**
     * Fetches the sentences of this notebook by id and hands them to completion; the result is not
     * stored in the sentences field, so a caller that needs it there must call setSentences.
     * completion must be non-null.
     */
    public void loadAllSentences(Context context, final MySentence.MySentenceLoadDone completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("notebook", String.valueOf(id));

        client.get(context, "https://api.service.example:5000/notebook/sentences",
                params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // called when the request fails
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        throwable.printStackTrace();
                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }
                        // null with failed true means the request itself failed; null with failed
                        // false, below, means the server answered with a non-"00" code.
                        completion.onDone(null, true);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // called when response HTTP status is "200 OK"
                        super.onSuccess(statusCode, headers, response);

                        String[] resultCode = JsonUtils.getResultCode(response);
                        if (resultCode[1].equals("00")) {
                            ArrayList<MySentence> sentences = new ArrayList<MySentence>();
                            JSONArray jsonArray = JsonUtils.getJSONArray(response, "data");
                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(jsonArray, i);
                                // Each element of the "data" array becomes one MySentence, kept in
                                // the order the server sent them.
                                sentences.add(new MySentence(jsonObject));
                            }
                            completion.onDone(sentences, false);
                        } else {
                            completion.onDone(null, false);
                        }
                    }
                });
    }

    /**
     * Removes the sharing of this notebook through a DELETE on its share URL, reporting through a
     * Topic listener instead of NotebookUploaded; completion must be non-null.
     */
    public void unshare(Context context, final Topic.OnTopicProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        // create the request
        String url = "https://api.service.example:5000/"
                + String.format(Locale.US, "notebook/share/%d/", id);
        client.delete(url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // called when the request fails
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // called when response HTTP status is "200 OK"
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                // SUCCESS
                if (resultCode[1].equals("00")) {
                    // The listener gets (true, false) on a "00" code, (false, false) on any other
                    // code and (false, true) on a transport failure.
                    completion.onDone(true, false);
                }
                // FAILED
                else {
                    completion.onDone(false, false);
                }
            }
        });
    }
    // get notebooks
    public static void getNotebooks(final Context context, int num_of_posts, int limit_posts, final NotebookLoaded completion) {
        // Loads one page of notebooks; num_of_posts and limit_posts are passed through as strings.
        // Static, so no instance is needed, and completion must be non-null. The list is reordered
        // on the client before delivery.
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("num_of_posts", String.valueOf(num_of_posts));
        params.put("limit_posts", String.valueOf(limit_posts));

        client.get(context, "https://api.service.example:5000/notebook",
                params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // called when the request fails
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        throwable.printStackTrace();
                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }
                        completion.onLoaded(null, true);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // called when response HTTP status is "200 OK"
                        super.onSuccess(statusCode, headers, response);

                        String[] resultCode = JsonUtils.getResultCode(response);
                        // On a "00" code every element of "data" becomes a Notebook; any other
                        // code delivers null with failed false.
                        if (resultCode[1].equals("00")) {
                            ArrayList<Notebook> notebooks = new ArrayList<Notebook>();
                            JSONArray jsonArray = JsonUtils.getJSONArray(response, "data");
                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(jsonArray, i);
                                notebooks.add(new Notebook(jsonObject));
                            }
                            // sort by the locally saved notebook order
                            try {
                                // The saved order is a list of notebook ids; if reading it throws,
                                // the error is printed and the list keeps server order, as it also
                                // does when no order is saved.
                                UserPref pref = new UserPref(context);
                                final ArrayList<Integer> order = pref.getNotebookOrder();
                                if (order != null) {
                                    // Notebooks missing from the saved order come first, sorted by
                                    // id ascending, then the rest by their position in the order.
                                    // Example: order [5,2] and server ids 2,9,5,4 give indices
                                    // 1,-1,0,-1, so the result is 4,9,5,2.
                                    Collections.sort(notebooks, new Comparator<Notebook>() {
                                        @Override
                                        public int compare(Notebook o1, Notebook o2) {
                                            int index1 = order.indexOf(o1.id);
                                            int index2 = order.indexOf(o2.id);
                                            // not ordered case
                                            if (index1 == -1 && index2 == -1) {
                                                // Both notebooks are missing from the order, so the
                                                // id decides their relative position.
                                                return o1.id - o2.id;
                                            }
                                            else if (index1 == -1) {
                                                // Only o1 is missing from the order, so it sorts
                                                // before o2.
                                                return -1;
                                            }
                                            else if (index2 == -1) {
                                                return 1;
                                            }
                                            // Both are in the order, so the smaller saved position
                                            // comes first.
                                            return index1 - index2;
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // failed is false here whether or not the sort succeeded.
                            completion.onLoaded(notebooks, false);
                        } else {
                            completion.onLoaded(null, false);
                        }
                    }
                });
    }
}
