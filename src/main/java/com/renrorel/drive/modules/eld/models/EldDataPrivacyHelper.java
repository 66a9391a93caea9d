package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.drew.lang.annotations.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reduces the precision of ELD event data before it is exposed, following the FMCSA ELDs and Privacy Policy, provided at
 *
 * @see <a href="https://www.fmcsa.dot.gov/hours-service/elds/eld-educational-materials">https://www.fmcsa.dot.gov/hours-service/elds/eld-educational-materials</a>
 */
public final class EldDataPrivacyHelper {

    private static final Logger log = LoggerFactory.getLogger(EldDataPrivacyHelper.class);

    // decimal places kept for reduced precision locations
    private static final int FMCSA_REDUCED_PRECISION_LOCATION_ROUNDING = 1;

    /**
     * @param value the data point to be sanitized
     * @param data_precision the places after the decimal point to round to
     * @return the rounded value
     */


    private static double round(double value, int data_precision) {
        // Example with precision 1: the multiplier is 10, so 45.678 becomes 456.78, rounds to 457
        // and yields 45.7.
        double multiplier = (int) Math.pow(10, data_precision);
        value = Math.round(value * multiplier) / multiplier;
        return value;
    }

    /**
     * Reduces the precision of location and vehicle data.
     *
     * @param eventBuilder The data about to exposed
     * @return sanitized data about to be exposed
     */
    public EldEventBuilder sanitiseDataPrecision(@NotNull final EldEventBuilder eventBuilder) {
        // Location is rounded first, then engine data is cleared. Both steps change the given
        // builder in place and return it.
        sanitiseLocationDataPrecision(eventBuilder);
        sanitiseVehicleDataPrecision(eventBuilder);
        return eventBuilder;
    }

    /**
     * Removes engine time and distance except on engine power up and power down events
     */
    public EldEventBuilder sanitiseVehicleDataPrecision(final EldEventBuilder eventBuilder) {
        // Every other type, including a null eventType, loses engine time and distance.
        if (!"enginePowerUp".equals(eventBuilder.eventType)
                && !"enginePowerDown".equals(eventBuilder.eventType)) {
            eventBuilder.vehicleTotalEngineTimeSeconds = null;
            eventBuilder.vehicleTotalDistanceMeters = null;
        }

        return eventBuilder;
    }

    /**
     * Rounds latitude and longitude to the reduced location precision.
     *
     * @return the same builder with rounded position
     */
    public EldEventBuilder sanitiseLocationDataPrecision(final EldEventBuilder eventBuilder) {
        // Changes the position object in place. A null position or null coordinate is left as is.
        if (eventBuilder.position != null
                && eventBuilder.position.getLatitude() != null)
            eventBuilder.position.setLatitude(round(eventBuilder.position.getLatitude(), FMCSA_REDUCED_PRECISION_LOCATION_ROUNDING));

        if (eventBuilder.position != null
                && eventBuilder.position.getLongitude() != null)
            eventBuilder.position.setLongitude(round(eventBuilder.position.getLongitude(), FMCSA_REDUCED_PRECISION_LOCATION_ROUNDING));

        return eventBuilder;
    }
}
