/*
 * The stand-in shop server's plain data (see ShopServer): users, views, products, queries,
 * objects, datasets, plot layouts and documents, and the answers computed from them.
 */
import java.awt.Color;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import ch.infogrips.geoshop.server.IServerModel;
import ch.infogrips.geoshop.server.IServerOrder;
import ch.infogrips.geoshop.server.IServerProduct;

public class ShopData {

	static class User {
		String name, password;
		String[] privileges;
		Hashtable preferences = new Hashtable();
		String[] products;
		boolean meta, priceFunction;
		String plotLayout;
		IServerOrder order = new IServerOrder();
	}

	final LinkedHashMap<String, User> users = new LinkedHashMap<String, User>();
	final Vector<Hashtable> objects = new Vector<Hashtable>();
	final Vector<Hashtable> datasetList = new Vector<Hashtable>();
	final Hashtable<String, String> documents = new Hashtable<String, String>();
	final Hashtable<String, Color> backgroundColors = new Hashtable<String, Color>();
	final Hashtable<String, Color> layerColors = new Hashtable<String, Color>();
	final LinkedHashMap<String, IServerProduct> products = new LinkedHashMap<String, IServerProduct>();
	final Hashtable<String, double[]> priceRules = new Hashtable<String, double[]>();

	ShopData() {
		User u = user("anna", "anna1", "change_password,plot,measure,info,print", "up,lk,pg", 2599000, 1199000, 2603000, 1202000);
		u.priceFunction = true;
		address(u.order, "Anna Muster", "Bahnhofstrasse 1", "3011", "Bern", "031 123 45 67", "anna@example.com");
		u = user("bruno", "bruno1", "measure,info", "lk,pg", 2599000, 1199000, 2603000, 1202000);
		u.preferences.put("menu", "measure");
		address(u.order, "Bruno Beispiel", "Thunstrasse 10", "3074", "Muri", "031 765 43 21", "");
		u = user("carla", "carla1", "measure,info", "lk,pg", 2599000, 1199000, 2603000, 1202000);
		u.preferences.put("menu", "view");
		address(u.order, "Carla Probe", "Marktgasse 5", "3011", "Bern", "031 222 33 44", "carla@example.com");
		u = user("meta", "meta1", "plot,measure", "ds", 2599000, 1199000, 2603000, 1202000);
		u.meta = true;
		u.plotLayout = "/plot/meta.opt";
		address(u.order, "Meta Kunde", "Bundesgasse 3", "3003", "Bern", "031 000 00 00", "");
		u = user("dora", "dora1", "info", "ds", 2599000, 1199000, 2603000, 1202000);
		u.meta = true;
		address(u.order, "Dora Daten", "Bundesgasse 3", "3003", "Bern", "031 000 00 01", "dora@example.com");

		backgroundColors.put("ortho", new Color(200, 228, 196));
		backgroundColors.put("relief", new Color(232, 216, 190));
		backgroundColors.put("grau", new Color(215, 215, 215));
		layerColors.put("gebaeude", Color.darkGray);
		layerColors.put("strassen", new Color(150, 90, 20));
		layerColors.put("gewaesser", Color.blue);
		layerColors.put("hausnummern", Color.black);
		layerColors.put("parzellen", new Color(0, 130, 0));
		layerColors.put("uebersicht", Color.magenta);
		layerColors.put("wasser", new Color(0, 90, 255));
		layerColors.put("gas", Color.orange);

		object("1", "address", "hausnummern", 2600500, 1200300, 0, 0, "/geoshop/object.html?id=1", "gemeinde", "Bern", "strasse", "Bahnhofstrasse", "nummer", "1");
		object("2", "address", "hausnummern", 2600800, 1199800, 0, 0, "/geoshop/object.html?id=2", "gemeinde", "Bern", "strasse", "Bundesgasse", "nummer", "3");
		object("3", "address", "hausnummern", 2599500, 1199300, 0, 0, "/geoshop/object.html?id=3", "gemeinde", "Köniz", "strasse", "Schlossstrasse", "nummer", "5");
		object("4", "address", "hausnummern", 2602500, 1201500, 0, 0, "/geoshop/object.html?id=4&user=%25user%25", "gemeinde", "Muri", "strasse", "Thunstrasse", "nummer", "10");
		object("11", "parcel", "parzellen", 2600400, 1200200, 2600600, 1200400, "/geoshop/object.html?id=11", "gemeinde", "Bern", "parzelle", "1234");
		object("12", "parcel", "parzellen", 2599300, 1199100, 2599700, 1199500, "/geoshop/object.html?id=12", "gemeinde", "Köniz", "parzelle", "77");
		object("21", "building", "gebaeude", 2600450, 1200250, 2600550, 1200350, "/geoshop/object.html?id=21");
		object("22", "building", "gebaeude", 2601500, 1200900, 2601700, 1201050, "/geoshop/object.html?id=22");
		object("31", "street", "strassen", 2599200, 1200600, 2602800, 1200620, "/geoshop/object.html?id=31");
		object("32", "water", "gewaesser", 2601000, 1199100, 2601080, 1201900, "/geoshop/object.html?id=32");
		object("41", "pipe", "wasser", 2600000, 1200000, 2601000, 1200010, "/geoshop/object.html?id=41");
		object("42", "pipe", "gas", 2600000, 1200500, 2602000, 1200510, "/geoshop/object.html?id=42");
		object("51", "region", "uebersicht", 2590000, 1190000, 2610000, 1210000, "/geoshop/object.html?id=51");

		dataset("Vermessung", "Fixpunkte", "Lagefixpunkte LFP3 der Gemeinde Bern", "/geoshop/docs/lfp.html", "2004-03-01", "FP", "lfp_bern.itf", "fixpunkte", 2600000, 1199500, 2601500, 1200800);
		dataset("Vermessung", "Fixpunkte", "Höhenfixpunkte HFP3 der Gemeinde Köniz", "/geoshop/docs/hfp.html", "2003-11-15", "FP", "hfp_koeniz.itf", "fixpunkte", 2599100, 1199100, 2600000, 1199900);
		dataset("Vermessung", "Grenzen", "Gemeindegrenzen Region Bern", null, "", "GG", "grenzen.itf", "grenzen", 2599000, 1199000, 2603000, 1202000);
		dataset("Leitungen", "Wasser", "Wasserleitungen Netz Bern Ost", "/geoshop/docs/wasser.html", "2004-01-20", "LK", "wasser_ost.dxf", "wasser", 2601000, 1200000, 2602800, 1201800);

		documents.put("/geoshop/help.html", "<html><body><h1>GeoShop Hilfe</h1><p>Zoomen, Suchen, Messen, Bestellen.</p></body></html>");
		documents.put("/geoshop/docs/up_info.html", "<html><body><h1>Übersichtsplan</h1><p>Plan 1:5000 mit Gebäuden und Strassen.</p></body></html>");
		documents.put("/geoshop/docs/lk_info.html", "<html><body><h1>Leitungskataster</h1><p>Wasser- und Gasleitungen.</p></body></html>");
		documents.put("/geoshop/docs/pg_info.html", "<html><body><h1>Plan für das Grundbuch</h1></body></html>");
		documents.put("/geoshop/docs/format.html", "<html><body><h1>Formate</h1><p>A4 210x297 mm, A3 297x420 mm.</p></body></html>");
		documents.put("/geoshop/docs/scale.html", "<html><body><h1>Massstäbe</h1><p>1:500 bis 1:2000.</p></body></html>");
		documents.put("/geoshop/docs/policy.html", "<html><body><h1>Policy</h1><p>Daten nur für den eigenen Gebrauch.</p></body></html>");
		documents.put("/geoshop/docs/nb_up.txt", "Nutzungsbestimmungen Übersichtsplan\r\n\r\nDie Daten dürfen nur\r\nintern verwendet werden.\r\n");
		documents.put("/geoshop/docs/nb_lk.html", "<html><body><h1>Nutzungsbestimmungen Leitungskataster</h1><p>Keine Weitergabe.</p></body></html>");
		documents.put("/geoshop/docs/lfp.html", "<html><body><h1>Lagefixpunkte</h1></body></html>");
		documents.put("/geoshop/docs/hfp.html", "<html><body><h1>Höhenfixpunkte</h1></body></html>");
		documents.put("/geoshop/docs/wasser.html", "<html><body><h1>Wasserleitungen</h1></body></html>");

		Hashtable p = new Hashtable();
		p.put("selection_type", "BOX");
		p.put("selection_options", vector("CHOICE:Datenformat *,DXF,ITF", "TEXTFIELD:Projekt"));
		p.put("topics_preselected_fixed", "UP:Gebaeude");
		p.put("topics_preselected_choice", "UP:Strassen");
		p.put("topics_choice_dependence", vector("UP:Strassen,Hausnummern"));
		p.put("product_trailer", vector("Lieferung innert 2 Tagen.", "Preise inkl. MWST."));
		p.put("info_product", "/geoshop/docs/up_info.html");
		p.put("info_policy", "/geoshop/docs/policy.html");
		p.put("info_nutzungsbestimmungen", "/geoshop/docs/nb_up.txt");
		p.put("order_la_options", vector("CHOICE:Lieferart *,E-Mail,Post", "TEXTFIELD:Referenz"));
		p.put("order_ra_option", "ON");
		Vector models = new Vector();
		models.addElement(new IServerModel("UP", "Übersichtsplan", vector("Gebaeude", "Strassen", "Hausnummern", "Gewaesser")));
		product("up", "Übersichtsplan", p, models, 100, 20, 5e6);

		p = new Hashtable();
		p.put("selection_type", "POLYGON");
		p.put("selection_option0", "CHOICE:Koordinatensystem,LV95,LV03");
		p.put("selection_option2", "TEXTFIELD:Auftrag *");
		p.put("topics_display", vector("text:Wählen Sie die Netze", "topic:Netz:Wasser;LK:Wasser_Leitung,Wasser_Schacht",
			"Netz:Gas;LK:Gas_Leitung", "topic:Netz:Elektro;LK:Elektro_Kabel"));
		p.put("topics_preselected_choice", "Netz:Wasser");
		p.put("info_product", "/geoshop/docs/lk_info.html");
		p.put("info_policy", "/geoshop/docs/policy.html");
		p.put("info_nutzungsbestimmungen", "/geoshop/docs/nb_lk.html");
		p.put("order_la_option0", "CHOICE:Datenträger,E-Mail,CD");
		p.put("order_la_option1", "TEXTFIELD:Kostenstelle *");
		product("lk", "Leitungskataster", p, new Vector(), 50, 40, 2e6);

		p = new Hashtable();
		p.put("selection_type", "FORMATBOX");
		p.put("selection_formats", "A4,1:500,1:1000;A3,1:500,1:1000,1:2000");
		p.put("info_format", "/geoshop/docs/format.html");
		p.put("info_scale", "/geoshop/docs/scale.html");
		p.put("info_product", "/geoshop/docs/pg_info.html");
		product("pg", "Plan für das Grundbuch", p, new Vector(), 80, 0, 1e7);

		p = new Hashtable();
		p.put("info_product", "/geoshop/docs/lfp.html");
		product("ds", "Datensätze (Interlis)", p, new Vector(), 0, 0, 0);
	}

