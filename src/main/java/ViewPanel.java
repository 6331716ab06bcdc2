/*
 * Side panel for choosing a map view and the layers drawn in it. View and layer descriptions are
 * Hashtables from Session.getViews. selectView drops background views, finds the chosen view by
 * display name, and rebuilds one checkbox per layer that suits the current map area. Checkbox
 * changes write "on" or "off" back into those shared layer tables and send the active layer names
 * to Session.setLayers. Choosing a view or pressing the update button redraws the map. init fills
 * the choice from the list selectView built and puts the update button in the main menu's command
 * bar.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ViewPanel extends Panel
                    implements Initiable {

  private  Panel title;
  private  Panel panel;
  private  GridBagLayout layout;
  private  GridBagConstraints constraints;

  private  Choice choice;
  private  Button update;

  private  Vector views;
  private  Hashtable actView = null;
  private  Vector layers;


  public ViewPanel( ) {

    setLayout( new BorderLayout() );

    title = new Panel();
    title.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    title.setBackground( Layout.ColorMenuTitleBackground );
    Label label = new Label( "Ansicht" );
    label.setFont( new Font( Session.getFont(), Font.BOLD, 18 ) );
    label.setForeground( Layout.ColorMenuTitleText );
    title.add( label );

    choice = new Choice();
    choice.setForeground( Layout.ColorMenuTextfieldForeground );
    choice.setBackground( Layout.ColorMenuTextfieldBackground );

    // A wide blank entry that init replaces with the real view names.
    choice.addItem( "                                          " );
    title.add( choice );

    add( "North", title );
    panel = new Panel();
    layout = new GridBagLayout();
    panel.setLayout( layout );

    constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL ;
    constraints.insets = new Insets( 1, 5, 1, 5 );
    constraints.gridwidth = GridBagConstraints.REMAINDER;

    add( "Center", new ScrollDecorator( panel ) );

    // The button is not added to this panel; init places it in the MainMenu command bar.
    update = new Button( "aktualisieren" );
    update.setBackground( Layout.ColorMenuButtonBackground );
  }

  /**
   * A choice selection switches the session view, rebuilds the layer list and redraws; a checkbox
   * action event goes to itemStateChanged; any other action event is consumed, and all other event
   * ids return false.
   */
  public boolean action( Event evt, Object arg ) {

   if( evt.target == choice ) {

      Session.setView( (String)arg );
      selectView();
      updateView();

      return( true );
    }

    if( evt.target == update ) {

      updateView();
      return( true );
    }


    switch( evt.id ) {

      case Event.ACTION_EVENT:
        if( evt.target instanceof Checkbox )
          itemStateChanged( evt.target );
        return( true );
    }

    return( false );
  }

  /**
   * Reads views as left by the last selectView call, so that call must have run first; the choice
   * is hidden when it would list one view or none.
   */
  public void init() {

    choice.removeAll();
    int i = 0;
    Enumeration en = views.elements();
    while( en.hasMoreElements() ) {

      Hashtable view = (Hashtable)en.nextElement();
      choice.addItem( (String)view.get( "display_name" ) );
      i++;
    }

    if( i <= 1 )
      choice.setVisible( false );

    selectView();

    MainMenu.removeCommandButtons();
    MainMenu.addCommandButton( update );

    title.validate();
    choice.validate();
    panel.validate();
  }

  /**
   * Matches the checkbox label against each layer's display_name in the current view and updates
   * every match. The tables are the same objects that Session.getViews returned, so the state is
   * still there on a later selectView.
   */
  public  void itemStateChanged( Object obj ) {

    if( obj instanceof Checkbox ) {
      Checkbox box = (Checkbox)obj;

      Vector layers = (Vector)actView.get( "layers" );
      int i;
      for( i=0; i<layers.size(); i++ ) {
        Hashtable layer = (Hashtable)layers.elementAt( i );
        if( box.getLabel().equals( (String)layer.get( "display_name" ) ) ) {
          if( box.getState() == true ) {
            layer.put( "state", "on" );
          }
          else {
            layer.put( "state", "off" );
          }
        }
      }
      updateLayers();
      return;
    }
  }

  public void selectView() {

    selectView( Session.getView() );
  }

  private  void selectView( String view ) {

    choice.select( view );

    Vector vviews = Session.getViews();
    // Views whose name starts with "background" never enter this list, so they cannot be chosen.
    views = new Vector( 10 );

    int i;
    for( i=0; i<vviews.size(); i++ ) {
      Hashtable viewTable = (Hashtable)vviews.elementAt( i );
      String name = (String)viewTable.get( "name" );
      if( name.startsWith( "background" ) == true )
        continue;
      views.addElement( viewTable );
    }

    actView = null;
    Enumeration en = views.elements();
    while( en.hasMoreElements() ){

      actView = (Hashtable)en.nextElement();
      String name = (String)actView.get( "display_name" );
      if( name.compareTo( view ) == 0 )
        break;
    }
    if( actView == null ) {

      Log.error( "unkown view "+ view );
      return;
    }

    Session.setView( view );



    panel.removeAll();

    Label label = new Label( "Layer auswählen" );
    label.setFont( new Font( Session.getFont(), Font.BOLD, 14 ) );
    label.setForeground( Layout.ColorMenuText );
    layout.setConstraints( label, constraints );
    panel.add( label );

    layers = new Vector( 10 );

    Vector vlayers = (Vector)actView.get( "layers" );
    double range = Session.getArea();
    for( i=0; i<vlayers.size(); i++ ) {

      Hashtable layer = (Hashtable)vlayers.elementAt( i );

      Checkbox box = new Checkbox( (String)layer.get( "display_name" ) );
      box.setForeground( Layout.ColorMenuText );

      Double min = (Double)layer.get( "min_range" );

      // Every layer needs a state string, since each test below calls equals on it.
      String state = (String)layer.get( "state" );

      // "always_off" layers are skipped. "on" and "off" layers need min_range <= area < max_range,
      // so with min 1000 and max 5000 an area of 5000 hides the layer. "always_on" layers skip the
      // range test.
      if( state.equals( "always_off" ) == true )
        continue;

      if( state.equals( "on" ) == true || state.equals( "off" ) == true ) {

        if( min != null ) {

          if( range < min.doubleValue() )
            continue;
        }
        Double max = (Double)layer.get( "max_range" );

        if( max != null ) {

          if( range >= max.doubleValue() )
            continue;
        }
      }

      // "always_on" layers count as active but get no checkbox on the panel, so they cannot be
      // switched off here.
      if( state.equals( "on" ) == true )
        box.setState( true );
      else if( state.equals( "always_on" ) == true  )
        box.setState( true );
      else
        box.setState( false );

      layers.addElement( layer );
      layout.setConstraints( box, constraints );
      if( state.equals( "always_on" ) == false )
        panel.add( box );

    }

    updateLayers();
    validate();
  }

  /**
   * Inserting at index 0 reverses the order: layers A, B and C, all on, reach Session.setLayers as
   * C, B, A.
   */
  private  void updateLayers() {

    Vector actlayers = new Vector( 10 );

    int i;
    for( i=0; i<layers.size(); i++ ) {
      Hashtable layer = (Hashtable)layers.elementAt( i );
      String name = (String)layer.get( "name" );
      String state = (String)layer.get( "state" );
      if( state.equals( "on" ) == true  || state.equals( "always_on" ) == true )
        actlayers.insertElementAt( name, 0 );
    }

    Session.setLayers( actlayers );
  }

  private  void updateView() {

    if( actView == null )
      return;

    // Redraws the current session extent on the geo canvas that the layout behaviour selects, then
    // refreshes the main dialog's geo panel buttons.
    if( Layout.isBehaviourClassic() == true )
      GeoPanelClassic.geoCanvas.redraw( Session.getMinX(), Session.getMinY(), Session.getMaxX(), Session.getMaxY(), true );
    else
      GeoPanel.geoCanvas.redraw( Session.getMinX(), Session.getMinY(), Session.getMaxX(), Session.getMaxY(), true );

    MainDialog.geoPanel.redrawButtons();
  }
}
