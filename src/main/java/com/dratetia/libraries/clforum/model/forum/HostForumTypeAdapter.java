/*
 * Turns one JSON value into a HostForum. A numeric value is read as an int and passed to
 * setHostForums. An object, array or any other token is consumed whole and ignored, which returns
 * a HostForum with its default state.
 */
package com.dratetia.libraries.clforum.model.forum;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class HostForumTypeAdapter extends TypeAdapter<HostForum> {

    @Override
    public void write(JsonWriter out, HostForum value) throws IOException {
    }

    @Override
    public HostForum read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        HostForum hostForum = new HostForum();
        if (token.equals(JsonToken.NUMBER)) {
            // nextInt throws NumberFormatException for a number that is not an exact int, such as
            // 1.5.
            hostForum.setHostForums(reader.nextInt());
        } else if (token.equals(JsonToken.BEGIN_OBJECT)) {
            // Skipping the whole value leaves the reader just past it, so the enclosing JSON keeps
            // parsing; {"a":1} yields a default HostForum.
            reader.skipValue();
        } else if (token.equals(JsonToken.BEGIN_ARRAY)) {
            reader.skipValue();
        } else {
            reader.skipValue();
        }
        return hostForum;
    }
}
