package app.cartridge.update;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import g6.g0_2;
import g6.p0_2;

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

import q6.f_2;
import q6.g_2;

import app.update.rx.p_2;

import v6.c_2;

import x6.d_2;

/**
 * Classifies scanned cartridges by firmware state for the listener and starts or cancels updates
 * through DfuManager. Call init and setListener before startScan, or the handlers throw
 * UninitializedPropertyAccessException.
 */
public final class CartridgeScannerImpl implements CartridgeScanner  {
	private UpdateListener listener;
	private DfuManager updater;
	private c_2 scanner;
	private Context context;


/**
 * Unboxes the filter result; a null Boolean here would throw NullPointerException.
 */
private static final boolean matchesFilter$lambda$2(Function1 function, Object obj) {
		return (Boolean) function.invoke(obj);
}

private static final boolean matchesTarget$lambda$3(Function1 function, Object obj) {
		return (Boolean) function.invoke(obj);
}

/**
 * Timeout path: calls e() on the stored scan value, as stopScan does, then reports onTimeout. A
 * listener must already be set.
 */
private static final void onScanTimeout$lambda$0(CartridgeScannerImpl owner, p_2 it) {
		c_2 disposable = owner.scanner;
		if (disposable != null) {
			disposable.e();
		}

		UpdateListener listener = owner.listener;
		if (listener == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mListener");
			listener = null;
		}
		listener.onTimeout();
		Logger.error("error timeout scan cartridge");
}

private static final void onScanResult$lambda$4(Function1 function, Object obj) {
		function.invoke(obj);
}

private static final void onScanError$lambda$5(Function1 function, Object obj) {
		function.invoke(obj);
}

	@Override
	public void startUpdate (String mcAddress){
		Context context = this.context;
		// throwUninitializedPropertyAccessException always throws, so the null assignment below is
		// never reached. Calling this before init fails with UninitializedPropertyAccessException.
		if (context == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mContext");
			context = null;
		}
		p0_2 bleDevice = g0_2.a(context).b(mcAddress);
		DfuManager updater = this.updater;
		if (updater == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
			updater = null;
		}

		BluetoothDevice device = bleDevice.c();
		updater.startUpdate(device);
}

	@Override
	public void stopScan (){
		if (this.scanner != null) {
			c_2 disposable = this.scanner;
			if (disposable != null)
				disposable.e();
		}

	}

