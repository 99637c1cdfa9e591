/*
 * Lazily builds one lenient Gson on the first call and returns that same instance afterwards.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null)
            gson = new GsonBuilder().setLenient().create();
        return gson;

    }
}
