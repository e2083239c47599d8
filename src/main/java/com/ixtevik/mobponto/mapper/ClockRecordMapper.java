/*
 * Converts a Point into the field map written to Firestore. A null date or createdAt falls back to
 * the server's write time, and updatedAt always takes the server time of this write. The remaining
 * fields are copied as they are, nulls included.
 */
package com.ixtevik.mobponto.mapper;

import com.google.firebase.firestore.FieldValue;
import com.ixtevik.mobponto.models.Point;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ClockRecordMapper {
   public Map<String,Object> toMap(Point from) {
      Intrinsics.checkParameterIsNotNull(from, "from");
      Map map = new HashMap();
      Object value = from.getDate();
      if (value == null) {
         value = FieldValue.serverTimestamp();
      }

      map.put("date", value);
      value = from.getCreatedAt();
      if (value == null) {
         value = FieldValue.serverTimestamp();
      }

      map.put("createdAt", value);
      map.put("employee", from.getEmployee());
      map.put("latLng", from.getLatLng());
      map.put("photo", from.getPhoto());
      map.put("localDate", from.getLocalDate());
      map.put("updatedAt", FieldValue.serverTimestamp());
      return map;
   }
}
