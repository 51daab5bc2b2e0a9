/*
 * Checks under Robolectric that the application loaded for the tests has the package name
 * com.icbc.directbank.
 */
package phone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test public void starts() { assertEquals("com.icbc.directbank", RuntimeEnvironment.getApplication().getPackageName()); }
}
