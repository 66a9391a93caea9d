package com.norlebex.drive.lib.sqlite;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.norlebex.drive.lib.helpers.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Utility class to build SQL expression objects.
 */
public class Sql {
    /**
     * When all conditions must be fulfilled.
     * @param query Expressions.
     * @return Logic expression object.
     */
    public static Query.And and(@NonNull Query... query) {
        return new Query.And(query);
    }

    /**
     * When any of the conditions must be fulfilled.
     * @param query Expressions.
     * @return Logic expression object.
     */
    public static Query.Or or(@NonNull Query... query) {
        return new Query.Or(query);
    }

    /**
     * Not this condition
     * @param query Condition for negate.
     * @return Logic expression object.
     */
    public static Query not(@NonNull Query query) {
        return new Query.Not(query);
    }

    /**
     *  Column value is null.
     * @param column Column.
     * @return Expression.
     */
    public static Query isNull(@NonNull String column) {
        return new Query.UnaryOperator(column, "IS NULL");
    }

    /**
     * Column value is not null.
     * @param column Column.
     * @return Expression.
     */
    public static Query isNotNull(@NonNull String column) {
        return new Query.UnaryOperator(column, "IS NOT NULL");
    }

    /**
     * String equals expression.
     * If searching parameter is null then is null (isNull) is returned.
     * @param column Column.
     * @param value Searching text
     * @return Expression.
     */
    public static Query equals(@NonNull String column, String value) {
        // A null value becomes an IS NULL test, since "= NULL" never matches in SQL.
        return (value == null)? isNull(column) : new Query.StringComparison(column, "=", value);
    }

    /**
     * Not string equals expression.
     * If searching parameter is null then is not null (isNotNull) is returned.
     * @param column Column.
     * @param value Searching text
     * @return Expression.
     */
    public static Query notEquals(@NonNull String column, String value) {
        // A null value becomes IS NOT NULL, mirroring equals.
        return (value == null)? isNotNull(column) : new Query.StringComparison(column, "<>", value);
    }

    /**
     * String like expression.
     * If searching parameter is null then is null (isNull) is returned.
     * @param column Column.
     * @param value Searching text
     * @return Expression.
     */
    public static Query like(@NonNull String column, String value) {
        // The value is wrapped in % for a substring match; any % or _ inside value is passed
        // through and acts as a wildcard.
        return (value == null)? isNull(column) : new Query.StringComparison(column, "LIKE", "%" + value + "%");
    }

    /**
     * String not like expression.
     * If searching parameter is null then is not null (isNotNull) is returned.
     * @param column Column.
     * @param value Searching text
     * @return Expression.
     */
    public static Query notLike(@NonNull String column, String value) {
        // A null value becomes IS NOT NULL, mirroring like.
        return (value == null)? isNotNull(column) : new Query.StringComparison(column, "NOT LIKE", "%" + value + "%");
    }

    /**
     * Number equals expression.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query equals(@NonNull String column, long value) {
         return new Query.NumberComparison(column, "=", value);
    }

    /**
     * Number equals expression.
     * If searching parameter is null then is null (isNull) is returned.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query equals(@NonNull String column, Long value) {
        return (value == null)? isNull(column) : new Query.NumberComparison(column, "=", value);
    }

    /**
     * Number equals expression.
     * @param column Column.
     * @param value Searching numeric
     * @param nullReplace Value to use instead of null.
     * @return Expression.
     */
    public static Query equals(@NonNull String column, long value, long nullReplace) {
        // The column text is pasted into SQL as-is, so it must be a column name or expression,
        // never user input. IFNULL makes NULL rows compare as nullReplace, e.g. equals("a", 0, 0)
        // gives IFNULL(a, 0) = 0, which matches both 0 and NULL.
        return equals("IFNULL(" + column + ", " + nullReplace + ")", value);
    }

    /**
     * Number equals expression.
     * If searching parameter is null then is null (isNull) is returned.
     * @param column Column.
     * @param value Searching numeric
     * @param nullReplace Value to use instead of null.
     * @return Expression.
     */
    public static Query equals(@NonNull String column, Long value, long nullReplace) {
        // A null value falls back to IS NULL on the bare column; nullReplace is then ignored.
        return (value == null)? isNull(column) : equals("IFNULL(" + column + ", " + nullReplace + ")", value);
    }

