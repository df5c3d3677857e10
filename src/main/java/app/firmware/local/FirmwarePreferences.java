/*
 * Persists firmware state in the app's default SharedPreferences: a JSON snapshot of firmware
 * information, a JSON snapshot of update information, an initial-activation flag and per-firmware
 * checksum results. Checksum entries are keyed by product id, version and app version through
 * buildKey. The two JSON snapshots are serialized with different Moshi instances, so each getter
 * must keep using the same instance as its matching save method for round trips to work. Writes
 * use apply(), which updates memory at once and disk in the background.
 */
package app.firmware.local;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.toio.android.update.domain.model.FirmwareUpdateInfo;
import io.toio.android.update.domain.model.ToioVersion;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareJson;

import app.developer.DeveloperPreferences;
import app.json.MoshiHolder;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class FirmwarePreferences {
      private SharedPreferences preferences;
      private final String activationKey = "toio_initial_activation";
      private final String firmwareInfoKey = "toio firmware info pref";
      private final String updateInfoKey = "toio update firmware info pref";
      private final String checksumKey = "checksumResult";
      private final DeveloperPreferences deviceChecker;

   public FirmwarePreferences(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      Intrinsics.checkNotNullExpressionValue(defaultPreferences, "getDefaultSharedPreferences(...)");
      this.preferences = defaultPreferences;
      this.deviceChecker = new DeveloperPreferences(context);
   }

   /**
    * Example: productId "A1", a version whose toVersionString is "2.0.0" and appVersion "1.5" give
    * "A1_2.0.0_1.5". The checksum key then appends "checksumResult" directly, giving
    * "A1_2.0.0_1.5checksumResult".
    */
   private final String buildKey(String productId, ToioVersion version, String appVersion) {
      return productId + "_" + version.toVersionString() + "_" + appVersion;
   }

   /**
    * Defaults to false, so a combination never recorded is reported as not valid.
    */
   public final boolean isChecksumValid(String productId, ToioVersion version, String appVersion) {
      boolean defaultValue = false;

      Intrinsics.checkNotNullParameter(productId, "productId");
      Intrinsics.checkNotNullParameter(version, "version");
      Intrinsics.checkNotNullParameter(appVersion, "appVersion");
      return this.preferences.getBoolean(this.buildKey(productId, version, appVersion) + this.checksumKey, defaultValue);
   }

   public final FirmwareJson getFirmwareInfo() {
      try {
         // When nothing is saved, the string "no data" is handed to the adapter in place of JSON.
         String firmwareJson = this.preferences.getString(this.firmwareInfoKey, "no data");
         JsonAdapter jsonAdapter = (new Moshi.Builder()).add(SafeJsonAdapterFactory.INSTANCE).build().adapter(FirmwareJson.class);
         Intrinsics.checkNotNull(firmwareJson);
         return (FirmwareJson) jsonAdapter.fromJson(firmwareJson);
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   public final FirmwareUpdateInfo getUpdateInfo() {
      try {
         // When nothing is saved, "nodata" is handed to the adapter here. Reads go through the
         // shared MoshiHolder instance, matching saveUpdateInfo.
         String firmwareJson = this.preferences.getString(this.updateInfoKey, "nodata");
         Moshi moshi = MoshiHolder.INSTANCE.getMoshi();
         Logger.info(firmwareJson);
         JsonAdapter jsonAdapter = moshi.adapter(FirmwareUpdateInfo.class);
         Intrinsics.checkNotNull(firmwareJson);
         return (FirmwareUpdateInfo) jsonAdapter.fromJson(firmwareJson);
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Agreement recorded in DeveloperPreferences overrides the stored flag, and the method then
    * reports false.
    */
   public final boolean isInitialActivation() {
      if (this.deviceChecker.isAgreed()) {
         return false;
      } else {
         boolean defaultValue = false;
         return this.preferences.getBoolean(this.activationKey, defaultValue);
      }
   }

   public final void setChecksumResult(String productId, ToioVersion version, String appVersion, boolean result) {
      // Reading with a default of true means the new result is written whenever no entry exists.
      // Cases: stored true, any result is written; stored false with result false, false is
      // rewritten; stored false with result true, nothing is written.
      boolean defaultValue = true;

      Intrinsics.checkNotNullParameter(productId, "productId");
      Intrinsics.checkNotNullParameter(version, "version");
      Intrinsics.checkNotNullParameter(appVersion, "appVersion");
      boolean storedResult = this.preferences.getBoolean(this.buildKey(productId, version, appVersion) + this.checksumKey, defaultValue);
      // a stored failure is not overwritten by a later success
      if (storedResult || !result) {
         this.preferences.edit().putBoolean(this.buildKey(productId, version, appVersion) + this.checksumKey, result).apply();
      }
   }

   public final void saveFirmwareInfo(FirmwareJson firmwareInfo) {
      Intrinsics.checkNotNullParameter(firmwareInfo, "firmwareInfo");
      JsonAdapter jsonAdapter = (new Moshi.Builder()).add(SafeJsonAdapterFactory.INSTANCE).build().adapter(FirmwareJson.class);
      String firmwareJson = jsonAdapter.toJson(firmwareInfo);
      this.preferences.edit().putString(this.firmwareInfoKey, firmwareJson).apply();
   }

   /**
    * Only ever stores true; no method in this class clears the flag.
    */
   public final void setInitialActivation() {
      this.preferences.edit().putBoolean(activationKey, true).apply();
   }
   public final void saveUpdateInfo(FirmwareUpdateInfo firmwareInfo) {
      Intrinsics.checkNotNullParameter(firmwareInfo, "firmwareInfo");
      JsonAdapter jsonAdapter = MoshiHolder.INSTANCE.getMoshi().adapter(FirmwareUpdateInfo.class);
      String firmwareJson = jsonAdapter.toJson(firmwareInfo);
      // A failure while storing is logged, and the serialized JSON is still logged afterwards.
      try {
         this.preferences.edit().putString(this.updateInfoKey, firmwareJson).apply();
      } catch (Exception exception) {
         Logger.error(exception.toString());
      }
      String message = "firmwareJson: " + firmwareJson;
      Logger.info(message);
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
