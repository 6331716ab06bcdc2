/**
 * Holds the application's user-interface text as key/value rows and looks keys up by a linear
 * scan. Keys are dotted names grouped by the dialog or status message they belong to, such as
 * loginDialog, cpDialog, selectionDialog, orderDialog and commandStatus. The values are German
 * labels, button captions and status-line messages. Callers pass a key to getString and get back
 * the text, or the key itself when no row matches, so a missing entry shows its key on screen
 * rather than failing. Some values end in a space, which getString returns unchanged.
 */
public class StringResource {


	/**
	 * Each row is a two-element array with the key first and the text second; both must be
	 * Strings, because getString casts them. Rows are scanned top to bottom, so when a key appears
	 * more than once, only its first row is ever returned. A new text can be added as a row
	 * anywhere in the array; order matters only for repeated keys.
	 */
	static final Object[][] contents = { 



		{"loginDialog.languageLabel",	"Sprache" },
		{"loginDialog.languageGerman",	"Deutsch" },
		{"loginDialog.languageEnglish",	"Englisch" },
		{"loginDialog.serverNameLabel",	"Servername" },
		{"loginDialog.userNameLabel",	"Benutzername" },
		{"loginDialog.passwordLabel",	"Passwort" },

		{"loginDialog.loginButton",	"Login" },
		{"loginDialog.logoutButton",	"Logout" },


        {"cpDialog.PasswordLabel",         "Passwort" },                 
        {"cpDialog.confirmPasswordLabel",  "Passwort bestätigen" },
        {"cpDialog.cpButton",              "Passwort ändern!" },
        {"cpDialog.cancelButton",          "Zurück" },
        {"cpDialog.cpError",               "Passwort kann nicht geändert werden." },



		{"commandStatus.Login",	"Verbinden mit Server. Bitte warten ..." },
		{"commandStatus.LoginNetworkError",	"Netzwerkfehler: Verbindung konnte nicht hergestellt werden." },
		{"commandStatus.LoginUserPasswordError",	"Keine Zugriffsberechtigung: Benutzername und Passwort ungültig." },


		{"selectionDialog.selectedArea",	"Selektierte Fläche " },
		{"selectionDialog.dataSelection",	"Datenselektion" },
		{"selectionDialog.orderButton",	"Bestellen ..." },
		{"selectionDialog.logoutButton",	"Logout!" },
		{"selectionDialog.cpButton",	"Passwort ändern" },


		{"commandStatus.readyCommand",	"Bereit" },
		{"commandStatus.updateScreen",	"Bildschirm wird aufbereitet, bitte warten ..." },
		{"commandStatus.zoomIn",	"Hineinzoomen: Datenpunkt für Zentrum" },
		{"commandStatus.zoomOut",	"Herauszoomen: Datenpunkt für Zentrum" },
		{"commandStatus.zoomCenter",	"Zentrieren: Datenpunkt für neues Zentrum" },
		{"commandStatus.getInfo",	"Objekt selektieren" },
		{"commandStatus.noInfo",	"kein Objekt gefunden" },
		{"commandStatus.zoomSelectionFirst",	"Hineinzoomen: Erster Datenpunkt für Bereich" },
		{"commandStatus.zoomSelectionSecond",	"Hineinzoomen: Zweiter Datenpunkt für Bereich" },
		{"commandStatus.zoomSelectionDrag",	"Hineinzoomen: Datenpunkt für Bereich und ziehen" },
		{"commandStatus.selectionPolygonFirst",	"Fläche selektieren: Erster Datenpunkt für Bereich" },
		{"commandStatus.selectionPolygonSecond",	"Fläche selektieren: Nächster Datenpunkte für Bereich" },
		{"commandStatus.selectionPolygonEnd",		"Ende: Doppelclick" },
	
		{"commandStatus.selectionFormatBox",	"Fläche selektieren: Datenpunkt für Zentrum" },
		{"commandStatus.selectionBoxFirst",		"Fläche selektieren: Erster Datenpunkt für Bereich" },
		{"commandStatus.selectionBoxSecond",	"Fläche selektieren: Zweiter Datenpunkt für Bereich" },
		{"commandStatus.selectionBoxDrag",		"Fläche selektieren: Datenpunkt für Bereich und ziehen" },
		{"commandStatus.selectionMove",			"Fläche selektieren: Datenpunkt und ziehen" },

		{"commandStatus.selectionRotateFirst",	"Fläche selektieren: Datenpunkt für Drehpunkt" },
		{"commandStatus.selectionRotateSecond",	"Fläche selektieren: Datenpunkt und drehen" },
		{"commandStatus.measureFirst",	"Distanz messen: Erster Datenpunkt" },
		{"commandStatus.measureSecond",	"Distanz messen: Zweiter Datenpunkt" },
		{"commandStatus.measurePointFirst",	"Punkt messen: Datenpunkt" },
		{"commandStatus.measurePointSecond",	"Punkt messen: Naechster Datenpunkt" },
		{"commandStatus.measurePointEnd",	"Ende: Doppelclick" },
		{"commandStatus.measureLengthFirst",	"Länge messen: Erster Datenpunkt" },
		{"commandStatus.measureLengthSecond",	"Länge messen: Zweiter Datenpunkt" },
		{"commandStatus.measureLengthNext",	"Länge messen: Naechster Datenpunkt" },
		{"commandStatus.measureLengthEnd",	"Ende: Doppelclick" },
		{"commandStatus.measureAreaFirst",	"Fläche messen: Erster Datenpunkt" },
		{"commandStatus.measureAreaSecond",	"Fläche messen: Zweiter Datenpunkt" },
		{"commandStatus.measureAreaNext",	"Fläche messen: Naechster Datenpunkt" },
		{"commandStatus.measureAreaEnd",	"Ende/Schliessen: Doppelclick" },

		{"commandStatus.calcPrice",	"Preis wird berechnet ..." },

		{"priceDialog.titlePrice",	"Preis für aktuelle Selektion" },
		{"priceDialog.errorPrice",	"error in price function" },


		{"orderDialog.formatITF",	"ITF" },
		{"orderDialog.formatDXF",	"DXF" },
		{"orderDialog.formatITF",	"ITF" },
	

		{"orderDialog.shippingEMail",	"E-Mail" },
		{"orderDialog.shippingMail",	"Post (Diskette)" },

		{"orderDialog.formatLabel",	"Format *" },
		{"orderDialog.shippingLabel",
		"Lieferart *"

		},
		{"orderDialog.name1Label",	"Name1 *" },
		{"orderDialog.name2Label",	"Name2" },
		{"orderDialog.adress1Label",	"Adresse *" },
		{"orderDialog.adress2Label",	"Adresszusatz" },
		{"orderDialog.zipLabel",	"PLZ *" },
		{"orderDialog.cityLabel",	"Ort *" },
		{"orderDialog.countryLabel",	"Land" },
		{"orderDialog.phoneLabel",	"Telefon *" },
		{"orderDialog.faxLabel",	"Fax" },
		{"orderDialog.remarkLabel",	"Bemerkung" },
		{"orderDialog.emailLabel",	"E-Mail *" },
		{"orderDialog.productLabel",	"Produkt *" },
		{"orderDialog.backButton",	"Zurück" },
		{"orderDialog.orderButton",	"Bestellung aufgeben" },
		{"orderDialog.orderConfirmButton",	"Bestellung bestätigen" },

		{"commandStatus.sendOrderWait",	"Bestellung wird registriert, bitte warten ..." },
		{"commandStatus.sendOrderSuccess",	"Bestellung registriert, Daten per E-mail. Nr.: " },
		{"commandStatus.sendOrderFailed",	"Bestellung nicht angenommen (falsche e-mail Adresse)." },

		{"commandStatus.plotFence",	"Plot Bereich definieren: Datenpunkt für Zentrum" },
		{"commandStatus.noPlotFence",	"kein Plotbereich definiert" }
	};

	/**
	 * Returns the text for id, or id itself when no row has that key. For example,
	 * getString("commandStatus.readyCommand") gives "Bereit" and getString("foo") gives "foo". A
	 * null id matches no row, since equals with null is false, so null comes back.
	 */
	public static String getString(String id) {


		// Scans every row in turn; the cost grows with the size of the table, and there is no
		// index or cache.
		for ( int i=0; i<contents.length; i++){
			String act = (String)contents[i][0];
			// The comparison is exact and case-sensitive, so "commandstatus.readycommand" finds
			// nothing and falls through to the key.
			if ( act.equals(id) ) return( (String)contents[i][1] );
		}
		// Falling back to the key means a non-null id never yields null, so callers can display
		// the result directly.
		return( id );
	}
}
