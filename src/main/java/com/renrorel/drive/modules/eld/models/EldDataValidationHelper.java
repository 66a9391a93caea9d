/*
 * Sets requiredFieldsValid on an event builder by checking required fields, then returns the same
 * builder. validateEvent marks an event without a type invalid and accepts any type other than
 * statusChange with only a warning. statusChange events whose editStatus is addition are accepted
 * without checks; the rest go to EldEventBasicMissingDataValidator. Two more inner validators, a
 * base one and a status change one extending it, define stricter checks on day, timestamps,
 * sequence, status and position; validateEvent uses only the basic one.
 */
package com.renrorel.drive.modules.eld.models;

import android.text.TextUtils;

import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.drew.lang.annotations.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Validate ELD Event for missing required fields
 * Stores the result in the requiredFieldsValid flag of the eventBuilder
 **/
public final class EldDataValidationHelper {

    private static final Logger log = LoggerFactory.getLogger(EldDataValidationHelper.class);

    /**
     * Created once in the constructor and reused for every event.
     */
    private final EldEventBasicMissingDataValidator basicMissingDataValidator;

    public EldDataValidationHelper() {
        this.basicMissingDataValidator = new EldEventBasicMissingDataValidator();
    }

    public EldEventBuilder validateEvent(@NotNull final EldEventBuilder eventBuilder) {
        boolean valid = true;

        if (eventBuilder.eventType != null) {
            // only status change events are validated
            if (!"statusChange".equals(eventBuilder.eventType)) {
                log.warn("validateEvent: Event type does not match any defined validator, assuming valid: {}", eventBuilder.eventType);
            } else if (!"addition".equals(eventBuilder.editStatus)) {
                // An auto-origin event with a vehicle id but null engine time fails here. A manual
                // event with no vehicle stats passes if its address text is non-empty.
                valid = basicMissingDataValidator.validateRequiredFields(eventBuilder);
            }
        } else {
            log.error("validateEvent: Cannot determine the validation mechanism without event type in the event builder");
            // Without a type no validator can be chosen, so the event is marked invalid.
            valid = false;
        }

        // apply valid state
        eventBuilder.requiredFieldsValid = valid;

        return eventBuilder;
    }

    /*
     *   Requires engine statistics for automatic events with a vehicle and an address text.
     */
    private class EldEventBasicMissingDataValidator {
        /**
         * Both checks must hold; position is not checked once the vehicle check fails.
         */
        boolean validateRequiredFields(EldEventBuilder eventBuilder) {
            return validateVehicleFields(eventBuilder) &&
                    validatePositionFields(eventBuilder);
        }

        /**
         * Passes when there is no primary vehicle, when the origin is not auto, or when both
         * engine time and distance are present.
         */
        boolean validateVehicleFields(EldEventBuilder eventBuilder) {
            // engine statistics are only required for automatic events with a vehicle
            return (eventBuilder.getPrimaryVehicleId() == null
                    || !"auto".equals(eventBuilder.eventOrigin)
                    || (eventBuilder.vehicleTotalEngineTimeSeconds != null
                    && eventBuilder.vehicleTotalDistanceMeters != null));
        }

        boolean validatePositionFields(EldEventBuilder eventBuilder) {
            // TextUtils.isEmpty treats both null and "" as empty, so either fails.
            return eventBuilder.address != null && !TextUtils.isEmpty(eventBuilder.address.getText());
        }
    }


    /*
     *   Validates the required fields of status change events.
     */
    private class EldEventStatusChangeValidator extends EldEventBaseValidator {
        /**
         * Chains the base, vehicle, status and position checks in that order, stopping at the
         * first false.
         */
        @Override
        boolean validateRequiredFields(EldEventBuilder eventBuilder) {
            return super.validateRequiredFields(eventBuilder) &&
                    validateVehicleFields(eventBuilder) &&
                    validateStatusFields(eventBuilder) &&
                    validatePositionFields(eventBuilder);
        }

        /**
         * Non-auto events pass. Auto events need primaryVehicleId and both engine values, checked
         * by the base class.
         */
        @Override
        boolean validateVehicleFields(EldEventBuilder eventBuilder) {
            // vehicle data is only required for automatic events
            return !"auto".equals(eventBuilder.eventOrigin) ||
                    super.validateVehicleFields(eventBuilder);
        }

        boolean validateStatusFields(EldEventBuilder eventBuilder) {
            boolean result = false;
            // All five status fields must be non-null.
            if (eventBuilder.status != null && eventBuilder.status.getId() != null && eventBuilder.status.getName() != null
                    && eventBuilder.status.getRuleSetId() != null && eventBuilder.status.getFlags() != null) {
                result = true;
            }
            return result;
        }

        @Override
        boolean validatePositionFields(EldEventBuilder eventBuilder) {
            boolean result = false;
            // Unlike the basic validator, an empty address text passes here; only a null text
            // fails.
            if (eventBuilder.address != null && eventBuilder.address.getText() != null
            ) {
                result = true;
            }
            return result;
        }


    }

    private class EldEventBaseValidator {
        boolean validateRequiredFields(EldEventBuilder eventBuilder) {
            // Requires day, adt, occurrence time, type and origin to be non-null, plus a valid
            // sequence.
            return (eventBuilder.dayId != null &&
                    eventBuilder.adt != null &&
                    eventBuilder.whenOccurred() != null &&
                    eventBuilder.eventType != null &&
                    eventBuilder.eventOrigin != null &&
                    validateSequenceFields(eventBuilder));
        }

        /**
         * The sequence number must be zero or greater and its source non-null.
         */
        boolean validateSequenceFields(EldEventBuilder eventBuilder) {
            // sequence number must not be negative
            return (eventBuilder.sequence != null &&
                    eventBuilder.sequence.getNumber() >= 0 &&
                    eventBuilder.sequence.getSource() != null);
        }

        boolean validateVehicleFields(EldEventBuilder eventBuilder) {
            // Zero counts as present for engine time and distance; only null fails.
            return eventBuilder.primaryVehicleId != null &&
                    // values might be 0 (ok) but not null (not ok)
                    eventBuilder.vehicleTotalEngineTimeSeconds != null &&
                    eventBuilder.vehicleTotalDistanceMeters != null;
        }

        boolean validatePositionFields(EldEventBuilder eventBuilder) {
            // Needs a valid position with metersSinceValid set and a non-null address; the address
            // text is not checked here.
            boolean ret= eventBuilder.position != null &&
                    eventBuilder.position.isValid()&&
                    eventBuilder.position.getMetersSinceValid()!=null &&
                    eventBuilder.address != null;
            return ret;
        }
    }
}
