/*
 * Manages driver edit proposals for ELD events: accepting or rejecting them updates record
 * statuses, requests a sync and then rebuilds the proposal cards. An anonymous
 * AfterSyncOnDriversCard subclass, created in the constructor, supplies the card name, base id,
 * the per-driver check and the card layout. `initialize` hooks `checkProposalCard` to that helper
 * for ELD event data, and both accept and reject call it again once they finish.
 * `checkProposalCard` clears the current cards, groups proposal dates by start of day and shows a
 * card for each group. Days older than the required history get a one-shot card that forces a
 * sync, tracked in `oldOutOfSyncCard`.
 */
package com.renrorel.drive.modules.eld.models;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.activities.EldProposalsActivity;
import com.renrorel.drive.modules.AfterSyncOnDriversCard;
import com.renrorel.drive.modules.cards.CardImpl;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.EldHelpers;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eld proposal model
 */
public class EldProposalModelImpl implements EldProposalModel {

    /**
     * Card namespace passed to the card model and the card helper, and used again when a card
     * removes itself on click.
     */
    private static final String PACKAGE_NAME = "com.renrorel.drive.modules.eld.models.EldProposalModelImpl";
    /**
     * Base card id taken from a string hash; `String.hashCode` is fixed by the language, so the id
     * is the same on every run.
     */
    private static final int PROPOSAL_CARD_ID = "eld_card_proposal".hashCode();
    private static final Logger log = LoggerFactory.getLogger(EldProposalModelImpl.class);

    private final Application context;
    private final EldModelHelper eldModelHelper;
    private final UserModel userModel;
    private final ResourceResolverModel resResolver;
    private final EldDataAccess eldDataAccess;
    private final CardModel cardModel;
    private final SchedulerProvider scheduler;
    private final SyncModuleClient syncModuleClient;
    private final EldContextDataAccess eldCtxDataAccess;
    private final DriverModel driverModel;
    private final EldDataChangeModel eldDataChangeModel;

    /**
     * Holds the subscription from `initialize` and one subscription per `checkProposalCard` run;
     * `dispose` clears them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final AfterSyncOnDriversCard proposalCheckCard;

    /**
     * Keys of older-than-history cards already shown. Entries are only added, so each such card
     * appears at most once per key for the life of this instance, even after `removeCards`.
     */
    private final Set<Integer> oldOutOfSyncCard = new HashSet<>();
    private final DriverLogContextModel driverLogContext;

