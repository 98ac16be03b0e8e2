/*
 * Checks the version step before the manifest: with one server the app goes straight to it, and
 * with several it lists them for a choice. A closed server shows its maintenance message unless
 * this device's wifi MAC is listed. An unreachable main server gives a retryable network error.
 * The device reports must carry an MD5 sign over their query.
 */
package html5.game.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

import html5.game.wrapper.util.MD5;

import org.junit.Test;

public class VersionCheckTest extends AppHarness {
	/**
	 * Listed out of id order; server 2 is closed (state 2) and lives under /two.
	 */
	private static final String SERVERS = "<server id=\"2\" name=\"Two\" host=\"{self}/two\" state=\"2\"/>\n"
			+ "<server id=\"1\" name=\"One\" host=\"{self}\" state=\"1\"/>\n";

	@Test
	public void oneServerGoesOnAtOnce() throws Exception {
		launch();
		requested("/cache3.manifest");
		// Without a choice dialog, the only server's address becomes the serverUrl.
		assertEquals(server.url(), Config.serverUrl);
	}

	/** Picks the second server in the choice dialog, which lists the servers in id order. */
	private void chooseTwo(String servers) throws Exception {
		AlertDialog choice = choiceDialog(servers);
		// Each item is the name, four spaces and the state's label: 1 reads Normal and 2 reads
		// Closed.
		assertArrayEquals(new CharSequence[] { "One    Normal", "Two    Closed" }, shadowOf(choice).getItems());
		shadowOf(choice).clickOnItem(1);
		click(choice, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void aServerUnderMaintenanceShowsItsMessage() throws Exception {
		chooseTwo(SERVERS);
		// The message comes after a further request, so this waits until the dialog has one.
		idleUntil(() -> shadowOf(dialog()).getMessage() != null);
		assertEquals("Under maintenance", message(dialog()));
	}

	@Test
	public void anAllowedDeviceEntersAServerUnderMaintenance() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// A device element naming this phone's wifi MAC address lets it into the closed server.
		chooseTwo(SERVERS + "<device name=\"" + wifi.getConnectionInfo().getMacAddress() + "\"/>\n");
		requested("/two/cache3.manifest");
		assertEquals(server.url() + "/two", Config.serverUrl);
	}

	@Test
	public void anUnreachableServerGivesTheNetworkErrorAndTryAgainChecksAgain() throws Exception {
		String url = Config.MainServerUrl;
		// Port 1 on loopback has nothing listening, so the version check fails to connect.
		Config.MainServerUrl = "http://127.0.0.1:1";
		launch();
		AlertDialog error = dialogSaying(R.string.net_exception);
		// Restored before Try Again, so the retry reaches the server and fetches the version file.
		Config.MainServerUrl = url;
		click(error, DialogInterface.BUTTON_POSITIVE);
		requested(Config.UPDATE_VERXML);
	}

	@Test
	public void theDeviceReportsReachTheGameServerSigned() throws Exception {
		launch();
		for (String report : new String[] { "/fifa/device/look?", "/fifa/device/net?", "/fifa/device/step?" }) {
			String line = requested(report);
			// The query is the text between '?' and the " HTTP/" protocol suffix.
			String query = line.substring(line.indexOf('?') + 1, line.lastIndexOf(" HTTP/"));
			int sign = query.indexOf("&sign=");
			// The sign is the MD5 of the query before "&sign=", followed by "&save=" and the salt;
			// 6 is the length of "&sign=".
			assertEquals(line, MD5.enc(query.substring(0, sign) + "&save=SIGN_SALT_PLACEHOLDER"),
					query.substring(sign + 6));
		}
	}
}
