package com.video.master.application.abboard;

import com.google.gson.e;
import com.google.gson.f;
import com.google.gson.j;
import com.google.gson.t.a;
import com.video.master.application.abboard.entity.AbConfigResponse;

import java.lang.reflect.Type;
import java.util.Map;

public class AbConfigGson {

    /**
     * Builds a Gson instance that routes the map of sid to response data through the given
     * adapter.
     */
    public static e buildGson (j<Map<String, AbConfigResponse.Data>> typeAdapter) {
        // The anonymous subclass captures the full generic type so the adapter is bound to this
        // exact map type, not a raw Map.
        Type type = new a<Map<String, AbConfigResponse.Data>>(){}.e();
        f gsonBuild = new f();
        gsonBuild.d(type, typeAdapter);
        return gsonBuild.b();
    }

}
