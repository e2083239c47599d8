package com.ixtevik.mobponto.workers;

import b.e.a.a_2;
import b.e.b.j;

import com.ixtevik.mobponto.data.firestore.EmployeeRepository;

/**
 * Lazily supplies the employee service for the daily worker; it needs no context.
 */
final class EmployeeServiceFactory extends j implements a_2 {
	public static final EmployeeServiceFactory INSTANCE = new EmployeeServiceFactory();

	EmployeeServiceFactory() {
		super(0);
	}

	@Override
	public Object a() {
		return create();
	}

	public final EmployeeRepository create() {
		return new EmployeeRepository();
	}
}
