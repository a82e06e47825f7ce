/*
 * Models an emoticon genre (id, name, profile image path, size type and its emoticon list) and
 * moves it to and from JSON using the keys id, name, path and size_type. loadAllGenre first hands
 * back the cached genre list, then refetches from the server when the stored cache time is more
 * than 30 minutes old or the cache is empty. A successful fetch rewrites both the cache time and
 * the cached genres. CacheStore holds the timestamps and each genre's emoticons, which are
 * attached to every genre as it is parsed. Equality and hashing use only the id.
 */
package com.wellanex.onthego.objects.emoticon;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.EmoticonGenreCacheManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Genre {
    private int id;
    private String name;
    private String profilePath;
    private ArrayList<Emoticon> emoticons;
    private int type;
    /**
     * Named values for type; the constructors store whatever int they get without checking it
     * against these.
     */
    public static final int BASIC = 0;
    public static final int LARGE = 1;

    public Genre(int id, String name, String profilePath, int type) {
        this.id = id;
        this.name = name;
        this.profilePath = profilePath;
        this.type = type;
        emoticons = new ArrayList<>();
    }

    /**
     * Reads the same keys toJSON writes, so a genre survives a JSON round trip except for its
     * emoticons, which start as the empty list.
     */
    public Genre(JSONObject obj) {
        this(JsonUtils.getJSONInt(obj, "id"),
                JsonUtils.getJSONString(obj, "name"),
                JsonUtils.getJSONString(obj, "path"),
                JsonUtils.getJSONInt(obj, "size_type"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfilePath() {
        return profilePath;
    }

    /**
     * Stores the given list itself, and getEmoticons returns that same live list, so changes made
     * by a caller show up here.
     */
    public void setEmoticons(ArrayList<Emoticon> emoticons) {
        this.emoticons = emoticons;
    }

    public ArrayList<Emoticon> getEmoticons() {
        return emoticons;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so two genres with the same id but different names are equal, and
        // a HashSet keeps only one of them.
        if (o instanceof Genre) {
            Genre g = (Genre) o;
            return getId() == g.getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getId();
    }

    /**
     * A failing put is printed and the partly filled object is still returned.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("id", id);
            obj.put("name", name);
            obj.put("path", profilePath);
            obj.put("size_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void saveEmoticonsToCache(Context context) {
        CacheStore cacheStore = new CacheStore(context);
        cacheStore.saveEmoticons(this);
    }

    /**
     * Fills this genre's emoticon list from CacheStore; both loaders call it for each parsed genre
     * before handing the list out.
     */
    private void loadCahcedEmoticon(Context context) {
        CacheStore cacheStore = new CacheStore(context);
        cacheStore.loadEmoticonsForGenreFromCache(this);
    }

    /**
     * The callback can fire twice: once right away with the cached list if it is non-empty, then
     * later with the server list. On a failed or rejected request it does not fire again.
     */
    public static void loadAllGenre(final Context context, final OnGenreLoaded onGenreLoaded) {
        final EmoticonGenreCacheManager cacheManager = new EmoticonGenreCacheManager(context);
        final ArrayList<Genre> cachedGenres = cacheManager.getAllCachedGenre();
        if (cachedGenres.size() > 0) {
            onGenreLoaded.onLoaded(cachedGenres);
        }

        // Refresh from the server when the cache is older than 30 minutes or empty
        CacheStore cacheStore = new CacheStore(context);
        Date currentDate = new Date();
        long lastCachedGenreTime = cacheStore.getCacheTime();
        // Example: if the cache was stamped 40 minutes ago, diff is 2,400,000 ms, which exceeds
        // the 1,800,000 ms threshold, so a fetch is made.
        long diff = currentDate.getTime() - lastCachedGenreTime;
        long threshHold = TimeUnit.MINUTES.toMillis(30);
        if (diff > threshHold
                || cachedGenres.size() == 0) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.get(context, "https://api.lingo-balancer.example:5000/get_emoticon_genre", new OTGJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    String[] result = JsonUtils.getResultCode(response);
                    // Both result codes must match; any other pair leaves the cache, its timestamp
                    // and the callback untouched.
                    if (result[0].equals("51") && result[1].equals("00")) {
                        ArrayList<Genre> list = new ArrayList<>();
                        JSONArray data = JsonUtils.getJSONArray(response, "data");
                        for (int i = 0; i < data.length(); i++) {
                            Genre genre = new Genre(JsonUtils.getJSONObjectFromArray(data, i));
                            genre.loadCahcedEmoticon(context);
                            list.add(genre);
                        }
                        // The caller gets the list before the cache time and stored genres are
                        // updated.
                        onGenreLoaded.onLoaded(list);
                        new CacheStore(context).setCacheTime(new Date().getTime());
                        cacheManager.storeAllGenres(list);
                    }
                }
            });
        }
    }

    /**
     * Reads the "genre" key of the "OTGEmoticon" preferences rather than
     * EmoticonGenreCacheManager. A missing key falls back to "[]" and gives an empty list, and so
     * does a parse error, which is only printed.
     */
    public static ArrayList<Genre> loadAllCachedGenre(Context context) {
        SharedPreferences pref = context.getSharedPreferences("OTGEmoticon", Context.MODE_PRIVATE);
        JSONArray dataArray = null;
        ArrayList<Genre> dataArrayList = new ArrayList<>();
        try {
            dataArray = new JSONArray(pref.getString("genre", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dataArray != null) {
            for (int i = 0; i < dataArray.length(); i++) {
                Genre genre = new Genre(JsonUtils.getJSONObjectFromArray(dataArray, i));
                genre.loadCahcedEmoticon(context);
                dataArrayList.add(genre);
            }
        }

        return dataArrayList;
    }

    public static boolean isCacheValid(Context context) {
        CacheStore cacheStore = new CacheStore(context);
        long timeStamp = cacheStore.getCacheTime();
        long currentTime = new Date().getTime();
        // 1800000 ms is 30 minutes, the same window loadAllGenre uses.
        return (currentTime - timeStamp) < 1800000;
    }

    public static boolean isCacheForGenreValid(Context context, Genre genre) {
        CacheStore cacheStore = new CacheStore(context);
        // Same 30-minute check, but against the timestamp CacheStore keeps for this one genre.
        long timeStamp = cacheStore.getCacheTimeForGenre(genre);
        long currentTime = new Date().getTime();
        return (currentTime - timeStamp) < 1800000;
    }

    public interface OnGenreLoaded {
        void onLoaded(ArrayList<Genre> genres);
    }
}
