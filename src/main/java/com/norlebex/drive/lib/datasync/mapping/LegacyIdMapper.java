/*
 * Declares how entity ids inside sync JSON and request URLs are rewritten from one origin type to
 * another; the JSON methods edit the given object or array in place, and the URL method returns a
 * new string.
 */
package com.norlebex.drive.lib.datasync.mapping;

import android.net.Uri;

import com.norlebex.drive.modules.account.OriginSourceConstants.ORIGIN_TYPE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface LegacyIdMapper {

    void convertJsonIds(Uri uri, JSONObject json, ORIGIN_TYPE originSource, ORIGIN_TYPE currentOrigin) throws JSONException;
    void convertJsonArrayIds(Uri uri, JSONArray json, String keyParent, ORIGIN_TYPE originSource, ORIGIN_TYPE currentOrigin) throws JSONException;
    void convertIds(Uri uri, Object json, ORIGIN_TYPE originSource, ORIGIN_TYPE currentOrigin) throws JSONException;

    String convertIdsForUrl(Uri uri, ORIGIN_TYPE currentOrigin);
}
