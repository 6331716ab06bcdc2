/*
 * Stand-in for the shop server, another program that can't be had. It keeps users, views,
 * products, queries, objects, datasets and plot layouts as plain data (ShopData) and computes each
 * answer from the request; the map and plot images come from a plain stand-in renderer. Data
 * answers are objects written with Java's object streams; an unknown or ended session gets 403.
 *
 * Start: java -cp target/classes ShopServer PORT
 *
 * Endpoints:
 *   GET  /geoshop/login?user=&password=            configuration Hashtable, 403 when refused
 *   GET  /geoshop/logout?session=                   Boolean, ends the session
 *   GET  /geoshop/password?session=&password=       Boolean, false when refused (under 5 chars)
 *   GET  /geoshop/map/session=/minx=/miny=/maxx=/maxy=/width=/height=/view=/layers=/background=/ids=
 *                                                   PNG of the range (values as path segments)
 *   GET  /geoshop/query?session=&query=&f.FIELD=    Vector [x, y, id] or [x1, y1, x2, y2, id], empty
 *   GET  /geoshop/info?session=&x=&y=&class=&area=  String link of the first object there, ""
 *   GET  /geoshop/price?session=&product=&area=     Vector [price, currency, text lines...]
 *   POST /geoshop/order?session=  (Hashtable)       Long order number, -1 for a bad e-mail address
 *   GET  /geoshop/datasets?session=&category=&subcategory=&keyword=   Vector of datasets
 *   GET  /geoshop/legend.html?view=&layers=&zoomarea=   legend page
 *   GET  /geoshop/print.html?image=&view=&layers=&min=&max=   print page
 *   GET  /geoshop/help.html, /geoshop/docs/FILE, /geoshop/object.html?id=   documents
 *   GET  /plot/layout.opt, /plot/meta.opt           serialized Vector of plot layouts
 *   GET  /plot/PLOT_URL?view=&layers=&scale=&min=&max=&width=&height=&sessionid=   PNG of the plot
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import ch.infogrips.geoshop.server.IServerOrder;
import ch.infogrips.geoshop.server.IServerProduct;

public class ShopServer {

	/** Every order taken, in order: Hashtables nr, user, product, params, topics, polygon, order, files, meta. */
	public final List<Hashtable> orders = new ArrayList<Hashtable>();
	private final ShopData data = new ShopData();
	private final Hashtable<String, String> sessions = new Hashtable<String, String>();
	private HttpServer http;
	private long nextOrder = 1001;
	private int nextSession = 1;

	public static void main(String[] args) throws Exception {
		ShopServer server = new ShopServer();
		server.start(Integer.parseInt(args[0]));
		System.out.println("ShopServer listening on port " + server.port());
	}

	public void start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public boolean hasSession(String id) {
		return sessions.containsKey(id);
	}

	private static Hashtable<String, String> query(String q) throws Exception {
		Hashtable<String, String> h = new Hashtable<String, String>();
		if (q == null) return h;
		for (String pair : q.split("&")) {
			int p = pair.indexOf('=');
			if (p > 0) h.put(URLDecoder.decode(pair.substring(0, p), "UTF-8"), URLDecoder.decode(pair.substring(p + 1), "UTF-8"));
		}
		return h;
	}

	private static double num(Hashtable<String, String> q, String key) {
		try {
			return Double.parseDouble(q.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	private void handle(HttpExchange x) {
		try {
			String path = x.getRequestURI().getPath();
			Hashtable<String, String> q = query(x.getRequestURI().getRawQuery());
			if (path.startsWith("/geoshop/map/")) {
				q = query(x.getRequestURI().getRawPath().substring(13).replace('/', '&'));
				path = "/geoshop/map";
			}
			String user = sessions.get(q.containsKey("session") ? q.get("session") : "");
			if (path.equals("/geoshop/login")) {
				ShopData.User u = data.users.get(q.get("user"));
				if (u == null || !u.password.equals(q.get("password"))) {
					send(x, 403, "text/plain", "refused".getBytes());
					return;
				}
				String id = "S" + (nextSession++) + "-" + (int) (Math.random() * 100000);
				sessions.put(id, u.name);
				Hashtable config = data.configuration(u);
				config.put("session", id);
				object(x, config);
			} else if (path.startsWith("/geoshop/docs/") || path.equals("/geoshop/help.html") || path.startsWith("/plot/")
				|| path.equals("/geoshop/object.html") || path.equals("/geoshop/legend.html") || path.equals("/geoshop/print.html")) {
				document(x, path, q);
			} else if (user == null) {
				send(x, 403, "text/plain", "no session".getBytes());
			} else if (path.equals("/geoshop/logout")) {
				sessions.remove(q.get("session"));
				object(x, Boolean.TRUE);
			} else if (path.equals("/geoshop/password")) {
				String pw = q.get("password");
				boolean ok = pw != null && pw.length() >= 5;
				if (ok) data.users.get(user).password = pw;
				object(x, Boolean.valueOf(ok));
			} else if (path.equals("/geoshop/map")) {
				Renderer r = new Renderer(num(q, "minx"), num(q, "miny"), num(q, "maxx"), num(q, "maxy"),
					(int) num(q, "width"), (int) num(q, "height"), data);
				r.draw(q.get("view"), q.get("layers"), q.get("background"), q.get("ids"));
				send(x, 200, "image/png", r.png());
			} else if (path.equals("/geoshop/query")) {
				object(x, data.query(q.get("query"), q));
			} else if (path.equals("/geoshop/info")) {
				object(x, data.firstLink(num(q, "x"), num(q, "y"), q.get("class"), Math.sqrt(num(q, "area")) / 50));
			} else if (path.equals("/geoshop/price")) {
				object(x, data.price(q.get("product"), num(q, "area")));
			} else if (path.equals("/geoshop/order")) {
				Hashtable o = (Hashtable) new ObjectInputStream(x.getRequestBody()).readObject();
				object(x, Long.valueOf(order(user, o)));
			} else if (path.equals("/geoshop/datasets")) {
				object(x, data.datasets(q.get("category"), q.get("subcategory"), q.get("keyword")));
			} else {
				send(x, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(x, 500, "text/plain", e.toString().getBytes());
			} catch (Exception e2) {
				x.close();
			}
		}
	}

	/** Records the order and returns its number; -1 when the e-mail address is not one. */
	private synchronized long order(String user, Hashtable o) {
		IServerOrder address = (IServerOrder) o.get("order");
		String email = address.getEMail() == null ? "" : address.getEMail().trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return -1;
		IServerProduct p = (IServerProduct) o.get("product");
		Hashtable record = new Hashtable();
		record.put("nr", Long.valueOf(nextOrder++));
		record.put("user", user);
		record.put("product", p.getName());
		record.put("params", p.getParams());
		record.put("topics", o.get("topics"));
		record.put("polygon", o.get("polygon"));
		record.put("order", address);
		record.put("meta", o.get("meta"));
		if (p.getFiles() != null) record.put("files", p.getFiles());
		orders.add(record);
		StringBuffer s = new StringBuffer("ORDER " + record.get("nr") + " user=" + user + " product=" + p.getName()
			+ " email=" + email + " topics=" + o.get("topics") + " files=" + p.getFiles() + " polygon=");
		for (Object v : (Vector) o.get("polygon")) s.append(((double[]) v)[0] + "/" + ((double[]) v)[1] + " ");
		s.append("params=" + p.getParams());
		System.out.println(s);
		return ((Long) record.get("nr")).longValue();
	}

	private void document(HttpExchange x, String path, Hashtable<String, String> q) throws Exception {
		if (path.equals("/plot/layout.opt") || path.equals("/plot/meta.opt")) {
			object(x, data.plotLayouts(path.equals("/plot/meta.opt")));
			return;
		}
		if (path.startsWith("/plot/")) {
			String[] min = q.getOrDefault("min", "0/0").split("/"), max = q.getOrDefault("max", "0/0").split("/");
			int w = (int) (num(q, "width") * 2), h = (int) (num(q, "height") * 2);
			Renderer r = new Renderer(Double.parseDouble(min[0]), Double.parseDouble(min[1]), Double.parseDouble(max[0]),
				Double.parseDouble(max[1]), w, h, data);
			r.draw(q.get("view"), q.get("layers"), null, null);
			r.caption("Plot " + path.substring(6) + "  1:" + q.get("scale") + "  " + q.getOrDefault("titel", ""));
			send(x, 200, "image/png", r.png());
			return;
		}
		String text;
		if (path.equals("/geoshop/legend.html")) {
			text = "<html><body><h1>Legende " + q.get("view") + "</h1><ul>";
			for (String l : q.getOrDefault("layers", "").split(",")) text += "<li>" + l + "</li>";
			text += "</ul>Zoombereich " + q.get("zoomarea") + " m2</body></html>";
		} else if (path.equals("/geoshop/print.html")) {
			text = "<html><body><h1>Druck " + q.get("view") + "</h1><p>Ebenen " + q.get("layers") + "</p><p>Bereich "
				+ q.get("min") + " - " + q.get("max") + "</p><img src=\"" + q.get("image") + "\"></body></html>";
		} else if (path.equals("/geoshop/object.html")) {
			text = "<html><body><h1>Objekt " + q.get("id") + "</h1>" + data.describe(q.get("id")) + "</body></html>";
		} else {
			text = data.documents.get(path);
		}
		if (text == null) {
			send(x, 404, "text/plain", "not found".getBytes());
			return;
		}
		send(x, 200, path.endsWith(".txt") ? "text/plain; charset=ISO-8859-1" : "text/html; charset=ISO-8859-1", text.getBytes("ISO-8859-1"));
	}

	private static void object(HttpExchange x, Object o) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(b);
		out.writeObject(o);
		out.close();
		send(x, 200, "application/x-java-serialized-object", b.toByteArray());
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws Exception {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		OutputStream out = x.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The plain stand-in renderer: background colour, grid, the objects of the layers, marked ids. */
	static class Renderer {
		final double minx, miny, maxx, maxy;
		final int w, h;
		final ShopData data;
		final BufferedImage image;
		final Graphics2D g;

		Renderer(double minx, double miny, double maxx, double maxy, int w, int h, ShopData data) {
			this.minx = minx;
			this.miny = miny;
			this.maxx = maxx > minx ? maxx : minx + 1;
			this.maxy = maxy > miny ? maxy : miny + 1;
			this.w = Math.max(1, Math.min(w, 4000));
			this.h = Math.max(1, Math.min(h, 4000));
			this.data = data;
			image = new BufferedImage(this.w, this.h, BufferedImage.TYPE_INT_RGB);
			g = image.createGraphics();
			g.setFont(new Font("SansSerif", Font.PLAIN, 11));
		}

		int sx(double x) { return (int) ((x - minx) / (maxx - minx) * w); }
		int sy(double y) { return (int) ((maxy - y) / (maxy - miny) * h); }

		void draw(String view, String layers, String background, String ids) {
			Color bg = data.backgroundColors.get(background == null ? "" : background);
			g.setColor(bg == null ? Color.white : bg);
			g.fillRect(0, 0, w, h);
			double step = Math.pow(10, Math.floor(Math.log10((maxx - minx) / 2)));
			g.setColor(new Color(170, 170, 170));
			for (double gx = Math.ceil(minx / step) * step; gx < maxx; gx += step) {
				g.drawLine(sx(gx), 0, sx(gx), h);
				g.drawString(String.valueOf((long) gx), sx(gx) + 2, h - 4);
			}
			for (double gy = Math.ceil(miny / step) * step; gy < maxy; gy += step) {
				g.drawLine(0, sy(gy), w, sy(gy));
				g.drawString(String.valueOf((long) gy), 2, sy(gy) - 2);
			}
			List<String> shown = new ArrayList<String>();
			if (layers != null && !layers.equals("")) for (String l : layers.split(",")) shown.add(l);
			List<String> marked = new ArrayList<String>();
			if (ids != null && !ids.equals("")) for (String id : ids.split(",")) marked.add(id);
			g.setStroke(new BasicStroke(2));
			for (Hashtable o : data.objects) {
				String layer = (String) o.get("layer");
				boolean mark = marked.contains(o.get("id"));
				if (!shown.contains(layer) && !mark) continue;
				int x1 = sx((Double) o.get("x1")), y1 = sy((Double) o.get("y2"));
				int x2 = sx((Double) o.get("x2")), y2 = sy((Double) o.get("y1"));
				Color c = data.layerColors.get(layer);
				g.setColor(c == null ? Color.darkGray : c);
				if (x2 - x1 < 4) g.fillRect(x1 - 3, y1 - 3, 7, 7);
				else g.drawRect(x1, y1, x2 - x1, y2 - y1);
				if (mark) {
					g.setColor(Color.red);
					g.drawOval((x1 + x2) / 2 - 12, (y1 + y2) / 2 - 12, 24, 24);
					g.drawString("" + o.get("id"), x2 + 8, y1);
				}
			}
			for (String l : shown) {
				int p = l.indexOf(':');
				if (p < 0) continue;
				Hashtable d = data.dataset(l.substring(0, p), l.substring(p + 1));
				if (d == null) continue;
				double[] e = (double[]) d.get("extent");
				g.setColor(new Color(160, 0, 160));
				g.drawRect(sx(e[0]), sy(e[3]), sx(e[2]) - sx(e[0]), sy(e[1]) - sy(e[3]));
				g.drawString((String) d.get("filename"), sx(e[0]) + 3, sy(e[3]) + 12);
			}
			g.setColor(Color.black);
			g.drawString("Ansicht: " + view + "   Hintergrund: " + background, 4, 14);
			g.drawString("Ebenen: " + layers, 4, 28);
			g.drawString((long) minx + " / " + (long) miny + "  -  " + (long) maxx + " / " + (long) maxy, 4, 42);
		}

		void caption(String text) {
			g.setColor(Color.black);
			g.drawRect(0, 0, w - 1, h - 1);
			g.drawString(text, 4, 56);
		}

		byte[] png() throws Exception {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(image, "png", b);
			return b.toByteArray();
		}
	}
}
