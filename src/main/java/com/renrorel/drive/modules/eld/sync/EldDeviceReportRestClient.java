/*
 * REST client for ELD device issue reports. The generic Core360 base client does the requests and
 * parsing, and this subclass only tells it which remote collection to use and which classes to
 * parse single items and lists into.
 */
package com.renrorel.drive.modules.eld.sync;

import android.support.annotation.NonNull;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.norlebex.drive.modules.account.AccountModel;

import java.lang.reflect.Type;

public class EldDeviceReportRestClient extends Core360DataRestClient<EldDeviceReport> {

    public EldDeviceReportRestClient(@NonNull Core360ServiceDirectory serviceDirectory
    , @NonNull Core360TokenProvider serviceTokenProvider
    , AccountModel accountModel) {
        // The two names pick the service and resource collection that the base client works
        // against.
        super("diagnostics", "device-issue-reports", serviceDirectory
                ,serviceTokenProvider, accountModel);
    }

    @Override
    protected Class<EldDeviceReport> getTClass() {
        return EldDeviceReport.class;
    }

    @Override
    public Type getSimpleListType() {
        return EldDeviceReport.SimpleList;
    }

    @Override
    protected Class<EldDeviceReport.DataList> getListClass() {
        return EldDeviceReport.DataList.class;
    }
}
