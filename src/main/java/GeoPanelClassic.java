/*
 * Builds a map panel with a row of image buttons above a map canvas and a background-layer chooser
 * below it, and runs map interaction as a small state machine. A button in action() picks a mode
 * through setState, which shows a status text and marks the matching button as pressed. Clicks in
 * mouseDown then use that mode, often over two clicks: the first stores firstX/firstY, and
 * mouseMove keeps secondX/secondY current and paints a preview. init must run after the
 * constructor, because it creates the buttons that action, setState and redrawButtons use.
 */
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Hashtable;
import java.util.Vector;

public class GeoPanelClassic extends GeoPanel 
{
	/**
	 * Values for actionState; a pair such as ZoomIn1/ZoomIn2 is the first and second click of one
	 * two-click command.
	 */
	private static final int NoAction=0;
	private static final int ZoomIn1=1;
	private static final int ZoomIn2=2;
	private static final int ZoomOut=3;
	private static final int ZoomCenter=4;
	private static final int Measure1=7;
	private static final int Measure2=8;
	private static final int getInfo=9;
	public static final int plotFence=10;
	/**
	 * setState has no case for these four values, so passing any of them throws
	 * IllegalArgumentException.
	 */
	public static final int SelectionPolygon1=21;
	public static final int SelectionPolygon2=22;
	public static final int SelectionFormatBox1=23;
	public static final int SelectionFormatBox2=24;
	public static final int SelectionBox1=25;
	public static final int SelectionBox2=26;
	
	/**
	 * Current interaction mode; it is written only in setState, and mouseDown and mouseMove branch
	 * on it.
	 */
	int actionState=NoAction;
	/**
	 * Model coordinates of the first click of a two-click command.
	 */
	double firstX;
	double firstY;
	/**
	 * Last mouse position in model coordinates, updated on every mouseMove; the second point of a
	 * command is therefore where the mouse last moved, not the mouseDown position.
	 */
	double secondX;
	double secondY;
    Panel buttons;
    Panel zoomControlPanel;
    Panel selectionControlPanel;
    Panel backgroundPanel;
    /**
     * Layer descriptions of the view named background, found in init; while null, selectBackground
     * does nothing.
     */
    Vector backgroundLayers;
	Choice backgroundChoice;
	/**
	 * Layer names parallel to the items of backgroundChoice: choice item i stands for the name at
	 * index i.
	 */
	Vector backgroundChoiceLayers;

