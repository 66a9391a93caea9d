/*
 * Declares playback of a sound asset as a Completable for callers to subscribe to.
 */
package com.renrorel.drive.modules.audio;

import io.reactivex.Completable;

public interface AudioService {

    Completable playSoundAsset(String assetPath, String pkg);
}
