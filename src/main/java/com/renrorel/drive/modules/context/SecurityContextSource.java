/*
 * Contract for sources that publish security context as RxJava streams: the full ContextSet, the
 * currently selected ADT and the set of available ADTs. The string constants are the context keys.
 */
package com.renrorel.drive.modules.context;

import com.renrorel.drive.modules.context.data.ADT;

import io.reactivex.Observable;

import java.util.Set;

public interface SecurityContextSource {
  String CONTEXT_CURRENT_ACCOUNT = "currentAccount";
  String CONTEXT_PRIMARY_VEHICLE = "primaryVehicle";
  String CONTEXT_VEHICLE = "vehicle";
  String CONTEXT_USER = "user";
  String CONTEXT_DRIVER = "driver";
  String CONTEXT_TRAILER = "trailer";

  String CONTEXT_ACCOUNTS = "currentAccount";
  String CONTEXT_CURRENT_DIVISION = "currentDivision";

  Observable<ContextSet> getObservable();

  Observable<ADT> getCurrentAccountObservable();

  Observable<Set<ADT>> getAccountsObservable();
}
