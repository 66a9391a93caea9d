/*
 * Day-paging view contract that also lets a presenter set a vehicle title on the pager.
 */
package com.renrorel.drive.modules.eld.mvp.views;

public interface EldUnidentifiedDayIdPagerView extends EldDayIdPagerView {

    void setVehicleTitle(String title);

}
