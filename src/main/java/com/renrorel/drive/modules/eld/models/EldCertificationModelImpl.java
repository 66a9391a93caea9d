/*
 * Manages ELD log certification: it shows a card for days a driver still has to certify and
 * records each certification. A card checker built on AfterSyncOnDriversCard is started by
 * initialize for the ELD event data name. For each driver it asks the data access how many days of
 * history apply and which of them are uncertified, then displays or removes the card.
 * certifyEldEvent loads or creates the day and bumps its count. It then saves a certify event and
 * upserts the day, rechecks the card, requests a sync and announces the saved day, which
 * observeEldEventDayChange emits along with the stored day.
 */
package com.renrorel.drive.modules.eld.models;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.activities.EldDriverLogsActivity;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.AfterSyncOnDriversCard;
import com.renrorel.drive.modules.cards.CardImpl;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldCertificationModelImpl implements EldCertificationModel {

    /**
     * The class name serves both as the card name and as the card builder's first argument.
     */
    public static final String PACKAGE_NAME = EldCertificationModelImpl.class.getName();
    private static final Logger log = LoggerFactory.getLogger(EldCertificationModelImpl.class);

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Application context;
    private final SchedulerProvider scheduler;

    private final DriverModel driverModel;
    private final AccountModel accountModel;
    private final AssignmentModel assignmentModel;
    private final SyncModuleClient syncModuleClient;
    private final EldDataAccess eldDataAccess;
    private final EldContextDataAccess eldCtxDataAccess;
    private final ResourceResolverModel resResolver;
    private final UserModel userModel;
    private final DatabaseFactory databaseFactory;
    private final EldEventBuilderModel eldEventBuilderModel;
    private final EldDataChangeModel eldDataChangeModel;
    /**
     * String.hashCode is fixed by the language, so the base id is the same on every run.
     */
    private static final int CARD_CERTIFICATION_ID = "eld_card_certification".hashCode();

    private final AfterSyncOnDriversCard certificationCheckCard;

    public EldCertificationModelImpl(Application context, SchedulerProvider scheduler,
                                     DriverModel driverModel, AccountModel accountModel, AssignmentModel assignmentModel,
                                     SyncModuleClient syncModuleClient, EldDataAccess eldDataAccess,
                                     EldContextDataAccess eldCtxDataAccess, ResourceResolverModel resResolver,
                                     UserModel userModel, DatabaseFactory databaseFactory,
                                     EldEventBuilderModel eldEventBuilderModel,
                                     CardModel cardModel, EldDataChangeModel eldDataChangeModel) {
        this.context = context;
        this.scheduler = scheduler;
        this.driverModel = driverModel;
        this.accountModel = accountModel;
        this.assignmentModel = assignmentModel;
        this.syncModuleClient = syncModuleClient;
        this.eldDataAccess = eldDataAccess;
        this.eldCtxDataAccess = eldCtxDataAccess;
        this.resResolver = resResolver;
        this.userModel = userModel;
        this.databaseFactory = databaseFactory;
        this.eldEventBuilderModel = eldEventBuilderModel;
        this.eldDataChangeModel = eldDataChangeModel;

        this.certificationCheckCard = new AfterSyncOnDriversCard(context, scheduler, syncModuleClient, eldCtxDataAccess,
                eldDataAccess, driverModel, cardModel, resResolver) {

            @Override
            public Maybe<Boolean> flatMapCheckCard(Core360User driver) {
                // This check always completes empty; its work is the side effect of showing or
                // removing the card.
                return eldDataAccess.getDaysOfHistoryRequired(driver)
                        .flatMapMaybe(daysToCertify -> {
                            return eldDataAccess.getNeedsToCertifyDays(driver, daysToCertify)
                                    .flatMapMaybe(list -> {
                                        if (!CollectionHelper.nullOrEmpty(list)) {
                                            // The list was just checked to be non-empty, so the
                                            // three-argument buildCard returns a builder here.
                                            cardModel.displayCard(buildCard(driver, getCardId(driver), list)
                                                    .build());
                                        } else {
                                            removeCard(driver);
                                        }
                                        return Maybe.empty();
                                    });
                        });
            }

            @Override
            protected String getCardName() {
                return PACKAGE_NAME;
            }

            @Override
            protected int getCardBaseId() {
                return CARD_CERTIFICATION_ID;
            }

            @Override
            public CardImpl.CardBuilder buildCard(Core360User driver, int cardId) {
                // This overload yields no card; flatMapCheckCard uses the three-argument overload,
                // which takes the missing days.
                return null;
            }

            public CardImpl.CardBuilder buildCard(Core360User driver, int cardId, List<String> missingDays) {
                log.debug("displayCertificationNeededCard for driver '{}' on '{}'", driver, missingDays);
                if (CollectionHelper.nullOrEmpty(missingDays)) {
                    return null;
                }

                String driverName = driver.getName();
                CardImpl.CardBuilder uncertifiedCardBuilder = CardImpl.CardBuilder.init(PACKAGE_NAME,
                        cardId,
                        resResolver.getString(R.string.card_eld_uncertified_title, driverName));
                uncertifiedCardBuilder.setSource(resResolver.getString(R.string.eld_card_source));
                uncertifiedCardBuilder.setPriority(0);
                // The value is ARGB with a fully opaque alpha.
                uncertifiedCardBuilder.setColor(0xffffbb33);
                uncertifiedCardBuilder.setSubtitle(resResolver.getString(R.string.card_eld_uncertified_subtitle, driverName));
                // The description is formatted with the number of missing days; for example, three
                // uncertified days give 3.
                uncertifiedCardBuilder.setText(resResolver.getString(R.string.card_eld_uncertified_descr, missingDays.size()));
                uncertifiedCardBuilder.setClickToClose(false);
                uncertifiedCardBuilder.setShowPopup(false);

                // The logs open at the first missing day, with the whole list passed along.
                Intent intent = EldDriverLogsActivity.newInstance(context, driver.getUserId(), missingDays.get(0), new ArrayList<>(missingDays), false);
                // cardId is the request code, so intents with different card ids do not share a
                // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one with
                // the same id.
                uncertifiedCardBuilder.setIntentClick(PendingIntent.getActivity(context, cardId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                return uncertifiedCardBuilder;
            }
        };
    }

    @Override
    public void initialize() {
        disposables.add(certificationCheckCard.initialize(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT, null));
    }

    @Override
    public void dispose() {
        disposables.clear();
    }

    @Override
    public void resetStates() {
        // Removing the cards is the whole reset; the vehicle reset below does nothing.
        certificationCheckCard.removeCards();
    }

    @Override
    public void resetStatesVehicle() {
    }

    @Override
    public Observable<EldEventDay> observeEldEventDayChange(Core360User user, String dayId) {
        // The stored day, if any, is merged with every later saved day. The filter then keeps only
        // those matching this user and day id.
        return Observable.merge(
                eldDataAccess.getEldEventDay(user.getUserId(), dayId).toObservable(),
                eldDataChangeModel.observeEldEventDaySaved()
        )
                .filter(eldEventDay -> eldEventDay.equalsValues(user.getUserId(), dayId))
                .doOnNext(RxHelper::assertNonUi);
    }

    @Override
    public Single<EldEventDay> certifyEldEvent(String userId, String dayId, Date date) {
        // If the user is not found in the current account, the Maybe is empty and flatMapSingle
        // makes the Single fail with NoSuchElementException.
        return userModel.mayUserFromCurrentAccount(userId)
                .observeOn(scheduler.io())
                .flatMap(u -> eldDataAccess.mayEldEventDay(u, dayId)
                        .defaultIfEmpty(new EldEventDay(dayId, u, date)))
                .map(eldEventDay -> {
                    eldEventDay.setWhenCertified(date);
                    // The count goes up by one per call, e.g. 0 to 1 on the first certification
                    // and 1 to 2 on a second one; the sync state marks the day for upsert.
                    eldEventDay.setCertifiedCount(eldEventDay.getCertifiedCount() + 1);
                    eldEventDay.setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
                    return eldEventDay;
                })
                .flatMapSingle(eldEventDay -> eldEventBuilderModel.saveCertifyEldEvent(userId, "certified", "driver", eldEventDay.getDayId())
                        .doOnError(error -> log.error("save certify EldEvent ", error))
                        .flatMap(o -> {
                            return databaseFactory.usingSingleAppDatabase(db -> db.upsert(eldEventDay))
                                    .doOnSuccess(savedEventDay -> {
                                        log.info("Event day saved {}", savedEventDay);
                                        // Only after the day is saved is the card rechecked, a
                                        // sync requested and the saved day announced to observers.
                                        certificationCheckCard.checkCard(null);
                                        syncModuleClient.requestSyncCore360(EldEventDay.class);
                                        eldDataChangeModel.registerEventDaySaved(savedEventDay);
                                    });
                        }));
    }
}
