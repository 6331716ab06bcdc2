/*
 * An AWT form panel that collects an order's billing address, keeps each field mirrored in session
 * product parameters under the "delivery_ra" key prefix, and sends the order after a two-click
 * confirmation. The constructor builds only the title bar and an empty grid-bag panel. init must
 * be called before the panel is used: it calls initFields to create the rows, fills them from
 * stored parameters and installs the back and order command buttons. keyUp writes edits back to
 * the session and cancels a pending confirmation, while action handles navigation, confirmation
 * and sending. actionMode and both buttons are static, so every instance shares them.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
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
import java.util.Hashtable;

//==================================================================================================
public class OrderPanel5
    extends
        Panel
    implements Initiable
{
    /**
     * Confirmation state: NoAction means the next order click only asks for confirmation, and
     * Order1 means the next click sends the order.
     */
    private final static int NoAction = 0;
    private final static int Order1 = 1;
    private static int actionMode = NoAction;

    /**
     * Column count given to every TextField created in initFields.
     */
    private static int fieldWidth = 20;

    /**
     * Recreated on each init call; action identifies clicks by comparing event.target against
     * these references.
     */
    private static Button backButton = null;
    private static Button orderButton = null;

    Panel title;
    Label titleLabel;

    Panel panel;
    GridBagLayout panelLayout;
    GridBagConstraints panelConstraints;

    /**
     * Stays null until initFields finds an "info_policy" parameter, which is why action and keyUp
     * check for null before touching it.
     */
    CanvasButton policyinfoButton;
    
    Label name1Label;
    TextField name1Field;
    
    Label name2Label;
    TextField name2Field;
    
    Label adr1Label;
    TextField adr1Field;
    
    Label adr2Label;
    TextField adr2Field;
    
    Label zipLabel;
    TextField zipField;
    
    Label cityLabel;
    TextField cityField;
    
    Label countryLabel;
    TextField countryField;
    
    Label telLabel;
    TextField telField;

    Label faxLabel;
    TextField faxField;
    
    Label remarkLabel;
    TextField remarkField;

    Label emailLabel;
    TextField emailField;
	
	/**
	 * Key prefix for the address parameters; with "city" the key becomes "delivery_racity". init
	 * reads these keys, and keyUp and setDeliveryRAInformation write them.
	 */
	String OptionsDeliveryPrefix="delivery_"+"ra";


//==================================================================================================
public OrderPanel5()
  {
    // The title goes North and the scrolling form goes Center.
    setLayout(new BorderLayout());

    title = new Panel();
    title.setLayout(new FlowLayout(FlowLayout.LEFT));
    title.setBackground(Layout.ColorMenuTitleBackground);
    titleLabel = new Label("Datenprodukt bestellen");
    titleLabel.setFont(new Font(Session.getFont(), Font.BOLD, 18));
    titleLabel.setForeground(Layout.ColorMenuTitleText);
    title.add(titleLabel);
    add("North", title);

    panel = new Panel();
    panelLayout = new GridBagLayout();
    panel.setLayout(panelLayout);
    panelConstraints = new GridBagConstraints();
    // Default constraints give each component added with them a whole row (gridwidth REMAINDER).
    // addLabelAndTextField changes gridwidth only temporarily and puts it back.
    panelConstraints.fill = GridBagConstraints.HORIZONTAL;
    panelConstraints.insets = new Insets(1, 5, 1, 5);
    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.setSize(0, 0);
    // The form rows are added to panel later by initFields; panel is shown through the
    // ScrollDecorator wrapper.
    add("Center", new ScrollDecorator(panel));

    return;
  }

//==================================================================================================
private boolean infoIsComplete()
  {
    // Required fields are name1, adr1, zip, city and tel; name2, adr2, country, fax and remark may
    // be empty. A zip of "  " trims to length 0 and fails. initFields must have run first, or
    // these fields are still null.
    String text;
    
    text = name1Field.getText();
    if (text.trim().length() <= 0)
        return false;
        
    text = adr1Field.getText();
    if (text.trim().length() <= 0)
        return false;
    
    text = zipField.getText();
    if (text.trim().length() <= 0)
        return false;
    
    text = cityField.getText();
    if (text.trim().length() <= 0)
        return false;
    
    text = telField.getText();
    if (text.trim().length() <= 0)
        return false;
        
    return true;
  }

