import ch.infogrips.geoshop.server.IServerOrder;
import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.io.SerialInputStream;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The client's state: its parameters, the connection to the shop server and the user's
 * configuration, the map range, the product being ordered with its selection area, and the plot
 * box. All members are static. The server answers with objects written by Java's object streams.
 */
public class Session {

	public static Applet thisApplet;
	public static String baseURL = "";
	public static boolean browserMode = false;
	public static double measureAccuracy = 0.001;
	public static String plotLayout = null;
	public static String sessionId = null;
	public static String userName = "";
	public static String userPassword = "";

	private static Hashtable arguments = null;

	private static final String[] iconNames = { "zoomcenter", "zoomin", "zoomout", "zoomprev", "zoomhome",
		"select", "measure", "info", "legend", "print", "help", "infosmall" };

	// user configuration
	private static Vector privileges = new Vector();
	private static Hashtable preferences = new Hashtable();
	private static Vector views = new Vector();
	private static Vector products = new Vector();
	private static Vector queries = new Vector();
	private static IServerOrder order = new IServerOrder();
	private static String legendURL = null;
	private static String printURL = null;
	private static boolean meta = false;
	private static boolean priceFunction = false;

	// map
	private static double minX, minY, maxX, maxY;
	private static Hashtable view = null;
	private static boolean info = false;
	private static Vector layers = new Vector();
	private static String background = null;
	private static String imageURL = null;
	private static String query = null;

	// order
	private static IServerProduct product = new IServerProduct("", "", new Hashtable(), new Vector());
	private static Hashtable productDefinition = new Hashtable();
	private static Vector topics = new Vector();

	// selection area: a polygon whose closed form repeats the first vertex
	private static double[] boxX = new double[200];
	private static double[] boxY = new double[200];
	private static int boxN = 0;
	private static int boxVertex = 0;
	private static double boxWidth = 0, boxHeight = 0;
	private static double lastX, lastY;
	private static double rotateX, rotateY, rotateAngle;
	private static double[] rotateBoxX, rotateBoxY;

	// plot box
	private static boolean plotBox = false;
	private static double plotWidth = 0, plotHeight = 0, plotX, plotY;

	// ------------------------------------------------------------------ parameters

	/** The program's arguments. Called before initParams(Applet), which then keeps them. */
	public static void initParams(Hashtable args) {
		arguments = args;
	}

	/**
	 * Without program arguments the parameters are the applet's, handed in by its browser, and
	 * browser mode is on. Also hands the icons to CanvasButton.
	 */
	public static void initParams(Applet applet) {
		thisApplet = applet;
		browserMode = (arguments == null);
		Hashtable icons = new Hashtable();
		try {
			for (int i = 0; i < iconNames.length; i++) {
				for (int j = 1; j <= 4; j++) {
					InputStream in = Session.class.getResourceAsStream("/icons/" + iconNames[i] + j + ".gif");
					if (in == null) continue;
					icons.put(iconNames[i] + j + ".gif", in.readAllBytes());
					in.close();
				}
			}
		} catch (Exception e) {
			Log.error("icons: " + e.toString());
		}
		CanvasButton.setIcons(icons);
	}

	/** The parameter's value, "" when it is not given. */
	public static String getParam(String name) {
		String value;
		if (browserMode) value = thisApplet.getParameter(name);
		else value = (String) arguments.get(name);
		if (value == null) return "";
		return value;
	}

	public static String getString(String key) {
		return StringResource.getString(key);
	}

	public static String getFont() {
		return "SansSerif";
	}

	public static String getFixedFont() {
		return "Monospaced";
	}

	// ------------------------------------------------------------------ server

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String sessionQuery() {
		return "session=" + encode(sessionId);
	}

