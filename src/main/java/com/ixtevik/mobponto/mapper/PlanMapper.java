/*
 * Flattens a Plan into a map, including its id, for embedding inside other documents such as a
 * subscription. Unlike the other mappers, it adds no timestamps.
 */
package com.ixtevik.mobponto.mapper;

import com.ixtevik.mobponto.models.Plan;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class PlanMapper {
   public Map<String,Object> toMap(Plan from) {
      Intrinsics.checkParameterIsNotNull(from, "from");
      Map map = (Map)(new HashMap());
      map.put("id", from.getId());
      map.put("name", from.getName());
      map.put("isCustom", from.isCustom());
      map.put("maxEmployees", from.getMaxEmployees());
      map.put("value", from.getValue());
      return map;
   }
}
