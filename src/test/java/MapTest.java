/*
 * Logs in through a ClientHarness and works the map screen as a user does: zoom buttons and mouse
 * gestures on the canvas, the background choice, the paged menu, the view panel's layers and
 * views, the address, parcel and coordinate searches, and the measure panel. Each action is posted
 * on the event thread and has run before the next line, so results are read straight from the
 * static Session (extent, image URL, area) and from the showing components. Most tests log in in
 * program mode through login; one uses applet mode for the paged menu and one passes a fixed query
 * argument.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Event;
import java.awt.List;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/** Map navigation, menu, view, search and measure panels. */
public class MapTest {

	private ClientHarness c;

	@After
	public void close() throws Exception {
		c.close();
	}

	private void login(String user) throws Exception {
		c = new ClientHarness().program("server=localhost:PORT");
		// Test passwords are the user name followed by 1.
		c.login(user, user + "1");
	}

	private static double width() {
		// Map width in model units from the Session extent; zoom steps are checked on it.
		return Session.getMaxX() - Session.getMinX();
	}

	private java.util.List<String> layerBoxes() {
		java.util.List<String> l = new ArrayList<String>();
		// Labels of all showing checkboxes in tree order; with the view panel open these are the
		// layer boxes.
		for (Checkbox b : c.all(Checkbox.class)) l.add(b.getLabel());
		return l;
	}

	@Test
	public void zoomInOutPreviousHomeAndBackgroundEachShowNewImage() throws Exception {
		login("anna");
		GeoPanel p = MainDialog.geoPanel;
		double home = width();
		String url = Session.getImageURL();
		// Zoom buttons are CanvasButtons, so press posts mouse down and up instead of an action
		// event.
		c.press(p.zoomInButton);
		// With zoom-in active, a drag marks the rectangle to zoom to; a 100 by 80 pixel box must
		// leave less than a third of the home width.
		c.drag(100, 100, 200, 180);
		double zoomed = width();
		assertTrue(zoomed < home / 3);
		assertFalse(url.equals(Session.getImageURL()));
		assertTrue(Session.getImageURL().contains("minx=" + Session.getMinX()));
		c.press(p.zoomOutButton);
		// Zoom-out takes a click; one click triples the width, checked to within 1 unit.
		c.mouse(Event.MOUSE_DOWN, 150, 150, 1);
		assertEquals(3 * zoomed, width(), 1);
		c.press(p.zoomPreviousButton);
		assertEquals(zoomed, width(), 1);
		// Home restores the start extent and the very same image URL, not just a close one.
		c.press(p.zoomHomeButton);
		assertEquals(home, width(), 1);
		assertEquals(url, Session.getImageURL());
		// The background choice's action event re-requests the image with the chosen background.
		c.choose(p.backgroundChoice, "Relief");
		assertTrue(Session.getImageURL().contains("background=relief"));
	}

	@Test
	public void clickCentresTheMap() throws Exception {
		login("anna");
		GeoCanvas canvas = GeoPanel.geoCanvas;
		// Model coordinates of the pixel are read before clicking, because centring changes the
		// pixel mapping; afterwards the extent's centre must lie within 5 units of that point.
		double x = canvas.getModelX(120), y = canvas.getModelY(90);
		c.mouse(Event.MOUSE_DOWN, 120, 90, 1);
		assertEquals(x, (Session.getMinX() + Session.getMaxX()) / 2, 5);
		assertEquals(y, (Session.getMinY() + Session.getMaxY()) / 2, 5);
	}

	@Test
	public void menuHoldsPermittedButtonsPagedWhenTheyDoNotFit() throws Exception {
		// Applet mode offers more menu buttons than fit, so they are paged with > and <; program
		// mode lacks Plot and the paging buttons.
		c = new ClientHarness().applet("server=localhost:PORT");
		c.login("anna", "anna1");
		assertNotNull(c.button("Suchen"));
		assertNull(c.button("Plot"));
		c.click(">");
		assertNotNull(c.button("Plot"));
		assertNotNull(c.button("<"));
		assertNull(c.button("Suchen"));
		c.click("<");
		assertNotNull(c.button("Suchen"));
	}

	@Test
	public void singleMenuButtonIsLeftOutAndItsPanelOpens() throws Exception {
		login("dora");
		// A menu with one button is left out and that button's panel, here the dataset search,
		// opens at once.
		assertNull(c.button("Bestellen"));
		assertTrue(c.hasLabel("1. Datensatz suchen"));
	}

