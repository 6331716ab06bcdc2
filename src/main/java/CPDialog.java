/*
 * Builds a password-change screen: a title bar sits over a grid of two masked text fields, and a
 * change button and a cancel button are handed to ShopDialog as command buttons. init must run
 * before any event arrives, because initFields creates the fields and buttons that action, keyUp
 * and changePassword read. Each key release checks again that both fields hold the same non-empty
 * text and enables the change button to match. The change goes through Session.changePassword,
 * which returns to the main dialog on success and shows an error status otherwise.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class CPDialog extends Panel{

    /**
     * All component fields are static, so every instance shares one set, and the last initFields
     * call decides which widgets the handlers see.
     */
    private static String[] languageText;
    private static Label passwordLabel;
    private static TextField passwordField;
    private static Label confirmPasswordLabel;
    private static TextField confirmPasswordField;
    private static Panel cpPanel;
    private static Button cpButton;
    private static Button cancelButton;

public CPDialog(){

	setLayout(new BorderLayout());

        Panel title=new Panel(new GridBagLayout());
        title.setBackground(Layout.ColorDialogTitleBackground);
        GridBagConstraints c=new GridBagConstraints();

        Label l=new Label("GeoShop Client Version 2.6d");
        l.setFont(new Font(Session.getFont(),Font.PLAIN,18));
        l.setForeground(Layout.ColorDialogTitleText);
        // The left label takes all the extra width and sits at its west edge, while the right
        // label, with weight 0, stays at the east end.
        c.anchor=GridBagConstraints.WEST;
        c.weightx = 100;
        title.add(l,c);

        l=new Label("(c) Sample Company AG, 1998-2004");
        l.setFont(new Font(Session.getFont(),Font.PLAIN,18));
        l.setForeground(Layout.ColorDialogTitleText);
        c.anchor=GridBagConstraints.EAST;
        c.weightx = 0;
        title.add(l,c);

	// Left empty here; initFields fills it each time init runs.
	cpPanel=new Panel();
        cpPanel.setLayout(new GridBagLayout());

	add("North",title);
	add("Center",cpPanel);


}

    public boolean action(Event e, Object obj){

	// Returning false for any other target lets the event pass on to the container.
	if(e.target==cpButton){
          changePassword();
          return true;
        }
        else if(e.target==cancelButton){
          ShopDialog.setDialog(ShopDialog.MainDialogId);
          return true;
        }
        else
            return false;
    }

    /**
     * Each call adds one row: the label fills one cell and the component, with REMAINDER, closes
     * the row, so c is left with gridwidth REMAINDER afterwards.
     */
    protected void addLabelAndTextField(Panel aPanel, GridBagConstraints c, Label aLabel, Component aComponent) 
    { 
        GridBagLayout gridbag=(GridBagLayout)aPanel.getLayout(); 
        c.gridwidth = 1; 
        gridbag.setConstraints(aLabel, c); 
        aPanel.add(aLabel); 
        c.gridwidth = GridBagConstraints.REMAINDER; 
        gridbag.setConstraints(aComponent, c); 
        aPanel.add(aComponent); 
    }

    public void changePassword(){
      if(!cpIsPossible())return;
      // Sends the confirmation text, which cpIsPossible has already shown to equal the first
      // field.
      if(Session.changePassword(confirmPasswordField.getText()))
        ShopDialog.setDialog(ShopDialog.MainDialogId);
      else
        ShopDialog.setStatus(Session.getString("cpDialog.cpError"));
    }

    public boolean cpIsPossible(){
      // True only if both texts are non-null, non-empty and equal: "abc" with "abc" passes, while
      // "abc" with "abd", or "" with "", does not.
      if(passwordField.getText()!=null && !passwordField.getText().equals("") &&
         confirmPasswordField.getText()!=null && !confirmPasswordField.getText().equals("") &&
         passwordField.getText().equals(confirmPasswordField.getText()) )
        return true;
      return false;
    }

    public void init(){
      initFields();

      cpButton.enable(cpIsPossible());
      cpButton.requestFocus();

      ShopDialog.addCommandButton(cpButton);
      ShopDialog.addCommandButton(cancelButton);

      ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
    }

protected void initFields() {

	// Removing the old children first keeps repeated init calls from stacking extra rows.
	cpPanel.removeAll();

	// GridBagConstraints
	GridBagConstraints c=new GridBagConstraints();
	c.fill=GridBagConstraints.BOTH;
	c.insets = new Insets(5,5,1,5);      

	passwordLabel=new Label(Session.getString("cpDialog.PasswordLabel"));
        passwordLabel.setForeground(Layout.ColorDialogText);

        passwordField=new TextField(20);
        passwordField.setForeground(Layout.ColorDialogText);
	passwordField.setBackground(Layout.ColorDialogTextfieldBackground);
	passwordField.setEchoCharacter('*');

	addLabelAndTextField(cpPanel, c, passwordLabel,passwordField);

	confirmPasswordLabel=new Label(Session.getString("cpDialog.confirmPasswordLabel"));
        confirmPasswordLabel.setForeground(Layout.ColorDialogText);

        confirmPasswordField=new TextField(20);
        confirmPasswordField.setForeground(Layout.ColorDialogText);
	confirmPasswordField.setBackground(Layout.ColorDialogTextfieldBackground);
	confirmPasswordField.setEchoCharacter('*');


	addLabelAndTextField(cpPanel, c, confirmPasswordLabel, confirmPasswordField);

	cpButton=new Button(Session.getString("cpDialog.cpButton"));
        cpButton.setBackground(Layout.ColorDialogButtonBackground);
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER; 
        c.insets = new Insets(20,5,5,5);      
        // Starts disabled, and init enables it only if cpIsPossible holds, which it does not for
        // freshly created empty fields.
        cpButton.disable();

	cancelButton=new Button(Session.getString("cpDialog.cancelButton"));
        cancelButton.setBackground(Layout.ColorDialogButtonBackground);
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER; 
        c.insets = new Insets(20,5,5,5);      
        cancelButton.enable();

	validate();

}

    /**
     * Enter tries the change; a mismatch does nothing. Any other key re-checks the button state
     * against the current text. Always returns true, so every key release is consumed.
     */
    public boolean keyUp(Event e, int key){
      if(key==Event.ENTER)
        changePassword();
      else{
        cpButton.enable(cpIsPossible());

        ShopDialog.addCommandButton(cpButton);
        ShopDialog.addCommandButton(cancelButton);
      }
      return true;
  }
}
