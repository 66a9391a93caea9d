/*
 * Contract for a lasting, string-keyed store of primitives, string sets and JSON-serialised
 * objects. Each getter returns its default when the key is absent. putObject reports through its
 * boolean whether serialisation succeeded. The two getObject overloads take a Class for plain
 * types or a reflective Type for generic ones.
 */
package com.renrorel.drive.android.modules.storage;

import android.support.annotation.Nullable;

import java.lang.reflect.Type;
import java.util.Set;

public interface KeyValueStoreModel {
    void putString(String key, @Nullable String value);
    void putStringSet(String key, @Nullable Set<String> values);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putFloat(String key, float value);
    void putDouble(String key, double value);
    void putBoolean(String key, boolean value);

    <T> boolean putObject(String key, T value);

    @Nullable
    String getString(String key, @Nullable String defaultValue);
    @Nullable
    Set<String> getStringSet(String key, @Nullable Set<String> defaultValue);
    int getInt(String key, int defaultValue);
    long getLong(String key, long defaultValue);
    float getFloat(String key, float defaultValue);
    double getDouble(String key, double defaultValue);
    boolean getBoolean(String key, boolean defaultValue);

    <T> T getObject(String key, Class<T> type);

    <T> T getObject(String key, Type type);

    boolean contains(String key);

    void remove(String key);
}
