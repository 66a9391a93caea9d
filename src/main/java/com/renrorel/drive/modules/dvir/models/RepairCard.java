/*
 * Card selection flag; by default every card reads unchecked and ignores updates.
 */
package com.renrorel.drive.modules.dvir.models;

public interface RepairCard {
   default boolean isCardChecked() {
      return false;
   }
   default void setCardChecked(boolean isChecked) {
   }
}
