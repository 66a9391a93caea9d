/*
 * Content provider serving the "state" table through BaseProvider, with the database from
 * StateDatabase's factory. Its URI matcher maps both the bare authority and any single-segment
 * path under it to that table.
 */
package com.norlebex.drive.account;

import android.content.UriMatcher;

import com.norlebex.drive.account.datasync.StateDatabase;
import com.norlebex.drive.lib.datasync.BaseProvider;

public class StateProvider extends BaseProvider {

  public final static int URI_TABLE_STATE = 1;
  public final static int URI_TABLE_STATE_ID = 2;

  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI("com.renrorel.drive.state.provider", null, URI_TABLE_STATE);
    // The "*" pattern matches any one path segment, such as a row id.
    URI_MATCHER.addURI("com.renrorel.drive.state.provider", "*", URI_TABLE_STATE_ID);
  }

  public StateProvider() {
    super(URI_MATCHER, StateDatabase.getFactory());
  }

  @Override
  protected String getTableName(int match) {
    switch (match) {
      case URI_TABLE_STATE:
      case URI_TABLE_STATE_ID:
        return "state";
      default:
        return null;
    }
  }
}
