/*
 * The launcher: starts the app as its users do, under Robolectric, against the stand-in server.
 * Run it with: mvn -q test -Dtest=AppStart  (it prints the screen and saves target/start.png).
 */
package apphost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launchApp();
		System.out.println("== started\n" + host.describe());
		// SplashActivity waits for the version check and then three seconds before it moves on.
		String first = host.top().getClass().getName();
		host.runUntil(() -> !host.top().getClass().getName().equals(first), 20000, true);
		host.runUntil(() -> false, 1500, true);
		System.out.println("== after the start delays\n" + host.describe());
		host.screenshot(new File("target/start.png"));
		System.out.println("screenshot: target/start.png");
	}
}
