import ch.infogrips.util.ArgumentUtil;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

/**
 * 
 * Diese Klasse behandelt die Programmparameter und ruft den GeoShopClient auf.
 * Sie dient nur dazu den GeoShopClient als Applikation starten zu koennen
 *
 */
public class GeoShopClientF extends Frame implements WindowListener {
	public static final int DefaultWidth = 900;
	public static final int DefaultHeight = 600;
	
	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		Session.disconnect();
		System.exit(1);
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}

	public GeoShopClientF(String title) {
		super(title);		
	}

	public void init(int w, int h) {
		this.resize(w,h);
		GeoShopClient geoClient = new GeoShopClient();
		geoClient.init();
		geoClient.start();
		add("Center",geoClient);
		this.addWindowListener(this);
	}

	  /**
	   * Main method of GeoShopClientF
	   *
	   * @param args  The command line arguments
	   */
	  public static void main(String[] args)
	  {
	    // get arguments
	    Hashtable arguments = ArgumentUtil.getArguments(args);

	    // set proxy specified by arguments
	    ArgumentUtil.setProxy(arguments);
		Session.initParams(arguments);
	    // init GeoShop client application
	    GeoShopClientF clientF = new GeoShopClientF(GeoShopClient.Appli);
	    clientF.init(DefaultWidth,DefaultHeight);
	    clientF.show();
	  }
}
