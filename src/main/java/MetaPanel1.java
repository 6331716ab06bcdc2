/*
 * Builds a three-step applet panel for finding datasets, ticking the ones wanted, and then either
 * showing them on the map or ordering them. The search step fills the category and subcategory
 * choices from an unfiltered Session search and runs filtered searches. Results become checkbox
 * rows in the select step, and the checkboxes vector pairs each row with its result record so that
 * updateView and sendOrder can read the ticked records. The select and order steps stay greyed
 * through enablePanel until there are results and a box is ticked. init must run before any event
 * arrives, because its first call creates the sub-panels; ordering takes two clicks, tracked in a
 * static mode shared by every instance.
 */
import ch.infogrips.geoshop.server.IServerProduct;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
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

public class MetaPanel1 extends Panel implements Initiable {
    private static final int NoAction = 0;
    private static final int Order1 = 1;
    /**
     * Order-button state: NoAction means the next click asks for confirmation, and Order1 means
     * the next click sends the order. Because it is static, every MetaPanel1 instance shares this
     * mode.
     */
    private static int actionMode = NoAction;
    /**
     * Column count for the keyword and e-mail text fields.
     */
    final static int fieldWidth = 25;
    final static int textSplit = 27;
    /**
     * First entry of both choices, meaning no filter. searchDatasets compares the selection
     * against this exact string, trailing spaces included, and sends an empty filter instead.
     */
    final static String choiceDefault = "<Alle>                                          ";
    Choice categoryChoice, subcategoryChoice;
    /**
     * Maps each category name to a Vector of its distinct subcategory names. loadCategories fills
     * it once and selectSubcategory reads it.
     */
    Hashtable categories;
    TextField keywordField;
    Panel searchPanel;
    Button searchButton = new Button("Suche ausführen");
    Panel selectPanel, selectMenuPanel;
    Button updateButton = new Button("Auswahl anzeigen");
    Panel orderPanel;
    Choice productChoice;
    TextField emailField;
    Button orderButton = new Button(Session.getString("orderDialog.orderButton"));
    /**
     * constraintsL and constraintsR place a cell that is followed by another on the same row,
     * aligned left or right; constraintsCR ends the row. A label added with one of the first two
     * and a field added with constraintsCR therefore form one row.
     */
    GridBagConstraints constraintsL = new GridBagConstraints();
    GridBagConstraints constraintsR, constraintsCR;
    /**
     * True until the first init call builds the sub-panels, so later init calls only reset the
     * command buttons.
     */
    boolean firstInit;
    /**
     * Alternating entries: a Checkbox at each even index, followed by the result Hashtable it
     * stands for. Every reader walks it in steps of two.
     */
    Vector checkboxes;

    public MetaPanel1() {
        constraintsL.fill = GridBagConstraints.NONE;
        constraintsL.gridwidth = GridBagConstraints.RELATIVE;
        constraintsL.anchor = GridBagConstraints.WEST;
        constraintsL.insets = new Insets(2, 1, 2, 1);
        constraintsR = new GridBagConstraints();
        constraintsR.fill = GridBagConstraints.NONE;
        constraintsR.gridwidth = GridBagConstraints.RELATIVE;
        constraintsR.anchor = GridBagConstraints.EAST;
        constraintsR.insets = new Insets(2, 1, 2, 1);
        constraintsCR = new GridBagConstraints();
        constraintsCR.fill = GridBagConstraints.NONE;
        constraintsCR.gridwidth = GridBagConstraints.REMAINDER;
        constraintsCR.anchor = GridBagConstraints.WEST;
        constraintsCR.insets = new Insets(2, 1, 2, 1);
        setLayout(new BorderLayout());
        checkboxes = new Vector(20);
        searchButton.setBackground(Layout.ColorMenuButtonBackground);
        updateButton.setBackground(Layout.ColorMenuButtonBackground);
        orderButton.setBackground(Layout.ColorMenuButtonBackground);
        firstInit = true;
    }

