/*
 * Starts the client with classic behaviour, as a program or as an applet, and checks the classic
 * map tools: zooming, box selection, distance measuring and plot placement. Other tests skip the
 * server and feed layout parameters straight into Session and Layout, or drive a ScrollDecorator
 * by hand. classic() always puts the server and the behaviour first, then any extra arguments.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Event;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** Classic behaviour, and the layout parameters given at the start. */
public class ClassicTest {

	private ClientHarness c;

	@After
	public void close() throws Exception {
		if (c != null) c.close();
	}

	private void classic(String... more) throws Exception {
		String[] args = new String[more.length + 2];
		args[0] = "server=localhost:PORT";
		args[1] = "behaviour=classic";
		System.arraycopy(more, 0, args, 2, more.length);
		c = new ClientHarness();
		// An "applet" first extra argument picks applet mode and is still passed on as an
		// argument.
		if (more.length > 0 && more[0].equals("applet")) c.applet(args);
		else c.program(args);
		c.login("anna", "anna1");
	}

	/**
	 * Width of the current map range in map units.
	 */
	private static double width() {
		return Session.getMaxX() - Session.getMinX();
	}

	@Test
	public void classicNavigationBoxSelectionAndDistance() throws Exception {
		classic();
		GeoPanel p = MainDialog.geoPanel;
		assertTrue(p instanceof GeoPanelClassic);
		assertSame(GeoPanel.geoCanvas, c.one(GeoCanvas.class));
		double home = width();
		c.press(p.zoomInButton);
		c.mouse(Event.MOUSE_DOWN, 100, 100, 1);
		c.mouse(Event.MOUSE_MOVE, 200, 180, 0);
		c.mouse(Event.MOUSE_DOWN, 200, 180, 1);
		double zoomed = width();
		// Dragging a 100 by 80 pixel zoom box must shrink the range below a third of its home
		// width.
		assertTrue(zoomed < home / 3);
		c.press(p.zoomOutButton);
		c.mouse(Event.MOUSE_DOWN, 150, 150, 1);
		// A zoom-out click triples the width, within one map unit.
		assertEquals(3 * zoomed, width(), 1);
		c.press(p.zoomPreviousButton);
		assertEquals(zoomed, width(), 1);
		c.press(p.zoomHomeButton);
		assertEquals(home, width(), 1);
		c.choose(c.choice("Relief"), "Relief");
		assertTrue(Session.getImageURL().contains("background=relief"));

		c.click("Bestellen");
		c.click("Box");
		c.mouse(Event.MOUSE_DOWN, 100, 100, 1);
		c.mouse(Event.MOUSE_MOVE, 250, 200, 0);
		c.mouse(Event.MOUSE_DOWN, 250, 200, 1);
		GeoCanvas g = GeoPanel.geoCanvas;
		// Screen y grows downward, so the model height is modelY(100) minus modelY(200).
		assertEquals((g.getModelX(250) - g.getModelX(100)) * (g.getModelY(100) - g.getModelY(200)), Session.getBoxArea(), 1);
		assertTrue(c.button("> Preis berechnen").isEnabled());
		c.press(p.zoomOutButton);
		c.mouse(Event.MOUSE_DOWN, 150, 150, 1);
		// The selection box must survive a zoom.
		assertTrue(Session.boxExists());
		c.click("Polygon");
		// Classic behaviour ignores any selection type but the box, so the status stays unchanged.
		assertEquals("Bereit", c.status());

		c.press(p.measureButton);
		assertEquals("Distanz messen: Erster Datenpunkt", c.status());
		c.mouse(Event.MOUSE_DOWN, 100, 100, 1);
		assertEquals("Distanz messen: Zweiter Datenpunkt", c.status());
		c.mouse(Event.MOUSE_MOVE, 100, 200, 0);
		c.mouse(Event.MOUSE_DOWN, 100, 200, 1);
		// The status shows the distance rounded to two decimals.
		double d = Math.round((g.getModelY(100) - g.getModelY(200)) * 100) / 100.0;
		assertEquals("Distanz = " + d + " m", c.status());
	}

	@Test
	public void messenPanelAndPlotRectangleWorkOnTheClassicMap() throws Exception {
		classic("applet");
		c.click(">");
		c.click("Messen");
		c.click("Linienzug");
		assertEquals("Länge messen: Erster Datenpunkt", c.status());
		c.click("Plot");
		c.click("Rechteck plazieren");
		c.mouse(Event.MOUSE_MOVE, 150, 150, 0);
		c.mouse(Event.MOUSE_DOWN, 200, 200, 1);
		assertEquals(GeoPanel.geoCanvas.getModelX(200), (Session.getPlotBoxMinX() + Session.getPlotBoxMaxX()) / 2, 0.01);
		c.click("Plot aufbereiten");
		assertTrue(c.host.shown.lastElement().startsWith("plot http://"));
		c.press(MainDialog.geoPanel.zoomOutButton);
		c.mouse(Event.MOUSE_DOWN, 150, 150, 1);
		// The plot box must survive a zoom.
		assertTrue(Session.plotBoxExists());
	}

