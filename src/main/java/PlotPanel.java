/*
 * Builds the plot menu: a paper format choice and a scale choice that together set the size of the
 * plot box on the map, plus command buttons to place that box and to request the plot. init loads
 * a serialized Vector of layout Hashtables from the server, fills the format choice from their
 * display_name entries and selects one. selectFormat copies the matching layout's plot_url, width
 * and height into fields, rebuilds the scale choice and calls selectScale, which resizes the
 * session plot box. plotFence later reads those same fields and the layout Hashtable to build the
 * plot request URL. init must run before any choice event, since opts is null until then.
 */
import ch.infogrips.io.SerialInputStream;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PlotPanel extends Panel implements Initiable
{
    private Panel title;
    private Panel panel;
    private Choice formatChoice;
    private Choice scaleChoice;
    private GridBagConstraints constraints1, constraints2;   
    private Button placeButton, plotButton;
   
    /**
     * Layout descriptions, one Hashtable per paper format, loaded by loadLayoutOptions; an empty
     * Vector after a failed load and null before init.
     */
    private Vector opts = null;
    private String ploturl = null;
    /**
     * Paper size of the selected layout; multiplied by scale it gives the plot box size set in
     * selectScale.
     */
    private double width = 1.0, height = 1.0; 
    /**
     * Scale denominator divided by 1000, e.g. 0.5 for the item 1:500; set only by selectScale.
     */
    private double scale = 1.0;
    /**
     * The layout Hashtable last visited by selectFormat's loop; its other keys are appended to the
     * plot URL and its scales entry feeds the scale choice.
     */
    private Hashtable plotkeys = null;
    /**
     * Used when a layout has no scales entry; each item needs two characters before its number,
     * since selectScale strips them.
     */
    private String scalesDefault = "1:200,1:250,1:500,1:1000,1:2000,1:5000,1:10000,1:25000,1:100000";
  
    public PlotPanel() {
        setLayout(new BorderLayout());
        // title
        title = new Panel(new FlowLayout(FlowLayout.LEFT));
        title.setBackground(Layout.ColorMenuTitleBackground);
        Label l = new Label("Plot erstellen");
        l.setFont(new Font(Session.getFont(), Font.BOLD,18));
        l.setForeground(Layout.ColorMenuTitleText);
        title.add(l);
        add("North",title);
       // main panel
        panel = new Panel(new GridBagLayout());
        constraints1 = new GridBagConstraints();
        constraints1.fill = GridBagConstraints.NONE;
        constraints1.gridwidth = GridBagConstraints.RELATIVE;
        constraints1.anchor = GridBagConstraints.EAST;
        constraints1.insets = new Insets(1, 5, 1, 5);
        
        constraints2 = new GridBagConstraints();
        constraints2.fill = GridBagConstraints.NONE;
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        constraints2.insets = new Insets(5, 5, 1, 5);
        
        Label formatLabel = new Label("Papierformat");
        formatLabel.setForeground(Layout.ColorMenuText);
        panel.add(formatLabel,constraints1);
        formatChoice = new Choice(); 
        formatChoice.setForeground(Layout.ColorMenuTextfieldForeground);
        formatChoice.setBackground(Layout.ColorMenuTextfieldBackground);
        panel.add(formatChoice,constraints2);   
        
        Label scaleLabel = new Label("Plotmassstab");
        scaleLabel.setForeground(Layout.ColorMenuText);
        panel.add(scaleLabel,constraints1);
        scaleChoice = new Choice(); 
        scaleChoice.setForeground(Layout.ColorMenuTextfieldForeground);
        scaleChoice.setBackground(Layout.ColorMenuTextfieldBackground);
        panel.add(scaleChoice,constraints2);       
                 
        add("Center",panel);      
     
             
    }
    
    /**
     * paintPlotBox is called once before and once after the change, the same call placeFence and
     * init make before unsetting the box, so the drawn box is handled before its size changes and
     * drawn again at the new size.
     */
    public boolean action(Event event, Object o) {
        if (event.target == formatChoice) {
            GeoPanel.geoCanvas.paintPlotBox();
            selectFormat();
            GeoPanel.geoCanvas.paintPlotBox();
            return true;
        } else if (event.target == scaleChoice) {
            GeoPanel.geoCanvas.paintPlotBox();
            selectScale();
            GeoPanel.geoCanvas.paintPlotBox();
            return true;                     
        } else if (event.target == placeButton) {
            placeFence();
            return true; 
        } else if (event.target == plotButton) {
            plotFence();
            return true;
          
        } else {
            return false;    
        }       
    }

    /**
     * Only delegates to the superclass, which passes the choice and button events on to action.
     */
    public boolean handleEvent(Event event) {
        switch(event.id) {
          default:
            return super.handleEvent(event);
        }
    } 
    
    /**
     * Swaps the main menu's command buttons for this panel's two, reloads the layouts from
     * Session.plotLayout relative to baseURL or else from baseURL/plot/layout.opt, refills the
     * format choice and resets the plot box. New Button objects are made on each call, and action
     * compares against the current ones.
     */
    public void init() {
      
         MainMenu.removeCommandButtons();
        
        placeButton = new Button("Rechteck plazieren");        
        placeButton.setBackground(Layout.ColorMenuButtonBackground);
        MainMenu.addCommandButton(placeButton);
        
        plotButton = new Button("Plot aufbereiten");
        plotButton.setBackground(Layout.ColorMenuButtonBackground);
        MainMenu.addCommandButton(plotButton);

        if (Session.plotLayout != null) {
            loadLayoutOptions(Session.baseURL + Session.plotLayout);
        } else {
            loadLayoutOptions(plotURL() + "/layout.opt");
        }        
        
        formatChoice.removeAll();
        for (int i=0; i<opts.size(); i++) {            
            Hashtable o = (Hashtable) opts.elementAt(i);
            formatChoice.addItem((String) o.get("display_name"));
        } 
        
        // Clears any existing box before selectFormat sets a new size from the first format.
        GeoPanel.geoCanvas.paintPlotBox();
        Session.unsetPlotBox();
        selectFormat();
        
 
        panel.validate();
        panel.doLayout(); 
    }
    
    /**
     * Reads one serialized object from the URL and casts it to the layout Vector; on any failure,
     * including a wrong type, the error is logged and opts becomes an empty Vector so init's loop
     * adds no formats. Returns whether the load succeeded; init ignores the result.
     */
    private boolean loadLayoutOptions(String url) {
        try {
            URL opturl = new URL(url);
          	InputStream stream = opturl.openStream();
            SerialInputStream serial = new SerialInputStream(stream);
            opts = (Vector) serial.read();
    		stream.close();   		
    		return true;
    	} catch (Exception ex) {
    	    Log.error("loadLayoutOptions(): " + ex.toString());
    	    opts = new Vector(0);
        }
      	return false;
    }
    
    /**
     * Removes the current box and puts the map panel into the state in which the user places the
     * plot rectangle.
     */
    private void placeFence() {  
        GeoPanel.geoCanvas.paintPlotBox();
        Session.unsetPlotBox();
        MainDialog.geoPanel.setState(GeoPanel.plotFence);
    }
    
    /**
     * Requests a plot only when a box exists, else shows a status message. The URL carries the
     * view, layers, scale times 1000 (0.5 gives scale=500), the box corners truncated to ints, the
     * paper size and a random number, then every other key of the selected layout except plot_url,
     * width, scales and height, and finally the session id.
     */
    private void plotFence() {
        if (!Session.plotBoxExists()) {
            ShopDialog.setStatus(Session.getString("commandStatus.noPlotFence"));
            return;        
        }        
        
        String url = Session.baseURL + "/plot/" +  ploturl + "?" + 
               "base_url=" + Session.baseURL + "&" +
               "view=" + Session.getViewName() + "&" +
               "layers=" + Session.getLayerString() + "&" +
               "scale=" + (int)(scale*1000.0) + "&" +               
               "min=" + (int) Session.getPlotBoxMinX() + "/" + 
               (int) Session.getPlotBoxMinY() + "&" +
               "max=" + (int) Session.getPlotBoxMaxX() + "/" + 
               (int) Session.getPlotBoxMaxY() + "&" +
               "width=" + width + "&" +
               "height=" + height + "&" +
               "rand=" + (int)(Math.random()*100000.0);
        // Keys are lowercased for the skip test and the parameter name only; Hashtable order
        // leaves the order of these parameters unspecified.
        Enumeration e = plotkeys.keys();
        while (e.hasMoreElements()) {             
            String k = (String) e.nextElement();            
            String v = plotkeys.get(k).toString();
            k = k.toLowerCase();            
            if (k.equals("plot_url") || k.equals("width") || k.equals("scales") || k.equals("height")) { continue; }
            
            url += "&" + k + "=" + v; 
        }
        url += "&sessionid=" + Session.sessionId;
        try {
            // Opening in the target named "plot" reuses one browser window for repeated plots. A
            // failure is logged.
            Session.thisApplet.getAppletContext().showDocument(new URL(url),"plot");
        } catch (Exception e1) { Log.error("plotFence(): " + e1.toString()); }               
       
    }
    
    private String plotURL() {
        return Session.baseURL + "/plot";
    }
    
    /**
     * Matches the selected item to a layout by display_name, ignoring case. With no items it
     * returns at once, leaving ploturl and the sizes as they were; with no match only an error is
     * logged.
     */
    private void selectFormat() {
        if (formatChoice.getItemCount() == 0) return; // no layouts were loaded
        String s = formatChoice.getSelectedItem().toLowerCase();        
        for (int i=0; i<opts.size(); i++) {
            plotkeys = (Hashtable) opts.elementAt(i);        
            String n = ((String) plotkeys.get("display_name")).toLowerCase();
            if (n.equals(s)) {
                ploturl = (String) plotkeys.get("plot_url");
                // The layout must hold width and height as Double objects, or these casts throw.
                width = ((Double) plotkeys.get("width")).doubleValue();
                height = ((Double) plotkeys.get("height")).doubleValue();  
                
                // sets scales choice                
                selectFormatsetScales();
                selectScale();
                return;
            }
        }
        Log.error("format " + s + " not found");
    }

    /**
     * Rebuilds the scale choice from the layout's scales string or from scalesDefault and
     * reselects the previously selected item if that label is still present. Wrapping the string
     * in commas makes every item the text between two commas: ",1:200,1:500," yields 1:200 and
     * 1:500, and two adjacent commas give an empty item.
     */
    public void selectFormatsetScales() {
        String s=null;
        int b,e;
        String previous=null;

        previous = scaleChoice.getSelectedItem();
        scaleChoice.removeAll();
        if(plotkeys.containsKey("scales"))
              s = (String) plotkeys.get("scales");
        if(s==null) s=scalesDefault;
        s = "," + s + ",";
        // b starts just after the leading comma and e is the next comma; each pass adds the text
        // between them, and the loop ends when no comma follows.
        b = s.indexOf(",",0);
        b = b + 1;
        e = s.indexOf(",",b);
        while(e>=0) {
            scaleChoice.addItem(s.substring(b,e));
            b = e + 1;
            e = s.indexOf(",",b);
        }
        if (previous!=null) scaleChoice.select(previous);

    }

    
    /**
     * Drops the first two characters, the "1:" part, and reads the rest as the denominator: 1:2000
     * gives scale 2.0, and a layout of width 0.3 and height 0.2 then gives a 0.6 by 0.4 plot box.
     * A non-numeric rest throws NumberFormatException.
     */
    private void selectScale() {
        String s=scaleChoice.getSelectedItem().substring(2);
        scale = Double.valueOf(s).doubleValue() / 1000.0;
        Session.setPlotBoxSize(scale * width, scale * height); 
    }
    
}