//==================================================================================================
public boolean action(Event event, Object arg)
  {
    // Any action first releases the policy button's pressed state, so it only stays down for its
    // own click.
    if (policyinfoButton != null)
        policyinfoButton.setDown(false);
    // This test comes before the ACTION_EVENT check, so any event whose target is the policy
    // button opens the policy document.
    if (event.target == policyinfoButton) {
    	policyinfoButton.setDown(true);
        showPolicyInfo();
        return true;
    }
    if (event.id != Event.ACTION_EVENT)
        return false;
    if (event.target == backButton) {
        // Goes back to the previous order step.
        MainMenu.setPanel("orderPanel4");
        return true;
    }
    // first click asks for confirmation, the second one sends the order
    if (event.target == orderButton && actionMode == NoAction) {
        // An incomplete form consumes the click without entering Order1, so no confirmation is
        // requested.
        if (infoIsComplete()) {
            orderButton.setLabel(Session.getString("orderDialog.orderConfirmButton"));
            orderButton.setBackground(Layout.ColorMenuButtonConfirm);
            actionMode = Order1;
        }
        return true;
    }
    // The first branch returns after switching to Order1, so the same click can never fall through
    // into this send branch.
    if (event.target == orderButton && actionMode == Order1) {
        ShopDialog.setStatus(Session.getString("commandStatus.sendOrderWait"));
        // Copies every field into the session before sending, so the order uses the fields'
        // current text rather than whatever the last keyUp stored.
        setDeliveryRAInformation();
        // A negative result means failure, as the check below treats it.
        long orderNr = Session.sendOrder(false);
        orderButton.setBackground(Layout.ColorMenuButtonBackground);
        // The mode is reset whether or not the send succeeded, so after a failure the next click
        // goes through the confirmation step again.
        actionMode = NoAction;
        if (orderNr >= 0) {
            // The order number is appended to the success text; order 1234 gives that message
            // followed by "1234".
            ShopDialog.setStatus(Session.getString("commandStatus.sendOrderSuccess") + orderNr);
            orderButton.setLabel(Session.getString("orderDialog.orderButton"));
            // After a successful order the flow returns to the first order panel.
            MainMenu.setPanel("orderPanel1");
        }
        else
            ShopDialog.setStatus(Session.getString("commandStatus.sendOrderFailed"));
        return true;
    }
    return false;
  }

//==================================================================================================
private void addLabelAndTextField(Label aLabel, Component aComponent)
  {
    // The label takes one cell and the component takes the rest of the row. gridwidth is then set
    // back to REMAINDER so later full-row adds still work.
    panelConstraints.gridwidth = 1;
    panelLayout.setConstraints(aLabel, panelConstraints);
    panel.add(aLabel);
    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
    panelLayout.setConstraints(aComponent, panelConstraints);
    panel.add(aComponent);
    return;
  }

//==================================================================================================
public void init()
  {
    // This must run first, because the setText calls below and infoIsComplete need the fields it
    // creates.
    initFields();

   	// Pre-fills the form from session parameters, so text entered earlier survives when the panel
   	// is shown again.
   	name1Field.setText(Session.getProductParam(OptionsDeliveryPrefix+"name1"));
    name2Field.setText(Session.getProductParam(OptionsDeliveryPrefix+"name2"));
    adr1Field.setText(Session.getProductParam(OptionsDeliveryPrefix+"adr1"));
    adr2Field.setText(Session.getProductParam(OptionsDeliveryPrefix+"adr2"));
    zipField.setText(Session.getProductParam(OptionsDeliveryPrefix+"zip"));
    cityField.setText(Session.getProductParam(OptionsDeliveryPrefix+"city"));
    countryField.setText(Session.getProductParam(OptionsDeliveryPrefix+"country"));
    telField.setText(Session.getProductParam(OptionsDeliveryPrefix+"tel"));
    faxField.setText(Session.getProductParam(OptionsDeliveryPrefix+"fax"));
    remarkField.setText(Session.getProductParam(OptionsDeliveryPrefix+"remark"));

    // The command bar is cleared and rebuilt, and the static button references are replaced with
    // new buttons.
    MainMenu.removeCommandButtons();
    backButton = new Button("< zur\u00fcck");
    backButton.setBackground(Layout.ColorMenuButtonBackground);
    MainMenu.addCommandButton(backButton);
    orderButton = new Button(Session.getString("orderDialog.orderButton"));
    orderButton.setBackground(Layout.ColorMenuButtonBackground);
    // Enabled only while the required fields are filled; keyUp recomputes this after each key
    // release.
    orderButton.setEnabled(infoIsComplete());
    MainMenu.addCommandButton(orderButton);
    // Resets the confirmation state in case an earlier visit left it at Order1.
    actionMode = NoAction;
    ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));

    return;
  }

