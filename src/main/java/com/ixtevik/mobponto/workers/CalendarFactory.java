package com.ixtevik.mobponto.workers;

import b.e.a.a_2;
import b.e.b.j;

import java.util.Calendar;

/**
 * Lazily supplies the calendar that the daily worker uses as "now".
 */
final class CalendarFactory extends j implements a_2 {
	public static final CalendarFactory INSTANCE = new CalendarFactory();

	CalendarFactory() {
		super(0);
	}

	@Override
	public Object a() {
		return create();
	}

	public final Calendar create() {
		return Calendar.getInstance();
	}
}