	private static Vector vector(String... s) {
		Vector v = new Vector();
		for (String e : s) v.addElement(e);
		return v;
	}

	private static void address(IServerOrder o, String name, String adr, String zip, String city, String tel, String email) {
		o.setName1(name);
		o.setAdr1(adr);
		o.setZIP(zip);
		o.setCity(city);
		o.setCountry("CH");
		o.setTel(tel);
		o.setEMail(email);
	}

	private User user(String name, String password, String privileges, String products, double x1, double y1, double x2, double y2) {
		User u = new User();
		u.name = name;
		u.password = password;
		u.privileges = privileges.split(",");
		u.products = products.split(",");
		u.preferences.put("range.minX", Double.valueOf(x1));
		u.preferences.put("range.minY", Double.valueOf(y1));
		u.preferences.put("range.maxX", Double.valueOf(x2));
		u.preferences.put("range.maxY", Double.valueOf(y2));
		users.put(name, u);
		return u;
	}

	private void object(String id, String cls, String layer, double x1, double y1, double x2, double y2, String link, String... attributes) {
		Hashtable o = new Hashtable();
		o.put("id", id);
		o.put("class", cls);
		o.put("layer", layer);
		o.put("x1", Double.valueOf(x1));
		o.put("y1", Double.valueOf(y1));
		o.put("x2", Double.valueOf(x2 == 0 ? x1 : x2));
		o.put("y2", Double.valueOf(y2 == 0 ? y1 : y2));
		o.put("link", link);
		for (int i = 0; i < attributes.length; i += 2) o.put(attributes[i], attributes[i + 1]);
		objects.addElement(o);
	}

