/*
 * Turns maps into JSON text and JSON objects back into maps with one shared Gson. When reading
 * into Map<String, Object>, Gson's defaults apply: numbers become Double and nested objects become
 * maps.
 */
package teya;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON of the Linux bridge's requests and answers, through Gson.
 */
public final class TeyaJson {

    private static final Gson GSON = new Gson();
    /**
     * The TypeToken subclass keeps the full generic map type, which a plain Map.class would lose.
     */
    private static final Type MAPA = new TypeToken<Map<String, Object>>() {
    }.getType();

    private TeyaJson() {
    }

    public static String uJson(Map<String, Object> mapa) {
        return GSON.toJson(mapa);
    }

    /**
     * Gives null for an empty input, and throws JsonSyntaxException for text that is not valid
     * JSON.
     */
    public static Map<String, Object> procitajObjekt(String json) {
        return GSON.fromJson(json, MAPA);
    }
}
