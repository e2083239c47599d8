/*
 * Builds the Firestore field map for a JobTitle. name and cboCode are copied unchanged, nulls
 * included, and updatedAt always takes the server time of the write.
 */
package com.ixtevik.mobponto.mapper;

import com.google.firebase.firestore.FieldValue;
import com.ixtevik.mobponto.models.JobTitle;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class OccupationMapper {
   public Map<String,Object> toMap(JobTitle from) {
      Intrinsics.checkParameterIsNotNull(from, "from");
      Map map = new HashMap();
      map.put("name", from.getName());
      map.put("cboCode", from.getCboCode());
      Object createdAt = from.getCreatedAt();
      // A missing creation time falls back to the server's write time.
      if (createdAt == null) {
         createdAt = FieldValue.serverTimestamp();
      }

      map.put("createdAt", createdAt);
      map.put("updatedAt", FieldValue.serverTimestamp());
      return map;
   }
}
