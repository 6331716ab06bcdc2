/*
 * Builds the first order page, where the user picks a product, a selection area, product options
 * and topics, and keeps the Session in step with each choice. init chooses the current or first
 * product and hands it to setProduct, which empties the grid panel and rebuilds it from the
 * product's parameter table through setProductSelection, setProductOptions, one of the two topic
 * builders and setProductTrailer. AWT events arrive in action and are routed to the matching
 * handler. Topic checkbox changes go to the static itemStateChanged, which also decides whether
 * the next button is enabled. Static fields hold the widgets that static methods such as
 * setselectedArea reach without an instance.
 */
import ch.infogrips.geoshop.server.IServerModel;
import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.util.Map;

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
import java.awt.TextField;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// ============================================================================
// Panel 1  for new order (= selection)
// ============================================================================
//
// Screen:  |------------------------------------
//          |xxx|                              --|
//          |                                   |
//          |    1. selection:  product         |
//          |                                   |
//          |                                   |
//          |    2. selection:  :area           |
//          |                                   |
//          |                                   |
//          |                     next-button   |
//          |--------------------------------|--|  
// 
public class OrderPanel1
	extends Panel
	implements Initiable{		

	Panel title;
	Label titleLabel;
	/**
	 * The grid panel that setProduct empties and refills; static so that setselectedArea can
	 * revalidate it without an instance.
	 */
	static Panel panel;
	GridBagLayout panelLayout;		
	GridBagConstraints panelConstraints;	
	/**
	 * Zero insets, used to place nested panels (options, format and scale) into the grid without
	 * extra spacing.
	 */
	GridBagConstraints panelConstraints0;	//Formatauswahl
	/**
	 * A gridwidth of REMAINDER makes the component placed with it end its row; newLine uses it
	 * with an empty label to close a row.
	 */
	GridBagConstraints panelConstraintsNL;	//NewLine
	/**
	 * Created anew by initButtons and enabled or disabled only by itemStateChanged; static because
	 * itemStateChanged is static and returns early while this is still null.
	 */
	static Button nextButton;
	/**
	 * Display name of the product currently built into the panel; setProduct returns at once when
	 * asked for the same name, so reselecting it keeps all widgets and entries.
	 */
	String ProductLast = "";
	/**
	 * Set from the product's topics_visible or topic_selection_visible parameter: no value, or any
	 * value other than OFF in any case, shows the topic checkboxes. When false the checkboxes are
	 * still created, checked and registered, just not added to the panel.
	 */
	static boolean topics_visible = true;

	// components
	Choice productChoice;

	Choice formatChoice;
	Choice scaleChoice;
	/**
	 * Static so that setselectedArea can pass them to itemStateChanged as targets that are not
	 * topic checkboxes.
	 */
	static Button placeBoxButton;
	static Button placePolygonButton;
	static Button moveButton;
	static Button rotateButton;

	/**
	 * Shows the selected area; stays null until setProductSelection runs, and setselectedArea only
	 * writes to it once it is set.
	 */
	static Label selectedAreaLabel;

	/**
	 * Info buttons exist only when the product has the matching info_product, info_format or
	 * info_scale parameter; action puts every one that exists back up at the start of each event.
	 */
	CanvasButton productinfoButton;
	CanvasButton formatinfoButton;	
	CanvasButton scaleinfoButton;

	/**
	 * Parameter table of the current product, replaced in setProduct and read by the format,
	 * scale, info and next-page code.
	 */
	Hashtable ProductParams;
	String SelectionType;
	
	/**
	 * True once the current product has produced at least one topic checkbox; itemStateChanged
	 * then also requires a chosen topic before enabling the next button.
	 */
	static boolean CheckTopics;
	
	
	/**
	 * Every TopicCheckbox built for the current product, visible or not; itemStateChanged walks it
	 * to apply dependencies. It is cleared in setProductOptions, before the topic builders add to
	 * it.
	 */
	static Vector TopicsProduct = new Vector(10);			//Alle Topics des Produktes
	/**
	 * Each control sits right after its label, so getProductOptionName reads the label at index
	 * minus one, and action uses indexOf on this vector to spot option events.
	 */
	Vector OptionsProduct = new Vector(10);					//Alle Options des Produktes label, option,...

	/**
	 * Column count for option text fields.
	 */
	private static int fieldWidth = 20;		
	/**
	 * Prefix for Session product parameters that hold the user's choices, such as selection_format
	 * or selection_scale.
	 */
	String SelectionPrefix = "selection_";


	/**
	 * Builds the fixed frame, the title at North and the grid panel at Center, plus three
	 * constraint sets reused by all builders; the grid content itself comes later from setProduct.
	 */
	public OrderPanel1(){
		setLayout(new BorderLayout());
		
		title = new Panel();
		title.setLayout(new FlowLayout(FlowLayout.LEFT));
		title.setBackground(Layout.ColorMenuTitleBackground);
		titleLabel  = new Label("Datenprodukt bestellen");
		titleLabel.setFont(new Font(Session.getFont(), Font.BOLD, 18));
		titleLabel.setForeground(Layout.ColorMenuTitleText);
		title.add(titleLabel);		
		add("North", title);
		
		panel = new Panel();
		panelLayout = new GridBagLayout();
		panel.setLayout(panelLayout);
		add("Center",new ScrollDecorator(panel));
		
		// Default cell: one column wide, left-aligned and not stretched. Builders set its
		// gridwidth to REMAINDER and back to 1 around single adds, since this one object is shared
		// by all of them.
		panelConstraints = new GridBagConstraints();
		panelConstraints.fill = GridBagConstraints.NONE;
		panelConstraints.anchor = GridBagConstraints.WEST;		
		panelConstraints.insets = new Insets(1, 5, 1, 5);
		panelConstraints.gridwidth = 1;

		//Formatauswahl
		panelConstraints0 = new GridBagConstraints();
		panelConstraints0.fill = GridBagConstraints.NONE;
		panelConstraints0.anchor = GridBagConstraints.WEST;
		panelConstraints0.insets = new Insets(0, 0, 0, 0);
		panelConstraints0.gridwidth = 1;

		//NewLine
		panelConstraintsNL = new GridBagConstraints();
		panelConstraintsNL.fill = GridBagConstraints.NONE;
		panelConstraintsNL.anchor = GridBagConstraints.WEST;
		panelConstraintsNL.insets = new Insets(1, 5, 1, 5);
		panelConstraintsNL.gridwidth = GridBagConstraints.REMAINDER;	
		
	}
	
	/**
	 * Routes AWT action events by target. Each handled target returns true; non-action events that
	 * match nothing return false so AWT passes them on.
	 */
	public boolean action(Event event, Object arg){
		
		// Clears the pressed look of every info button first, so only the button clicked in this
		// event ends up down.
		if (this.productinfoButton !=null){this.productinfoButton.setDown(false);}
		if (this.formatinfoButton !=null){this.formatinfoButton.setDown(false);}
		if (this.scaleinfoButton !=null){this.scaleinfoButton.setDown(false);}
		
		
		// Every event except those from the box and polygon buttons resets the status line to the
		// ready text.
		if ((event.target!=placeBoxButton)&&(event.target!=placePolygonButton)){ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));}		
		
		// nextButton
		if (event.target == nextButton){
			// With a price function the next step is the price page; otherwise it depends on the
			// product's info_nutzungsbestimmungen parameter: orderPanel3 when it is present,
			// orderPanel4 when not.
			if (Session.hasPriceFunction()){
				MainMenu.setPanel("orderPanel2");
			}else{				
				String nb = (String) this.ProductParams.get("info_nutzungsbestimmungen");
				if (nb != null){
					MainMenu.setPanel ("orderPanel3");
				}else{
					MainMenu.setPanel("orderPanel4");
				}
			}			
			return true;
		}	
		
		// Produktauswahl
		if (event.target == productChoice){			
			// A new product name rebuilds the whole panel; the name already shown is ignored
			// inside setProduct.
			setProduct(((Choice)event.target).getSelectedItem());
			return true;
		}		
		
		// placeSelectionBox
		if (event.target == placeBoxButton){
			placeSelectionBox();
			return true;			
		}

		// placeSelectionPolygon
		if (event.target == placePolygonButton){
			placeSelectionPolygon();
			return true;			
		}

		// moveSelection
		if (event.target == moveButton){
			moveSelection();
			return true;			
		}

		// rotateSelection
		if (event.target == rotateButton){
			rotateSelection();
			return true;			
		}

		// Infobuttons		
		if (event.target == productinfoButton){
			productinfoButton.setDown(true);
			showProductInfo();
			return true;
		}	

		// Formatauswahl
		if (event.target == formatChoice){			
			// Order matters: the scale list is rebuilt for the new format first, keeping the old
			// scale if the new list offers it, and only then is the box resized from format and
			// scale.
			setScaleChoice();
			Session.setBoxFormat(formatChoice.getSelectedItem());
			selectScale();
			return true;
		}				

		// Massstabauswahl
		if (event.target == scaleChoice){			
			// A new scale is stored and the box resized while the format stays as it is.
			Session.setBoxScale(scaleChoice.getSelectedItem());
			selectScale();
			return true;
		}				
		
		if (event.target == formatinfoButton){
			formatinfoButton.setDown(true);
			showFormatInfo();
			return true;
		}

		if (event.target == scaleinfoButton){
			scaleinfoButton.setDown(true);
			showScaleInfo();
			return true;
		}

		
		//Optionen
		if (OptionsProduct.indexOf(event.target) >=0 ){			
			// Labels share this vector but fire no actions, so a match here is a choice or a text
			// field.
			selectProductOption(event.target);
			return true;
		}
		
		// default
		switch (event.id) {
					
			// Topic-Checkbox
			case Event.ACTION_EVENT:
				// Every other action event is consumed; only checkbox targets, such as topic
				// checkboxes, are passed on to itemStateChanged.
				if (event.target instanceof Checkbox) itemStateChanged(event.target);
				return true;
					
			default:
				return false;			
		}	
	}

	/**
	 * Tells whether the product's topics_choice_dependence parameter links topic1 of model1 with
	 * topic2 of model2. The parameter may be a Vector of definitions or a single String, told
	 * apart by class name. Each definition is parsed into a map from model name to a Vector of
	 * topics, and the answer is true as soon as one definition holds both pairs. A missing or
	 * empty parameter gives false.
	 */
	private static  boolean getProductModelTopicDependence(String model1, String topic1, String model2, String topic2){
		Vector options = null;		
		String param = "topics_choice_dependence";
		if(!Session.getProduct().getParams().containsKey(param))return false;
		// Option als Vector oder als String feststellen
		String type = Session.getProduct().getParams().get(param).getClass().getName().toUpperCase();
		// A lone String is wrapped in a one-element Vector so both shapes go through the same
		// loop; any other type leaves options null, which gives false.
		if (type.indexOf("VECTOR") >= 0){
			options = (Vector)Session.getProduct().getParams().get(param);
			}else if (type.indexOf("STRING") >= 0){
			  String options_s = (String)Session.getProduct().getParams().get(param);
			  if (options_s != null){
				if (options == null) options = new Vector(1);
				options.addElement(options_s);}}		
		if (options == null) return false;		
		if(!options.elements().hasMoreElements())return false;		
		Enumeration e = options.elements();
		while(e.hasMoreElements()){
			String def = (String) e.nextElement();						
			Map models =  Util.parseNameValues(def);				
			Vector topics1 = (Vector)models.get(model1);
			if (topics1 != null){
				if (topics1.contains(topic1)){
					Vector topics2 = (Vector)models.get(model2);
					if (topics2 != null){
						if (topics2.contains(topic2))return true;}}}}
		return false;
	}
	
	/**
	 * Same parsing as getProductModelTopicDependence, but checks one model and topic under the
	 * parameter named by param; used with topics_preselected_fixed and topics_preselected_choice.
	 */
	private static  boolean getProductModelTopicpreselected(String param, String model, String topic){
		Vector options = null;		
		if(!Session.getProduct().getParams().containsKey(param))return false;
		// Option als Vector oder als String feststellen
		String type = Session.getProduct().getParams().get(param).getClass().getName().toUpperCase();
		if (type.indexOf("VECTOR") >= 0){
			options = (Vector)Session.getProduct().getParams().get(param);
			}else if (type.indexOf("STRING") >= 0){
			  String options_s = (String)Session.getProduct().getParams().get(param);
			  if (options_s != null){
				if (options == null) options = new Vector(1);
				options.addElement(options_s);}}		
		if (options == null) return false;		
		if(!options.elements().hasMoreElements())return false;		
		Enumeration e = options.elements();
		while(e.hasMoreElements()){
			String def = (String) e.nextElement();						
			Map models =  Util.parseNameValues(def);				
			Vector topics = (Vector)models.get(model);
			if (topics != null){
				if (topics.contains(topic))return true;}}
		return false;
	}

		
	/**
	 * Relies on OptionsProduct holding each label directly before its control; the label text is
	 * lowercased to form the parameter name.
	 */
	private String getProductOptionName(Object option){
		String n = "";
		Label l = (Label)OptionsProduct.elementAt(OptionsProduct.indexOf(option)-1);	
		n = l.getText().toLowerCase();			
		return n;		
	}
	
	/**
	 * Tells the control kind by class name: a choice gives its selected item, a text field its
	 * text, and anything else an empty string.
	 */
	private String getProductOptionValue(Object option){
		String c = "";
		String v = "";		
		c = option.getClass().getName().toUpperCase();		
		if (c.indexOf("CHOICE") >= 0){
			Choice o = (Choice)option;
			v = o.getSelectedItem();
		}else if (c.indexOf("TEXTFIELD") >= 0){
			TextField o = (TextField)option;
			v = o.getText();}
		return v;		
	}
	
	/**
	 * Does nothing without products. Uses the Session's current product, or the first listed one
	 * when that display name is empty, then builds the panel for it.
	 */
	public void init(){
		Vector products = Session.getProducts();
		if (products == null) return;
		if (products.size()< 1) return;		
		String product = Session.getProduct().getDisplayName();
		if (product.equals("")) {
			IServerProduct p = (IServerProduct)products.elementAt(0);
			product = p.getDisplayName();}				
		setProduct(product);
		// Builds the next button even when setProduct returned early because the name matched the
		// product already shown.
		initButtons();
	}	
	
	/**
	 * Replaces the command buttons with a fresh next button, labelled for price calculation or for
	 * the next page, and starts it disabled; setselectedArea then updates the area text and lets
	 * itemStateChanged decide whether to enable it.
	 */
	private void initButtons(){
		MainMenu.removeCommandButtons();
		if (Session.hasPriceFunction()){
			nextButton = new Button("> Preis berechnen");
		}else{
			nextButton = new Button("> "  + "nächste Seite");
		}
		nextButton.setBackground(Layout.ColorMenuButtonBackground);
		nextButton.setEnabled(false);
		MainMenu.addCommandButton(nextButton);
		setselectedArea();
	}	

	/**
	 * Handles a checkbox change, then recomputes whether the next button is enabled.
	 * setselectedArea also calls it with button targets, which runs only the enabling part.
	 */
	public static void itemStateChanged(Object target){
		
		
		// Before initButtons has run there is no button to enable, so the checkbox handling is
		// skipped as well.
		if (nextButton ==null) return;			
		
		if (target instanceof TopicCheckbox) {
			TopicCheckbox aTopicCheckbox = (TopicCheckbox) target;

			// ungewählter Pflichttopic eines Produktes wird auf gewählt gesetzt
			if (getProductModelTopicpreselected("topics_preselected_fixed", aTopicCheckbox.getModelName(), aTopicCheckbox.getTopicName())){
				// A topic listed in topics_preselected_fixed cannot be unchecked: its state is
				// forced back to true before it is reported to the Session.
				aTopicCheckbox.setState(true);}
						
			if (aTopicCheckbox.getState()){
				setSelectedTopic(aTopicCheckbox.getModelName(), aTopicCheckbox.getTopicName(),true);}else {
				setSelectedTopic(aTopicCheckbox.getModelName(), aTopicCheckbox.getTopicName(),false);}
			// local dependency		
			for (int i=0;i < TopicsProduct.size();i++){					
				// Each topic linked to this one through topics_choice_dependence takes on its new
				// state, in the Session and on screen. Only direct links are followed: setting
				// topicCheckbox2 here does not run this loop again for it.
				TopicCheckbox topicCheckbox2 = (TopicCheckbox)TopicsProduct.elementAt(i);
				boolean d = getProductModelTopicDependence(aTopicCheckbox.getModelName(), aTopicCheckbox.getTopicName(),topicCheckbox2.getModelName(), topicCheckbox2.getTopicName());
				if (d) {
					if (aTopicCheckbox.getState() != topicCheckbox2.getState()){
						if (aTopicCheckbox.getState()){
							setSelectedTopic(topicCheckbox2.getModelName(), topicCheckbox2.getTopicName(),true);}else {
							setSelectedTopic(topicCheckbox2.getModelName(), topicCheckbox2.getTopicName(),false);}
						topicCheckbox2.setState(aTopicCheckbox.getState());			
						}
				}
			}
		}
				
	
		
		//nextButton aktivieren
		if (CheckTopics){			
			// With topics, at least one chosen topic is needed unless topics are hidden, and a box
			// must exist; without topics only the box is needed. Example: a product with visible
			// topics and none checked keeps the button disabled even when a box exists.
			if ((Session.countTopic()<=0)&&(topics_visible)){
				nextButton.setEnabled(false);
				return;
			}else{
				if (!Session.boxExists()){
					nextButton.setEnabled(false);
					return;	
				}
				nextButton.setEnabled(true);
				return;
			}
		}else{
			if (Session.boxExists()){
				nextButton.setEnabled(true);
				return;
			}
			nextButton.setEnabled(false);
			return;				
		}
	}
			
	private void moveSelection(){
		if (!Session.boxExists()) return;
	}	
		
	/**
	 * An empty label spanning the rest of the row closes the current grid row.
	 */
	private void newLine(Panel panel){		
		panel.add(new Label(""),panelConstraintsNL);
	}	
		
	/**
	 * For products whose box type is a format box, the box gets the chosen paper format and scale
	 * and selectScale sizes it; otherwise it becomes a free box with format and scale cleared.
	 */
	private void placeSelectionBox(){		
		if (Session.isBoxTypeFormatBox()){
			Session.setBoxType("FORMATBOX");
			Session.setBoxFormat(formatChoice.getSelectedItem());
			Session.setBoxScale(scaleChoice.getSelectedItem());
			selectScale();
		}else{
			Session.setBoxType("BOX");
			Session.setBoxFormat("");
			Session.setBoxScale("");
		}
		setselectedArea();
	}	
	
	/**
	 * Switches to polygon selection, which carries no paper format or scale.
	 */
	private void placeSelectionPolygon(){
		Session.setBoxType("POLYGON");
		Session.setBoxFormat("");
		Session.setBoxScale("");
		setselectedArea();
	}	
	
	private void rotateSelection(){
		if (!Session.boxExists()) return;

	}
	
	/**
	 * Stores the control's value in the Session under selection_ plus the lowercased label, cut
	 * before a " *" marker. Example: label "Copies *" with value 2 stores selection_copies = 2.
	 * Empty names or values are not stored, and a marker at position 0 is not cut.
	 */
	private void selectProductOption(Object option){				
		String n = getProductOptionName(option);
		String v = getProductOptionValue(option);
		if (n.trim().length()>0){
			int p = n.indexOf(" *");
			if (p>0) {n = n.substring(0,p);}
		}
		if ((n.trim().length()>0)&&(v.trim().length()>0)){			
			Session.setProductParam(SelectionPrefix + n,v);
		}
	}	

	/**
	 * Sizes the box from paper format and scale. Example: A4 gives 210/297, split at the slash
	 * into 210 and 297 mm; scale 1:250 gives 250 / 1000 = 0.25, so the box becomes 52.5 by 74.25.
	 * Format names other than A0 to A4 are treated as A4.
	 */
	private void selectScale(){				
		String format = formatChoice.getSelectedItem();
		String f;
		if (format.compareTo("A4")==0){
			f = FormatA4;
			}else if (format.compareTo("A3")==0){
			f = FormatA3;
			}else if (format.compareTo("A2")==0){
			f = FormatA2;
			}else if (format.compareTo("A1")==0){
			f = FormatA1;
			}else if (format.compareTo("A0")==0){
			f = FormatA0;
		}else{
			format = "A4";
			f = FormatA4;
			}

		// Ermittlung der Paramprint-Werte
		int p = f.indexOf("/");
		double width = Double.valueOf(f.substring(0,p)).doubleValue();					//Papiergrösse in mm
		double height = Double.valueOf(f.substring(p+1)).doubleValue();

		String scale = scaleChoice.getSelectedItem();
		// substring(2) drops the leading "1:" and so expects items of that shape; text that is not
		// a number makes Double.valueOf throw.
		double s = Double.valueOf(scale.substring(2)).doubleValue()/1000.0; 			//Massstab 1:250 = 0,250 --> m auf mm

		Session.setBoxSize((s * width),(s * height));
		
		setselectedArea();

	}

		
	/**
	 * Refills the format list from selection_formats, or FormatBoxDefault, keeping the earlier
	 * selection when the new list has it. The string is wrapped in semicolons and each name runs
	 * from a semicolon to the next comma. Example: ";A4,1:200;A3,1:500;" yields A4 and A3; after
	 * A3 the search from its comma finds the final semicolon but no comma after it, and the loop
	 * ends.
	 */
	private void setFormatChoice(){
		
		String f = formatChoice.getSelectedItem();
		formatChoice.removeAll();

		// Auswahl der Formate
		String selection_formats = (String)this.ProductParams.get("selection_formats");
		if (selection_formats == null) selection_formats = FormatBoxDefault;		
		selection_formats = ";"+selection_formats+";";
		
		int p1 = 0;
		int p2 = 0;
		do{			
			p1 = selection_formats.indexOf(";",p1);
			if (p1<0) break;
			p2 = selection_formats.indexOf(",",p1+1);
			if (p2<0) break;
			formatChoice.addItem(selection_formats.substring(p1+1,p2));
			p1 = p2;}while(true);
					
		// On a first fill the list was empty and getSelectedItem gave null, so the first added
		// item stays selected.
		if (f!= null)formatChoice.select(f);		
	}

	/**
	 * Rebuilds the panel for the named product. The old box settings and selection parameters are
	 * cleared, but the delivery_la and delivery_ra parameters of the old product are carried into
	 * the new one; then the product choice, selection area, options, topics, trailer and buttons
	 * are built in that order.
	 */
	private void setProduct(String product){

		// Produkt nicht geändert
		if (product.compareTo(this.ProductLast)==0) return;

		this.ProductLast = product;
		// Panel entleeren
		panel.removeAll();
		
		//Lieferparameter (delivery_la*, delivery_ra*) des bisherigen Produktes merken
		Session.setBoxType("");
		Session.setBoxFormat("");
		Session.setBoxScale("");
		Session.removeProductParamsSelection();
		IServerProduct p = Session.getProduct();
		// Collects the keys that start with delivery_la or delivery_ra while the Session still
		// holds the old product.
		Hashtable params = new Hashtable();
		Enumeration e = p.getParams().keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if ((key.indexOf("delivery_la")== 0) || (key.indexOf("delivery_ra")== 0)){
				params.put(key, (String) p.getParams().get(key));
				}
			}
		
		//Produkt holen
		Session.setProduct(product);
		p = Session.getProduct();
		// An unknown name is logged and leaves the panel empty, since it was already cleared
		// above.
		if (p == null){
				Log.message("unknown product "+product);
				return;
				}
		
		//Gemerkte Lieferparameter ins neue Produkt kopieren
		e = params.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();			
			Session.setProductParam(key, (String)params.get(key));
			params.remove(key);
		}		
		
		this.ProductParams = p.getParams();		
		// The box type comes from the product's selection_type; setProductSelection later tests it
		// through isBoxTypeFormatBox.
		Session.setBoxType((String) this.ProductParams.get("selection_type"));
		String info_product = (String) this.ProductParams.get("info_product");
		String topics_visible_s = (String) this.ProductParams.get("topics_visible");
		
		// topic_selection_visible is read only when topics_visible is absent.
		if (topics_visible_s == null) 
			topics_visible_s = (String) this.ProductParams.get("topic_selection_visible");
		
		if (topics_visible_s == null){
			topics_visible = true;			
		}else{
			if (topics_visible_s.toUpperCase().equals("OFF")){
				topics_visible = false;
			} else {
				topics_visible = true;
			}
		}
	

		
				
		// 1. selection:  product			
		Label l = new Label("Produkt auswählen");		
		l.setFont(new Font(Session.getFont(), Font.BOLD, 14));		
		l.setForeground(Layout.ColorMenuText);
		panel.add(l,panelConstraints);		
		if (info_product != null){
			productinfoButton = new CanvasButton("infosmall1.gif","infosmall2.gif",this);
			panel.add(productinfoButton,panelConstraintsNL);
		}else{
			newLine(panel);	
		}
			
		Vector products = Session.getProducts();
		this.productChoice = new Choice();		
		this.productChoice.setForeground(Layout.ColorMenuTextfieldForeground);
		this.productChoice.setBackground(Layout.ColorMenuTextfieldBackground);
		e = products.elements();
		while (e.hasMoreElements()) {
			IServerProduct pp = (IServerProduct) e.nextElement();
			productChoice.add(pp.getDisplayName());
		}
		productChoice.select(product);
		panel.add(productChoice,panelConstraintsNL);		
				
		// Parameters
		setProductSelection(p);
		// setProductOptions also clears TopicsProduct, so it has to run before the topic builders
		// add to it.
		setProductOptions(p);
		
		// Topics
		if (p.getParams().containsKey("topics_display")){
			setProductTopicDisplay(p);
		}else{
			setProductModelTopic(p);
		}
		
		// Trailer
		if (p.getParams().containsKey("product_trailer")){
			setProductTrailer(p);
		}
		
		// The next button is made after the topics, so its first enabled state sees CheckTopics
		// and the chosen topics.
		initButtons();
		
		validate();
	}
	
	/**
	 * Sets CheckTopics false, then adds a bold heading per model and a checkbox per topic, working
	 * on copies of the product's models. A product without models leaves CheckTopics false.
	 */
	private void setProductModelTopic(IServerProduct p){
		CheckTopics = false;
		
		// 2. selection:  Topics		
		Vector models = p.getModels();		
		
		if (models == null) return;		
		if(!models.elements().hasMoreElements()) return;

		Label l = new Label("Ebenen auswählen");
		l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
		l.setForeground(Layout.ColorMenuText);
		if (topics_visible) panel.add(l,panelConstraintsNL);
		
		Font modelFont = new Font(Session.getFont(), Font.BOLD, 12);

		Enumeration e = models.elements();
		while (e.hasMoreElements()) {
			IServerModel morg = (IServerModel) e.nextElement();
			IServerModel m = new IServerModel(morg);

			String modelName = m.getModelName();
			Label modelNameLabel = new Label(m.getDisplayName());
			modelNameLabel.setFont(modelFont);	
			modelNameLabel.setForeground(Layout.ColorMenuText);
			if (topics_visible) panel.add(modelNameLabel,panelConstraintsNL);

			Enumeration topicEnum = m.getTopicNames();

			while (topicEnum.hasMoreElements()) {
				String topicName = (String) topicEnum.nextElement();
				TopicCheckbox topicNameCheckbox = new TopicCheckbox(topicName, modelName);
				
				// Standard
				if (!topics_visible){
					// Initial state: hidden topics are all checked; visible ones are checked when
					// listed in topics_preselected_fixed or topics_preselected_choice.
					topicNameCheckbox.setState(true);
				} else if (getProductModelTopicpreselected("topics_preselected_fixed", modelName, topicName)){
					topicNameCheckbox.setState(true);
				} else if (getProductModelTopicpreselected("topics_preselected_choice", modelName, topicName)){
					topicNameCheckbox.setState(true);
				} else {
					topicNameCheckbox.setState(false);
				}				
								
				topicNameCheckbox.setForeground(Layout.ColorMenuText);
				if (topics_visible) panel.add(topicNameCheckbox,panelConstraintsNL);				
				TopicsProduct.addElement(topicNameCheckbox);
				
				//Send the Topic if it is active
				OrderPanel1.setSelectedTopic( modelName, topicName , false );
				if ( topicNameCheckbox.getState() ){
					OrderPanel1.setSelectedTopic( modelName, topicName , true );
				}
				CheckTopics = true;
					
			}									
		}			
	}
	
	/**
	 * Builds the options block from the selection_options Vector, or else from selection_option0
	 * to selection_option20. Each definition is parsed into a map whose first key is the type,
	 * CHOICE or TEXTFIELD in any case, and whose first value is the label; a choice takes the
	 * remaining values as its items. Other types are skipped, and the block with its heading
	 * appears only once an accepted option exists.
	 */
	private void setProductOptions(IServerProduct p){
		Panel optionsPanel = null;
		boolean option_first = true;
		
		OptionsProduct.removeAllElements();
		TopicsProduct.removeAllElements();
				
		// 3. selection:  options
		Vector options = (Vector) p.getParams().get("selection_options");

		// ohne "selection_options" die nummerierten Parameter selection_option0..20 sammeln
		if (options == null){			
			// Keys 0 to 20 inclusive are checked, 21 in all; gaps in the numbering are passed
			// over.
			for (int i=0;i<=20;i++){
				String option = "selection_option" + i;				
				if (p.getParams().containsKey(option)){					
					if (options == null) options = new Vector(5);
					options.addElement((String)p.getParams().get(option));
				}
			}
		}
		
		if (options == null) return;		
		if(!options.elements().hasMoreElements()) return;		

		// Elemente
		Enumeration e = options.elements();
		while(e.hasMoreElements()){
			String option = (String) e.nextElement();						
			Map oo = Util.parseNameValues(option);
			Enumeration o = oo.keys();
			if (o.hasMoreElements()){
				String option_type = (String) o.nextElement();
				Vector vv = (Vector)oo.get(option_type);
				Enumeration v = vv.elements();
				if (v.hasMoreElements()){
					String option_label = (String) v.nextElement();
					// Typ-Check
					if ((option_type.toUpperCase().compareTo("CHOICE") != 0)&&
						(option_type.toUpperCase().compareTo("TEXTFIELD") != 0)) continue;									
					// neue Panel
					if (option_first){
						option_first = false;
						optionsPanel = new Panel(new GridBagLayout());				
						Label l = new Label("Optionen");
						l.setFont(new Font(Session.getFont(), Font.BOLD, 14));		
						l.setForeground(Layout.ColorMenuText);						
						// The shared constraints are widened for the heading only and set back to
						// one column, since later cells reuse them.
						this.panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
						optionsPanel.add(l,this.panelConstraints);
						this.panelConstraints.gridwidth = 1;							
					}	
					// CHOICE
					if (option_type.toUpperCase().compareTo("CHOICE") == 0) {
						Label l = new Label(option_label);
						l.setForeground(Layout.ColorMenuText);
						this.panelConstraints.gridwidth = 1;
						optionsPanel.add(l,this.panelConstraints);
						Choice opt = new Choice();						
						while(v.hasMoreElements()){
							String vitem = (String) v.nextElement();
							opt.addItem(vitem);}

						opt.setForeground(Layout.ColorMenuTextfieldForeground);
						opt.setBackground(Layout.ColorMenuTextfieldBackground);						
						
						this.panelConstraints.gridwidth = GridBagConstraints.REMAINDER;	
						optionsPanel.add(opt,this.panelConstraints);
						this.panelConstraints.gridwidth = 1;
						
						this.OptionsProduct.addElement(l);
						this.OptionsProduct.addElement(opt);
						// The stored parameter is looked up without the " *" marker, and the
						// restored value goes back through selectProductOption so the Session
						// holds what the control shows.
						if (option_label.indexOf(" *")>=0){option_label = option_label.substring(0,option_label.indexOf(" *"));}
						String value = Session.getProductParam(this.SelectionPrefix  + option_label.toLowerCase());
						opt.select(value);
						selectProductOption(opt);
					}							
					// TEXTFIELD
					if (option_type.toUpperCase().compareTo("TEXTFIELD") == 0) {												
						Label l = new Label(option_label);
						l.setForeground(Layout.ColorMenuText);
						this.panelConstraints.gridwidth = 1;
						optionsPanel.add(l,this.panelConstraints);
						TextField opt = new TextField(fieldWidth);
						opt.setForeground(Layout.ColorMenuTextfieldForeground);
						opt.setBackground(Layout.ColorMenuTextfieldBackground);						
						
						this.panelConstraints.gridwidth = GridBagConstraints.REMAINDER;	
						optionsPanel.add(opt,this.panelConstraints);
						this.panelConstraints.gridwidth = 1;

						this.OptionsProduct.addElement(l);
						this.OptionsProduct.addElement(opt);
						if (option_label.indexOf(" *")>=0){option_label = option_label.substring(0,option_label.indexOf(" *"));}
						String value = Session.getProductParam(this.SelectionPrefix  + option_label.toLowerCase());
						opt.setText(value);
						selectProductOption(opt);
					}						
				}
			}
		}						

		// Added with zero insets as a nested panel, then the row is closed.
		if (optionsPanel != null){
			panel.add(optionsPanel,panelConstraints0);						
			newLine(panel);
		}
	}	


	
	/**
	 * Builds the selection-area block: Box and Polygon buttons, a box covering the preferences'
	 * range, the area label and, for format-box products, the format and scale choices. The
	 * range.minX, minY, maxX and maxY preferences are cast to Double.
	 */
	private void setProductSelection(IServerProduct p){
		
		// 4. selection:  Box
		Label l = new Label("Selektionsbereich");		
		l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
		l.setForeground(Layout.ColorMenuText);
		panel.add(l,panelConstraintsNL);
		
		Panel buttonPanel = new Panel(new FlowLayout());
		placeBoxButton = new Button("Box");
		placeBoxButton.setBackground(Layout.ColorMenuButtonBackground);
		buttonPanel.add(placeBoxButton);
		placePolygonButton = new Button("Polygon");
		placePolygonButton.setBackground(Layout.ColorMenuButtonBackground);
		buttonPanel.add(placePolygonButton);
		panel.add(buttonPanel,panelConstraintsNL);

		double x1 = ((Double) Session.getPreference("range.minX")).doubleValue();
		double y1 = ((Double) Session.getPreference("range.minY")).doubleValue();
		double x2 = ((Double) Session.getPreference("range.maxX")).doubleValue();
		double y2 = ((Double) Session.getPreference("range.maxY")).doubleValue();
		// Each new product starts with a box covering the whole range from the preferences. A map
		// on screen gets the old box erased and the new one drawn.
		if (GeoPanel.geoCanvas.isShowing()) GeoPanel.geoCanvas.paintBox();
		Session.setBox(x1,y1,x2,y2);
		if (GeoPanel.geoCanvas.isShowing()) GeoPanel.geoCanvas.paintBox();
				
		selectedAreaLabel = new Label("");
		selectedAreaLabel.setForeground(Layout.ColorMenuText);
		panel.add(selectedAreaLabel,panelConstraints);
		panel.add(selectedAreaLabel,panelConstraintsNL);
		
		this.setselectedArea();		

		// Produkt mit Formatauswahl
		if (Session.isBoxTypeFormatBox()){		
			String info_format = (String) this.ProductParams.get("info_format");
			String info_scale = (String) this.ProductParams.get("info_scale");

			// Panel für Formatauswahl
			formatChoice = new Choice();
			// The new list is empty, so setFormatChoice only fills it.
			setFormatChoice();

			Panel formatScalePanel = new Panel(new GridBagLayout());
			l = new Label("Format");
			l.setForeground(Layout.ColorMenuText);
			formatScalePanel.add(l,this.panelConstraints);
			formatChoice.setForeground(Layout.ColorMenuTextfieldForeground);
			formatChoice.setBackground(Layout.ColorMenuTextfieldBackground);
			formatScalePanel.add(formatChoice,this.panelConstraints);
			if (info_format != null){
				formatinfoButton = new CanvasButton("infosmall1.gif","infosmall2.gif",this);
				formatScalePanel.add(formatinfoButton,this.panelConstraintsNL);
			}else{
				newLine(formatScalePanel);
			}
			String value = Session.getProductParam(SelectionPrefix + "format");
			// Restores the format stored as selection_format; this comes before the scale list is
			// built because setScaleChoice reads the selected format.
			formatChoice.select(value);
		
			scaleChoice = new Choice();
			// scaleChoice is assigned just before this call, as setScaleChoice reads and clears
			// it.
			setScaleChoice();
			l = new Label("Massstab");
			l.setForeground(Layout.ColorMenuText);
			formatScalePanel.add(l,this.panelConstraints);
			scaleChoice.setForeground(Layout.ColorMenuTextfieldForeground);
			scaleChoice.setBackground(Layout.ColorMenuTextfieldBackground);
			formatScalePanel.add(scaleChoice,this.panelConstraints);		
			if (info_scale != null){
				scaleinfoButton = new CanvasButton("infosmall1.gif","infosmall2.gif",this);
				formatScalePanel.add(scaleinfoButton,this.panelConstraintsNL);
			}else{
				newLine(formatScalePanel);
			}
		
			panel.add(formatScalePanel,this.panelConstraints0);
		
			newLine(panel);
			value = Session.getProductParam(SelectionPrefix + "scale");			
			scaleChoice.select(value);
			// The box takes the format and scale shown, as the Box button gives it.
			placeSelectionBox();
		}
	
	}							
	
	/**
	 * Builds topic checkboxes from the topics_display list instead of the models. Entries
	 * "text:..." become plain labels; "topic:..." entries and all others are parsed as a
	 * model-to-topics map whose first model and first topic make one checkbox. A model heading is
	 * added whenever the model differs from that of the previous parsed entry.
	 */
	private void setProductTopicDisplay(IServerProduct p){
		
		// 2. selection:  Topics	
		CheckTopics = false;
		Vector topicsdisplay = (Vector) p.getParams().get("topics_display");		
		int modelheight = 14;
				
		//NewLine
		GridBagConstraints topicConstraints = new GridBagConstraints();
		topicConstraints.fill = GridBagConstraints.NONE;
		topicConstraints.anchor = GridBagConstraints.WEST;
		// -14 * 0.5 = -7, a negative bottom inset that draws the rows 7 pixels closer together.
		topicConstraints.insets = new Insets(5, 5, (int) (-modelheight*0.5), 5);
		topicConstraints.gridwidth = GridBagConstraints.REMAINDER;

		GridBagConstraints textConstraints = new GridBagConstraints();
		textConstraints.fill = GridBagConstraints.HORIZONTAL;
		textConstraints.insets = new Insets(1, 5, (int) (-modelheight*0.5), 5);
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;		
		
		if(!topicsdisplay.elements().hasMoreElements()) return;
		
		Label l = new Label("Ebenen auswählen");
		l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
		l.setForeground(Layout.ColorMenuText);
		if (topics_visible) panel.add(l,panelConstraintsNL);
				
		String modelName = "";
		String modelNameLast = "";
		Font modelFont = new Font(Session.getFont(), Font.BOLD, 12);
		
		Enumeration e = topicsdisplay.elements();
		while (e.hasMoreElements()) {
						
			String def = (String) e.nextElement();
			// Every entry needs a colon, since substring(0, -1) throws when indexOf finds none.
			int p1 = def.indexOf(":");
			String label = def.substring(0,p1);
			
			if (label.toLowerCase().trim().compareTo("text")==0){
				String textdef = "";
				// A bare "text:" gives an empty label.
				if ((p1+1)<def.length()) textdef = def.substring(p1+1);
				l = new Label(textdef);
				l.setForeground(Layout.ColorMenuText);
				panel.add(l,textConstraints);
				continue;
			}				
			
			String modeldef = "";
			if (label.toLowerCase().trim().compareTo("topic")==0){
				if ((p1+1)<def.length()) modeldef = def.substring(p1+1);
			}else{
				// Without the topic prefix the whole entry, label included, is parsed.
				modeldef = def;
			}														
			
			
			if (modeldef.compareTo("")!=0){
				
			
				Map models =  Util.parseNameValues(modeldef);
				Enumeration m = models.keys();
				if (m.hasMoreElements()){
					modelName = (String) m.nextElement();
					Vector topics = (Vector)models.get(modelName);
					Enumeration t = topics.elements();
					if (t.hasMoreElements()){

						String topicName = (String)t.nextElement();
						if ((modelName == null)||(topicName == null)) continue;
						
						if (modelName.compareTo(modelNameLast)!=0){
							
							Label modelNameLabel = new Label(modelName);
							modelNameLabel.setFont(modelFont);	
							modelNameLabel.setForeground(Layout.ColorMenuText);
							if (topics_visible) panel.add(modelNameLabel,panelConstraintsNL);							
							
						}	
																										
						TopicCheckbox topicNameCheckbox = new TopicCheckbox(topicName, modelName);
							
						// Standard
						if (!topics_visible){
							topicNameCheckbox.setState(true);
						} else if (getProductModelTopicpreselected("topics_preselected_fixed", modelName, topicName)){
							topicNameCheckbox.setState(true);
						} else if (getProductModelTopicpreselected("topics_preselected_choice", modelName, topicName)){
							topicNameCheckbox.setState(true);
						} else {
							topicNameCheckbox.setState(false);
						}				
										
						topicNameCheckbox.setForeground(Layout.ColorMenuText);
						if (topics_visible) panel.add(topicNameCheckbox,topicConstraints);				
						TopicsProduct.addElement(topicNameCheckbox);
								
						//Send the Topic if it is active
						OrderPanel1.setSelectedTopic( modelName, topicName , false );
						if ( topicNameCheckbox.getState() ){
							OrderPanel1.setSelectedTopic( modelName, topicName , true );
						}
						CheckTopics = true;
														
					}
						
				}
				// Updated after each parsed entry, so adjacent entries of one model share a single
				// heading.
				modelNameLast = modelName;
			}
		}					
	}	
	
	/**
	 * Adds each product_trailer entry as a full-width label at the end of the panel; null entries
	 * become empty labels.
	 */
	private void setProductTrailer(IServerProduct p){
		
		//Trailer
		Label l;		
		Vector producttrailer = (Vector) p.getParams().get("product_trailer");		
		int textheight = 14;		
				
		GridBagConstraints textConstraints = new GridBagConstraints();
		textConstraints.fill = GridBagConstraints.HORIZONTAL;
		// -14 * 0.4 = -5.6, which the cast truncates to -5 pixels.
		textConstraints.insets = new Insets(1, 5, (int) (-textheight*0.4), 5);
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;		
		
		if(!producttrailer.elements().hasMoreElements()) return;
								
		Enumeration e = producttrailer.elements();
		while (e.hasMoreElements()) {
							
			String def = (String) e.nextElement();			
			if (def == null) def = "";		
			l = new Label(def);
			l.setForeground(Layout.ColorMenuText);
			panel.add(l,textConstraints);
		}					
		
	}	
	
	/**
	 * Refills the scale list for the selected format, keeping the previous scale when it is still
	 * offered. The format is found by a semicolon followed by its name, its scales run from the
	 * next comma to the next semicolon, and those are split on commas. Example:
	 * ";A3,1:500,1:1000;" gives 1:500 and 1:1000. When the format or its scales cannot be found
	 * the list stays empty.
	 */
	private void setScaleChoice(){
		
		String f = formatChoice.getSelectedItem();
		String s = scaleChoice.getSelectedItem();
		scaleChoice.removeAll();

		// Auswahl der Formate
		String selection_formats = (String)this.ProductParams.get("selection_formats");
		if (selection_formats == null) selection_formats = FormatBoxDefault;		
		selection_formats = ";"+selection_formats+";";
		int p1 = 0;
		int p2 = 0;
		
		p1 = selection_formats.indexOf(";"+f,0);
		if (p1<0) return;
		p1 = selection_formats.indexOf(",",p1+1);
		if (p1<0) return;
		p2 = selection_formats.indexOf(";",p1+1);
		if (p2<0) return;
				
		String selection_scales = selection_formats.substring(p1+1,p2);
		selection_scales = ","+selection_scales+",";
		p1 = 0;	
		
		do{			
			p1 = selection_scales.indexOf(",",p1);
			if (p1<0) break;
			p2 = selection_scales.indexOf(",",p1+1);
			if (p2<0) break;
			scaleChoice.addItem(selection_scales.substring(p1+1,p2));
			p1 = p2;}while(true);
				
		if (s!= null)scaleChoice.select(s);	
	}
	
	/**
	 * Reports a topic choice to the Session. Without topics_display the given pair is added or
	 * removed directly. With it, each display entry whose first model and topic equal the given
	 * pair stands for other topics: every model key after the first in that entry's parsed map,
	 * with all its topics, is added or removed, while the displayed pair itself is not.
	 */
	public static  void setSelectedTopic( String model , String topic , boolean add ){

		if (Session.getProduct().getParams().containsKey("topics_display")){

			Vector topicsdisplay = (Vector)Session.getProduct().getParams().get("topics_display");

			//todo doppelt
			// Model_Topics abfüllen
			Enumeration e = topicsdisplay.elements();
			while (e.hasMoreElements()) {
							
				String def = (String) e.nextElement();
				int p = def.indexOf(":");
				String label = def.substring(0,p);			
			
				if (label.toLowerCase().trim().compareTo("text")==0){
					continue;
				}				
				
				String modeldef = "";
				if (label.toLowerCase().trim().compareTo("topic")==0){
					if ((p+1)<def.length()) modeldef = def.substring(p+1);
				}else{
					modeldef = def;
				}														
			
				if (modeldef.compareTo("")!=0){
				
					Map models =  Util.parseNameValues(modeldef);

					Enumeration m = models.keys();
					if (m.hasMoreElements()){
						String modelName = (String) m.nextElement();						 
						Vector topics = (Vector)models.get(modelName);

						Enumeration t = topics.elements();
						if (t.hasMoreElements()){

							String topicName = (String)t.nextElement();
							
							if ((modelName.compareTo(model)==0)&&(topicName.compareTo(topic)==0)){
							
								// Continues the same key enumeration, so the outer loop ends when
								// the map has no further models; the inner loop walks the topics
								// of each model.
								do{

									if (!m.hasMoreElements()) break;
									modelName = (String) m.nextElement();
									topics = (Vector)models.get(modelName);

									t = topics.elements();
									do{
										if (!t.hasMoreElements()) break;											
										topicName = (String)t.nextElement();
																				
										if (add){
											Session.addTopic(modelName, topicName);
										}else{
											Session.removeTopic(modelName, topicName);
										}
									}while(true);
								}while(true);
							}
						}
					}
				}
			}
		}else{
		
			if (add){
				Session.addTopic(model, topic);
			}else{
				Session.removeTopic(model, topic);
			}
		}			
	}		

	/**
	 * Writes the box area to the label and rechecks the next button. The area shown is floor(area
	 * + 1), so 1234.3 shows as 1235 and exactly 1000 as 1001; without a box it shows 0.
	 */
	public static void setselectedArea(){
		
		if (OrderPanel1.selectedAreaLabel!=null){
			Double area;
			if (Session.boxExists()){
				area = new Double(java.lang.Math.floor(Session.getBoxArea()+1));			
			}else{
				area = new Double(0);
			}			
			// The text is then padded with spaces to 45 characters.
			String s = "Selektierte Fläche: " + area.longValue() + " m2";
			while (s.length()<45) s+= " ";			
			OrderPanel1.selectedAreaLabel.setText(s);
			OrderPanel1.panel.validate();
		}
		// Passing button targets runs only the enabling part of itemStateChanged, so the next
		// button follows the new box state.
		itemStateChanged(OrderPanel1.placeBoxButton);
		itemStateChanged(OrderPanel1.placePolygonButton);
	}
	
	/**
	 * Opens the info_format file, resolved against Session.baseURL, in a browser window named
	 * formatinfo; a bad URL or any other exception is only logged.
	 */
	private void showFormatInfo(){
		try{
			String file = (String) this.ProductParams.get("info_format");
			Session.thisApplet.getAppletContext().showDocument(new URL(Session.baseURL+file), "formatinfo");
		} catch (Exception e) {
			Log.error("showFormatInfo(): "+e.toString());
		}
	}
	
	/**
	 * Same as showFormatInfo for info_product, in the window named productinfo.
	 */
	private void showProductInfo(){
		try{
			String file = (String) this.ProductParams.get("info_product");
			Session.thisApplet.getAppletContext().showDocument(new URL(Session.baseURL+file), "productinfo");
		} catch (Exception e) {
			Log.error("showProductInfo(): "+e.toString());
		}
	}
	
	/**
	 * Same as showFormatInfo for info_scale, in the window named scaleinfo.
	 */
	private void showScaleInfo(){
		try{
			String file = (String) this.ProductParams.get("info_scale");
			Session.thisApplet.getAppletContext().showDocument(new URL(Session.baseURL+file), "scaleinfo");
		} catch (Exception e) {
			Log.error("showScaleInfo(): "+e.toString());
		}
	}
	
	
	//Format-Strings: width/height in mm
		private String FormatBoxDefault = "A4,1:200,1:250,1:500,1:1000,1:2000,1:5000;A3,1:200,1:250,1:500,1:1000,1:2000,1:5000";
		/**
		 * selectScale maps the names A0 to A4 to these strings and splits them at the slash.
		 */
		private String FormatA0     = "840/1188";
		private String FormatA1     = "594/840";
		private String FormatA2     = "420/594";
		private String FormatA3     = "297/420";
		private String FormatA4     = "210/297";	
}
