/*
 * Turns parsed firmware JSON entries into FirmwareUpdateInfo objects and resolves product-ID
 * strings to localized names through Android string resources. toUpdateInfos handles each entry in
 * turn. It picks a device type and icon from the entry's type string, chooses an information text
 * by build flavor and system language, and gets the product name from getProductName.
 * getDisplayName puts two special cases in front of that same lookup. The mapper keeps no fields,
 * and the methods that take a Context use it only to read resources.
 */
package firmware;

import android.content.Context;

import io.toio.android.update.R;
import io.toio.android.update.domain.model.FirmwareUpdateInfo;
import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.ToioVersion;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.BuildFlavor;

import kotlin.jvm.internal.Intrinsics;

public final class FirmwareMapper {
    /**
     * Shared instance; the private constructor below prevents any other from being created.
     */
    public static final FirmwareMapper INSTANCE = new FirmwareMapper();

    private FirmwareMapper() {
        // do nothing
    }

    /**
     * Builds one FirmwareUpdateInfo per input entry, in input order, so an empty input list yields
     * an empty result.
     */
    public final List<FirmwareUpdateInfo> toUpdateInfos(Context context, List<FirmwareJson> firmwares) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(firmwares, "firmwares");
        List<FirmwareUpdateInfo> updateInfos = new ArrayList<>();
        for (FirmwareJson json : firmwares) {
            // Defaults for a type string that matches none of the cases below: the entry is
            // treated as CORE_CUBE with picture id 0 rather than the cube icon.
            ToioType type = ToioType.CORE_CUBE;
            int picId = 0;
            String str = json.getType();
            int res = R.drawable.ic_cube;

            // Dispatches on the string's hash code, and each case repeats an equals check, so a
            // different string sharing a hash code falls through with the defaults unchanged.
            switch (str.hashCode()) {
                case 230240139:
                    if (str.equals("cartridge")) {
                        type = ToioType.CARTRIDGE;
                        picId = R.drawable.ic_cartridge;
                    }
                    break;
                case 3064885:
                    // A cube entry keeps the CORE_CUBE default type and only receives the cube
                    // icon here.
                    if (str.equals("cube")) {
                        picId = res;
                    }
                    break;
                case 951510359:
                    if (str.equals("console")) {
                        type = ToioType.CONSOLE;
                        picId = R.drawable.ic_console;
                    }
                    break;
            }

            String information;
            // Each flavor's value is compared with "production". If CHINA matches, the zh_CN text
            // is used; otherwise, if DEVELOP matches, the ja text is used; otherwise the device
            // language decides between en and ja.
            BuildFlavor buildFlavor = BuildFlavor.DEVELOP;
            BuildFlavor buildFlavor2 = BuildFlavor.CHINA;
            if (Intrinsics.areEqual("production", buildFlavor2.getValue())) {
                information = json.getInformation().getZh_CN();
            } else if (Intrinsics.areEqual("production", buildFlavor.getValue())) {
                information = json.getInformation().getJa();
            } else {
                // Only an exact "en" language code selects English; any other code, such as "fr",
                // falls back to the ja text.
                if (Intrinsics.areEqual(getSystemLanguage(), "en")) {
                    information = json.getInformation().getEn();
                } else {
                    information = json.getInformation().getJa();
                }
            }
            int major = json.getVersion().getMajor();
            int minor = json.getVersion().getMinor();
            int patch = json.getVersion().getPatch();
            ToioVersion version = new ToioVersion(major, minor, patch);
            // The product-ID hash, not the type string, decides the product name, so an
            // unrecognized hash yields the unknown-cartridge string even for a cube or console
            // entry.
            String productName = getProductName(context, json.getProduct_id_hash());
            String date = json.getDate();
            // The same localized latest-version string is looked up again for every entry and
            // passed unchanged into each result.
            String existsLatest = context.getString(R.string.common_exists_latest);
            Intrinsics.checkNotNullExpressionValue(existsLatest, "getString(...)");
            // The product-ID hash is used twice: once to derive productName above, and again
            // passed raw as the last argument.
            updateInfos.add(new FirmwareUpdateInfo(picId, productName, date, version, existsLatest, type, json.getFirmware(), information, json.getThird_party_information(), json.getHash(), json.getProduct_id_hash()));
        }
        return updateInfos;
    }

    /**
     * Returns the default locale's language code, such as "en"; toUpdateInfos compares it with
     * "en" to choose the information text.
     */
    public final String getSystemLanguage() {
        String language = Locale.getDefault().getLanguage();
        Intrinsics.checkNotNullExpressionValue(language, "getLanguage(...)");
        return language;
    }

    /**
     * Lowercases the name, then maps "cube" and one listed product ID to dedicated display
     * strings; every other value is delegated to getProductName.
     */
    public final String getDisplayName(Context context, String name) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(name, "name");
        // Locale.ROOT keeps the lowercasing independent of the device locale, so "CUBE" and "Cube"
        // both match "cube".
        String lowerName = name.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
        if (Intrinsics.areEqual(lowerName, "cube")) {
            String cube = context.getString(R.string.common_display_cube);
            Intrinsics.checkNotNullExpressionValue(cube, "getString(...)");
            return cube;
        } else if (Intrinsics.areEqual(lowerName, "31b69d3c1a")) {
            String console = context.getString(R.string.common_display_console);
            Intrinsics.checkNotNullExpressionValue(console, "getString(...)");
            return console;
        } else {
            return getProductName(context, name);
        }
    }

    /**
     * Maps a product ID to its localized product-name resource, ignoring case; each listed ID has
     * its own resource, and anything else falls to the unknown-cartridge string.
     */
    public final String getProductName(Context context, String name) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(name, "name");
        String str = name.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(str, "toLowerCase(...)");
        // A string switch matches by equals, so only the lowercase conversion above lets
        // mixed-case IDs reach these cases.
        switch (str) {
            case "268d265cde":
                String product_268d265cde = context.getString(R.string.product_268d265cde);
                Intrinsics.checkNotNullExpressionValue(product_268d265cde, "getString(...)");
                return product_268d265cde;
            case "2befc7aa2b":
                String product_2befc7aa2b = context.getString(R.string.product_2befc7aa2b);
                Intrinsics.checkNotNullExpressionValue(product_2befc7aa2b, "getString(...)");
                return product_2befc7aa2b;
            case "31b69d3c1a":
                String product_31b69d3c1a = context.getString(R.string.product_31b69d3c1a);
                Intrinsics.checkNotNullExpressionValue(product_31b69d3c1a, "getString(...)");
                return product_31b69d3c1a;
            case "3fd5d55684":
                String product_3fd5d55684 = context.getString(R.string.product_3fd5d55684);
                Intrinsics.checkNotNullExpressionValue(product_3fd5d55684, "getString(...)");
                return product_3fd5d55684;
            case "42ae87a126":
                String product_42ae87a126 = context.getString(R.string.product_42ae87a126);
                Intrinsics.checkNotNullExpressionValue(product_42ae87a126, "getString(...)");
                return product_42ae87a126;
            case "452022c68d":
                String product_452022c68d = context.getString(R.string.product_452022c68d);
                Intrinsics.checkNotNullExpressionValue(product_452022c68d, "getString(...)");
                return product_452022c68d;
            case "6ec1bb84d7":
                String product_6ec1bb84d7 = context.getString(R.string.product_6ec1bb84d7);
                Intrinsics.checkNotNullExpressionValue(product_6ec1bb84d7, "getString(...)");
                return product_6ec1bb84d7;
            case "76cf547436":
                String product_76cf547436 = context.getString(R.string.product_76cf547436);
                Intrinsics.checkNotNullExpressionValue(product_76cf547436, "getString(...)");
                return product_76cf547436;
            case "8856b65ecf":
                String product_8856b65ecf = context.getString(R.string.product_8856b65ecf);
                Intrinsics.checkNotNullExpressionValue(product_8856b65ecf, "getString(...)");
                return product_8856b65ecf;
            case "a2b9640646":
                String product_a2b9640646 = context.getString(R.string.product_a2b9640646);
                Intrinsics.checkNotNullExpressionValue(product_a2b9640646, "getString(...)");
                return product_a2b9640646;
            case "b14af0872a":
                String product_b14af0872a = context.getString(R.string.product_b14af0872a);
                Intrinsics.checkNotNullExpressionValue(product_b14af0872a, "getString(...)");
                return product_b14af0872a;
            case "cbb53edf74":
                String product_cbb53edf74 = context.getString(R.string.product_cbb53edf74);
                Intrinsics.checkNotNullExpressionValue(product_cbb53edf74, "getString(...)");
                return product_cbb53edf74;
            case "ce862f4ed0":
                String product_ce862f4ed0 = context.getString(R.string.product_ce862f4ed0);
                Intrinsics.checkNotNullExpressionValue(product_ce862f4ed0, "getString(...)");
                return product_ce862f4ed0;
            case "cube":
                String product_cube = context.getString(R.string.product_cube);
                Intrinsics.checkNotNullExpressionValue(product_cube, "getString(...)");
                return product_cube;
            case "d75509ae0d":
                String product_d75509ae0d = context.getString(R.string.product_d75509ae0d);
                Intrinsics.checkNotNullExpressionValue(product_d75509ae0d, "getString(...)");
                return product_d75509ae0d;
            // Any ID not listed above, for example "abc", resolves to the unknown-cartridge name
            // instead of failing.
            default:
                String product_unknown_cartridge = context.getString(R.string.product_unknown_cartridge);
                Intrinsics.checkNotNullExpressionValue(product_unknown_cartridge, "getString(...)");
                return product_unknown_cartridge;
        }
    }
}
