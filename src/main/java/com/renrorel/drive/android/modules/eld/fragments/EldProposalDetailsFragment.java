/*
 * Shows one day's proposed log changes for a driver as a status grid above an event list, both
 * child fragments declared in this fragment's layout. newInstance packs the driver's user id,
 * locale, time zone and day id into the arguments. onCreateView finds the two children and reads
 * those arguments back, and createPresenter builds the presenter from the driver and day ids. The
 * view callbacks pass their data straight on to the grid or the list, or set the action bar
 * titles.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment.EldEventListFragment;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.presenters.EldProposalDetailsPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldProposalDetailsView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldProposalDetailsFragment extends LoadingFragment<EldProposalDetailsView, EldProposalDetailsPresenter> implements EldProposalDetailsView
{
    public static final String ARG_DRIVER = "ARG_DRIVER";
    public static final String ARG_LOCALE = "ARG_LOCALE";
    public static final String ARG_TIMEZONE = "ARG_TIMEZONE";
    public static final String ARG_DAY_ID = "ARG_DAY_ID";

    private static final Logger log = LoggerFactory.getLogger(EldProposalDetailsFragment.class);

    private EldGridFragment fragmentGrid;
    private EldEventListFragment fragmentList;

    private String dayId;
    private String driverId;
    private Locale locale;
    private TimeZone timeZone;

    /**
     * Only the driver's user id is stored, not the user object, so driver must be non-null; locale
     * and time zone go in as serializable values.
     */
    public static EldProposalDetailsFragment newInstance(Core360User driver,Locale locale,TimeZone timeZone,String dayId)
    {
        EldProposalDetailsFragment eldProposalDetailsFragment=new EldProposalDetailsFragment();
        Bundle data=new Bundle();
        data.putString(ARG_DRIVER,driver.getUserId());
        data.putSerializable(ARG_LOCALE,locale);
        data.putSerializable(ARG_TIMEZONE,timeZone);
        data.putString(ARG_DAY_ID,dayId);
        eldProposalDetailsFragment.setArguments(data);
        return eldProposalDetailsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);

        // Both children are looked up by id in the child fragment manager after the parent view is
        // built, so the layout must declare them with these ids and these types.
        fragmentGrid = ((EldGridFragment)getChildFragmentManager().findFragmentById(R.id.fragment_status_grid));
        fragmentList = ((EldEventListFragment)getChildFragmentManager().findFragmentById(R.id.fragment_status_list));

        // Highlighting on the grid is switched on for this screen.
        fragmentGrid.setHighlightEnabled(true);

        // The ids were stored with putString, but getSerializable returns that same String because
        // String is serializable, so the cast holds; a missing key gives null.
        dayId=(String)getArguments().getSerializable(ARG_DAY_ID);
        driverId=(String)getArguments().getSerializable(ARG_DRIVER);
        locale=(Locale)getArguments().getSerializable(ARG_LOCALE);
        timeZone=(TimeZone)getArguments().getSerializable(ARG_TIMEZONE);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_logs_details;
    }

    @Override
    protected int getProgressbarId() {
        return R.id.progress_bar_details;
    }

    @Override
    protected int getContentViewId() {
        return R.id.scrollview;
    }

    @Override
    public EldProposalDetailsPresenter createPresenter() {
        return new EldProposalDetailsPresenter(DriveApplication.getAppComponent(this),driverId,dayId);
    }

    @Override
    public void displayEventList(List<EldEventViewData> eldEventViewDataList) {
        log.info("displayProposedEvent {}",eldEventViewDataList.size());
        fragmentList.refreshList(eldEventViewDataList);
    }

    @Override
    public void displayEventGrid(EldDriverStatusGridViewData eldDriverStatusGridViewData) {
        log.info("displayProposedEventGrid");
        fragmentGrid.displayEldEvents(eldDriverStatusGridViewData);
    }

    @Override
    public void displayWithProposalDayGrid(EldDriverStatusGridViewData eldDriverStatusGridViewData) {
        log.info("displayActiveDayGrid");
        fragmentGrid.displayWithProposals(eldDriverStatusGridViewData);
    }

    @Override
    public void display(Core360User object) {
        getSupportActionBar().setSubtitle(object.getName());
        getSupportActionBar().setTitle(R.string.activity_proposal_details_title);
    }

    @Override
    public String getDayId() {
        return dayId;
    }

}
