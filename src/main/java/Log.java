/**
 * All levels write to System.out and none to System.err. Nothing is filtered, so debug output
 * always appears.
 */
public class Log {

/**
* Methode:
*   debug
*
* Beschreibung:
*   Schreibt eine Meldung auf den Ausgabe-Stream mit dem Prefix "DEBUG ".
*
* Parameter:
*   m         Meldung
*
**/
public static void debug(String m) {
  // StringBuffer appends a null message as the text "null".
  System.out.println(new StringBuffer("DEBUG ").append(m).toString());
}

/**
* Methode:
*   error
*
* Beschreibung:
*   Schreibt eine Fehlermeldung auf den Ausgabe-Stream mit dem Prefix "ERROR ".
*
* Parameter:
*   m         Meldung
*
**/
public static void error(String m) {
  System.out.println(new StringBuffer("ERROR ").append(m).toString());
}

/**
* Methode:
*   message
*
* Beschreibung:
*   Schreibt eine Meldung auf den Ausgabe-Stream mit dem Prefix "MESSAGE ".
*
* Parameter:
*   m         Meldung
*
**/
public static void message(String m) {
  System.out.println(new StringBuffer("MESSAGE ").append(m).toString());
}

/**
* Methode:
*   warning
*
* Beschreibung:
*   Schreibt eine Warnung auf den Ausgabe-Stream mit dem Prefix "WARNING ".
*
* Parameter:
*   m         Meldung
*
**/
public static void warning(String m) {
  System.out.println(new StringBuffer("WARNING ").append(m).toString());
}

}
