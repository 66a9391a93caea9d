/*
 * Roadside inspection screen that pages through a driver's log days and shows them in a locale
 * chosen by the caller rather than the device locale. newInstance stores the locale in a static
 * field so that attachBaseContext can wrap the base context with it before the activity is
 * created. The intent extras cover recreation after process death. The device default locale is
 * captured at attach time and applied again in finish and onDestroy. The presenter supplies the
 * driver through displayInfo, and the menu actions end the inspection, send a data transfer, open
 * unidentified events or open vehicle inspection history.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.dvir.activities.InspectionHistoryActivity;
import com.renrorel.drive.android.modules.eld.fragments.EldDataTransferDialogFragment;
import com.renrorel.drive.android.modules.eld.fragments.EldDriverLogDetailRoadInspectionFragment;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.mvp.presenters.EldRoadInspecPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldRoadInspecView;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRoadInspecActivity extends BaseDayIdPagerActivity<EldRoadInspecView, EldRoadInspecPresenter, EldDriverLogDetailRoadInspectionFragment>
        implements EldRoadInspecView, EldDataTransferDialogFragment.EldDataTransferDialogListener {
    private static final Logger log = LoggerFactory.getLogger(EldRoadInspecActivity.class);
    private static final String EXTRA_DRIVER_ID = "driver_id";
    private static final String EXTRA_LOCALE_LANG = "EXTRA_LOCALE_LANG";
    private static final String EXTRA_LOCALE_COUNTRY = "EXTRA_LOCALE_COUNTRY";

    private String driverId;
    /**
     * The device default captured in attachBaseContext before the override is applied; used to
     * restore the resources when the screen ends.
     */
    private Locale defaultLocale;

    /**
     * attachBaseContext runs before onCreate, so the locale is handed over through this static
     * field set by newInstance. The most recent newInstance call wins. After process death it is
     * null until onCreate reads the intent's extras.
     */
    private static Locale latestLocale;

    /**
     * The driver's user id and the locale's language and country travel as strings, so the locale
     * can be rebuilt from the intent alone.
     */
    public static Intent newInstance(Context context, Core360User driver, Locale locale) {
        latestLocale = locale;
        Intent intent = new Intent(context, EldRoadInspecActivity.class);
        intent.putExtra(EXTRA_DRIVER_ID, driver.getUserId());
        intent.putExtra(EXTRA_LOCALE_LANG, locale.getLanguage());
        intent.putExtra(EXTRA_LOCALE_COUNTRY, locale.getCountry());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent newInstance(Context context, Core360User driver, Locale locale, String dayId) {
        latestLocale = locale;
        Intent intent = newInstance(context, driver, locale);
        intent.putExtra("day_id", dayId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Recreated after process death, the static field is unset: the intent's extras carry the
        // locale, applied to this context's own Resources as on the legacy path.
        if (latestLocale == null) {
            // This runs before super.onCreate, so views inflated by the base class already use the
            // restored locale.
            locale = latestLocale = new Locale(getIntent().getStringExtra(EXTRA_LOCALE_LANG), getIntent().getStringExtra(EXTRA_LOCALE_COUNTRY));
            updateResourcesLocaleLegacy(getBaseContext(), locale);
        }
        super.onCreate(savedInstanceState);
        ActivityHelper.setupToolbar(this, R.id.toolbar, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected EldDriverLogDetailRoadInspectionFragment buildFragment(int index, String dayId) {
        // Each page fragment is built for one day id from the driver's user id and the shared
        // locale and time zone, so driver must be set before any page is built.
        return EldDriverLogDetailRoadInspectionFragment.newInstance(driver.getUserId(), locale, timeZone, dayId);
    }

    @Override
    @NonNull
    public EldRoadInspecPresenter createPresenter() {
        return new EldRoadInspecPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.roadside_inspection, menu);
        // The DVIR item is disabled when the presenter has no primary vehicle id at the time the
        // menu is built.
        if (getPresenter().getPrimaryVehicleId() == null && menu.findItem(R.id.action_dvir) != null) {
            menu.findItem(R.id.action_dvir).setEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // Read before the override, so it holds the locale that was in effect when the activity
        // was attached.
        defaultLocale = Locale.getDefault();
        locale = latestLocale;
        super.attachBaseContext(updateBaseContextLocale(base, locale));
    }

    private Context updateBaseContextLocale(Context context, Locale locale)
    {
        // From Android N the locale goes into a new configuration context; older versions change
        // the existing Resources configuration in place and keep the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale)
    {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // The returned context, not the one passed in, is what carries the locale, which is why
        // attachBaseContext hands this result to super.
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Writes the locale into the given context's Resources and returns that same context.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public void displayInfo(Core360User driver, Locale locale, TimeZone timeZone) {
        // Only logs when the loaded locale differs from the one the screen was opened with; the
        // screen keeps its attached locale either way.
        if(!locale.getCountry().equals(latestLocale.getCountry()) ||
                !locale.getLanguage().equals(latestLocale.getLanguage()))
            log.warn("Loaded locale is different from driver locale: this should not happen");
        getSupportActionBar().setTitle(R.string.title_eld_road_inspec);
        getSupportActionBar().setSubtitle(driver.getName());
        EldDateHelper.convertDateToDayId(new Date(), timeZone);
        // Storing the driver here is what lets the menu actions below do anything.
        this.driver = driver;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_end_inspection) {
            // Until displayInfo has supplied the driver, these actions are consumed without
            // effect.
            if (driver == null) {
                return true;
            }
            getPresenter().createEndInspectionEvent(driver.getUserId());
            return true;
        } else if (i == R.id.action_data_transfer) {
            if (driver == null) {
                return true;
            }
            EldDataTransferDialogFragment dataTransferDialog = EldDataTransferDialogFragment.newInstance(driver.getUserId());
            dataTransferDialog.show(getSupportFragmentManager(), EldDataTransferDialogFragment.class.getName());
            return true;
        } else if (i == R.id.action_unidentified) {
            if (driver == null) {
                return true;
            }
            // vehicle comes from the base pager activity, and the null and false arguments are
            // passed through as they are.
            startActivity(
                    EldRoadsideUnidentifiedActivity.newInstance(
                            this,
                            driver,
                            vehicle,
                            null,
                            false));
            return true;
        } else if (i == R.id.action_dvir) {
            String vehicleId = getPresenter().getPrimaryVehicleId();
            if (vehicleId == null) {
                log.warn("No vehicle assigned: Should the driver even be able to open the roadside screen?");
                return true;
            }
            startActivity(InspectionHistoryActivity.makeIntent(this, vehicleId, false, true));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void finish()
    {
        // Both finish and onDestroy put the default locale back, so it is restored whether the
        // activity ends through finish or is destroyed another way.
        updateBaseContextLocale(getBaseContext(), defaultLocale);
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        updateBaseContextLocale(getBaseContext(), defaultLocale);
        super.onDestroy();
    }

    @Override
    public void onDataTransferSend(String dataTransferMethod, String email, String phone) {
        getPresenter().submitDataOutput(dataTransferMethod, email, phone);
    }
}
