/*
 * Hosts the shop's dialogs as cards of one CardLayout panel, with a status bar below that holds a
 * text label and any command buttons the current dialog adds. All state is static and shared, so
 * the single instance's init must run before any static method is called: it builds the panels and
 * opens the login card. setDialog swaps cards, resets the status bar to the label alone, and then
 * calls the shown dialog's init, which may add buttons through addCommandButton. Events reaching
 * this panel are passed on to whichever dialog setDialog made current.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;


public class ShopDialog extends Panel {



	/**
	 * Card names for setDialog; any id other than MainDialogId or CPDialogId selects the login
	 * dialog.
	 */
	public static String LoginDialogId	= "login";
	public static String MainDialogId		= "main";
	public static String CPDialogId       = "cp";

	private static Panel				shopDialog;

	private static Panel				dialogPanel;
	private static CardLayout			dialogLayout;

	private static LoginDialog 				loginDialog;
	private static MainDialog 				mainDialog;
    private static CPDialog cpDialog;
	/**
	 * Receives events in action; it stays null until init makes its first setDialog call.
	 */
	private static Panel				actDialog = null;

	private static Panel				statusPanel;
	private static Label				statusLabel;

	private static GridBagConstraints	statusLabelConstraints;
	private static GridBagConstraints	buttonConstraints;

	/**
	 * Only records this instance in the static field; panels and layout are built later by init.
	 */
	public ShopDialog(){

		shopDialog = this;
	}

	public boolean action( Event evt, Object arg ) {

		// Events are forwarded to the dialog set by setDialog.
		return actDialog.action( evt, arg );
	}

	/**
	 * Buttons get zero horizontal weight, so the label, weighted 100, takes all spare width;
	 * doLayout places the new button at once.
	 */
	public static void addCommandButton(Button button) {
		statusPanel.add(button,buttonConstraints);
		statusPanel.doLayout();
	}

	public static String getStatus() {
		return statusLabel.getText();
	}

	public void init(){

		setLayout(new BorderLayout() );
		setBackground(Layout.ColorDialogBackground);
		// Clearing these makes every dialog be created afresh after a new init.
		loginDialog = null; mainDialog = null; cpDialog = null;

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

		setDialog( LoginDialogId );
	}

	private static void removeCommandButtons() {
		statusPanel.removeAll();
		statusPanel.add( statusLabel, statusLabelConstraints );

	}

	/**
	 * Rebuilds the status bar first, so buttons from the previous dialog disappear before the new
	 * dialog's init adds its own.
	 */
	public static void setDialog( String idDialog ){

		statusPanel.removeAll();
		statusPanel.add( statusLabel, statusLabelConstraints );

		// Login and password dialogs are made once; each login gets a new main dialog.
		if (idDialog.equals(MainDialogId)) {
			// The previous main dialog's parent container is removed from the card panel before
			// the new one is added, so only one main card is ever held.
			if (mainDialog != null) dialogPanel.remove(mainDialog.getParent());
			mainDialog = new MainDialog();
			dialogPanel.add(idDialog, new BorderDecorator(mainDialog, 5, Layout.ColorDialogBorder, 4));
			actDialog = mainDialog;
		} else if (idDialog.equals(CPDialogId)) {
			if (cpDialog == null) dialogPanel.add(idDialog, new BorderDecorator(cpDialog = new CPDialog(), 5, Layout.ColorDialogBorder, 4));
			actDialog = cpDialog;
		} else {
			if (loginDialog == null) dialogPanel.add(idDialog, new BorderDecorator(loginDialog = new LoginDialog(), 5, Layout.ColorDialogBorder, 4));
			actDialog = loginDialog;
		}
		// Each dialog's init runs after its card is shown and laid out; any buttons it adds are
		// placed by the statusPanel.validate call that follows.
		dialogLayout.show( dialogPanel, idDialog );
		dialogPanel.validate();

		if (actDialog == mainDialog) mainDialog.init();
		else if (actDialog == cpDialog) cpDialog.init();
		else loginDialog.init();
		statusPanel.validate();
	}

	public static void setStatus(String statusText){

		statusLabel.setText( statusText );
	}
}
