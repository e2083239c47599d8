/*
 * Lazy initializer that creates the EmployeeRepository the worker uses to resolve and fetch the
 * employee document; the lazy delegate calls it once, on first access.
 */
package com.ixtevik.mobponto.workers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.ixtevik.mobponto.data.firestore.EmployeeRepository;

final class EmployeeServiceFactory extends Lambda implements Function0 {
	public static final EmployeeServiceFactory INSTANCE = new EmployeeServiceFactory();

	EmployeeServiceFactory() {
		super(0);
	}

	@Override
	public Object invoke() {
		return create();
	}

	public final EmployeeRepository create() {
		return new EmployeeRepository();
	}
}
