/*
 * Contract for objects that report a host name and an integer port.
 */
package app.uri;

public interface HostPort {

	public abstract String getHost();

	public abstract int getPort();

}
