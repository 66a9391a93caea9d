/*
 * Declares a reactive check of whether the named licensed features are granted.
 */
package com.renrorel.drive.modules.licenses;

import io.reactivex.Observable;

public interface LicenseService {

    Observable<Boolean> isGranted(String... features);

}
