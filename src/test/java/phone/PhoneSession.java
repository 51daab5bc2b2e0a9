package phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/** One run of the program for a user: commands from a script file (property phone.script) or standard input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {

	@Test
	public void session() throws Exception {
		Phone.startServers();
		Phone phone = new Phone();
		phone.start();
		System.out.print(phone.screen());
		String script = System.getProperty("phone.script");
		BufferedReader in = new BufferedReader(script == null ? new InputStreamReader(System.in, "UTF-8") : new FileReader(script));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			System.out.println("> " + line);
			try {
				System.out.print(phone.run(line).replaceAll("(?m)^ok$", "") + "\n");
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
	}
}
