package com.lanvelor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps com.lanvelor.epc.libepc out of Robolectric's sandbox, so libepc.so is loaded by one class
 * loader only.
 */
public class EpcTestRunner extends RobolectricTestRunner {
	public EpcTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.lanvelor.epc.libepc").build();
	}
}
