/*
 * Implements an AWT map panel that places a row of image buttons above a map canvas and a
 * background-layer chooser below it, and turns mouse events on the canvas into zoom, area
 * selection, measuring, info lookup and plot-fence placement. One integer, actionState, decides
 * what each mouseDown, mouseDrag, mouseMove and mouseUp call does; two-step gestures move from a
 * first-step code to a second-step code and back through setState. setState also clears
 * measurement previews, cancels a half-drawn polygon, replaces NoAction with the configured
 * default zoom tool, and updates the status line and the pressed button. The constructor only
 * builds empty containers, and init must run before any button or mouse event, because init
 * creates the buttons that setState and pressButton use. Measurement flags, coordinates and the
 * point count are static and so shared by every instance, while the point arrays belong to each
 * instance.
 */
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/*
 * The panel with all buttons and the geoCanvas. GeoShop interface.
 */
public class GeoPanel extends Panel {
	/**
	 * Codes for actionState. setState accepts only the codes listed here and throws
	 * IllegalArgumentException for any other value. The numbering has gaps, so the values are
	 * plain labels and carry no order.
	 */
	public static final int NoAction = 0;
	private static final int ZoomIn1 = 1; // rectangle 1st point per mouse-down
	private static final int ZoomIn2 = 2; // rectangle 2nd point per mouse-up
	private static final int ZoomOut = 3;
	private static final int ZoomCenter = 4;
	private static final int Measure = 7;
	private static final int getInfo = 9;
	public static final int plotFence = 10;
	public static final int SelectionPolygon1 = 21; // polygon 1st point per mouse-down
	public static final int SelectionPolygon2 = 22; // polygon 2nd & more point per mouse-down (draw line)
													// (end = double mouse-click on next polygon element) 
	public static final int SelectionFormatBox1 = 23; // define box center & size per predefined format
	public static final int SelectionFormatBox2 = 24;
	public static final int SelectionBox1 = 25; // rectangle 1st point per mouse-down
	public static final int SelectionBox2 = 26; // rectangle 2nd point per mouse-up
	public static final int SelectionMove1 = 27; // move box 1st point per mouse-down
	public static final int SelectionMove2 = 28; // move box nth point per mouse-drag
	public static final int SelectionRotate1 = 29; // synchronize rotation calculation
	public static final int SelectionRotate2 = 30; // define box rotation per mouse-drag
	/**
	 * actionState is the current tool; actionStateLast is where print, legend and help return
	 * after their one-shot action. setState records most states in actionStateLast, but not
	 * ZoomIn2 or SelectionBox2, so a button pressed mid-drag returns to the first step of that
	 * gesture.
	 */
	public int actionState = NoAction;
	public int actionStateLast = NoAction;
	/**
	 * Number of vertices clicked in the polygon being drawn. Zero means no polygon is in progress,
	 * and setState reads it to decide which preview lines to remove on cancel.
	 */
	int pointI = 0;
	double veryfirstX, veryfirstY; // first polygon coordinate
	double firstX, firstY; // busy coordinates for box/measure etc.
	double secondX, secondY;
	/**
	 * Static measurement state telling setMeasureClean what is drawn on the canvas, and letting
	 * setMeasurePoint know whether a new point list must first clear an old drawing.
	 */
	static boolean measurePointPlaced = false;
	static boolean measureLengthPlaced = false;
	static boolean measureAreaPlaced = false;
	static double measurePointX = 0;
	static double measurePointY = 0;
	static double measureFirstX = 0;
	static double measureFirstY = 0;
	static double measureSecondX = 0;
	static double measureSecondY = 0;
	static int measurePolylineI = 0;
	/**
	 * Capacity of the point arrays. setMeasurePoint stops one entry short so an area can always be
	 * closed by repeating its first point.
	 */
	static final int measurePolylineIMax = 100;
	private double[] measurePolylineX = new double[measurePolylineIMax];
	private double[] measurePolylineY = new double[measurePolylineIMax];
	static String measureMsg;
	/**
	 * measureType holds one of the four codes below; setMeasureClean resets it to measureTypeNone.
	 */
	static int measureType = 0;
	public static int measureTypeNone = 0;
	public static int measureTypePoint = 1;
	public static int measureTypeLength = 2;
	public static int measureTypeArea = 3;
	Panel buttons;
	Panel zoomControlPanel;
	Panel selectionControlPanel;
	CanvasButton zoomInButton;
	CanvasButton zoomOutButton;
	CanvasButton zoomPreviousButton;
	CanvasButton zoomHomeButton;
	CanvasButton zoomCenterButton;
	CanvasButton selectButton;
	CanvasButton measureButton;
	CanvasButton infoButton;
	CanvasButton printButton;
	CanvasButton legendButton;
	CanvasButton helpButton;
	Panel backgroundPanel;
	Vector backgroundLayers;
	Choice backgroundChoice;
	Vector backgroundChoiceLayers;
	/**
	 * Static, so each new GeoPanel replaces the canvas that every instance and static caller sees.
	 */
	public static GeoCanvas geoCanvas;

	/**
	 * Builds only the containers. The panels are added to this BorderLayout in init, and the
	 * buttons are created there too.
	 */
	public GeoPanel() {
		setLayout(new BorderLayout());
		buttons = new Panel();
		buttons.setLayout(new GridBagLayout());
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		setBackground(Layout.ColorPanelBackground);

		// zoom area
		zoomControlPanel = new Panel();
		zoomControlPanel.setLayout(new FlowLayout(
			FlowLayout.LEFT, 3, 3));
		// Weight 100 against weight 0 for the selection panel gives all extra width to the zoom
		// panel, which keeps the selection tools pushed to the right.
		buttonConstraints.weightx = 100;
		buttonConstraints.fill = GridBagConstraints.BOTH;
		buttons.add(zoomControlPanel, buttonConstraints);

		// selection tools area
		selectionControlPanel = new Panel();
		selectionControlPanel.setLayout(new FlowLayout(
			FlowLayout.RIGHT, 3, 3));
		// The same constraints object is reused, so fill BOTH still applies; only the weight
		// changes.
		buttonConstraints.weightx = 0;
		buttons.add(selectionControlPanel, buttonConstraints);

		backgroundPanel = new Panel();
		backgroundPanel.setLayout(new FlowLayout(
			FlowLayout.LEFT, 3, 3));

		geoCanvas = new GeoCanvas();
		ShopDialog.setStatus(Session.getString(
			"commandStatus.updateScreen"));
		
	}

