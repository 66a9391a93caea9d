/*
 * Keeps a live snapshot of the driver log context: primary driver, user ids, account, the ADT
 * derived from the account, and the assignment. initialize subscribes to four model streams, and
 * each emission overwrites one public field, so readers see the latest value and null before the
 * first one. dispose ends all the subscriptions.
 */
package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.modules.context.data.ADT;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.assignment.AssignmentState;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserDataState;
import com.norlebex.drive.modules.user.UserState;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverLogContextModel implements DisposableModel {
    private static final Logger log = LoggerFactory.getLogger(DriverLogContextModel.class);

    public Core360User driverInCharge;
    public List<String> userIds;
    public ADT adt;
    public Core360Account account;
    public Assignment assignment;
    /**
     * Holds all four subscriptions so that dispose can end them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final DriverModel driverModel;
    private final AccountModel accountModel;
    private final AssignmentModel assignmentModel;

    public DriverLogContextModel(DriverModel driverModel, AccountModel accountModel, AssignmentModel assignmentModel) {
        this.driverModel = driverModel;
        this.accountModel = accountModel;
        this.assignmentModel = assignmentModel;
    }

    @Override
    public void initialize() {
        // Errors on any stream are only logged; in RxJava an error ends that subscription, so its
        // field keeps its last value afterwards.
        disposables.add(driverModel.observeDriversData()
                .subscribe(this::setDriverInCharge, error -> log.error("initialize ", error))
        );
        disposables.add(accountModel.observeCurrentAccount()
                .subscribe(this::setAccount, error -> log.error("initialize ", error))
        );
        disposables.add(driverModel.observeDrivers()
                .subscribe(this::setUsersIds, error -> log.error("initialize ", error))
        );
        disposables.add(assignmentModel.observeAssignmentChange()
                .subscribe(this::setAssignment, error -> log.error("initialize ", error))
        );
    }

    @Override
    public void dispose() {
        // clear disposes the subscriptions but leaves the composite reusable, so initialize can be
        // called again.
        disposables.clear();
    }

    private void setAssignment(AssignmentState assignmentState) {
        assignment = assignmentState.assignment;
    }

    private void setDriverInCharge(UserDataState driverData) {
        driverInCharge = driverData.getPrimaryDriver();
    }

    @Override
    public String toString() {
        return "DriverLogContext: [account = " + account + " , assignment = " + assignment + "]";
    }

    private void setAccount(Core360Account account) {
        this.account = account;
        // adt follows the account: null when there is no account, otherwise rebuilt from each new
        // account.
        if (account == null) {
            adt = null;
        } else {
            adt = new ADT(account);
        }
    }

    private void setUsersIds(UserState userState) {
        userIds = userState.userIds;
    }
}
