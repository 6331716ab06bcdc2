/*
 * Shows the login screen and turns its fields into a connection attempt through Session.connect. A
 * successful connect switches ShopDialog to the main dialog. init builds the form from session
 * parameters and shows only the fields whose parameter is empty. When server, user and password
 * are all given, the first init starts an AutoLogin thread instead of adding command buttons. That
 * thread waits until the panel is on screen and then calls connect.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class LoginDialog extends Panel {

private static String[] languageText;
private Panel           title;
private Label           hostNameLabel;
private TextField       hostNameField;
private Label           languageLabel;
private Choice          languageChoice;
private Label           userNameLabel;
private TextField       userNameField;
private Label           passwordLabel;
private TextField       passwordField;
private Panel           loginPanel;
private Button          loginButton;
private Button          logoutButton;
/**
 * True until the end of the first init, so automatic login is tried only once per dialog instance;
 * later inits, for example after logout, show the buttons instead.
 */
private boolean         firstInit;

/**
 * Set when automatic login starts; MainDialog reads it to decide whether to offer a logout button.
 */
public static boolean   autoLogin = false;

/**
 * Builds only the title bar and an empty login panel; the fields are created in initFields, so
 * loginButton and the text fields stay null until init runs.
 */
public LoginDialog() {
  setLayout(new BorderLayout());

  title = new Panel(new GridBagLayout());
  title.setBackground(Layout.ColorDialogTitleBackground);

  Label l;
  GridBagConstraints c = new GridBagConstraints();
  l = new Label("GeoShop Client Version 2.6d");
  l.setFont(new Font(Session.getFont(),Font.PLAIN,18));
  l.setForeground(Layout.ColorDialogTitleText);
  c.anchor    = GridBagConstraints.WEST;
  // The first label takes all the extra width, which pushes the second label (weight 0) to the
  // right edge.
  c.weightx   = 100.0;
  title.add(l,c);

  l = new Label("(c) Example Software Ltd, 1998-2004");
  l.setFont(new Font(Session.getFont(),Font.PLAIN,18));
  l.setForeground(Layout.ColorDialogTitleText);
  c.weightx   = 0.0;
  title.add(l,c);

  loginPanel = new Panel();
  loginPanel.setLayout(new GridBagLayout());

  firstInit = true;
  autoLogin = false;
}

/**
* Methode:
*   action
*
* Beschreibung:
*   In der derzeitigen Version wird hier nur der Login-Button behandelt.
**/
public boolean action(Event e, Object obj) {
  // Returning false for other targets leaves the event unhandled so AWT can pass it on.
  if (e.target == loginButton) {
    connect();
    return true;
  }
  return false;
}

/**
* Methode:
*   addLabelAndTextField
*
* Beschreibung:
*   Label-Komponente-Kombination in das Panel einfuegen.
*
* Parameter:
*   aPanel       Panel, in das eingefuegt wird
*   c            Layout-Constraints
*   aLabel       Linke Seite.
*   aComponent   Rechte Seite.
**/
protected void addLabelAndTextField(Panel aPanel,
                                    GridBagConstraints c,
                                    Label aLabel, Component aComponent) {
   // The panel must use GridBagLayout, or the cast throws. RELATIVE makes the label the
   // next-to-last cell and REMAINDER ends the row, so each pair gets its own row. The constraints
   // object is changed in place and is left with gridwidth REMAINDER.
   GridBagLayout gridbag = (GridBagLayout) aPanel.getLayout();
   c.gridwidth = GridBagConstraints.RELATIVE;
   gridbag.setConstraints(aLabel, c);
   aPanel.add(aLabel);
   c.gridwidth = GridBagConstraints.REMAINDER;
   gridbag.setConstraints(aComponent, c);
   aPanel.add(aComponent);
}

/**
* Methode:
*   connect
*
* Beschreibung:
*   Die Login-Parameter an die SessionKlasse uebergeben und versuchen die
*   Verbindung zu bekommen. Liefert der Aufruf von Session.connect den Wert 1000,
*   so handelt es sich um einen Fehler, der wahrscheinlich auf einen falschen
*   Benutzernamen oder ein falsches Passwort zurueckzufuehren ist. Andernfalls
*   handelt es sich um einen Netzwerkfehler.
**/
public void connect() {
  // Nothing is sent while any of server, user or password is empty.
  if (!loginIsPossible()) return;
  ShopDialog.setStatus(Session.getString("commandStatus.Login"));
  int c = Session.connect(hostNameField.getText(),
                      userNameField.getText(),
                  passwordField.getText());
  // -1 means success, 1000 is treated as a login rejection, and any other code is shown as a
  // network status number.
  switch (c) {
    case -1:
      ShopDialog.setDialog(ShopDialog.MainDialogId);
      break;
    case 1000:
      // Fehler bei der Anmeldung
      ShopDialog.setStatus("Unbekannter Benutzer oder falsches Passwort.");
      break;
    default:
      // Fehler bei Netzeintrag usw.
      ShopDialog.setStatus(new StringBuffer("Netzwerkfehler Status=").
                            append(c).
                            toString());
      break;
  }
}

