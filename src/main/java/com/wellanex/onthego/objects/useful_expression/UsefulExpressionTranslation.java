/*
 * Represents one user's translation of a useful expression, built from a server JSON object, and
 * lets the current user toggle their like on it. The constructor copies the JSON fields, and
 * setExpression links the translation back to its parent expression. like() asks the server to
 * like or unlike based on the current state. The local like state and count change only after the
 * server confirms, and the callback always receives true on failure and false on success.
 */
package com.wellanex.onthego.objects.useful_expression;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UsefulExpressionTranslation implements UsefulExpression.Language
{
    protected static final String TAG = "ExpressionTranslation";
    protected UsefulExpression expression;
    protected int id;
    protected int userId;
    protected String name;
    protected String profileImage;
    protected String language;
    protected String comment;
    protected String date;
    protected int likeCount;
    protected boolean liked;

    public UsefulExpressionTranslation(JSONObject json)
    {
        id = JsonUtils.getJSONInt(json, "id");
        userId = JsonUtils.getJSONInt(json, "user_id");
        name = JsonUtils.getJSONString(json, "name");
        profileImage = JsonUtils.getJSONString(json, "profile_image");
        language = JsonUtils.getJSONString(json, "language");
        comment = JsonUtils.getJSONString(json, "comment");
        // The stored date is the value returned by Utils.getDateString for the raw "date" string,
        // not the raw string itself.
        date = Utils.getDateString(JsonUtils.getJSONString(json, "date"));
        likeCount = JsonUtils.getJSONInt(json, "like_count");
        // Only a check_like value of exactly 1 counts as liked; any other value leaves liked
        // false.
        liked = JsonUtils.getJSONInt(json, "check_like") == 1;
    }

    /**
     * The constructor does not set the parent, so getExpression returns null until this is called.
     */
    public void setExpression(UsefulExpression expression)
    {
        this.expression = expression;
    }

    public UsefulExpression getExpression()
    {
        return expression;
    }

    public int getId()
    {
        return id;
    }

    public int getUserId()
    {
        return userId;
    }

    public String getName()
    {
        return name;
    }

    public String getProfileImage()
    {
        return profileImage;
    }

    public String getComment()
    {
        return comment;
    }

    @Override
    public String getLanguage()
    {
        return language;
    }

    public String getDate()
    {
        return date;
    }

    public int getLikeCount()
    {
        return likeCount;
    }

    public boolean isLiked()
    {
        return liked;
    }

    public void like(Context context, final UsefulExpression.OnRequestDone completion)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("useful_expression_translation_id", String.valueOf(id));

        String url = "https://api-balancer.example:5000/";
        // The endpoint follows the current state, so a liked translation is sent to the unlike
        // endpoint. Successive confirmed calls therefore alternate between like and unlike.
        url += liked ? "set_useful_expression_translation_unlike" : "set_useful_expression_translation_like";

        client.get(context, url, params, new OTGJsonHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                throwable.printStackTrace();

                if (errorResponse != null)
                {
                    Log.e(TAG, errorResponse.toString());
                }

                // A transport or HTTP failure reports true (failed) and leaves liked and likeCount
                // unchanged.
                completion.onDone(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);

                String[] result = JsonUtils.getResultCode(response);

                // The like state is updated only when result[1] is "00"; result[0] then picks
                // which change the server confirmed.
                if (result[1].equals("00"))
                {
                    // "40" confirms an unlike, "39" confirms a like
                    if (result[0].equals("40"))
                    {
                        // If result[0] is neither "40" nor "39", the state is left as it was, but
                        // the callback still reports success.
                        liked = false;
                        likeCount--;
                    }
                    else if (result[0].equals("39"))
                    {
                        liked = true;
                        likeCount++;
                    }

                    completion.onDone(false);
                }
                else
                {
                    // A non-"00" status also reports failure, with no change to local state.
                    completion.onDone(true);
                }
            }
        });
    }
}