    /**
     * Dispatches AWT action events by their source. The named buttons are tested before the
     * generic Button branch, so only the per-dataset "?" buttons reach showInfo. Returning true
     * marks the event as handled.
     */
    public boolean action(Event e, Object arg) {
        if (e.target == searchButton) {
            searchDatasets();
            return true;
        }
        if (e.target == updateButton) {
            updateView();
            return true;
        }
        if (e.target == productChoice) {
            Session.setProduct(productChoice.getSelectedItem());
            return true;
        }
        // First order click: the button turns into a confirm button only when the order data is
        // complete. Otherwise the click is consumed and nothing changes.
        if (e.target == orderButton  &&  actionMode == NoAction) {
            if (Session.getOrder().orderInfoIsComplete()) {
                orderButton.setLabel(Session.getString("orderDialog.orderConfirmButton"));
                orderButton.setBackground(Layout.ColorMenuButtonConfirm);
                actionMode = Order1;
            }
            return true;
        }
        // Second click sends the ticked files. A non-negative order number means success and
        // restores the normal label. On failure the confirm label stays, but the mode drops back,
        // so the next click checks completeness again.
        if (e.target == orderButton  &&  actionMode == Order1) {
            ShopDialog.setStatus(Session.getString("commandStatus.sendOrderWait"));
            long orderNr = sendOrder();
            orderButton.setBackground(Layout.ColorMenuButtonBackground);
            if (orderNr >= 0) {
                ShopDialog.setStatus(Session.getString("commandStatus.sendOrderSuccess") + orderNr);
                orderButton.setLabel(Session.getString("orderDialog.orderButton"));
            }
            else {
                ShopDialog.setStatus(Session.getString("commandStatus.sendOrderFailed"));
            }
            actionMode = NoAction;
            return true;
        }
        if (e.target == categoryChoice) {
            selectSubcategory(((Choice)e.target).getSelectedItem());
            return true;
        }
        if (e.target instanceof Button) {
            Button b = (Button)e.target;
            if (b.getLabel().equals("?")) {
                showInfo(b.getActionCommand());
                return true;
            }
            else
                return false;
        }
        // Any checkbox change re-scans all even slots. The order menu is enabled if at least one
        // dataset is ticked and disabled otherwise.
        if (e.target instanceof Checkbox) {
            for (int i = 0; i < checkboxes.size(); i = i + 2) {
                Checkbox b = (Checkbox)checkboxes.elementAt(i);
                if (b.getState()) {
                    enableOrderMenu(true);
                    return true;
                }
            }
            enableOrderMenu(false);
            return true;
        }
        return false;
    }

    private void addLabelAndField(Panel panel, Label aLabel,
                                  Component aComponent) {
        panel.add(aLabel, constraintsL);
        panel.add(aComponent, constraintsCR);
    }

    /**
     * Builds step 3 with a product choice and an e-mail field. The order button is not placed
     * here; init adds it to the main menu.
     */
    private void createOrderPanel() {
        Panel titlePanel = new Panel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        titlePanel.setBackground(Layout.ColorMenuTitleBackground);
        Label titleLabel = new Label("3. Auswahl bestellen");
        titleLabel.setFont(new Font(Session.getFont(), Font.BOLD, 18));
        titleLabel.setForeground(Layout.ColorMenuTitleText);
        titlePanel.add(titleLabel);
        Panel menuPanel = new Panel();
        menuPanel.setLayout(new GridBagLayout());
        Label productLabel = new Label(Session.getString("orderDialog.productLabel"));
        productLabel.setForeground(Layout.ColorMenuText);
        Vector products = Session.getProducts();
        productChoice = new Choice();
        productChoice.setForeground(Layout.ColorMenuTextfieldForeground);
        productChoice.setBackground(Layout.ColorMenuTextfieldBackground);
        for (Enumeration e = products.elements(); e.hasMoreElements();) {
            productChoice.add(((IServerProduct)e.nextElement()).getDisplayName());
        }
        addLabelAndField(menuPanel, productLabel, productChoice);
        // Pushes the initially selected product to Session at once, so a product is set even if
        // the user never touches the choice.
        Session.setProduct(productChoice.getSelectedItem());
        Label emailLabel = new Label(Session.getString("orderDialog.emailLabel"));
        emailLabel.setForeground(Layout.ColorMenuText);
        emailField = new TextField(fieldWidth);
        emailField.setForeground(Layout.ColorMenuTextfieldForeground);
        emailField.setBackground(Layout.ColorMenuTextfieldBackground);
        addLabelAndField(menuPanel, emailLabel, emailField);
        orderPanel = new Panel();
        orderPanel.setLayout(new BorderLayout());
        orderPanel.add(titlePanel, BorderLayout.NORTH);
        orderPanel.add(menuPanel, BorderLayout.CENTER);
    }

