/*
 * Holds a rendered SQL selection string with its positional ? arguments, as returned by
 * Query.build() and passed to SQLite and content resolver calls.
 */
package com.norlebex.drive.lib.sqlite;

import java.util.List;

/**
 * An output class for Queries
 */
public class BuiltQuery {
    private final String query;
    private final String[] queryArgs;

    public BuiltQuery(String query, String[] queryArgs) {
        this.query = query;
        this.queryArgs = queryArgs;
    }

    public BuiltQuery(String query) {
        this.query = query;
        // Selections without placeholders get an empty argument array, not null.
        this.queryArgs = new String[0];
    }

    public BuiltQuery(String query, List<String> queryArgs) {
        this.query = query;
        this.queryArgs = new String[queryArgs.size()];
        queryArgs.toArray(this.queryArgs);
    }

    public String query() {
        return query;
    }

    public String[] queryArgs() {
        return queryArgs;
    }
}
