/*
 * Applet that hosts the client: init loads the parameters into Session and sets up Layout, then
 * builds a ShopDialog and fills the applet with it. destroy logs out through MainDialog, and start
 * and stop do nothing.
 */
import java.applet.Applet;
import java.awt.BorderLayout;

/**
 * Dies ist die Hauptklasse des GeoShop Client
 *
 */
public class GeoShopClient extends Applet 
{
  public static final String Appli = "GeoShop Client Version 2.6d";
  public static final String Copyright = "(c) ExampleCorp, 1998-2004";

  
  public void destroy()
  {
    MainDialog.logout();
  }


  public String getAppletInfo()
  {
    return "Name: ExampleCorp GeoShop Client\r\nAuthor: Author One, Author Two, Author Three, Author Four";
  }


  public void init()
  {
    setLayout( new BorderLayout() );
    Log.debug(Appli);
    Log.debug("Initializing GeoShopApplet");
    Session.initParams(this);
    Layout.init();
    ShopDialog shopDialog = new ShopDialog(); // erzeugen eines shopDialog
    shopDialog.init();
    this.add("Center",shopDialog);
    Log.debug("Initializing GeoShopApplet Done");
  }


  public void start()
  {
  }


  public void stop()
  {
  }
}
