/*
 * Stand-in for the outside library's name/value map (the library can't be had). Keys come back
 * in insertion order and a value may be null; java.util.LinkedHashMap does that work.
 */
package ch.infogrips.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class Map extends LinkedHashMap {

	public Map(int size) {
		super(size);
	}

	/** The keys in the order they were first put. */
	public Enumeration keys() {
		return Collections.enumeration(keySet());
	}
}