    /**
     * Builds step 1: right-aligned captions (constraintsR) beside the two choices and the keyword
     * field, with the search button below. Both choices start with only the default entry;
     * loadCategories adds the categories later.
     */
    private void createSearchPanel() {
        Panel titlePanel = new Panel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        titlePanel.setBackground(Layout.ColorMenuTitleBackground);
        Label titleLabel = new Label("1. Datensatz suchen");
        titleLabel.setFont(new Font(Session.getFont(), Font.BOLD, 18));
        titleLabel.setForeground(Layout.ColorMenuTitleText);
        titlePanel.add(titleLabel);
        Panel menuPanel = new Panel();
        menuPanel.setLayout(new GridBagLayout());
        categoryChoice = new Choice();
        categoryChoice.setForeground(Layout.ColorMenuTextfieldForeground);
        categoryChoice.setBackground(Layout.ColorMenuTextfieldBackground);
        categoryChoice.addItem(choiceDefault);
        subcategoryChoice = new Choice();
        subcategoryChoice.setForeground(Layout.ColorMenuTextfieldForeground);
        subcategoryChoice.setBackground(Layout.ColorMenuTextfieldBackground);
        subcategoryChoice.addItem(choiceDefault);
        keywordField = new TextField(fieldWidth);
        keywordField.setForeground(Layout.ColorMenuTextfieldForeground);
        keywordField.setBackground(Layout.ColorMenuTextfieldBackground);
        Label l1 = new Label("Bereich");
        Label l2 = new Label("Teilbereich");
        Label l3 = new Label("Schlagwort");
        l1.setForeground(Layout.ColorMenuText);
        l2.setForeground(Layout.ColorMenuText);
        l3.setForeground(Layout.ColorMenuText);
        menuPanel.add(l1, constraintsR);
        menuPanel.add(categoryChoice, constraintsCR);
        menuPanel.add(l2, constraintsR);
        menuPanel.add(subcategoryChoice, constraintsCR);
        menuPanel.add(l3, constraintsR);
        menuPanel.add(keywordField, constraintsCR);
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBackground(Layout.ColorMenuBackground);
        buttonPanel.add(searchButton);
        searchPanel = new Panel();
        searchPanel.setLayout(new BorderLayout());
        searchPanel.add(titlePanel, BorderLayout.NORTH);
        searchPanel.add(menuPanel, BorderLayout.CENTER);
        searchPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Builds step 2, whose grid selectMenuPanel starts empty inside a ScrollDecorator and is
     * refilled by each search.
     */
    private void createSelectPanel() {
        Panel titlePanel = new Panel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        titlePanel.setBackground(Layout.ColorMenuTitleBackground);
        Label titleLabel = new Label("2. Datensatz auswählen");
        titleLabel.setFont(new Font(Session.getFont(), Font.BOLD, 18));
        titleLabel.setForeground(Layout.ColorMenuTitleText);
        titlePanel.add(titleLabel);
        selectMenuPanel = new Panel();
        selectMenuPanel.setLayout(new GridBagLayout());
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBackground(Layout.ColorMenuBackground);
        buttonPanel.add(updateButton);
        selectPanel = new Panel();
        selectPanel.setLayout(new BorderLayout());
        selectPanel.add(BorderLayout.NORTH, titlePanel);
        selectPanel.add(BorderLayout.CENTER, new ScrollDecorator(selectMenuPanel));
        selectPanel.add(BorderLayout.SOUTH, buttonPanel);
    }

    /**
     * Adds one result to selectMenuPanel. The first wrapped line becomes a Checkbox with a "?"
     * button on the same row, and further lines become labels indented by five spaces. The
     * checkbox and the record h are then appended as one pair to checkboxes.
     */
    private void displayDataset(String description, String url, Hashtable h) {
        Checkbox b = null;
        Font font = new Font("Dialog", Font.PLAIN, 10);
        FontMetrics metrics = getFontMetrics(font);
        // wrap the description into lines narrower than 180 pixels
        while (!description.equals("")) {
            // Each inner pass appends the next space-separated word to part. Once part reaches 180
            // pixels, the line rolls back to the previous word boundary, so the overflowing word
            // starts the next line. A single word wider than 180 pixels has no earlier boundary
            // and is emitted alone.
            String part = "";
            String last_part = "";
            String last_description = description;
            while (true) {
                int ind = description.indexOf(" ");
                if (ind > 0) {
                    if (part.equals(""))
                        part = description.substring(0, ind);
                    else
                        part = part + " " + description.substring(0, ind);
                    description = description.substring(ind).trim();
                }
                else {
                    // Once the rest fits, later passes find no space in the empty remainder and
                    // each adds one more space to part. The last line is therefore padded with
                    // trailing blanks until the next blank would reach 180 pixels, and that width
                    // check is what ends the loop.
                    if (part.equals(""))
                        part = description;
                    else
                        part = part + " " + description;
                    description = "";
                }
                // Example: if part measures 150 pixels and the next word brings it to 190, part
                // and description are restored to their 150-pixel state, and that word opens the
                // next line.
                if (metrics.stringWidth(part) >= 180) {
                    if (!last_part.equals("")) {
                        part = last_part;
                        description = last_description;
                    }
                    if (b == null) {
                        b = new Checkbox(part);
                        b.setForeground(Layout.ColorMenuText);
                        selectMenuPanel.add(b, constraintsL);

                        Button but = new Button("?");
                        but.setBackground(Layout.ColorMenuButtonBackground);
                        // Without a URL the "?" button is still added but disabled, so showInfo is
                        // never reached for that dataset.
                        if (url != null) {
                            but.setActionCommand(url);
                        } else {
                            but.enable(false);
                        }
                        selectMenuPanel.add(but, constraintsCR);

                    }
                    else {
                        Label l = new Label("     " + part);
                        l.setForeground(Layout.ColorMenuText);
                        selectMenuPanel.add(l, constraintsCR);
                    }
                    break;
                }
                last_part = part;
                last_description = description;
            }
        }
        // Stored after wrapping so the pair records the checkbox of the first line.
        checkboxes.addElement(b);
        checkboxes.addElement(h);
    }

    /**
     * Each result record supplies url, description and an optional last_change. A non-empty
     * last_change is appended before wrapping; for example, "Roads" with last_change "X" becomes
     * "Roads (Stand X)".
     */
    private void displayDatasets(Vector results) {
        for (int i = 0; i < results.size(); i++) {
            Hashtable h = (Hashtable)results.elementAt(i);
            String url = (String)h.get("url");
            String description = (String)h.get("description");
            String last_change = (String) h.get("last_change");
            if(last_change != null && !last_change.equals("")) {
               description = description + " (Stand " + last_change +")";
            }
            displayDataset(description, url, h);
        }
        // Lays out all newly added rows once, after every result is in.
        validate();
    }

    /**
     * Even when the rest of the order panel is enabled, the order button is enabled only if the
     * order data is already complete.
     */
    private void enableOrderMenu(boolean enable) {
        enablePanel(orderPanel, enable);
        if (enable) {
            orderButton.setEnabled(Session.getOrder().orderInfoIsComplete());
        }
        else {
            orderButton.setEnabled(false);
        }
    }

    /**
     * Recursively enables or greys a panel. Nested panels are descended into, labels are
     * recoloured rather than disabled, and buttons, text fields and choices are toggled.
     * Checkboxes and all other component types are left untouched.
     */
    private void enablePanel(Panel panel, boolean enable) {
        Component[] components = panel.getComponents();
        for (int i = 0; i < components.length; i++) {
            Component c = components[i];
            if (c instanceof Panel)
                enablePanel((Panel)c, enable);
            else if (c instanceof Label) {
                if (enable) {
                    Label l = (Label)c;

                    // On enable, labels whose text begins with a digit, such as the numbered step
                    // titles, get the title colour; all others get the normal menu colour.
                    if (java.lang.Character.isDigit(l.getText().charAt(0)))
                        c.setForeground(Layout.ColorMenuTitleText);
                    else
                        c.setForeground(Layout.ColorMenuText);
                    }
                else
                    c.setForeground(Color.gray);
                // Labels are explicitly repainted only when the browser parameter starts with
                // "Microsoft".
                if (Session.getParam("browser").startsWith("Microsoft"))
                    c.repaint();
            }
            else if (c instanceof Button  ||  c instanceof TextField  ||
                     c instanceof Choice) {
                c.enable(enable);
            }
        }
    }

    /**
     * The order menu is always disabled here, even when enabling. After each search, ordering
     * therefore waits until a checkbox is ticked.
     */
    private void enableSelectMenu(boolean enable) {
        enablePanel(selectPanel, enable);
        enableOrderMenu(false);
    }

    /**
     * Runs when the panel is shown. The first call creates and adds the three steps, greys steps 2
     * and 3, loads the categories and pre-fills the e-mail from the order. Every call replaces the
     * main menu command buttons with the order button.
     */
    public void init() {
        if (firstInit) {
            firstInit = false;
            createSearchPanel();
            createSelectPanel();
            createOrderPanel();
            enableSelectMenu(false);
            add(searchPanel, BorderLayout.NORTH);
            add(selectPanel, BorderLayout.CENTER);
            add(orderPanel, BorderLayout.SOUTH);
            loadCategories();
            emailField.setText(Session.getOrder().getEMail());
        }
        MainMenu.removeCommandButtons();
        // Disabled on every show, even if datasets are still ticked. A checkbox change or typing
        // in the e-mail field enables it again.
        orderButton.setEnabled(false);
        MainMenu.addCommandButton(orderButton);
    }

    private void initButtons() {
        MainMenu.removeCommandButtons();
        orderButton.setEnabled(false);
        MainMenu.addCommandButton(orderButton);
    }

    /**
     * Each key release in the e-mail field copies its text into the order and re-evaluates whether
     * the order button may be enabled. Every key event is reported as handled.
     */
    public boolean keyUp(Event e, int k) {
        if (e.target == emailField) {
            Session.getOrder().setEMail(emailField.getText());
            orderButton.setEnabled(Session.getOrder().orderInfoIsComplete());
        }
        return true;
    }

    /**
     * An unfiltered search returns the datasets. Categories are added to the choice in first-seen
     * order, and each gets a Vector of distinct subcategories, de-duplicated by a linear scan.
     * Example: records (A,x), (A,x), (B,y) give choices A and B, with A mapped to [x] and B to
     * [y].
     */
    private void loadCategories() {
        categories = new Hashtable(10);
        Vector results = Session.searchDataset("", "", "");
        for (int i = 0; i < results.size(); i++) {
            Hashtable h = (Hashtable)results.elementAt(i);
            String category = (String)h.get("category");
            String subcategory = (String)h.get("subcategory");
            Vector subcategories = (Vector)categories.get(category);
            if (subcategories == null) {
                categoryChoice.addItem(category);
                subcategories = new Vector(10);
                categories.put(category, subcategories);
            }
            boolean insert = true;
            for (int j = 0; j < subcategories.size(); j++) {
                String sub = (String)subcategories.elementAt(j);
                if (sub.equals(subcategory))
                    insert = false;
            }
            if (insert)
                subcategories.addElement(subcategory);
        }
    }

    /**
     * Empty strings stand for no filter. Previous rows and checkbox pairs are cleared before new
     * results are shown, so checkboxes only refers to rows currently displayed.
     */
    private void searchDatasets() {

        String category = categoryChoice.getSelectedItem();
        if (category.equals(choiceDefault))
            category = "";
        String subcategory = subcategoryChoice.getSelectedItem();
        if (subcategory.equals(choiceDefault))
            subcategory = "";
        String keyword = keywordField.getText();
        Vector results = Session.searchDataset(category, subcategory, keyword);
        selectMenuPanel.removeAll();
        checkboxes.removeAllElements();
        // With no results, the select and order steps stay greyed. Otherwise the select step is
        // enabled and the status line shows the count, in singular form for exactly one.
        if (results.size() == 0) {
            enableSelectMenu(false);
            ShopDialog.setStatus("kein Datensatz gefunden.");
        }
        else if (results.size() == 1) {
            enableSelectMenu(true);
            displayDatasets(results);
            ShopDialog.setStatus("1 Datensatz gefunden.");
        }
        else {
            enableSelectMenu(true);
            displayDatasets(results);
            ShopDialog.setStatus(results.size() + " Datensätze gefunden.");
        }
    }

    /**
     * Rebuilds the subcategory choice for the chosen category. The default entry is never a key in
     * categories, so choosing it leaves only the default subcategory.
     */
    private void selectSubcategory(String category) {
        subcategoryChoice.removeAll();
        subcategoryChoice.addItem(choiceDefault);
        Vector subcategories = (Vector)categories.get(category);
        if (subcategories != null) {
            for (int i = 0; i < subcategories.size(); i++) {
                String subcategory = (String)subcategories.elementAt(i);
                subcategoryChoice.addItem(subcategory);
            }
        }
    }

    /**
     * Collects the ticked records as modelname\filename paths, joined by a single backslash,
     * stores them on the current product and sends the order. action treats a negative return
     * value as failure.
     */
    private long sendOrder() {
        Vector files = new Vector(10);
        for (int i = 0; i < checkboxes.size(); i = i + 2) {
            Checkbox b = (Checkbox)checkboxes.elementAt(i);
            Hashtable h = (Hashtable)checkboxes.elementAt(i + 1);
            if (b.getState()) {
                String model = (String)h.get("modelname");
                String file = (String)h.get("filename");
                files.addElement(model + "\\" + file);
            }
        }
        Session.getProduct().setFiles(files);
        return Session.sendOrder(true);
    }

    private void showInfo(String link) {
        if (link == null)
            return;
        if (link.trim().equals(""))
            return;
        if (link.startsWith("/"))
            link = Session.getParam("server") + link;
        if (!(link.startsWith("http://")|| link.startsWith("https://")))
            link = "http://" + link;

        // The URL goes to the status line before opening, so it stays visible even when the applet
        // context call below throws and the exception is ignored.
        ShopDialog.setStatus("URL = "+ link);
        try {
            // Opens the document in the browser window or frame named "info".
            Session.thisApplet.getAppletContext().showDocument(new URL(link), "info");
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Builds a layer:name entry for each ticked record, where name is the filename without its
     * last four characters; layer "base" with "roads.shp" gives "base:roads". The layers are
     * stored in Session, and the map canvas of the active layout then shows the Session extent.
     */
    private void updateView() {
        Vector layers = new Vector(10);
        for (int i = 0; i < checkboxes.size(); i = i + 2) {
            Checkbox b = (Checkbox)checkboxes.elementAt(i);
            Hashtable h = (Hashtable)checkboxes.elementAt(i+1);
            if (b.getState()) {
                String layer = (String)h.get("layer");
                String filename = (String)h.get("filename");
                filename = filename.substring(0, filename.length() - 4);
                layers.addElement(layer + ":" + filename);
            }
        }
        Session.setLayers(layers);

        if(Layout.isBehaviourClassic()){
            GeoPanelClassic.geoCanvas.view(
                                                Session.getMinX(),
                                                Session.getMinY(),
                                                Session.getMaxX(),
                                                Session.getMaxY(),
                                                Layout.GeoViewAnimate);
        } else {
            GeoPanel.geoCanvas.view(
                                                Session.getMinX(),
                                                Session.getMinY(),
                                                Session.getMaxX(),
                                                Session.getMaxY(),
                                                Layout.GeoViewAnimate);

        }


    }
}
