/*
 * Keeps developer-mode settings and history in the app's default SharedPreferences: boolean
 * switches, one stored advertise, and two growing lists of update records. Each list is kept as a
 * JSON array whose elements are themselves Moshi JSON strings. So each save reads the whole list
 * back, appends one record, rewrites the array and stores it with apply. Most switches and both
 * list saves take effect only when BuildFlavor.DEVELOP's value equals "production"; otherwise
 * those getters return false and those saves do nothing.
 */
package app.developer;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import kotlin.collections.CollectionsKt;

import app.core.BuildFlavor;

import io.toio.android.update.domain.model.ToioVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.json.MoshiHolder;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import kotlin.jvm.internal.Intrinsics;

public final class DeveloperPreferences implements DeveloperStorage {
    private SharedPreferences preferences;
    /**
     * Scratch buffer reused by saveUpdateInfo; between calls it still holds the last list written.
     */
    private final ArrayList<DeveloperUpdateInfo> pendingUpdateInfos;

    public DeveloperPreferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intrinsics.checkNotNullExpressionValue(defaultPreferences, "getDefaultSharedPreferences(...)");
        this.preferences = defaultPreferences;
        this.pendingUpdateInfos = new ArrayList<>();
    }

    @Override
    public void saveUpdateInfo(DeveloperUpdateInfo developerUpdateInfo) {
        Intrinsics.checkNotNullParameter(developerUpdateInfo, "updateInfo");
        if (Intrinsics.areEqual("production", BuildFlavor.DEVELOP.getValue())) {
            // Clearing first stops records from an earlier call being written twice; the buffer
            // then holds the stored records followed by the new one.
            this.pendingUpdateInfos.clear();
            ArrayList<DeveloperUpdateInfo> updateInfos = getUpdateInfos();
            if (updateInfos.size() > 0) {
                for (DeveloperUpdateInfo storedInfo : updateInfos) {
                    this.pendingUpdateInfos.add(storedInfo);
                }
            }
            this.pendingUpdateInfos.add(developerUpdateInfo);
            JSONArray jsonArray = new JSONArray();
            Iterator it = this.pendingUpdateInfos.iterator();
            int index = 0;
            while (it.hasNext()) {
                Object next = it.next();
                int nextIndex = index + 1;
                // index only goes negative after wrapping past Integer.MAX_VALUE, so for any real
                // list each record lands at the array position matching its order.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                DeveloperUpdateInfo updateInfo = (DeveloperUpdateInfo) next;
                try {
                    jsonArray.put(index, MoshiHolder.INSTANCE.getMoshi().adapter(DeveloperUpdateInfo.class).toJson(updateInfo));
                } catch (JSONException e) {
                    Logger.d(e);
                }
                index = nextIndex;
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following getUpdateInfos already sees the new list.
            this.preferences.edit().putString("dev_update_time_list", jsonArray.toString()).apply();
        }
    }

    public DeveloperModeAdvertise getDevAdvertise() {
        String string = this.preferences.getString("dev_advertise", "nodata");
        if (Intrinsics.areEqual(string, "nodata")) {
            // The "nodata" sentinel yields a placeholder: format and product id "-", toio version
            // 0.0.0, and cartridge version 0.0.0 through mask 8 with a null argument.
            return new DeveloperModeAdvertise(new AdvertiseFormat("-"), "-", new ToioVersion(0, 0, 0), (ToioVersion) null, 8, null);
        }
        Intrinsics.checkNotNull(string);
        // Malformed stored JSON escapes this method as Moshi's exception rather than falling back
        // to the placeholder.
        Object fromJson = parse(DeveloperModeAdvertise.class, string);
        Intrinsics.checkNotNull(fromJson);
        return (DeveloperModeAdvertise) fromJson;
    }

    public int getDebugBatteryLevel() {
        // Not gated by the flavor check: returns 100 when force_update is set, 10 otherwise.
        return this.preferences.getBoolean("force_update", false) ? 100 : 10;
    }

    public ArrayList<DeveloperUpdateResult> getUpdateResults() {
        JSONArray jsonArray;
        String json;
        String string = this.preferences.getString("dev_update_result_list", "no data");
        ArrayList<DeveloperUpdateResult> arrayList = new ArrayList<>();
        try {
            // The default "no data" is not a JSON array, so with nothing stored the constructor
            // throws JSONException, which is logged, and an empty list is returned.
            jsonArray = new JSONArray(string);
            int length = jsonArray.length();
            for (int index = 0; index < length; index++) {
                json = jsonArray.optString(index);
                // Only JSONException is caught here; an element Moshi cannot parse throws out of
                // the method instead of being skipped.
                Object fromJson = parse(DeveloperUpdateResult.class, json);
                Intrinsics.checkNotNull(fromJson);
                arrayList.add((DeveloperUpdateResult) fromJson);
            }
        } catch (JSONException e) {
            Logger.d(e);
        }
        return arrayList;
    }

    /**
     * Same layout and failure handling as getUpdateResults, under the key dev_update_time_list
     * that saveUpdateInfo writes.
     */
    public ArrayList<DeveloperUpdateInfo> getUpdateInfos() {
        JSONArray jsonArray;
        String json;
        String string = this.preferences.getString("dev_update_time_list", "no data");
        ArrayList<DeveloperUpdateInfo> arrayList = new ArrayList<>();
        try {
            jsonArray = new JSONArray(string);
            int length = jsonArray.length();
            for (int index = 0; index < length; index++) {
                json = jsonArray.optString(index);
                Object fromJson = parse(DeveloperUpdateInfo.class, json);
                Intrinsics.checkNotNull(fromJson);
                arrayList.add((DeveloperUpdateInfo) fromJson);
            }
        } catch (JSONException e) {
            Logger.d(e);
        }
        return arrayList;
    }

    public boolean isAgreed() {
        if (Intrinsics.areEqual("production", BuildFlavor.DEVELOP.getValue())) {
            return this.preferences.getBoolean("agree_flag", false);
        }
        return false;
    }

    public boolean isBatteryWarningEnabled() {
        // True when either cube_battery or force_update is set, but only when the flavor check
        // passes.
        return Intrinsics.areEqual("production", BuildFlavor.DEVELOP.getValue()) && (this.preferences.getBoolean("cube_battery", false) || this.preferences.getBoolean("force_update", false));
    }

    public boolean isCubeBatteryEnabled() {
        return Intrinsics.areEqual("production", BuildFlavor.DEVELOP.getValue()) && this.preferences.getBoolean("cube_battery", false);
    }

    public boolean isForceUpdate() {
        if (Intrinsics.areEqual("production", BuildFlavor.DEVELOP.getValue())) {
            return this.preferences.getBoolean("force_update", false);
        }
        return false;
    }

    public boolean isMockModeFailed() {
        // Unlike the other switches, the two mock-mode flags are read without the flavor check.
        return this.preferences.getBoolean("mock_mode_failed", false);
    }

    public boolean isMockModeSuccess() {
        return this.preferences.getBoolean("mock_mode_success", false);
    }

    public boolean isPhoneBatteryEnabled() {
        if (Intrinsics.areEqual("production", BuildFlavor.DEVELOP.getValue())) {
            return this.preferences.getBoolean("phone_battery", false);
        }
        return false;
    }

    public void saveAdvertise(DeveloperModeAdvertise developerModeAdvertise) {
        Intrinsics.checkNotNullParameter(developerModeAdvertise, "advertise");
        // Not gated by the flavor check and not merged: each call replaces the single stored
        // advertise that getDevAdvertise reads.
        this.preferences.edit().putString("dev_advertise", MoshiHolder.INSTANCE.getMoshi().adapter(DeveloperModeAdvertise.class).toJson(developerModeAdvertise)).apply();
    }

    public void saveUpdateResult(DeveloperUpdateResult developerUpdateResult) {
        Intrinsics.checkNotNullParameter(developerUpdateResult, "updateResult");
        if (Intrinsics.areEqual("production", BuildFlavor.DEVELOP.getValue())) {
            // Builds a fresh list from storage instead of using a shared buffer, then rewrites the
            // whole array with the new result last; nothing trims the list, so it grows by one per
            // call.
            ArrayList<DeveloperUpdateResult> updateResults = getUpdateResults();
            updateResults.add(developerUpdateResult);
            JSONArray jsonArray = new JSONArray();
            Iterator it = updateResults.iterator();
            int index = 0;
            while (it.hasNext()) {
                Object next = it.next();
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                DeveloperUpdateResult updateResult = (DeveloperUpdateResult) next;
                try {
                    jsonArray.put(index, MoshiHolder.INSTANCE.getMoshi().adapter(DeveloperUpdateResult.class).toJson(updateResult));
                } catch (JSONException e) {
                    Logger.d(e);
                }
                index = nextIndex;
            }
            this.preferences.edit().putString("dev_update_result_list", jsonArray.toString()).apply();
        }
    }

    /**
     * Moshi's IOException goes on to the caller unchecked, as the getters above describe.
     */
    private static <T> T parse(Class<T> type, String json) {
        try {
            return MoshiHolder.INSTANCE.getMoshi().adapter(type).fromJson(json);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