//==================================================================================================
protected void initFields()
  {
    // Clears old rows so that calling init again does not stack a duplicate set of fields.
    panel.removeAll();

	// Added with panelConstraints, whose gridwidth is REMAINDER, so the heading takes a whole row.
	Label l=new Label("Rechnungsadresse");
    l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
    l.setForeground(Layout.ColorMenuText);
    panelLayout.setConstraints(l,panelConstraints); 
    panel.add(l);

    // The same "info_policy" parameter is read again by showPolicyInfo to build the document URL.
    Hashtable params = Session.getProduct().getParams();
	String policy = (String) params.get("info_policy");
	if (policy!=null) {
        GridBagConstraints policyConstraints = new GridBagConstraints();
        policyConstraints.fill = GridBagConstraints.NONE;
        policyConstraints.gridwidth = 1;
        policyConstraints.anchor = GridBagConstraints.WEST;
        policyConstraints.insets = new Insets(0,5,0,0);
        // Created with two image names and this panel. The constraints set above keep it at its
        // natural size, anchored left, in one cell.
        policyinfoButton=new CanvasButton("infosmall1.gif", "infosmall2.gif", this);
        panel.add(policyinfoButton,policyConstraints);

        l=new Label("Policy");
        policyConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // Added with panelConstraints, whose gridwidth is REMAINDER, so this label ends the row
        // the button started.
        panel.add(l,panelConstraints);
	}
    
    // Each block below follows one pattern: a label from a session string key, a field fieldWidth
    // columns wide, and one grid row. The order of the blocks fixes the top-to-bottom order of the
    // form.
    name1Label = new Label(Session.getString("orderDialog.name1Label"));
    name1Label.setForeground(Layout.ColorMenuText);
    name1Field = new TextField(fieldWidth);
    name1Field.setForeground(Layout.ColorMenuTextfieldForeground);
    name1Field.setBackground(Layout.ColorMenuTextfieldBackground);
    addLabelAndTextField(name1Label, name1Field);

    name2Label = new Label(Session.getString("orderDialog.name2Label"));
    name2Label.setForeground(Layout.ColorMenuText);
    name2Field = new TextField(fieldWidth);
    name2Field.setForeground(Layout.ColorMenuTextfieldForeground);
    name2Field.setBackground(Layout.ColorMenuTextfieldBackground);
    addLabelAndTextField(name2Label, name2Field);
    
    adr1Label = new Label(Session.getString("orderDialog.adress1Label"));
    adr1Label.setForeground(Layout.ColorMenuText);
    adr1Field = new TextField(fieldWidth);
    adr1Field.setForeground(Layout.ColorMenuTextfieldForeground);
    adr1Field.setBackground(Layout.ColorMenuTextfieldBackground);
    addLabelAndTextField(adr1Label, adr1Field);
    
    adr2Label = new Label(Session.getString("orderDialog.adress2Label"));
    adr2Label.setForeground(Layout.ColorMenuText);
    adr2Field = new TextField(fieldWidth);
    adr2Field.setForeground(Layout.ColorMenuTextfieldForeground);
    adr2Field.setBackground(Layout.ColorMenuTextfieldBackground);
    addLabelAndTextField(adr2Label, adr2Field);
    
    zipLabel = new Label(Session.getString("orderDialog.zipLabel"));
    zipLabel.setForeground(Layout.ColorMenuText);
    zipField = new TextField(fieldWidth);
    zipField.setForeground(Layout.ColorMenuTextfieldForeground);
    zipField.setBackground(Layout.ColorMenuTextfieldBackground);
    addLabelAndTextField(zipLabel, zipField);
   
    cityLabel = new Label(Session.getString("orderDialog.cityLabel"));
    cityLabel.setForeground(Layout.ColorMenuText);
    cityField = new TextField(fieldWidth);
    cityField.setForeground(Layout.ColorMenuTextfieldForeground);
    cityField.setBackground(Layout.ColorMenuTextfieldBackground);
    addLabelAndTextField(cityLabel, cityField);
    
    countryLabel = new Label(Session.getString("orderDialog.countryLabel"));
    countryLabel.setForeground(Layout.ColorMenuText);
    countryField = new TextField(fieldWidth);
    countryField.setForeground(Layout.ColorMenuTextfieldForeground);
    countryField.setBackground(Layout.ColorMenuTextfieldBackground);
    addLabelAndTextField(countryLabel, countryField);
    
    telLabel = new Label(Session.getString("orderDialog.phoneLabel"));
    telLabel.setForeground(Layout.ColorMenuText);
    telField = new TextField(fieldWidth);
    telField.setForeground(Layout.ColorMenuTextfieldForeground);
    telField.setBackground(Layout.ColorMenuTextfieldBackground);
    addLabelAndTextField(telLabel, telField);
    
    faxLabel = new Label(Session.getString("orderDialog.faxLabel"));
    faxLabel.setForeground(Layout.ColorMenuText);
    faxField = new TextField(fieldWidth);
    faxField.setForeground(Layout.ColorMenuTextfieldForeground);
    faxField.setBackground(Layout.ColorMenuTextfieldBackground);
    addLabelAndTextField(faxLabel, faxField);
    
    remarkLabel = new Label(Session.getString("orderDialog.remarkLabel"));
    remarkLabel.setForeground(Layout.ColorMenuText);
    remarkField = new TextField(fieldWidth);
    remarkField.setForeground(Layout.ColorMenuTextfieldForeground);
    remarkField.setBackground(Layout.ColorMenuTextfieldBackground);
    addLabelAndTextField(remarkLabel, remarkField);

    return;
  }

