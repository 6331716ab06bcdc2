import ch.infogrips.util.ArgumentUtil;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in shop server and the client as the program (GeoShopClientF) or as the applet
 * in the stand-in browser host, and acts on the client as a user does: each action is an AWT 1.0
 * event posted to the component on the event thread, so it takes the client's own event paths.
 */
public class ClientHarness {

	public final ShopServer server = new ShopServer();
	public Frame frame;
	public AppletHost host;

	public ClientHarness() throws Exception {
		server.start(0);
	}

	/** The program, with name=value arguments; PORT stands for the stand-in server's port. */
	public ClientHarness program(String... args) throws Exception {
		for (int i = 0; i < args.length; i++) args[i] = args[i].replace("PORT", "" + server.port());
		Session.initParams(ArgumentUtil.getArguments(args));
		edt(() -> {
			GeoShopClientF f = new GeoShopClientF(GeoShopClient.Appli);
			f.init(1000, 700);
			f.show();
			frame = f;
		});
		waitFor(() -> frame.isShowing());
		return this;
	}

	/** The applet in the stand-in browser host, with its params. */
	public ClientHarness applet(String... args) throws Exception {
		for (int i = 0; i < args.length; i++) args[i] = args[i].replace("PORT", "" + server.port());
		Session.initParams((java.util.Hashtable) null);
		edt(() -> {
			GeoShopClient applet = new GeoShopClient();
			host = new AppletHost(applet, args);
			frame = new Frame("host");
			frame.add("Center", applet);
			frame.setSize(1000, 700);
			applet.init();
			applet.start();
			frame.setVisible(true);
		});
		waitFor(() -> frame.isShowing());
		return this;
	}

	public void close() throws Exception {
		edt(() -> frame.dispose());
		Session.disconnect();
		server.stop();
	}

	public static void edt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	public void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out; status: " + status());
			Thread.sleep(50);
		}
		edt(() -> { });
	}

	public String status() {
		return ShopDialog.getStatus();
	}

	/** Every showing component of the type. */
	public <T extends Component> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(frame, type, found);
		return found;
	}

	private static <T> void collect(Component c, Class<T> type, List<T> found) {
		if (!c.isShowing()) return;
		if (type.isInstance(c)) found.add(type.cast(c));
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) collect(child, type, found);
		}
	}

	public <T extends Component> T one(Class<T> type) {
		List<T> l = all(type);
		if (l.size() != 1) throw new AssertionError(l.size() + " showing " + type.getName());
		return l.get(0);
	}

	/** The showing Choice that offers the item. */
	public Choice choice(String item) {
		for (Choice ch : all(Choice.class)) {
			for (int i = 0; i < ch.getItemCount(); i++) if (ch.getItem(i).equals(item)) return ch;
		}
		throw new AssertionError("no choice with " + item);
	}

	public Button button(String label) {
		for (Button b : all(Button.class)) if (b.getLabel().equals(label)) return b;
		return null;
	}

	public boolean hasLabel(String text) {
		for (Label l : all(Label.class)) if (l.getText().trim().equals(text)) return true;
		return false;
	}

	/** The text field in the row of that label. */
	public TextField field(String label) {
		for (Label l : all(Label.class)) {
			if (!l.getText().trim().equals(label)) continue;
			Component[] row = l.getParent().getComponents();
			for (int i = 0; i < row.length - 1; i++) if (row[i] == l && row[i + 1] instanceof TextField) return (TextField) row[i + 1];
		}
		throw new AssertionError("no field " + label);
	}

	private void post(Component c, Event e) throws Exception {
		edt(() -> c.postEvent(e));
	}

	public void click(String label) throws Exception {
		Button b = button(label);
		if (b == null) throw new AssertionError("no button " + label + "; status: " + status());
		if (!b.isEnabled()) throw new AssertionError("button disabled: " + label);
		click(b);
	}

	public void click(Button b) throws Exception {
		post(b, new Event(b, Event.ACTION_EVENT, b.getLabel()));
	}

	public void check(Checkbox c, boolean state) throws Exception {
		edt(() -> c.setState(state));
		post(c, new Event(c, Event.ACTION_EVENT, Boolean.valueOf(state)));
	}

	public void choose(Choice c, String item) throws Exception {
		edt(() -> c.select(item));
		post(c, new Event(c, Event.ACTION_EVENT, item));
	}

	/** Types the text into the field, then releases its last key. */
	public void type(TextField f, String text) throws Exception {
		edt(() -> f.setText(text));
		key(f, text.length() > 0 ? text.charAt(text.length() - 1) : ' ');
	}

	public void key(Component c, int key) throws Exception {
		post(c, new Event(c, System.currentTimeMillis(), Event.KEY_RELEASE, 0, 0, key, 0));
	}

	public void press(CanvasButton b) throws Exception {
		post(b, new Event(b, System.currentTimeMillis(), Event.MOUSE_DOWN, 1, 1, 0, 0));
		post(b, new Event(b, System.currentTimeMillis(), Event.MOUSE_UP, 1, 1, 0, 0));
	}

	/** A mouse event at a screen point of the map; clicks of 2 are a double click. */
	public void mouse(int id, int x, int y, int clicks) throws Exception {
		GeoCanvas canvas = GeoPanel.geoCanvas;
		Event e = new Event(canvas, System.currentTimeMillis(), id, x, y, 0, 0);
		e.clickCount = clicks;
		post(canvas, e);
	}

	/** Presses the mouse on the map, drags it and lets go at x2, y2. */
	public void drag(int x1, int y1, int x2, int y2) throws Exception {
		mouse(Event.MOUSE_DOWN, x1, y1, 1);
		mouse(Event.MOUSE_DRAG, (x1 + x2) / 2, (y1 + y2) / 2, 1);
		mouse(Event.MOUSE_UP, x2, y2, 1);
	}

	/** Sets the state of every background layer of the user's configuration. */
	public static void backgroundLayers(String state) {
		for (Object v : Session.getViews()) {
			if (!((java.util.Hashtable) v).get("name").equals("background")) continue;
			for (Object l : (java.util.Vector) ((java.util.Hashtable) v).get("layers")) ((java.util.Hashtable) l).put("state", state);
		}
	}

	public void login(String user, String password) throws Exception {
		type(field("Benutzername"), user);
		type(field("Passwort"), password);
		click("Login");
	}
}