/**
* Methode:
*   init
*
* Beschreibung:
*   Initialisiere den Login-Dialog, des beinhaltet das Auffuellen der Textfelder
*   aus den Parametern und versuchen der automatische Anmeldung.
**/
public void init() {
  add("North",title);
  add("Center",loginPanel);
  // The language texts must be loaded before initFields, which fills the choice from this array.
  languageText    = new String[2];
  languageText[0] = Session.getString("loginDialog.languageGerman");
  languageText[1] = Session.getString("loginDialog.languageEnglish");
  initFields();
  // Must follow initFields, because that is where loginButton is created, disabled.
  loginButton.enable(loginIsPossible());
  loginButton.requestFocus();
  ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));

  // Auto-login is used only when all three values are already filled from parameters and this is
  // the first init; otherwise the user gets the command buttons.
  if (loginIsPossible() && firstInit) {
    new AutoLogin(this).start();
    autoLogin = true;
  }
  else {
    ShopDialog.addCommandButton(loginButton);
    if (!Layout.isBehaviourClassic()) ShopDialog.addCommandButton(logoutButton);
  }
  firstInit = false;
}

/**
* Methode:
*   initFields
*
* Beschreibung:
*   Initialisiere die Textfelder aus den Konfigurationsparametern. Die Auflistung
*   und Anordung der Widgets geschieht durch addLabelAndTextField, also automatisch
*   nach ihrem Einfuegen.
**/
protected void initFields() {
  // Clears earlier widgets so a repeated init does not add each row twice.
  loginPanel.removeAll();

  GridBagConstraints   c      = new GridBagConstraints();
  c.fill = GridBagConstraints.BOTH;
  c.insets = new Insets(5,5,1,5);

  hostNameLabel = new Label(Session.getString("loginDialog.serverNameLabel"));
  hostNameLabel.setForeground(Layout.ColorDialogText);
  hostNameField = new TextField(20);
  hostNameField.setForeground(Layout.ColorDialogText);
  hostNameField.setBackground(Layout.ColorDialogTextfieldBackground);
  String param = Session.getParam("server");
  hostNameField.setText(param);
  // A field preset by its parameter is filled but not shown; its text is still used by
  // loginIsPossible and connect.
  if (param.equals("")) addLabelAndTextField(loginPanel, c, hostNameLabel, hostNameField);

  languageLabel = new Label(Session.getString("loginDialog.languageLabel"));
  languageLabel.setForeground(Layout.ColorDialogText);
  languageChoice = new Choice();
  languageChoice.setForeground(Layout.ColorDialogText);
  languageChoice.setBackground(Layout.ColorDialogTextfieldBackground);
  for (int i=0;i<languageText.length;i++) languageChoice.addItem(languageText[i]);
  param = Session.getParam("language");
  if (param.equals("")) addLabelAndTextField(loginPanel,c,languageLabel,languageChoice);

  userNameLabel = new Label(Session.getString("loginDialog.userNameLabel"));
  userNameLabel.setForeground(Layout.ColorDialogText);
  userNameField = new TextField(20);
  userNameField.setForeground(Layout.ColorDialogText);
  userNameField.setBackground(Layout.ColorDialogTextfieldBackground);
  param = Session.getParam("user");
  userNameField.setText(param);
  if (param.equals("")) addLabelAndTextField(loginPanel, c, userNameLabel, userNameField);

  passwordLabel = new Label(Session.getString("loginDialog.passwordLabel"));
  passwordLabel.setForeground(Layout.ColorDialogText);
  passwordField = new TextField(20);
  passwordField.setForeground(Layout.ColorDialogText);
  passwordField.setBackground(Layout.ColorDialogTextfieldBackground);
  passwordField.setEchoCharacter('*');
  param = Session.getParam("password");
  passwordField.setText(param);
  if (param.equals("")) addLabelAndTextField(loginPanel, c, passwordLabel, passwordField);

  loginButton = new Button(Session.getString("loginDialog.loginButton"));
  loginButton.setBackground(Layout.ColorDialogButtonBackground);
  loginButton.disable();

  // The logout button exists only in standard behaviour and stays null in classic; each use of it
  // is guarded by the same check.
  if (!Layout.isBehaviourClassic()) {
    logoutButton = new Button(Session.getString("loginDialog.logoutButton"));
    logoutButton.setBackground(Layout.ColorDialogButtonBackground);
    logoutButton.disable();
  }
  validate();
}

public boolean keyUp(Event e,int key) {
  // Enter connects at once; any other key rechecks whether login is possible and re-adds the
  // command buttons.
  if (key == Event.ENTER) {
    connect();
  }
  else {
    loginButton.enable(loginIsPossible());
    ShopDialog.addCommandButton(loginButton);
    if (!Layout.isBehaviourClassic()) ShopDialog.addCommandButton(logoutButton);
  }
  return true;
}

public boolean loginIsPossible() {
  // All three texts must be non-empty; the language choice is not checked.
  if (hostNameField.getText() == null || hostNameField.getText().equals("")) return false;
  if (userNameField.getText() == null || userNameField.getText().equals("")) return false;
  if (passwordField.getText() == null || passwordField.getText().equals("")) return false;
  return true;
}

/**
 * Runs the automatic login off the AWT event thread so the dialog can finish showing first.
 */
public static class AutoLogin extends Thread {

  private final LoginDialog loginDialog;

  public AutoLogin(LoginDialog loginDialog) {
    this.loginDialog = loginDialog;
  }

  public void run() {
    Log.debug("AutoLogin started.");
    // Polls every 250 ms until the panel is on screen; interruptions are ignored and polling
    // continues.
    while (!loginDialog.isShowing()) {
      try {
        Thread.sleep(250);
      }
      catch (Exception e) {}
    }
    loginDialog.connect();
  }

}

}
