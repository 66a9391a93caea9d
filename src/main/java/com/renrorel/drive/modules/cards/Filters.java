/*
 * Builds card predicates from a package regex: one keeps cards whose package fully matches, the
 * other keeps those that do not, and both reject a null card.
 */
package com.renrorel.drive.modules.cards;

import android.support.annotation.NonNull;

import com.android.internal.util.Predicate;

public final class Filters {
    private Filters() {
    }

    public static Predicate<Card> keepPackageRegexMatch(@NonNull String valuesRegex) {
        return (card) -> card != null && card.pkg.matches(valuesRegex);
    }

    public static Predicate<Card> removePackageRegexMatch(@NonNull String valuesRegex) {
        return (card) -> card != null && !card.pkg.matches(valuesRegex);
    }
}
