/*
 * Runs the launcher as a single Robolectric test: it starts the server, sets a location, follows
 * started screens until one is not the splash, idles 4 s and saves a picture of that screen.
 */
package stubhost;

import android.app.Activity;
import android.content.Intent;

import com.obdalix.xyk.activity.FlushActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command's host: runs the launcher FlushActivity under Robolectric with the back-end
 * replacement and a device location, follows the splash to the home screen as Android would, saves a
 * picture of the screen as target/start.png and prints which screen shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer.start();
		Device.setLocation(28.2280, 112.9420, "湖南省", "长沙市", "岳麓区");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Device.open(FlushActivity.class, launch);
		Intent next;
		while ((next = Device.nextStarted(10000)) != null) {
			screen = Device.open(next);
			System.out.println("opened " + screen.getClass().getSimpleName());
			if (!(screen instanceof FlushActivity)) {
				break;
			}
		}
		Device.idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 4000);
		File picture = new File("target/start.png");
		Device.savePicture(screen, picture);
		System.out.println("Screen showing: " + screen.getClass().getName() + " (picture: " + picture + ")");
	}
}
