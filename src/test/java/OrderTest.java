/*
 * Walks the order panel from choosing a product and drawing its area through price, terms of use
 * and address pages to the order the shop server records. Most tests log in through order, which
 * opens the Bestellen panel, and read the drawn area, topic count and box from Session; the final
 * step is checked on server.orders, filled only after the confirmation button. One test calls
 * Util.parseNameValues without a client, so c stays null there, and close checks for that.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Event;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Ordering a data product from its area to the order number. */
public class OrderTest {

	private ClientHarness c;

	@After
	public void close() throws Exception {
		if (c != null) c.close();
	}

	/**
	 * Tests that choose no product work with the one the panel starts with.
	 */
	private void order(String user) throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		c.login(user, user + "1");
		c.click("Bestellen");
	}

	private Checkbox box(String label) {
		for (Checkbox b : c.all(Checkbox.class)) if (b.getLabel().equals(label)) return b;
		throw new AssertionError("no checkbox " + label);
	}

	private String areaLabel() {
		// Rounds as the panel label does, floor of area plus one: a 105 by 148.5 box of 15592.5
		// reads 15593.
		return "Selektierte Fläche: " + (long) Math.floor(Session.getBoxArea() + 1) + " m2";
	}

	private boolean nextEnabled(String label) {
		// A missing button throws a NullPointerException, which fails the test.
		return c.button(label).isEnabled();
	}

	@Test
	public void boxProductShowsDrawnAreaAndItsOptionsAndTopics() throws Exception {
		order("anna");
		assertTrue(c.hasLabel("Datenformat *"));
		assertTrue(c.hasLabel("Lieferung innert 2 Tagen."));
		// The Box tool draws a rectangle by dragging; its area is the product of the model extents
		// of the dragged pixels, within 1.
		c.click("Box");
		c.drag(100, 100, 250, 200);
		GeoCanvas g = GeoPanel.geoCanvas;
		assertEquals((g.getModelX(250) - g.getModelX(100)) * (g.getModelY(100) - g.getModelY(200)), Session.getBoxArea(), 1);
		assertTrue(c.hasLabel(areaLabel()));
		assertTrue(nextEnabled("> Preis berechnen"));
		// Topic boxes start in their configured states.
		assertTrue(box("Gebaeude").getState());
		assertTrue(box("Strassen").getState());
		assertFalse(box("Hausnummern").getState());
	}

	@Test
	public void eachSegmentOfNamesAndValuesTakesItsOwnColon() {
		// The first segment joins name and value with a comma, the second with a colon; each maps
		// its name to a list of its values.
		ch.infogrips.util.Map m = Util.parseNameValues("UP,Gebaeude;LK:Wasser");
		assertEquals("[Gebaeude]", m.get("UP").toString());
		assertEquals("[Wasser]", m.get("LK").toString());
	}

	@Test
	public void fixedTopicStaysAndDependentTopicFollows() throws Exception {
		order("anna");
		// A fixed topic cannot be unticked: the panel sets the box back after the event.
		c.check(box("Gebaeude"), false);
		assertTrue(box("Gebaeude").getState());
		// Ticking a topic ticks its dependent too, and unticking drops both, so the count falls by
		// 2.
		c.check(box("Strassen"), true);
		assertTrue(box("Hausnummern").getState());
		int n = Session.countTopic();
		c.check(box("Strassen"), false);
		assertFalse(box("Hausnummern").getState());
		assertEquals(n - 2, Session.countTopic());
	}

	@Test
	public void polygonProductNeedsAnAreaAndATopic() throws Exception {
		order("anna");
		c.choose(c.choice("Leitungskataster"), "Leitungskataster");
		assertTrue(c.hasLabel("Wählen Sie die Netze"));
		assertTrue(box("Wasser").getState());
		// This product starts with Wasser ticked and Session counting 2 topics.
		assertEquals(2, Session.countTopic());
		// Polygon mode removes the box, so the next step stays blocked until a polygon is closed.
		c.click("Polygon");
		assertFalse(Session.boxExists());
		assertFalse(nextEnabled("> Preis berechnen"));
		// Four corners and a double click on the last close a rectangle whose area is width times
		// height.
		c.mouse(Event.MOUSE_DOWN, 100, 100, 1);
		c.mouse(Event.MOUSE_DOWN, 300, 100, 1);
		c.mouse(Event.MOUSE_DOWN, 300, 250, 1);
		c.mouse(Event.MOUSE_DOWN, 100, 250, 1);
		c.mouse(Event.MOUSE_DOWN, 100, 250, 2);
		GeoCanvas g = GeoPanel.geoCanvas;
		assertEquals((g.getModelX(300) - g.getModelX(100)) * (g.getModelY(100) - g.getModelY(250)), Session.getBoxArea(), 1);
		assertTrue(c.hasLabel(areaLabel()));
		assertTrue(nextEnabled("> Preis berechnen"));
		c.check(box("Wasser"), false);
		// With no topic the next button is disabled again; ticking another topic enables it.
		assertEquals(0, Session.countTopic());
		assertFalse(nextEnabled("> Preis berechnen"));
		c.check(box("Gas"), true);
		assertTrue(nextEnabled("> Preis berechnen"));
	}

	@Test
	public void polygonDrawnRightAfterChoosingThePolygonProductReplacesTheBox() throws Exception {
		order("anna");
		c.choose(c.choice("Leitungskataster"), "Leitungskataster");
		// Without clicking Polygon first, drawing on this product still makes a polygon that
		// replaces the box; the three points give a right triangle of half the product area.
		c.mouse(Event.MOUSE_DOWN, 100, 100, 1);
		c.mouse(Event.MOUSE_DOWN, 300, 100, 1);
		c.mouse(Event.MOUSE_DOWN, 300, 250, 1);
		c.mouse(Event.MOUSE_DOWN, 300, 250, 2);
		GeoCanvas g = GeoPanel.geoCanvas;
		assertEquals(0.5 * (g.getModelX(300) - g.getModelX(100)) * (g.getModelY(100) - g.getModelY(250)), Session.getBoxArea(), 1);
		int n = 0;
		// true starts the vertex walk and false steps on until it returns false; the walk yields 4
		// vertices for these three clicked points.
		for (boolean v = Session.getBoxPolygonVertexnext(true); v; v = Session.getBoxPolygonVertexnext(false)) n++;
		assertEquals(4, n);
	}

	@Test
	public void unfinishedPolygonLeavesNoArea() throws Exception {
		order("anna");
		c.choose(c.choice("Leitungskataster"), "Leitungskataster");
		c.click("Polygon");
		c.mouse(Event.MOUSE_DOWN, 100, 100, 1);
		c.mouse(Event.MOUSE_DOWN, 300, 100, 1);
		// Two points and a double click enclose no area, so no box exists and the label reads 0.
		c.mouse(Event.MOUSE_DOWN, 300, 100, 2);
		assertFalse(Session.boxExists());
		assertTrue(c.hasLabel("Selektierte Fläche: 0 m2"));
		assertFalse(nextEnabled("> Preis berechnen"));
	}

	@Test
	public void formatBoxSizeFollowsFormatAndScaleAndTheMouse() throws Exception {
		order("bruno");
		c.choose(c.choice("Plan für das Grundbuch"), "Plan für das Grundbuch");
		c.click("Box");
		// The format box's ground size follows paper format and scale: A4 at 1:500 is 105 by 148.5
		// units, 1:1000 doubles it to 210, and A3 at 1:1000 makes it 420 high.
		assertEquals(105, Session.getBoxMaxX() - Session.getBoxMinX(), 0.01);
		assertEquals(148.5, Session.getBoxMaxY() - Session.getBoxMinY(), 0.01);
		c.choose(c.choice("1:1000"), "1:1000");
		assertEquals(210, Session.getBoxMaxX() - Session.getBoxMinX(), 0.01);
		c.choose(c.choice("A3"), "A3");
		// Choosing A3 keeps the scale at 1:1000; the scale Choice is found by its item 1:2000.
		assertEquals("1:1000", c.choice("1:2000").getSelectedItem());
		assertEquals(420, Session.getBoxMaxY() - Session.getBoxMinY(), 0.01);
		GeoCanvas g = GeoPanel.geoCanvas;
		// A move centres the box on the pointer and a click fixes it at the clicked point.
		c.mouse(Event.MOUSE_MOVE, 200, 150, 0);
		assertEquals(g.getModelX(200), (Session.getBoxMinX() + Session.getBoxMaxX()) / 2, 0.01);
		c.mouse(Event.MOUSE_DOWN, 220, 160, 1);
		assertEquals(g.getModelY(160), (Session.getBoxMinY() + Session.getBoxMaxY()) / 2, 0.01);
		assertEquals("A3", Session.getProductParam("selection_format"));
		assertTrue(nextEnabled("> nächste Seite"));
		c.click("> nächste Seite");
		assertTrue(c.hasLabel("Bestellinformation eingeben"));
	}

	@Test
	public void formatBoxClickedAtOnceHasTheFormatAndScaleShown() throws Exception {
		order("bruno");
		c.choose(c.choice("Plan für das Grundbuch"), "Plan für das Grundbuch");
		// Clicking at once, with the preset format and scale, places the box; both values reach
		// the server among the order params.
		c.mouse(Event.MOUSE_DOWN, 200, 150, 1);
		assertTrue(c.hasLabel("Selektierte Fläche: 15593 m2"));
		c.click("> nächste Seite");
		c.type(c.field("E-Mail *"), "bruno@example.com");
		c.click("Bestellung aufgeben");
		c.click("Bestellung bestätigen");
		Hashtable p = (Hashtable) c.server.orders.get(0).get("params");
		assertEquals("A4", p.get("selection_format"));
		assertEquals("1:500", p.get("selection_scale"));
	}

	@Test
	public void clickWithoutDragLeavesNoBox() throws Exception {
		order("anna");
		// A mouse down and up at one point draw no box.
		c.mouse(Event.MOUSE_DOWN, 200, 210, 1);
		c.mouse(Event.MOUSE_UP, 200, 210, 1);
		assertTrue(c.hasLabel("Selektierte Fläche: 0 m2"));
		assertFalse(nextEnabled("> Preis berechnen"));
	}

	@Test
	public void priceOfTheAreaOrTheErrorLineThatBlocksOrdering() throws Exception {
		order("anna");
		// Without a drawn box the price function fails and its error line blocks the next step.
		c.click("> Preis berechnen");
		assertTrue(c.hasLabel("error in price function"));
		assertFalse(nextEnabled("> Nutzungsbestimmungen"));
		c.click("< zurück");
		c.click("Box");
		c.drag(100, 100, 250, 200);
		c.click("> Preis berechnen");
		// Price is 100 plus 20 per 10000 units of area, rounded to cents; 15000 m2 gives 130.00.
		double price = Math.round((100 + 20 * Session.getBoxArea() / 10000) * 100) / 100.0;
		assertTrue(c.hasLabel("Preis:   CHF " + String.format("%.2f", price)));
		assertTrue(nextEnabled("> Nutzungsbestimmungen"));
	}

	private void toAddress() throws Exception {
		// Runs up to the address page: box, price, the terms shown as text without an error, then
		// acceptance.
		order("anna");
		c.click("Box");
		c.drag(100, 100, 250, 200);
		c.click("> Preis berechnen");
		c.click("> Nutzungsbestimmungen");
		assertTrue(c.hasLabel("intern verwendet werden."));
		assertFalse(c.hasLabel("Error"));
		c.click("> ich akzeptiere");
	}

	@Test
	public void orderIsConfirmedThenSentWithWhatWasChosen() throws Exception {
		toAddress();
		// Address fields are prefilled from the user's data.
		assertEquals("Anna Muster", c.field("Name1 *").getText());
		c.type(c.field("Referenz"), "R-17");
		c.click("Bestellung aufgeben");
		// The first button only asks for confirmation; nothing reaches the server before it.
		assertTrue(c.server.orders.isEmpty());
		c.click("Bestellung bestätigen");
		assertEquals("Bestellung registriert, Daten per E-mail. Nr.: 1001", c.status());
		Hashtable o = c.server.orders.get(0);
		assertEquals("up", o.get("product"));
		assertTrue(((Vector) o.get("topics")).contains("UP.Gebaeude"));
		// The rectangle is sent as five points.
		assertEquals(5, ((Vector) o.get("polygon")).size());
		Hashtable p = (Hashtable) o.get("params");
		assertEquals("DXF", p.get("selection_datenformat"));
		assertEquals("E-Mail", p.get("delivery_lalieferart"));
		assertEquals("R-17", p.get("delivery_lareferenz"));
		assertEquals("ON", p.get("delivery_raasla"));
		assertEquals("anna@example.com", p.get("delivery_laemail"));
	}

	@Test
	public void badEmailIsRefusedAndMissingMandatoryFieldBlocks() throws Exception {
		toAddress();
		// A mandatory field holding only a space counts as empty and blocks ordering.
		c.type(c.field("Name1 *"), " ");
		assertFalse(c.button("Bestellung aufgeben").isEnabled());
		c.type(c.field("Name1 *"), "Anna");
		c.type(c.field("E-Mail *"), "anna-at-example");
		// A malformed email is caught on confirmation only, and no order is recorded.
		c.click("Bestellung aufgeben");
		c.click("Bestellung bestätigen");
		assertEquals("Bestellung nicht angenommen (falsche e-mail Adresse).", c.status());
		assertTrue(c.server.orders.isEmpty());
	}

	@Test
	public void separateInvoiceAddressIsTakenInStepFive() throws Exception {
		toAddress();
		// Unticking this box adds a step for the invoice address, whose mandatory fields must all
		// be filled; raasla is then OFF.
		c.check(box("Rechnungsadresse wie Lieferadresse"), false);
		c.click("> Rechnungsadresse");
		assertTrue(c.hasLabel("Rechnungsadresse"));
		assertFalse(c.button("Bestellung aufgeben").isEnabled());
		c.type(c.field("Name1 *"), "Firma AG");
		c.type(c.field("Adresse *"), "Postfach 1");
		c.type(c.field("PLZ *"), "3000");
		c.type(c.field("Ort *"), "Bern");
		c.type(c.field("Telefon *"), "031 1");
		c.click("Bestellung aufgeben");
		c.click("Bestellung bestätigen");
		assertTrue(c.status(), c.status().startsWith("Bestellung registriert"));
		Hashtable p = (Hashtable) c.server.orders.get(0).get("params");
		assertEquals("Firma AG", p.get("delivery_raname1"));
		assertEquals("OFF", p.get("delivery_raasla"));
		assertEquals("Anna Muster", p.get("delivery_laname1"));
	}

	@Test
	public void htmlTermsAreOfferedAsLinkAndMustBeOpened() throws Exception {
		// In applet mode, terms given as HTML are offered as a link; the host records each
		// document it is asked to show, and acceptance stays disabled until the link is opened.
		c = new ClientHarness().applet("server=localhost:PORT");
		c.login("anna", "anna1");
		c.click("Bestellen");
		c.choose(c.choice("Leitungskataster"), "Leitungskataster");
		c.click("Polygon");
		c.mouse(Event.MOUSE_DOWN, 100, 100, 1);
		c.mouse(Event.MOUSE_DOWN, 200, 100, 1);
		c.mouse(Event.MOUSE_DOWN, 200, 200, 1);
		c.mouse(Event.MOUSE_DOWN, 200, 200, 2);
		c.click("> Preis berechnen");
		c.click("> Nutzungsbestimmungen");
		assertTrue(c.hasLabel("Anzeigen"));
		assertFalse(nextEnabled("> ich akzeptiere"));
		// The terms button is the CanvasButton outside the map's selection and zoom panels.
		CanvasButton info = c.all(CanvasButton.class).stream().filter(b -> b.getParent() != MainDialog.geoPanel.selectionControlPanel
			&& b.getParent() != MainDialog.geoPanel.zoomControlPanel).findFirst().get();
		c.press(info);
		assertEquals("NBinfo http://localhost:" + c.server.port() + "/geoshop/docs/nb_lk.html", c.host.shown.lastElement());
		assertTrue(nextEnabled("> ich akzeptiere"));
		c.click("> ich akzeptiere");
		assertNotNull(c.field("Kostenstelle *"));
		assertFalse(c.button("Bestellung aufgeben").isEnabled());
		c.type(c.field("Kostenstelle *"), "K1");
		assertTrue(c.button("Bestellung aufgeben").isEnabled());
		// The policy button is the CanvasButton whose grandparent is a ScrollDecorator.
		c.press(c.all(CanvasButton.class).stream().filter(b -> b.getParent().getParent() instanceof ScrollDecorator).findFirst().get());
		assertEquals("policyinfo http://localhost:" + c.server.port() + "/geoshop/docs/policy.html", c.host.shown.lastElement());
	}
}