	/** Asks the server and returns the object it answers; a refusal throws with its HTTP status. */
	private static Object request(String path, Object body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(baseURL + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream());
			out.writeObject(body);
			out.close();
		}
		int status = c.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) throw new ServerStatus(status);
		InputStream in = c.getInputStream();
		Object o = new SerialInputStream(in).read();
		in.close();
		return o;
	}

	private static class ServerStatus extends Exception {
		int status;
		ServerStatus(int status) {
			super("server status " + status);
			this.status = status;
		}
	}

	/**
	 * Logs in and loads the user's configuration. Returns -1 when connected, 1000 when the server
	 * refuses user or password, else the network error status (0 when no server answers).
	 */
	public static int connect(String server, String user, String password) {
		disconnect();
		baseURL = "http://" + server;
		Hashtable config;
		try {
			config = (Hashtable) request("/geoshop/login?user=" + encode(user) + "&password=" + encode(password), null);
		} catch (ServerStatus e) {
			if (e.status == HttpURLConnection.HTTP_FORBIDDEN) return 1000;
			return e.status;
		} catch (Exception e) {
			Log.error("connect: " + e.toString());
			return 0;
		}
		sessionId = (String) config.get("session");
		userName = user;
		userPassword = password;
		privileges = (Vector) config.get("privileges");
		preferences = (Hashtable) config.get("preferences");
		views = (Vector) config.get("views");
		products = (Vector) config.get("products");
		queries = (Vector) config.get("queries");
		order = (IServerOrder) config.get("order");
		measureAccuracy = ((Double) config.get("measure_accuracy")).doubleValue();
		legendURL = (String) config.get("legend_url");
		printURL = (String) config.get("print_url");
		plotLayout = (String) config.get("plot_layout");
		meta = Boolean.TRUE.equals(config.get("meta"));
		priceFunction = Boolean.TRUE.equals(config.get("price_function"));

		view = null;
		info = false;
		layers = new Vector();
		background = null;
		imageURL = null;
		query = null;
		for (int i = 0; i < views.size() && view == null; i++) {
			Hashtable v = (Hashtable) views.elementAt(i);
			if (!((String) v.get("name")).startsWith("background")) setView((String) v.get("display_name"));
		}
		product = new IServerProduct("", "", new Hashtable(), new Vector());
		productDefinition = new Hashtable();
		topics = new Vector();
		boxN = 0;
		plotBox = false;
		setRange(((Double) preferences.get("range.minX")).doubleValue(), ((Double) preferences.get("range.minY")).doubleValue(),
			((Double) preferences.get("range.maxX")).doubleValue(), ((Double) preferences.get("range.maxY")).doubleValue());
		return -1;
	}

	/** Ends the server session; does nothing when not connected. */
	public static void disconnect() {
		if (sessionId == null) return;
		try {
			request("/geoshop/logout?" + sessionQuery(), null);
		} catch (Exception e) {
			Log.error("disconnect: " + e.toString());
		}
		sessionId = null;
	}

	public static boolean changePassword(String password) {
		try {
			boolean ok = ((Boolean) request("/geoshop/password?" + sessionQuery() + "&password=" + encode(password), null)).booleanValue();
			if (ok) userPassword = password;
			return ok;
		} catch (Exception e) {
			Log.error("changePassword: " + e.toString());
			return false;
		}
	}

	// ------------------------------------------------------------------ configuration

	public static boolean hasPrivilege(String name) {
		return privileges.contains(name);
	}

	public static Object getPreference(String key) {
		return preferences.get(key);
	}

	public static boolean metaMode() {
		return meta;
	}

	public static boolean hasPriceFunction() {
		return priceFunction;
	}

	public static String getLegendURL() {
		return legendURL;
	}

	public static String getPrintURL() {
		return printURL;
	}

	// ------------------------------------------------------------------ map

	public static void setRange(double x1, double y1, double x2, double y2) {
		minX = Math.min(x1, x2);
		maxX = Math.max(x1, x2);
		minY = Math.min(y1, y2);
		maxY = Math.max(y1, y2);
	}

	public static double getMinX() { return minX; }
	public static double getMinY() { return minY; }
	public static double getMaxX() { return maxX; }
	public static double getMaxY() { return maxY; }

	/** Area of the map range in square map units. */
	public static double getArea() {
		return (maxX - minX) * (maxY - minY);
	}

	public static Vector getViews() {
		return views;
	}

	public static int getViewCount() {
		int n = 0;
		for (int i = 0; i < views.size(); i++) {
			if (!((String) ((Hashtable) views.elementAt(i)).get("name")).startsWith("background")) n++;
		}
		return n;
	}

	/** Display name of the current view. */
	public static String getView() {
		return view == null ? null : (String) view.get("display_name");
	}

	public static String getViewName() {
		return view == null ? null : (String) view.get("name");
	}

	/** Makes the view of that display name the current one. */
	public static void setView(String displayName) {
		selectView("display_name", displayName);
	}

	public static void setViewName(String name) {
		selectView("name", name);
	}

	private static void selectView(String key, String value) {
		for (int i = 0; i < views.size(); i++) {
			Hashtable v = (Hashtable) views.elementAt(i);
			if (v.get(key).equals(value)) {
				view = v;
				info = Boolean.TRUE.equals(v.get("info"));
			}
		}
	}

	public static void setLayers(Vector l) {
		layers = l;
	}

	public static String getLayerString() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < layers.size(); i++) {
			if (i > 0) s.append(",");
			s.append(layers.elementAt(i));
		}
		return s.toString();
	}

	public static void setBackground(String name) {
		background = name;
	}

	public static String getBackground() {
		return background;
	}

	public static boolean hasInfo() {
		return info;
	}

	public static void setInfo(boolean b) {
		info = b;
	}

	public static String getImageURL() {
		return imageURL;
	}

	public static void setImageURL(String url) {
		imageURL = url;
	}

	/** The server's image of the current range, view, layers and background, marking ids. */
	public static Image getImage(Component component, int w, int h, Vector ids) {
		StringBuffer idString = new StringBuffer();
		for (int i = 0; ids != null && i < ids.size(); i++) {
			if (i > 0) idString.append(",");
			idString.append(ids.elementAt(i));
		}
		// The values are path segments, so the address stays whole when the print URL holds it unencoded.
		imageURL = baseURL + "/geoshop/map/" + sessionQuery() + "/minx=" + minX + "/miny=" + minY + "/maxx=" + maxX
			+ "/maxy=" + maxY + "/width=" + w + "/height=" + h + "/view=" + encode(getViewName())
			+ "/layers=" + encode(getLayerString()) + "/background=" + encode(background) + "/ids=" + encode(idString.toString());
		try {
			Image image = component.getToolkit().createImage(new URL(imageURL));
			MediaTracker tracker = new MediaTracker(component);
			tracker.addImage(image, 0);
			tracker.waitForAll();
			return image;
		} catch (Exception e) {
			Log.error("getImage: " + e.toString());
			return null;
		}
	}

	/** Link of the first object of the class at the point, "" when there is none. */
	public static String getFirstLink(double x, double y, String oclass) {
		try {
			return (String) request("/geoshop/info?" + sessionQuery() + "&x=" + x + "&y=" + y + "&class=" + encode(oclass)
				+ "&layers=" + encode(getLayerString()) + "&area=" + getArea(), null);
		} catch (Exception e) {
			Log.error("getFirstLink: " + e.toString());
			return null;
		}
	}

	// ------------------------------------------------------------------ search

	public static Vector getQueries() {
		return queries;
	}

	public static int getQueryCount() {
		return queries.size();
	}

	public static String getQuery() {
		return query;
	}

	public static void setQuery(String displayName) {
		query = displayName;
	}

	/** Runs the current query: [x, y, id] when it has a zoomarea, else [x1, y1, x2, y2, id]. */
	public static Vector executeQuery(Hashtable values) {
		String name = null;
		for (int i = 0; i < queries.size(); i++) {
			Hashtable q = (Hashtable) queries.elementAt(i);
			if (q.get("display_name").equals(query)) name = (String) q.get("name");
		}
		StringBuffer s = new StringBuffer("/geoshop/query?" + sessionQuery() + "&query=" + encode(name));
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			String field = (String) e.nextElement();
			s.append("&f." + encode(field) + "=" + encode((String) values.get(field)));
		}
		try {
			return (Vector) request(s.toString(), null);
		} catch (Exception e) {
			Log.error("executeQuery: " + e.toString());
			return new Vector();
		}
	}

	// ------------------------------------------------------------------ products

	public static Vector getProducts() {
		return products;
	}

	public static int getProductCount() {
		return products.size();
	}

	public static IServerProduct getProduct() {
		return product;
	}

	/** Makes a fresh copy of the product of that display name current; null when unknown. */
	public static void setProduct(String displayName) {
		product = null;
		topics = new Vector();
		for (int i = 0; i < products.size(); i++) {
			IServerProduct p = (IServerProduct) products.elementAt(i);
			if (p.getDisplayName().equals(displayName)) {
				productDefinition = p.getParams();
				product = new IServerProduct(p.getName(), p.getDisplayName(), (Hashtable) p.getParams().clone(), p.getModels());
			}
		}
	}

	public static void setProductParam(String key, String value) {
		product.getParams().put(key, value);
	}

	public static String getProductParam(String key) {
		Object value = product.getParams().get(key);
		return value == null ? "" : value.toString();
	}

	/** Drops the user's selection_ values, keeping those the product itself defines. */
	public static void removeProductParamsSelection() {
		Hashtable params = product.getParams();
		for (Enumeration e = new Vector(params.keySet()).elements(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith("selection_") && !productDefinition.containsKey(key)) params.remove(key);
		}
	}

	public static void addTopic(String model, String topic) {
		String t = model + "." + topic;
		if (!topics.contains(t)) topics.addElement(t);
	}

	public static void removeTopic(String model, String topic) {
		topics.removeElement(model + "." + topic);
	}

	public static int countTopic() {
		return topics.size();
	}

	// ------------------------------------------------------------------ selection area

	private static void paintBox() {
		if (GeoPanel.geoCanvas != null && GeoPanel.geoCanvas.isShowing()) GeoPanel.geoCanvas.paintBox();
	}

	/** Sets how the area is drawn and puts the map into that drawing state. */
	public static void setBoxType(String type) {
		int state;
		if ("BOX".equals(type)) state = GeoPanel.SelectionBox1;
		else if ("POLYGON".equals(type)) state = GeoPanel.SelectionPolygon1;
		else if ("FORMATBOX".equals(type)) state = GeoPanel.SelectionFormatBox1;
		else return;
		if (MainDialog.geoPanel == null || !GeoPanel.geoCanvas.isShowing()) return;
		// The classic map panel has a tool for boxes only.
		if (Layout.isBehaviourClassic() && state != GeoPanel.SelectionBox1) return;
		if (state == GeoPanel.SelectionPolygon1) {
			paintBox();
			unsetBox();
		}
		MainDialog.geoPanel.setState(state);
	}

	/** True when the product selects its area by a format box. */
	public static boolean isBoxTypeFormatBox() {
		return "FORMATBOX".equals(productDefinition.get("selection_type"));
	}

	public static void setBoxFormat(String format) {
		setProductParam("selection_format", format);
	}

	public static void setBoxScale(String scale) {
		setProductParam("selection_scale", scale);
	}

	private static void setRectangle(double x1, double y1, double x2, double y2) {
		boxN = 0;
		setBoxPolygonVertex(x1, y1);
		setBoxPolygonVertex(x2, y1);
		setBoxPolygonVertex(x2, y2);
		setBoxPolygonVertex(x1, y2);
		setBoxPolygonVertex(x1, y1);
	}

	/** Resizes the box to w by h metres about its centre, or about the map's centre. */
	public static void setBoxSize(double w, double h) {
		boxWidth = w;
		boxHeight = h;
		double x = (minX + maxX) / 2, y = (minY + maxY) / 2;
		if (boxExists()) {
			x = (getBoxMinX() + getBoxMaxX()) / 2;
			y = (getBoxMinY() + getBoxMaxY()) / 2;
		}
		paintBox();
		setRectangle(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
		paintBox();
	}

	public static void setBox(double x1, double y1, double x2, double y2) {
		setRectangle(x1, y1, x2, y2);
	}

	/** Moves the box so that its centre lies at x, y. */
	public static void setBoxCenter(double x, double y) {
		if (!boxExists()) setRectangle(x - boxWidth / 2, y - boxHeight / 2, x + boxWidth / 2, y + boxHeight / 2);
		translateBox(x - (getBoxMinX() + getBoxMaxX()) / 2, y - (getBoxMinY() + getBoxMaxY()) / 2);
	}

	private static void translateBox(double dx, double dy) {
		for (int i = 0; i < boxN; i++) {
			boxX[i] += dx;
			boxY[i] += dy;
		}
	}

	public static void setBoxPolygonVertex(double x, double y) {
		if (boxN >= boxX.length) return;
		boxX[boxN] = x;
		boxY[boxN] = y;
		boxN++;
	}

	public static void moveBoxinit(double x, double y) {
		lastX = x;
		lastY = y;
	}

	public static void moveBox(double x, double y) {
		translateBox(x - lastX, y - lastY);
		lastX = x;
		lastY = y;
	}

	public static void rotateBoxinit(double x, double y) {
		rotateX = (getBoxMinX() + getBoxMaxX()) / 2;
		rotateY = (getBoxMinY() + getBoxMaxY()) / 2;
		rotateAngle = Math.atan2(y - rotateY, x - rotateX);
		rotateBoxX = (double[]) boxX.clone();
		rotateBoxY = (double[]) boxY.clone();
	}

	/** Turns the box about its centre by the angle swept since rotateBoxinit. */
	public static void rotateBox(double x, double y) {
		double a = Math.atan2(y - rotateY, x - rotateX) - rotateAngle;
		for (int i = 0; i < boxN; i++) {
			double dx = rotateBoxX[i] - rotateX, dy = rotateBoxY[i] - rotateY;
			boxX[i] = rotateX + dx * Math.cos(a) - dy * Math.sin(a);
			boxY[i] = rotateY + dx * Math.sin(a) + dy * Math.cos(a);
		}
	}

	public static void unsetBox() {
		boxN = 0;
	}

	public static boolean boxExists() {
		return boxN > 0;
	}

	public static double getBoxMinX() { return bound(boxX, -1); }
	public static double getBoxMinY() { return bound(boxY, -1); }
	public static double getBoxMaxX() { return bound(boxX, 1); }
	public static double getBoxMaxY() { return bound(boxY, 1); }

	private static double bound(double[] v, int sign) {
		double b = v[0];
		for (int i = 1; i < boxN; i++) {
			if (sign * v[i] > sign * b) b = v[i];
		}
		return b;
	}

	public static double getBoxArea() {
		return Util.getPolylineArea(boxX, boxY, boxN);
	}

	/** Steps to the first vertex, or to the next one; false past the last. */
	public static boolean getBoxPolygonVertexnext(boolean first) {
		if (first) boxVertex = 0;
		else boxVertex++;
		return boxVertex < boxN;
	}

	public static double getBoxPolygonVertexX() {
		return boxX[boxVertex];
	}

	public static double getBoxPolygonVertexY() {
		return boxY[boxVertex];
	}

	// ------------------------------------------------------------------ order

	public static IServerOrder getOrder() {
		return order;
	}

	/** [price (negative: not allowed), currency, text lines...] for the product and the area. */
	public static Vector calculatePrice() {
		try {
			return (Vector) request("/geoshop/price?" + sessionQuery() + "&product=" + encode(product.getName())
				+ "&area=" + getBoxArea(), null);
		} catch (Exception e) {
			Log.error("calculatePrice: " + e.toString());
			Vector v = new Vector();
			v.addElement(new Double(-1));
			v.addElement("");
			v.addElement(getString("priceDialog.errorPrice"));
			return v;
		}
	}

	/** Sends the order; returns the server's order number, negative when it is refused. */
	public static long sendOrder(boolean metaOrder) {
		Hashtable o = new Hashtable();
		o.put("product", product);
		o.put("topics", topics);
		o.put("order", order);
		o.put("meta", Boolean.valueOf(metaOrder));
		Vector polygon = new Vector();
		for (int i = 0; i < boxN; i++) polygon.addElement(new double[] { boxX[i], boxY[i] });
		o.put("polygon", polygon);
		try {
			return ((Long) request("/geoshop/order?" + sessionQuery(), o)).longValue();
		} catch (Exception e) {
			Log.error("sendOrder: " + e.toString());
			return -1;
		}
	}

	/** The datasets matching category, subcategory and keyword; empty values match all. */
	public static Vector searchDataset(String category, String subcategory, String keyword) {
		try {
			return (Vector) request("/geoshop/datasets?" + sessionQuery() + "&category=" + encode(category)
				+ "&subcategory=" + encode(subcategory) + "&keyword=" + encode(keyword), null);
		} catch (Exception e) {
			Log.error("searchDataset: " + e.toString());
			return new Vector();
		}
	}

	// ------------------------------------------------------------------ plot

	public static void setPlotBoxSize(double w, double h) {
		plotWidth = w;
		plotHeight = h;
	}

	/** Places the plot box with its centre at x, y. */
	public static void setPlotBox(double x, double y) {
		plotX = x;
		plotY = y;
		plotBox = true;
	}

	public static void unsetPlotBox() {
		plotBox = false;
	}

	public static boolean plotBoxExists() {
		return plotBox;
	}

	public static double getPlotBoxMinX() { return plotX - plotWidth / 2; }
	public static double getPlotBoxMinY() { return plotY - plotHeight / 2; }
	public static double getPlotBoxMaxX() { return plotX + plotWidth / 2; }
	public static double getPlotBoxMaxY() { return plotY + plotHeight / 2; }
}