	/**
	 * Maps button clicks to tool states. Zoom previous and home change the view at once and fall
	 * back to the default tool through setState(NoAction). Print, legend and help restore
	 * actionStateLast so the tool in use before stays active. Every path returns true.
	 */
	public boolean action(Event e, Object o) {
		if (e.target == zoomInButton) {
			setState(ZoomIn1);
		} else if (e.target == zoomOutButton) {
			setState(ZoomOut);
		} else if (e.target == zoomCenterButton) {
			setState(ZoomCenter);
		} else if (e.target == zoomPreviousButton) {
			// The order panel is reset before each view change here and in the zoom helpers below.
			MainMenu.resetOrderPanel();
			geoCanvas.previousView();
			setState(NoAction);
		} else if (e.target == zoomHomeButton) {
			MainMenu.resetOrderPanel();
			geoCanvas.firstView();
			setState(NoAction);
		} else if (e.target == selectButton) {
			// A new selection rectangle starts by erasing and clearing any existing box.
			unsetBox();
			setState(SelectionBox1);
		} else if (e.target == measureButton) {
			// The measure button always starts a length measurement; point and area modes are
			// reached only by calling setMeasure directly.
			setMeasure(measureTypeLength);
		} else if (e.target == infoButton) {
			setState(getInfo);
		} else if (e.target == printButton) {
			printScreen();
			setState(actionStateLast);
		} else if (e.target == legendButton) {
			showLegend();
			setState(actionStateLast);
		} else if (e.target == helpButton) {
			showHelp();
			setState(actionStateLast);
		} else if (e.target == backgroundChoice) {
			// The choice index selects the matching layer name, because selectBackground fills the
			// choice and backgroundChoiceLayers in step.
			Session.setBackground((String) backgroundChoiceLayers.elementAt(backgroundChoice.getSelectedIndex()));
			double x1 = Session.getMinX();
			double y1 = Session.getMinY();
			double x2 = Session.getMaxX();
			double y2 = Session.getMaxY();
			MainMenu.resetOrderPanel();
			// Re-views the unchanged current extent, so the map is requested again with the new
			// background.
			geoCanvas.view(x1, y1, x2, y2, Layout.GeoViewAnimate);
			return true;
		} else {
			return true;
		}
		
		return true;
	}

	/**
	 * Returns null before selectBackground has built a choice, or when the choice is empty and
	 * getSelectedIndex gives -1.
	 */
	public String getBackgroundLayer(){
		if (backgroundChoice == null || backgroundChoice.getSelectedIndex() < 0){
			return null;
		}else{
			return (String) backgroundChoiceLayers.elementAt(backgroundChoice.getSelectedIndex());
		}
	}
	
	/**
	 * Asks the session for the first link at a model point and opens it in a browser window named
	 * "info". It returns null, which callers treat as no info, when no link exists, when the link
	 * is blank, or when building or opening the URL throws.
	 */
	private String getInfo(double x, double y, String oclass) {
		String link;
		try {
			link = Session.getFirstLink(x, y, oclass);

			// A null link skips every branch and is returned as null; a blank link also sets the
			// noInfo status here.
			if (link == null) {
			} else if (link.trim().equals("")) {
				ShopDialog.setStatus(Session.getString(
					"commandStatus.noInfo")); // link=""
				return null;
			}else{
				if (link.startsWith("/")) {
					link = Session.getParam("server") + link;
				}
				if (!(link.startsWith("http://") ||
					link.startsWith("https://"))) {
					link = "http://" + link;
				}
			
				// The placeholders are written with %25, the URL encoding of a percent sign;
				// replace swaps only the first occurrence of each one.
				link = replace(link, "%25user%25", Session.userName);
				link = replace(link, "%25password%25", Session.userPassword);
			
				Session.thisApplet.getAppletContext().showDocument(
					new URL(link), "info");
			}
		} catch (Exception e) {
			return null;
		}
		return link;
	}
	
	/**
	 * Loads the layers of the view named "background", builds the chooser and all buttons, docks
	 * the three areas, and shows the session's current extent. If no such view exists,
	 * backgroundLayers stays null and selectBackground leaves the bottom panel empty.
	 */
	public void init() {
		// background layers
		Vector views = Session.getViews();
		for (int i = 0; i < views.size(); i++){
			Hashtable h = (Hashtable) views.elementAt(i);
			String name = (String) h.get("name");
			if (name.equals("background")){
				backgroundLayers = (Vector) h.get("layers");
				break;
			}
		}
		selectBackground();

		// removeAll lets a repeated init replace the buttons instead of adding a second set.
		zoomControlPanel.removeAll();
		zoomCenterButton = new CanvasButton("zoomcenter1.gif",
			"zoomcenter2.gif", this);
		zoomControlPanel.add(zoomCenterButton);
		zoomInButton = new CanvasButton("zoomin1.gif",
			"zoomin2.gif", this);
		zoomControlPanel.add(zoomInButton);
		zoomOutButton = new CanvasButton("zoomout1.gif",
			"zoomout2.gif", this);
		zoomControlPanel.add(zoomOutButton);
		zoomPreviousButton = new CanvasButton("zoomprev1.gif",
			"zoomprev2.gif", this);
		zoomControlPanel.add(zoomPreviousButton);
		zoomHomeButton = new CanvasButton("zoomhome1.gif",
			"zoomhome2.gif", this);
		zoomControlPanel.add(zoomHomeButton);

		selectionControlPanel.removeAll();
		selectButton = new CanvasButton("select1.gif",
			"select2.gif", "select3.gif", "select4.gif", this);
		selectionControlPanel.add(selectButton);
		// In the new selection mode the select button is hidden; redrawButtons applies the same
		// rule again.
		if (Layout.isSelectionNewMode()) {
			selectButton.setVisible(false); // new tools menu
		}
		measureButton = new CanvasButton("measure1.gif",
			"measure2.gif", this);
		selectionControlPanel.add(measureButton);
		infoButton = new CanvasButton("info1.gif",
			"info2.gif", this);
		selectionControlPanel.add(infoButton);
		legendButton = new CanvasButton("legend1.gif",
			"legend2.gif", this);
		selectionControlPanel.add(legendButton);
		printButton = new CanvasButton("print1.gif",
			"print2.gif", this);
		selectionControlPanel.add(printButton);
		helpButton = new CanvasButton("help1.gif",
			"help2.gif", this);
		selectionControlPanel.add(helpButton);

		add("North", buttons);
		add("Center", geoCanvas);
		add("South", backgroundPanel);

		// The select button shows the selected look when the session already holds a box.
		selectButton.setSelected(Session.boxExists());

		// setState runs before redrawButtons because it presses the default tool's button. It runs
		// again after the first view to re-apply the default tool and its status text.
		setState(NoAction);
		redrawButtons();

		double x1 = Session.getMinX();
		double y1 = Session.getMinY();
		double x2 = Session.getMaxX();
		double y2 = Session.getMaxY();
		MainMenu.resetOrderPanel();
		// The first display is drawn without animation, unlike later zooms, which follow
		// Layout.GeoViewAnimate.
		geoCanvas.view(x1, y1, x2, y2, false);

		setState(NoAction);
	}

