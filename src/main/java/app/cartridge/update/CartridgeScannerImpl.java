/*
 * Scans for BLE devices with RxAndroidBle, turns the first advertisement that passes a name filter
 * and a DfuManager support check into an update verdict, and reports it to an UpdateListener; a
 * chosen device can then be handed to the DfuManager by MAC address. init must run first: it
 * stores the context and builds the DfuManager from a bundled firmware asset, and startScan,
 * startUpdate, cancelUpdate and release throw UninitializedPropertyAccessException without it. The
 * scanSubscription field is shared by startScan, its result and error handlers, the timeout path,
 * stopScan and isScanning, and each of those handler paths disposes it, ending the scan.
 */
package app.cartridge.update;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;

import io.toio.android.update.ToioApplication;
import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.ToioVersion;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareJson;
import io.toio.android.update.infra.repository.datasource.local.entity.RequirementJson;

import app.developer.AdvertiseFormat;
import app.developer.DeveloperPreferences;

import app.update.analytics.UpdateReporter;
import app.update.UpdateState;
import logging.Logger;
import update.check.FirmwareVersionChecker;
import app.dfu.DfuManager;
import app.pak.MugAdvertParser;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

public final class CartridgeScannerImpl implements CartridgeScanner  {
	/**
	 * Set only through setListener; every callback site throws
	 * UninitializedPropertyAccessException while it is still null, so it must be set before a scan
	 * produces a result, error or timeout.
	 */
	private UpdateListener listener;
	private DfuManager updater;
	/**
	 * Handle of the current scan; overwritten by each startScan and disposed by stopScan, by the
	 * result and error handlers and by the timeout path.
	 */
	private Disposable scanSubscription;
	private Context context;


/**
 * These static adapters let the Kotlin Function1 handlers act as RxJava filter predicates and
 * consumers; the Boolean result is unboxed, so a null return would throw NullPointerException.
 */
private static final boolean matchesName(Function1 function, Object obj) {
		return (Boolean) function.invoke(obj);
}

private static final boolean matchesTarget(Function1 function, Object obj) {
		return (Boolean) function.invoke(obj);
}

/**
 * Timeout path: calls dispose() on the stored scan value, as stopScan does, then reports onTimeout. A
 * listener must already be set.
 */
private static final void onScanTimeout(CartridgeScannerImpl owner, Observer it) {
		Disposable disposable = owner.scanSubscription;
		if (disposable != null) {
			disposable.dispose();
		}

		UpdateListener listener = owner.listener;
		if (listener == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mListener");
			listener = null;
		}
		listener.onTimeout();
		Logger.error("error timeout scan cartridge");
}

private static final void onScanResult(Function1 function, Object obj) {
		function.invoke(obj);
}

private static final void onScanError(Function1 function, Object obj) {
		function.invoke(obj);
}

	@Override
	public void startUpdate (String macAddress){
		// Looks the device up by MAC address through a new RxBleClient and passes its
		// BluetoothDevice to the DfuManager; any running scan is left untouched.
		Context context = this.context;
		if (context == null) {
			// Intrinsics.throwUninitializedPropertyAccessException always throws, so the null
			// assignment after it never runs; the same guard protects every field read in this
			// class.
			Intrinsics.throwUninitializedPropertyAccessException("mContext");
			context = null;
		}
		RxBleDevice bleDevice = RxBleClient.create(context).getBleDevice(macAddress);
		DfuManager updater = this.updater;
		if (updater == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
			updater = null;
		}

		BluetoothDevice device = bleDevice.getBluetoothDevice();
		updater.connect(device);
}

	@Override
	public void stopScan (){
		// Does nothing before the first startScan; disposing an already disposed scan has no
		// further effect, so repeated calls change nothing.
		if (this.scanSubscription != null) {
			Disposable disposable = this.scanSubscription;
			if (disposable != null)
				disposable.dispose();
		}

	}

