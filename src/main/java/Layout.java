/*
 * Holds the client's look and behaviour settings as static state that every screen reads directly.
 * init fills this state in stages, with each stage overriding the one before. First it applies the
 * classic palette. Then it reads session parameters for behaviour, color scheme, menu side, zoom
 * start mode and animation, and finally any single colors. setColorScheme assigns a whole palette
 * in one call, and RGBHexStringToColor turns parameter text into colors. Every color field is null
 * until init or setColorScheme has run, so screens built earlier would get null colors.
 */
import java.awt.Color;

public class Layout {

// Select Mode und Deselect Mode auszuführen
public static boolean SelectionNewMode = true;

// read-only parameters
private final static int BehaviourClassic = 0;
/**
 * Integer codes stored in BehaviourState; isBehaviourClassic and isBehaviourStandard compare
 * against them.
 */
private final static int BehaviourStandard = 1;
/**
 * Codes stored in ColorSchemeState; setColorScheme assigns the classic, blue-white and
 * back/foreground codes.
 */
private final static int ColorSchemeClassic = 0;
private final static int ColorSchemeStandard = 1;
private final static int ColorSchemeBlueWhite = 2;
private final static int ColorSchemeBackForeground = 3;

// client parameters
public static String  MenuPosition = "East";
/**
 * Holds zoomin, zoomout or zoomcenter in lower case; init ignores any other parameter value and
 * keeps zoomcenter.
 */
public static String  ZoomButtonStart = "zoomcenter";
/**
 * Only a "false" parameter in init clears this flag, and init never sets it back to true.
 */
public static boolean GeoViewAnimate = true;
/**
 * Each color field is set as part of a whole palette by setColorScheme and may then be replaced
 * one by one from its own session parameter in init.
 */
public static Color   ColorDialogTitleBackground;
public static Color   ColorDialogTitleText;
public static Color   ColorDialogBackground;
public static Color   ColorDialogBorder;
public static Color   ColorDialogButtonBackground;
public static Color   ColorDialogButtonText;
public static Color   ColorDialogText;
public static Color   ColorDialogTextfieldBackground;
public static Color   ColorPanelBackground;
public static Color   ColorPanelForeground;
public static Color   ColorPanelText;
public static Color   ColorPanelTextfieldBackground;
public static Color   ColorViewBorder;
public static Color   ColorViewWait1;
public static Color   ColorViewWait2;
public static Color   ColorMenuBackground;
public static Color   ColorMenuBorder;
public static Color   ColorMenuTitleBackground;
public static Color   ColorMenuTitleText;
public static Color   ColorMenuPlaneBackground;
public static Color   ColorMenuButtonPlaneBackground;
public static Color   ColorMenuButtonForeground;
public static Color   ColorMenuButtonBackground;
public static Color   ColorMenuButtonConfirm;
public static Color   ColorMenuButtonText;
public static Color   ColorMenuText;
public static Color   ColorMenuTextfieldBackground;
public static Color   ColorMenuTextfieldForeground;
public static Color   ColorZoomInBox;
public static Color   ColorSelectionBox;
public static Color   ColorMeasureLine;

// internal parameters
private static int     BehaviourState = BehaviourClassic;
/**
 * Changed only by setColorScheme; the isColorScheme methods read it.
 */
private static int     ColorSchemeState = ColorSchemeClassic;

/**
 * Parses six hex digits into an opaque color. For example, "ff8000" is upper-cased and prefixed to
 * "0xFF8000", which Integer.decode reads as 16744448, giving red 255, green 128 and blue 0. Any
 * input that cannot be parsed returns white instead of throwing.
 */
public static Color RGBHexStringToColor(String colorStringRGB) {
  Integer colorInt;
  Color   color;

  try {
    // The "0x" prefix makes Integer.decode read the digits as hexadecimal; without it "123456"
    // would be taken as decimal.
    colorStringRGB = new StringBuffer("0x").
      append(colorStringRGB.toUpperCase()).
      toString();
    colorInt = Integer.decode(colorStringRGB);
    // Color(int) uses only the low 24 bits as RGB and always makes the color fully opaque, so any
    // alpha digits are ignored.
    color = new Color(colorInt.intValue());
    return color;
  }
  catch (Exception e) {
    // Reached for a null argument (toUpperCase throws) and for text that is not valid hex, such as
    // "#FF0000" or an empty string, which becomes "0x" with no digits.
    return Color.white;
  }
}

/**
 * Builds the settings in order: classic palette, behaviour, scheme, layout options, then single
 * colors. Each parameter is read from Session, and an empty value means "keep what is already
 * set".
 */
public static void init() {
  String name;
  String param;

  // Applied first so that every color field is non-null even when no color parameter is given.
  setColorScheme("classic");

  // Behaviour starts as standard; only a non-empty "behaviour" parameter can change it, and any
  // value other than "standard" (case-insensitive) selects classic.
  name = "standard";
  if (name.toLowerCase().compareTo("standard")==0) BehaviourState = BehaviourStandard;
  else BehaviourState = BehaviourClassic;
  param = Session.getParam("behaviour");
  if (!param.equals("")) {
    name = param;
    if (name.toLowerCase().compareTo("standard")==0) BehaviourState = BehaviourStandard;
    else BehaviourState = BehaviourClassic;
  }

  param = Session.getParam("colorscheme");
  // The scheme is applied before the single-color parameters below, so a single color such as
  // colormenutext overrides the matching color from the scheme.
  if (!param.equals("")) setColorScheme(param);

  param = Session.getParam("menuposition");
  if (!param.equals("")) {
    // The stored value is a BorderLayout side: "left" gives West, and any other non-empty value
    // gives East.
    if (param.toLowerCase().compareTo("left")==0) MenuPosition= "West";
    else MenuPosition = "East";
  }

  // start mode of the zoom button
  ZoomButtonStart = "zoomcenter";
  param = Session.getParam("zoombuttonstart");
  if (!param.equals("")) {
    // The comparison ignores case, but the value is stored lower-cased, so "ZoomIn" becomes
    // "zoomin".
    if ( param.toLowerCase().equals("zoomin")||
         param.toLowerCase().equals("zoomout")||
         param.toLowerCase().equals("zoomcenter")
       ) ZoomButtonStart = param.toLowerCase();
  }

  // animate geo view
  param = Session.getParam("geoviewanimate");
  if (!param.equals("")) {
    // Only the exact word "false", in any case, turns animation off; values such as "no" or "0"
    // leave it on.
    if (param.toLowerCase().compareTo("false")==0) GeoViewAnimate = false;
  }

  // dialog screen
  param = Session.getParam("colordialogbackground");
  // Each of these overrides replaces the scheme color outright, so a malformed hex value gives
  // white rather than keeping the scheme color.
  if (!param.equals("")) ColorDialogBackground = RGBHexStringToColor(param);

  param = Session.getParam("colordialogtitlebackground");
  if (!param.equals("")) ColorDialogTitleBackground = RGBHexStringToColor(param);

  param = Session.getParam("colordialogtitletext");
  if (!param.equals("")) ColorDialogTitleText = RGBHexStringToColor(param);

  param = Session.getParam("colordialogborder");
  if (!param.equals("")) ColorDialogBorder = RGBHexStringToColor(param);

  param = Session.getParam("colordialogbuttonbackground");
  if (!param.equals("")) ColorDialogButtonBackground = RGBHexStringToColor(param);

  param = Session.getParam("colordialogbuttontext");
  if (!param.equals("")) ColorDialogButtonText = RGBHexStringToColor(param);

  param = Session.getParam("colordialogtextfieldbackground");
  if (!param.equals("")) ColorDialogTextfieldBackground = RGBHexStringToColor(param);

  param = Session.getParam("colordialogtext");
  if (!param.equals("")) ColorDialogText = RGBHexStringToColor(param);

  // main screen
  param = Session.getParam("colorpanelbackground");
  if (!param.equals("")) ColorPanelBackground = RGBHexStringToColor(param);

  param = Session.getParam("colorpanelforeground");
  if (!param.equals("")) ColorPanelForeground = RGBHexStringToColor(param);

  param = Session.getParam("colorpaneltext");
  if (!param.equals("")) ColorPanelText = RGBHexStringToColor(param);

  param = Session.getParam("colorpaneltextfieldbackground");
  if (!param.equals("")) ColorPanelTextfieldBackground = RGBHexStringToColor(param);

  param = Session.getParam("colorviewborder");
  if (!param.equals("")) ColorViewBorder = RGBHexStringToColor(param);

  param = Session.getParam("colorviewwait1");
  if (!param.equals("")) ColorViewWait1 = RGBHexStringToColor(param);

  param = Session.getParam("colorviewwait2");
  if (!param.equals("")) ColorViewWait2 = RGBHexStringToColor(param);

  param = Session.getParam("colormenuborder");
  if (!param.equals("")) ColorMenuBorder = RGBHexStringToColor(param);

  // menu
  param = Session.getParam("colormenubackground");
  if (!param.equals("")) ColorMenuBackground = RGBHexStringToColor(param);

  param = Session.getParam("colormenutitlebackground");
  if (!param.equals("")) ColorMenuTitleBackground = RGBHexStringToColor(param);

  param = Session.getParam("colormenutitletext");
  if (!param.equals("")) ColorMenuTitleText = RGBHexStringToColor(param);

  param = Session.getParam("colormenuplanebackground");
  if (!param.equals("")) ColorMenuPlaneBackground = RGBHexStringToColor(param);

  param = Session.getParam("colormenubuttonplanebackground");
  if (!param.equals("")) ColorMenuButtonPlaneBackground = RGBHexStringToColor(param);

  param = Session.getParam("colormenubuttonforeground");
  if (!param.equals("")) ColorMenuButtonForeground = RGBHexStringToColor(param);

  param = Session.getParam("colormenubuttonbackground");
  if (!param.equals("")) ColorMenuButtonBackground = RGBHexStringToColor(param);

  param = Session.getParam("colormenubuttonconfirm");
  if (!param.equals("")) ColorMenuButtonConfirm = RGBHexStringToColor(param);

  param = Session.getParam("colormenubuttontext");
  if (!param.equals("")) ColorMenuButtonText = RGBHexStringToColor(param);

  param = Session.getParam("colormenutextfieldbackground");
  if (!param.equals("")) ColorMenuTextfieldBackground = RGBHexStringToColor(param);

  param = Session.getParam("colormenutextfieldforeground");
  if (!param.equals("")) ColorMenuTextfieldForeground = RGBHexStringToColor(param);

  param = Session.getParam("colormenutext");
  if (!param.equals("")) ColorMenuText = RGBHexStringToColor(param);

  // colors of rubber bands
  param = Session.getParam("colorzoominbox");
  // The zoom box, selection box and measure line colors are the last overrides, so nothing later
  // in init changes them.
  if (!param.equals("")) ColorZoomInBox = RGBHexStringToColor(param);

  param = Session.getParam("colorselectionbox");
  if (!param.equals("")) ColorSelectionBox = RGBHexStringToColor(param);

  param = Session.getParam("colormeasureline");
  if (!param.equals("")) ColorMeasureLine = RGBHexStringToColor(param);
}

/**
 * Each of these predicates is a plain equality test against the stored code, so exactly one
 * behaviour predicate is true at any time.
 */
public static boolean isBehaviourClassic() {
  if (BehaviourState == BehaviourClassic) return true;
  return false;
}

public static boolean isBehaviourStandard() {
  if (BehaviourState == BehaviourStandard) return true;
  return false;
}

/**
 * Exactly one of the four color-scheme predicates matches ColorSchemeState.
 */
public static boolean isColorSchemeBackForeground() {
  if (ColorSchemeState == ColorSchemeBackForeground) return true;
  return false;
}

public static boolean isColorSchemeBlueWhite() {
  if (ColorSchemeState == ColorSchemeBlueWhite) return true;
  return false;
}

public static boolean isColorSchemeClassic() {
  if (ColorSchemeState == ColorSchemeClassic) return true;
  return false;
}

public static boolean isColorSchemeStandard() {
  if (ColorSchemeState == ColorSchemeStandard) return true;
  return false;
}

public static boolean isSelectionNewMode() {
  return SelectionNewMode;
}

/**
 * Same rule as in init: "standard" in any case selects standard, and every other name selects
 * classic. A null name throws from toLowerCase.
 */
public static void setBehaviour(String name) {
  if (name.toLowerCase().compareTo("standard")==0) BehaviourState = BehaviourStandard;
  else BehaviourState = BehaviourClassic;
}

/**
 * Picks a palette from the name and assigns every color field, so the fields never mix two
 * schemes. "bluewhite" must match in full (case-insensitive), "backforeground" only needs to be
 * the prefix, and every other name gives the classic palette.
 */
public static void setColorScheme(String name) {
  Color schemeBlue = null;
  Color background = null;
  Color foreground = null;
  if (name.toLowerCase().compareTo("bluewhite")==0) {
    ColorSchemeState = ColorSchemeBlueWhite;
    // One Color instance is shared by all the blue fields in this palette.
    schemeBlue = new Color(0, 102, 255);
    ColorDialogTitleBackground      = schemeBlue;
    ColorDialogTitleText            = Color.white;
    ColorDialogBackground           = Color.white;
    ColorDialogBorder               = schemeBlue;
    ColorDialogButtonBackground     = Color.lightGray;
    ColorDialogButtonText           = Color.black;
    ColorDialogText                 = Color.black;
    ColorDialogTextfieldBackground  = Color.white;
    ColorPanelBackground            = schemeBlue;
    ColorPanelForeground            = schemeBlue;
    ColorPanelText                  = Color.white;
    ColorPanelTextfieldBackground   = schemeBlue;
    ColorViewBorder                 = schemeBlue;
    ColorViewWait1                  = schemeBlue;
    ColorViewWait2                  = Color.white;
    ColorMenuBackground             = Color.white;
    ColorMenuBorder                 = schemeBlue;
    ColorMenuTitleBackground        = schemeBlue;
    ColorMenuTitleText              = Color.white;
    ColorMenuPlaneBackground        = Color.white;
    ColorMenuButtonPlaneBackground  = Color.white;
    ColorMenuButtonForeground       = schemeBlue;
    ColorMenuButtonBackground       = Color.lightGray;
    ColorMenuButtonConfirm          = Color.yellow;
    ColorMenuButtonText             = Color.black;
    ColorMenuText                   = Color.black;
    ColorMenuTextfieldBackground    = Color.white;
    ColorMenuTextfieldForeground    = Color.black;
    ColorZoomInBox                  = Color.red;
    ColorSelectionBox               = Color.blue;
    ColorMeasureLine                = Color.blue;

  }
  else if (name.toLowerCase().indexOf("backforeground")==0) {
    // indexOf(...)==0 means the lower-cased name starts with "backforeground", so text after the
    // prefix, such as "=RRGGBB,RRGGBB", is allowed.
    ColorSchemeState = ColorSchemeBackForeground;
    // Example: "backforeground=FFFFFF,C0C0C0" has "=" at 14, "," at 21 and length 28. That yields
    // "FFFFFF" as the background (15 to 21) and "C0C0C0" as the foreground (22 to 28).
    int equalPos = name.indexOf("=");
    int commaPos = name.indexOf(",");
    int nameLen  = name.length();
    // These defaults stay in force when no comma is present: indexOf then returns -1, so equalPos
    // < commaPos is false and neither substring is parsed.
    background = Color.white;
    foreground = Color.lightGray;
    // If "=" is missing but a comma is present, equalPos is -1, so the background text starts at
    // index 0. It then includes "backforeground", fails to parse and gives white.
    if (equalPos < commaPos) {
      String backgroundString = name.substring(equalPos+1, commaPos);
      background = RGBHexStringToColor(backgroundString);
    }
    if (equalPos < commaPos && commaPos < nameLen) {
      // A trailing comma leaves an empty foreground string, which RGBHexStringToColor turns into
      // white.
      String foregroundString = name.substring(commaPos+1, nameLen);
      foreground = RGBHexStringToColor(foregroundString);
    }

    // The foreground color fills titles, borders, panels and menu buttons, and the background
    // color fills dialog, menu and text field areas. Button, text, confirm and rubber-band colors
    // are fixed and match the other schemes.
    ColorDialogTitleBackground      = foreground;
    ColorDialogTitleText            = background;
    ColorDialogBackground           = background;
    ColorDialogBorder               = foreground;
    ColorDialogButtonBackground     = Color.lightGray;
    ColorDialogButtonText           = Color.black;
    ColorDialogText                 = Color.black;
    ColorDialogTextfieldBackground  = background;
    ColorPanelBackground            = foreground;
    ColorPanelForeground            = foreground;
    ColorPanelText                  = background;
    ColorPanelTextfieldBackground   = foreground;
    ColorViewBorder                 = foreground;
    ColorViewWait1                  = foreground;
    ColorViewWait2                  = background;
    ColorMenuBackground             = background;
    ColorMenuBorder                 = foreground;
    ColorMenuTitleBackground        = foreground;
    ColorMenuTitleText              = background;
    ColorMenuPlaneBackground        = background;
    ColorMenuButtonPlaneBackground  = background;
    ColorMenuButtonForeground       = foreground;
    ColorMenuButtonBackground       = Color.lightGray;
    ColorMenuButtonConfirm          = Color.yellow;
    ColorMenuButtonText             = Color.black;
    ColorMenuText                   = Color.black;
    ColorMenuTextfieldBackground    = background;
    ColorMenuTextfieldForeground    = Color.black;
    ColorZoomInBox                  = Color.red;
    ColorSelectionBox               = Color.blue;
    ColorMeasureLine                = Color.blue;
  }
  else {
    // classic colors
    ColorSchemeState = ColorSchemeClassic;

    // Classic palette: reached for the name "classic" and for any name not matched above, so an
    // unknown scheme name still leaves every color field set.
    ColorDialogTitleBackground      = Color.gray;
    ColorDialogTitleText            = Color.black;
    ColorDialogBackground           = Color.lightGray;
    ColorDialogBorder               = Color.gray;
    ColorDialogButtonBackground     = Color.lightGray;
    ColorDialogButtonText           = Color.black;
    ColorDialogText                 = Color.black;
    ColorDialogTextfieldBackground  = Color.white;
    ColorPanelBackground            = Color.darkGray;
    ColorPanelForeground            = Color.lightGray;
    ColorPanelText                  = Color.lightGray;
    ColorPanelTextfieldBackground   = Color.darkGray;
    ColorViewBorder                 = Color.darkGray;
    ColorViewWait1                  = Color.black;
    ColorViewWait2                  = Color.white;
    ColorMenuBackground             = Color.gray;
    ColorMenuBorder                 = Color.gray;
    ColorMenuTitleBackground        = new Color(210, 210, 180);
    ColorMenuTitleText              = Color.black;
    ColorMenuPlaneBackground        = new Color(230, 230, 210);
    ColorMenuButtonPlaneBackground  = Color.gray;
    ColorMenuButtonForeground       = new Color(230, 230, 210);
    ColorMenuButtonBackground       = Color.lightGray;
    ColorMenuButtonConfirm          = Color.yellow;
    ColorMenuButtonText             = Color.black;
    ColorMenuText                   = Color.black;
    ColorMenuTextfieldBackground    = Color.white;
    ColorMenuTextfieldForeground    = Color.black;
    ColorZoomInBox                  = Color.red;
    ColorSelectionBox               = Color.blue;
    ColorMeasureLine                = Color.blue;
  }
}

}
