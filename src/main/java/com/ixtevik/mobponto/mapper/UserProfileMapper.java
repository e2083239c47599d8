/*
 * Builds the Firestore field map for a UserProfile. Nested values such as jobs, notificationTokens
 * and configuration go in as objects for Firestore to serialize. updatedAt always takes the server
 * time of the write.
 */
package com.ixtevik.mobponto.mapper;

import com.google.firebase.firestore.FieldValue;
import com.ixtevik.mobponto.models.UserProfile;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class UserProfileMapper {
   public Map<String,Object> toMap(UserProfile from) {
      Intrinsics.checkParameterIsNotNull(from, "from");
      Map map = new HashMap();
      map.put("email", from.getEmail());
      map.put("jobs", from.getJobs());
      map.put("photo", from.getPhoto());
      Object createdAt = from.getCreatedAt();
      // A missing creation time falls back to the server time.
      if (createdAt == null) {
         createdAt = FieldValue.serverTimestamp();
      }

      map.put("createdAt", createdAt);
      map.put("updatedAt", FieldValue.serverTimestamp());
      map.put("notificationTokens", from.getNotificationTokens());
      map.put("configuration", from.getConfiguration());
      return map;
   }
}
