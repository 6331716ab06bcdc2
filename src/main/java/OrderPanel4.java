/*
 * Shows the order form for the current session product: delivery address fields, extra product
 * options built from product parameters, and, when the product allows it, a checkbox for using the
 * delivery address as the invoice address. init rebuilds the panel and the button bar from Session
 * each time it is called. keyUp copies each edited field into Session's order, and action drives
 * the back, order, checkbox and policy controls. Ordering takes two clicks: the first, once the
 * form is complete, switches the button into a confirm state (actionMode Order1), and the second
 * writes the address as product parameters and sends the order. When the invoice option is on and
 * the checkbox is cleared, the order button leads to orderPanel5 instead, and any keystroke or
 * checkbox change drops a pending confirmation.
 */
import ch.infogrips.geoshop.server.IServerOrder;
import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.util.Map;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OrderPanel4
	extends Panel
	implements Initiable {

	/**
	 * States of the two-click order button: NoAction waits for the first click, and Order1 means
	 * the next click sends the order.
	 */
	private static final int NoAction = 0;
	private static final int Order1 = 1;

	/**
	 * Static, like the two buttons below, so this state is shared by all instances; init, keyUp
	 * and a checkbox change reset it to NoAction.
	 */
	private static int actionMode = NoAction;

	/**
	 * Column count used for every text field on the form, the option text fields included.
	 */
	private static int fieldWidth  = 20;
	/**
	 * Both buttons are created anew by each init call and put into MainMenu's command bar; action
	 * tells them apart by comparing the event target.
	 */
	private static Button backButton;
	private static Button orderButton;
	Panel title;
	Label titleLabel;
	Panel panel;
	GridBagLayout panelLayout;
	GridBagConstraints panelConstraints;
	/**
	 * Created only when the product has an info_policy parameter; action and keyUp release its
	 * pressed state whenever they run.
	 */
	CanvasButton policyinfoButton;
	/**
	 * Set by initRAOption; it decides the section title, whether the checkbox exists and where the
	 * order button leads.
	 */
	boolean RAOption = false;
	Checkbox RACheckbox;
	/**
	 * Kept on the instance, so it survives later init calls; true means the invoice address is the
	 * same as the delivery address.
	 */
	boolean RACheckboxState = true;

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
	// label/component pairs of the product options, label first
	Vector OptionsProduct = new Vector(10);
	/**
	 * Prefix of the product parameter keys under which the address fields and the product option
	 * values are stored and read back.
	 */
	String OptionsDeliveryPrefix="delivery_la";

	public OrderPanel4() {
		super();

		setLayout(new BorderLayout());

		title = new Panel();
		title.setLayout(new FlowLayout(FlowLayout.LEFT));
		title.setBackground(Layout.ColorMenuTitleBackground);
		titleLabel = new Label("Datenprodukt bestellen");
		titleLabel.setFont(new Font(Session.getFont(),Font.BOLD,18));
		titleLabel.setForeground(Layout.ColorMenuTitleText);
		title.add(titleLabel);
		add("North",title);

		panel = new Panel();
		panelLayout = new GridBagLayout();
		panel.setLayout(panelLayout);
		panelConstraints = new GridBagConstraints();
		panelConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelConstraints.insets = new Insets(1,5,1,5);
		// The default gridwidth gives each added component a whole row; addLabelAndTextField
		// narrows it to 1 for a label and then restores it.
		panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panel.setSize(0,0);

		add("Center", new ScrollDecorator(panel));
	}

	public boolean action(Event evt, Object obj) {

			// Any event first releases the policy button, so it stays pressed only until the next
			// event reaches this panel.
			if (policyinfoButton != null)  {
				policyinfoButton.setDown(false);
			}

			if (evt.target == policyinfoButton) {
				policyinfoButton.setDown(true);
				showPolicyInfo();
				return true;
			}
			
			// Toggling the checkbox relabels the order button and drops any pending confirmation,
			// so the next click starts again from the first step.
			if (evt.target == RACheckbox) {
				RACheckboxState = RACheckbox.getState();
				if (RACheckboxState == false) {
					// Rechnungsadresse eingeben
					orderButton.setLabel("> Rechnungsadresse");
				} else {
					// Bestellen
					orderButton.setLabel(Session.getString("orderDialog.orderButton"));
				}
				orderButton.setBackground(Layout.ColorMenuButtonBackground);
				actionMode = NoAction;
				return true;
			}
		
			// Checked before the ACTION_EVENT filter, so an event of any id from an option
			// component stores that option's current value.
			if (OptionsProduct.indexOf(evt.target) >= 0) {
				selectProductOption(evt.target);
				return true;
			}

			if (evt.id != Event.ACTION_EVENT) return false;		

			if (evt.target == backButton) {
				//back to the previous order panel
				Hashtable p = Session.getProduct().getParams();
				String nb = (String) p.get("info_nutzungsbestimmungen");
				if (nb != null) {
					MainMenu.setPanel("orderPanel3");
				} else {
					if (Session.hasPriceFunction()) {
						MainMenu.setPanel("orderPanel2");
					} else {
						MainMenu.setPanel("orderPanel1");
					}
				}
				return true;
			}

			if (evt.target == orderButton) {
				// A separate invoice address is wanted: a complete form is written to the product
				// parameters, and the user moves on to orderPanel5 without sending anything.
				if ((RAOption == true) && (RACheckboxState == false)) {
					if (orderInfoIsComplete()) {
						actionMode = NoAction;
						setDeliveryLAInformation();
						MainMenu.setPanel("orderPanel5");
					}
				} else {
					// The first click only arms the button; with an incomplete form the state
					// stays NoAction and the button is unchanged.
					if (actionMode == NoAction) {
						if (orderInfoIsComplete()) {
							orderButton.setLabel(Session.getString("orderDialog.orderConfirmButton"));
							orderButton.setBackground(Layout.ColorMenuButtonConfirm);
							actionMode = Order1;
						}
					} else if (actionMode == Order1) {
						ShopDialog.setStatus(Session.getString("commandStatus.sendOrderWait"));
						// The address must be written into the product parameters before sendOrder
						// is called.
						setDeliveryLAInformation();
						long orderNr = Session.sendOrder(false);	
						orderButton.setBackground(Layout.ColorMenuButtonBackground);
						actionMode = NoAction;
						// A non-negative result is shown as the order number. On failure the form
						// stays, and with the state back at NoAction the next click asks for
						// confirmation again.
						if (orderNr >= 0) {
							ShopDialog.setStatus(Session.getString("commandStatus.sendOrderSuccess")+orderNr);
							orderButton.setLabel(Session.getString("orderDialog.orderButton"));
							MainMenu.setPanel("orderPanel1");		
						} else {
							ShopDialog.setStatus(Session.getString("commandStatus.sendOrderFailed"));
						}
					}
				}	
				return true;
			}
			return false;
	}

	/**
	 * Puts the label in a one-column cell and the component in the rest of the row, then restores
	 * REMAINDER, the default that the other add calls rely on.
	 */
	private void addLabelAndTextField(Label aLabel, Component aComponent) {
		panelConstraints.gridwidth = 1;
		panelLayout.setConstraints(aLabel, panelConstraints);
		panel.add(aLabel);
		panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panelLayout.setConstraints(aComponent, panelConstraints);
		panel.add(aComponent);
	}

	/**
	 * Returns the lower-case text of the label stored just before the given option in
	 * OptionsProduct; the option must be one of the components stored there.
	 */
	private String getProductOptionName(Object option) {
		String n = "";
		Label l = (Label)OptionsProduct.elementAt(OptionsProduct.indexOf(option)-1);
		n = l.getText().toLowerCase();
		return n;
	}

	/**
	 * Tells a Choice from a TextField by its class name and returns the selected item or the text;
	 * any other component gives an empty string.
	 */
	private String getProductOptionValue(Object option) {
		String c="";
		String v="";
		c=option.getClass().getName().toUpperCase();
		if (c.indexOf("CHOICE") >= 0) {
			Choice o = (Choice)option;
			v=o.getSelectedItem();
		} else if (c.indexOf("TEXTFIELD") >= 0) {
			TextField o = (TextField)option;
			v=o.getText();
		}
		return v;
	}

	/**
	 * The call order matters. RAOption must be set before initFields picks the section title.
	 * initFields clears the panel before the options and the checkbox are appended. OptionsProduct
	 * must be filled before orderInfoIsComplete decides whether the button is enabled.
	 */
	public void init() {
		//
		// Initialize panel fields
		//
		initRAOption(Session.getProduct());
		initFields();
		setProductOptions(Session.getProduct());

		setRAField();
		// The fields are refilled from the session order, so values typed on an earlier visit
		// reappear.
		IServerOrder o = Session.getOrder();

		name1Field.setText(o.getName1());
		name2Field.setText(o.getName2());
		adr1Field.setText(o.getAdr1());
		adr2Field.setText(o.getAdr2());
		zipField.setText(o.getZIP());
		cityField.setText(o.getCity());
		countryField.setText(o.getCountry());
		telField.setText(o.getTel());
		faxField.setText(o.getFax());
		remarkField.setText(o.getRemark());
		emailField.setText(o.getEMail());


		//
		// Initialize button bar
		//
		MainMenu.removeCommandButtons();
		backButton = new Button("< zurück");
		backButton.setBackground(Layout.ColorMenuButtonBackground);
		MainMenu.addCommandButton(backButton);
		orderButton = new Button(Session.getString("orderDialog.orderButton"));
		if ((RAOption == true) && (RACheckboxState == false)) {
			orderButton.setLabel("> Rechnungsadresse");
		}
		orderButton.setBackground(Layout.ColorMenuButtonBackground);
		// The button is disabled until the session order and every mandatory option are complete;
		// keyUp recomputes this after each key.
		orderButton.setEnabled(orderInfoIsComplete());
		MainMenu.addCommandButton(orderButton);

		actionMode = NoAction;
		ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
	}

	/**
	 * Clears the whole form and builds the title and the eleven address rows; the text fields are
	 * new objects, so their values are set later by init.
	 */
	protected void initFields() {
		panel.removeAll();

		Label l;

		if (RAOption == true) {
			l = new Label("Lieferadresse");
		} else {
			l = new Label("Bestellinformation eingeben");
		}
		l.setFont(new Font(Session.getFont(),Font.BOLD,14));
		l.setForeground(Layout.ColorMenuText);
		panelLayout.setConstraints(l,panelConstraints);
		panel.add(l);

		Hashtable p = Session.getProduct().getParams();
		String s = (String)p.get("info_policy");
		// With an info_policy parameter, a row holding the info button and a "Policy" label is
		// added above the address rows.
		if (s != null) {
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.WEST; 
			constraints.insets = new Insets(0,5,0,0);
			policyinfoButton = new CanvasButton("infosmall1.gif", "infosmall2.gif", this);
			panel.add(policyinfoButton, constraints);
			l = new Label("Policy");
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(l, panelConstraints);
		}

		name1Label = new Label(Session.getString("orderDialog.name1Label"));
		name1Label.setForeground(Layout.ColorMenuText);
		name1Field = new TextField(fieldWidth);
		name1Field.setForeground(Layout.ColorMenuTextfieldForeground);
		name1Field.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(name1Label,name1Field);
		name2Label = new Label(Session.getString("orderDialog.name2Label"));
		name2Label.setForeground(Layout.ColorMenuText);
		name2Field = new TextField(fieldWidth);
		name2Field.setForeground(Layout.ColorMenuTextfieldForeground);
		name2Field.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(name2Label,name2Field);
		adr1Label = new Label(Session.getString("orderDialog.adress1Label"));
		adr1Label.setForeground(Layout.ColorMenuText);
		adr1Field = new TextField(fieldWidth);
		adr1Field.setForeground(Layout.ColorMenuTextfieldForeground);
		adr1Field.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(adr1Label,adr1Field);
		adr2Label = new Label(Session.getString("orderDialog.adress2Label"));
		adr2Label.setForeground(Layout.ColorMenuText);
		adr2Field = new TextField(fieldWidth);
		adr2Field.setForeground(Layout.ColorMenuTextfieldForeground);
		adr2Field.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(adr2Label,adr2Field);
		zipLabel = new Label(Session.getString("orderDialog.zipLabel"));
		zipLabel.setForeground(Layout.ColorMenuText);
		zipField = new TextField(fieldWidth);
		zipField.setForeground(Layout.ColorMenuTextfieldForeground);
		zipField.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(zipLabel,zipField);
		cityLabel = new Label(Session.getString("orderDialog.cityLabel"));
		cityLabel.setForeground(Layout.ColorMenuText);
		cityField = new TextField(fieldWidth);
		cityField.setForeground(Layout.ColorMenuTextfieldForeground);
		cityField.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(cityLabel,cityField);
		countryLabel = new Label(Session.getString("orderDialog.countryLabel"));
		countryLabel.setForeground(Layout.ColorMenuText);
		countryField = new TextField(fieldWidth);
		countryField.setForeground(Layout.ColorMenuTextfieldForeground);
		countryField.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(countryLabel,countryField);
		telLabel = new Label(Session.getString("orderDialog.phoneLabel"));
		telLabel.setForeground(Layout.ColorMenuText);
		telField = new TextField(fieldWidth);
		telField.setForeground(Layout.ColorMenuTextfieldForeground);
		telField.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(telLabel,telField);
		faxLabel = new Label(Session.getString("orderDialog.faxLabel"));
		faxLabel.setForeground(Layout.ColorMenuText);
		faxField = new TextField(fieldWidth);
		faxField.setForeground(Layout.ColorMenuTextfieldForeground);
		faxField.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(faxLabel,faxField);
		remarkLabel = new Label(Session.getString("orderDialog.remarkLabel"));
		remarkLabel.setForeground(Layout.ColorMenuText);
		remarkField = new TextField(fieldWidth);
		remarkField.setForeground(Layout.ColorMenuTextfieldForeground);
		remarkField.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(remarkLabel,remarkField);
		emailLabel = new Label(Session.getString("orderDialog.emailLabel"));
		emailLabel.setForeground(Layout.ColorMenuText);
		emailField = new TextField(fieldWidth);
		emailField.setForeground(Layout.ColorMenuTextfieldForeground);
		emailField.setBackground(Layout.ColorMenuTextfieldBackground);
		addLabelAndTextField(emailLabel,emailField);

	}

	/**
	 * Resets RAOption first so a previous product's setting does not carry over; it turns on only
	 * when order_ra_option equals ON in any case, e.g. "on" or "On".
	 */
	private void initRAOption(IServerProduct p) {

		String option="order_ra_option";

		RAOption = false;

		if (p.getParams().containsKey(option) == false)  {
			return;
		}
		String value = (String) p.getParams().get(option);
		if (value.toUpperCase().compareTo("ON") != 0) {
			return;
		}

		RAOption = true;

	}

	public boolean keyUp(Event evt, int key) {

		if (policyinfoButton != null)  {
			policyinfoButton.setDown(false);
		}

		// When a key is released in an address field, that field's full text goes to the matching
		// setter of the session order, so the order follows the form as it is typed.
		if (evt.target == name1Field) {
			Session.getOrder().setName1(name1Field.getText());
		} else
		if (evt.target == name2Field) {
			Session.getOrder().setName2(name2Field.getText());
		} else
		if (evt.target == adr1Field){
			Session.getOrder().setAdr1(adr1Field.getText());
		} else
		if (evt.target == adr2Field){
			Session.getOrder().setAdr2(adr2Field.getText());
		} else
		if (evt.target == zipField){
			Session.getOrder().setZIP(zipField.getText());
		} else
		if (evt.target == cityField){
			Session.getOrder().setCity(cityField.getText());
		} else
		if (evt.target == countryField){
			Session.getOrder().setCountry(countryField.getText());
		} else
		if (evt.target == telField){
			Session.getOrder().setTel(telField.getText());
		} else
		if (evt.target == faxField){
			Session.getOrder().setFax(faxField.getText());
		} else
		if (evt.target == remarkField){
			Session.getOrder().setRemark(remarkField.getText());
		} else
		if (evt.target == emailField){
			Session.getOrder().setEMail(emailField.getText());
		} else
		if (OptionsProduct.indexOf(evt.target) >= 0) {
			selectProductOption(evt.target);
		}
		
		// Any keystroke cancels a pending confirmation and recomputes the button's label, colour
		// and enabled state.
		actionMode = NoAction;
		orderButton.setLabel(Session.getString("orderDialog.orderButton"));
		if ((RAOption == true) && (RACheckboxState == false)) {
			orderButton.setLabel("> Rechnungsadresse");
		}
		orderButton.setBackground(Layout.ColorMenuButtonBackground);
		orderButton.setEnabled(orderInfoIsComplete());
		MainMenu.addCommandButton(orderButton);

		return true;

	}

	/**
	 * Starts from the session order's own check, then steps through OptionsProduct two at a time,
	 * taking the component at i+1. The loop ends as soon as c is false. For example, "Format *"
	 * with an empty text field gives false, while "Format" with an empty field does not.
	 */
	private boolean orderInfoIsComplete() {
		boolean c = Session.getOrder().orderInfoIsComplete();
		// check product options; labels marked with " *" are mandatory
		for (int i=0; (c==true) && (i < OptionsProduct.size()); i+=2) {
			String n = getProductOptionName(OptionsProduct.elementAt(i+1));
			String v = getProductOptionValue(OptionsProduct.elementAt(i+1));
			if ((n.trim().length() >0) && (n.indexOf(" *") > 0) && (v.trim().length() <= 0)) {
				c = false;
			}
		}
		return c;
	}

	/**
	 * Stores the value under the prefix plus the lower-case label without its " *" marker: label
	 * "Format *" with value "DXF" sets delivery_laformat to DXF. A blank name or blank value
	 * writes nothing.
	 */
	private void selectProductOption(Object option) {
		String n = getProductOptionName(option);
		String v = getProductOptionValue(option);

		if (n.trim().length() > 0) {
			int p = n.indexOf(" *");
			if (p > 0) {
				n = n.substring(0,p);
			}
		}

		if ((n.trim().length() > 0) && (v.trim().length() > 0)) {
			Session.setProductParam(OptionsDeliveryPrefix+n,v);
		}

	}

	/**
	 * Every address field is stored under "delivery_la" plus its name, for example
	 * "delivery_laname1". Without an RA option "delivery_raasla" is "ON", whatever the checkbox
	 * state left by an earlier product.
	 */
	private void setDeliveryLAInformation() {
		String name="";
		String value="";

		name ="name1";
		value = name1Field.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name ="name2";
		value = name2Field.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name ="adr1";
		value = adr1Field.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name ="adr2";
		value = adr2Field.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name ="zip";
		value = zipField.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name ="city";
		value = cityField.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name ="country";
		value = countryField.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name ="tel";
		value = telField.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name ="fax";
		value = faxField.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name ="remark";
		value = remarkField.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name ="email";
		value = emailField.getText();
		Session.setProductParam(OptionsDeliveryPrefix+name,value);

		name = "delivery_raasla";
		if (RACheckboxState == true || RAOption == false) {
			value = "ON";
		} else {
			value = "OFF";
		}
		Session.setProductParam(name,value);

	}

	private void setProductOptions(IServerProduct p ) {
		String option =""; 
		String option_type="";
		String option_label="";

		Log.message("set product option "+p.getName());

		// Cleared so that an earlier product's components are not kept; initFields has already
		// emptied the panel.
		OptionsProduct.removeAllElements();

		// Options come from one Vector parameter, order_la_options, or, when it is absent, from
		// the string parameters order_la_option0 to order_la_option20, collected in that order.
		// With neither present, no option rows are added.
		Vector options = (Vector) p.getParams().get("order_la_options");
		if (options == null) {
			for (int i=0;i<=20;i++) {
				option = "order_la_option"+i;
				if (p.getParams().containsKey(option) == true)  {
					if (options == null) {
						options = new Vector(5);
					}
					options.addElement((String)p.getParams().get(option));
				}
			}
		}

		if (options == null) {
			return;
		}
		if (options.elements().hasMoreElements() == false) {
			return;
		}
		
		Enumeration e = options.elements();
		while (e.hasMoreElements()) {
			option = (String)e.nextElement();
			// Each option string is parsed into names with value lists. The first enumerated name
			// is the type, and the first value in its list is the label.
			Map oo = Util.parseNameValues(option);
			Enumeration o = oo.keys();
			if (o.hasMoreElements()) {
				option_type = (String)o.nextElement();
				Vector vv = (Vector)oo.get(option_type);
				Enumeration v = vv.elements();
				if (v.hasMoreElements()) {
					option_label = (String)(v.nextElement());
					// Only the CHOICE and TEXTFIELD types, in any case, produce a row; other types
					// and options without a label are skipped.
					if (   (option_type.toUpperCase().compareTo("CHOICE") == 0)
						|| (option_type.toUpperCase().compareTo("TEXTFIELD") == 0) ) {
						if (option_type.toUpperCase().compareTo("CHOICE") == 0) {
							Label l = new Label(option_label);
							l.setForeground(Layout.ColorMenuText);
							panelConstraints.gridwidth = 1;
							panelLayout.setConstraints(l,panelConstraints);
							panel.add(l);
							Choice opt = new Choice();
							// The values after the label become the Choice items.
							while (v.hasMoreElements()) {
								opt.addItem((String)v.nextElement());
							}
							opt.setForeground(Layout.ColorMenuTextfieldForeground);					
							opt.setBackground(Layout.ColorMenuTextfieldBackground);					
							panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
							panelLayout.setConstraints(opt,panelConstraints);
							panel.add(opt);

							OptionsProduct.addElement(l);
							OptionsProduct.addElement(opt);

							// The key uses the label without " *" and in lower case, as
							// selectProductOption does, so a value saved earlier is restored when
							// the panel is shown again.
							if (option_label.indexOf(" *") >= 0) { 
								option_label = option_label.substring(0,option_label.indexOf(" *"));
							}

							String value = Session.getProductParam(OptionsDeliveryPrefix+option_label.toLowerCase());
							opt.select(value);

							// Writes the shown value back at once, so an option left at its
							// initial selection is stored as well.
							selectProductOption(opt);
						}
						if (option_type.toUpperCase().compareTo("TEXTFIELD") == 0) {
							Label l = new Label(option_label);
							l.setForeground(Layout.ColorMenuText);
							TextField opt = new TextField(fieldWidth);
							opt.setForeground(Layout.ColorMenuTextfieldForeground);
							opt.setBackground(Layout.ColorMenuTextfieldBackground);
							addLabelAndTextField(l,opt);

							OptionsProduct.addElement(l);
							OptionsProduct.addElement(opt);

							if (option_label.indexOf(" *") >= 0) { 
								option_label = option_label.substring(0,option_label.indexOf(" *"));
							}

							String value = Session.getProductParam(OptionsDeliveryPrefix+option_label.toLowerCase());
							opt.setText(value);

							selectProductOption(opt);
						}
					}	
				}			
			}			
		}

	}

	/**
	 * Adds the checkbox after the address and option rows, only when RAOption is on, and restores
	 * the state the user left it in.
	 */
	private void setRAField() {

		if (RAOption == false) {
			return;
		}

		GridBagConstraints constraints ;

		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST; 
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(0,5,0,0);

		RACheckbox = new Checkbox("Rechnungsadresse wie Lieferadresse");
		RACheckbox.setForeground(Layout.ColorMenuTextfieldForeground);
		panel.add(RACheckbox,constraints);
		RACheckbox.setState(RACheckboxState);

	}

	/**
	 * Opens the info_policy document, resolved against Session.baseURL, in a browser window named
	 * policyinfo; a bad URL or any other exception is only logged.
	 */
	private void showPolicyInfo() {
		try {
			Hashtable p = Session.getProduct().getParams();
			String file = (String)p.get("info_policy");
			if (file == null) {
				return;
			}
			Session.thisApplet.getAppletContext().showDocument(new URL(Session.baseURL+file), "policyinfo");
			return;
		}
		catch (Exception e)
		{
			Log.error("showPolicyInfo(): "+e.toString());
			return;
		}
	}


}
