/*
 * Shows the bundled firmware info JSON in a scrollable text view. readFirmwareInfo reads the asset
 * line by line, parses it and returns it re-indented, and onCreate puts that text in place.
 */
package io.toio.android.update.presentation.presenter.dev;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.toio.android.update.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class DevelopModeInformationActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_infomation);
        ((TextView) findViewById(R.id.dev_show_json_value)).setMovementMethod(ScrollingMovementMethod.getInstance());
        ((TextView) findViewById(R.id.dev_show_json_value)).setText(readFirmwareInfo());
    }

    /**
     * Joins the lines of json/firmware_info.json from the app assets and returns the parsed object
     * re-serialized with indentation. IOException and JSONException leave through sneakyThrow
     * unchanged, so callers get them without a throws clause.
     */
    public final String readFirmwareInfo() {
        try {
            String json = "";
            try (InputStream is = this.getAssets().open("json/firmware_info.json");
                 InputStreamReader in = new InputStreamReader(is);
                 BufferedReader br = new BufferedReader(in)) {

                String str = "";
                try {
                    while (str != null) {
                        // readLine returns null at the end of the stream, which ends the loop.
                        str = br.readLine();
                        if (str != null) {
                            // Line terminators are dropped during the join, which the parser
                            // tolerates because newlines in JSON only separate tokens.
                            json += str;
                        }
                    }
                } catch (java.lang.IllegalStateException e) {
                    Logger.logWarning(e.toString());
                }
            }

            // Throws JSONException if the joined text is not a single JSON object, for example
            // when it is empty or an array.
            JSONObject obj = new JSONObject(json);
            // toString(2) indents each nesting level by two spaces.
            String json2 = obj.toString(2);
            return json2;
        } catch (IOException | JSONException e) {
            // sneakyThrow always throws, and the throw keyword here only tells the compiler that
            // this path does not return.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
