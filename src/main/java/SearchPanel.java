/*
 * Builds a search form for the query picked in a choice: each field of the query description gets
 * a labeled text field, and fields with a values entry also get a list that filters as the user
 * types. selectQuery builds the form and the list tables, selectList and updateList refill lists,
 * filtering dependent lists by the fields they depend on, and executeQuery sends the field texts
 * to the session and zooms the map to the result. The list* fields are shared cursor state:
 * selectList sets them and updateList reads them, so selectList must run first.
 */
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
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SearchPanel extends Panel implements Initiable
{
    private Panel title;
    private Panel panel;
    private Choice choice;
    private GridBagConstraints constraints1, constraints2;   
    private Button execute;
    /**
     * Query descriptions from the session, each a Hashtable read here for display_name, name,
     * fields and the optional view, background and zoomarea entries.
     */
    private Vector queries;
    private Hashtable actQuery = null;
    /**
     * Display name of the query now shown; selectQuery ignores a request for the same name.
     */
    private String lastQueryName = null;
    /**
     * Field name to its TextField for the current query.
     */
    private Hashtable fields = null;
    /**
     * Field name to the text last run or picked from a list; kept across queries, so a later query
     * prefills its fields of the same name.
     */
    private Hashtable values = new Hashtable(10);

  // lists variables
    private Hashtable listvaluefields = null;
    /**
     * Field name to the Vector of all values for that list.
     */
    private Hashtable listvalues = null;
    /**
     * Field name to the name of the field its list depends on.
     */
    private Hashtable listdependencies = null;
    /**
     * Name of the list found by the last selectList, or null; the following fields hold that
     * list's widgets and data.
     */
    private String listname = null;
    private TextField listfield = null;
    private java.awt.List listvaluefield = null;
    private Vector listvector = null;
    private String listdepend = null;
    
    public SearchPanel() {
        setLayout(new BorderLayout());
        // title
        title = new Panel(new FlowLayout(FlowLayout.LEFT));
        title.setBackground(Layout.ColorMenuTitleBackground);
        Label l = new Label("Suchen");
        l.setFont(new Font(Session.getFont(), Font.BOLD,18));
        l.setForeground(Layout.ColorMenuTitleText);
        title.add(l);
        choice = new Choice();
        choice.setForeground(Layout.ColorMenuTextfieldForeground);
        choice.setBackground(Layout.ColorMenuTextfieldBackground);
        // A wide blank item gives the choice its starting width; init replaces all items.
        choice.addItem("                                            "); // blank placeholder item
        title.add(choice);
        add("North",title);
         // main panel
        panel = new Panel(new GridBagLayout());
        constraints1 = new GridBagConstraints();
        constraints1.fill = GridBagConstraints.NONE;
        constraints1.gridwidth = GridBagConstraints.RELATIVE;
        constraints1.anchor = GridBagConstraints.EAST;
        constraints1.insets = new Insets(1, 5, 1, 5);
        
        constraints2 = new GridBagConstraints();
        constraints2.fill = GridBagConstraints.BOTH;
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        constraints2.insets = new Insets(5, 5, 1, 5);
        
        execute = new Button("ausführen");
        execute.setBackground(Layout.ColorMenuButtonBackground);
        
        add("Center",panel);
    }
    
    /**
     * o is the selected item's label, used as the query's display name.
     */
    public boolean action(Event event, Object o) {
        if (event.target == choice) {
          	String n = (String) o;           
          	selectQuery(n);            
            return true;
        } else if (event.target == execute) {
            executeQuery();
            return true;          
        } else {              
            return false;
        }
    }
    
    /**
     * Copies every field's text into the query parameters and into values. The query named xy is
     * not sent to the session: its x and y fields are parsed as coordinates and the map zooms
     * there by the query's zoomarea, and a failure shows a status message. Other queries go to
     * Session.executeQuery, whose result is read as x, y and an id when zoomarea is set, else as
     * x1, y1, x2, y2 and an id.
     */
    private void executeQuery() {
        
        if (actQuery == null) return; // no query to execute
        Hashtable params = new Hashtable(10);
        Enumeration e = fields.keys();
        while (e.hasMoreElements()) {
            String n = (String)e.nextElement();
            TextField field = (TextField)fields.get(n);
            params.put(n,field.getText());
            values.put(n,field.getText());
        }
 		    String name = (String) actQuery.get("name");
        String vname = (String) actQuery.get("view");
        if (vname != null) {
            Session.setViewName(vname);
        }
        String background = (String) actQuery.get("background");
        if (background != null) {
            Session.setBackground(background);
        }
        // ids stays null for xy, so no object id is passed to the view.
        Vector ids = null;
        Double zoomarea = (Double) actQuery.get("zoomarea");
        if (name.equals("xy")) {
            try {
                double x1 = Double.valueOf((String) params.get("x")).doubleValue();
                double y1 = Double.valueOf((String) params.get("y")).doubleValue();
                MainMenu.resetOrderPanel();
                if (Layout.isBehaviourClassic()) {
                    GeoPanelClassic.geoCanvas.view(x1,y1,zoomarea.doubleValue(),ids,Layout.GeoViewAnimate);
                    return;
                } else {
                    GeoPanel.geoCanvas.view(x1,y1,zoomarea.doubleValue(),ids,Layout.GeoViewAnimate);
                    return;
                }
            } catch (Exception ex) {
                ShopDialog.setStatus("Falsches Zahlenformat.");
                return;
            }
        }
        Vector results = Session.executeQuery(params);
        if (results.size() == 0) {
            ShopDialog.setStatus((String) actQuery.get("display_name") + " nicht gefunden.");
            return;
        }
  		  if (zoomarea != null) {
  		  		double x1 = ((Double) results.elementAt(0)).doubleValue();
  		  		double y1 = ((Double) results.elementAt(1)).doubleValue();
            ids = new Vector(1);
            ids.addElement(results.elementAt(2));
            MainMenu.resetOrderPanel();
            if (Layout.isBehaviourClassic()) {
                GeoPanelClassic.geoCanvas.view(x1,y1,zoomarea.doubleValue(),ids,Layout.GeoViewAnimate);
                return;
            } else {
                GeoPanel.geoCanvas.view(x1,y1,zoomarea.doubleValue(),ids,Layout.GeoViewAnimate);
                return;
            }
        } else {          
            double x1 = ((Double) results.elementAt(0)).doubleValue();
            double y1 = ((Double) results.elementAt(1)).doubleValue();
            double x2 = ((Double) results.elementAt(2)).doubleValue();
            double y2 = ((Double) results.elementAt(3)).doubleValue();
            // Widens the box by 10 percent of its extent on each side: x from 100 to 200 becomes
            // 90 to 210.
            double dx = 0.1*Math.abs(x2-x1);
	  					x1 -= dx;
            x2 += dx;
            double dy = 0.1*Math.abs(y2-y1);
            y1 -= dy;
            y2 += dy;           
            ids = new Vector(1);
            ids.addElement(results.elementAt(4));
            MainMenu.resetOrderPanel();
            if (Layout.isBehaviourClassic()) {
                GeoPanelClassic.geoCanvas.view(x1,y1,x2,y2,ids,Layout.GeoViewAnimate);
            } else {
                GeoPanel.geoCanvas.view(x1,y1,x2,y2,ids,Layout.GeoViewAnimate);
            }
 
        }
 		
    }
    
    /**
     * Builds the lowercase prefix that a dependent list's values carry: the text of each field up
     * the depends_on chain, outermost first, each followed by a comma. If C depends on B and B on
     * A, with A text "Bern" and B text "Thun", C gets "bern,thun,"; a list without dependency gets
     * an empty prefix.
     */
    private String getListPrefix(String ln) {
        String ld = (String)listdependencies.get(ln);
        if (ld == null) {
            return "";
        }
        TextField depval = (TextField) fields.get(ld);
        return (getListPrefix(ld) + depval.getText() + ",").toLowerCase();
    }
    
    /**
     * A list click copies the chosen item into that list's text field and into values, then
     * refreshes only the lists that depend on it, since update_main false keeps this list's own
     * items. Deselect events are consumed.
     */
    public boolean handleEvent(Event event) {
        switch (event.id) {
            case Event.LIST_SELECT: 
                selectList(event.target);
                if (listname != null) {
                    int index = ((Integer) event.arg).intValue();
                    listfield.setText(listvaluefield.getItem(index));
                    values.put(listname,listvaluefield.getItem(index));
                    updateList(false,true);
                }
                return true;
            case Event.LIST_DESELECT:
                return true;
            default:
                return super.handleEvent(event);            
         }
    }
    
	  public void init() {

        // After the refill the choice's selected item is its first item, which becomes the stored
        // query when none is set yet.
        queries = Session.getQueries();
        choice.removeAll();
 		    Enumeration e = queries.elements();
 		    while (e.hasMoreElements()) {
   			    Hashtable q = (Hashtable) e.nextElement();
   			    choice.addItem((String) q.get("display_name"));
 		    }
    		choice.validate();
    		title.validate();
        // Restores the previously chosen query, else takes the first one. selectQuery leaves the
        // panel alone if it already shows that query.
        if (Session.getQuery() == null) Session.setQuery(choice.getSelectedItem());
        if (Session.getQuery() != null) {
            choice.select(Session.getQuery());
            selectQuery(Session.getQuery());
        }
        // The execute button replaces the command buttons of the previous panel.
        MainMenu.removeCommandButtons();
        MainMenu.addCommandButton(execute);
	}

	public boolean keyUp(Event event, int key) {
    // Enter runs the query. Any other key typed into a list's text field
    // refilters that list.
    if (key == Event.ENTER) {
      executeQuery();
      return true;           
	  }
    selectList(event.target);
    if (listname == null) {
        return false;
    }
    
    // Refilters this list by the typed text, then its dependent lists.
    updateList(true,true);
      	 
      return true;
	}
	
	/**
	 * Walks the list tables and stops on the first list whose text field, List, value Vector or
	 * dependency String is the given object, compared by reference. When none matches, listname
	 * ends null while the other list* fields keep the last entry visited.
	 */
	private void selectList(Object o) {
	    listname = null;
	    if (listvaluefields == null) return;
        Enumeration keys = listvaluefields.keys();
        while (keys.hasMoreElements()) {
            listname = (String) keys.nextElement();
            listfield = (TextField)fields.get(listname);
            listvaluefield = (List)listvaluefields.get(listname);
            listvector = (Vector)listvalues.get(listname);
            listdepend = (String)listdependencies.get(listname);
            
            if (o == listfield ||
                o == listvaluefield ||
                o == listvector || 
                o == listdepend) {
                break;
            }
            listname = null;
        }
	}
	
	/**
	 * Looks up the query by exact display name, stores it in the session and rebuilds the form.
	 * For each field the session parameter query.<name> decides visibility: empty shows a label
	 * and text field, any other value is written into the hidden text field. Fields with values
	 * get a List of visible_values rows, else of the value count capped at 18.
	 */
	private void selectQuery(String name) {
 	      if (lastQueryName != null && name.compareTo(lastQueryName) == 0) return;//don't execute same query twice
        lastQueryName = name;
    	  
	      actQuery = null;
	      
	      Enumeration e = queries.elements();
		  while (e.hasMoreElements()) {
			    actQuery = (Hashtable) e.nextElement();
			    String n = (String) actQuery.get("display_name");		     
			    if (n.compareTo(name) == 0) break;              
			    actQuery = null;
		  }
        if (actQuery == null) {
            Log.error("unkown query " + name);
            return;
         }

   	    // remember the selected query
   	    Session.setQuery(name);    	    
   	    // Removes the previous query's widgets before the new ones are added.
   	    panel.removeAll();

        fields = new Hashtable(10);
        Vector fs = (Vector) actQuery.get("fields");
        // list storage
        listvaluefields = new Hashtable(10);
        listvalues = new Hashtable(10);
        listdependencies = new Hashtable(10);

        List listvaluefield = null;
        Vector listvector = null;  
   			
        Enumeration fieldEnum = fs.elements();
        while (fieldEnum.hasMoreElements()) {
            Hashtable f = (Hashtable) fieldEnum.nextElement();
            String fn = (String)f.get("name");
            String fd = (String)f.get("display_name");
            TextField tf = new TextField(20);
            tf.setForeground(Layout.ColorMenuTextfieldForeground);
            tf.setBackground(Layout.ColorMenuTextfieldBackground);
            String val = (String)values.get(fn);
            if (fn != null) {
                tf.setText(val);
            }
            fields.put(fn,tf);
            String fc = Session.getParam("query." + fn);
            if (fc.equals("")) {
                Label l = new Label(fd);
                l.setForeground(Layout.ColorMenuText);
                panel.add(l,constraints1);
                panel.add(tf,constraints2);
            } else {
                tf.setText(fc);
            }

            if((f.get("values")) != null) {
                listvector = (Vector)f.get("values");
                int lsize = 18;
                if((f.get("visible_values")) != null)  lsize = ((Integer)f.get("visible_values")).intValue();
                else if (listvector.size() < lsize) lsize = listvector.size();
                listvaluefield = new List(lsize,false);
                listvaluefield.clear();
                if (fc.equals("")) {
                    Label l = new Label("");
                    l.setForeground(Layout.ColorMenuText);
                    panel.add(l,constraints1);
                    panel.add(listvaluefield,constraints2);
                }
                // Lists of hidden fields are still registered, so filtering and dependencies work
                // for them without showing them.
                listvaluefields.put(fn,listvaluefield);
                listvalues.put(fn,listvector);
                String depends_on = (String)f.get("depends_on");
                if (depends_on != null) {
                    listdependencies.put(fn,depends_on);
                }
            }
        } // while

			  
        // Fills each list without a dependency with all its values, unfiltered; updateList then
        // cascades to its dependent lists, filtering them by the parent's current text.
        Enumeration listKeys =  listvaluefields.keys();
        while (listKeys.hasMoreElements()) {
            String lf = (String) listKeys.nextElement();
            
            List lv = (List)listvaluefields.get(lf);
            lv.setForeground(Layout.ColorMenuTextfieldForeground);
            lv.setBackground(Layout.ColorMenuTextfieldBackground);
            
            String df = (String)listdependencies.get(lf);
            // select only lists which have no dependency
            if (df == null) {
                // Passing the List itself makes selectList load that list's state.
                selectList(lv);
                if (listname == null) {
                    Log.message("list " + lf + " not found");
                    continue;
                }
                updateList(true,false);
            }
         }
   		  panel.validate();
   		  panel.doLayout();
	  }
	  
	 /**
	  * Works on the list chosen by the last selectList. With update_main it refills the List from
	  * the value Vector, with use_filter only values starting with the prefix plus the typed text,
	  * ignoring case, else all values; the prefix is cut before display, so "bern,thun" with
	  * prefix "bern," shows as "thun". Then every list depending on this one is refreshed.
	  */
	 private void updateList(boolean update_main, boolean use_filter) {
        // Kept because the recursive calls below overwrite listname and the other list* fields.
        String lname = listname;
        String prefix = getListPrefix(lname);
        String value = listfield.getText().toLowerCase().trim();
        

        if (update_main){
            listvaluefield.clear();

            Enumeration items = listvector.elements();
            while (items.hasMoreElements()) {
                String lv = (String) items.nextElement();
                if (use_filter) {
                    if (lv.toLowerCase().startsWith(prefix + value)) {
                        listvaluefield.add(lv.substring(prefix.length()));
                    }
               } else {
                    listvaluefield.add(lv.substring(prefix.length()));
               }
            }
       }
       Enumeration depKeys = listdependencies.keys();
       while (depKeys.hasMoreElements()) {
           String ln = (String) depKeys.nextElement();
           String dl = (String)listdependencies.get(ln);
           if (dl.equals(lname)) {
               // dl is the very String object stored for ln, so selectList finds the list holding
               // that reference, which is ln. When the user changed the parent, its text goes back
               // to its fixed query value or is cleared; then it is refiltered by the new parent
               // value, and this cascades down the chain.
               selectList(dl);
               if (use_filter) listfield.setText(Session.getParam("query." + ln));
               updateList(true, true);
           }
       }
      listvaluefield.validate();
      panel.validate();
      panel.doLayout();
 	  } 
}
