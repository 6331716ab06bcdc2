/*
 * Builds and drives a menu panel with three areas: a top row of menu buttons, a central card stack
 * of content panels, and a bottom row of command buttons that the panels add themselves. All state
 * is static, so the constructor must run before any static method is used. init() picks the menu
 * buttons from the Session's counts and privileges, and addMenuButtons() splits them into pages by
 * measuring where FlowLayout puts each one. It then opens a starting panel. action() routes button
 * clicks to paging or to setPanel, and passes every other event to the active panel; setPanel is
 * the only place the visible card is switched.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Vector;

//---------------------------------------------------------------------------
public class MainMenu extends Panel
  {
  /**
   * Top button row; its children are removed and re-added whenever a page is shown, so it never
   * holds a layout of its own for long.
   */
  private static Panel menuButtons;
  private static Button previousButton;  		// <
  private static Button nextButton;     		// >
  private static Button orderButton;     		// Bestellen
  private static Button metaButton;
  private static Button searchButton;    		// Suchen
  private static Button viewButton;      		// Ansicht
  private static Button plotButton;      		// Plot
  private static Button measureButton;      	// Messen
  /**
   * Buttons chosen by init, in the order pagination places them.
   */
  private static Vector menuButtonsVector = new Vector(10);
  /**
   * One Vector of Buttons per page, indexed by page number; built once on the first addMenuButtons
   * call.
   */
  private static Vector menuButtonsPages = new Vector(5);
  /**
   * True until the pages have been computed; later addMenuButtons calls only move between the
   * existing pages.
   */
  private static boolean menuButtonsFirst = true;
  private static int menuButtonsPage = 0;
  
  private static Panel commandButtons;

  private static Panel menuPanels;
  private static CardLayout menuPanelLayout;
  private static EmptyPanel emptyPanel;
  private static MetaPanel1 metaPanel1;
  public static OrderPanel1 orderPanel1;
  public static OrderPanel2 orderPanel2;
  private static OrderPanel3 orderPanel3;
  private static OrderPanel4 orderPanel4;
  private static OrderPanel5 orderPanel5;
  private static SearchPanel searchPanel;
  public static ViewPanel viewPanel;
  public static PlotPanel plotPanel;
  public static MeasurePanel measurePanel;
  /**
   * Panel that receives every event not handled by a menu button; set only by setPanel.
   */
  private static Panel actPanel;
  private static Panel mainMenu;

  /**
   * Order box bounds last seen by resetOrderPanel, used to detect a changed box; all start at
   * zero.
   */
  private static double l_minx = 0.0;
  private static double l_miny = 0.0;
  private static double l_maxx = 0.0;
  private static double l_maxy = 0.0;

  /**
   * Stores this instance in the static mainMenu for setPanel to lay out, and resets the paging
   * state, because static fields outlive any earlier instance.
   */
  public MainMenu()
    {
    mainMenu = this;
    menuButtonsVector.removeAllElements();
    menuButtonsPages.removeAllElements();
    menuButtonsFirst = true;
    menuButtonsPage = 0;

    setLayout( new BorderLayout() );
    setBackground( Layout.ColorMenuBackground );

    menuButtons = new Panel();
    menuButtons.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
    menuButtons.setBackground( Layout.ColorMenuButtonPlaneBackground );
    previousButton = new Button( "<" );
    nextButton = new Button( ">" );
    searchButton = new Button( "Suchen" );
    viewButton = new Button( "Ansicht" );
    plotButton = new Button( "Plot" );
	measureButton = new Button( "Messen" );
    orderButton = new Button( "Bestellen" );
    // Carries the same label as orderButton; action tells the two apart by identity and opens
    // metaPanel1 for this one.
    metaButton = new Button( "Bestellen" );
    
    previousButton.setBackground( Layout.ColorMenuButtonBackground );
    nextButton.setBackground( Layout.ColorMenuButtonBackground );
    searchButton.setBackground( Layout.ColorMenuButtonBackground );
    viewButton.setBackground( Layout.ColorMenuButtonBackground );
    plotButton.setBackground( Layout.ColorMenuButtonBackground );
    measureButton.setBackground( Layout.ColorMenuButtonBackground );
    orderButton.setBackground( Layout.ColorMenuButtonBackground );
    metaButton.setBackground( Layout.ColorMenuButtonBackground );
    
    // Every button starts hidden; addMenuButtonAddToPage or addMenuButtons makes a button visible
    // when it is placed.
    previousButton.setVisible( false );
    nextButton.setVisible( false );
    searchButton.setVisible( false );
    viewButton.setVisible( false );
    plotButton.setVisible( false );
    measureButton.setVisible( false );
    orderButton.setVisible( false );
    metaButton.setVisible( false );

    menuPanels = new Panel();
    menuPanelLayout = new CardLayout();
    menuPanels.setLayout( menuPanelLayout );
    menuPanels.setBackground( Layout.ColorMenuPlaneBackground );
    emptyPanel = new EmptyPanel();
    // The card names given here must match the strings compared in setPanel, because show() looks
    // the cards up by these names.
    menuPanels.add( "emptyPanel", emptyPanel );
    orderPanel1 = new OrderPanel1();
    menuPanels.add( "orderPanel1", orderPanel1 );
    orderPanel2 = new OrderPanel2();
    menuPanels.add( "orderPanel2", orderPanel2 );
    orderPanel3 = new OrderPanel3();
    menuPanels.add( "orderPanel3", orderPanel3 );
    orderPanel4 = new OrderPanel4();
    menuPanels.add( "orderPanel4", orderPanel4 );
    orderPanel5 = new OrderPanel5();
    menuPanels.add( "orderPanel5", orderPanel5 );
    metaPanel1 = new MetaPanel1();
    menuPanels.add( "metaPanel1", metaPanel1 );
    searchPanel = new SearchPanel();
    menuPanels.add( "searchPanel", searchPanel );
    viewPanel = new ViewPanel();
    menuPanels.add( "viewPanel", viewPanel );
    plotPanel = new PlotPanel();
    menuPanels.add( "plotPanel", plotPanel );	
    measurePanel = new MeasurePanel();
    menuPanels.add( "measurePanel", measurePanel );	    

    commandButtons = new Panel();
    commandButtons.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
    commandButtons.setBackground( Layout.ColorMenuButtonPlaneBackground );

    setLayout( new BorderLayout() );
    add( "North", menuButtons );
    add( "Center", menuPanels );
    add( "South", commandButtons );
    }

  /**
   * Previous and next are tested with separate ifs, so the else chain below still runs for them
   * and finally sets status from actPanel.action.
   */
  public boolean action( Event e, Object o )
    {
    boolean status = false;
    if( e.target == previousButton )
      {
      addMenuButtons( true, false );
      status = true;
      }
    if( e.target == nextButton )
      {
      addMenuButtons( false, true );
      status = true;
      }
    if( e.target == orderButton )
      {
      setPanel( "orderPanel1" );
      status = true;
      }
    else if ( e.target == metaButton ) 
    {
    	setPanel("metaPanel1");
    	status = true;
    }
    else if( e.target == searchButton )
      {
      setPanel( "searchPanel" );
      status = true;
      }
    else if( e.target == viewButton )
      {
      setPanel( "viewPanel" );
      status = true;
      }
    else if( e.target == plotButton )
      {
      setPanel( "plotPanel" );
      status = true;
      }
	else if(e.target == measureButton)
	  {
	  setPanel( "measurePanel" );
	  status = true;
	  }
    else
      status = actPanel.action( e, o );
    return status;
    }

  /**
   * Lets panels put their own command buttons in the bottom row; validate lays the row out again
   * right away.
   */
  public static void addCommandButton( Component b )
    {
    commandButtons.add( b );
    commandButtons.validate();
    }

  /**
   * Tests whether b still fits on the current row by adding it and letting FlowLayout place it. If
   * b lands left of the end of the page's last button, it has wrapped (for example last x=200,
   * width 60, new x=5), so it returns false and b is left off the page list. b stays in the panel
   * either way.
   */
  public static boolean addMenuButtonAddToPage( int page, Button b )
    {
    boolean status = true;
    // A page index one past the end opens a new page and clears the panel, so the width test
    // starts again at the left edge.
    if( page >= menuButtonsPages.size() )
      {
      menuButtons.removeAll();
      menuButtonsPages.addElement( new Vector(5) );
      }
    Vector v = (Vector) menuButtonsPages.elementAt( page );
    Button bl = null;
    if( v.size() <= 0 )
      bl = null;
    else
      bl = (Button) v.lastElement();
    b.setVisible( true );
    menuButtons.add( b );
    menuButtons.validate();
    if( (bl != null) && (b.bounds().x < (bl.bounds().x + bl.bounds().width)) )
      status = false;
    if( status )
      v.addElement( b );
    return status;
    }
  
  /**
   * Takes the last button off a page's list and returns it, or returns null for an unknown page;
   * an empty page list makes lastElement throw NoSuchElementException. The button stays in the
   * panel until the next removeAll.
   */
  public static Button addMenuButtonRemoveLastFromPage( int page )
    {
    Button b = null;
    if( page >= menuButtonsPages.size() )
      return b;
    Vector v = (Vector) menuButtonsPages.elementAt( page );
    b = (Button) v.lastElement();
    v.removeElement( b );
    menuButtons.validate();
    return b;
    }

  public static void addMenuButtons( boolean previous, boolean next )
    {
    Button b = null;
    // The first call places orderButton before any page is built. When more than four buttons were
    // chosen, it goes to index 2; otherwise it goes last. For example, with search, view, plot,
    // measure and order (5 > 4), the order becomes search, view, order, plot, measure.
    if( menuButtonsFirst )
      {
      menuButtonsFirst = false;
      menuButtonsPage = 0;
      b = orderButton;
      if( menuButtonsVector.indexOf( b ) >= 0 )
        {
        int bi = menuButtonsVector.size();
        menuButtonsVector.removeElement( b );
        if( bi > 4 )	// Bestellen
          menuButtonsVector.insertElementAt( b, 2 );
        else
          menuButtonsVector.addElement( b );
        }
      int bi = 0;
      int pagei = 0;
      int pagebi = 0;
      // Fills page 0 until a button wraps, then moves to the next page without advancing bi, so
      // that button is retried there. Each later page begins with previousButton.
      while( bi < menuButtonsVector.size() )
        {
        if( (pagei > 0) && (pagebi == 0) )
          addMenuButtonAddToPage( pagei, previousButton );
        b = (Button) menuButtonsVector.elementAt( bi );
        boolean status = addMenuButtonAddToPage( pagei, b );
        if( status )
          {
          bi++;
          pagebi++;
          }
        else
        	
          {
          pagei++;
          pagebi = 0;
          }
        // Right after a page break, nextButton is added to the page just closed. If it does not
        // fit, that page's last button gives up its place, and bi points back to that button so it
        // moves to the new page.
        if( (pagei > 0) && (pagebi == 0) )           
          {
          status = addMenuButtonAddToPage( pagei - 1, nextButton );
          if( !status )
            {
            b = addMenuButtonRemoveLastFromPage( pagei - 1 );
            addMenuButtonAddToPage( pagei - 1, nextButton );
            bi = menuButtonsVector.indexOf( b );
            }
          }
        }
      }
    // Moves one page back or forward, then clamps. Moving previous from page 0 gives -1, which
    // becomes 0. With no pages, the while loop stops at -1 and the next check raises it to 0.
    if( previous )
      menuButtonsPage--;
    else
      {
      if( next )
        menuButtonsPage++;
      }
    while( menuButtonsPage > (menuButtonsPages.size() - 1) )
      menuButtonsPage--;
    if( menuButtonsPage < 0 )
      menuButtonsPage = 0;
    // Shows only the chosen page, none when no buttons are placed. removeAll also detaches the
    // buttons the pagination left in the panel.
    menuButtons.removeAll();
    Vector v = menuButtonsPages.isEmpty() ? new Vector() : (Vector) menuButtonsPages.elementAt( menuButtonsPage );
    // Re-adds the chosen page's buttons in stored order and makes each visible, because removeAll
    // took them out of the panel.
    for( Enumeration e = v.elements(); e.hasMoreElements(); )
      {
      b = (Button)e.nextElement();
      b.setVisible( true );
      menuButtons.add( b );
      }
    menuButtons.validate();
    }

  /**
   * Picks buttons in three cases: no products, products outside meta mode, and meta mode.
   * selectedButton only ever becomes search, view, order or meta, and whichever qualifies first
   * sets the default panel. In meta mode, metaButton takes over from searchButton as the default.
   */
  public void init()
    {
    int buttoncount = 0;
    Button selectedButton = null;

    if( Session.getQueryCount() != 0 )
      {
      menuButtonsVector.addElement( searchButton );
      buttoncount++;
      selectedButton = searchButton;
      }
    
    if ( Session.getProductCount() == 0 )
    {
      if( Session.getViewCount() != 0 )
      {
      menuButtonsVector.addElement( viewButton );
      if( buttoncount == 0 )
        selectedButton = viewButton;
      buttoncount++;
      }
      if( Session.hasPrivilege( "plot" ) && Session.browserMode)
      {
        menuButtonsVector.addElement( plotButton );
      buttoncount++;
     }
      if(Session.hasPrivilege("measure"))
      {
        menuButtonsVector.addElement(measureButton);
        buttoncount++;
     }
   }
    
  else if ( Session.metaMode() == false)
   {
  	if( Session.getViewCount() > 0 ) {
         menuButtonsVector.addElement( viewButton );
         if( buttoncount == 0 )
           selectedButton = viewButton;
         buttoncount++;
       }
       
       if( Session.hasPrivilege( "plot" ) && Session.browserMode) {
         menuButtonsVector.addElement( plotButton );
         buttoncount++;
       }
       
		if( Session.hasPrivilege("measure") ) {
             menuButtonsVector.addElement( measureButton );
             buttoncount++;
         }

       if( Session.getProductCount() > 0 ) {
         menuButtonsVector.addElement( orderButton );
         if( selectedButton == null )
           selectedButton = orderButton;
         buttoncount++;
       }
     }
     else {
     	if( Session.hasPrivilege( "plot" ) )
         {
        	 menuButtonsVector.addElement( plotButton );
        	 buttoncount++;
         }

       if( Session.getProductCount() > 0 ) {
         menuButtonsVector.addElement( metaButton );
         if( selectedButton == null || selectedButton == searchButton)
           selectedButton = metaButton;
         buttoncount++;
       }
       
       if( Session.hasPrivilege( "measure" ) )
       {
      	 menuButtonsVector.addElement( measureButton );
      	 buttoncount++;
       }
		
     }
     
    // A single button gets no menu bar, since there is nothing to choose between, but the panel is
    // still chosen below.
    if( buttoncount == 1 )
      menuButtonsVector.removeAllElements();
    addMenuButtons( false, false );
    validate();

    // A stored "menu" preference overrides the default button, and a missing preference counts as
    // empty. If the preference is unrecognised and no button was selected, no panel is set here.
    String menu = (String) Session.getPreference( "menu" );
    if( menu == null )
      menu = "";
    if( menu.equals( "search" ) )
      setPanel( "searchPanel" );
    else if( menu.equals( "view" ) )
      setPanel( "viewPanel" );
    else if( menu.equals( "plot" ) )
      setPanel( "plotPanel" );
	else if (menu.equals( "measure"))
	  setPanel( "measurePanel");
    else if (menu.equals( "meta" ) )
    {
    	setPanel( "metaPanel1" );
    }
    else if( menu.equals( "order" ) )
      setPanel( "orderPanel1" );
    else if( selectedButton == searchButton )
      setPanel( "searchPanel" );
    else if( selectedButton == viewButton )
      setPanel( "viewPanel" );
    else if( selectedButton == plotButton )
      setPanel( "plotPanel" );
    else if( selectedButton == measureButton )
      setPanel( "measurePanel" );
    else if( selectedButton == metaButton )
    	setPanel ("metaPanel1");
    else if( selectedButton == orderButton )
      setPanel( "orderPanel1" );
    validate();
    }

  /**
   * Clears the bottom row without validating it; the caller's next layout shows the change.
   */
  public static void removeCommandButtons()
    {
    commandButtons.removeAll();
    }

  /**
   * Sends the order flow back to its first step when a later order step is showing and the box has
   * changed or is gone. This only happens when a price function exists. The bounds are compared
   * exactly: a stored 0,0,10,10 against a new 0,0,12,10 causes a reset.
   */
  public static void resetOrderPanel()
    {
    boolean reset = false;

    if( !Session.hasPriceFunction() )
      return;
    if( (orderPanel2.isVisible() == false) && (orderPanel3.isVisible() == false) &&
        (orderPanel4.isVisible() == false) && (orderPanel5.isVisible() == false) )
      return;
    if( Session.boxExists() )
      {
      double minx = Session.getBoxMinX();
      double miny = Session.getBoxMinY();
      double maxx = Session.getBoxMaxX();
      double maxy = Session.getBoxMaxY();
      if( (minx != l_minx) || (miny != l_miny) ||
          (maxx != l_maxx) || (maxy != l_maxy) )
        reset = true;
      // The bounds are stored only while a box exists, so a removed box always resets, and its old
      // bounds remain for the next comparison.
      l_minx = minx;
      l_miny = miny;
      l_maxx = maxx;
      l_maxy = maxy;
      }
    else
      reset = true;
    if( reset )
      setPanel( "orderPanel1" );
    }

  /**
   * Resets all six panel buttons to the normal color and then highlights b; previousButton and
   * nextButton are never recolored.
   */
  private static void selectButton( Button b )
    {
    orderButton.setBackground( Layout.ColorMenuButtonBackground );
    metaButton.setBackground( Layout.ColorMenuButtonBackground );
    searchButton.setBackground( Layout.ColorMenuButtonBackground );
    viewButton.setBackground( Layout.ColorMenuButtonBackground );
    plotButton.setBackground( Layout.ColorMenuButtonBackground );
    measureButton.setBackground( Layout.ColorMenuButtonBackground );
    b.setBackground( Layout.ColorMenuButtonForeground );
    }

  /**
   * Runs the target panel's init first, then highlights its button and records it as actPanel, so
   * events go to the panel now shown. Every order step highlights orderButton. With an unknown
   * name, no branch matches and actPanel stays the same; CardLayout.show does nothing for a name
   * it does not hold.
   */
  public static void setPanel( String p )
    {
    if( p.compareTo( "orderPanel1" ) == 0 )
      {
      orderPanel1.init();
      selectButton( orderButton );
      actPanel = orderPanel1;
      }
    else if( p.compareTo( "orderPanel2" ) == 0 )
      {
      orderPanel2.init();
      selectButton( orderButton );
      actPanel = orderPanel2;
      }
    else if( p.compareTo( "orderPanel3" ) == 0 )
      {
      orderPanel3.init();
      selectButton( orderButton );
      actPanel = orderPanel3;
      }
    else if( p.compareTo( "orderPanel4" ) == 0 )
      {
      orderPanel4.init();
      selectButton( orderButton );
      actPanel = orderPanel4;
      }
    else if( p.compareTo( "orderPanel5" ) == 0 )
      {
      orderPanel5.init();
      selectButton( orderButton );
      actPanel = orderPanel5;
      }
	else if ( p.compareTo("metaPanel1") == 0 )
	{
		metaPanel1.init();
		selectButton( metaButton );
		actPanel = metaPanel1;
	}
    else if( p.compareTo( "searchPanel" ) == 0 )
      {
      searchPanel.init();
      selectButton( searchButton );
      actPanel = searchPanel;
      }
    else if( p.compareTo( "viewPanel" ) == 0 )
      {
      viewPanel.init();
      selectButton( viewButton );
      actPanel = viewPanel;
      }
    else if( p.compareTo( "plotPanel" ) == 0 )
      {
      plotPanel.init();
      selectButton( plotButton );
      actPanel = plotPanel;
      }
	else if ( p.compareTo( "measurePanel" ) == 0)
	  {
        
	  measurePanel.init();
	  selectButton( measureButton );
	  actPanel = measurePanel;
	  }
    // Switches the card, then lays out the card stack, the command row and the whole menu, so
    // command buttons added during init appear.
    menuPanelLayout.show( menuPanels, p );
    menuPanels.doLayout();
    commandButtons.doLayout();
    mainMenu.doLayout();
    }
  }
