/*
 * Runs the client as an applet against a local server, logs in, operates its controls and checks
 * the documents it hands to its host. Each entry in the host's shown list is a target name, a
 * space and a URL; shown() splits the latest entry and fetches the URL to confirm the server
 * answers it with the expected content type. Tests cover plotting, object info, legend, print,
 * help and the order panel's info buttons. Every test builds its own harness, and close() releases
 * it after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

/** The applet in the stand-in browser host: plot, info, legend, print, help. */
public class AppletTest {

	private ClientHarness c;

	/**
	 * Runs after every test, so each test must assign c before anything can fail.
	 */
	@After
	public void close() throws Exception {
		c.close();
	}

	private void login() throws Exception {
		c = new ClientHarness().applet("server=localhost:PORT");
		c.login("anna", "anna1");
	}

	/** The last document handed to the host; checks that it has that target and the server answers it. */
	private String shown(String target, String type) throws Exception {
		String s = c.host.shown.lastElement();
		assertTrue(s, s.startsWith(target + " "));
		String url = s.substring(target.length() + 1);
		// The URL handed to the host may carry raw spaces, which are escaped before it is opened.
		HttpURLConnection h = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		assertEquals(url, 200, h.getResponseCode());
		assertTrue(h.getContentType(), h.getContentType().startsWith(type));
		return url;
	}

	@Test
	public void appletStartsInHostInBrowserMode() throws Exception {
		login();
		assertTrue(Session.browserMode);
		assertTrue(MainDialog.geoPanel.helpButton.isVisible());
		assertTrue(MainDialog.geoPanel.legendButton.isVisible());
		assertTrue(MainDialog.geoPanel.printButton.isVisible());
		assertFalse(MainDialog.geoPanel.infoButton.isVisible());
		assertNotNull(c.button("Logout!"));
	}

	@Test
	public void plotOfThePlacedRectangleAtFormatAndScale() throws Exception {
		login();
		c.click(">");
		c.click("Plot");
		c.click("Plot aufbereiten");
		assertEquals("kein Plotbereich definiert", c.status());
		// Nine scales are offered before any paper format is chosen.
		assertEquals(9, c.choice("1:25000").getItemCount());
		c.choose(c.choice("1:1000"), "1:1000");
		c.choose(c.choice("A3 quer"), "A3 quer");
		// A3 landscape narrows the scale list to three entries.
		assertEquals("1:500,1:1000,1:2000", items(c.choice("1:2000")));
		// At 1:1000 the A3 landscape plot box is 400 map units wide.
		assertEquals(400, Session.getPlotBoxMaxX() - Session.getPlotBoxMinX(), 0.01);
		c.choose(c.choice("A4 hoch"), "A4 hoch");
		// Switching to A4 portrait brings the full scale list back and keeps 1:1000 selected.
		assertEquals("1:1000", c.choice("1:25000").getSelectedItem());
		c.click("Rechteck plazieren");
		GeoCanvas g = GeoPanel.geoCanvas;
		c.mouse(Event.MOUSE_MOVE, 150, 150, 0);
		// The press places the plot box centred at the pressed point; 190 by 277 are the A4
		// portrait box's map units at 1:1000.
		c.mouse(Event.MOUSE_DOWN, 200, 220, 1);
		assertEquals(190, Session.getPlotBoxMaxX() - Session.getPlotBoxMinX(), 0.01);
		assertEquals(277, Session.getPlotBoxMaxY() - Session.getPlotBoxMinY(), 0.01);
		assertEquals(g.getModelX(200), (Session.getPlotBoxMinX() + Session.getPlotBoxMaxX()) / 2, 0.01);
		c.click("Plot aufbereiten");
		String url = shown("plot", "image/png");
		assertTrue(url, url.startsWith("http://localhost:" + c.server.port() + "/plot/a4h.png?"));
		// The URL carries the scale and the box's lower-left corner, truncated to whole units.
		assertTrue(url, url.contains("&scale=1000&min=" + (int) Session.getPlotBoxMinX() + "/" + (int) Session.getPlotBoxMinY()));
		assertTrue(url, url.contains("&layers=" + Session.getLayerString() + "&"));
		assertTrue(url, url.contains("&titel=GeoShop"));
	}

	@Test
	public void plotPanelOpensWhenNoLayoutsCanBeLoaded() throws Exception {
		login();
		// A layout path the server cannot deliver must not keep the plot panel from opening.
		Session.plotLayout = "/plot/missing.opt";
		c.click(">");
		c.click("Plot");
		assertTrue(c.hasLabel("Papierformat"));
	}

