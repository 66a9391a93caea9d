/*
 * Sends device registration requests for one account: refresh does a GET on the "refresh" path and
 * unregisterSelf POSTs an empty JSON object to "unregister". Both build the URL with
 * getAbsoluteUrl and report through the given JSONCallback.
 */
package com.norlebex.drive.account.datasync;

import android.content.ContextWrapper;

import com.norlebex.drive.lib.datasync.RestClient;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.modules.account.Core360Account;

public class DeviceRestClient extends RestClient {
    public DeviceRestClient(ContextWrapper context, Core360Account account) {
        super(context, account);
    }

    public void refresh(JSONCallback jsonCallback) {
        client.get(getAbsoluteUrl("refresh"), jsonCallback);
    }

    public void unregisterSelf(JSONCallback jsonCallback) {
        client.post(getAbsoluteUrl("unregister"), "{}", jsonCallback);
    }

    @Override
    public String getUrl() {
        return null;
    }
}
