// Stand-in for the obfuscated JSON mapper (com.google.b.j): hands on to the real Gson.
package com.google.b;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public final class j {
    private final Gson gson = new Gson();

    public <T> T a(String json, Class<T> type) {
        try {
            return this.gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            throw new aa(e);
        }
    }
}