	@Test
	public void noBackgroundLayerInRangeGivesAMapWithoutBackground() throws Exception {
		login("anna");
		// Turns off every background layer in the configuration Session holds; after zooming out
		// none applies, so the URL has an empty background segment and the choice is emptied.
		ClientHarness.backgroundLayers("always_off");
		c.press(MainDialog.geoPanel.zoomOutButton);
		c.mouse(Event.MOUSE_DOWN, 150, 150, 1);
		assertTrue(Session.getImageURL(), Session.getImageURL().contains("/background=/"));
		assertEquals(0, MainDialog.geoPanel.backgroundChoice.getItemCount());
	}

	@Test
	public void programModeOffersNoPlotButton() throws Exception {
		login("anna");
		assertNull(c.button(">"));
		assertNull(c.button("Plot"));
		assertNotNull(c.button("Messen"));
		assertNotNull(c.button("Bestellen"));
	}

	@Test
	public void viewPanelSwitchesLayersAndViews() throws Exception {
		login("anna");
		c.click("Ansicht");
		assertEquals("[Gebäude, Strassen, Gewässer, Parzellen]", layerBoxes().toString());
		// After unticking the street box, aktualisieren sends the new layer list; %2C is an
		// encoded comma.
		for (Checkbox b : c.all(Checkbox.class)) if (b.getLabel().equals("Strassen")) c.check(b, false);
		c.click("aktualisieren");
		assertTrue(Session.getImageURL(), Session.getImageURL().contains("layers=grenzen%2Cgebaeude/"));
		// Choosing another view swaps the boxes for that view's layers and puts the view into the
		// URL.
		c.choose(c.choice("Leitungen"), "Leitungen");
		assertEquals("[Wasser, Gas]", layerBoxes().toString());
		assertTrue(Session.getImageURL().contains("view=lines"));
	}

	@Test
	public void layersFollowTheirRangeRules() throws Exception {
		login("anna");
		c.click("Ansicht");
		c.press(MainDialog.geoPanel.zoomInButton);
		// Zoomed in, layers limited to small scales appear; zoomed out past home, the parcel layer
		// drops and the URL names uebersicht.
		c.drag(100, 100, 250, 200);
		assertTrue(layerBoxes().contains("Hausnummern"));
		assertTrue(layerBoxes().contains("Parzellen"));
		c.press(MainDialog.geoPanel.zoomHomeButton);
		c.press(MainDialog.geoPanel.zoomOutButton);
		c.mouse(Event.MOUSE_DOWN, 150, 150, 1);
		assertFalse(layerBoxes().contains("Parzellen"));
		assertTrue(Session.getImageURL().contains("uebersicht"));
	}

	private List list(int n) {
		// The n-th showing AWT List in tree order; in the address search 0 lists towns and 1
		// streets.
		return c.all(List.class).get(n);
	}

	/**
	 * Selects the item and posts LIST_SELECT with its index, as a click on the list would; the
	 * item must be present, since indexOf gives -1 otherwise.
	 */
	private void select(List l, String item) throws Exception {
		int i = java.util.Arrays.asList(l.getItems()).indexOf(item);
		ClientHarness.edt(() -> l.select(i));
		ClientHarness.edt(() -> l.postEvent(new Event(l, Event.LIST_SELECT, Integer.valueOf(i))));
	}

	@Test
	public void addressQueryMovesMapToTheMarkedObject() throws Exception {
		login("anna");
		assertEquals("[]", java.util.Arrays.asList(list(1).getItems()).toString());
		select(list(0), "Bern");
		assertEquals("[Bahnhofstrasse, Bundesgasse]", java.util.Arrays.asList(list(1).getItems()).toString());
		// Typing narrows the street list to matching entries.
		c.type(c.field("Strasse"), "bu");
		assertEquals("[Bundesgasse]", java.util.Arrays.asList(list(1).getItems()).toString());
		select(list(1), "Bundesgasse");
		c.type(c.field("Nummer"), "3");
		// Key 10, a newline, on the number field runs the query; the object found, id 2, is marked
		// in the URL and the map centred on it.
		c.key(c.field("Nummer"), 10);
		assertTrue(Session.getImageURL().contains("ids=2"));
		assertEquals(2600800, (Session.getMinX() + Session.getMaxX()) / 2, 1);
		assertEquals(1199800, (Session.getMinY() + Session.getMaxY()) / 2, 1);
		// Switching to parcel search and back keeps the street typed before.
		c.choose(c.choice("Parzelle"), "Parzelle");
		c.choose(c.choice("Adresse"), "Adresse");
		assertEquals("Bundesgasse", c.field("Strasse").getText());
	}

