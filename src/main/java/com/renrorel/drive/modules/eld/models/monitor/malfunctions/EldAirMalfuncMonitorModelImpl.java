/*
 * Reacts to the device's airplane mode state by showing or removing a dashboard card. The
 * constructor subscribes to DeviceMonitor's airplane-state stream, and the subscription is kept in
 * the inherited disposables. Each enabled value builds and displays a card, and each disabled
 * value removes it by the same package name and id. Because the subscription starts in the
 * constructor rather than in startMonitor, cards react to airplane mode as soon as the object
 * exists. The malfunction-data overrides return null, and startMonitor and stopMonitor have empty
 * bodies.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import android.annotation.TargetApi;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldBaseMalfuncMonitorModelImpl;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldAirMalfuncMonitorModelImpl
        extends EldBaseMalfuncMonitorModelImpl
        implements EldAirMalfuncMonitorModel {
    private static final Logger log = LoggerFactory.getLogger(EldAirMalfuncMonitorModelImpl.class);

    /**
     * Card id shared by createAirplaneModeCard and the removal call; the two must match or the
     * displayed card is never removed.
     */
    private static final int CARD_ID_AIRPLANE_MODE = 4097;

    private final Application application;
    private final DeviceMonitor deviceMonitor;
    private final CardModel cardModel;

    public EldAirMalfuncMonitorModelImpl(Application application, DeviceMonitor deviceMonitor, CardModel cardModel, DatabaseFactory databaseFactory,
                                         AccountModel accountModel, EldDataAccess eldDataAccess, SchedulerProvider scheduler) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler);

        this.application = application;
        this.deviceMonitor = deviceMonitor;
        this.cardModel = cardModel;

        // Runs last in the constructor, after application, deviceMonitor and cardModel are
        // assigned, because the subscriber uses all three.
        subscribeToAirplaneState();
    }

    private void subscribeToAirplaneState() {
        disposables.add(
            deviceMonitor.airplaneState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        airPlaneStateEnabled -> {
                            if(airPlaneStateEnabled) {
                                final Card card = createAirplaneModeCard();
                                cardModel.displayCard(card);
                            } else {
                                // Removes the card by the package-name and id pair that
                                // createAirplaneModeCard gives it.
                                cardModel.removeCard(Card.class.getPackage().getName(), CARD_ID_AIRPLANE_MODE);
                            }
                        },
                        error -> {
                            // In RxJava an error ends the subscription, so no later airplane state
                            // changes are handled after this is logged.
                            log.error("subscribe to airplane mode state changes error", error);
                        }
                )
        );
    }

    private Card createAirplaneModeCard() {
        // Anonymous Card subclass: it has no icon bitmap, and clicks and long clicks do nothing.
        final Card card = new Card(
                Card.class.getPackage().getName(),
                CARD_ID_AIRPLANE_MODE,
                application.getString(R.string.card_airplanemode_title),
                null,
                application.getString(R.string.card_airplanemode_subtitle),
                application.getString(R.string.card_connection_source)
        ) {
            @Override
            public Bitmap getIconBitmap() {
                return null;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onClick() {

            }

            @Override
            public void onLongClick() {

            }
        };

        card.showPopup = false;
        card.setColor(0xffffbb33);

        return card;
    }

    @Override
    protected String getExistingMalData() {
        return null;
    }

    @Override
    protected String getMalDataId() {
        return null;
    }

    @Override
    protected String getMalfunctionId() {
        return null;
    }

    @Override
    public Observable<EldMalfunction> observeMalfunctionUpdates() {
        return null;
    }

    @Override
    public void startMonitor() {
    }

    @Override
    public void stopMonitor() {
    }
}
