/*
 * Renders the accounts known to the account model as list rows, one row per account, loaded once
 * in the constructor. getView reuses recycled row views through a view holder stored in the view
 * tag. It then fills in the name, division, environment host, device enrollment and device id from
 * the account. The environment shown is only the host part of the account's base URL, or an empty
 * string when that URL cannot be parsed.
 */
package com.norlebex.drive.dashboard.adapters.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Android adapter for accounts listing
 */
public class AccountAdapter extends ArrayAdapter<Core360Account> {
    private static final Logger log = LoggerFactory.getLogger(AccountAdapter.class);

    private final LayoutInflater inflater;
    private final int resourceId;
    /**
     * Used only in the constructor to load the initial accounts, so later account changes appear
     * only if items are added to or removed from the adapter.
     */
    private final AccountModel accountModel;

    public AccountAdapter(Context context, int rowResource) {
        super(context, rowResource, new ArrayList<>());

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resourceId = rowResource;
        accountModel = LegacyApplication.getAppComponent(context).accountModel();
        addAll(accountModel.getAccountsLegacy());
    }

    /**
     * Returns just the host of the base URL, dropping the scheme, port and path. A malformed URL
     * is logged and yields an empty string, so the row still binds.
     */
    private String getAccountEnvironment(Core360Account account) {
        URL url;
        String host = "";

        try {
            url = new URL(account.getBaseUrl());
            host = url.getHost();

        } catch(MalformedURLException mars) {
            log.error("Error getting account environment", mars);
        }

        return host;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        
        // With no recycled view, a new row is inflated and its five text views are cached in a
        // holder, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, parent, false);

            holder = new AccountViewHolder();
            holder.accountName = convertView.findViewById(R.id.account_name);
            holder.divisionName = convertView.findViewById(R.id.division_name);
            holder.accountEnvironment = convertView.findViewById(R.id.account_environment);
            holder.deviceEnrollment = convertView.findViewById(R.id.deviceEnrollment);
            holder.deviceId = convertView.findViewById(R.id.deviceId);

            convertView.setTag(holder);

        } else {
            // Every view handed back here was created by the branch above, so its tag always holds
            // an AccountViewHolder.
            holder = (AccountViewHolder) convertView.getTag();
        }

        Core360Account account = getItem(position);

        holder.accountName.setText(account.getName());

        // Visibility is set in both branches because a recycled row keeps the state of the account
        // it showed before.
        if (account.getDivisionId() == null) {
            holder.divisionName.setVisibility(View.GONE);

        } else {
            holder.divisionName.setVisibility(View.VISIBLE);

            // Visibility depends on getDivisionId, but the text comes from getDivision.
            holder.divisionName.setText(account.getDivision().getName());
        }

        holder.accountEnvironment.setText(getAccountEnvironment(account));

        String invitedDeviceId = account.getInvitedDevice();
        String enrolledDeviceId = account.getEnrolledDevice();

        // The line is hidden only when both ids are null. Otherwise it shows the invited id, then
        // the enrolled id, separated by a slash.
        if (invitedDeviceId == null && enrolledDeviceId == null) {
            holder.deviceEnrollment.setVisibility(View.GONE);
        } else {
            holder.deviceEnrollment.setText(invitedDeviceId + " / " + enrolledDeviceId);
            holder.deviceEnrollment.setVisibility(View.VISIBLE);
        }

        holder.deviceId.setText(account.getDeviceId());

        return convertView;
    }

    /**
     * Holds the row's text views so a recycled row can be refilled without searching its view tree
     * again.
     */
    static class AccountViewHolder {
        TextView accountName;
        TextView divisionName;
        TextView accountEnvironment;
        TextView deviceEnrollment;
        TextView deviceId;
    }
}
