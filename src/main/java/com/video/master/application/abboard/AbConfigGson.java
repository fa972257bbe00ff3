/*
 * Builds a Gson whose one custom rule is the given deserializer, bound to the generic type
 * Map<String, AbConfigResponse.Data>, so only values of that map type are read through it.
 */
package com.video.master.application.abboard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;
import com.video.master.application.abboard.entity.AbConfigResponse;

import java.lang.reflect.Type;
import java.util.Map;

public class AbConfigGson {

    public static Gson buildGson (JsonDeserializer<Map<String, AbConfigResponse.Data>> typeAdapter) {
        // The anonymous TypeToken subclass keeps the generic arguments at runtime, so the
        // registration matches the exact parameterised map type.
        Type type = new TypeToken<Map<String, AbConfigResponse.Data>>(){}.getType();
        GsonBuilder gsonBuild = new GsonBuilder();
        gsonBuild.registerTypeAdapter(type, typeAdapter);
        return gsonBuild.create();
    }

}
