package com.norlebex.drive.modules.account;

/**
 * Constants for the origin query parameter used to look up accounts.
 */
public final class OriginSourceConstants {

    /**
     * Key of the origin query parameter that is used to look up accounts.
     */
    public static final String ORIGIN_QUERY_KEY = "origin";

    private OriginSourceConstants() {
    }

    /**
     * Source of an account id
     */
    public enum ORIGIN_TYPE {
        /**
         * toString returns "ibd" and "core360", while name() still returns IBRIGHT and CORE360, so
         * choose the form the consumer expects.
         */
        IBRIGHT {
            @Override
            public String toString() {
                return "ibd";
            }
        }, CORE360 {
            @Override
            public String toString() {
                return "core360";
            }
        }
    }
}
