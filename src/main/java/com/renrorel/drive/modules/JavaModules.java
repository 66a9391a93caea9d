/*
 * Groups twenty-two Dagger modules under one module, so a component that includes JavaModules
 * receives the bindings of all of them; the class itself declares no bindings. Both the Lib and
 * the plain variants of the DVIR, ELD and master data modules are included, so each pair must bind
 * different types, or Dagger reports a duplicate binding when the graph is compiled. The order of
 * the list carries no meaning to Dagger.
 */
package com.renrorel.drive.modules;

import com.renrorel.drive.android.modules.message.InterprocessEventModuleLib;
import com.renrorel.drive.android.modules.shared.debug.DebugModule;
import com.renrorel.drive.android.modules.storage.StorageModuleLib;
import com.renrorel.drive.modules.cards.CardsModule;
import com.renrorel.drive.modules.context.ContextModuleLib;
import com.renrorel.drive.modules.context.JavaContextModule;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleLib;
import com.renrorel.drive.modules.diagnostics.DiagnosticModule;
import com.renrorel.drive.modules.dvir.DvirModule;
import com.renrorel.drive.modules.dvir.DvirModuleLib;
import com.renrorel.drive.modules.dvir.InspectionModule;
import com.renrorel.drive.modules.eld.EldModule;
import com.renrorel.drive.modules.eld.EldModuleLib;
import com.renrorel.drive.modules.legacy.LegacyModules;
import com.renrorel.drive.modules.masterdata.MasterDataModule;
import com.renrorel.drive.modules.masterdata.MasterDataModuleLib;
import com.renrorel.drive.modules.messaging.MessagingModule;
import com.renrorel.drive.modules.push.PushModule;
import com.renrorel.drive.modules.report.ReportModule;
import com.renrorel.drive.modules.safety.LockDownModule;
import com.renrorel.drive.modules.system.JavaSystemModule;
import com.renrorel.drive.modules.tracking.TrackingModule;

import dagger.Module;

/**
 * Adding a module here makes its bindings visible to every component built from JavaModules.
 */
@Module(includes = {
    MasterDataModuleLib.class,
    DataSyncJavaModuleLib.class,
    DvirModuleLib.class,
    InterprocessEventModuleLib.class,
    ContextModuleLib.class,
    CardsModule.class,
    LockDownModule.class,
    TrackingModule.class,
    InspectionModule.class,
    JavaSystemModule.class,
    PushModule.class,
    DvirModule.class,
    EldModule.class,
    ReportModule.class,
    EldModuleLib.class,
    MessagingModule.class,
    JavaContextModule.class,
    MasterDataModule.class,
    LegacyModules.class,
    DebugModule.class,
    DiagnosticModule.class,
    StorageModuleLib.class})
public class JavaModules {
}
