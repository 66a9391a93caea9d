/*
 * Builds SQL WHERE selections as a tree of nodes, each rendering itself through build() into a
 * BuiltQuery. Join nodes build their children recursively, wrap each in parentheses and append
 * child arguments in the same order, keeping ? placeholders and arguments aligned. String values
 * are bound as arguments, while numbers and fixed fragments are written into the SQL text.
 */
package com.norlebex.drive.lib.sqlite;

import android.support.annotation.NonNull;

import com.norlebex.drive.lib.helpers.ArrayHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class Query {

    /**
     * Compiles this query into a SQL component
     *
     * @return A built query
     */
    public abstract BuiltQuery build();

    /**
     * Indicates a join (e.g "AND", "OR") of two or more sub queries
     */
    static class Join extends Query {
        private final String separator;
        protected final List<Query> children;

        public Join(@NonNull String separator, @NonNull Query... children) {
            this.separator = separator;
            // Copied into a fresh ArrayList so add can extend the children after construction.
            this.children = new ArrayList<>(ArrayHelper.arrayToList(children));
        }

        public void add(Query query) {
            children.add(query);
        }

        /**
         * Rebuilt on every call, e.g. AND over id = "a" and synced = 1 gives "(id = ?) AND (synced
         * = 1)" with arguments ["a"]; no children gives an empty string.
         */
        @Override
        public BuiltQuery build() {
            StringBuilder query = new StringBuilder();
            List<String> queryArgs = new ArrayList<>();
            for (int j = 0; j < children.size(); j++) {
                Query child = children.get(j);
                BuiltQuery childQuery = child.build();
                if (j > 0) {
                    query.append(" ").append(separator).append(" ");
                }
                query.append("(").append(childQuery.query()).append(")");
                // Appended after the child's text so arguments follow placeholder order across all
                // children.
                queryArgs.addAll(ArrayHelper.arrayToList(childQuery.queryArgs()));
            }
            return new BuiltQuery(query.toString(), queryArgs);
        }
    }

    public static class And extends Join {
        public And(@NonNull Query... children) {
            super("AND", children);
        }
    }

    public static class Or extends Join {
        public Or(@NonNull Query... children) {
            super("OR", children);
        }
    }

    /**
     * Indicates a negated sub query
     */
    static class Not extends Query {
        private final Query child;

        public Not(@NonNull Query child) {
            this.child = child;
        }

        @Override
        public BuiltQuery build() {
            BuiltQuery childQuery = child.build();
            // Child arguments pass through unchanged, since negation adds no placeholders.
            return new BuiltQuery("NOT (" + childQuery.query() + ")", childQuery.queryArgs());
        }
    }

    /**
     * Indicates a query which contains an operator with no value
     */
    static class UnaryOperator extends Query {
        private final String column;
        private final String suffix;

        public UnaryOperator(@NonNull String column, String suffix) {
            this.column = column;
            this.suffix = suffix;
        }

        /**
         * Column and suffix are joined with one space and bind nothing, e.g. "synced" and "IS
         * NULL" give "synced IS NULL".
         */
        @Override
        public BuiltQuery build() {
            return new BuiltQuery(column + " " + suffix);
        }
    }

    /**
     * Indicates a query which contains a comparison operator (e.g "=", "LIKE") with a string value
     */
    static class StringComparison extends Query {
        private final String column;
        private final String comparison;
        private final String value;

        public StringComparison(@NonNull String column, String comparison, String value) {
            this.column = column;
            this.comparison = comparison;
            this.value = value;
        }

        /**
         * The value is never placed in the SQL text; it is bound to the single ? as the only
         * argument.
         */
        @Override
        public BuiltQuery build() {
            return new BuiltQuery(column + " " + comparison + " ?", new String[]{value});
        }
    }

    /**
     * Indicates a query which contains a comparison operator (e.g "=", "<") with a numeric value
     */
    static class NumberComparison extends Query {
        private final String column;
        private final String comparison;
        private final long value;

        public NumberComparison(@NonNull String column, String comparison, long value) {
            this.column = column;
            this.comparison = comparison;
            this.value = value;
        }

        /**
         * The long is written as a decimal literal with no argument, e.g. "anchor", ">" and 42
         * give "anchor > 42".
         */
        @Override
        public BuiltQuery build() {
            return new BuiltQuery(column + " " + comparison + " " + value);
        }
    }

    /**
     * Indicates a query which has a column and a list of SQL numeric values (e.g WHERE column IN (1,2,3))
     */
    static class NumberIn extends Query {
        private final String column;
        private final String operator;
        private final long[] values;

        public NumberIn(@NonNull String column, String operator, long[] values) {
            this.column = column;
            this.operator = operator;
            this.values = values;
        }

        /**
         * Writes values as comma-separated literals, e.g. "id", "IN" and {1, 2, 3} give "id IN (1,
         * 2, 3)"; an empty array gives "id IN ()".
         */
        @Override
        public BuiltQuery build() {
            StringBuilder queryString = new StringBuilder();
            queryString.append(column);
            queryString.append(" ").append(operator).append(" (");
            for (int j = 0; j < values.length; j++) {
                if (j > 0) {
                    queryString.append(", ");
                }
                queryString.append(values[j]);
            }
            queryString.append(")");
            return new BuiltQuery(queryString.toString());
        }
    }


    /**
     * Indicates a query which matches all rows
     */
    static class All extends Query {
        /**
         * 1 = 1 holds for every row, so this selects all rows without arguments.
         */
        @Override
        public BuiltQuery build() {
            return new BuiltQuery(
                    "1 = 1"
            );
        }
    }

    /**
     * Indicates a query which matches no rows
     */
    static class None extends Query {
        /**
         * 1 = 0 never holds, so no row matches.
         */
        @Override
        public BuiltQuery build() {
            return new BuiltQuery(
                    "1 = 0"
            );
        }
    }
}
