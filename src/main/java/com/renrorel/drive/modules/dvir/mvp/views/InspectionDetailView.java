/*
 * Adds location list display to the shared inspection action contract, so detail screens inherit
 * all of its callbacks.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

import com.renrorel.drive.modules.dvir.models.DvirLocationModel;

import java.util.List;

public interface InspectionDetailView extends InspectionActionView {

    void displayLocations(List<DvirLocationModel> models);
}
