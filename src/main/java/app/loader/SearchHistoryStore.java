/*
 * Loads and saves a list of search strings as one JSON string in preferences. remove and clear
 * change only the list in memory, so a caller must call save afterwards for the change to last.
 */
package app.loader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.util.GsonProvider;
import app.util.PrefsUtil;

/**
 * Past search queries, kept in the app's preferences as a JSON list, newest first.
 */
public class SearchHistoryStore {

    private static final String KEY = "search_history";

    public ArrayList<String> load(Context context) {
        // The empty default marks that nothing has been stored yet.
        String json = (String) PrefsUtil.get(context, KEY, "");
        ArrayList<String> list = json.isEmpty() ? null
                : GsonProvider.getGson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        // Gson returns null for the JSON text null, so the caller always gets a list it can
        // change.
        return list != null ? list : new ArrayList<>();
    }

    public void save(Context context, ArrayList<String> history) {
        PrefsUtil.put(context, KEY, GsonProvider.getGson().toJson(history));
    }

    public boolean remove(ArrayList<String> history, String keyword) {
        // Removes only the first equal entry and returns false when the keyword is absent.
        return history.remove(keyword);
    }

    public void clear(ArrayList<String> history) {
        history.clear();
    }
}
