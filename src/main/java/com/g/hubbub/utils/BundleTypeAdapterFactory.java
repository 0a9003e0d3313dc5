/*
 * Lets Gson turn a Bundle into a JSON object and back. create answers only for Bundle types. The
 * adapter it returns has two halves: write emits one field per key and hands each value to the
 * same Gson by its runtime class, and read rebuilds a Bundle, recursing into nested objects.
 * Reading does not restore the original types: numbers come back as long or double, arrays as
 * their JSON text, and nulls as null strings.
 */
package com.g.hubbub.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lets Gson write a Bundle as a JSON object with one field per key (nested bundles as objects,
 * other values as Gson writes them), and read such an object back into a Bundle of strings,
 * numbers, booleans and bundles.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory {

    private static final String TAG = "BundleTypeAdapterFactory";

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory has no adapter for the type, so Gson tries its
        // next factory; Bundle subclasses are also accepted here.
        if (!Bundle.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        return (TypeAdapter<T>) new TypeAdapter<Bundle>() {
            @Override
            public void write(JsonWriter out, Bundle bundle) throws IOException {
                if (bundle == null) {
                    out.nullValue();
                    return;
                }
                out.beginObject();
                for (String key : bundle.keySet()) {
                    out.name(key);
                    Object value = bundle.get(key);
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // Serializing by the value's runtime class sends a nested Bundle back
                        // through this adapter, so it becomes a nested JSON object.
                        gson.toJson(value, value.getClass(), out);
                    }
                }
                out.endObject();
            }

            @Override
            public Bundle read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                Bundle bundle = new Bundle();
                in.beginObject();
                while (in.hasNext()) {
                    String key = in.nextName();
                    switch (in.peek()) {
                        case NULL:
                            in.nextNull();
                            // A JSON null keeps its key, stored as a null string.
                            bundle.putString(key, null);
                            break;
                        case BOOLEAN:
                            bundle.putBoolean(key, in.nextBoolean());
                            break;
                        case NUMBER:
                            // The number is read as text so its form decides the type: "3" becomes
                            // a long, while "3.5" or "1e3" becomes a double; a whole number beyond
                            // the long range makes parseLong throw.
                            String number = in.nextString();
                            if (number.contains(".") || number.contains("e") || number.contains("E")) {
                                bundle.putDouble(key, Double.parseDouble(number));
                            } else {
                                bundle.putLong(key, Long.parseLong(number));
                            }
                            break;
                        case BEGIN_OBJECT:
                            // A nested object is read by calling read again on the same reader,
                            // which gives a nested Bundle.
                            bundle.putBundle(key, read(in));
                            break;
                        case BEGIN_ARRAY:
                            // Arrays are not taken apart: the whole array is parsed and stored as
                            // its JSON text, so [1,2] becomes the string "[1,2]".
                            bundle.putString(key, com.google.gson.JsonParser.parseReader(in).toString());
                            break;
                        default:
                            // After a name, the only token left for this branch is a string value,
                            // which is stored as it is.
                            bundle.putString(key, in.nextString());
                            break;
                    }
                }
                in.endObject();
                return bundle;
            }
        };
    }
}
