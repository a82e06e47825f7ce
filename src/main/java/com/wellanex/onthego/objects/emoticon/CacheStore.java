/*
 * Persists emoticon data in the private SharedPreferences file OTGEmoticon as JSON text and longs
 * under fixed keys: fetch times, the favorites array, the genre list and each genre's emoticons.
 * One editor is created in the constructor and shared by every write, and each write calls commit,
 * which saves synchronously before returning. loadEmoticonsForGenreFromCache rebuilds a genre's
 * list from stored JSON and marks favorites by id through Emoticon.loadAllFavorites.
 */
package com.wellanex.onthego.objects.emoticon;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellanex.onthego.utils.api.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheStore {
    /**
     * Kept only so loadEmoticonsForGenreFromCache can pass it to Emoticon.loadAllFavorites.
     */
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public CacheStore(Context context) {
        pref = context.getSharedPreferences("OTGEmoticon", Context.MODE_PRIVATE);
        editor = pref.edit();
        this.context = context;
    }

    /**
     * Returns 0 when no fetch time was ever saved.
     */
    public long getCacheTime() {
        return pref.getLong("LastFetchTime", 0);
    }

    public void setCacheTime(long time) {
        editor.putLong("LastFetchTime", time);
        editor.commit();
    }

    public long getCacheTimeForGenre(Genre genre) {
        // The key is LastFetchTime plus the genre name, e.g. a genre named Animals uses
        // LastFetchTimeAnimals, so genres sharing a name share a timestamp.
        return pref.getLong("LastFetchTime" + genre.getName(), 0);
    }

    public void setCacheTimeForGenre(Genre genre, long time) {
        editor.putLong("LastFetchTime" + genre.getName(), time);
        editor.commit();
    }

    /**
     * Appends without checking for an entry with the same id; if the stored text fails to parse,
     * nothing is written.
     */
    public void addFavorite(Emoticon favorite) {
        try {
            JSONArray jsonArray = new JSONArray(pref.getString("Favorites", "[]"));
            jsonArray.put(favorite.toJSON());
            editor.putString("Favorites", jsonArray.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only entries whose id differs, since Emoticon.equals compares ids, so every entry with
     * that id is dropped; a JSONException from a non-object element aborts before the write and
     * leaves favorites unchanged.
     */
    public void removeFavorite(Emoticon emoticon) {
        try {
            JSONArray jsonArray = new JSONArray(pref.getString("Favorites", "[]"));
            JSONArray newJSONArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Emoticon arrayEmoticon = new Emoticon(jsonObject);
                if (!arrayEmoticon.equals(emoticon)) newJSONArray.put(jsonObject);
            }
            editor.putString("Favorites", newJSONArray.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFavoritesJSON() {
        return pref.getString("Favorites", "[]");
    }

    /**
     * Replaces the whole list under key genre rather than merging; an empty list stores [].
     */
    public void addGenre(ArrayList<Genre> genres) {
        JSONArray jsonArray = new JSONArray();
        for (Genre genre : genres) jsonArray.put(genre.toJSON());
        editor.putString("genre", jsonArray.toString());
        editor.commit();
    }

    public void saveEmoticons(Genre genre) {
        JSONArray jsonArray = new JSONArray();
        for (Emoticon emoticon : genre.getEmoticons()) {
            jsonArray.put(emoticon.toJSON());
        }
        editor.putString("Emoticon" + genre.getName(), jsonArray.toString());
        editor.commit();
    }

    /**
     * A genre never saved reads as [] and ends up with an empty emoticon list.
     */
    public void loadEmoticonsForGenreFromCache(Genre genre) {
        try {
            JSONArray jsonArray = new JSONArray(pref.getString("Emoticon" + genre.getName(), "[]"));
            ArrayList<Emoticon> emoticons = new ArrayList<>();
            ArrayList<Emoticon> favorites = Emoticon.loadAllFavorites(context);
            for (int i = 0; i < jsonArray.length(); i++) {
                Emoticon emoticon = new Emoticon(
                        JsonUtils.getJSONObjectFromArray(jsonArray, i));
                if (favorites.contains(emoticon)) emoticon.setFavorite(true);
                emoticons.add(emoticon);
            }
            genre.setEmoticons(emoticons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
