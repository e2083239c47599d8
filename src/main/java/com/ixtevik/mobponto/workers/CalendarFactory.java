/*
 * Lazy initializer for the worker's reference Calendar; because the lazy caches it, the value
 * holds the instant of first access, not the current time.
 */
package com.ixtevik.mobponto.workers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Calendar;

final class CalendarFactory extends Lambda implements Function0 {
	public static final CalendarFactory INSTANCE = new CalendarFactory();

	CalendarFactory() {
		super(0);
	}

	@Override
	public Object invoke() {
		return create();
	}

	public final Calendar create() {
		return Calendar.getInstance();
	}
}
