/*
 * Holds one account's registration and settings as an ORMLite row keyed by id, and resolves
 * location-dependent settings (time zone, locale, operating authority) through a three-level
 * lookup. adtDataExtractor finds the selected division in the divisions list and then the terminal
 * inside it, and returns the first valid value from terminal, then division, then the account
 * itself. The no-argument ADT getters use the stored divisionId and terminalId. setValues fills
 * the row from a device registration, and setRegistrationValues copies registration fields from
 * another instance.
 */
package com.renrorel.drive.modules.masterdata.data;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.context.data.ADT;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.renrorel.drive.modules.dvir.data.DvirAccountSettings;
import com.drew.lang.annotations.Nullable;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.account.DeviceRegistration;
import com.norlebex.drive.lib.helpers.LocaleHelper;
import com.norlebex.drive.lib.lambda.Func1;
import com.norlebex.drive.modules.account.AccountEldData;
import com.norlebex.drive.modules.account.AdtData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.DivisionData;
import com.norlebex.drive.modules.account.OperatingAuthority;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.norlebex.drive.modules.account.TerminalData;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Core360AccountData extends Core360Data implements Core360Account,
		AdtData {
	private static final long serialVersionUID = 1L;
	/**
	 * Equals the whenCurrent field name, which ORMLite uses as its column name because no
	 * columnName is given.
	 */
	public static final String WHEN_CURRENT = "whenCurrent";

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String accountInfo;
	@DatabaseField
	private String secret;
	@DatabaseField
	private String baseUrl;
	@DatabaseField
	private String enrolledDevice;
	@DatabaseField
	private String invitedDevice;
	@DatabaseField
	private String deviceId;
	@DatabaseField
	private String authUrl;
	@DatabaseField
	private String name;
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date whenCurrent;
	@DatabaseField
	private String provisionedVehicleId;
	/**
	 * SERIALIZABLE fields are stored as Java-serialized bytes in one column, so their classes must
	 * stay compatible with rows already saved.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private LicenseAccountSettings license;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private DvirAccountSettings dvir;
	@DatabaseField
	protected String terminalId;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<DivisionData> divisions;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private OperatingAuthority operatingAuthority;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private AccountEldData eld;
	@DatabaseField
	protected String divisionId;
	@DatabaseField
	private String subscriptionKey;
	@DatabaseField
	private String locale;
	@DatabaseField
	private String timeZone;

	/**
	 * Caches for the no-argument ADT getters; they are not database fields, so they start null
	 * after a load and are filled on first use.
	 */
	private transient TimeZone terminalTimezone;
	private transient Locale termimalLocale;

	public Core360AccountData() {

	}

	@SuppressWarnings("WeakerAccess")
	public Core360AccountData(String accountId) {
		setId(accountId);
	}

	@Override
	public String getId() {
		return id;
	}

	public String getAccountId() {
		return getId();
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	// Looks up the value on the terminal first, then the division, then the account itself
	private <T> T adtDataExtractor(Func1<AdtData, T> extractor,
			Func1<T, Boolean> validator, String divisionId, String terminalId) {
		// The division is matched only by divisionId within this account's divisions, and the
		// terminal only inside that division, so a terminalId with no matching division finds no
		// terminal.
		DivisionData division = null;
		TerminalData terminal = null;
		if (this.divisions != null && divisionId != null)
			division = CollectionHelper.findItemByPredicate(this.divisions,
					test -> divisionId.equals(test.getId()));
		if (terminalId != null && division != null && division.getTerminals() != null)
			terminal = CollectionHelper.findItemByPredicate(
					division.getTerminals(),
					test -> terminalId.equals(test.getId()));

		// A terminal or division value wins only if it is non-null and passes validator; otherwise
		// the search falls through. For example, if the terminal's time zone is null and the
		// division's is set, the division's value is returned.
		if (null != terminal) {
            T value = extractor.apply(terminal);
			if (value != null && validator.apply(value)) {
                return value;
            }
		}

		if (null != division) {
            T value = extractor.apply(division);
			if (value != null && validator.apply(value)) {
                return value;
            }
		}

		// The account-level value is returned without validation and may be null.
		return extractor.apply(this);
	}

	private <T> T adtDataExtractor(Func1<AdtData, T> extractor,
			Func1<T, Boolean> validator) {
		return adtDataExtractor(extractor, validator, getDivisionId(),
				getTerminalId());
	}

	@Override
	public TimeZone getAdtTimeZone() {
		// A null result is not cached, so the lookup repeats until it yields a zone. Once a zone
		// is set, it stays for this object even if divisionId or terminalId change later.
		if (terminalTimezone == null) {
            terminalTimezone = getAdtTimeZone(getDivisionId(), getTerminalId());
        }

		return terminalTimezone;
	}

	@Override
	public String getTimeZone() {
		return timeZone;
	}

	
	@Override
	@Nullable
	public TimeZone getAdtTimeZone(String divisionId, String terminalId) {
		// Any non-null string is accepted here. TimeZone.getTimeZone maps an unrecognised ID to
		// GMT, so null is returned only when no level has a value.
		String tz = adtDataExtractor(AdtData::getTimeZone, item -> item != null,
				divisionId, terminalId);
		if (tz == null)
			return null;
		return TimeZone.getTimeZone(tz);
	}

	@Override
	public String getLocale() {
		return locale;
	}
	
	@Override
	@Nullable
	public Locale getAdtLocale(String divisionId, String terminalId) {
		// Terminal and division patterns must pass LocaleHelper's validator; the account-level
		// pattern is used as is.
		String pattern = adtDataExtractor(AdtData::getLocale,
				LocaleHelper.localValidator(), divisionId, terminalId);
		if (pattern == null)
			return null;
		return LocaleHelper.createLocale(pattern);
	}

	@Override
	public Locale getAdtLocale() {
		if (termimalLocale == null)
			termimalLocale = getAdtLocale(getDivisionId(), getTerminalId());

		return termimalLocale;
	}

	@Override
	public String getIbrightId() {
		// Reads the superclass origin lookup directly, bypassing this class's getIdBySource
		// override. When no IBRIGHT origin exists, it logs an error and falls back to the account
		// id.
		String ibrightId = super
				.getIdBySource(OriginSourceConstants.ORIGIN_TYPE.IBRIGHT);
		if (ibrightId == null) {
			log.error("getIbrightId is null, beware, it should crash");
			return id;
		}
		return ibrightId;
	}

	@Override
	public OperatingAuthority getOperatingAuthority() {
		return operatingAuthority;
	}

	@Override
	public AccountEldData getEld() {
		return eld;
	}

	@Override
	public Date getWhenCurrent() {
		return whenCurrent;
	}

	public void setWhenCurrent(Date whenCurrent) {
		this.whenCurrent = whenCurrent;
	}

	@Override
	public String getName() {
		if (name == null) {
            return getId();
        }

		return name;
	}

	@Override
	public String getAccountInfo() {
		return accountInfo;
	}

	@Override
	public String getSecret() {
		return secret;
	}

	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public String getEnrolledDevice() {
		return enrolledDevice;
	}

	@Override
	public String getInvitedDevice() {
		return invitedDevice;
	}

	@Override
	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public String getAuthUrl() {
		return authUrl;
	}

	@Override
	public OperatingAuthority getAdtOperatingAuthority() {
		// Uses the same terminal, division, account order, so a non-null authority at a lower
		// level overrides the account's own authority.
		return adtDataExtractor(data -> data.getOperatingAuthority(), operatingAuthority -> operatingAuthority != null);
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

	@Override
	public String getProvisionedVehicleId() {
		return provisionedVehicleId;
	}

	public LicenseAccountSettings getLicense() {
		return license;
	}

	public DvirAccountSettings getDvirSettings() {
		return dvir;
	}

	public ArrayList<DivisionData> getDivisions() {
		return divisions;
	}

	@Override
	public String getSubscriptionKey() {
		return subscriptionKey;
	}

	@Override
	public String getTerminalId() {
		return terminalId;
	}

	@Override
	public String getDivisionId() {
		return divisionId;
	}

	@Override
	public DivisionData getDivision() {
		// Needs both a selected division id and a loaded divisions list; returns null if no
		// division matches.
		if (this.divisionId != null && this.divisions != null)
			return CollectionHelper.findItemByPredicate(this.divisions,
					test -> divisionId.equals(test.getId()));

		return null;
	}

	@Override
	public TerminalData getTerminal() {
		DivisionData division = getDivision();
		if (division != null && this.terminalId != null)
			return CollectionHelper.findItemByPredicate(division.getTerminals(),
					test -> terminalId.equals(test.getId()));

		return null;
	}

	@Override
	public ADT getADT() {
		return new ADT(id, divisionId, terminalId);
	}

	@Override
	public boolean setValues(DeviceRegistration deviceRegistration,
			Vehicle vehicle) {
		// Overwrites registration fields from deviceRegistration. terminalId, divisions and the
		// cached zone and locale are left unchanged.
		baseUrl = deviceRegistration.getBaseUrl();
		accountInfo = deviceRegistration.getAccountInfo();
		deviceId = deviceRegistration.getDeviceId();
		enrolledDevice = deviceRegistration.getEnrolledDeviceName();
		// Cleared first, so a registration without a vehicle id, or one whose vehicle was not
		// supplied, leaves no stale vehicle id.
		provisionedVehicleId = null;
		if (deviceRegistration.getIbdProvisionedVehicleId() != null) {
			if (vehicle == null) {
                log.warn("Device registered with a vehicle, but none found " + deviceRegistration);
            } else {
                provisionedVehicleId = vehicle.getId();
            }
		}

		secret = deviceRegistration.getSecret();
		subscriptionKey = deviceRegistration.getSubscriptionKey();
		authUrl = deviceRegistration.getMicroserviceAuthUrl();
		invitedDevice = deviceRegistration.getInvitedDeviceName();
		name = deviceRegistration.getAccountName();
		divisionId = deviceRegistration.getDivisionId();
		// Resets whenCurrent to the epoch (0 ms); the method returns true in every case.
		setWhenCurrent(new Date(0));
		return true;
	}

	public void provisionIbrightDriveId(String drivePodID) {
		// Adds drivePodID as an origin of type IBRIGHT, the same type that getIbrightId queries.
		addOrigin(drivePodID,
				OriginSourceConstants.ORIGIN_TYPE.IBRIGHT);
	}

	@Override
	public boolean isProvisioned() {
		// Because getIbrightId falls back to the account id, the last check passes whenever
		// getId() is non-null.
		return baseUrl != null && authUrl != null && getId() != null
				&& getIbrightId() != null;
	}

	public void setRegistrationValues(Core360AccountData registeredAccount) {
		// Copies registration state including terminalId. Leaves id, name, license, dvir,
		// divisions, operating authority, eld, locale and timeZone untouched.
		this.divisionId = registeredAccount.divisionId;
		this.terminalId = registeredAccount.terminalId;
		this.whenCurrent = registeredAccount.whenCurrent;
		this.secret = registeredAccount.secret;
		this.baseUrl = registeredAccount.baseUrl;
		this.deviceId = registeredAccount.deviceId;
		this.accountInfo = registeredAccount.accountInfo;
		this.enrolledDevice = registeredAccount.enrolledDevice;
		this.invitedDevice = registeredAccount.invitedDevice;
		this.authUrl = registeredAccount.authUrl;
		this.provisionedVehicleId = registeredAccount.provisionedVehicleId;
		this.subscriptionKey = registeredAccount.subscriptionKey;
	}

	@Override
	public String toString() {
		return "Account: [id=" + getId() + ", name=" + getName() + ", vehicle="
				+ getProvisionedVehicleId() + "]";
	}
	
	/**
	 * Gson TypeToken type for parsing a JSON array into ArrayList<Core360AccountData>, keeping the
	 * element type that erasure would otherwise drop.
	 */
	public static final Type SimpleList = new TypeToken<ArrayList<Core360AccountData>>() {
	}.getType();

	public static class DataList extends
			Core360ResponseList<Core360AccountData> {
	}

	private static final Logger log = LoggerFactory.getLogger(Core360AccountData.class);

	@Override
	public String getIdBySource(OriginSourceConstants.ORIGIN_TYPE source) {
		// Unlike getIbrightId, a source with no stored origin resolves to the account id, so the
		// result is null only when id is null.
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
		// Equality requires superclass equality plus the same id; every other field of this class
		// is ignored.
		if (!super.equals(o))
			return false;

		Core360AccountData that = (Core360AccountData) o;

		if (id != null ? !id.equals(that.id) : that.id != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the superclass hash with id, matching what equals compares, so equal objects
		// get equal hashes.
		int result = super.hashCode();
		result = 31 * result + (id != null ? id.hashCode() : 0);
		return result;
	}
}
