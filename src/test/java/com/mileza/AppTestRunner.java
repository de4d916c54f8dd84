package com.mileza;

import com.mileza.standin.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs every test with the backend stand-in started and its store put back to the seed, with httpclient's org.apache.http classes
 * (not android-all's) and with the stand-in's classes shared between the test and its sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StandInServer.start();
	}

	@Override
	protected Statement methodBlock(FrameworkMethod method) {
		final Statement test = super.methodBlock(method);
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				// This runs before the wrapped statement, which includes the lifecycle hooks and
				// the test body. A test that changes the store or sets offline to true therefore
				// affects only itself.
				StandInServer.store.reset();
				StandInServer.offline = false;
				test.evaluate();
			}
		};
	}

	@Override
	protected Class<? extends org.robolectric.TestLifecycle> getTestLifecycleClass() {
		return AppTestLifecycle.class;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquire keeps these classes out of the sandbox's instrumented loader. HttpGet is
		// named on its own in addition to its package.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("com.mileza.standin.")
				.doNotAcquirePackage("com.alibaba.fastjson")
				.doNotAcquireClass("org.apache.http.client.methods.HttpGet")
				.build();
	}
}
