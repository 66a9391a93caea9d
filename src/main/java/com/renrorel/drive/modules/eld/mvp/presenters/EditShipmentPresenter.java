/*
 * Edits a list of shipment names. It loads the current and default lists, lets the view add and
 * remove names, tracks whether the list differs from what was loaded, and saves it through
 * ShipmentModel. startLoadingData must finish before removeShipment or saveShipments is called,
 * since both use the loaded list. Loading subscriptions live in disposables, which detach clears,
 * while saves live in actionDisposable, which detach leaves alone.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.ShipmentModel;
import com.renrorel.drive.modules.eld.mvp.views.EditShipmentView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.helpers.StringHelper;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditShipmentPresenter extends LoadingPresenter<EditShipmentView> {
    private static final Logger log = LoggerFactory.getLogger(EditShipmentPresenter.class);

    private final CompositeDisposable disposables = new CompositeDisposable();
    private CompositeDisposable actionDisposable = new CompositeDisposable();
    private final EldContextDataAccess eldCtxDataAccess;
    private final SchedulerProvider scheduler;
    private final ShipmentModel shipmentModel;

    private List<String> shipments;
    private List<String> shipmentsOriginal;
    private List<String> shipmentsDefault;

    public EditShipmentPresenter(DriveAppComponent appComponent) {
        super(appComponent);

        eldCtxDataAccess = appComponent.eldContextDataAccess();
        scheduler = appComponent.schedulerProvider();
        shipmentModel = appComponent.shipmentModel();
    }

    @Override
    public void startLoadingData() {
        // Clearing both lists first makes hasDataChanged report false and addShipment refuse input
        // until the new load finishes.
        shipments = null;
        shipmentsOriginal = null;

        disposables.add(prepare(Single.zip(
                eldCtxDataAccess.getEldShipments().doOnSuccess(deliveries -> shipments = new ArrayList<>(deliveries)),
                eldCtxDataAccess.getDefaultEldShipments()
                        .toSingle(new ArrayList<>())
                        .doOnSuccess(deliveries -> shipmentsDefault = new ArrayList<>(deliveries)),
                (a, b) -> true
        )).subscribe(ok -> {
            // The snapshot is a copy, so later edits to shipments leave it unchanged.
            shipmentsOriginal = new ArrayList<>(shipments);
            getView().refreshList(shipments);
        }, this::errorSubscription));
    }

    @Override
    public void attachView(EditShipmentView v) {
        super.attachView(v);
    }

    @Override
    public void detachView(boolean retainInstance) {
        disposables.clear();
        super.detachView(retainInstance);
    }

    public boolean hasDataChanged() {
        if (shipments == null || shipmentsOriginal == null) {
            return false;
        }

        // Equality is order-sensitive: [A, B] against a loaded [B, A] counts as changed.
        return !shipments.equals(shipmentsOriginal);
    }

    public void removeShipment(String shipmentName) {
        if (shipmentName == null) {
            return;
        }

        shipments.remove(shipmentName);
        // Removing the last name refills the list with the defaults; if the defaults are empty,
        // the list stays empty.
        if (shipments.size() == 0) {
            shipments.addAll(shipmentsDefault);
        }

        getView().refreshList(shipments);
    }

    public void addShipment(String shipmentName) {
        if (StringHelper.isNullOrEmpty(shipmentName)) {
            return;
        }

        if (shipments == null) {
            log.warn("addShipment called to soon");
            return;
        }

        shipments.add(shipmentName);
        getView().pushItem(shipmentName);
        getView().setTextShipment("");
    }

    public void saveShipments(boolean saveAndExit) {
        // Clearing first disposes any earlier save still running, so only the latest save can
        // trigger exit.
        actionDisposable.clear();
        actionDisposable.add(prepare(shipmentModel.saveEldShipments(shipments)).subscribe(deliveries -> {
            // A save keeps running after detach because actionDisposable is not cleared there, so
            // the view may be gone when it completes.
            if (isViewAttached() && saveAndExit) {
                getView().exit();
            }
        }, this::errorSubscription));
    }

    private void errorSubscription(Throwable throwable) {
        RxHelper.logE(log, "errorSubscription ", throwable);
    }
}
