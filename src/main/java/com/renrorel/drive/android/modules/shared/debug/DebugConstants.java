/*
 * Declares an empty class with no fields or methods.
 */
package com.renrorel.drive.android.modules.shared.debug;

public class DebugConstants {

}
