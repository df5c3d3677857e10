package app.core;

import android.app.Application;

import db.a_2;

import r9.l_2;

public final class AppInitializer {
    public static final AppInitializer INSTANCE = new AppInitializer();

    private AppInitializer() {
    }

    /**
     * Picks logging and g6.g0_2 setup by comparing fixed strings with BuildFlavor values. At most
     * one branch runs.
     */
    public final void initialize(Application application) {
        l_2.f(application, "application");
        // Both configured branches pass reconnectCount to c and e, and timeout 3 to b.
        int timeout = 3;
        int reconnectCount = 2;
        if (l_2.a("production", BuildFlavor.DEVELOP.getValue())) {
            a_2.g(new a_2.b_2());
            g6.g0_2.e(new g6.c0_2.a_2()
                    .c(reconnectCount)
                    .d(true)
                    .e(reconnectCount)
                    .b(timeout)
                    .a());
        } else if (l_2.a("production", BuildFlavor.MOCK.getValue())) {
            a_2.g(new a_2.b_2());
        } else if (l_2.a("release", BuildFlavor.DEBUG.getValue())) {
            a_2.g(new a_2.b_2());
            g6.g0_2.e(new g6.c0_2.a_2()
                    .c(reconnectCount)
                    .d(true)
                    .e(reconnectCount)
                    .b(timeout)
                    .a());
        } else if (l_2.a("release", BuildFlavor.RELEASE.getValue())) {
            // Sets only b, to Integer.MAX_VALUE. c, d and e are not called here.
            g6.g0_2.e(new g6.c0_2.a_2()
                    .b(Integer.MAX_VALUE)
                    .a());
        }
    }
}