    /**
     * Not number equals expression.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query notEquals(@NonNull String column, long value) {
        return new Query.NumberComparison(column, "<>", value);
    }

    /**
     * Not number equals expression.
     * If searching parameter is null then is not null (isNotNull) is returned.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query notEquals(@NonNull String column, Long value) {
        return (value == null)? isNotNull(column) : new Query.NumberComparison(column, "<>", value);
    }

    /**
     * Not number equals expression.
     * If searching parameter is null then is not null (isNotNull) is returned.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query notEquals(@NonNull String column, Long value, long nullReplace) {
        // A null value falls back to IS NOT NULL on the bare column; nullReplace is then ignored.
        return (value == null)? isNotNull(column) : notEquals("IFNULL(" + column + ", " + nullReplace + ")", value);
    }

    /**
     * Not number equals expression.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query notEquals(@NonNull String column, long value, long nullReplace) {
        return notEquals("IFNULL(" + column + ", " + nullReplace + ")", value);
    }

    /**
     * Greater than number expression.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query greaterThan(@NonNull String column, long value) {
        return new Query.NumberComparison(column, ">", value);
    }

    /**
     * Greater than number expression.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query greaterThan(@NonNull String column, long value, long nullReplace) {
        return greaterThan("IFNULL(" + column + ", " + nullReplace + ")", value);
    }

    /**
     * Less than number expression.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query lessThan(@NonNull String column, long value) {
        return new Query.NumberComparison(column, "<", value);
    }

    /**
     * Less than number expression.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query lessThan(@NonNull String column, long value, long nullReplace) {
        // Same IFNULL wrapping as the other nullReplace overloads; a NULL column compares as
        // nullReplace.
        return lessThan("IFNULL(" + column + "," + nullReplace + ")", value);
    }

    /**
     * Integer array in expression.
     * If array is null or empty then none (none) is returned.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query in(@NonNull String column, long[] value) {
        // A null or empty array matches no rows, so none() is returned instead of building an IN
        // list.
        return (value != null && value.length != 0)? new Query.NumberIn(column, "IN", value) : none();
    }

    /**
     * Integer array in expression.
     * If array is null or empty then none (none) is returned.
     * Null values are replaced by nullReplace value.
     * @param column Column.
     * @param value Searching numeric
     * @param nullReplace Value to use instead for null
     * @return Expression.
     */
    public static Query in(@NonNull String column, long[] value, long nullReplace) {
        return in("IFNULL(" + column + ", " + nullReplace + ")", value);
    }

    /**
     * Integer array not in expression.
     * If array is null or empty then all (all) is returned.
     * @param column Column.
     * @param value Searching numeric
     * @return Expression.
     */
    public static Query notIn(@NonNull String column, long[] value) {
        // A null or empty array excludes nothing, so all() is returned.
        return (value != null && value.length != 0)? new Query.NumberIn(column, "NOT IN", value) : all();
    }

    /**
     * Integer array not in expression.
     * If array is null or empty then all (all) is returned.
     * Null values are replaced by nullReplace value.
     * @param column Column.
     * @param value Searching numeric
     * @param nullReplace Value to use instead for null
     * @return Expression.
     */
    public static Query notIn(@NonNull String column, long[] value, long nullReplace) {
        return notIn("IFNULL(" + column + ", " + nullReplace + ")", value);
    }

    /**
     * String array in expression.
     * If array is null or empty then none (none) is returned.
     * @param column Column.
     * @param value Searching texts
     * @return Expression.
     */
    public static Query in(@NonNull String column, String[] value) {
        if(value == null || value.length == 0)
            return none();

        // Built as one equals term per element, joined with OR; a null element becomes an IS NULL
        // term.
        List<Query> any = new ArrayList<>();
        for (String str : value)
            any.add(equals(column, str));

        return or(any.toArray(new Query[any.size()]));
    }

    /**
     * String array not in expression.
     * If array is null or empty then all (all) is returned.
     * @param column Column.
     * @param value Searching texts
     * @return Expression.
     */
    public static Query notIn(@NonNull String column, String[] value) {
        if(value == null || value.length == 0)
            return all();

        // Negates the whole OR, so the result is NOT (a = x OR a = y ...); a null element excludes
        // NULL rows.
        List<Query> any = new ArrayList<>();
        for (String str : value)
            any.add(equals(column, str));

        return not(or(any.toArray(new Query[any.size()])));
    }

    /**
     * All logical expression.
     * @return Expression.
     */
    public static Query all() {
        return new Query.All();
    }

    /**
     * None logical expression.
     * @return Expression.
     */
    public static Query none() {
        return new Query.None();
    }

    /**
     * Convert for database storing.
     * @param value Date value.
     * @return Date in long.
     */
    public static long date(Date value) {
        // Dates are stored as UTC long values through DateHelper; the reading overload below
        // reverses this.
        return DateHelper.getUtcTime(value);
    }

    /**
     * Retrieve date from long.
     * @param cursor Cursor to get long value.
     * @param index Column index.
     * @return Date from DB.
     */
    public static Date date(Cursor cursor, int index) {
        // Checked first so a NULL column gives a null Date and not a date built from getLong's
        // result.
        if(cursor.isNull(index))
            return null;

        return DateHelper.fromUtcTime(cursor.getLong(index));
    }
}
