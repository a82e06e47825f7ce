/*
 * Represents one chat room in a room list, built from a server JSON row that may also carry the
 * room's most recent message, and holds the calls that fetch the room list and archive a room.
 * loadRooms turns each row of the response's data array into a Room, and the constructor reuses
 * that same row to build the last Message. compareTo orders rooms by their last message date,
 * newest first, for sorted room lists. Both network calls return immediately and answer through
 * their own listener interfaces.
 */
package com.wellanex.onthego.objects.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Room implements Comparable {
    private static final String TAG = "Message Room";

    private int id;
    private int memberId;
    private String name;
    private String profileImage;
    private Message lastMessage;

    /**
     * Public flag that the constructor always sets false; only outside code changes it.
     */
    public boolean isRoomForClass;

    /*
    ****************  CONSTRUCTION  ****************
     */
    public Room(JSONObject obj) {
        id = JsonUtils.getJSONInt(obj, "room_id");
        // memberId is not read from the JSON and stays 0.
        memberId = 0;
        // Rooms use the person's name and picture; when those come back empty, the class name and
        // class picture are used instead.
        name = JsonUtils.getJSONString(obj, "name");
        if(name.equals(""))
            name = JsonUtils.getJSONString(obj, "class_name");
        profileImage = JsonUtils.getJSONString(obj, "profile_image_dir");
        if(profileImage.equals(""))
            profileImage = JsonUtils.getJSONString(obj, "class_profile");

        // A last message exists only when the row's id field is neither empty nor the text "null";
        // the whole row is then parsed by the Message JSON constructor, so message fields and room
        // fields share one row.
        if(!JsonUtils.getJSONString(obj, "id").equals("") && !JsonUtils.getJSONString(obj, "id").equals("null"))
            lastMessage = new Message(obj);
        isRoomForClass = false;
    }

    /*
    ****************  USE  ****************
     */
    public int getId() {
        return id;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Compares the other room's date against this one, reversing natural order so sorting puts
        // the most recent conversation first. If this room's last message is later than the
        // other's, d1 is earlier than d2 and the result is negative, placing this room first. A
        // room without a last message or date counts as epoch zero and sorts last; anything that
        // is not a Room compares as equal.
        if(o instanceof  Room){
            Room r = (Room)o;
            Date d1 = new Date(0);
            if(r.getLastMessage()!=null && r.getLastMessage().getDate()!=null)
                d1 = r.getLastMessage().getDate();

            Date d2 = new Date(0);
            if(lastMessage!=null && lastMessage.getDate()!=null)
                d2 = lastMessage.getDate();

            return d1.compareTo(d2);
        }else
            return 0;
    }

    /*
    ****************  API  ****************
     */
    public void archiveRoom(Context context, final ProcessListener completion){
        // Archives this room by posting its id; the listener gets true only for a response whose
        // result code is "00", and false on any HTTP failure.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT); // set timeout to 10s

        RequestParams params = Macros.createParams(context);
        params.put("room_id", String.valueOf(id));

        client.post(context, "https://backend.example:5000/chat/room/archive", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if(errorResponse!=null)
                    Log.e(TAG, errorResponse.toString());
                completion.onDone(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                String result = JsonUtils.getResultCode(response)[1];
                completion.onDone(result.equals("00"));
            }
        });
    }
    /**
     * Fetches the user's rooms with the given page size, adding limit_posts only for a positive
     * lastPosts, and passes the rooms in response order, or null after a failure or a non-"00"
     * result.
     */
    public static void loadRooms(Context context, int numOfPosts, int lastPosts, final LoadListener completion){
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT); // set timeout to 10s

        RequestParams params = Macros.createParams(context);
        params.put("num_of_posts", String.valueOf(numOfPosts));
        if(lastPosts>0)
            params.put("limit_posts", String.valueOf(lastPosts));

        client.get(context, "https://backend.example:5000/chat/rooms", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if(errorResponse!=null)
                    Log.e(TAG, errorResponse.toString());
                completion.onDone(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                String result = JsonUtils.getResultCode(response)[1];

                if(result.equals("00")){
                    JSONArray ary = JsonUtils.getJSONArray(response, "data");
                    ArrayList<Room> rooms = new ArrayList<>();

                    for(int i=0; i<ary.length(); i++){
                       rooms.add(new Room(JsonUtils.getJSONObjectFromArray(ary, i)));
                    }


                    completion.onDone(rooms);
                }else
                    completion.onDone(null);
            }
        });
    }

    /*
    ****************  LISTENER  ****************
     */
    public interface ProcessListener {
        void onDone(boolean isSuccess);
    }
    public interface LoadListener {
        /**
         * rooms is null after any failure and otherwise may be empty.
         */
        void onDone(ArrayList<Room> rooms);
    }
}