	private void dataset(String category, String subcategory, String description, String url, String lastChange,
		String model, String file, String layer, double x1, double y1, double x2, double y2) {
		Hashtable d = new Hashtable();
		d.put("category", category);
		d.put("subcategory", subcategory);
		d.put("description", description);
		if (url != null) d.put("url", url);
		d.put("last_change", lastChange);
		d.put("modelname", model);
		d.put("filename", file);
		d.put("layer", layer);
		d.put("extent", new double[] { x1, y1, x2, y2 });
		datasetList.addElement(d);
	}

	private void product(String name, String displayName, Hashtable params, Vector models, double base, double perHectare, double maxArea) {
		products.put(name, new IServerProduct(name, displayName, params, models));
		priceRules.put(name, new double[] { base, perHectare, maxArea });
	}

	private static Hashtable layer(String name, String displayName, String state, double minRange, double maxRange) {
		Hashtable l = new Hashtable();
		l.put("name", name);
		l.put("display_name", displayName);
		l.put("state", state);
		if (minRange > 0) l.put("min_range", Double.valueOf(minRange));
		if (maxRange > 0) l.put("max_range", Double.valueOf(maxRange));
		return l;
	}

	private static Hashtable view(String name, String displayName, boolean info, Hashtable... layers) {
		Hashtable v = new Hashtable();
		v.put("name", name);
		v.put("display_name", displayName);
		v.put("info", Boolean.valueOf(info));
		Vector l = new Vector();
		for (Hashtable h : layers) l.addElement(h);
		v.put("layers", l);
		return v;
	}

