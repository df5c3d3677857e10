package app.coroutine;

import aa.p0_2;
import aa.y1_2;

import r9.g_2;

public abstract class ScopeBase extends y1_2 implements p0_2 {
    /**
     * The handler argument is ignored; this only delegates to the no-argument constructor.
     */
    public ScopeBase(g_2 exceptionHandler) {
        this();
    }

    private ScopeBase() {}
}
