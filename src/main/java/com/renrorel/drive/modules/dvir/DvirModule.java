/*
 * Dagger module with no bindings; including it contributes nothing.
 */
package com.renrorel.drive.modules.dvir;

@dagger.Module
public class DvirModule {
}