	private static Hashtable field(String name, String displayName, Vector values, int visible, String dependsOn) {
		Hashtable f = new Hashtable();
		f.put("name", name);
		f.put("display_name", displayName);
		if (values != null) f.put("values", values);
		if (visible > 0) f.put("visible_values", Integer.valueOf(visible));
		if (dependsOn != null) f.put("depends_on", dependsOn);
		return f;
	}

	private static Hashtable query(String name, String displayName, String view, String background, double zoomarea, Hashtable... fields) {
		Hashtable q = new Hashtable();
		q.put("name", name);
		q.put("display_name", displayName);
		if (view != null) q.put("view", view);
		if (background != null) q.put("background", background);
		if (zoomarea > 0) q.put("zoomarea", Double.valueOf(zoomarea));
		Vector f = new Vector();
		for (Hashtable h : fields) f.addElement(h);
		q.put("fields", f);
		return q;
	}

	/** What the client loads at login; made anew each time, so each session edits its own copy. */
	Hashtable configuration(User u) {
		Hashtable c = new Hashtable();
		c.put("privileges", vector(u.privileges));
		c.put("preferences", new Hashtable(u.preferences));
		Vector views = new Vector();
		views.addElement(view("base", "Basisplan", false,
			layer("gebaeude", "Gebäude", "on", 0, 0), layer("strassen", "Strassen", "on", 0, 0),
			layer("gewaesser", "Gewässer", "off", 0, 0), layer("hausnummern", "Hausnummern", "on", 0, 4e6),
			layer("parzellen", "Parzellen", "off", 0, 2e7), layer("grenzen", "Gemeindegrenzen", "always_on", 0, 0),
			layer("intern", "Intern", "always_off", 0, 0), layer("uebersicht", "Übersicht", "on", 2e7, 0)));
		views.addElement(view("lines", "Leitungen", true,
			layer("wasser", "Wasser", "on", 0, 0), layer("gas", "Gas", "off", 0, 0),
			layer("hausnummern", "Hausnummern", "always_on", 0, 0)));
		views.addElement(view("background", "Hintergrund", false,
			layer("ortho", "Orthofoto", "on", 0, 0), layer("relief", "Relief", "off", 0, 1e8),
			layer("grau", "Graustufen", "off", 0, 0), layer("alt", "Alte Karte", "always_off", 0, 0)));
		c.put("views", views);
		Vector p = new Vector();
		for (String name : u.products) p.addElement(products.get(name));
		c.put("products", p);
		Vector queries = new Vector();
		Vector towns = vector("Bern", "Köniz", "Muri");
		queries.addElement(query("address", "Adresse", null, null, 40000,
			field("gemeinde", "Gemeinde", towns, 0, null),
			field("strasse", "Strasse", vector("Bern,Bahnhofstrasse", "Bern,Bundesgasse", "Köniz,Schlossstrasse", "Muri,Thunstrasse"), 4, "gemeinde"),
			field("nummer", "Nummer", null, 0, null)));
		queries.addElement(query("parcel", "Parzelle", "base", "grau", 0,
			field("gemeinde", "Gemeinde", towns, 3, null), field("parzelle", "Parzelle", null, 0, null)));
		queries.addElement(query("xy", "Koordinate", null, null, 250000, field("x", "Rechtswert", null, 0, null), field("y", "Hochwert", null, 0, null)));
		c.put("queries", u.meta ? new Vector() : queries);
		c.put("order", u.order);
		c.put("measure_accuracy", Double.valueOf(0.01));
		c.put("legend_url", "/geoshop/legend.html");
		c.put("print_url", "/geoshop/print.html");
		if (u.plotLayout != null) c.put("plot_layout", u.plotLayout);
		c.put("meta", Boolean.valueOf(u.meta));
		c.put("price_function", Boolean.valueOf(u.priceFunction));
		return c;
	}

