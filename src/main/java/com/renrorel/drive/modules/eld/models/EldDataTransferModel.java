package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.lib.helper.DisposableModel;

import io.reactivex.Observable;

/**
 * data transfer model using REST to transfer data in all for data related to ELD
 */
public interface EldDataTransferModel extends DisposableModel, EldDisposableModel {
    /**
     * Emits the stored failure count, which stays within 0 to 3.
     */
    Observable<Integer> observeCountFailure();

    int getCountFailure();

    long getDateAttempt();
    
    long getDateSucceed();

    void setEventBuilderModel(final EldEventBuilderModel eldEventBuilderModel);
}
