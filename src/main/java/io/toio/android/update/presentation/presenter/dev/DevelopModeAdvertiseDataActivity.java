/*
 * Shows the developer-mode advertise data saved by DeveloperPreferences. onCreate reads one
 * DeveloperModeAdvertise and copies its format, product id and version into text views. When the
 * format value is "2", a second row with the cartridge version is filled and made visible. For any
 * other format, the version label is set to "version" and the cartridge row is hidden.
 */
package io.toio.android.update.presentation.presenter.dev;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.developer.DeveloperModeAdvertise;
import app.developer.DeveloperPreferences;

import io.toio.android.update.R;

import kotlin.jvm.internal.Intrinsics;

public final class DevelopModeAdvertiseDataActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_advertise_data);
        DeveloperPreferences developerPreferences = new DeveloperPreferences(this);
        DeveloperModeAdvertise developerAdvertise = developerPreferences.getDevAdvertise();

        TextView format = (TextView) findViewById(R.id.dev_adv_format);
        // The format is shown as its raw value, which is the same string tested against "2" below.
        format.setText(developerAdvertise.getAdvertiseFormat().getValue());
        TextView product = findViewById(R.id.dev_adv_productid);
        product.setText(developerAdvertise.getProductId());
        TextView toioversion = findViewById(R.id.dev_adv_version_value);
        toioversion.setText(developerAdvertise.getToioVersion().toDevVersionString());
        // Intrinsics.areEqual is a null-safe equality check, so a null format value takes the else
        // branch instead of throwing.
        if (Intrinsics.areEqual(developerAdvertise.getAdvertiseFormat().getValue(), "2")) {
            TextView cartridgeversion = findViewById(R.id.dev_adv_cartridge_version);
            cartridgeversion.setText("cartridge");
            TextView cartridgeversion2 = findViewById(R.id.dev_adv_cartridge_version_value);
            cartridgeversion2.setText(developerAdvertise.getCartridgeVersion().toDevVersionString());
            // Both cartridge views are made visible explicitly, so this branch does not depend on
            // their initial visibility in the layout.
            cartridgeversion.setVisibility(View.VISIBLE);
            cartridgeversion2.setVisibility(View.VISIBLE);
        } else {
            TextView toioversion2 = findViewById(R.id.dev_adv_version);
            toioversion2.setText("version");
            TextView cartridgeversion = findViewById(R.id.dev_adv_cartridge_version);
            // INVISIBLE keeps the hidden rows' space in the layout, unlike GONE, so the
            // surrounding views stay where they are.
            cartridgeversion.setVisibility(View.INVISIBLE);
            TextView cartridgeversion2 = findViewById(R.id.dev_adv_cartridge_version_value);
            cartridgeversion2.setVisibility(View.INVISIBLE);
        }

    }
}
