/*
 * Drives the client program against the shop server through a ClientHarness and checks the login
 * flow: which rows the login dialog shows, what the map screen holds after login, how a wrong
 * password and an unreachable server are reported, logging in from arguments alone, logging out,
 * closing the applet, and changing the password. Each test builds its own harness, which starts a
 * server, and the After method closes both window and server. Session is static state shared by
 * client and tests, so the tests read the image URL and the session id from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

/** Start, log in, auto-login, log out, change the password. */
public class LoginTest {

	/**
	 * Assigned first thing in every test, since close uses it after each one.
	 */
	private ClientHarness c;

	@After
	public void close() throws Exception {
		c.close();
	}

	@Test
	public void startShowsLoginDialogWithRowsForMissingArguments() throws Exception {
		// Only the server is given, so the dialog leaves out the server row but offers rows for
		// language, user name and password.
		c = new ClientHarness().program("server=localhost:PORT");
		assertFalse(c.hasLabel("Servername"));
		assertTrue(c.hasLabel("Sprache"));
		// Login stays disabled until both fields hold text. type posts a key release after setting
		// the text, and that event is what makes the dialog check the button again.
		assertFalse(c.button("Login").isEnabled());
		c.type(c.field("Benutzername"), "anna");
		assertFalse(c.button("Login").isEnabled());
		c.type(c.field("Passwort"), "x");
		assertTrue(c.button("Login").isEnabled());
	}

	@Test
	public void loginShowsMapOfUserRangeAndFirstMenuPanel() throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		c.login("anna", "anna1");
		// Exactly one map canvas shows after a successful login.
		assertEquals(1, c.all(GeoCanvas.class).size());
		// The image URL carries the extent the server holds for this user.
		assertTrue(Session.getImageURL().contains("minx=2599000.0"));
		assertTrue(c.hasLabel("Suchen"));
		assertNotNull(c.button("Logout!"));
		assertNotNull(c.button("Passwort ändern"));
	}

	@Test
	public void startPanelFollowsMenuPreference() throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		c.login("bruno", "bruno1");
		// This user's menu preference opens the measure panel first, and no password button is
		// offered.
		assertTrue(c.hasLabel("Messen"));
		assertNull(c.button("Passwort ändern"));
	}

	@Test
	public void viewPreferenceOpensTheViewPanelOverTheMap() throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		c.login("carla", "carla1");
		assertTrue(Session.getImageURL().contains("minx=2599000.0"));
		// A view preference opens the layer panel over the map. choice finds the view Choice by an
		// item it offers and reads its selection.
		assertTrue(c.hasLabel("Layer auswählen"));
		assertEquals("Basisplan", c.choice("Leitungen").getSelectedItem());
		assertEquals(4, c.all(java.awt.Checkbox.class).size());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		c.login("anna", "wrong");
		assertEquals("Unbekannter Benutzer oder falsches Passwort.", c.status());
		assertNotNull(c.button("Login"));
	}

	@Test
	public void noServerGivesNetworkError() throws Exception {
		// Binds a free port and closes it at once, so nothing listens there and the login ends in
		// a network error.
		ServerSocket s = new ServerSocket(0);
		int free = s.getLocalPort();
		s.close();
		c = new ClientHarness().program("server=localhost:" + free);
		c.login("anna", "anna1");
		assertTrue(c.status(), c.status().startsWith("Netzwerkfehler Status="));
	}

	@Test
	public void allThreeArgumentsLogInByThemselvesWithoutLogoutButton() throws Exception {
		// With server, user and password all given the client logs in by itself, so the test waits
		// for the map's status text instead of clicking Login.
		c = new ClientHarness().program("server=localhost:PORT", "user=anna", "password=anna1");
		c.waitFor(() -> c.status().startsWith("Zentrieren"));
		assertNull(c.button("Logout!"));
		// The session the client received is still open on the server.
		assertTrue(c.server.hasSession(Session.sessionId));
	}

	@Test
	public void logoutEndsServerSessionAndReturnsToLogin() throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		c.login("anna", "anna1");
		// Kept before logout so the server can be asked about it afterwards.
		String id = Session.sessionId;
		assertTrue(c.server.hasSession(id));
		c.click("Logout!");
		assertFalse(c.server.hasSession(id));
		assertTrue(c.hasLabel("Benutzername"));
		assertEquals(0, c.all(GeoCanvas.class).size());
	}

	@Test
	public void closingAppletEndsServerSession() throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		c.login("anna", "anna1");
		String id = Session.sessionId;
		// Calls destroy on the event thread, without logging out. In program mode the frame's
		// first component is the client applet, hence the cast.
		ClientHarness.edt(() -> ((GeoShopClient) c.frame.getComponent(0)).destroy());
		assertFalse(c.server.hasSession(id));
	}

	@Test
	public void changedPasswordWorksAtNextLoginAndOldOneNoLonger() throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		c.login("anna", "anna1");
		c.click("Passwort ändern");
		c.type(c.field("Passwort"), "geheim7");
		c.type(c.field("Passwort bestätigen"), "geheim");
		// A confirmation that differs keeps the submit button disabled.
		assertFalse(c.button("Passwort ändern!").isEnabled());
		c.type(c.field("Passwort bestätigen"), "geheim7");
		c.click("Passwort ändern!");
		assertEquals(1, c.all(GeoCanvas.class).size());
		c.click("Logout!");
		c.login("anna", "anna1");
		// The old password is refused at the next login and the new one accepted.
		assertEquals("Unbekannter Benutzer oder falsches Passwort.", c.status());
		c.login("anna", "geheim7");
		assertEquals(1, c.all(GeoCanvas.class).size());
	}

	@Test
	public void refusedPasswordChangeStaysWithMessageAndBackReturnsToMap() throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		c.login("anna", "anna1");
		c.click("Passwort ändern");
		c.type(c.field("Passwort"), "kurz");
		c.type(c.field("Passwort bestätigen"), "kurz");
		c.click("Passwort ändern!");
		// A short password is refused; the dialog stays with its message and Zurück goes back to
		// the map.
		assertEquals("Passwort kann nicht geändert werden.", c.status());
		c.click("Zurück");
		assertEquals(1, c.all(GeoCanvas.class).size());
	}
}
