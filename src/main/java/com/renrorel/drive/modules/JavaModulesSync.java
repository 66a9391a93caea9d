/*
 * Groups the Dagger modules for the sync graph. It combines the shared Lib modules with the Sync
 * variants of the data sync, DVIR, master data, context and ELD modules, plus the system and
 * legacy modules. Modules such as cards, push and tracking from JavaModules are not included here.
 */
package com.renrorel.drive.modules;

import com.renrorel.drive.android.modules.message.InterprocessEventModuleLib;
import com.renrorel.drive.modules.context.ContextModuleLib;
import com.renrorel.drive.modules.context.JavaContextModuleSync;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleLib;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleSync;
import com.renrorel.drive.modules.dvir.DvirModuleLib;
import com.renrorel.drive.modules.dvir.DvirModuleSync;
import com.renrorel.drive.modules.eld.EldModuleLib;
import com.renrorel.drive.modules.eld.EldModuleSync;
import com.renrorel.drive.modules.legacy.LegacyModules;
import com.renrorel.drive.modules.masterdata.MasterDataModuleLib;
import com.renrorel.drive.modules.masterdata.MasterDataModuleSync;
import com.renrorel.drive.modules.system.JavaSystemModule;

import dagger.Module;

/**
 * Declares no bindings of its own; all of them come from the included modules.
 */
@Module(includes = {
        DataSyncJavaModuleLib.class,
        DvirModuleLib.class,
        MasterDataModuleLib.class,
        InterprocessEventModuleLib.class,
        ContextModuleLib.class,
        DvirModuleSync.class,
        DataSyncJavaModuleSync.class,
        MasterDataModuleSync.class,
        JavaContextModuleSync.class,
        JavaSystemModule.class,
        LegacyModules.class,
        EldModuleSync.class,
        EldModuleLib.class,
        LegacyModules.class
})
public class JavaModulesSync {
}
