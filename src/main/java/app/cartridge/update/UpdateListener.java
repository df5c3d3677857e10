/*
 * Callbacks for a scan: one verdict per device with product id, MAC address, version and update
 * state, or a timeout or error.
 */
package app.cartridge.update;

import app.update.UpdateState;

import io.toio.android.update.domain.model.ToioVersion;

public  interface UpdateListener  {

		        void onResult(String productId, String macAddress,  ToioVersion version, UpdateState updateState);
		        void onTimeout();
		        void onError(Throwable throwable);
		    }
