/*
 * Contract for a cartridge scanner: init with a Context, set a listener, scan, then start or
 * cancel an update by MAC address.
 */
package app.cartridge.update;

import android.content.Context;

public  interface CartridgeScanner  {
	void init(Context context);

	void setListener(UpdateListener listner);
	void startUpdate(String macAddress);
	void startScan();
	void stopScan();
	boolean isScanning();
	void cancelUpdate();

	void release();

}