	/**
	 * True only while a scan value exists and its h() is false. Before the first startScan this
	 * returns false.
	 */
	@Override
	public boolean isIdle () {
		c_2 disposable = this.scanner;
		if (disposable != null) {
			if (!disposable.h()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void init (Context context){
		// The firmware file name comes from the application's firmware JSON and is opened from
		// assets, e.g. a name x.zip opens firmware/x.zip.
		try {
			String firmware = ToioApplication.Companion.getInstance().getFirmwareJson().getFirmware();

			// context is set before the asset is opened, so it stays set after a failed open while
			// updater stays null.
			this.context = context;
			InputStream stream = context.getAssets().open("firmware/" + firmware);
			this.context = context;
			this.updater = new DfuManager(context);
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
		updater.cancel();
	}

	@Override
	public void setListener (UpdateListener listner){
			this.listener = listner;

	}

	@Override
	public void release () {
		DfuManager updater = this.updater;
		if (updater == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
			updater = null;
		}
		updater.release();
	}

	@Override
	public void startScan () {
	Context context = this.context;
		if (context == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mContext");
			context = null;
		}

		g0_2 scanner = g0_2.a(context);
	// Every path ends in exactly one listener call, except a null scan record, which only logs.
	final Function1<f_2, Unit> resultHandler = new Function1<f_2, Unit>() {
			@Override
			public Unit invoke(f_2 result) {
				// Called first so it runs on every exit path below, including the early returns.
				c_2 disposable = CartridgeScannerImpl.this.scanner;
				if (disposable != null) {
					disposable.e();
				}

				if (result.b() == null) {
					Logger.warn("scanRecord is null");
					return Unit.INSTANCE;
				}
				FirmwareVersionChecker checker = new FirmwareVersionChecker();
				byte[] serviceData = result.b().c();
				// productId is parsed before validation, so rejected advertisements still report
				// it.
				String productId = (new MugAdvertParser()).parseProductId(serviceData);
				if (!checker.isValidAdvertisement(serviceData)) {
					UpdateListener productIdLow = CartridgeScannerImpl.this.listener;
					if (productIdLow == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mListener");
						productIdLow = null;
					}
					String macAddress = result.a().d();
					productIdLow.onResult(productId, macAddress, new ToioVersion(0, 0, 0), UpdateState.Error);
					return Unit.INSTANCE;
				}
				// Product version (4 bytes) and advertisement format version (1 byte)
				byte[] productVersion = ArraysKt.copyOfRange(serviceData, 40, 44);
				// These offsets need serviceData of at least 45 bytes. A shorter array makes
				// copyOfRange throw IndexOutOfBoundsException.
				byte format = ArraysKt.copyOfRange(serviceData, 44, 45)[0];
				DfuManager updater = CartridgeScannerImpl.this.updater;
				if (updater == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
					updater = null;
				}
				boolean isTarget = updater.isTarget(serviceData);
				Logger.debug("scan isTarget " + isTarget);
				// The digits are joined with no separator, so bytes 1,2,10,0 log as "12100". Bytes
				// above 127 print as negative values.
				Logger.debug("scan productVersion " + (int) productVersion[0] + (int) productVersion[1] + (int) productVersion[2] + (int) productVersion[3]);
				Logger.debug("scan format Version " + (int) format);
				Logger.debug("macaddress: " + result.a().d());
				if (!checker.isSupportedFormat(format)) {
					UpdateListener advertiseReporter = CartridgeScannerImpl.this.listener;
					if (advertiseReporter == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mListener");
						advertiseReporter = null;
					}
					String macAddress = result.a().d();
					advertiseReporter.onResult(productId, macAddress, new ToioVersion(0, 0, 0), UpdateState.Error);
					return Unit.INSTANCE;
				}
				FirmwareJson firmwareJson = ToioApplication.Companion.getInstance().getFirmwareJson();
				DfuManager consoleUpdater = CartridgeScannerImpl.this.updater;
				if (consoleUpdater == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
					consoleUpdater = null;
				}
				boolean requireUpdateConsole;
				// The console requirement is checked only for non-console devices when the
				// firmware type is not CONSOLE. Otherwise it is false.
				if (!consoleUpdater.isConsole(serviceData) && !Intrinsics.areEqual(firmwareJson.getType(), ToioType.CONSOLE.getToioType())) {
					ToioVersion consoleVersion = checker.toVersion(productVersion);
					RequirementJson requirement = firmwareJson.getRequirement();
					requireUpdateConsole = checker.requiresConsoleUpdate(consoleVersion, format, requirement.getVersion());
				} else {
					requireUpdateConsole = false;
				}
				Logger.info("requireConsoleUpdate: " + requireUpdateConsole);
				ToioVersion currentVersion = checker.getCurrentVersion(firmwareJson.getType(), productVersion, format);
				// The detailed report is used only for format 2 and for products other than the
				// one isSupportedProduct rejects. Everything else gets the summary report.
				if (isSupportedProduct(productId) && format == 2) {
					Context reporterContext = CartridgeScannerImpl.this.context;
					if (reporterContext == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mContext");
						reporterContext = null;
					}
					UpdateReporter reporter = new UpdateReporter(reporterContext);
					String formatText = String.valueOf(format);
					reporter.reportVersionDetail(new AdvertiseFormat(formatText), productId, checker.getVersionText(productVersion), checker.getRevisionText(productVersion));
				} else {
					Context reporterContext = CartridgeScannerImpl.this.context;
					if (reporterContext == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mContext");
						reporterContext = null;
					}
					UpdateReporter reporter = new UpdateReporter(reporterContext);
					String mFormat = String.valueOf(format);
					reporter.reportVersion(new AdvertiseFormat(mFormat), productId, currentVersion);
				}

				Context prefsContext = CartridgeScannerImpl.this.context;
				if (prefsContext == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mContext");
					prefsContext = null;
				}
				DeveloperPreferences prefs = new DeveloperPreferences(prefsContext);
				// Force-update overrides the checker: DoUpdate is reported with the current
				// version, and getUpdateState is skipped.
				if (prefs.isForceUpdateEnabled()) {
					UpdateListener actual = CartridgeScannerImpl.this.listener;
					if (actual == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mListener");
						actual = null;
					}
					String productIdLowV2 = result.a().d();
					actual.onResult(productId, productIdLowV2, currentVersion, UpdateState.DoUpdate);
					return Unit.INSTANCE;
				}
				UpdateState updateState = checker.getUpdateState(currentVersion, firmwareJson.getVersion(), firmwareJson.getType(), isTarget, requireUpdateConsole);
				Logger.info(updateState.toString());
				UpdateListener resultListener = CartridgeScannerImpl.this.listener;
				if (resultListener == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mListener");
					resultListener = null;
				}
				String macAddress = result.a().d();
				resultListener.onResult(productId, macAddress, currentVersion, updateState);
				return Unit.INSTANCE;
			}

	};
		// Error path: makes the same call on the stored scan value as the result path, then
		// reports onError.
		final Function1<Throwable, Unit> errorHandler = new Function1<Throwable, Unit>() {
			@Override
			public Unit invoke(Throwable e) {
				c_2 disposable = CartridgeScannerImpl.this.scanner;
				if (disposable != null) {
					disposable.e();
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
		// Accepts a result when isSupportedDevice accepts the bytes from it.b().c().
		final Function1<f_2, Boolean> targetFilter = new Function1<f_2, Boolean>() {
			@Override
			public Boolean invoke(f_2 it) {
				DfuManager updater = CartridgeScannerImpl.this.updater;
				if (updater == null) {
					Intrinsics.throwUninitializedPropertyAccessException("mCartridgeUpdater");
					updater = null;
				}
				byte[] bytes = it.b().c();
				return updater.isSupportedDevice(bytes);
			}

		};
		final Function1 nameFilter = ScanFilter.INSTANCE;
		d_2 resultConsumer = o -> onScanResult$lambda$4(resultHandler, o);
		// Results pass the name filter, then the target filter, and only those reach
		// resultHandler. If none arrives within 15 seconds, onScanTimeout runs instead. The
		// returned value is stored so stopScan, isIdle and the handlers can reach it.
		this.scanner = scanner.d((new g_2.b_2()).b(2).a())
				.I(o -> matchesFilter$lambda$2(nameFilter, o))
				.I(o -> matchesTarget$lambda$3(targetFilter, o))
				.A0(15L, TimeUnit.SECONDS, observer -> onScanTimeout$lambda$0(this, observer))
				.o0(resultConsumer, o -> onScanError$lambda$5(errorHandler, o));
}

	/**
	 * False only for that exact id. A null productId returns true, since areEqual handles null.
	 */
	public final boolean isSupportedProduct (String productId){
			return !Intrinsics.areEqual
			(productId, "31b69d3c1a");

	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so no ClassCastException occurs. T is inferred as RuntimeException
		// at the call site, so init can throw checked exceptions without declaring them.
		throw (T) thrown;
	}


	/**
	 * Keeps only results whose it.a().a() is non-null. One shared instance serves every scan.
	 */
	static final class ScanFilter extends Lambda<Boolean> implements Function1<f_2, Boolean> {
		public static final ScanFilter INSTANCE = new ScanFilter();

		ScanFilter() {
			super(1);
		}

		public final Boolean hasName(f_2 it) {
			return it.a().a() != null;
		}

		@Override
		public Boolean invoke(f_2 it) {
			return this.hasName(it);
		}
	}

}
