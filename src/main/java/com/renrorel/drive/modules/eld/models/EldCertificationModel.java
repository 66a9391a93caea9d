/*
 * Contract for watching a driver's day of ELD events and for certifying that day. It also carries
 * the dispose and reset lifecycle of the models it extends.
 */
package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.lib.helper.ResettableModel;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Date;

public interface EldCertificationModel extends DisposableModel, ResettableModel {

    Observable<EldEventDay> observeEldEventDayChange(Core360User user, String dayId);

    Single<EldEventDay> certifyEldEvent(String userId, String dayId, Date date);
}
