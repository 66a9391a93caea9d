/*
 * Holds an action's confirmation text and optional button labels, filled in by Action.
 */
package com.norlebex.drive.jobs.models;

public class Confirm
{
  public String text;
  public String positiveButton;
  public String negativeButton;
}