	@Test
	public void fixedStreetParameterStaysWhenTheTownIsTyped() throws Exception {
		// The street comes fixed from a query argument, so typing only the town must still find
		// object 2.
		c = new ClientHarness().program("server=localhost:PORT", "query.strasse=Bundesgasse");
		c.login("anna", "anna1");
		c.type(c.field("Gemeinde"), "Bern");
		c.click("ausführen");
		assertTrue(Session.getImageURL(), Session.getImageURL().contains("ids=2"));
	}

	@Test
	public void boxQueryShowsTheBoxWithAMarginAndUnknownValueIsNotFound() throws Exception {
		login("anna");
		c.choose(c.choice("Parzelle"), "Parzelle");
		c.type(c.field("Parzelle"), "77");
		c.click("ausführen");
		assertTrue(Session.getImageURL().contains("ids=12"));
		assertTrue(Session.getImageURL().contains("view=base"));
		assertTrue(Session.getImageURL().contains("background=grau"));
		// The extent must reach past the parcel's bounds on both sides yet stay under 1000 units
		// high.
		assertTrue(Session.getMinX() + " " + Session.getMaxX(), Session.getMinX() < 2599261 && Session.getMaxX() > 2599739);
		assertTrue(Session.getMaxY() - Session.getMinY() < 1000);
		c.type(c.field("Parzelle"), "999");
		c.click("ausführen");
		assertEquals("Parzelle nicht gefunden.", c.status());
	}

	@Test
	public void coordinateQueryGoesToTypedPointOrRefusesLetters() throws Exception {
		login("anna");
		c.choose(c.choice("Parzelle"), "Parzelle");
		c.type(c.field("Parzelle"), "77");
		c.click("ausführen");
		c.choose(c.choice("Koordinate"), "Koordinate");
		c.type(c.field("Rechtswert"), "2601000");
		// Letters O in place of zeros make the value unparsable, so the status reports a wrong
		// number format.
		c.type(c.field("Hochwert"), "12OO000");
		c.click("ausführen");
		assertEquals("Falsches Zahlenformat.", c.status());
		c.type(c.field("Hochwert"), "1200000");
		c.click("ausführen");
		assertEquals(2601000, (Session.getMinX() + Session.getMaxX()) / 2, 1);
		// The typed point becomes the centre and the shown area is checked against a fixed size
		// within 1000.
		assertEquals(250000, Session.getArea(), 1000);
	}

	@Test
	public void measurePanelMeasuresCoordinatesLengthAndArea() throws Exception {
		login("anna");
		c.click("Messen");
		GeoCanvas g = GeoPanel.geoCanvas;
		c.mouse(Event.MOUSE_MOVE, 100, 120, 0);
		// A mouse move shows the model coordinate under the pointer, formatted with the measure
		// accuracy.
		assertTrue(c.hasLabel(Util.realToStringbyMeasureAccuracy(g.getModelX(100))));
		c.click("Linienzug");
		// In polyline mode each click adds a vertex and a double click on the last point ends the
		// line; this path goes down then right, so its length is the sum of the two legs.
		c.mouse(Event.MOUSE_DOWN, 100, 100, 1);
		c.mouse(Event.MOUSE_DOWN, 100, 200, 1);
		c.mouse(Event.MOUSE_DOWN, 250, 200, 1);
		c.mouse(Event.MOUSE_DOWN, 250, 200, 2);
		double length = (g.getModelY(100) - g.getModelY(200)) + (g.getModelX(250) - g.getModelX(100));
		assertTrue(c.status(), c.status().startsWith("Länge= " + Util.realToStringbyMeasureAccuracy(length) + " m"));
		assertTrue(c.hasLabel(Util.realToStringbyMeasureAccuracy(length)));
		// The Polygon button's label holds padding spaces, and button matches labels exactly.
		c.click("  Polygon  ");
		c.mouse(Event.MOUSE_DOWN, 100, 100, 1);
		c.mouse(Event.MOUSE_DOWN, 300, 100, 1);
		c.mouse(Event.MOUSE_DOWN, 300, 250, 1);
		c.mouse(Event.MOUSE_DOWN, 300, 250, 2);
		// The three vertices form a right triangle, so the area is half the product of its legs,
		// formatted with two decimals.
		double area = 0.5 * (g.getModelX(300) - g.getModelX(100)) * (g.getModelY(100) - g.getModelY(250));
		assertTrue(c.status(), c.status().startsWith("Fläche= " + Util.realToStringbyMeasureAccuracy(area) + " m2"));
		assertTrue(Util.realToStringbyMeasureAccuracy(area).matches("\\d+\\.\\d\\d"));
	}
}