	/**
	 * Handles presses on the canvas only, turning the pixel into model coordinates with getModelX
	 * and getModelY. Each branch is one step of the tool in actionState.
	 */
	public boolean mouseDown(Event e, int x, int y) {
		if (e.target != geoCanvas) return false;
		// First corner of a zoom rectangle; mouseUp in ZoomIn2 finishes the zoom.
		if (actionState == ZoomIn1) {
			firstX = geoCanvas.getModelX(x);
			firstY = geoCanvas.getModelY(y);
			geoCanvas.resetPreviewLine1();
			setState(ZoomIn2);
		} else if (actionState == ZoomIn2) {
			geoCanvas.resetPreviewLine1();
		} else if (actionState == ZoomOut) {
			// Zoom out acts on every click and keeps the tool active.
			actionStateLast = actionState;
			zoomOut(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
		} else if (actionState == ZoomCenter) {
			zoomCenter(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
		} else if (actionState == SelectionPolygon1) {
			pointI = 0;
			geoCanvas.resetPreviewLine1();
			geoCanvas.resetPreviewLine2();
			if (e.clickCount > 1) { // stop polygon definition
				setState(NoAction);
				OrderPanel1.setselectedArea();
			} else {
				unsetBox(); // a new polygon replaces the old area
				setState(SelectionPolygon2);
				veryfirstX = geoCanvas.getModelX(x);
				veryfirstY = geoCanvas.getModelY(y);
				firstX = geoCanvas.getModelX(x);
				firstY = geoCanvas.getModelY(y);
				pointI++;
			}
		} else if (actionState == SelectionPolygon2) {
			// A double click ends the polygon. Its first press already arrived with clickCount 1
			// on the pixel of the last vertex and was ignored, so clicks A, B and C and then a
			// double click on C give pointI 3 and a closed triangle. Fewer than three vertices
			// cancel the selection.
			if (e.clickCount > 1) { // stop polygon definition
				setState(NoAction);
				if (pointI < 3) {
					unsetBox(); // cancel
				}
				if (pointI >= 3) {
					// paintBox runs before and after each box change: the first call removes the
					// old outline and the second draws the updated one.
					geoCanvas.paintBox(); // actualize screen:
					setBoxPolygonVertex(veryfirstX, veryfirstY); // close polygon (first point again)
					geoCanvas.paintBox();
				}
				pointI = 0;
				OrderPanel1.setselectedArea();
			} else { // prepare next polygon point (rubberbox)
				// A press on the pixel of the previous vertex adds nothing. firstX/Y still take
				// secondX/Y below, which mouseMove last set.
				if (geoCanvas.getScreenX(firstX) == x
					&& geoCanvas.getScreenY(firstY) == y) {
				} else {
					pointI++;
					secondX = geoCanvas.getModelX(x);
					secondY = geoCanvas.getModelY(y);
					geoCanvas.resetPreviewLine1();
					geoCanvas.paintPreviewLine1(
						firstX, firstY, secondX, secondY,
						Layout.ColorSelectionBox, false);
					geoCanvas.resetPreviewLine1();
					if (pointI > 2) {
						geoCanvas.resetPreviewLine2();
						geoCanvas.paintPreviewLine2(
							veryfirstX, veryfirstY, secondX, secondY,
							Layout.ColorSelectionBox, false);
						geoCanvas.resetPreviewLine2();
					}
					// The second vertex creates the session polygon's first segment from both
					// endpoints; each later vertex adds only itself.
					if (pointI == 2) { // rubber line
						setBoxPolygonVertex(firstX, firstY); // open polygon (first segment)
						setBoxPolygonVertex(secondX, secondY);
						geoCanvas.paintBox();
					} else if (pointI > 2) { // rubber area, first&last point=grip for polygon-polygon transition
						geoCanvas.paintBox(); // actualize screen
						setBoxPolygonVertex(secondX, secondY);
						geoCanvas.paintBox();
					}
				}
				// The newest vertex becomes the anchor that mouseMove draws the rubber line from.
				firstX = secondX; // reinitialization for mouseMove action
				firstY = secondY;
			}
		} else if (actionState == SelectionFormatBox1) {
			// Format box: the click fixes the centre of a box of predefined size, which mouseMove
			// has been moving with the cursor.
			geoCanvas.paintBox(); // actualize screen:
			setBoxCenter(geoCanvas.getModelX(x), geoCanvas.getModelY(y)); // delete old box + write model coordinates
			geoCanvas.paintBox();
			setState(NoAction);
			OrderPanel1.setselectedArea();
		} else if (actionState == SelectionBox1) {
			firstX = geoCanvas.getModelX(x);
			firstY = geoCanvas.getModelY(y);
			unsetBox();
			geoCanvas.resetPreviewLine1();
			setState(SelectionBox2);
		} else if (actionState == SelectionMove1) {
			// Move: the press records the grab point, and drags move the box relative to it.
			firstX = geoCanvas.getModelX(x);
			firstY = geoCanvas.getModelY(y);
			Session.moveBoxinit(firstX, firstY);
			setState(SelectionMove2);
		} else if (actionState == SelectionRotate1) {
			// Rotation takes two presses. This press records a reference point and its release
			// arms SelectionRotate2; the next press, drag and release then rotate the box.
			firstX = geoCanvas.getModelX(x);
			firstY = geoCanvas.getModelY(y);
			Session.rotateBoxinit(firstX, firstY);
		} else if (actionState == SelectionRotate2) {
			// rotation is handled in mouseDrag and mouseUp
		} else if (actionState == Measure) {
			// Each single click adds a measurement point and a double click ends the measurement.
			// The double click's first press has already added its point.
			secondX = geoCanvas.getModelX(x);
			secondY = geoCanvas.getModelY(y);
			if (e.clickCount > 1) {
				setMeasureEnd();
			} else {
				setMeasurePoint(secondX, secondY);
			}
		} else if (actionState == getInfo) {
            // "*" is passed as the object class to getFirstLink.
            String url = getInfo(
                geoCanvas.getModelX(x), geoCanvas.getModelY(y), "*");
			if (url == null) {
				ShopDialog.setStatus(Session.getString(
					"commandStatus.noInfo"));
			} else {
				ShopDialog.setStatus(Session.getString(
					"commandStatus.readyCommand"));
			}
		} else if (actionState == plotFence) {
			// The plot box follows the cursor through mouseMove; this click fixes it and ends the
			// tool.
			geoCanvas.paintPlotBox();
			Session.setPlotBox(
				geoCanvas.getModelX(x), geoCanvas.getModelY(y));
			geoCanvas.paintPlotBox();
			setState(NoAction);
		} else{
			// Reached in states that wait for mouseUp or a drag, such as SelectionBox2 or
			// SelectionMove2. NoAction cannot remain current, because setState replaces it.
			zoomCenter(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
			setState(NoAction);
		}
		return true;
	}

	/**
	 * Updates secondX/Y on every drag and redraws the rubber rectangle, or moves or rotates the
	 * session box. The final true argument is passed only for the two rectangle drags.
	 */
	public boolean mouseDrag(Event e, int x, int y) {
		if (e.target != geoCanvas) return false;
		secondX = geoCanvas.getModelX(x);
		secondY = geoCanvas.getModelY(y);

		switch (actionState) {
			case ZoomIn1:
				break;
			case ZoomIn2:
				geoCanvas.paintPreviewLine1(
					firstX, firstY, secondX, secondY, Layout.ColorZoomInBox, true);
				break;
			// Box edits are wrapped in paintBox calls, so the old outline is removed before the
			// session box changes.
			case SelectionMove2:
				geoCanvas.paintBox();
				Session.moveBox(secondX, secondY);
				geoCanvas.paintBox();
				break;
			case SelectionRotate2:
				geoCanvas.paintBox();
				Session.rotateBox(secondX, secondY);
				geoCanvas.paintBox();
				break;
			case SelectionBox2:
				geoCanvas.paintPreviewLine1(
					firstX, firstY, secondX, secondY, Layout.ColorSelectionBox, true);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Feeds the live coordinate readout on every move, in every state, and then draws hover
	 * previews for the current tool.
	 */
	public boolean mouseMove(Event e, int x, int y) {
		if (e.target != geoCanvas) return false;
		secondX = geoCanvas.getModelX(x);
		secondY = geoCanvas.getModelY(y);
		setMeasureCoord(secondX, secondY);
		switch (actionState) {
			case ZoomIn2:
				break;
			case SelectionFormatBox1:
				geoCanvas.paintBox(); // actualize screen:
				setBoxCenter(geoCanvas.getModelX(x), geoCanvas.getModelY(y)); // delete old box + write model coordinates
				geoCanvas.paintBox();
				break;

			// Rubber line from the last vertex. Once two vertices exist, a second line from the
			// first vertex previews the closing edge.
			case SelectionPolygon2: // rubber line & first point for polygon-polygon transition
				geoCanvas.paintPreviewLine1(
					firstX, firstY, secondX, secondY, Layout.ColorSelectionBox, false);
				if(pointI >= 2){
					geoCanvas.paintPreviewLine2(
						veryfirstX, veryfirstY, secondX, secondY, Layout.ColorSelectionBox, false);
				}
				break;
			case Measure:
				setMeasureMove(secondX, secondY);
				break;
			case plotFence:
				geoCanvas.paintPlotBox();
				Session.setPlotBox(
					geoCanvas.getModelX(x), geoCanvas.getModelY(y));
				geoCanvas.paintPlotBox();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Finishes gestures started in mouseDown. Zoom and selection rectangles are dropped when the
	 * release shares either the screen column or the screen row of the start: a press at (100,50)
	 * and release at (100,80) has zero width and does not zoom.
	 */
	public boolean mouseUp(Event e, int x, int y) {
		if (e.target != geoCanvas) return false;
		if (actionState == ZoomIn2) {
			secondX = geoCanvas.getModelX(x);
			secondY = geoCanvas.getModelY(y);
			if (geoCanvas.getScreenX(firstX) == x
				|| geoCanvas.getScreenY(firstY) == y) {
			} else {
				zoomIn(firstX, firstY, secondX, secondY);
			}
			// Returns to ZoomIn1 so the next drag zooms again without pressing the button.
			setState(ZoomIn1);
		} else if (actionState == SelectionMove2) {
			secondX = geoCanvas.getModelX(x);
			secondY = geoCanvas.getModelY(y);
			geoCanvas.paintBox();
			Session.moveBox(secondX, secondY);
			geoCanvas.paintBox();
			setState(NoAction);
			OrderPanel1.setselectedArea();
		} else if (actionState == SelectionRotate1) {
			setState(SelectionRotate2);
		} else if (actionState == SelectionRotate2) {
			secondX = geoCanvas.getModelX(x);
			secondY = geoCanvas.getModelY(y);
			geoCanvas.paintBox();
			Session.rotateBox(secondX, secondY);
			geoCanvas.paintBox();
			setState(NoAction);
			OrderPanel1.setselectedArea();
		} else if (actionState == SelectionBox2) {
			geoCanvas.resetPreviewLine1(); // delete last rubberbox
			geoCanvas.paintPreviewLine1(firstX, firstY, secondX, secondY, Layout.ColorSelectionBox, true);
			secondX = geoCanvas.getModelX(x);
			secondY = geoCanvas.getModelY(y);
			if (!(geoCanvas.getScreenX(firstX) == x
				|| geoCanvas.getScreenY(firstY) == y)) {
				setBox(firstX, firstY, secondX, secondY);
			}
			// The order panel is refreshed even when no box was set.
			geoCanvas.paintBox(); // actualize screen:
			setState(NoAction);
			OrderPanel1.setselectedArea();
		}
		return true;
		
	}

    /**
     * Called with before=true ahead of a map repaint and false after it. Before the repaint the
     * measurement overlay and its points are discarded; afterwards the selection box and plot box
     * are drawn onto the new image.
     */
    public void paintImageTrigger(boolean before) {
        //Repaint measure and box
        if (before) {
            setMeasureClean();
        } else {
            geoCanvas.paintBox();
            geoCanvas.paintPlotBox();
        }
    }
    
	/**
	 * Treats the six tool buttons as a radio group: all are raised, then b is pressed. Print,
	 * legend and help are outside the group. The select button's active flag follows whether b is
	 * the select button.
	 */
	private void pressButton(CanvasButton b) {
		if (b == selectButton) {
			selectButton.setSelectedActive(true);
		} else {
			selectButton.setSelectedActive(false);
		}
		zoomCenterButton.setDown(false);
		zoomInButton.setDown(false);
		zoomOutButton.setDown(false);
		measureButton.setDown(false);
		selectButton.setDown(false);
		infoButton.setDown(false);
		b.setDown(true);
	}

	/**
	 * Opens the print page in a window named "print", passing image, view, layer list and extent.
	 * Coordinates are cast to int, which truncates: a minimum of 2600123.7/1200456.2 is sent as
	 * "min=2600123/1200456". Without a print URL the bare map image is opened. Errors are logged
	 * only.
	 */
	private void printScreen() {
		try {
			String url;
			if (Session.getPrintURL()!=null){
				url = Session.baseURL + Session.getPrintURL()+
					"?"+"image="+Session.getImageURL()+"&"+
					"view="+Session.getView()+"&"+
					"layers="+Session.getLayerString()+"&"+
					"min="+(int)Session.getMinX()+"/"+(int)Session.getMinY()+"&"+
					"max="+(int)Session.getMaxX()+"/"+(int)Session.getMaxY() ;
			}else{
				url = Session.getImageURL() ;
			}
			Session.thisApplet.getAppletContext().showDocument(
				new URL(url), "print");
		} catch (Exception e) {
			Log.error("printScreen: " + e.toString());
		}
	}

	/**
	 * Shows each optional button only when the session allows it. Select needs at least one
	 * product and the old selection mode; info needs the "info" privilege, info data and browser
	 * mode; legend needs a legend URL and browser mode; print needs the "print" privilege and
	 * browser mode; help needs browser mode.
	 */
	public void redrawButtons() {
		if (Session.getProductCount() > 0) {
			selectButton.setVisible(true);
		}else{
			selectButton.setVisible(false);
		}
		if (Layout.isSelectionNewMode()) {
			selectButton.setVisible(false); // new tools menu
		}
		if (Session.hasPrivilege("info") && Session.hasInfo()
			&& Session.browserMode) {
			infoButton.setVisible(true);
		}else{
			infoButton.setVisible(false);
		}
		if (Session.getLegendURL() != null && Session.browserMode) {
			legendButton.setVisible(true);
		}else{
			legendButton.setVisible(false);
		}
		if (Session.hasPrivilege("print") && Session.browserMode) {
			printButton.setVisible(true);
		}else{
			printButton.setVisible(false);
		}
		if (Session.browserMode) {
			helpButton.setVisible(true);
		}else{
			helpButton.setVisible(false);
		}
		// validate re-lays out the panels after visibility changes.
		validate();
	}

	/*
	 * Replaces the first occurrence of substring1 with substring2 in input.
	 */
	private String replace(
		String input,
		String substring1,
		String substring2) 
	{
		/*
		 * index holds current index of substring in input.
		 * An index < 0 means "no such substring" (see indexOf() in Java API).
		 */
		int index = input.indexOf(substring1);
		// if there isn't such substring
		if (index < 0)
			return input;
		// cut the string before substring
		String output = input.substring(0, index);
		// add "injection string" instead
		output += substring2;
		// add rest of string after substring
		output += input.substring(index + substring1.length());
		
		// Example: input "a%25user%25b%25user%25" with "x" gives "axb%25user%25", because only the
		// first match is replaced.
		return output;
	}
	
	
	/**
	 * Rebuilds the background chooser for the current zoom area. A layer is listed unless its
	 * state is "always_off" or the area falls outside its range, where min_range is inclusive and
	 * max_range exclusive: with 1000 and 5000, area 999 and area 5000 are skipped and area 1000 is
	 * kept. The chosen entry is pushed back to the session.
	 */
	public void selectBackground(){
		if (backgroundLayers==null){
			return;
		}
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
		// Layer names kept at the same indexes as the display names in the choice.
		backgroundChoiceLayers = new Vector(10);
		int act = -1;
		int j = 0;
		for (int i = 0; i < backgroundLayers.size(); i++) {
			Hashtable l = (Hashtable) backgroundLayers.elementAt(i);
			String state = (String) l.get("state");
			if (!state.equals("always_off")){
				Double min_range = (Double) l.get("min_range");
				if (min_range!=null && area < min_range.doubleValue()){
					continue;
				}
				Double max_range = (Double) l.get("max_range");
				if (max_range!=null && area >= max_range.doubleValue()){
					continue;
				}
				// j counts only listed layers, so act is a choice index; the first listed layer
				// with state "on" is the default.
				if (state.equals("on") && act<0 ){
					act = j;
				}
				backgroundChoice.addItem((String) l.get("display_name"));
				backgroundChoiceLayers.addElement((String) l.get("name"));
				j++;
			}
		}
		// The session's current background wins over the "on" default whenever it is still listed.
		if (backgroundact!=null){
			String val;
			for (int i = 0; i < backgroundChoiceLayers.size(); i++) {
				val = (String) backgroundChoiceLayers.elementAt(i);
				if (val.equals(backgroundact)){
					act = i;
					break;
				}
			}
		}
		if (act < 0) act = 0;
		// No background layer may be in range; the map then has none.
		if (act < backgroundChoiceLayers.size()) backgroundChoice.select(act);
		// Sets the session background to null when no layer is listed.
		Session.setBackground(getBackgroundLayer());
		validate();
	}
	
	/**
	 * setBox, setBoxCenter and setBoxPolygonVertex share one pattern: change the session box, mark
	 * the select button selected, and reset the order panel.
	 */
	private void setBox(
		double x1, double y1, double x2, double y2) 
	{
		Session.setBox(x1, y1, x2, y2);
		selectButton.setSelected(true);
		MainMenu.resetOrderPanel();
	}

	private void setBoxCenter(double x, double y) {
		Session.setBoxCenter(x, y);
		selectButton.setSelected(true);
		MainMenu.resetOrderPanel();
	}

	private void setBoxPolygonVertex(double x, double y) {
		Session.setBoxPolygonVertex(x, y);
		selectButton.setSelected(true);
		MainMenu.resetOrderPanel();
	}


	/**
	 * setMeasureClean runs first because it resets measureType to none; the type is stored only
	 * afterwards. setState(Measure) does not clean again because of the Measure check. Each known
	 * type shows its first prompt, presses the measure button, and blanks its readout with -1. An
	 * unknown type falls back to none.
	 */
	public void setMeasure(int type) {
		setMeasureClean();
		setState(Measure);
		measureType = type;
		if (measureType == measureTypePoint) {
			ShopDialog.setStatus(Session.getString(
				"commandStatus.measurePointFirst"));
			pressButton(measureButton);
			if (MainMenu.measurePanel.isVisible()) {
				MainMenu.measurePanel.setPoint(-1, -1);
			}
		} else if (measureType == measureTypeLength) {
			ShopDialog.setStatus(Session.getString(
				"commandStatus.measureLengthFirst"));
			pressButton(measureButton);
			if (MainMenu.measurePanel.isVisible()) {
				MainMenu.measurePanel.setLength(-1);
			}
		} else if (measureType == measureTypeArea) {
			ShopDialog.setStatus(Session.getString(
				"commandStatus.measureAreaFirst"));
			pressButton(measureButton);
			if (MainMenu.measurePanel.isVisible()) {
				MainMenu.measurePanel.setArea(-1);
				MainMenu.measurePanel.setAreaLength(-1);
			}
		} else {
			measureType = measureTypeNone;
			setState(actionStateLast);
		}
	}

	/**
	 * Removes any placed point, length or area drawing from the canvas, resets every preview slot,
	 * and returns all flags, the point count and the type to their start values. It also sets the
	 * ready status, so any tool that calls setState sees that message first.
	 */
	public void setMeasureClean() {
		if (measurePointPlaced) {
			geoCanvas.resetPreviewPoint();
			geoCanvas.paintPreviewPoint(measurePointX, measurePointY,
				Layout.ColorMeasureLine);
		}
		if (measureLengthPlaced) {
			geoCanvas.paintPreviewPolylineClear();
		}
		if (measureAreaPlaced) {
			geoCanvas.paintPreviewPolylineClear();
		}
		geoCanvas.resetPreviewPoint();
		geoCanvas.resetPreviewLine1();
		geoCanvas.resetPreviewLine2();
		measurePointPlaced = false;
		measureLengthPlaced = false;
		measureAreaPlaced = false;
		measurePolylineI = 0;
		measureType = measureTypeNone;
		ShopDialog.setStatus(Session.getString(
			"commandStatus.readyCommand"));
	}

	/**
	 * The readout is written only while the measure panel is visible.
	 */
	public void setMeasureCoord(double x, double y) {
		if (MainMenu.measurePanel.isVisible()) {
			MainMenu.measurePanel.setCoord(x, y);
		}
	}

	/**
	 * Runs on a double click. Length reports the total of the stored points. Area first closes the
	 * list by appending the first point to the drawing and the array, but only with more than two
	 * points and only if drawing succeeds. Both reset the count, so the next click starts a new
	 * list and clears the old drawing.
	 */
	public void setMeasureEnd() {
		if (measureType == measureTypePoint) {
		} else if (measureType == measureTypeLength) {
			double v = Util.getPolylineLength(
				measurePolylineX, measurePolylineY, measurePolylineI);
			ShopDialog.setStatus("L\u00e4nge= "
				+ Util.realToStringbyMeasureAccuracy(v) + " m"
				+ "  " + Session.getString(
				"commandStatus.measureLengthFirst"));
			measurePolylineI = 0;
		} else if (measureType == measureTypeArea) {
			if (measurePolylineI > 2) {
				boolean ok = geoCanvas.paintPreviewPolylineAppend(
					measurePolylineX[0], measurePolylineY[0]);
				if (ok) {
					measurePolylineX[measurePolylineI] = measurePolylineX[0];
					measurePolylineY[measurePolylineI] = measurePolylineY[0];
					measurePolylineI++;
				}
			}
			double v = Util.getPolylineArea(
				measurePolylineX, measurePolylineY, measurePolylineI);
			ShopDialog.setStatus("Fl\u00e4che= "
				+ Util.realToStringbyMeasureAccuracy(v)
				+ " m2" + "  " + Session.getString(
				"commandStatus.measureAreaFirst"));
			measurePolylineI = 0;
		} else { // measureTypeNone
			measureType = measureTypeNone;
			ShopDialog.setStatus(Session.getString(
				"commandStatus.readyCommand"));
		}
	}

	/**
	 * Draws rubber lines from the last stored point to the cursor. In area mode a second line from
	 * the first point previews the closing edge once two points exist.
	 */
	public void setMeasureMove(double x, double y) {

		measureSecondX = x;
		measureSecondY = y;

		if (measureType == measureTypePoint) {
			geoCanvas.paintPreviewPoint(measureSecondX, measureSecondY,
				Layout.ColorMeasureLine);

		} else if (measureType == measureTypeLength) {
			if (measurePolylineI >= 1) {
				geoCanvas.paintPreviewLine1(measureFirstX, measureFirstY, x, y,
					Layout.ColorMeasureLine, false);
			}
		} else if (measureType == measureTypeArea) {
			if (measurePolylineI >= 1) {
				geoCanvas.paintPreviewLine1(measureFirstX, measureFirstY,
					measureSecondX, measureSecondY,
					Layout.ColorMeasureLine, false);
			}
			if (measurePolylineI >= 2) {
				geoCanvas.paintPreviewLine2(
					measurePolylineX[0], measurePolylineY[0],
					measureSecondX, measureSecondY,
					Layout.ColorMeasureLine, false);
			}
		}
	}

	/**
	 * Adds one clicked point. Point mode replaces the single marker. Length and area modes append
	 * to the arrays, draw the new segment, and update status and readout only when the point lands
	 * on a different pixel from the previous one.
	 */
	public void setMeasurePoint(double x, double y) {
		// A full point list ignores further points; one slot stays free to close an area.
		if (measureType != measureTypePoint && measurePolylineI + 1 >= measurePolylineIMax) return;

		measureSecondX = x;
		measureSecondY = y;

		if (measureType == measureTypePoint) {
			geoCanvas.paintPreviewPoint(measureSecondX, measureSecondY,
				Layout.ColorMeasureLine);
			geoCanvas.resetPreviewPoint();

			if (measurePointPlaced) {
				geoCanvas.resetPreviewPoint();
				geoCanvas.paintPreviewPoint(measurePointX, measurePointY,
					Layout.ColorMeasureLine);
				geoCanvas.resetPreviewPoint();
			}
			measurePointPlaced = true;
			measurePointX = measureSecondX;
			measurePointY = measureSecondY;
			if (MainMenu.measurePanel.isVisible()) {
				MainMenu.measurePanel.setPoint(measurePointX, measurePointY);
			}
			ShopDialog.setStatus("Punkt= "
				+ Util.realToStringbyMeasureAccuracy(measurePointX)
				+ "/" + Util.realToStringbyMeasureAccuracy(
				measurePointY) + "  " + Session.getString(
				"commandStatus.measurePointFirst"));
		} else if (measureType == measureTypeLength) {
			measurePolylineX[measurePolylineI] = measureSecondX;
			measurePolylineY[measurePolylineI] = measureSecondY;
			measurePolylineI++;
			if (measurePolylineI >= 2) {
				geoCanvas.resetPreviewLine1();
				geoCanvas.paintPreviewLine1(
					measureFirstX, measureFirstY, measureSecondX,
					measureSecondY, Layout.ColorMeasureLine, false);
				geoCanvas.resetPreviewLine1();
			}

			// The first point of a new list clears a drawing left from an earlier measurement,
			// which measureLengthPlaced records.
			if (measurePolylineI == 1) {
				if (measureLengthPlaced) {
					measureLengthPlaced = false;
					geoCanvas.paintPreviewPolylineClear();
				}
				ShopDialog.setStatus(Session.getString(
					"commandStatus.measureLengthNext")
					+ "  " + Session.getString(
					"commandStatus.measureLengthEnd"));
				if (MainMenu.measurePanel.isVisible()) {
					MainMenu.measurePanel.setLength(-1);
				}
			} else if (geoCanvas.getScreenX(measureFirstX)
				!= geoCanvas.getScreenX(measureSecondX)
				|| geoCanvas.getScreenY(measureFirstY)
				!= geoCanvas.getScreenY(measureSecondY)) {
				// ok is false when the canvas could not draw the segment; the point stays stored
				// but the length is not reported.
				boolean ok;
				if (!measureLengthPlaced) {

					ok = geoCanvas.paintPreviewPolylineCreate(
						measureFirstX, measureFirstY, measureSecondX,
						measureSecondY, Layout.ColorMeasureLine);

				} else {

					ok = geoCanvas.paintPreviewPolylineAppend(
						measureSecondX, measureSecondY);

				}
				measureLengthPlaced = true;
				if (ok) {
					double v = Util.getPolylineLength(
						measurePolylineX, measurePolylineY, measurePolylineI);
					ShopDialog.setStatus("L\u00e4nge= "
						+ Util.realToStringbyMeasureAccuracy(v) + " m"
						+ "  " + Session.getString(
						"commandStatus.measureLengthNext")
						+ "  " + Session.getString(
						"commandStatus.measureLengthEnd"));
					if (MainMenu.measurePanel.isVisible()) {
						MainMenu.measurePanel.setLength(v);
					}
				}
			}
		} else if (measureType == measureTypeArea) {

			measurePolylineX[measurePolylineI] = measureSecondX;
			measurePolylineY[measurePolylineI] = measureSecondY;
			measurePolylineI++;
			if (measurePolylineI >= 2) {
				geoCanvas.resetPreviewLine1();
				geoCanvas.paintPreviewLine1(measureFirstX, measureFirstY,
					measureSecondX, measureSecondY,
					Layout.ColorMeasureLine, false);
				geoCanvas.resetPreviewLine1();
			}
			if (measurePolylineI >= 3) {
				geoCanvas.resetPreviewLine2();
				geoCanvas.paintPreviewLine2(
					measurePolylineX[0], measurePolylineY[0],
					measureSecondX, measureSecondY,
					Layout.ColorMeasureLine, false);
				geoCanvas.resetPreviewLine2();
			}

			// As in length mode, the first point clears an earlier area drawing.
			if (measurePolylineI == 1) {
				if (measureAreaPlaced) {
					measureAreaPlaced = false;
					geoCanvas.paintPreviewPolylineClear();
				}
				ShopDialog.setStatus(Session.getString(
					"commandStatus.measureAreaNext") + "  "
					+ Session.getString(
					"commandStatus.measureAreaEnd"));
				if (MainMenu.measurePanel.isVisible()) {
					MainMenu.measurePanel.setArea(-1);
					MainMenu.measurePanel.setAreaLength(-1);
				}
			} else if (geoCanvas.getScreenX(measureFirstX)
				!= geoCanvas.getScreenX(measureSecondX)
				|| geoCanvas.getScreenY(measureFirstY)
				!= geoCanvas.getScreenY(measureSecondY)) {
				boolean ok;
				if (!measureAreaPlaced) {

					ok = geoCanvas.paintPreviewPolylineCreate(
						measureFirstX, measureFirstY, measureSecondX,
						measureSecondY, Layout.ColorMeasureLine);

				} else {

					ok = geoCanvas.paintPreviewPolylineAppend(
						measureSecondX, measureSecondY);

				}
				measureAreaPlaced = true;
				if (ok) {
					// The first point is appended only for the computation: with three stored
					// points, area and perimeter use four entries, and the decrement returns the
					// count to three so the list stays open for more points.
					measurePolylineX[measurePolylineI] = measurePolylineX[0];
					measurePolylineY[measurePolylineI] = measurePolylineY[0];
					measurePolylineI++;
					double v = Util.getPolylineArea(
						measurePolylineX, measurePolylineY, measurePolylineI);
					double vL = Util.getPolylineLength(
						measurePolylineX, measurePolylineY, measurePolylineI);
					measurePolylineI--;
					ShopDialog.setStatus("Fl\u00e4che= "
						+ Util.realToStringbyMeasureAccuracy(v) + " m2"
						+ "  " + Session.getString(
						"commandStatus.measureAreaNext")
						+ "  " + Session.getString(
						"commandStatus.measureAreaEnd"));
					if (MainMenu.measurePanel.isVisible()) {
						MainMenu.measurePanel.setArea(v);
						MainMenu.measurePanel.setAreaLength(vL);
					}
				}
			}
		} else { // measureTypeNone
			measureType = measureTypeNone;
			setState(actionStateLast);
		}
		// The newest point becomes the anchor for the next segment and for setMeasureMove's rubber
		// line.
		measureFirstX = measureSecondX;
		measureFirstY = measureSecondY;
	}

	/**
	 * Order matters: the field is set first, then measurements are cleaned unless measuring, then
	 * an unfinished polygon is cancelled, then NoAction becomes the default tool, and last the
	 * status and button are set. An unknown code throws only at the end, after the field has
	 * changed.
	 */
	public void setState(int actionState) {

		this.actionState = actionState;

		if (this.actionState != Measure) setMeasureClean();

		/*
		 * When leaving an unfinished SelectionPolygon action, the preview
		 * lines are removed and the polygon selection is cancelled.
		 */
		if (this.actionState != NoAction
		&& this.actionState != SelectionPolygon2
		&& actionStateLast == SelectionPolygon2) {
			if(pointI > 1){
				geoCanvas.resetPreviewLine1();
				geoCanvas.paintPreviewLine1(
					firstX, firstY, secondX, secondY,
					Layout.ColorSelectionBox, false);
				geoCanvas.resetPreviewLine1();
			}
			if(pointI > 2){
				geoCanvas.resetPreviewLine2();
				geoCanvas.paintPreviewLine2(
					veryfirstX, veryfirstY, secondX, secondY,
					Layout.ColorSelectionBox, false);
				geoCanvas.resetPreviewLine2();
			}
			unsetBox(); // cancel polygon selection
			pointI = 0;
		}

		// NoAction is never kept. The tool comes from Layout.ZoomButtonStart, compared
		// case-insensitively: "zoomin", "zoomout", or zoom-to-centre for anything else.
		if (this.actionState == NoAction) {
			actionStateLast = this.actionState;
			if (Layout.ZoomButtonStart.toLowerCase().equals("zoomin")) {
				this.actionState = ZoomIn1;
			} else if (Layout.ZoomButtonStart.toLowerCase().equals("zoomout")) {
				this.actionState = ZoomOut;
			} else {
				this.actionState = ZoomCenter;
			}
		}

		switch (this.actionState) {
			case NoAction:
				actionStateLast = this.actionState;
				break;
			case ZoomIn1:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.zoomSelectionDrag"));
				pressButton(zoomInButton);
				break;
			// ZoomIn2 and SelectionBox2 do not record themselves as actionStateLast.
			case ZoomIn2:
				ShopDialog.setStatus(Session.getString(
					"commandStatus.zoomSelectionDrag"));
				break;
			case ZoomOut:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.zoomOut"));
				pressButton(zoomOutButton);
				break;
			case ZoomCenter:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.zoomCenter"));
				pressButton(zoomCenterButton);
				break;
			case SelectionPolygon1:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.selectionPolygonFirst"));
				pressButton(selectButton);
				break;
			case SelectionPolygon2:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.selectionPolygonSecond") 
					+ " " + Session.getString(
					"commandStatus.selectionPolygonEnd"));
				pressButton(selectButton);
				break;
			case SelectionFormatBox1:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.selectionFormatBox"));
				pressButton(selectButton);
				break;
			case SelectionBox1:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.selectionBoxDrag"));
				pressButton(selectButton);
				break;
			case SelectionBox2:
				ShopDialog.setStatus(Session.getString(
					"commandStatus.selectionBoxDrag"));
				pressButton(selectButton);
				break;
			case SelectionMove1:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.selectionMove"));
				pressButton(selectButton);
				break;
			case SelectionMove2:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.selectionMove"));
				pressButton(selectButton);
				break;
			case SelectionRotate1:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.selectionRotateFirst"));
				pressButton(selectButton);
				break;
			case SelectionRotate2:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.selectionRotateSecond"));
				pressButton(selectButton);
				break;
			case getInfo:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.getInfo"));
				pressButton(infoButton);
				break;
			// Measure sets no status here, because setMeasure writes the prompt for its type.
			case Measure:
				actionStateLast = this.actionState;
				break;
			case plotFence:
				actionStateLast = this.actionState;
				ShopDialog.setStatus(Session.getString(
					"commandStatus.plotFence"));
				break;
			default:
				throw new IllegalArgumentException();
		}

	}

	// start a HTML-browser, open helpURL
	private void showHelp() {
		// Opens the fixed help page below the session base URL in a window named "help"; failures
		// are ignored.
		try {
			String url = Session.baseURL + "/geoshop/help.html";
			Session.thisApplet.getAppletContext().showDocument(
				new URL(url), "help");
		} catch (Exception e) {
		}
	}

	// start a HTML-browser to open legendURL
	private void showLegend() {
		// Passes view, layer list and the current zoom area to the legend page in a window named
		// "legend"; failures are ignored.
		try {
			String url = Session.baseURL + Session.getLegendURL()+
					"?"+"view="+Session.getView()+"&"+
					"layers="+Session.getLayerString()+"&"+
					"zoomarea="+Session.getArea();
			Session.thisApplet.getAppletContext().showDocument(
				new URL(url), "legend");
		} catch (Exception e) {
		}
	}

	/**
	 * paintBox runs before the session box is cleared so the old outline can still be removed from
	 * the screen.
	 */
	private void unsetBox() {
		geoCanvas.paintBox();
		Session.unsetBox();
		selectButton.setSelected(false);
		MainMenu.resetOrderPanel();
	}
    
	/**
	 * Resets the order panel before each view change, as the other zoom helpers below do.
	 */
	private void view(double x1, double y1, double x2, double y2,
		boolean animate) {
		MainMenu.resetOrderPanel();
		geoCanvas.view(x1, y1, x2, y2, animate);
	}

	/**
	 * Keeps the current extent size and centres it on the click. Example: an x range of 1000 to
	 * 3000 gives dx 1000, so a click at 5000 shows 4000 to 6000.
	 */
	private void zoomCenter(double x, double y) {
		double dx = (Session.getMaxX() - Session.getMinX()) / 2.0;
		double dy = (Session.getMaxY() - Session.getMinY()) / 2.0;
		double x1 = x - dx;
		double y1 = y - dy;
		double x2 = x + dx;
		double y2 = y + dy;
		MainMenu.resetOrderPanel();
		geoCanvas.view(x1, y1, x2, y2, Layout.GeoViewAnimate);
	}

	private void zoomHome() {
		MainMenu.resetOrderPanel();
		geoCanvas.firstView();
	}

	/**
	 * The corners go to the canvas in the order they were dragged, so x1 may be greater than x2.
	 */
	private void zoomIn(double x1, double y1, double x2, double y2) {
		MainMenu.resetOrderPanel();
		geoCanvas.view(x1, y1, x2, y2, Layout.GeoViewAnimate);
	}
    
	/**
	 * Adds 1.5 widths on each side of the click, so the new extent is three times as wide and
	 * high. Example: a width of 2000 gives dx 3000 and a view 6000 wide centred on the click.
	 */
	private void zoomOut(double x, double y) {
		double dx = (Session.getMaxX() - Session.getMinX()) * 1.5;
		double dy = (Session.getMaxY() - Session.getMinY()) * 1.5;
		double x1 = x - dx;
		double y1 = y - dy;
		double x2 = x + dx;
		double y2 = y + dy;
		MainMenu.resetOrderPanel();
		geoCanvas.view(x1, y1, x2, y2, Layout.GeoViewAnimate);
	}

	private void zoomPrevious() {
		MainMenu.resetOrderPanel();
		geoCanvas.previousView();
	}

}
