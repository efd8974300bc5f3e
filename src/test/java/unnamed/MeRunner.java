package unnamed;

import org.junit.runners.BlockJUnit4ClassRunner;

/** Runs a test class loaded by MicroEmulator's MIDlet class loader (see MeTestSupport). */
public final class MeRunner extends BlockJUnit4ClassRunner {

    public MeRunner(Class testClass) throws Exception {
        super(load(testClass));
    }

    private static Class load(Class testClass) throws Exception {
        MeTestSupport.setUp();
        return Class.forName(testClass.getName(), true, MeTestSupport.loader);
    }
}