    public EldProposalModelImpl(Application context, DriverModel driverModel, UserModel userModel, ResourceResolverModel resResolver,
                              EldDataAccess eldDataAccess, CardModel cardModel, SchedulerProvider scheduler,
                              SyncModuleClient syncModuleClient, EldContextDataAccess eldCtxDataAccess,
                              EldDataChangeModel eldDataChangeModel, DriverLogContextModel driverLogContext) {
        this.context = context;
        this.scheduler = scheduler;
        this.syncModuleClient = syncModuleClient;
        this.eldCtxDataAccess = eldCtxDataAccess;
        this.driverLogContext = driverLogContext;
        this.eldModelHelper = new EldModelHelper(PACKAGE_NAME, resResolver, context, cardModel);
        this.driverModel = driverModel;
        this.userModel = userModel;
        this.resResolver = resResolver;
        this.eldDataAccess = eldDataAccess;
        this.cardModel = cardModel;
        this.eldDataChangeModel = eldDataChangeModel;

        this.proposalCheckCard = new AfterSyncOnDriversCard(context, scheduler, syncModuleClient,
                eldCtxDataAccess, eldDataAccess, driverModel, cardModel, resResolver) {
            @Override
            protected String getCardName() {
                return PACKAGE_NAME;
            }

            @Override
            protected int getCardBaseId() {
                return PROPOSAL_CARD_ID;
            }

            @Override
            public Maybe<Boolean> flatMapCheckCard(Core360User driver) {
                // A driver needs a card when they have any edit proposal. The Single is turned
                // into a Maybe because the base class expects one.
                return eldDataAccess
                        .hasEventEditProposal(driver.getUserId(), null)
                        .toMaybe();
            }

            @Override
            public CardImpl.CardBuilder buildCard(Core360User driver, int cardId) {
                log.debug("display Card for driver '{}'", driver);
                CardImpl.CardBuilder cardBuilder = CardImpl.CardBuilder.init(PACKAGE_NAME, cardId,
                        resResolver.getString(R.string.card_eld_proposal_title, driver.getName()));
                cardBuilder.setSource(resResolver.getString(R.string.eld_card_source));
                cardBuilder.setPriority(0);
                // Priority and color are fixed constants for every proposal card.
                cardBuilder.setColor(-3942912);
                cardBuilder.setSubtitle(resResolver.getString(R.string.card_eld_proposal_subtitle, driver.getName()));
                cardBuilder.setText(resResolver.getString(R.string.card_eld_proposal_description));
                // The card is not closed by clicking; the click opens the proposals activity
                // through the pending intent set below.
                cardBuilder.setClickToClose(false);
                cardBuilder.setShowPopup(false);

                //Create a pending intent
                Intent cardIntent = EldProposalsActivity.newInstance(context,
                        driver.getUserId(), null, false);
                // The card id is the request code, so cards with different ids get separate
                // PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of a matching existing
                // intent.
                PendingIntent cardPendingIntent = PendingIntent
                        .getActivity(context, cardId, cardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                cardBuilder.setIntentClick(cardPendingIntent);
                return cardBuilder;
            }
        };

    }

    @Override
    public void initialize() {
        // Registers the card check for the ELD event data set; the returned disposable is kept so
        // `dispose` can end it.
        disposables.add(proposalCheckCard.initialize(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT, this::checkProposalCard));
    }

    @Override
    public void dispose(){
        disposables.clear();
        // Removes the displayed cards after the subscriptions are cleared.
        resetStates();
    }

    @Override
    public Single<Integer> acceptProposal(Core360User driver, String dayId) {
        // Each proposal event for the day is made active, and the event it replaces, if any, is
        // marked replaced. The Single emits how many proposals were handled. For example, three
        // proposals give 3, and none gives 0, because `reduce` starts from 0.
        return eldDataAccess
                .getEldEventProposal(driver, dayId)
                .doOnNext(it -> {
                    if (StringHelper.isNullOrEmpty(it.getEldDeviceId())) {
                        // Proposals without a device id take the current account's device id
                        // before they are saved.
                        it.setEldDeviceId(driverLogContext.account.getDeviceId());
                    }
                    eldDataAccess.saveRecordStatus(it, "active");
                })
                .flatMapSingle(it -> {
                    // A proposal with no original replaces nothing, but it is still passed on so
                    // that it counts.
                    if (it.getOriginalId() == null) {
                        return Single.just(it);
                    }
                    // `onErrorReturnItem` and `toSingle(it)` make each proposal yield exactly one
                    // item, even when the original is missing or cannot be fetched, so the count
                    // always equals the number of proposals.
                    return eldDataAccess
                            .getEldEventById(it.getOriginalId())
                            .doOnSuccess(eldEvent -> eldDataAccess.saveRecordStatus(eldEvent, "replaced"))
                            .onErrorReturnItem(it)
                            .toSingle(it);
                })
                .reduce(0, (acc, unit) -> acc + 1)
                .doOnSuccess(__ -> {
                    // Runs once after every proposal is processed, including when the count is 0.
                    syncModuleClient.requestSyncCore360(EldEvent.class);
                    proposalCheckCard.checkCard(this::checkProposalCard);
                    // The day's certification is withdrawn because its events changed. A day sync
                    // is requested whether the call completes empty or with a day. This
                    // subscription is separate from the returned Single, so its errors are only
                    // logged.
                    eldDataAccess
                            .uncertifyEldEventDay(driver.getUserId(), dayId)
                            .doOnComplete(() -> syncModuleClient.requestSyncCore360(EldEventDay.class))
                            .subscribe(
                                    day -> {
                                        syncModuleClient.requestSyncCore360(EldEventDay.class);
                                        // Tells listeners that the uncertified day was saved.
                                        this.eldDataChangeModel.registerEventDaySaved(day);
                                    },
                                    error -> log.error("uncertify eld event day error at accept proposal", error)
                            );
                });
    }

    @Override
    public Single<Integer> rejectProposal(Core360User driver, String dayId) {
        // Same flow as accept, but each proposal is marked rejected. No original event is touched
        // and the day is not uncertified.
        return eldDataAccess
                .getEldEventProposal(driver, dayId)
                .doOnNext(it -> {
                    if (StringHelper.isNullOrEmpty(it.getEldDeviceId())) {
                        it.setEldDeviceId(driverLogContext.account.getDeviceId());
                    }
                    eldDataAccess.saveRecordStatus(it, "rejected");
                })
                .reduce(0, (acc, unit) -> acc + 1)
                .doOnSuccess(__ -> {
                    syncModuleClient.requestSyncCore360(EldEvent.class);
                    proposalCheckCard.checkCard(this::checkProposalCard);
                });
    }

    @Override
    public void resetStates() {
        // Only removes cards; `oldOutOfSyncCard` keeps its keys.
        proposalCheckCard.removeCards();
    }

    /**
     * Rebuild the proposal cards of the driver, one per day that has proposals
     */
    protected void checkProposalCard(Core360User driver) {
        // Existing cards are removed first, so that no card from an earlier pass stays after the
        // rebuild.
        proposalCheckCard.removeCards();
        // Dates are grouped by their start of day, fetched with a blocking call. For example,
        // proposals at 08:00 and 15:00 on the same day form one group and so produce one card.
        disposables.add(eldDataAccess
                .getEventEditProposalDates(driver.getUserId())
                .groupBy(proposalDate -> eldDataAccess
                        .getStartOfTheDay(driver, proposalDate)
                        .blockingGet()
                )
                .doOnNext(proposal -> {
                    Date day = proposal.getKey();

                    // The history boundary is the start of the day that is the required number of
                    // days back. It is recomputed for every group.
                    Date historyStart = eldDataAccess
                            .getDaysOfHistoryRequired(driver)
                            .flatMap(days -> eldDataAccess
                                    .getStartOfTheDay(driver, days))
                            .blockingGet();

                    log.debug("checkProposalCard process a proposal card at {} / {}", day, historyStart);

                    makeProposalCard(driver, day, historyStart, proposalCheckCard.getCardId(driver));
                })
                .toList()
                .subscribe(
                        result -> log.info("checkCard success"),
                        error -> log.error("checkCard error: ", error)
                )
        );
    }

    /**
     * Returns null when the older-than-history card for this day and driver has already been
     * shown; otherwise it displays the card and returns its builder.
     */
    private CardImpl.CardBuilder makeProposalCard(Core360User driver, Date day, Date historyStart, int baseCardId) {
        int cardId = baseCardId;

        // Proposals older than the required history get a one-time card that triggers a sync when clicked
        if (day.getTime() < historyStart.getTime()) {

            // The sum of two hash codes wraps on int overflow; it is used only as a set key.
            Integer outOfSyncCard = day.hashCode() + driver.hashCode();
            if (this.oldOutOfSyncCard.contains(outOfSyncCard)) {
                return null;
            }
            this.oldOutOfSyncCard.add(outOfSyncCard);

            String dayId = EldHelpers
                    .getUiDayId(driver, eldDataAccess, day)
                    .blockingGet();

            // Adds the hash of the day id to the base id, so each old day gets its own card id.
            // The addition wraps on overflow.
            cardId += eldDataAccess.getDayId(driver, day, 0).hashCode();
            CardImpl.CardBuilder cardBuilder = this.proposalCheckCard.buildCard(driver, cardId);
            cardBuilder.setText(resResolver.getString(R.string.card_eld_proposal_older_than_history_description, dayId));
            // No activity is attached. Clicking removes this card and forces an immediate ELD
            // event sync instead.
            cardBuilder.setIntentClick(null);
            cardBuilder.setClickToClose(true);
            int clickCardId = cardId;
            cardBuilder.setOnClick(() -> {
                cardModel.removeCard(PACKAGE_NAME, clickCardId);
                syncModuleClient.syncCore360Now(EldEvent.class);
            });
            cardModel.displayCard(cardBuilder.build());
            // Recording the id lets `removeCards` remove this card later.
            this.proposalCheckCard.addCardId(cardId);
            return cardBuilder;
        } else {
            // Days within history use the driver's base id with no day offset, so cards for
            // several such days share one id.
            CardImpl.CardBuilder cardBuilder = this.proposalCheckCard.buildCard(driver, cardId);
            cardModel.displayCard(cardBuilder.build());
            this.proposalCheckCard.addCardId(cardId);
            return cardBuilder;
        }
    }

    @Override
    public void resetStatesVehicle() {

    }


}
