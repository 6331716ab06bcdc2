/*
 * Builds the main screen after login: a map panel in the center, a menu on the configured side and
 * command buttons for password change and logout. The fields are static, so logout and
 * changePassword can be called without an instance.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Panel;

public class MainDialog extends Panel {

public static GeoPanel   geoPanel;
private static Button logoutButton;
private static Button cpButton;
private static MainMenu  mainMenu;

public MainDialog() {}

public boolean action(Event e,Object obj) {

  if (e.target == logoutButton) {
    logout();
    return true;
  }
  if (e.target == cpButton) {
    changePassword();
    return true;
  }
  return false;
}

public static void changePassword() {
  ShopDialog.setDialog(ShopDialog.CPDialogId);
}

public void init() {
  setLayout(new BorderLayout());

  // Classic behaviour gets the classic map panel; any other behaviour gets the standard one.
  if (Layout.isBehaviourClassic()) geoPanel = new GeoPanelClassic();
  else                             geoPanel = new GeoPanel();

  add("Center", new BorderDecorator(geoPanel, 5, Layout.ColorViewBorder, 4));

  mainMenu = new MainMenu();
  // Layout.MenuPosition is "East" or "West", so it serves directly as the BorderLayout side.
  add(Layout.MenuPosition, new BorderDecorator(mainMenu, 5, Layout.ColorMenuBorder, 4));

  cpButton = new Button();
  cpButton.setBackground(Layout.ColorDialogButtonBackground);
  cpButton.setLabel(Session.getString("selectionDialog.cpButton"));
  if (Session.hasPrivilege("change_password")) ShopDialog.addCommandButton(cpButton);

  logoutButton = new Button();
  logoutButton.setBackground(Layout.ColorDialogButtonBackground);
  logoutButton.setLabel(Session.getString("selectionDialog.logoutButton"));
  // After automatic login the logout button is not offered.
  if (!LoginDialog.autoLogin) ShopDialog.addCommandButton(logoutButton);

  // Both children are initialised only after the layout is validated.
  validate();
  geoPanel.init();
  mainMenu.init();
}

public static void logout() {
  // The session is closed before the dialog switches back to login.
  Session.disconnect();
  ShopDialog.setDialog(ShopDialog.LoginDialogId);
}

}
