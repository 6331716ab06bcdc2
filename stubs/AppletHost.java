/*
 * Stand-in for the web browser with a Java plug-in that hosts the applet (no machine has one).
 * It loads GeoShopClient in a Frame, hands it its <param>s from name=value arguments, prints each
 * showDocument call as "showDocument TARGET URL", and calls stop and destroy when the window closes.
 *
 * Start: java -cp target/classes AppletHost server=localhost:PORT [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletHost implements AppletStub, AppletContext {

	private final Hashtable<String, String> params = new Hashtable<String, String>();
	private final Applet applet;
	/** Every document shown, as "TARGET URL". */
	public final Vector<String> shown = new Vector<String>();

	public AppletHost(Applet applet, String[] args) {
		this.applet = applet;
		for (String a : args) {
			int p = a.indexOf('=');
			if (p > 0) params.put(a.substring(0, p).toLowerCase(), a.substring(p + 1));
		}
		applet.setStub(this);
	}

	public static void main(String[] args) {
		Frame frame = new Frame("GeoShop");
		AppletHost host = new AppletHost(new GeoShopClient(), args);
		frame.add("Center", host.applet);
		frame.setSize(900, 650);
		host.applet.init();
		host.applet.start();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.applet.stop();
				host.applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
	}

	public String getParameter(String name) { return params.get(name.toLowerCase()); }
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return getCodeBase(); }
	public URL getCodeBase() {
		try {
			return new URL("http://" + params.getOrDefault("server", "localhost") + "/");
		} catch (Exception e) {
			return null;
		}
	}
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	public void showDocument(URL url, String target) {
		shown.addElement(target + " " + url);
		System.out.println("showDocument " + target + " " + url);
	}
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return applet.getToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }
	public void showStatus(String status) { System.out.println("status " + status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
