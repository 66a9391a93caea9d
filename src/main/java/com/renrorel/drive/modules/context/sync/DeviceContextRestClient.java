/*
 * Acts as the REST client for DeviceContext records under the "device-manager" service and its
 * "context-devices" path. It relies on the base Core360DataRestClient for transport. Before
 * delegating each update to the base class, it overwrites the record's id with the account's
 * device id and its serial with the device serial from the account model.
 */
package com.renrorel.drive.modules.context.sync;

import com.renrorel.drive.modules.context.data.DeviceContext;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Single;

import java.lang.reflect.Type;

public class DeviceContextRestClient extends Core360DataRestClient<DeviceContext> {

    public DeviceContextRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel accountModel) {
        super("device-manager", "context-devices", serviceDirectory, tokenProvider, accountModel);
    }

    @Override
    public Single<Boolean> update(Core360Account account, DeviceContext data) {
        // This changes the caller's object, so any id or serial set earlier is replaced before the
        // record is sent.
        data.setId(account.getDeviceId());
        data.setSerial(accountModel.getDeviceSerial());
        return super.update(account, data);
    }

    @Override
    protected Class<DeviceContext> getTClass() {
        return DeviceContext.class;
    }

    @Override
    protected Class<Core360DataRestClient<DeviceContext>> getListClass() {
        return null;
    }

    @Override
    public Type getSimpleListType() {
        // Supplies the reflected list type that the base client uses to handle list responses.
        return DeviceContext.SimpleList;
    }
}
