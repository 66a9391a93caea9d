package com.renrorel.drive.modules.eld.data.monitor;

/**
 * Marks {@link EldMalData}  as an ELD data diagnostic.
 */
public interface EldDataDiag {
}
