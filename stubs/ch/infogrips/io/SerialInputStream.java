/*
 * Stand-in for the outside library's object reader (the library can't be had): reads the objects
 * a server wrote with Java's object streams, one per call.
 */
package ch.infogrips.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class SerialInputStream {

	private ObjectInputStream in;

	public SerialInputStream(InputStream stream) throws IOException {
		in = new ObjectInputStream(stream);
	}

	/** The next object the server wrote. */
	public Object read() throws IOException, ClassNotFoundException {
		return in.readObject();
	}
}