  public GeoPanelClassic() 
  {
	setLayout(new BorderLayout());    		  
	buttons = new Panel();
	buttons.setLayout(new GridBagLayout());
	GridBagConstraints buttonConstraints = new GridBagConstraints();
    setBackground(Layout.ColorPanelBackground);	
	
	zoomControlPanel=new Panel();
	zoomControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,3));
	// The zoom buttons take all spare width and stay left-aligned; the selection panel gets weight
	// 0, so it keeps only its preferred width at the right.
	buttonConstraints.weightx = 100;
	buttonConstraints.fill = GridBagConstraints.BOTH;
	
	buttons.add(zoomControlPanel, buttonConstraints);
	selectionControlPanel=new Panel();
	selectionControlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,3,3));
	
	buttonConstraints.weightx = 0;
	buttons.add(selectionControlPanel, buttonConstraints);	
		
	backgroundPanel=new Panel();
	backgroundPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,3));		
    // The buttons panel, canvas and background panel are only added to this panel in init.
    geoCanvas= new GeoCanvas();
    ShopDialog.setStatus(Session.getString("commandStatus.updateScreen"));
  }

  /**
   * Handle button and choice actions
   */
  public boolean action(Event e, Object arg) 
  {
	  // Each button only picks a mode here; the map work happens on the next canvas click in
	  // mouseDown.
	  if(e.target == zoomInButton) setState(ZoomIn1);
	  else if(e.target == zoomOutButton) setState(ZoomOut);
	  else if(e.target == zoomCenterButton) setState(ZoomCenter);
	  else if(e.target == zoomPreviousButton) {
		  MainMenu.resetOrderPanel();
		  geoCanvas.previousView();
		  setState(NoAction);
	  }
	  else if(e.target == zoomHomeButton) {
		  MainMenu.resetOrderPanel();
		  geoCanvas.firstView(); 
		  setState(NoAction);          	
	  }
	  else if(e.target == selectButton) {
		  // Same steps as unsetBox: the box is painted while Session still holds it, then cleared,
		  // and a new two-click box selection starts.
		  geoCanvas.paintBox();
		  Session.unsetBox();
		  selectButton.setSelected(false);
		  MainMenu.resetOrderPanel();
		  setState(SelectionBox1);
	  }

	  else if(e.target == measureButton) setState(Measure1);
	  else if(e.target == infoButton) setState(getInfo);
	  else if(e.target == printButton) {
		  printScreen();
		  setState(NoAction);
	  }
	  else if(e.target == legendButton) {
		  showLegend();
		  setState(NoAction);
	  }
	  else if(e.target == helpButton) {
		  showHelp();
		  setState(NoAction);
	  }
      else 
      	if (e.target == backgroundChoice) {
      		// The chosen index goes through backgroundChoiceLayers to get the layer name, then the
      		// current extent is redrawn with animation.
      		Session.setBackground((String)backgroundChoiceLayers.elementAt(backgroundChoice.getSelectedIndex()));
			view(Session.getMinX(),Session.getMinY(),Session.getMaxX(),Session.getMaxY(),true);      		
      	}
    // Returns true for every action event, including those from targets not listed above.
    return true;
  }

  public String getBackgroundLayer() {
  	// Returns null before selectBackground has built the choice or when it has no selected item.
  	if (backgroundChoice == null || backgroundChoice.getSelectedIndex() < 0) return null;
  	return (String)backgroundChoiceLayers.elementAt(backgroundChoice.getSelectedIndex());
  }

  private String getInfo(double x, double y, String oclass)
  {
    try {      
      // Any exception in building or opening the link is swallowed, and the method returns null.
      String link = Session.getFirstLink(x, y, oclass);
      if (link == null)
        return null;
	  if (link.trim().equals("")) {
	  	ShopDialog.setStatus(Session.getString("commandStatus.noInfo"));
		return null;
	  }
	  if (link.startsWith("/")) {
	  	link = Session.getParam("server") + link;
	  }
	  if (!link.startsWith("http://") && !link.startsWith("https://")) {
	  	link = "http://" + link;
	  }
      // Benutzer und Passwort in den Link einsetzen
      link = replace(link, "%25user%25" , Session.userName );
      // The placeholders are matched in percent-encoded form, and replace changes only the first
      // occurrence of each.
      link = replace(link, "%25password%25" , Session.userPassword );
      // Opens the link in the browser window named info.
      Session.thisApplet.getAppletContext().showDocument(new java.net.URL(link), "info");
      return link;
    } catch (Exception q) {
    }
    return null;
  }

  public void init() 
  {
    // Layer der Hintergrund-Ansicht bestimmen
    Vector views = Session.getViews();
    for (int ii = 0; ii < views.size(); ii++) {
      Hashtable o = (Hashtable)views.elementAt(ii);
      String name = (String)o.get("name");
      if (name.equals("background")) {
        backgroundLayers = (Vector)o.get("layers");
        break;
      }
    }
    // The chooser is built before the buttons, from the background layers found above.
    selectBackground();

    // Clearing both panels first means a repeated init does not add a second set of buttons.
    zoomControlPanel.removeAll();
    zoomCenterButton=new CanvasButton("zoomcenter1.gif","zoomcenter2.gif",this);
    zoomControlPanel.add(zoomCenterButton);
    zoomInButton=new CanvasButton("zoomin1.gif","zoomin2.gif",this);
    zoomControlPanel.add(zoomInButton);
    zoomOutButton=new CanvasButton("zoomout1.gif","zoomout2.gif",this);
    zoomControlPanel.add(zoomOutButton);
    zoomPreviousButton=new CanvasButton("zoomprev1.gif","zoomprev2.gif",this);
    zoomControlPanel.add(zoomPreviousButton);
    zoomHomeButton=new CanvasButton("zoomhome1.gif","zoomhome2.gif",this);
    zoomControlPanel.add(zoomHomeButton);

    selectionControlPanel.removeAll();

    selectButton=new CanvasButton("select1.gif","select2.gif","select3.gif",null,this);
    selectionControlPanel.add(selectButton);      
    // redrawButtons applies this same rule again after its product-count check.
    if (Layout.isSelectionNewMode())
      selectButton.setVisible(false);
	
    measureButton=new CanvasButton("measure1.gif","measure2.gif",this);
    selectionControlPanel.add(measureButton);
    
    infoButton=new CanvasButton("info1.gif","info2.gif",this);
    selectionControlPanel.add(infoButton);
    
    legendButton=new CanvasButton("legend1.gif","legend2.gif",this);
    selectionControlPanel.add(legendButton);
    printButton=new CanvasButton("print1.gif","print2.gif",this);
    selectionControlPanel.add(printButton);
    helpButton=new CanvasButton("help1.gif","help2.gif",this);
    selectionControlPanel.add(helpButton);
    
    add("North",buttons);
    add("Center",geoCanvas);
    add("South",backgroundPanel);
    
    // The select button shows whether Session already holds a box.
    selectButton.setSelected(Session.boxExists());
    // Needs the buttons created above, because NoAction presses zoomCenterButton.
    setState(NoAction);
    redrawButtons();

    // The first view is drawn without animation.
    view(Session.getMinX(),Session.getMinY(),Session.getMaxX(),Session.getMaxY(),false);
    ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
  }

  private void measure()
  {
  }

  /**
   * Handle mouse down actions
   */
  public boolean mouseDown(Event e, int x, int y)
  {
    // Only clicks on the canvas are handled; others return false.
    if(e.target != geoCanvas) return false;
	 
    if(actionState==ZoomIn1) {
      firstX=geoCanvas.getModelX(x);
      firstY=geoCanvas.getModelY(y);
      geoCanvas.resetPreviewLine1();
      setState(ZoomIn2);
    } else if(actionState==ZoomIn2) {        	      
      // The box uses secondX/secondY from the last mouseMove, not this click's x and y.
      zoomIn(firstX,firstY,secondX,secondY);
      setState(NoAction);
    } else if(actionState==ZoomOut) {        	      
      zoomOut(geoCanvas.getModelX(x),geoCanvas.getModelY(y));
      setState(NoAction);
    } else if(actionState==ZoomCenter) {        	      
      zoomCenter(geoCanvas.getModelX(x),geoCanvas.getModelY(y));
      setState(NoAction);
    }  
    // Selektion
    else if(actionState==SelectionBox1) {
      firstX=geoCanvas.getModelX(x);
      firstY=geoCanvas.getModelY(y);
      geoCanvas.resetPreviewLine1();
      setState(SelectionBox2);
    } else if(actionState==SelectionBox2) {  
      // paintBox is called both before and after setBox, the same pairing that paintPlotBox uses
      // around setPlotBox.
      geoCanvas.resetPreviewLine1();
      geoCanvas.paintPreviewLine1(firstX,firstY,secondX,secondY,Layout.ColorSelectionBox,true);
      geoCanvas.paintBox();
      setBox(firstX,firstY,secondX,secondY);
      geoCanvas.paintBox();
      setState(NoAction);
      OrderPanel1.setselectedArea();
    }
    else if(actionState==Measure1) {
      firstX=geoCanvas.getModelX(x);
      firstY=geoCanvas.getModelY(y);
      geoCanvas.resetPreviewLine1();
      setState(Measure2);
    } else if(actionState==Measure2) {        
      // The state is reset first, so the distance text written below replaces the ready status
      // that setState writes.
      setState(NoAction);
    	double dx=secondX-firstX;
    	double dy=secondY-firstY;
    	// For dx=3 and dy=4 the length is 5; rounding then keeps two decimals, so 12.3456 becomes
    	// 1234.56, rounds to 1235 and gives 12.35.
    	double length=Math.sqrt(dx*dx+dy*dy);
    	length=Math.round(length*100)/100.0;
		ShopDialog.setStatus("Distanz = "+length+" m");
      geoCanvas.resetPreviewLine1();
      geoCanvas.paintPreviewLine1(firstX,firstY,secondX,secondY,Layout.ColorMeasureLine,false);
    } else if (actionState==getInfo) {        
      // As with measuring, the state is reset before the result status is written, so that status
      // stays visible.
      setState(NoAction);
      String link = getInfo(geoCanvas.getModelX(x),geoCanvas.getModelY(y), "*");
      if (link == null)
      	ShopDialog.setStatus(Session.getString("commandStatus.noInfo"));
      else
		ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
    } else if (actionState==plotFence) {        
      geoCanvas.paintPlotBox();
      Session.setPlotBox(geoCanvas.getModelX(x),geoCanvas.getModelY(y));
      geoCanvas.paintPlotBox();
      setState(NoAction);
    } else {
      zoomCenter(geoCanvas.getModelX(x),geoCanvas.getModelY(y));
      setState(NoAction);
    }
    return true;
  }

  /**
   * Handle mouse drag events
   */
  public boolean mouseDrag(Event e, int x, int y)
  {
    return false;
  }

  /**
   * Handle mouse move events: track the second point and paint the preview
   */
  public boolean mouseMove(Event e, int x, int y)
  {
    if(e.target != geoCanvas) return false;
    // The second point is updated in every mode, so it is already current when a second click
    // arrives.
    secondX=geoCanvas.getModelX(x);
    secondY=geoCanvas.getModelY(y);
    switch(actionState) {
      case ZoomIn2:
        geoCanvas.paintPreviewLine1(firstX,firstY,secondX,secondY,Layout.ColorZoomInBox,true);
        break;
      case Measure2:
        geoCanvas.paintPreviewLine1(firstX,firstY,secondX,secondY,Layout.ColorMeasureLine,false);
        break;
      case plotFence:
        // The plot box follows the mouse, painted before and after its position is moved.
        geoCanvas.paintPlotBox();
        Session.setPlotBox(geoCanvas.getModelX(x),geoCanvas.getModelY(y));
        geoCanvas.paintPlotBox();
        break;
      case SelectionBox2:
        geoCanvas.paintPreviewLine1(firstX,firstY,secondX,secondY,Layout.ColorSelectionBox,true);
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Handle mouse up events
   */
  public boolean mouseUp(Event e, int x, int y)
  {
    return false;
  }

  /**
   * Only one of these six mode buttons appears down; the legend, print and help buttons are not
   * touched.
   */
  private void pressButton(CanvasButton b) 
  {
	  zoomCenterButton.setDown(false);
	  zoomInButton.setDown(false);
	  zoomOutButton.setDown(false);
  	  measureButton.setDown(false);
  	  selectButton.setDown(false);
  	  infoButton.setDown(false);
  	  b.setDown(true);
  }
  
  private void printScreen()
  {
    try {
      String url;
      // Builds the print URL from the current view; min and max are cut to whole numbers, so
      // 2600123.7 is sent as 2600123.
      if (Session.getPrintURL() != null) {
        url=Session.baseURL+Session.getPrintURL()+"?"
          +"image="+Session.getImageURL()+"&"
          +"view="+Session.getView()+"&"
          +"layers="+Session.getLayerString()+"&"
          +"min="+((int)Session.getMinX()+"/"+(int)Session.getMinY())+"&"
          +"max="+((int)Session.getMaxX()+"/"+(int)Session.getMaxY());          
      } else {
        // Without a print URL, the current map image itself is opened.
        url = Session.getImageURL();
      }
      Session.thisApplet.getAppletContext().showDocument(new java.net.URL(url), "print");        
    } catch(Exception q) {
    }
  }

  public void redrawButtons() {
  	// The select button needs at least one product and is then hidden again in new selection mode;
  	// the info, legend, print and help buttons appear only in browser mode.
  	if (Session.getProductCount() > 0)
  		selectButton.setVisible(true);
  	else
  		selectButton.setVisible(false);
  	if (Layout.isSelectionNewMode())
  	  selectButton.setVisible(false);
  	if (Session.hasPrivilege("info") && Session.hasInfo() && Session.browserMode )
  		infoButton.setVisible(true);
  	else
  		infoButton.setVisible(false);
  	if (Session.getLegendURL() != null && Session.browserMode)
  		legendButton.setVisible(true);
  	else
  		legendButton.setVisible(false);
  	if (Session.hasPrivilege("print") && Session.browserMode)
  		printButton.setVisible(true);
  	else
  		printButton.setVisible(false);
  	if (Session.browserMode)
  		helpButton.setVisible(true);
  	else
  		helpButton.setVisible(false);
    // Re-lays out the panel after the visibility changes.
    validate();
  }
  
  /**
   * Replaces only the first occurrence: replace("a%25user%25b", "%25user%25", "x") returns "axb",
   * and input without the substring is returned unchanged. A null replacement is inserted as the
   * text null.
   */
  private String replace(String input, String substring, String replacement) {
	  int index = input.indexOf(substring);
	  if (index < 0) {
		  return input;
	  }
	  String output = input.substring(0, index); 
	  output = output + replacement; 
	  output = output + input.substring(index + substring.length()); 
	  return output; 
	  } 
	  

  /**
   * Rebuilds the background chooser for the current zoom area, keeping the previous choice when it
   * is still listed.
   */
  public void selectBackground() {
  int act = -1;
  if (backgroundLayers == null) return;
  String backgroundact = Session.getBackground();
  double area = Session.getArea();
  
  backgroundPanel.removeAll();
  Label lab = new Label("Hintergrund:");
  lab.setForeground(Layout.ColorPanelText);
  backgroundPanel.add(lab);
  backgroundChoice = new Choice();
  backgroundChoice.setBackground(Layout.ColorPanelTextfieldBackground);
  backgroundChoice.setForeground(Layout.ColorPanelText);
  backgroundPanel.add(backgroundChoice);
  int j = 0;
  backgroundChoiceLayers = new Vector(10);
  for (int i = 0; i < backgroundLayers.size(); i++) {
    Hashtable l = (Hashtable)backgroundLayers.elementAt(i);
    String state = (String)l.get("state");
    // A layer is listed only if its state is not always_off and the area is within its range; with
    // min_range 1000 and max_range 5000, area 1000 is listed and area 5000 is not.
    if (!state.equals("always_off")) {
    	Double min_range = (Double)l.get("min_range");
    	if (min_range != null && area < min_range.doubleValue()) continue;
    	Double max_range = (Double)l.get("max_range");
    	if (max_range != null && area >= max_range.doubleValue()) continue;
        // By default the first listed layer whose state is on is selected; j counts only the
        // listed layers, so it stays a valid choice index.
        if (state.equals("on") && act < 0)
            act = j;    
        backgroundChoice.addItem((String)l.get("display_name"));    
        backgroundChoiceLayers.addElement((String)l.get("name"));    
        j++;
    }     
  }
  // The layer chosen earlier in Session wins over the default when it is still in the list.
  if (backgroundact != null) {
    // alte Auswahl probieren
	for (int i = 0; i < backgroundChoiceLayers.size();i++) {
	  String val = (String)backgroundChoiceLayers.elementAt(i);
	  if (val.equals(backgroundact)) {
	    act = i;
	    break;
	  }
    }
  }
  if (act < 0) act = 0;
  // No background layer may be in range; the map then has none.
  if (act < backgroundChoiceLayers.size()) backgroundChoice.select(act);
  // When no layer is listed, getBackgroundLayer returns null, so Session gets a null background.
  Session.setBackground(getBackgroundLayer());
  validate();
  }

  private void setBox(double x1, double y1, double x2, double y2)
  {
    Session.setBox(x1,y1,x2,y2);
    selectButton.setSelected(true);
    MainMenu.resetOrderPanel();
  }

  /**
   * Shows the status text for the mode and presses its button; second-click modes only change the
   * text, so the first click's button stays down. plotFence presses no button.
   */
  public void setState(int actionState) 
  {
    this.actionState=actionState;
    switch(actionState) {
      case NoAction:
        ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
        pressButton(zoomCenterButton);
        break;
      case ZoomIn1:
		  ShopDialog.setStatus(Session.getString("commandStatus.zoomSelectionFirst"));
		pressButton(zoomInButton);
        break;
      case ZoomIn2:
		  ShopDialog.setStatus(Session.getString("commandStatus.zoomSelectionSecond"));
        break;
      case ZoomOut:
        ShopDialog.setStatus(Session.getString("commandStatus.zoomOut"));

        pressButton(zoomOutButton);
        break;
      case ZoomCenter:
        ShopDialog.setStatus(Session.getString("commandStatus.zoomCenter"));
        pressButton(zoomCenterButton);
        break;
      case Measure1:
		  ShopDialog.setStatus(Session.getString("commandStatus.measureFirst"));
        pressButton(measureButton);
        break;
      case Measure2:
        ShopDialog.setStatus(Session.getString("commandStatus.measureSecond"));
        break;
    case getInfo:
      ShopDialog.setStatus(Session.getString("commandStatus.getInfo"));
      pressButton(infoButton);
      break;
    case plotFence:
      ShopDialog.setStatus(Session.getString("commandStatus.plotFence"));
      break;
      case SelectionBox1:
        ShopDialog.setStatus(Session.getString("commandStatus.selectionBoxFirst"));
		pressButton(selectButton);
        break;
      case SelectionBox2:
        ShopDialog.setStatus(Session.getString("commandStatus.selectionBoxSecond"));
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  private void showHelp() 
{
    try {
      // Opens a fixed help page under the base URL in the browser window named help.
      String url = Session.baseURL+"/geoshop/help.html";
      Session.thisApplet.getAppletContext().showDocument(new java.net.URL(url), "help");      
    } catch(Exception q) {
    }
  }

  private void showLegend()
  {
    try {
      // Sends the view, its layer list and the current area to the legend URL, and opens the
      // result in the window named legend; failures are swallowed.
      String url = Session.baseURL+Session.getLegendURL()+"?"
        +"view="+Session.getView()+"&"
        +"layers="+Session.getLayerString()+"&"
        +"zoomarea="+Session.getArea();          
      Session.thisApplet.getAppletContext().showDocument(new java.net.URL(url), "legend");
    } catch(Exception q) {
    }
  }

  private void unsetBox()
  {
    geoCanvas.paintBox();
    Session.unsetBox();
    selectButton.setSelected(false);
    MainMenu.resetOrderPanel();
  }

  private void view(double x1, double y1, double x2, double y2, boolean animate) 
  {
    MainMenu.resetOrderPanel();
    geoCanvas.view(x1,y1,x2,y2,animate);
  }

  /**
   * Keeps the current width and height and centers them on the point: with x from 0 to 1000 and a
   * click at 2000, the new x range is 1500 to 2500.
   */
  private void zoomCenter(double x, double y)
  {
    double dx=(Session.getMaxX()-Session.getMinX())/2.0;
    double dy=(Session.getMaxY()-Session.getMinY())/2.0;
    view(x-dx,y-dy,x+dx,y+dy,true);
  }

  private void zoomHome()
  {
    MainMenu.resetOrderPanel();
    geoCanvas.firstView();
  }

  private void zoomIn(double x1, double y1, double x2, double y2)
  {
    view(x1,y1,x2,y2,true);
  }

  private void zoomOut(double x, double y)
  {
    // Half-width dx is 1.5 times the full width, so the new extent is three times as wide: a width
    // of 1000 gives 3000 around the click.
    double dx=(Session.getMaxX()-Session.getMinX())*1.5;
    double dy=(Session.getMaxY()-Session.getMinY())*1.5;
    view(x-dx,y-dy,x+dx,y+dy,true);
  }

  private void zoomPrevious()
  {
    MainMenu.resetOrderPanel();
    geoCanvas.previousView();
  }
}
