/*
 * Logs in as the meta user before each test, whose screen opens on the dataset search, and checks
 * searching by category, subcategory and keyword, showing ticked datasets on the map and ordering
 * them by email. Datasets appear as checkboxes found by their label's start, and the email field
 * is the second showing TextField, the first being the keyword field. Orders are checked on the
 * list the shop server fills, which stays empty until the order is confirmed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.TextField;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Meta mode: searching, showing and ordering datasets. */
public class MetaTest {

	private ClientHarness c;

	@Before
	public void login() throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		c.login("meta", "meta1");
	}

	@After
	public void close() throws Exception {
		c.close();
	}

	/**
	 * Matches on the label's start, since dataset labels hold more than the name.
	 */
	private Checkbox dataset(String start) {
		for (Checkbox b : c.all(Checkbox.class)) if (b.getLabel().startsWith(start)) return b;
		throw new AssertionError("no dataset " + start);
	}

	private TextField email() {
		// Relies on tree order: index 0 is the keyword field.
		return c.all(TextField.class).get(1);
	}

	@Test
	public void datasetsAreFoundShownAndOrderedByEmail() throws Exception {
		assertTrue(c.hasLabel("1. Datensatz suchen"));
		c.choose(c.choice("Vermessung"), "Vermessung");
		c.choose(c.choice("Fixpunkte"), "Fixpunkte");
		// The status reports the number of datasets found, in singular or plural form.
		c.click("Suche ausführen");
		assertEquals("2 Datensätze gefunden.", c.status());
		Button order = c.button("Bestellung aufgeben");
		c.check(dataset("Lagefixpunkte"), true);
		c.click("Auswahl anzeigen");
		// Showing the selection puts the ticked dataset's layer into the URL; %3A is an encoded
		// colon.
		assertTrue(Session.getImageURL(), Session.getImageURL().contains("layers=fixpunkte%3Alfp_bern/"));
		assertFalse(order.isEnabled());
		// The order button needs both a ticked dataset and text in the email field.
		c.type(email(), "meta@example.com");
		assertTrue(order.isEnabled());
		c.click("Bestellung aufgeben");
		// The first button only asks for confirmation; nothing is sent yet.
		assertTrue(c.server.orders.isEmpty());
		c.click("Bestellung bestätigen");
		assertEquals("Bestellung registriert, Daten per E-mail. Nr.: 1001", c.status());
		assertEquals("[FP\\lfp_bern.itf]", c.server.orders.get(0).get("files").toString());
		assertEquals(Boolean.TRUE, c.server.orders.get(0).get("meta"));
	}

	@Test
	public void categoriesAndSubcategoriesComeFromTheFullList() throws Exception {
		assertEquals(3, c.choice("Leitungen").getItemCount());
		// The Choice offers two entries besides its one category; this count is taken before any
		// category is chosen, so it comes from the full list.
		assertEquals(1, c.choice("Vermessung").getItemCount() - 2);
		c.choose(c.choice("Vermessung"), "Vermessung");
		assertEquals(3, c.choice("Grenzen").getItemCount());
		c.choose(c.choice("Leitungen"), "Leitungen");
		assertEquals(2, c.choice("Wasser").getItemCount());
	}

	@Test
	public void searchWithoutMatchFindsNone() throws Exception {
		TextField keyword = c.all(TextField.class).get(0);
		c.type(keyword, "köniz");
		c.click("Suche ausführen");
		assertEquals("1 Datensatz gefunden.", c.status());
		c.type(keyword, "gibt es nicht");
		c.click("Suche ausführen");
		assertEquals("kein Datensatz gefunden.", c.status());
		assertFalse(c.button("Bestellung aufgeben").isEnabled());
	}

	@Test
	public void orderNeedsATickedDatasetAndABadEmailIsRefused() throws Exception {
		c.click("Suche ausführen");
		assertEquals("4 Datensätze gefunden.", c.status());
		// With no dataset ticked the email field stays disabled.
		assertFalse(email().isEnabled());
		c.check(dataset("Wasserleitungen"), true);
		assertFalse(c.button("Bestellung aufgeben").isEnabled());
		c.type(email(), "meta-at-example");
		// The email format is not checked while typing, only on confirmation, where it is refused
		// and no order is recorded.
		assertTrue(c.button("Bestellung aufgeben").isEnabled());
		c.check(dataset("Wasserleitungen"), false);
		assertFalse(c.button("Bestellung aufgeben").isEnabled());
		c.check(dataset("Wasserleitungen"), true);
		c.click("Bestellung aufgeben");
		c.click("Bestellung bestätigen");
		assertEquals("Bestellung nicht angenommen (falsche e-mail Adresse).", c.status());
		assertTrue(c.server.orders.isEmpty());
	}
}