//==================================================================================================
public boolean keyUp(Event event, int key)
  {
    // Runs on every key release in the panel, not only inside text fields.
    if (policyinfoButton != null)
        policyinfoButton.setDown(false);

	String name;
	String value;
    // Only the field that raised the event is saved. Its key is the prefix plus the short name,
    // matching the keys init reads.
    if (event.target == name1Field) { 
             name="name1";
			 value=name1Field.getText();
             Session.setProductParam(OptionsDeliveryPrefix+name, value);
    }
    else if (event.target == name2Field) { 
                 name="name2";
			     value=name2Field.getText();
                 Session.setProductParam(OptionsDeliveryPrefix+name, value);
    }
    else if (event.target == adr1Field) { 
             name="adr1";
			 value=adr1Field.getText();
             Session.setProductParam(OptionsDeliveryPrefix+name, value);
    }
    else if (event.target == adr2Field) { 
        	 name="adr2";
			 value=adr2Field.getText();
			 Session.setProductParam(OptionsDeliveryPrefix+name, value);
    }
    else if (event.target == zipField) { 
        	 name="zip";
			 value=zipField.getText();
			 Session.setProductParam(OptionsDeliveryPrefix+name, value);
    }
    else if (event.target == cityField) { 
        	 name="city";
			 value=cityField.getText();
			 Session.setProductParam(OptionsDeliveryPrefix+name, value);
    }
    else if (event.target == countryField) { 
        	 name="country";
			 value=countryField.getText();
			 Session.setProductParam(OptionsDeliveryPrefix+name, value);
    }
    else if (event.target == telField) { 
        	 name="tel";
			 value=telField.getText();
			 Session.setProductParam(OptionsDeliveryPrefix+name, value);
    }
    else if (event.target == faxField) { 
        	 name="fax";
			 value=faxField.getText();
			 Session.setProductParam(OptionsDeliveryPrefix+name, value);
    }
    else if (event.target == remarkField) { 
        	 name="remark";
			 value=remarkField.getText();
			 Session.setProductParam(OptionsDeliveryPrefix+name, value);
    }
    // Any key release cancels a pending confirmation and restores the normal label and colour, so
    // an edit made after the first click must be confirmed again.
    actionMode = NoAction;
    orderButton.setLabel(Session.getString("orderDialog.orderButton"));
    orderButton.setBackground(Layout.ColorMenuButtonBackground);
    // Re-checks the required fields so the button tracks the form as the user types.
    orderButton.setEnabled(infoIsComplete());
    MainMenu.addCommandButton(orderButton);
	// Returning true marks the key event as handled.
	return true;
  }

/**
 * Writes all ten fields to the session under the same keys that keyUp writes one at a time; action
 * calls it just before sendOrder.
 */
private void setDeliveryRAInformation() {
	String name="";
	String value="";
    name="name1";
    value=name1Field.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
	
    name="name2";
    value=name2Field.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);

    name="adr1";
    value=adr1Field.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);

    name="adr2";
    value=adr2Field.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);

    name="zip";
    value=zipField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);

    name="city";
    value=cityField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);

    name="country";
    value=countryField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);

    name="tel";
    value=telField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);

    name="fax";
    value=faxField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);

    name="remark";
    value=remarkField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
}

    //==================================================================================================
    private void showPolicyInfo()
    {
 try {
     // The document path comes from the product's "info_policy" parameter and is appended to
     // Session.baseURL.
     Hashtable params = Session.getProduct().getParams();
     String file = (String) params.get("info_policy");
     // A product without the parameter has nothing to show. This matches initFields, which only
     // creates the button when the parameter exists.
     if (file == null)
         return;
     // Opens the document through the applet context in a window or frame named "policyinfo", so
     // repeated clicks reuse that target.
     Session.thisApplet.getAppletContext().showDocument(
             new URL(Session.baseURL + file), "policyinfo");
 } catch (Exception e) {
      // A bad URL or any other failure is only logged, so the panel keeps working.
      Log.error("showPolicyInfo(): " + e.toString());
  }

    }
        
//==================================================================================================
}
//==================================================================================================
