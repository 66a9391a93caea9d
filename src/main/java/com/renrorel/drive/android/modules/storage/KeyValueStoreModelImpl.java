/*
 * Key-value store over Android SharedPreferences, with doubles and arbitrary objects saved as Gson
 * JSON strings. Every write goes through editAction, which opens an editor, applies one change and
 * commits it before returning. Every read fetches the preferences file again by name. Values
 * written with putObject or putDouble are read back with getObject or getDouble, which parse the
 * stored string.
 */
package com.renrorel.drive.android.modules.storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norlebex.drive.lib.lambda.Action1;

import java.lang.reflect.Type;
import java.util.Set;

public class KeyValueStoreModelImpl implements KeyValueStoreModel {

    private final Application application;
    /**
     * Takes the change to apply; each call is its own synchronous commit, so several puts are
     * never grouped into one write.
     */
    private final Action1<Action1<SharedPreferences.Editor>> editAction;
    private final Gson gson;


    public KeyValueStoreModelImpl(SharedPreferences sharedPreferences, Application application) {
        this.application = application;
        this.editAction = editAction -> {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editAction.act(editor);
            editor.commit();
        };
        gson = new Gson();
    }

    /**
     * The file name is the runtime class name, so a subclass would read and write a different
     * file.
     */
    private SharedPreferences getSharedPreferences() {
        return application.getSharedPreferences(
                getClass().getName(),
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void putString(String key, @Nullable String value) {
        editAction.act(editor -> editor.putString(key, value));
    }

    @Override
    public void putStringSet(String key, @Nullable Set<String> values) {
        editAction.act(editor -> editor.putStringSet(key, values));
    }

    @Override
    public void putInt(String key, int value) {
        editAction.act(editor -> editor.putInt(key, value));
    }

    @Override
    public void putLong(String key, long value) {
        editAction.act(editor -> editor.putLong(key, value));
    }

    @Override
    public void putFloat(String key, float value) {
        editAction.act(editor -> editor.putFloat(key, value));
    }

    /**
     * SharedPreferences has no double type, so the value is saved as its JSON text (2.5 becomes
     * the string 2.5) and must be read back with getDouble.
     */
    @Override
    public void putDouble(String key, double value) {
        putObject(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        editAction.act(editor -> editor.putBoolean(key, value));
    }

    @Override
    public <T> boolean putObject(String key, T value) {
        String s;

        try {
            // A new Gson is built here instead of using the gson field; on either exception
            // nothing is written and false is returned.
            s = new Gson().toJson(value);
        } catch (JsonSyntaxException e) {
            Log.w(getClass().getName(), "JsonSyntaxException: " + e);
            return false;
        } catch (JsonParseException e) {
            Log.w(getClass().getName(), "JsonParseException: " + e);
            return false;
        }

        this.putString(key, s);

        return true;
    }

    @Override
    @Nullable
    public String getString(String key, @Nullable String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    @Override
    @Nullable
    public Set<String> getStringSet(String key, @Nullable Set<String> defaultValues) {
        return getSharedPreferences().getStringSet(key, defaultValues);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return getSharedPreferences().getFloat(key, defaultValue);
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        // A missing key gives defaultValue without any parsing; otherwise the stored string is
        // parsed as a Double and unboxed.
        return getSharedPreferences().contains(key) ? getObject(key, Double.class) : defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    @Override
    public <T> T getObject(String key, Class<T> type) {
        T t;

        // Parse failures are logged and turned into null instead of being thrown.
        try {
            String s = getString(key, "");
            t = gson.fromJson(s, type);
        } catch (JsonSyntaxException e) {
            Log.w(getClass().getName(), "JsonSyntaxException: " + e);
            return null;
        }

        return t;
    }

    /**
     * The Type overload lets callers ask for generic types such as a List of some element type,
     * which a Class cannot express.
     */
    @Override
    public <T> T getObject(String key, Type type) {
        T t;

        try {
            String s = getString(key, "");
            t = gson.fromJson(s, type);
        } catch (JsonSyntaxException e) {
            Log.w(getClass().getName(), "JsonSyntaxException: " + e);
            return null;
        }

        return t;
    }

    @Override
    public boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    @Override
    public void remove(String key) {
        editAction.act(editor -> editor.remove(key));
    }
}
