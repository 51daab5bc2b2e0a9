package phone;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Runs each test as a fresh start of the app's process: in a sandbox (class loader, statics) of its own. */
public class FreshStartRunner extends RobolectricTestRunner {

	public FreshStartRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).addInstrumentedPackage("fresh." + method.getName()).build();
	}
}
