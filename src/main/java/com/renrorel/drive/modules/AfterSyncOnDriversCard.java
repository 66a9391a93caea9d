/*
 * Keeps one card per driver in step with driver data, with the subclass deciding whether each
 * driver needs a card and how it looks. initialize passes source-driver changes through the sync
 * client's replay for the named sync step. Every change first removes all of this class's cards,
 * and each emission then switches to the latest driver data. checkCardWhen debounces that stream,
 * checks each driver through flatMapCheckCard, and shows or removes that driver's card. Card ids
 * are the subclass base id plus the hash of the user id, and getCardName serves as the package
 * under which cards are displayed and removed.
 */
package com.renrorel.drive.modules;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardImpl;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.lambda.Action1;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserDataState;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AfterSyncOnDriversCard {

    private static final Logger log = LoggerFactory.getLogger(AfterSyncOnDriversCard.class);

    private final Application context;
    private final SchedulerProvider scheduler;
    private final ResourceResolverModel resResolver;
    private final DriverModel driverModel;
    private final SyncModuleClient syncModuleClient;
    private final CardModel cardModel;
    private final EldContextDataAccess eldCtxDataAccess;
    private final EldDataAccess eldDataAccess;

    // cache of card ids for cleanup
    private final Set<Integer> cardIds = new HashSet<>();

    public AfterSyncOnDriversCard(Application context,
                                  SchedulerProvider scheduler,
                                  SyncModuleClient syncModuleClient,
                                  EldContextDataAccess eldCtxDataAccess,
                                  EldDataAccess eldDataAccess,
                                  DriverModel driverModel,
                                  CardModel cardModel,
                                  ResourceResolverModel resResolver) {
        this.context = context;
        this.scheduler = scheduler;
        this.syncModuleClient = syncModuleClient;
        this.eldCtxDataAccess = eldCtxDataAccess;
        this.eldDataAccess = eldDataAccess;
        this.driverModel = driverModel;
        this.cardModel = cardModel;
        this.resResolver = resResolver;
    }

    /**
     * Subscribes at once and returns the disposable, which is the only handle for stopping this
     * workflow. A null action selects the default buildAndDisplayCard flow for drivers whose check
     * returns true.
     */
    public Disposable initialize(String sync, Action1<Core360User> action) {

        // reset card when source driver changes
        // after sync events trigger
        // refresh driver data
        Observable<UserDataState> trigger = syncModuleClient
                .replayWhenSyncStepSuccess(sync,
                        eldCtxDataAccess.observeAllSourceDriverChange()

                                .doOnNext(RxHelper::assertNonUi)

                                .doOnNext(sdc -> removeCards())
                )
                .switchMap(empty ->
                        driverModel.observeDriversData()
                );

        // check and process card workflow
        return RxHelper.hotErrorSafe(log, "check card", () ->
                    checkCardWhen(trigger, action)
                )
                .subscribe(success -> {
                            // Runs for each Boolean the check stream emits, that is once per
                            // driver whose Maybe produced a value, not once per trigger.
                            log.info("show card triggered success");
                        }
                        ,
                        error -> {
                            // An error ends the subscription, so no later sync or driver change is
                            // checked until initialize is called again.
                            RxHelper.logDisposableFatal(log, "FATAL display card error: ", error);
                        });
    }

    /**
     * Returns a cold stream, so nothing runs until it is subscribed. The 2000 ms debounce passes
     * only the last value of a burst: emissions at 0, 500 and 900 ms yield one check at 2900 ms,
     * using the 900 ms data. Each state that passes is expanded into its drivers, and each driver
     * is checked. A Maybe that completes empty leads to neither showing nor removing a card.
     */
    private Observable<?> checkCardWhen(Observable<UserDataState> trigger, Action1<Core360User> action) {

        return trigger
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.io())

                // throttle check until no more events
                .debounce(2000, TimeUnit.MILLISECONDS)

                // switch to check source driver
                .switchMap(ds ->
                        Observable.fromIterable(ds.getDrivers())
                )

                // start card check
                .flatMapMaybe(user ->
                        flatMapCheckCard(user)

                                // process card results
                                .doOnSuccess(showCard -> {

                                    if (showCard) {

                                        // execute custom action or default user card flow
                                        if (action != null) {
                                            // The custom action replaces buildAndDisplayCard, so
                                            // cardIds only records this card if the action calls
                                            // addCardId.
                                            action.act(user);
                                        } else {
                                            buildAndDisplayCard(user);
                                        }

                                    } else {
                                        // Runs even when no card was shown for this user;
                                        // removeCard derives the same id and asks CardModel to
                                        // remove it.
                                        removeCard(user);
                                    }

                                })
                );
    }

    protected void buildAndDisplayCard(Core360User user) {

        // The id comes from getCardId, so the same user always maps to the id that removeCard
        // later uses.
        int cardId = getCardId(user);
        CardImpl.CardBuilder builder = buildCard(user, cardId);
        
        // display card
        cardModel.displayCard(builder.build());

        // add id to cache
        cardIds.add(cardId);
    }

    public void removeCard(Core360User user) {

        int cardId = getCardId(user);

        // remove card
        cardModel.removeCard(getCardName(), cardId);

        // remove id from cache
        cardIds.remove(cardId);
    }

    /**
     * Example: a base id of 1000 and a user id whose hashCode is 42 give 1042. The int sum wraps
     * on overflow, and users whose ids hash alike share one card id.
     */
    public int getCardId(Core360User user) {
        return getCardBaseId() + user.getId().hashCode();
    }

    /**
     * Removes every card under getCardName, including cards not recorded in cardIds, then empties
     * the cache.
     */
    public void removeCards() {
        cardModel.removeAllCards(getCardName());
        cardIds.clear();
    }

    /**
     * Runs one check against the first driver data emission. Because take(1) completes the source
     * right after that item, the debounce releases it at once instead of waiting 2000 ms. Results
     * and errors are only logged.
     */
    public void checkCard(Action1<Core360User> action) {
        checkCardWhen(driverModel.observeDriversData().take(1), action)
                .subscribe(o -> log.info("checkCard success"),
                        e -> log.error("checkCard error: ", e));
    }

    /**
     * Lets a custom action record a card it displayed, keeping cardIds aligned with what
     * removeCard and removeCards clear.
     */
    public void addCardId(int cardId) {
        cardIds.add(cardId);
    }

    /**
     * 1.) Check source driver condition
     * 
     * @param user source driver
     * @return maybe to check
     */
    public abstract Maybe<Boolean> flatMapCheckCard(Core360User user);

    /**
     * 2.) Build card for desired user
     * 
     * @param user     source driver
     * @param id       card id
     * @return         built card
     */
    public abstract CardImpl.CardBuilder buildCard(Core360User user, int id);

    /**
     * Get card name
     *
     * @return card name
     */
    protected abstract String getCardName();

    /**
     * Get base card id
     *
     * @return card id base
     */
    protected abstract int getCardBaseId();

}
