package com.zaldefen.lan;

/**
 * A camera on the local network. The app fills in the address and id itself, or
 * LanSession.LanGetDeviceBySearch fills them from a search result.
 */
public class LanDevice {

	/** IP address of the device */
	public String szDeviceIP;

	/** device id */
	public String szDevID;

	/**
	 * Port, user name and password for the device's channels. Nothing in the app sets them, so
	 * these defaults are what a connection uses unless a search result overwrites them.
	 */
	public int nDevicePort = 8000;

	public String szUserName = "admin";

	public String szPassword = "";

	private LanConnection connection;

	/**
	 * Creates the connection on the first call and returns that same one afterwards. The address,
	 * id, port, user name and password are read once, at creation; later changes to the fields do
	 * not reach an existing connection.
	 */
	public synchronized LanConnection getConnection() {

		// synchronized, so two threads asking at once share one connection rather than each
		// creating its own.
		if (connection == null) {
			connection = new LanConnection(szDeviceIP, nDevicePort, szDevID, szUserName, szPassword) {

				@Override
				public LanDevice getLanDevice() {

					// Code holding only the connection can reach its device through this.
					return LanDevice.this;
				}
			};
		}
		return connection;
	}
}
