/*
 * Pages through a driver's days that have pending log proposals, one EldProposalDetailsFragment
 * per day id. Accept and reject in the menu act on the day currently shown. Paging, the intent
 * extras and the driver, locale and time zone fields come from BaseDayIdPagerActivity.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.fragments.EldProposalDetailsFragment;
import com.renrorel.drive.modules.eld.mvp.presenters.EldProposalPagerPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldDayIdPagerView;

import java.util.List;

public class EldProposalsActivity extends BaseDayIdPagerActivity<EldDayIdPagerView, EldProposalPagerPresenter, EldProposalDetailsFragment> {
    public static Intent newInstance(
            Context context,
            String driverId,
            String dayId,
            boolean readOnly) {
        Intent intent = new Intent(context, EldProposalsActivity.class);
        applyIntent(intent, driverId, dayId, null, readOnly);
        return intent;
    }

    @Override
    protected EldProposalDetailsFragment buildFragment(int index, String dayId) {
        // Each page gets its own fragment keyed by its day id; driver, locale and timeZone are the
        // shared values held by the base pager.
        return EldProposalDetailsFragment.newInstance(driver, locale, timeZone, dayId);
    }

    @Override
    public EldProposalPagerPresenter createPresenter() {
        return new EldProposalPagerPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menu_driver_logs_proposal = R.menu.menu_driver_logs_proposal;
        getMenuInflater().inflate(menu_driver_logs_proposal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the pager has data there is no current day id, so both actions go straight to the
        // base class.
        if (!hasData()) {
            return super.onOptionsItemSelected(item);
        }
        int itemId = item.getItemId();
        // The day is taken from the page in view when the item is tapped, and the result of super
        // is returned in every branch.
        if (itemId == R.id.action_accept) {
            getPresenter().acceptProposal(driver, getDayId(viewPager.getCurrentItem()));
        } else if (itemId == R.id.action_reject) {
            getPresenter().rejectProposal(driver, getDayId(viewPager.getCurrentItem()));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPagerData(List<String> dayIds) {
        super.setPagerData(dayIds);
    }
}
