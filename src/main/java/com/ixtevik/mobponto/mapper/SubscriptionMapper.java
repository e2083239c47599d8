/*
 * Builds the Firestore field map for a Subscription and nests its current and previous plans as
 * maps from PlanMapper. createdAt becomes a Timestamp, or the server write time when absent, and
 * updatedAt always takes the server time.
 */
package com.ixtevik.mobponto.mapper;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FieldValue;
import com.ixtevik.mobponto.models.Subscription;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionMapper {
   public Map<String,Object> toMap(Subscription from) {
      Intrinsics.checkParameterIsNotNull(from, "from");
      Map map = (Map)(new HashMap());
      map.put("subscriptionId", from.getSubscriptionId());
      // Stored as the enum ordinal, so reordering the enum's constants changes what stored numbers
      // mean; a constant declared third is written as 2. getPaymentStatus() must not be null.
      map.put("paymentStatus", from.getPaymentStatus().ordinal());
      map.put("subscriptionSource", from.getSubscriptionSource());
      map.put("startDate", from.getStartDate());
      map.put("endDate", from.getEndDate());
      map.put("company", from.getCompany());
      map.put("plan", (new PlanMapper()).toMap(from.getPlan()));
      // PlanMapper rejects a null argument, so both plan and oldPlan must be set before mapping.
      map.put("oldPlan", (new PlanMapper()).toMap(from.getOldPlan()));
      map.put("gracePeriod", from.getGracePeriod());
      map.put("logs", from.getLogs());
      Date createdAt = from.getCreatedAt();
      Object createdAtValue;
      if (createdAt != null) {
         createdAtValue = new Timestamp(createdAt);
      } else {
         SubscriptionMapper mapper = (SubscriptionMapper)this;
         createdAtValue = FieldValue.serverTimestamp();
      }

      map.put("createdAt", createdAtValue);
      map.put("updatedAt", FieldValue.serverTimestamp());
      return map;
   }
}
