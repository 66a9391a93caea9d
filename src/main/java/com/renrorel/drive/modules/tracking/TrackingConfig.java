/*
 * Holds whether tracking is on and how many minutes apart it runs, with value equality over both
 * fields so two configs compare by content.
 */
package com.renrorel.drive.modules.tracking;

public class TrackingConfig {

    public boolean isEnabled = false;
    public double periodMinutes = 15.0d; // 15 minutes

     /**
     * tracking is disabled by default
     *
     * @return a config with tracking disabled
     */
    static public TrackingConfig disabled() {
        TrackingConfig trackingConfig = new TrackingConfig();
        trackingConfig.isEnabled = false;
        return trackingConfig;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackingConfig that = (TrackingConfig) o;

        if (isEnabled != that.isEnabled) return false;
        // Double.compare counts NaN as equal to NaN and tells 0.0 from -0.0, in line with the
        // bit-based hashCode below.
        return Double.compare(that.periodMinutes, periodMinutes) == 0;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = (isEnabled ? 1 : 0);
        temp = Double.doubleToLongBits(periodMinutes);
        // Folds the 64 bits into 32; enabled with 15.0 gives bits 0x402E000000000000, folded to
        // 1076756480, so the result is 31 + 1076756480 = 1076756511.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

}
