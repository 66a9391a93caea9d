/*
 * Shows a day of unidentified driving records for a vehicle as a status grid above an event list,
 * both child fragments declared in this fragment's layout. newInstance stores the user id, vehicle
 * id, locale, time zone and day id as arguments. onCreateView finds the children and reads the
 * arguments back, and createPresenter passes the user, vehicle and day ids to the presenter. The
 * view callbacks forward list data to the list fragment and grid data to the grid.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment.EldUnidentifiedEventListFragment;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.presenters.EldRoadsideUnidentifiedDetailsPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldRoadsideUnidentifiedDetailsView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRoadsideUnidentifiedDetailsFragment extends LoadingFragment<EldRoadsideUnidentifiedDetailsView, EldRoadsideUnidentifiedDetailsPresenter> implements EldRoadsideUnidentifiedDetailsView
{
    private static final Logger log = LoggerFactory.getLogger(EldRoadsideUnidentifiedDetailsFragment.class);
    public static final String ARG_USERID = "ARG_USERID";
    public static final String ARG_VEHICLE = "ARG_VEHICLE";
    public static final String ARG_LOCALE = "ARG_LOCALE";
    public static final String ARG_TIMEZONE = "ARG_TIMEZONE";
    public static final String ARG_DAY_ID = "ARG_DAY_ID";
    private String userId;
    private String vehicleId;
    private Locale locale;
    private TimeZone timeZone;
    private String dayId;
    private EldGridFragment fragmentGrid;
    private EldUnidentifiedEventListFragment fragmentList;

    /**
     * Ids go in as strings, and locale and time zone as serializable values; a null id is stored
     * as null.
     */
    public static EldRoadsideUnidentifiedDetailsFragment newInstance(Locale locale, String userId,String vehicleId,TimeZone timeZone,String dayId)
    {
        EldRoadsideUnidentifiedDetailsFragment eldRoadsideUnidentifiedDetailsFragment=new EldRoadsideUnidentifiedDetailsFragment();
        Bundle data=new Bundle();
        data.putString(ARG_VEHICLE,vehicleId);
        data.putString(ARG_USERID,userId);
        data.putSerializable(ARG_LOCALE,locale);
        data.putSerializable(ARG_TIMEZONE,timeZone);
        data.putString(ARG_DAY_ID,dayId);
        eldRoadsideUnidentifiedDetailsFragment.setArguments(data);
        return eldRoadsideUnidentifiedDetailsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);

        // Both children are found by id in the child fragment manager; here the list is the
        // unidentified-event list, and no highlighting is switched on for the grid.
        fragmentGrid = ((EldGridFragment)getChildFragmentManager().findFragmentById(R.id.fragment_status_grid));
        fragmentList = ((EldUnidentifiedEventListFragment)getChildFragmentManager().findFragmentById(R.id.fragment_status_list));

        // getSerializable returns the strings stored by putString because String is serializable;
        // these fields must be set before createPresenter reads them.
        userId=(String)getArguments().getSerializable(ARG_USERID);
        dayId=(String)getArguments().getSerializable(ARG_DAY_ID);
        vehicleId=(String)getArguments().getSerializable(ARG_VEHICLE);
        locale=(Locale)getArguments().getSerializable(ARG_LOCALE);
        timeZone=(TimeZone)getArguments().getSerializable(ARG_TIMEZONE);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_logs_unidentified_details;
    }

    @Override
    protected int getContentViewId() {
        return R.id.scrollview;
    }

    @Override
    protected int getProgressbarId() {
        return R.id.progress_bar_details;
    }

    @Override
    public EldRoadsideUnidentifiedDetailsPresenter createPresenter() {
        // Uses the userId, vehicleId and dayId read in onCreateView.
        return new EldRoadsideUnidentifiedDetailsPresenter(DriveApplication.getAppComponent(this),userId,vehicleId,dayId);
    }

    @Override
    public void displayEventList(List<EldEventViewData> eldEventViewDataList) {
        fragmentList.refreshList(eldEventViewDataList);
    }

    @Override
    public void display(Core360User object) {

    }

    @Override
    public void displayEventGrid(EldDriverStatusGridViewData eldDriverStatusGridViewData) {
        // The grid is fed through its bound-records method rather than displayEldEvents.
        fragmentGrid.displayEldEventsBoundRecords(eldDriverStatusGridViewData);
    }

    @Override
    public String getDayId() {
        return dayId;
    }
}
