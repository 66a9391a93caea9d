/*
 * Describes one account-segmented hours-of-service ruleset that is stored with ORMLite and read
 * from lists through Gson: its statuses, feature names, history depth and rule script. Every field
 * is final and has no setter, and both constructors leave everything except id and name null or
 * zero, so the remaining values can only arrive by reflective population. The public static sets
 * group the private status ids by sign-out handling. StatusDefinition equality rests on id alone.
 */
package com.renrorel.drive.modules.eld.data;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.datasync.data.Core360AccountSegmented;
import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.modules.eld.StatusDefinitionLegacy;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EldRuleSet extends Core360AccountSegmented implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String STATUS_DRIVING = "statusDriving";
	private static final String STATUS_YARD_MOVING = "statusYardMove";
	private static final String STATUS_YARD_MOVING_DRIVING = "statusYardMoveDriving";
	private static final String STATUS_PERSONAL_CONVEYANCE = "statusPersonalConveyance";
	private static final String STATUS_OFF_DUTY = "statusOffDuty";
	private static final String STATUS_SLEEPER_BERTH = "statusSleeper";
	private static final String STATUS_BREAK = "statusBreak";
    /**
     * An anonymous TypeToken subclass keeps the generic element type that erasure would drop, so
     * Gson can build ArrayList<EldRuleSet> rather than a list of untyped maps.
     */
    public final static Type SimpleList = new TypeToken<ArrayList<EldRuleSet>>() {}.getType();

	/**
	 * The three sets share out the seven status constants between them, with each constant in
	 * exactly one set, as the set names give.
	 */
	public static final HashSet<String> STATUSES_SIGNOUT_AS_OFFDUTY = CollectionHelper.toHashSet(STATUS_PERSONAL_CONVEYANCE);
	public static final HashSet<String> STATUSES_SIGNOUT_ONDUTY_OPTION = CollectionHelper.toHashSet(STATUS_DRIVING, STATUS_YARD_MOVING, STATUS_YARD_MOVING_DRIVING);
	public static final HashSet<String> STATUSES_SIGNOUT_KEEP_STATUS = CollectionHelper.toHashSet(STATUS_OFF_DUTY, STATUS_BREAK, STATUS_SLEEPER_BERTH);

    /**
     * id is the ORMLite primary key. Because setId ignores its argument, the id can only be set at
     * construction or by reflection.
     */
    @DatabaseField(id = true)
    private final String id;
    @DatabaseField
	private final String name;
    @DatabaseField
	private final String locale;
    @DatabaseField
	private final String defaultStatusId;
    @DatabaseField
	private final String personInChargeStatusId;
    @DatabaseField
	private final String signOutStatusId;
    @DatabaseField
	private final int daysOfHistoryRequired;
    @DatabaseField
	private final boolean enforceMotionLockdown;
    /**
     * DataType.SERIALIZABLE stores these values by Java serialization, so every nested type they
     * reach must stay Serializable and keep its serialVersionUID.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
	private final HashSet<String> hosFeatures;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
	private final ArrayList<StatusDefinition> statuses;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
	private final EldRuleScript script;
    @DatabaseField
	private final String buildHash;

    /**
     * ORMLite needs a no-arg constructor to instantiate rows. It sets every field to null, 0 or
     * false.
     */
    public EldRuleSet() {
        super();

        id = null;
        name = null;
        locale = null;
        defaultStatusId = null;
        personInChargeStatusId = null;
        signOutStatusId = null;
        daysOfHistoryRequired = 0;
        enforceMotionLockdown = false;
        hosFeatures = null;
        statuses = null;
        script = null;
        buildHash = null;
    }

	/**
	 * Passes the shared metadata to Core360AccountSegmented and also keeps id locally, because
	 * getId is overridden to read this field.
	 */
	public EldRuleSet(final String id, final String orgId, final double lastModified, final String modifiedBy, final String name) {
	    super(id,orgId,lastModified,modifiedBy);

        this.id = id;
        this.name = name;
        locale = null;
        defaultStatusId = null;
        personInChargeStatusId = null;
        signOutStatusId = null;
        daysOfHistoryRequired = 0;
        enforceMotionLockdown = false;
        hosFeatures = null;
        statuses = null;
        script = null;
        buildHash = null;
	}

	/**
	 * Returns the name alone, which is null for an instance made with the no-arg constructor.
	 */
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * A non-static inner class carries a hidden reference to its enclosing EldRuleSet, so creating
	 * one needs a ruleset instance, and Java serialization of it also writes that ruleset.
	 */
	public class Action implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String type;

		public Action(final String t) {
			type = t;
		}
	}

	/**
	 * Pairs a trigger string with the Action to run. Neither field has a getter.
	 */
	public class Trigger implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String trigger;
		private final Action action;

		public Trigger(final String trg, final Action act) {
			trigger = trg;
			action = act;
		}
	}

	/**
	 * getActiveStatusFlags reads only value. The javadoc on getStatusFlags describes force as
	 * whether the flag is forced.
	 */
	public class FlagDefinition implements Serializable {
		private static final long serialVersionUID = 1L;
		private final boolean value;
		private final boolean force;

		public FlagDefinition(final boolean val, final boolean frc) {
			value = val;
			force = frc;
		}
	}

	/**
	 * getActiveStatusFlags dereferences all seven fields, so each must be non-null whenever a
	 * StatusFlags is attached to a status.
	 */
	public class StatusFlags implements Serializable {
		private static final long serialVersionUID = 1L;
		private final FlagDefinition onDuty;
		private final FlagDefinition sleeper;
		private final FlagDefinition inControl;
		private final FlagDefinition onShift;
		private final FlagDefinition yardMove;
		private final FlagDefinition moving;
		private final FlagDefinition paid;

		public StatusFlags(final FlagDefinition onDty, final FlagDefinition slpr, final FlagDefinition inCon, final FlagDefinition onSh, final FlagDefinition yrd, final FlagDefinition mov, final FlagDefinition pd) {
			onDuty = onDty;
			sleeper = slpr;
			inControl = inCon;
			onShift = onSh;
			yardMove = yrd;
			moving = mov;
			paid = pd;
		}
	}

	/**
	 * A static nested class holds no reference to an enclosing ruleset, so it can be built and
	 * persisted on its own inside the statuses list.
	 */
	public static class StatusDefinition implements StatusDefinitionLegacy {
		private static final long serialVersionUID = 1L;
		private final String id;
		private final String name;
		private final String abbreviation;
		private final String icon;
		private final boolean enforceFmcsaPrivacy;
		private final boolean forceSignOut;
		private final boolean canSignOut;
		private final boolean isSignOutOption;
		private final boolean requiresAnnotation;
		private final boolean promptForAnnotation;
		private final boolean onlyInCharge;
		private final boolean singleUser;
		private final boolean vehicleRequired;
		private final boolean allowTrailers;
		private final boolean mute;
		private final String specialStatus;
		private final boolean editHidden;
		private final boolean hidden;
		private final EldStatusDistanceLimits distanceLimits;
		private final StatusFlags statusFlags;
		private final ArrayList<Trigger> triggers;

		/**
		 * Transient fields are skipped by Java serialization and, by default, by Gson. After
		 * loading they are null or false until a caller sets them.
		 */
		public transient String rulesetId;
		public transient boolean isSettingPrimary;

		/**
		 * Only canSignOut defaults to true. Every other flag starts false and every reference
		 * starts null.
		 */
		public StatusDefinition(final String id, final String name) {
			this.id = id;
			this.name = name;
			abbreviation = null;
            icon = null;
            enforceFmcsaPrivacy = false;
            forceSignOut = false;
            canSignOut = true;
            isSignOutOption = false;
            requiresAnnotation = false;
            promptForAnnotation = false;
            onlyInCharge = false;
            singleUser = false;
            vehicleRequired = false;
            allowTrailers = false;
            mute = false;
            specialStatus = null;
            editHidden = false;
            hidden = false;
            distanceLimits = null;
            statusFlags = null;
            triggers = null;
        }

		public String getRulesetId() {
		    return rulesetId;
        }

        public void setRulesetId(String rulesetId) {
		    this.rulesetId = rulesetId;
        }

		@Override public String getName() { return name; }
		public String getId() { return id; }
		public String getAbbreviation() { return abbreviation; }
		public String getIcon() { return icon; }
		public boolean getCanSignOut() { return canSignOut; }
		public boolean getRequiresAnnotation() { return requiresAnnotation; }
		public boolean getPromptForAnnotation() { return promptForAnnotation; }
		public boolean getHidden(){ return hidden; }
		public boolean getEditHidden() { return editHidden; }
		public String getSpecialStatus() { return specialStatus; }
		public boolean getForceSignOut() { return forceSignOut; }
		public boolean getVehicleRequired() { return vehicleRequired; }
		public boolean getOnlyInCharge() { return onlyInCharge; }
		public boolean getEnforceFmcsaPrivacy() { return enforceFmcsaPrivacy; }
		public EldStatusDistanceLimits getDistanceLimits() { return distanceLimits; }

		/**
		 * Builds a new set each call from the flags whose value is true. For example, onDuty and
		 * moving true give {"onDuty","moving"}, and a null statusFlags gives an empty set.
		 */
		public HashSet<String> getActiveStatusFlags() {
    		HashSet<String> flags = new HashSet<>();
    		if (statusFlags != null) {
				if (statusFlags.onDuty.value)
					flags.add("onDuty");
				if (statusFlags.sleeper.value)
					flags.add("sleeper");
				if (statusFlags.inControl.value)
					flags.add("inControl");
				if (statusFlags.onShift.value)
					flags.add("onShift");
				if (statusFlags.yardMove.value)
					flags.add("yardMove");
				if (statusFlags.moving.value)
					flags.add("moving");
				if (statusFlags.paid.value)
					flags.add("paid");
			}
    		return flags;
		}

		/**
		 *
		 * @return This statusDefinition's statusFlags which indicates which flags are set and if they're forced or not
		 */
		public StatusFlags getStatusFlags() { return statusFlags; }

		/**
		 *
		 * @return true if this status is limited to a single user
		 */
		public boolean getSingleUser() { return singleUser; }

        /**
         * Equality uses id only, so two definitions with the same id but different names are
         * equal, and two null ids are equal. This matches hashCode returning 0 for a null id.
         */
        @Override public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof StatusDefinition)) {
                return false;
            }
            StatusDefinition stat = (StatusDefinition) obj;
            return id != null ? id.equals(stat.id) : stat.id == null;
        }

		@Override public int hashCode() { return id != null ? id.hashCode() : 0; }

		@Override public String toString() {
			return name;
		}
	}

	/**
	 * Pairs script source text with a class name. The no-arg constructor leaves both null.
	 */
	public static class EldRuleScript implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String src;
		private final String className;

		public EldRuleScript() {
			src = null;
			className = null;
		}

		public EldRuleScript(final String source, final String clName) {
			src = source;
			className = clName;
		}

		public String getSrc() { return src; }
		public String getClassName() { return className; }
	}

	public int getDaysOfHistoryRequired() { return daysOfHistoryRequired; }
	public HashSet<String> getHosFeatures() { return hosFeatures; }
	/**
	 * Returns the stored list itself, so changes made by a caller alter this ruleset's statuses.
	 */
	public List<StatusDefinition> getStatuses() { return statuses; }
	public String getName() { return name; }
	@Override public String getId() { return id; }
	/**
	 * The argument is ignored, so the id stays as constructed.
	 */
	@Override public void setId(final String id) { }
	public String getLocale() { return locale; }
	public String getPersonInChargeStatusId() { return personInChargeStatusId; }
	public String getSignOutStatusId() { return signOutStatusId; }
	public String getDefaultStatusId() { return defaultStatusId; }
	public EldRuleScript getScript() { return script; }
	public String getBuildHash() { return buildHash; }

    /**
     * Fixes Core360ResponseList's type parameter to EldRuleSet in a concrete class.
     */
    public static class DataList extends Core360ResponseList<EldRuleSet> {
    }
}