	/** The first object of the query's class whose attributes equal every value typed. */
	Vector query(String name, Hashtable<String, String> request) {
		Vector result = new Vector();
		String cls = "address".equals(name) ? "address" : "parcel".equals(name) ? "parcel" : null;
		boolean typed = false;
		for (String k : request.keySet()) typed |= k.startsWith("f.") && !request.get(k).trim().equals("");
		if (cls == null || !typed) return result;
		for (Hashtable o : objects) {
			if (!cls.equals(o.get("class"))) continue;
			boolean match = true;
			for (String k : request.keySet()) {
				if (!k.startsWith("f.")) continue;
				String v = request.get(k).trim();
				if (!v.equals("") && !v.equalsIgnoreCase((String) o.get(k.substring(2)))) match = false;
			}
			if (!match) continue;
			double x1 = (Double) o.get("x1"), y1 = (Double) o.get("y1"), x2 = (Double) o.get("x2"), y2 = (Double) o.get("y2");
			if (cls.equals("address")) {
				result.addElement(Double.valueOf(x1));
				result.addElement(Double.valueOf(y1));
			} else {
				result.addElement(Double.valueOf(x1));
				result.addElement(Double.valueOf(y1));
				result.addElement(Double.valueOf(x2));
				result.addElement(Double.valueOf(y2));
			}
			result.addElement(o.get("id"));
			return result;
		}
		return result;
	}

