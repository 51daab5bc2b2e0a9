package phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/** One run of the program for a user: commands from a script file (property phone.script) or standard input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class PhoneSession {

	@Test
	public void session() throws Exception {
		String script = System.getProperty("phone.script");
		BufferedReader in = new BufferedReader(script == null ? new InputStreamReader(System.in, "UTF-8") : new FileReader(script));
		if (script == null)
			System.out.println("phone: `brand NAME` lines first set the phone's brand; the app starts at the first other command");
		String line;
		// what the phone is before the app's process starts: `brand NAME` lines at the top
		while ((line = in.readLine()) != null && line.trim().startsWith("brand "))
			Phone.brand(line.trim().substring(6).trim());
		Phone.startServers();
		Phone phone = new Phone();
		phone.start();
		System.out.print(phone.screen());
		for (; line != null && !line.trim().equals("quit"); line = in.readLine()) {
			System.out.println("> " + line);
			try {
				System.out.print(phone.run(line).replaceAll("(?m)^ok$", "") + "\n");
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
	}
}
