package com.renrorel.drive.android;

import com.renrorel.drive.android.modules.ormlite.OrmLiteModuleLib;
import com.renrorel.drive.android.modules.storage.StorageModuleLib;

import dagger.Module;

/**
 * Android side of the sync graph: the modules the sync component needs besides JavaModulesSync.
 */
@Module(includes = {OrmLiteModuleLib.class, StorageModuleLib.class})
public class AndroidModulesSync {
}
