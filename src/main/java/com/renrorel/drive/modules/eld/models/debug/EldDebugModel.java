/*
 * Extends DebugModel without adding any members of its own.
 */
package com.renrorel.drive.modules.eld.models.debug;

import com.renrorel.drive.modules.shared.models.DebugModel;

public interface EldDebugModel extends DebugModel {
}
