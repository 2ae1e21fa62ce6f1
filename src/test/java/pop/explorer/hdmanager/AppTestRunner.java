/*
 * Uses Robolectric's runner but changes each test's class-loader setup so that classes under
 * org.apache.http. are not taken over by Robolectric's loader and come from the test classpath
 * instead. Every test class here runs with it.
 */
package pop.explorer.hdmanager;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with org.apache.http left to httpclient 4.5.14: android-all's older copy of some
 * of those classes breaks the app's HTTPS POST.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
