/*
 * Keeps an ELD shipment reminder card in step with driver, assignment and stored shipment state,
 * and records shipment-change ELD events. initialize puts two long-lived subscriptions into one
 * shared CompositeDisposable. The first seeds stored shipments from the defaults when drivers
 * appear, or clears them when none remain, and runs checkShipmentCard after each such step or
 * assignment change. The second writes an event for each signed-in driver. checkShipmentCard shows
 * the card only when an account exists, the latest assignment has a primary vehicle, and both
 * shipment lists are empty. dispose clears the subscriptions and removes the card.
 */
package com.renrorel.drive.modules.eld.models;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Pair;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.activities.EldShipmentActivity;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.cards.CardImpl;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.assignment.AssignmentState;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShipmentModelImpl implements ShipmentModel {

    /**
     * Together with CARD_SHIPMENT_ID this keys the card, so hideShipmentCard removes the same card
     * that displayShipmentCard posted.
     */
    public static final String PACKAGE_NAME = ShipmentModelImpl.class.getName();
    /**
     * Also used as the PendingIntent request code, so repeated displays update one pending intent
     * through FLAG_UPDATE_CURRENT instead of adding another.
     */
    private static int CARD_SHIPMENT_ID = 58198387;
    private static final Logger log = LoggerFactory.getLogger(ShipmentModelImpl.class);

    private final ResourceResolverModel resResolver;
    private final Application context;
    private final AccountModel accountModel;
    private final DriverModel driverModel;
    private final AssignmentModel assignmentModel;
    private final EldContextDataAccess eldCtxDataAccess;
    private final EldEventBuilderModel eldEventBuilder;
    private final SchedulerProvider scheduler;
    private final CardModel cardModel;
    /**
     * Filled by initialize and emptied by initialize and dispose; it holds both subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ShipmentModelImpl(ResourceResolverModel resResolver, Application context,
                             AccountModel accountModel, DriverModel driverModel, AssignmentModel assignmentModel,
                             EldContextDataAccess eldCtxDataAccess, EldEventBuilderModel eldEventBuilder,
                             SchedulerProvider scheduler, CardModel cardModel) {
        this.resResolver = resResolver;
        this.context = context;
        this.accountModel = accountModel;
        this.driverModel = driverModel;
        this.assignmentModel = assignmentModel;
        this.eldCtxDataAccess = eldCtxDataAccess;
        this.eldEventBuilder = eldEventBuilder;
        this.scheduler = scheduler;
        this.cardModel = cardModel;
    }

    @Override
    public void initialize() {
        // Clearing first means a second initialize call replaces the earlier subscriptions instead
        // of running them twice.
        disposables.clear();
        // The driver stream is reduced to a has-drivers flag, and distinctUntilChanged passes only
        // transitions, for example false to true when the first driver appears. Assignment changes
        // are merged in, so every emission from either source ends in checkShipmentCard.
        disposables.add(RxHelper.hotErrorSafe(log, "Check the shipment states",
                () -> driverModel.observeDrivers()
                        .map(state -> state.userIds.size() > 0)
                        .distinctUntilChanged()
                        .flatMapSingle(hasDrivers -> {
                            if (hasDrivers) {
                                // Stored and default shipments are read together; an empty default
                                // result becomes an empty list so the zip still emits.
                                return Single.zip(eldCtxDataAccess.getEldShipments(),
                                        eldCtxDataAccess.getDefaultEldShipments().toSingle(new ArrayList<>()),
                                        Pair::new)
                                        .flatMap(storedVsSaved -> {
                                            //store default to eld context when there no stored/save shipment at start up
                                            if (storedVsSaved.first.size() == 0 && storedVsSaved.second.size() > 0) {
                                                // Defaults are saved only when nothing is stored
                                                // yet, for example stored [] and defaults ["A"]
                                                // saves ["A"]. This path also writes events and
                                                // rechecks the card.
                                                return saveEldShipments(storedVsSaved.second);
                                            } else {
                                                // A non-empty stored list is left as it is.
                                                return Single.just(true);
                                            }
                                        });
                            } else {
                                // With no drivers left, the stored shipments are cleared by
                                // storing null.
                                return eldCtxDataAccess.storeEldShipments(null);
                            }
                        }))
                .mergeWith(assignmentModel.observeAssignmentChange().map(state -> true))
                .subscribe(ok -> checkShipmentCard(), error -> log.error("Observe shipment ", error)));


        //When a driver signIn
        disposables.add(RxHelper.hotErrorSafe(log, "shipment when a driver signIn",
                () -> driverModel.observeSignedInDrivers()
                        .doOnNext(RxHelper::assertNonUi)
                        .delay(2, TimeUnit.SECONDS)
                        .flatMap(Observable::fromIterable)
                        .flatMapSingle(user -> eldEventBuilder
                                .saveEldEventForDriver(user,
                                        "shipmentChange", "auto")))
                .subscribe(event -> {
                }, error -> log.error("Observe shipment ", error)));
    }

    /**
     * Does nothing; the class keeps no fields to reset beyond its subscriptions.
     */
    @Override
    public void resetStates() {
    }

    @Override
    public void resetStatesVehicle() {

    }

    @Override
    public void dispose() {
        // Removing the card on dispose means it never outlives the subscriptions that keep it
        // current.
        disposables.clear();
        hideShipmentCard();
    }

    @Override
    public Single<Boolean> saveEldShipments(List<String> shipments) {
        // The list is stored first and the event write for all drivers follows. Event errors are
        // swallowed, and the last item is taken, or true if nothing is emitted, so the Single
        // yields true whenever the store succeeds.
        return eldCtxDataAccess.storeEldShipments(shipments)
                .flatMap(ok -> eldEventBuilder
                        .saveEldEventForAllDrivers("shipmentChange", "auto")
                        .map(saved -> true)
                        .onErrorReturnItem(true)
                        .last(true))
                .doOnSuccess(ok -> checkShipmentCard());//force check card
    }

    @Override
    public void checkShipmentCard() {
        // If no account is emitted, neither branch of the subscriber runs and the card keeps its
        // current state; the work after observeOn runs on scheduler.io().
        accountModel.mayCurrentAccount()
                .observeOn(scheduler.io())
                .flatMapSingle(account -> {
                    AssignmentState assInfo = assignmentModel.getLatestAssignment();
                    // Without an assignment or a primary vehicle, the card is hidden.
                    if (assInfo == null || assInfo.primaryVehicleId() == null) {
                        return Single.just(false);
                    } else {
                        // Default and stored lists are concatenated and the card shows only if the
                        // result is empty. For example, 0 defaults and 0 stored shows it, while 1
                        // default hides it.
                        return Single.zip(eldCtxDataAccess.getDefaultEldShipments()
                                        .toSingle(new ArrayList<>()),
                                eldCtxDataAccess.getEldShipments(), CollectionHelper::concatenate)
                                .map(shipments -> shipments.size() == 0);
                    }
                })
                .subscribe(show -> {
                    log.info("checkShipmentCard {}", show);
                    if (show) {
                        displayShipmentCard();
                    } else {
                        hideShipmentCard();
                    }
                }, error -> log.error("checkShipmentCard ", error));
    }

    private void hideShipmentCard() {
        log.debug("remove shipment card");
        cardModel.removeCard(PACKAGE_NAME, CARD_SHIPMENT_ID);
    }

    /**
     * Builds a card that opens EldShipmentActivity on click, closes when tapped and never pops up.
     */
    private void displayShipmentCard() {
        log.debug("displayShipmentCard");
        Intent intent = EldShipmentActivity.newInstance(context);
        PendingIntent piClick = PendingIntent.getActivity(context, CARD_SHIPMENT_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        CardImpl.CardBuilder cb = CardImpl.CardBuilder.init(PACKAGE_NAME, CARD_SHIPMENT_ID, resResolver.getString(R.string.card_eld_shipment_title));
        cb.setSource(resResolver.getString(R.string.eld_card_source));
        cb.setPriority(0);
        cb.setColor(-3942912);
        cb.setText(resResolver.getString(R.string.card_eld_shipment_descr));
        cb.setClickToClose(true);
        cb.setIntentClick(piClick);
        cb.setShowPopup(false);
        cardModel.displayCard(cb.build());
    }

}
