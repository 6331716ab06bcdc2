/*
 * Shows the terms of use for a data product as one step of an AWT order sequence, between the
 * price or selection panels and "orderPanel4". The constructor builds only the title bar and a
 * scrollable grid panel, and `init` refills that grid on every visit. The terms file is the
 * product parameter "info_nutzungsbestimmungen", resolved against `Session.baseURL`. A plain text
 * file is read and shown line by line, while an HTML file gets an info button that opens it in the
 * browser. The accept button is enabled only once `NBread` is true, and `init` must run before any
 * action because it creates the command buttons.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

public class OrderPanel3 extends Panel implements Initiable
{

    // interface components
    Panel title;
    Panel panel;

    // interface variables
    private GridBagLayout panelLayout;
    private GridBagConstraints panelConstraints;
    private GridBagConstraints textConstraints;
    private Checkbox acceptCheckbox;
    private Checkbox acceptnotCheckbox;
    private Button nextButton;
    private Button backButton;

    /**
     * Font size for the heading and the text lines, and the basis of the negative text inset.
     */
    private int textheight = 14;

    private Vector NBText = null;
    private String NBUrl = null;

    private boolean next = true;
    /**
     * Kept across `init` calls, so once the terms have been read or opened, later visits start
     * with the accept button enabled.
     */
    private boolean NBread = false;

    /**
     * Created only on the HTML path, so for plain text files no event target can match it.
     */
    CanvasButton NBinfoButton;

    // constructor : title bar and scrollable content panel
    public OrderPanel3 ()
    {
        super();
        setLayout(new BorderLayout());

        title = new Panel();
        title.setLayout(new FlowLayout(FlowLayout.LEFT));
        title.setBackground(Layout.ColorMenuTitleBackground);
        Label l = new Label("Datenprodukt bestellen");
        l.setFont(new Font(Session.getFont(),Font.BOLD,18));
	    l.setForeground(Layout.ColorMenuTitleText);
        title.add(l);
        this.add("North",title);
        
        panel = new Panel();
        panelLayout = new GridBagLayout();
        panel.setLayout(panelLayout);
        this.add("Center",new ScrollDecorator(panel));

        panelConstraints           = new GridBagConstraints();
        panelConstraints.fill      = GridBagConstraints.HORIZONTAL;
        panelConstraints.insets    = new Insets(1,5,1,5);
        panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        panelConstraints.weighty   = 0.0;

        // negative bottom inset packs the text lines closer together
        textConstraints            = new GridBagConstraints();
        textConstraints.fill       = GridBagConstraints.HORIZONTAL;
        // With `textheight` 14, -0.6*14 = -8.4, which the cast truncates to a bottom inset of -8.
        textConstraints.insets     = new Insets(0,5,(int) (-0.6*textheight),5);
        textConstraints.gridwidth  = GridBagConstraints.REMAINDER;
        textConstraints.weighty    = 0.0;
   
    }

    /**
     * Uses the old AWT event model: returning true consumes the event, and false leaves it to
     * other handlers.
     */
    public boolean action(Event e, Object arg)
    {
        if (e.target == NBinfoButton)
        {
            NBinfoButton.setDown(true);
            showNBInfo();
            return true;
        }
        else if (e.target == nextButton)
        {
            MainMenu.setPanel("orderPanel4");
            return true;
        }
        else if (e.target == backButton)
        {
            // Going back skips the price panel when the session has no price function.
            if(Session.hasPriceFunction())
                MainMenu.setPanel("orderPanel2");
            else
                MainMenu.setPanel("orderPanel1");
            return true;
        }
        return false;
    }


    public void init()
    {
        // Clearing first keeps repeated visits from stacking headings and text lines.
        panel.removeAll();
        ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));

        Label l = new Label("Nutzungsbestimmungen");
        l.setFont(new Font(Session.getFont(),Font.BOLD,textheight));
        l.setForeground(Layout.ColorMenuText);
        panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        panelLayout.setConstraints(l, panelConstraints);
        panel.add(l);

        String nbfile = (String)Session.getProduct().getParams().get("info_nutzungsbestimmungen");
        // `indexOf` > 0 also matches ".html" and any later ".htm" in the name, but a name that
        // starts with ".htm" takes the text path.
        if (nbfile.indexOf(".htm") > 0) setNBHtml();
        else                            setNBFile();

        // Old command buttons are removed before this panel's pair is added.
        MainMenu.removeCommandButtons();

        backButton = new Button("< ich akzeptiere nicht");
        backButton.setBackground(Layout.ColorMenuButtonBackground);
        MainMenu.addCommandButton(backButton);

        nextButton = new Button("> ich akzeptiere");
        nextButton.setBackground(Layout.ColorMenuButtonBackground);
        // On the text path `setNBFile` has already set `NBread` by now, while on the HTML path it
        // stays false until `showNBInfo` succeeds.
        nextButton.setEnabled(NBread);
        MainMenu.addCommandButton(nextButton);

        validate();
        repaint();
    }

    private void setNBFile()
    {
        String file = (String)Session.getProduct().getParams().get("info_nutzungsbestimmungen");
        try
        {
            int b, i=0;
            char   buffer[]   = new char[1024];
            NBText = new Vector(0);
            URL NBUrl = new URL(Session.baseURL+file);
            PushbackInputStream fi = new PushbackInputStream(NBUrl.openStream());
            // Each byte becomes one char with no charset decoding, and the loop collects chars in
            // `buffer` until CR or LF.
            while ((b = fi.read()) >= 0)
            {
                if (b==10||b==13)
                {
                    // end of line: skip the LF of a CR LF pair, and keep any other byte after a CR
                    if (b==13 && (b = fi.read()) != 10 && b >= 0) fi.unread(b);
                    // For example, "a\r\nb" yields the lines "a" and "b", while "a\n\nb" yields
                    // "a", "" and "b".
                    NBText.addElement( new String(buffer,0,i) );
                    i = 0;
                }
                else
                    buffer[i++] = (char)b;
            }
            // the last line needs no line break
            if (i > 0) NBText.addElement( new String(buffer,0,i) );
            fi.close();
            // The lines are added to the panel before `NBread` is set, so a failure while reading
            // leaves the button disabled.
            setNBText(false);
            NBread = true;
        }
        catch (Exception e)
        {
            Log.error("setNBFile(): "+e.toString());
            // The error text replaces whatever lines were read before the failure.
            setNBText(true);
        }
    }

    private void setNBHtml()
    {
        String file = (String)Session.getProduct().getParams().get("info_nutzungsbestimmungen");
        try
        {
            URL NBUrl = new URL(Session.baseURL+file);
            InputStream fi = NBUrl.openStream();
            // The stream is opened and closed only to check that the document can be reached, and
            // a failure shows the error text instead of the button.
            fi.close();
       
            // An empty label serves as a spacer row above the button.
            Label l = new Label("");
            panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
            panelLayout.setConstraints(l, panelConstraints);
            panel.add(l);
            NBinfoButton = new CanvasButton("infosmall1.gif","infosmall2.gif",this);
            // RELATIVE keeps the row open, so the "Anzeigen" label sits beside the button and its
            // REMAINDER ends the row.
            panelConstraints.gridwidth = GridBagConstraints.RELATIVE;
            panel.add(NBinfoButton,panelConstraints);
            l = new Label("Anzeigen");
            l.setForeground(Layout.ColorMenuText);
            l.setFont(new Font(Session.getFont(),Font.BOLD,12));
            panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
            panel.add(l,panelConstraints);
            // The button's pressed look shows whether the terms have already been opened.
            NBinfoButton.setDown(NBread);
        }
        catch (Exception e)
        {
            Log.error("setNBHtml(): "+e.toString());
            setNBText(true);
        }
    }

    /**
     * With `error` true, `NBText` is replaced by a message naming the expected file. Otherwise the
     * lines read by `setNBFile` are shown, each as its own label in the fixed font, laid out with
     * `textConstraints`.
     */
    private void setNBText(boolean error)
    {
        if (error)
        {
            NBText = new Vector(0);
            NBText.addElement("Error");
            NBText.addElement("");
            NBText.addElement("Die Nutzungsbestimmungen");
            NBText.addElement("sollten im folgender Datei");
            NBText.addElement("enthalten sein:");
            NBText.addElement((String)Session.getProduct().getParams().get("info_nutzungsbestimmungen"));
        }

        Label l;
        Enumeration en = NBText.elements();
        while (en.hasMoreElements())
        {
             l = new Label((String)en.nextElement());
             l.setFont(new Font(Session.getFixedFont(),Font.PLAIN,textheight));
             l.setForeground(Layout.ColorMenuText);
             panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
             panelLayout.setConstraints(l, textConstraints);
             panel.add(l);
        }
    }
    
    private void showNBInfo()
    {
        try
        {
            String file = (String)Session.getProduct().getParams().get("info_nutzungsbestimmungen");
            // Opens the document in a browser window or frame named "NBinfo", so repeated clicks
            // reuse that target.
            Session.thisApplet.getAppletContext().showDocument(new URL(Session.baseURL+file),"NBinfo");
            NBread = true;
            // `nextButton` exists only after `init`, which always runs before this panel receives
            // events.
            nextButton.setEnabled(NBread);
        } catch (Exception e)
        {
            // A malformed URL or a failing `showDocument` leaves `NBread` unchanged and the accept
            // button disabled.
            Log.error("showNBInfo(): "+e.toString());
        }
    }

}
