/*
 * Splits text on spaces or slashes with Kotlin's split.
 */
package com.ixtevik.mobponto.helpers;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class StringHelper {
    public static final String firstWord(String text) {
        // The limit of 2 splits only at the first space, so "a b c" gives "a" here and "b c" from
        // lastWord. Text with no space comes back whole from both.
        return (String) CollectionsKt.first(StringsKt.split((CharSequence) text, new String[]{" "}, false, 2));
    }

    public static final String lastWord(String text) {
        return (String) CollectionsKt.last(StringsKt.split((CharSequence) text, new String[]{" "}, false, 2));
    }

    public static final boolean hasEvenSlashParts(String text) {
        // Limit 0 means no limit, and empty parts are counted. So "a/b" has 2 parts and returns
        // true, while "/a/b" has 3 and returns false.
        return StringsKt.split((CharSequence) text, new String[]{"/"}, false, 0).size() % 2 == 0;
    }
}
