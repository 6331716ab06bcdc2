/**
 * A panel that rebuilds its content each time it is shown.
 */
public interface Initiable {
	public void init();
}
