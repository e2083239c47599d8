package com.ixtevik.mobponto.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Helpers for Firestore document paths and URL query strings.
 */
public final class QueryUtilsKt {
    /**
     * Returns the document reference at the given slash-separated path in db.
     */
    public static final DocumentReference documentRef(String path, FirebaseFirestore db) {
        Intrinsics.checkParameterIsNotNull(path, "$receiver");
        Intrinsics.checkParameterIsNotNull(db, "db");
        DocumentReference document = db.document(path);
        Intrinsics.checkExpressionValueIsNotNull(document, "db.document(this)");
        return document;
    }

    /**
     * Splits on & and then on the first =. For example, "a=1&b=x%20y" gives {a=1, b=x y}. A
     * parameter with no = gets an empty value, and an empty string gives one such parameter. A
     * repeated key keeps its last value, and a value keeps any further =.
     */
    public static final Map<String, String> parseQuery(String queryString) throws UnsupportedEncodingException {
        Intrinsics.checkParameterIsNotNull(queryString, "$receiver");
        HashMap query = new HashMap();

        for (String param : StringsKt.split(queryString, new String[]{"&"}, false, 0)) {
            List queryParam = StringsKt.split(param, new String[]{"="}, false, 2);

            query.put(queryParam.get(0), URLDecoder.decode(queryParam.size() > 1 ? (String) queryParam.get(1) : "", "UTF-8"));
        }

        return query;
    }

}
