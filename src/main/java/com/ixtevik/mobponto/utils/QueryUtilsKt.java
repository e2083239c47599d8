package com.ixtevik.mobponto.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for Firestore document paths and URL query strings.
 */
public final class QueryUtilsKt {
    /**
     * Returns the document reference at the given slash-separated path in db.
     */
    public static final com.google.firebase.firestore.b_2 documentRef(String path, com.google.firebase.firestore.k db) {
        b.e.b.i.b(path, "$receiver");
        b.e.b.i.b(db, "db");
        com.google.firebase.firestore.b_2 document = db.b(path);
        b.e.b.i.a((Object) document, "db.document(this)");
        return document;
    }

    /**
     * Splits on & and then on =. For example, "a=1&b=x%20y" gives {a=1, b=x y}. A parameter with
     * no = makes get(1) throw IndexOutOfBoundsException, and an empty string gives one such
     * parameter. A repeated key keeps its last value, and a value containing a further = is cut
     * off at that =.
     */
    public static final Map<String, String> parseQuery(String queryString) throws UnsupportedEncodingException {
        b.e.b.i.b(queryString, "$receiver");
        HashMap query = new HashMap();

        for (String param : (List<String>) b.j.e.b((CharSequence) queryString, new String[]{"&"}, false, 0, 6, null)) {
            List queryParam = b.j.e.b((CharSequence) param, new String[]{"="}, false, 0, 6, null);

            query.put(queryParam.get(0), URLDecoder.decode((String) queryParam.get(1), "UTF-8"));
        }

        return (Map) query;
    }

}
