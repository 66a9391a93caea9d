/*
 * Stores a user as seen within one account. Its SQLite key is a composite sqlId built from the
 * user id and the account id, so the same user can have one row per account. The id field holds
 * only the user id, while getId returns the composite key. Pin, driver-log and licence values are
 * read through getters that tolerate null, and the sign-in time is kept only in memory.
 */
package com.renrorel.drive.modules.masterdata.data;

import com.renrorel.drive.modules.context.data.ADT;
import com.renrorel.drive.modules.datasync.data.Core360AccountSegmented;
import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.norlebex.drive.modules.user.Core360User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Core360UserData extends Core360AccountSegmented implements Core360User, Serializable {


	private static final long serialVersionUID = 1L;
	public static final String COLUMN_DALLAS_ID = "dallasId";
	public static final String COLUMN_PIN = "pin";
	public static final String SQL_ID = "sqlId";
	private static final Logger log = LoggerFactory.getLogger(Core360UserData.class);

	// global user is being reference between accounts
	// so in SQLite ID should contain both userId and account ID
	@DatabaseField
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	public String email;
	@DatabaseField
	public String dallasId;
	/**
	 * With useGetSet, ORMLite reads this column through getPin. When pin itself is null, the pin
	 * from pinSignIn for the current account is what gets saved.
	 */
	@DatabaseField(useGetSet = true)
	public String pin;
	@DatabaseField
	public String dallasPin;
	@DatabaseField
	private String locale;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public DriverLicenseUserData driverLicense;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private DriverLogsUserData driverLogs;

	private transient Date whenSignedIn;
	/**
	 * Primary key read through getSqlId, so a row saved without an explicit sqlId gets the user id
	 * and account id joined by a newline.
	 */
	@DatabaseField(id = true, useGetSet = true)
	private String sqlId;

	@DatabaseField
	public String timeZone;


	/**
	 * Not a database column; holds pins keyed by account id for getPin's fallback.
	 */
	private HashMap<String, PinData> pinSignIn;

	public Core360UserData() {

	}

	public Core360UserData(Core360User user) {
		// Copies only name, user id and account id; pin, licence and logs start empty.
		setName(user.getName());
		setUserId(user.getUserId());
		setAccountId(user.getAccountId());
	}

	
	
	
	
	
	@Override
	public String getId() {
		// Returns the composite key, not the user id stored in id; getUserId returns the latter.
		return getSqlId();
	}

	@Override
	public void setId(String id) {
		this.id = id;
		
	}

	
	
	public static String buildSqlId(Core360Account account, String userId) {
		// A null account gives a null key rather than a key built from a null account id.
		if (account == null) {
            return null;
        }
		return buildSqlId(account.getId(), userId);
	}
	
	public static String buildSqlId(String accountId, String userId) {
		// The user id comes first, then the account id: user u7 in account acc1 gives "u7\nacc1".
		// A null part appears as the text null through string concatenation.
		return userId + "\n" + accountId;
	}
	
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	
	public String getSqlId() {
		// Computed on demand until setSqlId stores a value, so changing the user or account id
		// changes the key only while sqlId is unset.
		if (sqlId == null) {
            return buildSqlId(getAccountId(), getUserId());
        }
		return sqlId;
	}


	
	
	
	@Override
	public void fillFromCurrent(CurrentUser currentUser) {
		whenSignedIn = currentUser.whenSignedIn;
	}
	@Override
	public Date getWhenSignedIn() {
		return whenSignedIn;
	}
	
	public void setWhenSignedIn(CurrentUser source) {
		whenSignedIn = source.whenSignedIn;
	}	

	@Override
	public String getName() {
		if (name == null)
			return getUserId();
		return name;
	}
	@Override
	public String getUserId() {
		return id;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getEmail() {
		return email;
	}
	@Override
	public String getDriverLicenseNumber() {
		return driverLicense != null ? driverLicense.getLicenseNumber() : null;
	}
	@Override
	public String getDriverLicenseState() {
		return driverLicense != null ? driverLicense.getIssuedState() : null;
	}
	
	
	@Override
	public String getPin() {
		// Per-account pins are consulted only when no direct pin is set, using the current account
		// id as the key.
		if (pin == null && pinSignIn != null) {
			PinData pinData = pinSignIn.get(getAccountId());
			if (pinData != null) {
				return pinData.getPin();
			}
		}
		
		return pin;
	}
	
	@Override
	public String getLocale() {
		return locale;
	}

	
	public DriverLogsUserData getDriverLogs() {
		return driverLogs;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}
	
	@Override
	public String getDallasId() {
		return dallasId;
	}
	
	@Override
	public ADT getAdt() {
		return new ADT(accountId, divisionId, terminalId);
	}
	@Override
	public String getDallasPin() {
		return dallasPin;
	}
	
	
	public static class DataList extends Core360ResponseList<Core360UserData> {
	}

	public void setDallasId(String dallasId) {
		this.dallasId = dallasId;
	}

	public void setUserId(String userId) {
		this.id = userId;
	}


	public static final Type SimpleList = new TypeToken<ArrayList<Core360UserData>>(){}.getType();
	
	@Override
	public String toString() {
		return "Core360UserData{" +
				"userId='" + id + '\'' + 
				", name='" + name + '\'' +
				'}';
	}
	
	@Override
	public  String getIdBySource(OriginSourceConstants.ORIGIN_TYPE source) {
		// The CORE360 source maps to the user id. Other sources use the stored origin and fall
		// back to the user id.
		if (source == OriginSourceConstants.ORIGIN_TYPE.CORE360) {
            return getUserId() != null ? getUserId().toString() : null;
        }
		
		String id = super.getIdBySource(source);
		if (id == null) {
            id = this.id;
        }
		return id;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		Core360UserData that = (Core360UserData) o;

		if (id != null ? !id.equals(that.id) : that.id != null)
			return false;
		// Two rows for the same user in different accounts compare unequal.
		return getAccountId() != null ? getAccountId().equals(that.getAccountId()) : that.getAccountId() == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (getAccountId() != null ? getAccountId().hashCode() : 0);
		return result;
	}

	@Override
	public boolean isEldEnabled() {
		// Missing driver logs mean not enabled and not exempt, while rule sets, special statuses
		// and the primary rule set come back null.
		return driverLogs != null ? driverLogs.getEldEnabled() : false;
	}

	@Override
	public boolean isEldExempt() {
		return driverLogs != null ? driverLogs.getEldExempt() : false;
	}

	@Override
	public HashSet<String> getRuleSetIds() {
		return driverLogs != null ? driverLogs.getRuleSetIds() : null;
	}

	@Override
	public HashSet<String> getSpecialStatuses() {
		return driverLogs != null ? driverLogs.getSpecialStatuses() : null;
	}

	@Override
	public String getPrimaryRuleSetId() {
		return driverLogs != null ? driverLogs.getPrimaryRuleSetId(): null;
	}

	@Override
	public TimeZone getTimeZone() {
		if (timeZone == null)
			return null;

		// An unrecognised time zone ID maps to GMT.
		return TimeZone.getTimeZone(timeZone);
	}

	@Override
	public void setWhenSignedIn(Date lastActive) {
		whenSignedIn = lastActive;
	}

	public void setDriverLogs(DriverLogsUserData driverLogs) {
		this.driverLogs = driverLogs;
	}
}
