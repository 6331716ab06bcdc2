/*
 * Shows the price step of the order. Each init asks Session to calculate the price, lists the
 * returned text lines and rebuilds the back and next command buttons. Next leads to orderPanel3
 * when the current product has an info_nutzungsbestimmungen parameter, and to orderPanel4
 * otherwise; back returns to orderPanel1.
 */
import java.awt.BorderLayout;
import java.awt.Button;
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

public class OrderPanel2 extends Panel implements Initiable {
    Panel title;
    Panel panel;
    GridBagLayout    panelLayout;
    GridBagConstraints panelConstraints;
    Button nextButton;
    Button backButton;
    /**
     * Point size for every label; it also sets the row overlap in the insets.
     */
    int textheight = 14;

    public OrderPanel2() {
        setLayout(new BorderLayout());
        title = new Panel();
        title.setLayout(new FlowLayout(FlowLayout.LEFT));
        title.setBackground(Layout.ColorMenuTitleBackground);
        Label l = new Label("Datenprodukt bestellen");
        l.setFont(new Font(Session.getFont(), Font.BOLD, 18));
        l.setForeground(Layout.ColorMenuTitleText);
        title.add(l);
        add("North", title);
        panel = new Panel();
        panelLayout = new GridBagLayout();
        panel.setLayout(panelLayout);
        panelConstraints = new GridBagConstraints();
        panelConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The negative bottom inset, (int)(-0.6 * 14) = -8 pixels, pulls consecutive label rows
        // closer together.
        panelConstraints.insets = new Insets (0, 5,
            (int) (-0.6 * textheight), 5);
        panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        panelConstraints.weighty = 0;
        add("Center", new ScrollDecorator(panel));

    }

    /**
     * The same product parameter test as in init decides the target, so the page reached matches
     * the label the next button shows.
     */
    public boolean action(Event e, Object arg) {
        if (e.target == nextButton) {
            Hashtable p = Session.getProduct().getParams();
            String nb = (String) p.get("info_nutzungsbestimmungen");
            if (nb != null)
                MainMenu.setPanel("orderPanel3");
            else
                MainMenu.setPanel("orderPanel4");
            return true;
        } else if (e.target == backButton) {
            MainMenu.setPanel("orderPanel1");
            return true;
        } else
            return false;
    }

    /**
     * Rebuilds the list on every show. The first element of the price vector is the price as a
     * Double, the second is skipped, and every further element is one text line.
     */
    public void init() {
        boolean next = true;
        panel.removeAll();
        ShopDialog.setStatus(Session.getString("commandStatus.calcPrice"));
        Vector pi =  Session.calculatePrice();
        ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
        Label l;
        l =  new Label(Session.getString("priceDialog.titlePrice"));
        l.setFont(new Font(Session.getFont(), Font.BOLD, textheight));
        l.setForeground(Layout.ColorMenuText);
        panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        panelLayout.setConstraints(l, panelConstraints);
        panel.add(l);
        Font f = new Font(Session.getFixedFont(), Font.PLAIN, textheight);
        Enumeration e = pi.elements();
        // At least two elements are expected before the text lines begin.
        Double price = (Double) e.nextElement();
        // A negative price disables the next button.
        if (price.doubleValue() < 0)
          next = false;
        e.nextElement();
        int i = 0;
        while (e.hasMoreElements()) {
            i++;
            l = new Label((String)e.nextElement());
            l.setFont(new Font(Session.getFixedFont(), Font.PLAIN, textheight));
            l.setForeground(Layout.ColorMenuText);
            panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
            panelLayout.setConstraints(l, panelConstraints);
            panel.add(l);
            // Next is also disabled when the first text line equals the errorPrice text, ignoring
            // case.
            if (i == 1) {
              if (l.getText().equalsIgnoreCase(Session.getString("priceDialog.errorPrice"))) {
                next = false;
              }
            }
        }
        // The command buttons are recreated on each init, and action compares events against these
        // current instances.
        MainMenu.removeCommandButtons();
        backButton = new Button("< zurück");
        backButton.setBackground(Layout.ColorMenuButtonBackground);
        MainMenu.addCommandButton(backButton);
        Hashtable p = Session.getProduct().getParams();
        String nb = (String) p.get("info_nutzungsbestimmungen");
        if (nb != null)
            nextButton = new Button("> Nutzungsbestimmungen");
        else
            nextButton = new Button("> Bestellen");
        nextButton.setBackground(Layout.ColorMenuButtonBackground);
        nextButton.setEnabled(next);
        MainMenu.addCommandButton(nextButton);
        validate();
        repaint();
    }

}