	/**
	 * True only while a scan value exists and its isDisposed() is false. Before the first startScan this
	 * returns false.
	 */
	@Override
	public boolean isScanning () {
		Disposable disposable = this.scanSubscription;
		if (disposable != null) {
			if (!disposable.isDisposed()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void init (Context context){
		try {
			// The asset opened is firmware/ followed by the name from the repository's firmware
			// info; if it cannot be opened, the exception escapes unchecked through sneakyThrow
			// with context already stored but updater not replaced.
			String firmware = ToioApplication.Companion.getToioRepository().getFirmwareInfo().getFirmware();

			this.context = context;
			InputStream stream = context.getAssets().open("firmware/" + firmware);
			this.updater = new DfuManager(context);
			// The stream is handed to the DfuManager and is not closed here.
			this.updater.setFirmware(stream);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}

	}

	@Override
	public void cancelUpdate () {
		DfuManager updater = this.updater;
		if (updater == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
			updater = null;
		}
		updater.abort();
	}

	@Override
	public void setListener (UpdateListener listner){
			this.listener = listner;

	}

	@Override
	public void release () {
		// Throws UninitializedPropertyAccessException if init has not yet created the DfuManager.
		DfuManager updater = this.updater;
		if (updater == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
			updater = null;
		}
		updater.startTransfer();
	}

	@Override
	public void startScan () {
	Context context = this.context;
		if (context == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mContext");
			context = null;
		}

		// Each scan builds its own RxBleClient from the context stored by init.
		RxBleClient client = RxBleClient.create(context);
	// Turns one filtered ScanResult into one listener verdict; the scan is disposed first, so only
	// the first matching advertisement is ever evaluated.
	final Function1<ScanResult, Unit> resultHandler = new Function1<ScanResult, Unit>() {
			@Override
			public Unit invoke(ScanResult result) {
				Disposable disposable = CartridgeScannerImpl.this.scanSubscription;
				if (disposable != null) {
					disposable.dispose();
				}

				// With no scan record the listener gets no callback, and since the scan was just
				// disposed it ends silently.
				if (result.getScanRecord() == null) {
					Logger.warn("scanRecord is null");
					return Unit.INSTANCE;
				}
				FirmwareVersionChecker checker = new FirmwareVersionChecker();
				byte[] serviceData = result.getScanRecord().getBytes();
				// The product id is read before validation, so even the Error results below carry
				// it.
				String productId = (new MugAdvertParser()).getProductIdHex(serviceData);
				// Invalid service data and an unsupported format both return early with an Error
				// result and version 0.0.0.
				if (!checker.hasValidServiceData(serviceData)) {
					UpdateListener listener = CartridgeScannerImpl.this.listener;
					if (listener == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mListener");
						listener = null;
					}
					String macAddress = result.getBleDevice().getMacAddress();
					listener.onResult(productId, macAddress, new ToioVersion(0, 0, 0), UpdateState.Error);
					return Unit.INSTANCE;
				}
				// Product version (4 bytes) and advertisement format version (1 byte)
				byte[] productVersion = ArraysKt.copyOfRange(serviceData, 40, 44);
				// Reached only after hasValidServiceData accepted the bytes; indices 40 to 43
				// become productVersion and index 44 the format, so a byte 2 at index 44 gives
				// format 2.
				byte format = ArraysKt.copyOfRange(serviceData, 44, 45)[0];
				DfuManager updater = CartridgeScannerImpl.this.updater;
				if (updater == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
					updater = null;
				}
				// isTarget does not stop processing here; it only feeds checkCartridgeStatus at
				// the end.
				boolean isTarget = updater.matchesProductId(serviceData);
				Logger.debug("scan isTarget " + isTarget);
				// The four signed bytes are appended as decimals with no separator, so bytes 1, 2,
				// 3, 4 log as 1234.
				Logger.debug("scan productVersion " + productVersion[0] + productVersion[1] + productVersion[2] + productVersion[3]);
				Logger.debug("scan format Version " + format);
				Logger.debug("macaddress: " + result.getBleDevice().getMacAddress());
				if (!checker.isSupportedType(format)) {
					UpdateListener advertiseReporter = CartridgeScannerImpl.this.listener;
					if (advertiseReporter == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mListener");
						advertiseReporter = null;
					}
					String macAddress = result.getBleDevice().getMacAddress();
					advertiseReporter.onResult(productId, macAddress, new ToioVersion(0, 0, 0), UpdateState.Error);
					return Unit.INSTANCE;
				}
				FirmwareJson firmwareJson = ToioApplication.Companion.getToioRepository().getFirmwareInfo();
				DfuManager consoleUpdater = CartridgeScannerImpl.this.updater;
				if (consoleUpdater == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
					consoleUpdater = null;
				}
				boolean requireUpdateConsole;
				// The required-update check runs only when neither the advertised device, per
				// isConsole, nor the bundled firmware type is a console; otherwise the flag is
				// false.
				if (!consoleUpdater.isConsole(serviceData) && !Intrinsics.areEqual(firmwareJson.getType(), ToioType.CONSOLE.getToioType())) {
					ToioVersion consoleVersion = checker.parseTrailingVersion(productVersion);
					RequirementJson requirement = firmwareJson.getRequirement();
					requireUpdateConsole = checker.needsRequiredUpdate(consoleVersion, format, requirement.getVersion());
				} else {
					requireUpdateConsole = false;
				}
				Logger.info("requireConsoleUpdate: " + requireUpdateConsole);
				// currentVersion depends on the firmware type as well as the bytes and format, and
				// it is the version both the force-update and the normal result report.
				ToioVersion currentVersion = checker.parseProductVersion(firmwareJson.getType(), productVersion, format);
				// isSupportedProduct rejects a single product id, so any other id with format 2
				// takes the cartridge report with trailing and leading versions, while every other
				// case reports currentVersion.
				if (isSupportedProduct(productId) && format == 2) {
					Context reporterContext = CartridgeScannerImpl.this.context;
					if (reporterContext == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mContext");
						reporterContext = null;
					}
					UpdateReporter reporter = new UpdateReporter(reporterContext);
					String formatText = String.valueOf(format);
					reporter.reportUpdateWithCartridge(new AdvertiseFormat(formatText), productId, checker.parseTrailingVersion(productVersion), checker.parseLeadingVersion(productVersion));
				} else {
					Context reporterContext = CartridgeScannerImpl.this.context;
					if (reporterContext == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mContext");
						reporterContext = null;
					}
					UpdateReporter reporter = new UpdateReporter(reporterContext);
					String mFormat = String.valueOf(format);
					reporter.reportUpdate(new AdvertiseFormat(mFormat), productId, currentVersion);
				}

				Context prefsContext = CartridgeScannerImpl.this.context;
				if (prefsContext == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mContext");
					prefsContext = null;
				}
				DeveloperPreferences prefs = new DeveloperPreferences(prefsContext);
				// Force-update overrides the checker: DoUpdate is reported with the current
				// version, and checkCartridgeStatus is skipped.
				if (prefs.isForceUpdate()) {
					UpdateListener actual = CartridgeScannerImpl.this.listener;
					if (actual == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mListener");
						actual = null;
					}
					String macAddress = result.getBleDevice().getMacAddress();
					actual.onResult(productId, macAddress, currentVersion, UpdateState.DoUpdate);
					return Unit.INSTANCE;
				}
				// Normal path: the checker weighs the current against the bundled version, the
				// firmware type, isTarget and requireUpdateConsole, and its state is logged and
				// reported.
				UpdateState updateState = checker.checkCartridgeStatus(currentVersion, firmwareJson.getVersion(), firmwareJson.getType(), isTarget, requireUpdateConsole);
				Logger.info(updateState.toString());
				UpdateListener resultListener = CartridgeScannerImpl.this.listener;
				if (resultListener == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mListener");
					resultListener = null;
				}
				String macAddress = result.getBleDevice().getMacAddress();
				resultListener.onResult(productId, macAddress, currentVersion, updateState);
				return Unit.INSTANCE;
			}

	};
		// The scan is disposed before onError, so isScanning already returns false when the
		// listener runs.
		final Function1<Throwable, Unit> errorHandler = new Function1<Throwable, Unit>() {
			@Override
			public Unit invoke(Throwable e) {
				Disposable disposable = CartridgeScannerImpl.this.scanSubscription;
				if (disposable != null) {
					disposable.dispose();
				}

				Logger.error("error " + e);
				UpdateListener errorListener = CartridgeScannerImpl.this.listener;
				if (errorListener == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mListener");
					errorListener = null;
				}
				errorListener.onError(e);
				return Unit.INSTANCE;
			}
		};
		// Accepts a result when isSupportedDevice accepts the bytes from it.getScanRecord().getBytes().
		final Function1<ScanResult, Boolean> targetFilter = new Function1<ScanResult, Boolean>() {
			@Override
			public Boolean invoke(ScanResult it) {
				DfuManager updater = CartridgeScannerImpl.this.updater;
				if (updater == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
					updater = null;
				}
				// Runs only for results that passed the name filter, before any verdict logic.
				byte[] bytes = it.getScanRecord().getBytes();
				return updater.isSupportedDevice(bytes);
			}

		};
		// The name filter runs first, so targetFilter only sees results whose device has a name.
		final Function1 nameFilter = ScanFilter.INSTANCE;
		// The consumers below bridge the Function1 handlers to subscribe; the timeout fallback
		// only calls onScanTimeout and emits nothing to the subscriber, so no onResult or onError
		// follows a timeout.
		Consumer resultConsumer = o -> onScanResult(resultHandler, o);
		// Results pass the name filter, then the target filter, and only those reach
		// resultHandler. If none arrives within 15 seconds, onScanTimeout runs instead. The
		// returned value is stored so stopScan, isScanning and the handlers can reach it.
		this.scanSubscription = client.scanBleDevices((new ScanSettings.Builder()).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build())
				.filter(o -> matchesName(nameFilter, o))
				.filter(o -> matchesTarget(targetFilter, o))
				.timeout(15L, TimeUnit.SECONDS, observer -> onScanTimeout(this, observer))
				.subscribe(resultConsumer, o -> onScanError(errorHandler, o));
}

	/**
	 * True for every product id except one fixed value; Intrinsics.areEqual handles null, so a
	 * null id also returns true.
	 */
	public final boolean isSupportedProduct (String productId){
			return !Intrinsics.areEqual
			(productId, "31b69d3c1a");

	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased and checks nothing at runtime, so the original Throwable is
		// thrown unchanged; the declared return type lets callers write throw sneakyThrow(t),
		// which the compiler treats as ending the block.
		throw (T) thrown;
	}


	/**
	 * Keeps only results whose it.getBleDevice().getName() is non-null. One shared instance serves every scan.
	 */
	static final class ScanFilter extends Lambda<Boolean> implements Function1<ScanResult, Boolean> {
		public static final ScanFilter INSTANCE = new ScanFilter();

		ScanFilter() {
			// Kotlin's Lambda takes the function's arity; 1 matches the single ScanResult
			// argument.
			super(1);
		}

		public final Boolean hasName(ScanResult it) {
			return it.getBleDevice().getName() != null;
		}

		@Override
		public Boolean invoke(ScanResult it) {
			return this.hasName(it);
		}
	}

}
