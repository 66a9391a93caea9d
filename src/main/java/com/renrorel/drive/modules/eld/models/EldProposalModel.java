package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.lib.helper.ResettableModel;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Single;

/**
 * Eld proposal model
 */
public interface EldProposalModel extends DisposableModel, ResettableModel {
    /**
     * Accept proposal at day for userId
     * @return observable with total count
     */
    Single<Integer> acceptProposal(Core360User user, String day);

    /**
     * Reject proposal at day for driver
     * @return observable with total count
     */
    Single<Integer> rejectProposal(Core360User user, String day);
}
