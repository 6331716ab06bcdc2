/*
 * Builds the German-language measuring panel: a title bar over a scrollable grid with sections for
 * the live coordinate, point, length and area measurement. The constructor creates only the fixed
 * frame and the three shared constraint sets, while init fills the grid and creates the buttons
 * and value labels. action and the set methods work on those labels, so init must run before them.
 * A button press blanks its result labels and switches MainDialog.geoPanel to the matching measure
 * type. The set methods then write formatted results, with a negative value meaning no result.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

public class MeasurePanel extends Panel implements Initiable {

    /**
     * Holds the bold "Messen" caption, placed at the north edge.
     */
    private Panel            title;
    /**
     * Grid that init empties and refills on each call. It sits inside a ScrollDecorator, and each
     * set method revalidates it after changing a label.
     */
    private Panel            panel;
    private GridBagLayout    panelLayout;
    /**
     * Default cell: keeps the preferred size, anchored west, with 1-pixel vertical and 5-pixel
     * horizontal insets, and leaves the row open for the next component.
     */
    private GridBagConstraints    panelConstraints;
    /**
     * Same as panelConstraints but with no insets.
     */
    private GridBagConstraints    panelConstraints0;
    /**
     * Like panelConstraints, but REMAINDER makes the component the last one in its row, so the
     * next add starts a new row.
     */
    private GridBagConstraints    panelConstraintsNL;
    
    /**
     * Live coordinate pair written by setCoord.
     */
    private Label            coordRightLabel;
    private Label            coordHeightLabel;
    
    /**
     * Point section: the button starts point mode and the two labels show the values from
     * setPoint.
     */
    private Button pointButton;
    private Label  pointRightLabel;
    private Label  pointHeightLabel;

    private Button lengthButton;
    private Label  lengthLabel;

    /**
     * Area section: areaLabel shows the area and areaLengthLabel the boundary length.
     */
    private Button areaButton;
    private Label  areaLabel;
    private Label  areaLengthLabel;
    
    /**
     * Sets up only the frame and the constraints; labels and buttons stay null until init runs.
     */
    public MeasurePanel() {
        super();

        this.setLayout(new BorderLayout());

        title = new Panel(new FlowLayout(FlowLayout.LEFT));
        title.setBackground(Layout.ColorMenuTitleBackground);
        Label label = new Label("Messen");
        label.setFont(new Font(Session.getFont(), Font.BOLD, 18));
        label.setForeground(Layout.ColorMenuTitleText);
        title.add(label);
        this.add("North", title);

        panel = new Panel();
        panelLayout = new GridBagLayout();
        panel.setLayout(panelLayout);
        // The scroll wrapper goes into the layout, while init adds its rows to the inner panel.
        this.add("Center", new ScrollDecorator(panel));

        panelConstraints = new GridBagConstraints();
        panelConstraints.fill = GridBagConstraints.NONE;
        panelConstraints.anchor = GridBagConstraints.WEST;
        panelConstraints.insets = new Insets(1, 5, 1, 5);
        panelConstraints.gridwidth = 1;

        panelConstraints0 = new GridBagConstraints();
        panelConstraints0.fill = GridBagConstraints.NONE;
        panelConstraints0.anchor = GridBagConstraints.WEST;
        panelConstraints0.insets = new Insets(0, 0, 0, 0);
        panelConstraints0.gridwidth = 1;

        panelConstraintsNL = new GridBagConstraints();
        panelConstraintsNL.fill = GridBagConstraints.NONE;
        panelConstraintsNL.anchor = GridBagConstraints.WEST;
        panelConstraintsNL.insets = new Insets(1, 5, 1, 5);
        panelConstraintsNL.gridwidth = GridBagConstraints.REMAINDER;
    }

    /**
     * Uses the AWT 1.0 event model. Returning true marks the button event as handled. Each branch
     * blanks its labels first, so they are cleared even when geoPanel is null and no mode switch
     * happens.
     */
    public boolean action(Event event, Object object) {
        if (event.target == pointButton) {
            this.pointRightLabel.setText(" ");
            this.pointHeightLabel.setText(" ");
            if (MainDialog.geoPanel != null) {
                MainDialog.geoPanel.setMeasure(GeoPanel.measureTypePoint);
            }
            return true;
        }
        else if (event.target == lengthButton) {
            this.lengthLabel.setText(" ");
            if (MainDialog.geoPanel != null) {
                MainDialog.geoPanel.setMeasure(GeoPanel.measureTypeLength);
            }
            return true;
        }
        else if (event.target == areaButton) {
            // Only the area value is cleared here; areaLengthLabel keeps its old text until
            // setAreaLength is called.
            this.areaLabel.setText(" ");
            if (MainDialog.geoPanel != null) {
                MainDialog.geoPanel.setMeasure(GeoPanel.measureTypeArea);
            }
            return true;
        }
        // Any other target is reported as unhandled, so the event can go on to the container.
        return false;
    }
    
    /**
     * Every event goes to the superclass, which in the AWT 1.0 model sends action events on to
     * action above.
     */
    public boolean handleEvent(Event event) {
        switch (event.id) {
        default:
            return super.handleEvent(event);
        }
    }

    public void init() {
        // Clearing first keeps repeated calls from stacking duplicate rows. The fields are then
        // pointed at new components, and the earlier ones are dropped.
        panel.removeAll();
        MainMenu.removeCommandButtons();

        int textheight = 14;
        // One constraint object is reused for every caption/value pair. Its gridwidth is switched
        // before each add: RELATIVE puts a caption next-to-last, and REMAINDER closes the row
        // after the value, so the next pair starts below.
        GridBagConstraints textConstraints = new GridBagConstraints();
        textConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The bottom inset is negative so that text rows sit closer together. For example, -14 *
        // 0.4 = -5.6, and the cast truncates toward zero, giving -5.
        textConstraints.insets = new Insets(0, 0, (int) (-textheight * 0.4), 0);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        textConstraints.gridx = GridBagConstraints.RELATIVE;
        textConstraints.gridy = GridBagConstraints.RELATIVE;
        
        Panel row;
        Label label;

        // This row uses GridLayout, which places children by add order and ignores the constraints
        // passed with them.
        row = new Panel(new GridLayout());
        label = new Label("Genauigkeit (m):");
        label.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.RELATIVE;
        row.add(label, textConstraints);
        // The accuracy is formatted with the same helper that formats every measured value.
        label = new Label(Util.realToStringbyMeasureAccuracy(Session.measureAccuracy));
        label.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.RELATIVE;
        row.add(label, textConstraints);
        panel.add(row, panelConstraintsNL);

        newLine(panel);

        label = new Label("Koordinate Anzeige");
        label.setFont(new Font(Session.getFont(), Font.BOLD, 14));
        label.setForeground(Layout.ColorMenuText);
        panel.add(label, panelConstraintsNL);

        row = new Panel(new GridBagLayout());
        label = new Label("Rechtswert (m):");
        label.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.RELATIVE;
        row.add(label, textConstraints);
        // The run of spaces gives the empty label an initial preferred width, so later values get
        // room without a rebuild.
        coordRightLabel = new Label("                              ");
        coordRightLabel.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        row.add(coordRightLabel, textConstraints);
        label = new Label("Hochwert    (m):");
        label.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.RELATIVE;
        row.add(label, textConstraints);
        coordHeightLabel = new Label("                              ");
        coordHeightLabel.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        row.add(coordHeightLabel, textConstraints);
        panel.add(row, panelConstraintsNL);

        newLine(panel);
        
        label = new Label("Punkt messen");
        label.setFont(new Font(Session.getFont(), Font.BOLD, 14));
        label.setForeground(Layout.ColorMenuText);
        // The caption uses panelConstraints, which does not end the row, so the button panel added
        // next with panelConstraintsNL shares its row.
        panel.add(label, panelConstraints);
        Panel pointButtonPanel = new Panel(new FlowLayout());
        pointButton = new Button("    Punkt    ");
        pointButton.setBackground(Layout.ColorMenuButtonBackground);
        pointButtonPanel.add(pointButton);
        panel.add(pointButtonPanel, panelConstraintsNL);

        row = new Panel(new GridBagLayout());
        label = new Label("Rechtswert (m):");
        label.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.RELATIVE;
        row.add(label, textConstraints);
        pointRightLabel = new Label("                              ");
        pointRightLabel.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        row.add(pointRightLabel, textConstraints);
        label = new Label("Hochwert    (m):");
        label.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.RELATIVE;
        row.add(label, textConstraints);
        pointHeightLabel = new Label("                              ");
        pointHeightLabel.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        row.add(pointHeightLabel, textConstraints);
        panel.add(row, panelConstraintsNL);

        newLine(panel);

        label = new Label("Länge messen");
        label.setFont(new Font(Session.getFont(), Font.BOLD, 14));
        label.setForeground(Layout.ColorMenuText);
        panel.add(label, panelConstraints);
        Panel lengthButtonPanel = new Panel(new FlowLayout());
        lengthButton = new Button("Linienzug");
        lengthButton.setBackground(Layout.ColorMenuButtonBackground);
        lengthButtonPanel.add(lengthButton);
        panel.add(lengthButtonPanel, panelConstraintsNL);

        row = new Panel(new GridBagLayout());
        label = new Label("Länge (m):        ");
        label.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.RELATIVE;
        row.add(label, textConstraints);
        lengthLabel = new Label("                              ");
        lengthLabel.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        row.add(lengthLabel, textConstraints);
        panel.add(row, panelConstraintsNL);

        newLine(panel);

        label = new Label("Fläche messen");
        label.setFont(new Font(Session.getFont(), Font.BOLD, 14));
        label.setForeground(Layout.ColorMenuText);
        panel.add(label, panelConstraints);
        Panel areaButtonPanel = new Panel(new FlowLayout());
        areaButton = new Button("  Polygon  ");
        areaButton.setBackground(Layout.ColorMenuButtonBackground);
        areaButtonPanel.add(areaButton);
        panel.add(areaButtonPanel, panelConstraintsNL);

        row = new Panel(new GridBagLayout());
        label = new Label("Fläche       (m2):");
        label.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.RELATIVE;
        row.add(label, textConstraints);
        areaLabel = new Label("                              ");
        areaLabel.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        row.add(areaLabel, textConstraints);
        label = new Label("Randlänge (m):");
        label.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.RELATIVE;
        row.add(label, textConstraints);
        areaLengthLabel = new Label("                              ");
        areaLengthLabel.setForeground(Layout.ColorMenuText);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        row.add(areaLengthLabel, textConstraints);
        panel.add(row, panelConstraintsNL);

        newLine(panel);

        // Validating and then laying out applies the rebuilt contents at once.
        panel.validate();
        panel.doLayout();
    }

    /**
     * An empty label that takes the rest of the row and serves as a vertical spacer between
     * sections.
     */
    private void newLine(Panel panel) {
        panel.add(new Label(""), panelConstraintsNL);
    }

    /**
     * A negative area shows as a single space, for example setArea(-1) gives " ". Otherwise the
     * value is formatted with the measure accuracy. The validate lets the grid adjust to the new
     * text width.
     */
    public void setArea(double area) {
        if (area < 0) {
            areaLabel.setText(" ");
        }
        else {
            areaLabel.setText(Util.realToStringbyMeasureAccuracy(area));
        }
        panel.validate();
    }

    /**
     * Same convention as setArea: a negative boundary length blanks the label.
     */
    public void setAreaLength(double areaLength) {
        if (areaLength < 0) {
            areaLengthLabel.setText(" ");
        }
        else {
            areaLengthLabel.setText(Util.realToStringbyMeasureAccuracy(areaLength));
        }
        panel.validate();
    }

    /**
     * Only the right value is tested. setCoord(-1, 5) blanks both labels, while setCoord(3, -2)
     * shows both numbers, including the negative height.
     */
    public void setCoord(double right, double height) {
        if (right < 0) {
            coordRightLabel.setText(" ");
            coordHeightLabel.setText(" ");
        }
        else {
            coordRightLabel.setText(Util.realToStringbyMeasureAccuracy(right));
            coordHeightLabel.setText(Util.realToStringbyMeasureAccuracy(height));
        }
        panel.validate();
    }

    /**
     * A negative length blanks the label, as in the other setters.
     */
    public void setLength(double length) {
        if (length < 0) {
            lengthLabel.setText(" ");
        }
        else {
            lengthLabel.setText(Util.realToStringbyMeasureAccuracy(length));
        }
        panel.validate();
    }

    /**
     * Mirrors setCoord for the point section: only right decides whether both labels are blanked.
     */
    public void setPoint(double right, double height) {
        if (right < 0) {
            pointRightLabel.setText(" ");
            pointHeightLabel.setText(" ");
        }
        else {
            pointRightLabel.setText(Util.realToStringbyMeasureAccuracy(right));
            pointHeightLabel.setText(Util.realToStringbyMeasureAccuracy(height));
        }
        panel.validate();
    }

}
