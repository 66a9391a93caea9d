/*
 * Fixes the callback's result type to the raw response body text.
 */
package com.norlebex.drive.lib.http;

public class StringCallback extends GenericCallback<String> {}
