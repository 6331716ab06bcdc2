import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;


/**
 * Panel with a card-layout dialog area in the centre and a status bar at the bottom. All state is
 * static and the constructor stores itself in shopDialog, so only one instance works at a time.
 */
public class ShopDialog extends Panel {



	public static String LoginDialogId	= "login";
	public static String MainDialogId		= "main";
	public static String CPDialogId       = "cp";

	private static Panel				shopDialog;

	private static Panel				dialogPanel;
	private static CardLayout			dialogLayout;

	private static MainMenu 				loginDialog;
	private static MainDialog 				mainDialog;
    private static CPDialog cpDialog;
	private static Panel				actDialog = null;

	private static Panel				statusPanel;
	private static Label				statusLabel;

	private static GridBagConstraints	statusLabelConstraints;
	private static GridBagConstraints	buttonConstraints;

	public ShopDialog(){

		shopDialog = this;
	}

	public boolean action( Event evt, Object arg ) {

		// Events are forwarded to the dialog set by setDialog. actDialog stays null until a
		// connect has returned -1.
		return actDialog.action( evt, arg );
	}

	public static void addCommandButton(Button button) {
		// Buttons get weight 0, so the status label keeps all spare width. init must have run
		// first.
		statusPanel.add(button,buttonConstraints);
		statusPanel.doLayout();
	}

	public static String getStatus() {
		return statusLabel.getText();
	}

	public void init(){

		setLayout(new BorderLayout() );
		setBackground(Layout.ColorDialogBackground);

		dialogPanel = new Panel();
		dialogLayout = new CardLayout();
		dialogPanel.setLayout( dialogLayout );
		add( "Center", dialogPanel );

		statusPanel = new Panel( new GridBagLayout() );
		add( "South", new BorderDecorator( statusPanel, 1, Layout.ColorDialogBorder, 4 ) );

		statusLabel = new Label();
		statusLabel.setForeground(Layout.ColorDialogText);

		statusLabelConstraints = new GridBagConstraints();
		statusLabelConstraints.weightx = 100.0;
		statusLabelConstraints.fill = GridBagConstraints.BOTH;

		buttonConstraints = new GridBagConstraints();
		buttonConstraints.weightx = 0.0;

		// init must run before any static method here, since they all use statusPanel and
		// statusLabel.
		setDialog( LoginDialogId );
	}

	private static void removeCommandButtons() {
		statusPanel.removeAll();
		statusPanel.add( statusLabel, statusLabelConstraints );

	}

	public static void setDialog( String idDialog ){

		// Clearing the bar drops all command buttons. The label is re-added first so it stays
		// leftmost.
		statusPanel.removeAll();
		statusPanel.add( statusLabel, statusLabelConstraints );

		String status = Session.getString("commandStatus.Login");
		statusLabel.setText(status);

		// The result picks the branch: -1 builds and shows the main menu, 1000 means a bad login,
		// and any other value is shown as a network error with its number.
		int networkError = Session.connect( Session.getParam("server"), Session.getParam("user"), Session.getParam("password") );

		String msg;
		switch (networkError) {


            case -1:

                loginDialog = new MainMenu();
                // The card name becomes the new menu's toString, so each successful call adds one
                // more card under a distinct name.
                LoginDialogId = loginDialog.toString();

                dialogPanel.add(LoginDialogId, new BorderDecorator(loginDialog, 5, Layout.ColorDialogBorder, 4));

                dialogLayout.show( dialogPanel, LoginDialogId );

                loginDialog.init();

                actDialog = loginDialog;

                msg = "Bereit";
                statusLabel.setText( msg );
                break;
            case 1000:
                msg = "Unbekannter Benutzer oder falsches Passwort.";
                statusLabel.setText( msg );
                break;
            default:
                msg = "Netzwerkfehler " + "Status=" + networkError;
                statusLabel.setText( msg );
		}
	}

	public static void setStatus(String statusText){

		statusLabel.setText( statusText );
	}
}
