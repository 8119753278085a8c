package com.telrilio;

import com.telrilio.stubserver.BackendServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the backend stand-in: one server for the whole JVM, started before any test
 * loads AppConfig (whose URLs read streambox.server once), and kept out of the sandbox so that
 * every test class talks to that same instance.
 */
public class StreamBoxTestRunner extends RobolectricTestRunner {
    static {
        // The static block runs once per JVM, so the server is up before any test class loads
        // AppConfig.
        BackendServer.start();
    }

    public StreamBoxTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Left out of the sandbox, the server classes load once, and every test shares their
        // static state.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.telrilio.stubserver")
                .build();
    }
}
