package com.renrorel.drive.modules.datasync;

import com.renrorel.drive.lib.helper.DisposableModel;

/**
 * Drive application client to control the synchronization of custom data along with the drive app synchronization.
 */
@SuppressWarnings("unused")
public interface SyncModuleDriver extends DisposableModel {

}
