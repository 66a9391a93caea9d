/*
 * Dagger module providing five REST clients: four from the DVIR sync package and a vehicle group
 * client from the master data package. Each is built from the same three dependencies: service
 * directory, token provider and account model. None of the methods carries a scope annotation, so
 * Dagger calls the method and builds a new client for each injection request.
 */
package com.renrorel.drive.modules.dvir;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.dvir.sync.AssignmentRestClient;
import com.renrorel.drive.modules.dvir.sync.DefectItemRestClient;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionRestClient;
import com.renrorel.drive.modules.dvir.sync.TemplateRestClient;
import com.renrorel.drive.modules.masterdata.sync.VehicleGroupRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.Provides;

@dagger.Module
public class DvirModuleLib {

    /**
     * Constructs a fresh template client on every request; the three dependencies are passed in
     * constructor order.
     */
    @Provides
    TemplateRestClient providesDvirTemplatesRestClient(Core360ServiceDirectory serviceDirectory,
                                                       Core360TokenProvider tokenProvider,
                                                       AccountModel accountModel) {
        return new TemplateRestClient(serviceDirectory, tokenProvider, accountModel);
    }

    /**
     * Assignment client, built the same way as the template client with the same three shared
     * dependencies.
     */
    @Provides
    AssignmentRestClient providesDvirAssignmentRestClient(Core360ServiceDirectory serviceDirectory,
                                                          Core360TokenProvider tokenProvider,
                                                          AccountModel accountModel) {
        return new AssignmentRestClient(serviceDirectory, tokenProvider, accountModel);
    }

    /**
     * Defect item client; like its siblings it is unscoped, so instances are not shared between
     * consumers.
     */
    @Provides
    DefectItemRestClient providesDvirDefectItemRestClient(Core360ServiceDirectory serviceDirectory,
                                                          Core360TokenProvider tokenProvider,
                                                          AccountModel accountModel) {
        return new DefectItemRestClient(serviceDirectory, tokenProvider, accountModel);
    }

    /**
     * The client class lives in the masterdata package, but any component that includes this
     * module gets its binding from here.
     */
    @Provides
    VehicleGroupRestClient providesVehicleGroupRestClient(Core360ServiceDirectory serviceDirectory,
                                                          Core360TokenProvider tokenProvider,
                                                          AccountModel accountModel) {
        return new VehicleGroupRestClient(serviceDirectory, tokenProvider, accountModel);
    }

    /**
     * Inspection client, built from the same three dependencies, and a new one for each injection.
     */
    @Provides
    DvirInspectionRestClient providesDvirInspectionRestClient(Core360ServiceDirectory serviceDirectory,
                                                              Core360TokenProvider tokenProvider,
                                                              AccountModel accountModel) {
        return new DvirInspectionRestClient(serviceDirectory, tokenProvider, accountModel);
    }

}
