/*
 * Stand-in for Google Play services, another program on a phone that is not here: the two calls the
 * update lists make when location is off. Registered as Robolectric shadows in robolectric.properties.
 * - Availability: Play services count as available when their package is installed on the phone.
 * - LocationSettings: the settings check answers from the phone's own location setting, as the app's
 *   high-accuracy request needs it: the GPS provider on gives success; off gives RESOLUTION_REQUIRED
 *   with a resolution that opens the system's location settings.
 */
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class PlayServicesStandIn {
    /** The package that a phone with Play services has installed. */
    public static final String PACKAGE = "com.google.android.gms";

    private PlayServicesStandIn() {
    }

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            try {
                context.getPackageManager().getPackageInfo(PACKAGE, 0);
                return ConnectionResult.SUCCESS;
            } catch (PackageManager.NameNotFoundException e) {
                return ConnectionResult.SERVICE_MISSING;
            }
        }
    }

    @Implements(LocationServices.class)
    public static class LocationSettings {
        @Implementation
        protected static SettingsClient getSettingsClient(Activity activity) {
            return getSettingsClient((Context) activity);
        }

        @Implementation
        protected static SettingsClient getSettingsClient(Context context) {
            return new SettingsClient() {
                @Override
                public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
                    LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (location.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)));
                    }
                    PendingIntent settings = PendingIntent.getActivity(context, 0,
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                    return Tasks.forException(new ResolvableApiException(
                            new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "location is off", settings)));
                }

                @Override
                public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
                    return null;
                }
            };
        }
    }
}