	private static void layout(String... args) {
		Hashtable h = new Hashtable();
		for (int i = 0; i < args.length; i += 2) h.put(args[i], args[i + 1]);
		// With an argument table present, initParams(Applet) turns browser mode off, so getParam
		// reads these pairs rather than the applet's parameters.
		Session.initParams(h);
		Session.initParams(new java.applet.Applet());
		Layout.init();
	}

	@Test
	public void schemeFirstThenSingleColoursAndBadValuesGiveWhite() {
		// The scheme applies first, then single colours override it; "ff8000" is read, "#123456"
		// is not and gives white.
		layout("colorscheme", "bluewhite", "colormenuborder", "ff8000", "colorviewborder", "#123456");
		assertTrue(Layout.isColorSchemeBlueWhite());
		assertEquals(new Color(0, 102, 255), Layout.ColorDialogBorder);
		assertEquals(new Color(255, 128, 0), Layout.ColorMenuBorder);
		assertEquals(Color.white, Layout.ColorViewBorder);
		layout("colorscheme", "backforeground=102030,405060");
		assertTrue(Layout.isColorSchemeBackForeground());
		assertEquals(new Color(0x10, 0x20, 0x30), Layout.ColorDialogBackground);
		assertEquals(new Color(0x40, 0x50, 0x60), Layout.ColorViewBorder);
		// The back-foreground scheme needs two colours; with one, the background is white and the
		// view border light gray.
		layout("colorscheme", "backforeground=102030");
		assertEquals(Color.white, Layout.ColorDialogBackground);
		assertEquals(Color.lightGray, Layout.ColorViewBorder);
	}

	@Test
	public void hiddenScrollBarNoLongerShiftsTheContent() {
		java.awt.Panel content = new java.awt.Panel() {
			public java.awt.Dimension preferredSize() {
				return new java.awt.Dimension(300, 300);
			}
		};
		ScrollDecorator d = new ScrollDecorator(content);
		d.setSize(200, 200);
		d.doLayout();
		d.HscrollBar.setValue(50);
		d.handleEvent(new Event(d.HscrollBar, Event.SCROLL_ABSOLUTE, null));
		// The content rests 5 pixels in; scrolling by 50 moves it to 5 - 50 = -45.
		assertEquals(-45, content.getX());
		d.setSize(400, 200);
		d.doLayout();
		d.handleEvent(new Event(d.VscrollBar, Event.SCROLL_ABSOLUTE, null));
		// Widening to 400 hides the horizontal bar, and the content returns to its resting x of 5.
		assertEquals(5, content.getX());
		d.VscrollBar.setValue(40);
		d.setSize(200, 400);
		d.doLayout();
		d.handleEvent(new Event(d.HscrollBar, Event.SCROLL_ABSOLUTE, null));
		assertEquals(5, content.getY());
	}

	@Test
	public void noBackgroundLayerInRangeGivesAMapWithoutBackground() throws Exception {
		classic();
		ClientHarness.backgroundLayers("always_off");
		c.press(MainDialog.geoPanel.zoomOutButton);
		c.mouse(Event.MOUSE_DOWN, 150, 150, 1);
		// Without a background layer in range, the background path segment is empty.
		assertTrue(Session.getImageURL(), Session.getImageURL().contains("/background=/"));
	}

	@Test
	public void menuPositionZoomStartAndAnimationParameters() {
		layout("menuposition", "left", "zoombuttonstart", "ZoomIn", "geoviewanimate", "false");
		// "left" maps to West and "right" to East; the zoom start tool is matched without regard
		// to case, and "pan" gives zoomcenter.
		assertEquals("West", Layout.MenuPosition);
		assertEquals("zoomin", Layout.ZoomButtonStart);
		assertTrue(!Layout.GeoViewAnimate);
		layout("menuposition", "right", "zoombuttonstart", "pan");
		assertEquals("East", Layout.MenuPosition);
		assertEquals("zoomcenter", Layout.ZoomButtonStart);
	}

	@Test
	public void zoomButtonStartSetsTheIdleMapTool() throws Exception {
		c = new ClientHarness().program("server=localhost:PORT", "zoombuttonstart=zoomin", "colorscheme=bluewhite", "menuposition=left");
		c.login("anna", "anna1");
		assertEquals("Hineinzoomen: Datenpunkt für Bereich und ziehen", c.status());
		// With the menu on the left, the map panel's container lies to the right of the menu's.
		assertTrue(MainDialog.geoPanel.getParent().getX() > c.one(MainMenu.class).getParent().getX());
		assertNotNull(c.button("Logout!"));
		// The blue-white scheme gives the shop dialog a white background.
		assertEquals(Color.white, c.one(ShopDialog.class).getBackground());
	}
}
