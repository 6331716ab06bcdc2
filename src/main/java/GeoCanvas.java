/*
 * Shows a map image for a window of model coordinates and converts between model units and screen
 * pixels, with y growing upward in the model and downward on screen. view() saves the current
 * state on a history stack, recomputes the geometry, fetches a new image from Session and hands it
 * to paintImage, which can animate the step. redraw() fetches a fresh image without touching
 * history, and popView() restores saved states. Overlays are drawn in XOR mode, so drawing the
 * same shape twice erases it. The preview methods rely on this by redrawing the last stored shape
 * before drawing the new one.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Stack;
import java.util.Vector;

public class GeoCanvas extends Canvas {

  /**
   * After recalcDisplayGeometry these bounds cover the whole canvas. They are widened along one
   * axis to match its aspect, so they are not just the requested window.
   */
  private double modelLeft;
  private double modelRight;
  private double modelBottom;
  private double modelTop;
  private double modelWidth;
  private double modelHeight;
  /**
   * Pixels per model unit; stays 1.0 until the first recalcDisplayGeometry.
   */
  private double scale = 1.0;

  private Image img = null;
  /**
   * Each saved view takes nine entries: top, right, bottom, left, info flag, view, background,
   * image URL, then the image. popView pops them in the reverse order.
   */
  private Stack history = new Stack();

  /**
   * view and redraw create and start a new waiter for each animated call; the one created here is
   * never started.
   */
  private ImageWaiter imageWaiter = null;

  /** Constructs a geo canvas. */
  public GeoCanvas() {
    super();
    setBackground(Color.white);
    imageWaiter = new ImageWaiter(this);

  }

  /** Draws the wait sign. */
  public void drawWait(int w, Color c1, Color c2) {
    // Draws a filled circle of diameter w in the middle of the canvas, one pixel larger in
    // ColorViewWait1, then four quarter sectors alternating c1 and c2. Swapping c1 and c2 between
    // calls makes it blink.
    Graphics g = getGraphics();
    // Example: canvas width 400 and w 35 give x = 182.
    int x = (size().width - w) / 2;
    int y = (size().height - w) / 2;
    g.setColor(Layout.ColorViewWait1);
    g.fillArc(x - 1, y - 1, w + 2, w + 2, 0, 360);
    g.setColor(c1);
    g.fillArc(x, y, w, w, 90, 90);
    g.setColor(c2);
    g.fillArc(x, y, w, w, 180, 90);
    g.setColor(c1);
    g.fillArc(x, y, w, w, 270, 90);
    g.setColor(c2);
    g.fillArc(x, y, w, w, 0, 90);
  }

  /** Restores first view. */
  public void firstView() {
    // Each pop restores an older entry, so the loop ends on the oldest saved view.
    while (!history.empty())
      popView();
    paint(getGraphics());
  }

  /**
   * Inverse of getScreenX. Example: scale 2 and modelLeft 10 map screenX 40 to model 30.
   */
  public double getModelX(int screenX) {
    return modelLeft + screenX / scale;
  }

  public double getModelY(int screenY) {
    // Subtracts from modelTop because screen y grows downward.
    return modelTop - screenY / scale;
  }

  public int getScreenX(double modelX) {
    // Rounds to the nearest pixel; with the numbers above, model 30 maps back to 40.
    return (int) Math.round(scale * (modelX - modelLeft));
  }

  public int getScreenY(double modelY) {
    return (int) Math.round(scale * (modelTop - modelY));
  }

  /** Press mouse button. */
  public boolean mouseDown(Event e, int x, int y) {
    // Mouse handling is left to the parent container, and its return value is passed back as the
    // handled flag.
    return getParent().mouseDown(e, x, y);
  }

  /** Drag mouse. */
  public boolean mouseDrag(Event e, int x, int y) {
    return getParent().mouseDrag(e, x, y);
  }

  /** Move mouse. */
  public boolean mouseMove(Event e, int x, int y) {
    return getParent().mouseMove(e, x, y);
  }

  /** Release mouse button. */
  public boolean mouseUp(Event e, int x, int y) {
    return getParent().mouseUp(e, x, y);
  }

  /** Repaints drawing area. */
  public void paint(Graphics g) {
    // Scales the current image to the canvas size; before any image exists nothing is drawn over
    // the white background.
    if (img != null)
      g.drawImage(img, 0, 0, size().width, size().height, this);
  }

  /**
   * pointCount, xPoints and yPoints are static, so all instances and paintBox, paintBoxLine and
   * paintRectangle share them. They hold at most 200 points.
   */
  private static int pointCount;

  private static int[] xPoints = new int[200];

  private static int[] yPoints = new int[200];

  /** Draws selection box. */
  public void paintBox() {
    if (!Session.boxExists())
      return;
    pointCount = 0;
    // The vertex iterator is called with true for the first vertex and false for each later one,
    // until it returns false.
    if (Session.getBoxPolygonVertexnext(true)) {
      xPoints[pointCount] = getScreenX(Session.getBoxPolygonVertexX());
      yPoints[pointCount] = getScreenY(Session.getBoxPolygonVertexY());
      pointCount++;
    }
    while (Session.getBoxPolygonVertexnext(false)) {
      xPoints[pointCount] = getScreenX(Session.getBoxPolygonVertexX());
      yPoints[pointCount] = getScreenY(Session.getBoxPolygonVertexY());
      pointCount++;
    }
    // Walks the edges backward from the last vertex and appends both endpoints of each edge,
    // shifted by up to 2 pixels across the edge. The forward outline plus this offset return path
    // forms a thin band. Example: an edge whose earlier vertex lies 10 px to the right gives angle
    // 90 degrees, dx 0, dy -2, so the copy sits 2 px above.
    int imax = pointCount;
    for (int i = imax - 1; i > 0; i--) {
      double d = 2.5;
      double angle = Math.atan2(xPoints[i - 1] - xPoints[i], yPoints[i - 1] - yPoints[i]);
      double angleDeg = angle / Math.PI * 180;
      while (angleDeg < 0) {
        angleDeg += 360;
      }
      while (angleDeg > 360) {
        angleDeg -= 360;
      }
      // Truncating 2.5 times cos or sin to int gives an offset of 0, 1 or 2 pixels.
      int dx = (int) Math.abs(d * Math.cos(angle));
      int dy = (int) Math.abs(d * Math.sin(angle));
      if (angleDeg > 90 && angleDeg < 270) {
        dx *= -1;
      }
      if (angleDeg < 180) {
        dy *= -1;
      }
      xPoints[pointCount] = xPoints[i] + dx;
      yPoints[pointCount] = yPoints[i] + dy;
      pointCount++;
      xPoints[pointCount] = xPoints[i - 1] + dx;
      yPoints[pointCount] = yPoints[i - 1] + dy;
      pointCount++;
    }
    Graphics g = getGraphics();
    // XOR against white makes a second identical call erase the band.
    g.setXORMode(Color.white);
    g.setColor(Layout.ColorSelectionBox);
    g.fillPolygon(xPoints, yPoints, pointCount);
    g.setPaintMode();
  }

  /** Draws the border of selection box. */
  public void paintBoxLine() {
    if (!Session.boxExists())
      return;
    Graphics g = getGraphics();
    pointCount = 0;
    if (Session.getBoxPolygonVertexnext(true)) {
      xPoints[pointCount] = getScreenX(Session.getBoxPolygonVertexX());
      yPoints[pointCount] = getScreenY(Session.getBoxPolygonVertexY());
      pointCount++;
    }
    while (Session.getBoxPolygonVertexnext(false)) {
      xPoints[pointCount] = getScreenX(Session.getBoxPolygonVertexX());
      yPoints[pointCount] = getScreenY(Session.getBoxPolygonVertexY());
      pointCount++;
    }
    // Each edge is drawn with paintLine in XOR mode, so repeating the call removes the outline.
    for (int i = 1; i < pointCount; i++) {
      paintLine(g, xPoints[i - 1], yPoints[i - 1], xPoints[i], yPoints[i], Layout.ColorSelectionBox);
    }
  }

  /** Paints a circle. */
  public void paintCircle(Graphics g, int x, int y, int r, boolean fill, Color color) {
    g.setXORMode(Color.white);
    g.setColor(color);
    // The oval is r wide and r high with its top-left at (x, y), so r acts as a diameter.
    if (fill)
      g.fillOval(x, y, r, r);
    else
      g.drawOval(x, y, r, r);
    g.setPaintMode();
  }

  /** Draws image and shows animated transition. */
  private void paintImage(Image im, int x1, int y1, int x2, int y2, boolean animate) {
    // The frames are built in an offscreen buffer holding the old image. If animating and the
    // target rectangle overlaps the canvas, the new image is drawn into rectangles that grow from
    // the target toward the full canvas, and each frame is copied to the screen. paintImageTrigger
    // brackets the whole paint.
    if (im == null)
      return;
    MainDialog.geoPanel.paintImageTrigger(true);
    Image buffer = createImage(size().width, size().height);
    Graphics g = buffer.getGraphics();
    if (img != null)
      g.drawImage(img, 0, 0, size().width, size().height, null);

    Rectangle r1 = new Rectangle(size());
    // The rectangle is in pixels of the old view, showing where the new window lies in the old
    // image.
    Rectangle r2 = new Rectangle(x1, y1, x2 - x1, y2 - y1);
    // Rectangle.intersects is false when either rectangle has zero or negative width or height, so
    // w1 and w2 are positive below.
    if (animate && r1.intersects(r2)) {

      int cx1 = r1.getSize().width / 2;
      int cy1 = r1.getSize().height / 2;
      int w1 = r1.getSize().width * r1.getSize().height;

      int cx2 = (x1 + x2) / 2;
      int cy2 = (y1 + y2) / 2;
      int w2 = r2.getSize().width * r2.getSize().height;

      int dist = (int) Math.sqrt((cx1 - cx2) * (cx1 - cx2) + (cy1 - cy2) * (cy1 - cy2));

      int ratio;
      if (w1 > w2)
        ratio = w1 / w2;
      else
        ratio = w2 / w1;
      int steps;
      // Example: equal areas with centers 100 px apart give 5 steps; zooming in with area ratio 4
      // gives 16, capped to 10; zooming out with ratio 2 gives 4.
      if (ratio == 1)
        steps = dist / 20;
      else if (w1 > w2)
        steps = 4 * ratio;
      else
        steps = 2 * ratio;
      if (steps > 10)
        steps = 10;

      // Frame 0 is the target rectangle. Later frames move toward the canvas edges but stop short
      // of them; the full draw after the loop completes the transition.
      for (int i = 0; i <= steps - 1; i++) {
        int sx1 = strech(x1, 0, i, steps);
        int sy1 = strech(y1, 0, i, steps);
        int sx2 = strech(x2, size().width, i, steps);
        int sy2 = strech(y2, size().height, i, steps);

        g.drawImage(im, sx1, sy1, sx2 - sx1, sy2 - sy1, null);

        // Two nested lines give a 2-pixel border around each frame.
        g.setColor(Layout.ColorViewBorder);
        g.drawLine(sx1, sy1, sx2, sy1);
        g.drawLine(sx1 - 1, sy1 - 1, sx2 + 1, sy1 - 1);
        g.drawLine(sx2, sy1, sx2, sy2);
        g.drawLine(sx2 + 1, sy1 - 1, sx2 + 1, sy2 + 1);
        g.drawLine(sx2, sy2, sx1, sy2);
        g.drawLine(sx2 + 1, sy2 + 1, sx1 - 1, sy2 + 1);
        g.drawLine(sx1, sy2, sx1, sy1);
        g.drawLine(sx1 - 1, sy2 + 1, sx1 - 1, sy1 - 1);

        getGraphics().drawImage(buffer, 0, 0, this);

        try {
          Thread.sleep(10);

        } catch (Exception e) {
        }
      }
    } // animate

    // The finished image is drawn unscaled at the origin over the last frame.
    g.drawImage(im, 0, 0, null);

    getGraphics().drawImage(buffer, 0, 0, this);
    g.dispose();
    buffer.flush();
    MainDialog.geoPanel.paintImageTrigger(false);
  }

  /** Draws a line. */
  public void paintLine(Graphics g, int x1, int y1, int x2, int y2, Color color) {
    // Redrawing the same line in the same color restores the original pixels.
    g.setXORMode(Color.white);
    g.setColor(color);
    g.drawLine(x1, y1, x2, y2);
    g.setPaintMode();
  }

  /** Draws plot box. */
  public void paintPlotBox() {
    Graphics g = getGraphics();
    if (Session.plotBoxExists()) {
      // Screen y of the minimum model y is the larger pixel value, so the corners arrive with y1
      // below y2 on screen.
      paintRectangle(g, getScreenX(Session.getPlotBoxMinX()), getScreenY(Session.getPlotBoxMinY()), getScreenX(Session.getPlotBoxMaxX()), getScreenY(Session.getPlotBoxMaxY()), Color.green);
    }
  }

  /**
   * Model coordinates of the last shape drawn by paintPreviewLine1, kept so the next call can
   * erase it by redrawing.
   */
  private boolean previewLine1 = false;
  private double previewLine1X1, previewLine1Y1, previewLine1X2, previewLine1Y2;

  /** Draws a temporary line. */
  public synchronized void paintPreviewLine1(double x1, double y1, double x2, double y2, Color color, boolean boxmode) {
    // The old shape is erased with the boxmode and color of this call. A caller who changes either
    // between calls leaves the old shape on screen.
    if (previewLine1)
      if (boxmode)
        paintRectangle(getGraphics(), getScreenX(previewLine1X1), getScreenY(previewLine1Y1), getScreenX(previewLine1X2), getScreenY(previewLine1Y2), color);
      else
        paintLine(getGraphics(), getScreenX(previewLine1X1), getScreenY(previewLine1Y1), getScreenX(previewLine1X2), getScreenY(previewLine1Y2), color);
    if (boxmode)
      paintRectangle(getGraphics(), getScreenX(x1), getScreenY(y1), getScreenX(x2), getScreenY(y2), color);
    else
      paintLine(getGraphics(), getScreenX(x1), getScreenY(y1), getScreenX(x2), getScreenY(y2), color);
    previewLine1X1 = x1;
    previewLine1Y1 = y1;
    previewLine1X2 = x2;
    previewLine1Y2 = y2;
    previewLine1 = true;
  }

  /**
   * A second preview slot, independent of the first.
   */
  private boolean previewLine2 = false;
  private double previewLine2X1, previewLine2Y1, previewLine2X2, previewLine2Y2;

  /** Draws a temporary line. */
  public synchronized void paintPreviewLine2(double x1, double y1, double x2, double y2, Color color, boolean boxmode) {
    if (previewLine2)
      if (boxmode)
        paintRectangle(getGraphics(), getScreenX(previewLine2X1), getScreenY(previewLine2Y1), getScreenX(previewLine2X2), getScreenY(previewLine2Y2), color);
      else
        paintLine(getGraphics(), getScreenX(previewLine2X1), getScreenY(previewLine2Y1), getScreenX(previewLine2X2), getScreenY(previewLine2Y2), color);
    if (boxmode)
      paintRectangle(getGraphics(), getScreenX(x1), getScreenY(y1), getScreenX(x2), getScreenY(y2), color);
    else
      paintLine(getGraphics(), getScreenX(x1), getScreenY(y1), getScreenX(x2), getScreenY(y2), color);
    previewLine2X1 = x1;
    previewLine2Y1 = y1;
    previewLine2X2 = x2;
    previewLine2Y2 = y2;
    previewLine2 = true;
  }

  private boolean previewPoint = false;
  private double previewPointX, previewPointY;

  /** Draws a temporary point. */
  public void paintPreviewPoint(double x, double y, Color color) {
    // 6 is passed as the diameter; subtracting radius / 2 = 3 centers the dot on the point.
    int radius = 6;
    boolean fill = true;

    if (previewPoint)
      paintCircle(getGraphics(), getScreenX(previewPointX) - radius / 2, getScreenY(previewPointY) - radius / 2, radius, fill, color);
    paintCircle(getGraphics(), getScreenX(x) - radius / 2, getScreenY(y) - radius / 2, radius, fill, color);
    previewPointX = x;
    previewPointY = y;
    previewPoint = true;
  }

  /**
   * Index of the last stored vertex, so the polyline has previewPolylineI + 1 vertices, at most
   * 100.
   */
  private int previewPolylineI;
  private final int previewPolylineImax = 100;
  private double[] previewPolylineX = new double[previewPolylineImax];
  private double[] previewPolylineY = new double[previewPolylineImax];
  private Color previewPolylineColor;

  /** Adds a line to a preview polyline. */
  public synchronized boolean paintPreviewPolylineAppend(double x, double y) {
    if (previewPolylineI + 1 >= previewPolylineImax)
      return false;
    // Draws the segment from the last stored vertex to the new point, then stores the point.
    paintLine(getGraphics(), getScreenX(previewPolylineX[previewPolylineI]), getScreenY(previewPolylineY[previewPolylineI]), getScreenX(x), getScreenY(y), previewPolylineColor);
    previewPolylineI++;
    previewPolylineX[previewPolylineI] = x;
    previewPolylineY[previewPolylineI] = y;
    return true;
  }

  /** Clears a preview polyline. */
  public synchronized void paintPreviewPolylineClear() {
    // Redraws each stored segment in the stored color to erase it. Only the index is reset; the
    // arrays keep old values.
    for (int i = 1; i <= previewPolylineI; i++)
      paintLine(getGraphics(), getScreenX(previewPolylineX[i - 1]), getScreenY(previewPolylineY[i - 1]), getScreenX(previewPolylineX[i]), getScreenY(previewPolylineY[i]), previewPolylineColor);
    previewPolylineI = 0;
  }

  /** Creates a preview polyline. */
  public synchronized boolean paintPreviewPolylineCreate(double x1, double y1, double x2, double y2, Color color) {
    // Erases any earlier polyline first; at index 0 there is nothing to erase.
    if (previewPolylineI > 0)
      paintPreviewPolylineClear();
    paintLine(getGraphics(), getScreenX(x1), getScreenY(y1), getScreenX(x2), getScreenY(y2), color);

    previewPolylineI = 1;
    previewPolylineX[0] = x1;
    previewPolylineY[0] = y1;
    previewPolylineX[1] = x2;
    previewPolylineY[1] = y2;
    previewPolylineColor = color;
    return true;
  }

  /** Draws a rectangle. */
  public void paintRectangle(Graphics g, int x1, int y1, int x2, int y2, Color color) {
    g.setXORMode(Color.white);
    g.setColor(color);

    // Ten points trace an outer ring 2 px outside the corners, then the inner ring. With the
    // even-odd fill of fillPolygon, only the frame between the rings is painted.
    xPoints[0] = x1 - 2;
    yPoints[0] = y1 - 2;
    xPoints[1] = x2 + 2;
    yPoints[1] = y1 - 2;
    xPoints[2] = x2 + 2;
    yPoints[2] = y2 + 2;
    xPoints[3] = x1 - 2;
    yPoints[3] = y2 + 2;
    xPoints[4] = x1 - 2;
    yPoints[4] = y1 - 2;
    xPoints[5] = x1;
    yPoints[5] = y1;
    xPoints[6] = x2;
    yPoints[6] = y1;
    xPoints[7] = x2;
    yPoints[7] = y2;
    xPoints[8] = x1;
    yPoints[8] = y2;
    xPoints[9] = x1;
    yPoints[9] = y1;

    g.fillPolygon(xPoints, yPoints, 10);
    g.setPaintMode();
  }

  /** Goes to previous view. */
  private void popView() {
    // Does nothing when no view has been saved.
    if (history.empty())
      return;
    img.flush();
    img = (Image) history.pop();
    System.gc();
    Session.setImageURL((String) history.pop());
    Session.setBackground((String) history.pop());
    Session.setView((String) history.pop());
    Session.setInfo(((Boolean) history.pop()).booleanValue());
    // Java evaluates arguments left to right, so the pops yield left, bottom, right, top in that
    // order.
    recalcDisplayGeometry(((Double) history.pop()).doubleValue(), ((Double) history.pop()).doubleValue(), ((Double) history.pop()).doubleValue(), ((Double) history.pop()).doubleValue());
    if (!Session.metaMode())
      MainMenu.viewPanel.selectView();
    MainDialog.geoPanel.selectBackground();
  }

  /** Goes to previous view. */
  public void previousView() {
    popView();
    paint(getGraphics());
  }

  /** Saves current view. */
  private void pushView() {
    // A view is saved only once an image exists, so the first view() call saves nothing. The nine
    // entries are pushed together or not at all.
    if (img != null) {
      history.push(new Double(modelTop));
      history.push(new Double(modelRight));
      history.push(new Double(modelBottom));
      history.push(new Double(modelLeft));
      history.push(new Boolean(Session.hasInfo()));
      history.push(Session.getView());
      history.push(Session.getBackground());
      history.push(Session.getImageURL());
      history.push(img);
    }
  }

  /**
   * Sorts the corners, takes the smaller of the two axis scales so the whole window fits, then
   * widens the other axis evenly around its center. Example: on a 400x200 canvas, window 0..100 by
   * 0..100 gives fw 4, fh 2, scale 2, and x becomes -50..150.
   */
  private void recalcDisplayGeometry(double x1, double y1, double x2, double y2) {
    if (x1 < x2) {
      modelLeft = x1;
      modelRight = x2;
    } else {
      modelLeft = x2;
      modelRight = x1;
    }
    if (y1 < y2) {
      modelBottom = y1;
      modelTop = y2;
    } else {
      modelBottom = y2;
      modelTop = y1;
    }

    modelWidth = modelRight - modelLeft;
    double fw = size().width / modelWidth;
    modelHeight = modelTop - modelBottom;
    double fh = size().height / modelHeight;
    if (fw < fh)
      scale = fw;
    else
      scale = fh;

    // A zero scale comes from a zero canvas size. The sorted bounds are then kept as they are, and
    // Session's range is not updated.
    if (scale == 0)
      return;

    double delta;
    if (fw < fh) {
      delta = size().height / fw;
      modelBottom = modelBottom - (delta - modelHeight) / 2;
      modelTop = modelBottom + delta;
      modelRight = modelLeft + size().width / fw;
    } else {
      modelTop = modelBottom + size().height / fh;
      delta = size().width / fh;
      modelLeft = modelLeft - (delta - modelWidth) / 2;
      modelRight = modelLeft + delta;
    }
    Session.setRange(modelLeft, modelBottom, modelRight, modelTop);
  }

  /** Thread waiting for image loading. */
  public static class ImageWaiter extends Thread {

    private GeoCanvas canvas;

    public ImageWaiter(GeoCanvas canvas) {
      this.canvas = canvas;
    }

    /**
     * Blinks the wait sign about once a second: 100 ms pause, draw, 500 ms, draw with swapped
     * colors, 400 ms. It loops until stop() is called. The ThreadDeath this raises is an Error, so
     * the catch below does not take it.
     */
    public void run() {
      try {
        while (true) {
          sleep(100);
          canvas.drawWait(35, Layout.ColorViewWait1, Layout.ColorViewWait2);
          sleep(500);
          canvas.drawWait(35, Layout.ColorViewWait2, Layout.ColorViewWait1);
          sleep(400);
        }
      } catch (Exception e) {
        Log.error(e.toString());
      }
    }
  }

  /** Redraws the current view. */
  public void redraw(double x1, double y1, double x2, double y2, boolean animate) {
    // Keeps the current geometry and history; the arguments only give the rectangle the animation
    // starts from.
    ShopDialog.setStatus(Session.getString("commandStatus.updateScreen"));
    if (animate) {
      imageWaiter = new ImageWaiter(this);
      imageWaiter.start();
    }

    // Sorting gives sx1 <= sx2. Because screen y is inverted, sy2 (from the larger model y) is the
    // top edge, which is why paintImage gets sy2 before sy1.
    int sx1, sx2;
    if (x1 <= x2) {
      sx1 = getScreenX(x1);
      sx2 = getScreenX(x2);
    } else {
      sx1 = getScreenX(x2);
      sx2 = getScreenX(x1);
    }
    int sy1, sy2;
    if (y1 <= y2) {
      sy1 = getScreenY(y1);
      sy2 = getScreenY(y2);
    } else {
      sy1 = getScreenY(y2);
      sy2 = getScreenY(y1);
    }

    // The wait sign blinks on its own thread while the image is fetched.
    Image i = Session.getImage(this, size().width, size().height, null);
    if (animate)
      imageWaiter.stop();
    paintImage(i, sx1, sy2, sx2, sy1, animate);
    // The old image is flushed only after paintImage, which uses it as the background of the
    // animation.
    if (img != null)
      img.flush();
    img = i;
    System.gc();
    ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
  }

  /** Deletes temporary line. */
  public synchronized void resetPreviewLine1() {
    previewLine1 = false;
  }

  /** Deletes temporary line. */
  public synchronized void resetPreviewLine2() {
    previewLine2 = false;
  }

  /** Deletes temporary point. */
  public synchronized void resetPreviewPoint() {
    previewPoint = false;
  }

  /** Calculates stretched value. */
  private int strech(int org, int dest, int step, int steps) {
    // Integer linear interpolation between org and dest. Example: org 100, dest 0, step 2, steps
    // 10 gives 80.
    if (org > dest)
      return org - step * (org - dest) / steps;
    else
      return org + step * (dest - org) / steps;
  }

  /** Paints drawing area without erasing. */
  public void update(Graphics g) {
    // Unlike the default update, the canvas is not cleared first, which avoids a blank flash
    // before the image is drawn.
    paint(g);
  }

  /** Sets model range. */
  public void view(double x1, double y1, double x2, double y2, Vector ids, boolean animate) {
    ShopDialog.setStatus(Session.getString("commandStatus.updateScreen"));
    if (animate) {
      imageWaiter = new ImageWaiter(this);
      imageWaiter.start();
    }

    // Saved before recalcDisplayGeometry so the stored bounds are those of the old view.
    pushView();

    // The screen rectangle is computed with the old scale, before recalcDisplayGeometry changes
    // it.
    int sx1, sx2;
    if (x1 <= x2) {
      sx1 = getScreenX(x1);
      sx2 = getScreenX(x2);
    } else {
      sx1 = getScreenX(x2);
      sx2 = getScreenX(x1);
    }
    int sy1, sy2;
    if (y1 <= y2) {
      sy1 = getScreenY(y1);
      sy2 = getScreenY(y2);
    } else {
      sy1 = getScreenY(y2);
      sy2 = getScreenY(y1);
    }

    recalcDisplayGeometry(x1, y1, x2, y2);
    if (MainMenu.viewPanel != null && !Session.metaMode())
      MainMenu.viewPanel.selectView();
    if (MainDialog.geoPanel != null)
      MainDialog.geoPanel.selectBackground();

    Image i = Session.getImage(this, size().width, size().height, ids);
    if (animate)
      imageWaiter.stop();
    paintImage(i, sx1, sy2, sx2, sy1, animate);
    if (img != null)
      img.flush();
    img = i;
    System.gc();
    ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
  }

  /** Sets model range without object ids. */
  public void view(double x1, double y1, double x2, double y2, boolean animate) {
    view(x1, y1, x2, y2, null, animate);
  }

  /** Sets model range of the given area around a center point. */
  public void view(double x, double y, double area, Vector ids, boolean animate) {
    // Keeps the current aspect. The two halves multiply out to area: with aspect 2 and area 200,
    // the width is 20 and the height 10.
    double aspect = (modelRight - modelLeft) / (modelTop - modelBottom);
    double halfWidth = Math.sqrt(area * aspect) / 2;
    double halfHeight = area / (4 * halfWidth);
    view(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight, ids, animate);
  }
}