	/** Link of the first object of the class within tolerance of the point; "" when none. */
	String firstLink(double x, double y, String cls, double tolerance) {
		for (Hashtable o : objects) {
			if (cls != null && !cls.equals("*") && !cls.equals(o.get("class"))) continue;
			if ("region".equals(o.get("class"))) continue;
			if (x >= (Double) o.get("x1") - tolerance && x <= (Double) o.get("x2") + tolerance
				&& y >= (Double) o.get("y1") - tolerance && y <= (Double) o.get("y2") + tolerance) return (String) o.get("link");
		}
		return "";
	}

	String describe(String id) {
		for (Hashtable o : objects) {
			if (o.get("id").equals(id)) return "<p>Klasse " + o.get("class") + ", Ebene " + o.get("layer") + "</p>";
		}
		return "<p>unbekannt</p>";
	}

	/** Base price plus a price per hectare; an area over the product's maximum is an error. */
	Vector price(String product, double area) {
		Vector v = new Vector();
		double[] rule = priceRules.get(product);
		if (rule == null || area > rule[2] || area <= 0) {
			v.addElement(Double.valueOf(-1));
			v.addElement("CHF");
			v.addElement("error in price function");
			v.addElement(rule == null ? "Produkt unbekannt" : area <= 0 ? "keine Fläche" : "Fläche grösser als " + (long) rule[2] + " m2");
			return v;
		}
		double price = Math.round((rule[0] + rule[1] * area / 10000) * 100) / 100.0;
		v.addElement(Double.valueOf(price));
		v.addElement("CHF");
		v.addElement("Produkt: " + products.get(product).getDisplayName());
		v.addElement("Fläche:  " + Math.round(area) + " m2");
		v.addElement("Preis:   CHF " + String.format("%.2f", price));
		return v;
	}

	/** The datasets of the category and subcategory whose description holds the keyword. */
	Vector datasets(String category, String subcategory, String keyword) {
		Vector v = new Vector();
		for (Hashtable d : datasetList) {
			if (category != null && !category.equals("") && !category.equals(d.get("category"))) continue;
			if (subcategory != null && !subcategory.equals("") && !subcategory.equals(d.get("subcategory"))) continue;
			if (keyword != null && !((String) d.get("description")).toLowerCase().contains(keyword.trim().toLowerCase())) continue;
			Hashtable copy = new Hashtable(d);
			copy.remove("extent");
			v.addElement(copy);
		}
		return v;
	}

	Hashtable dataset(String layer, String filename) {
		for (Hashtable d : datasetList) {
			String f = (String) d.get("filename");
			if (d.get("layer").equals(layer) && f.substring(0, f.length() - 4).equals(filename)) return d;
		}
		return null;
	}

	Vector plotLayouts(boolean meta) {
		Vector v = new Vector();
		Hashtable l = new Hashtable();
		l.put("display_name", "A4 hoch");
		l.put("plot_url", "a4h.png");
		l.put("width", Double.valueOf(190));
		l.put("height", Double.valueOf(277));
		l.put("titel", "GeoShop");
		v.addElement(l);
		l = new Hashtable();
		l.put("display_name", "A3 quer");
		l.put("plot_url", "a3q.png");
		l.put("width", Double.valueOf(400));
		l.put("height", Double.valueOf(277));
		l.put("scales", meta ? "1:1000,1:5000" : "1:500,1:1000,1:2000");
		v.addElement(l);
		return v;
	}
}
