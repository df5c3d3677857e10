/*
 * Immutable record of one update attempt: date, target and time strings plus a success flag.
 * DeveloperPreferences keeps a list of these as JSON through DeveloperUpdateInfoAdapter, whose
 * property names match these fields.
 */
package app.developer;

import kotlin.jvm.internal.Intrinsics;

public final class DeveloperUpdateInfo {
    private final String date;
    private final boolean result;
    private final String target;
    private final String time;

    /**
     * The argument order is date, target, time, result, which differs from the field declaration
     * order.
     */
    public DeveloperUpdateInfo(String date, String target, String time, boolean result) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(time, "time");
        this.date = date;
        this.target = target;
        this.time = time;
        this.result = result;
    }

    public final String getDate() {
        return this.date;
    }

    public final boolean getResult() {
        return this.result;
    }

    public final String getTarget() {
        return this.target;
    }

    public final String getTime() {
        return this.time;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeveloperUpdateInfo)) {
            return false;
        }
        DeveloperUpdateInfo developerUpdateInfo = (DeveloperUpdateInfo) obj;
        if (!Intrinsics.areEqual(this.date, developerUpdateInfo.date)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.target, developerUpdateInfo.target)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.time, developerUpdateInfo.time)) {
            return false;
        }
        // The three strings go through Intrinsics.areEqual and the flag through ==; all four must
        // match.
        return this.result == developerUpdateInfo.result;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, folded with multiplier 31; the flag adds
        // Boolean.hashCode, which is 1231 for true and 1237 for false.
        return (((((this.date.hashCode() * 31) + this.target.hashCode()) * 31) + this.time.hashCode()) * 31) + Boolean.hashCode(this.result);
    }

    @Override
    public String toString() {
        String date = this.date;
        String target = this.target;
        String time = this.time;
        boolean result = this.result;
        return "DeveloperUpdateInfo(date=" + date + ", target=" + target + ", time=" + time + ", result=" + result + ")";
    }
}
