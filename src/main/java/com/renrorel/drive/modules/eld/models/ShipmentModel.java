/*
 * Declares a disposable, resettable model that checks the shipment card and saves a list of
 * shipment strings, emitting a Boolean.
 */
package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.lib.helper.ResettableModel;

import io.reactivex.Single;

import java.util.List;

public interface ShipmentModel extends DisposableModel, ResettableModel {
    void checkShipmentCard();
    Single<Boolean> saveEldShipments(List<String> shipmentList);
}