	private static String items(java.awt.Choice ch) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < ch.getItemCount(); i++) s.append(i > 0 ? "," : "").append(ch.getItem(i));
		return s.toString();
	}

	@Test
	public void infoOpensTheLinkOfTheObjectOrSaysNoneFound() throws Exception {
		login();
		c.click("Ansicht");
		c.choose(c.choice("Leitungen"), "Leitungen");
		assertTrue(MainDialog.geoPanel.infoButton.isVisible());
		c.press(MainDialog.geoPanel.infoButton);
		GeoCanvas g = GeoPanel.geoCanvas;
		// A click on this model point hits object 4, whose page is shown.
		c.mouse(Event.MOUSE_DOWN, g.getScreenX(2602500), g.getScreenY(1201500), 1);
		assertEquals("http://localhost:" + c.server.port() + "/geoshop/object.html?id=4&user=anna", shown("info", "text/html"));
		// A click with nothing underneath only sets the status, so the shown list still holds one
		// entry.
		c.mouse(Event.MOUSE_DOWN, g.getScreenX(2602500), g.getScreenY(1199200), 1);
		assertEquals("kein Objekt gefunden", c.status());
		assertEquals(1, c.host.shown.size());
	}

	@Test
	public void legendPrintAndHelpOpenTheServersPagesForTheView() throws Exception {
		login();
		GeoPanel p = MainDialog.geoPanel;
		// A raw press and release posted to the button shows nothing; only c.press opens the
		// legend.
		ClientHarness.edt(() -> p.legendButton.postEvent(new Event(p.legendButton, 0, Event.MOUSE_DOWN, 0, 0, 0, 0)));
		ClientHarness.edt(() -> p.legendButton.postEvent(new Event(p.legendButton, 0, Event.MOUSE_UP, 0, 0, 0, 0)));
		assertTrue(c.host.shown.isEmpty());
		c.press(p.legendButton);
		assertTrue(shown("legend", "text/html").contains("?view=Basisplan&layers=" + Session.getLayerString() + "&zoomarea="));
		c.press(p.printButton);
		String url = shown("print", "text/html");
		// The print URL ends with the map range's corners, truncated to whole units.
		assertTrue(url, url.endsWith("&min=" + (int) Session.getMinX() + "/" + (int) Session.getMinY() + "&max=" + (int) Session.getMaxX() + "/" + (int) Session.getMaxY()));
		c.press(p.helpButton);
		assertEquals("http://localhost:" + c.server.port() + "/geoshop/help.html", shown("help", "text/html"));
	}

	@Test
	public void printPageEmbedsTheMapOfThePrintedRange() throws Exception {
		login();
		c.press(MainDialog.geoPanel.printButton);
		String page = new String(new URL(shown("print", "text/html").replace(" ", "%20")).openStream().readAllBytes(), "ISO-8859-1");
		// The source is cut from after the 10 characters of the img tag's opening up to the page's
		// last double quote.
		String src = page.substring(page.indexOf("<img src=\"") + 10, page.lastIndexOf('"'));
		assertTrue(src, src.contains("/minx=" + Session.getMinX() + "/"));
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new URL(src));
		// The embedded map must have the size of the map canvas.
		assertEquals(GeoPanel.geoCanvas.getSize(), new java.awt.Dimension(image.getWidth(), image.getHeight()));
	}

	@Test
	public void orderPanelInfoButtonsOpenTheirDocuments() throws Exception {
		c = new ClientHarness().applet("server=localhost:PORT");
		c.login("bruno", "bruno1");
		c.click("Bestellen");
		c.choose(c.choice("Plan für das Grundbuch"), "Plan für das Grundbuch");
		java.util.List<CanvasButton> info = new java.util.ArrayList<CanvasButton>();
		// Info buttons are the canvas buttons outside the selection and zoom control panels; this
		// product has three, for product, format and scale.
		for (CanvasButton b : c.all(CanvasButton.class)) if (b.getParent() != MainDialog.geoPanel.selectionControlPanel
			&& b.getParent() != MainDialog.geoPanel.zoomControlPanel) info.add(b);
		assertEquals(3, info.size());
		c.press(info.get(0));
		assertTrue(shown("productinfo", "text/html").endsWith("/geoshop/docs/pg_info.html"));
		c.press(info.get(1));
		assertTrue(shown("formatinfo", "text/html").endsWith("/geoshop/docs/format.html"));
		c.press(info.get(2));
		assertTrue(shown("scaleinfo", "text/html").endsWith("/geoshop/docs/scale.html"));
	}
}
