package rx.ops;

import g7.c_2;
import g7.j0_2;
import g7.k0_2;
import g7.m0_2;

import app.update.rx.k_2;

import x6.d_2;

import app.util.a_2;

public abstract class ObservableOps extends k_2 {
    /**
     * A k0_2 is rewrapped as j0_2 around its e() value. Any other instance is returned unchanged.
     */
    private ObservableOps toPlainObservable() {
        return this instanceof k0_2 ?
                p7.a_2.j(new j0_2(((k0_2) this).e())) : this;
    }

    public k_2 retry(int i) {
        return retryWith(i, a_2.d());
    }

    public k_2 retryWith(int i, d_2 connection) {
        // A count of zero or less subscribes to connection immediately and skips the c_2 wrapper.
        if (i <= 0) {
            subscribeTo(connection);
            return p7.a_2.j(this);
        } else {
            return p7.a_2.n(new c_2(this, i, connection));
        }
    }

    public abstract void subscribeTo(d_2 connection);

    public k_2 toSerialized() {
        return p7.a_2.n(new m0_2(toPlainObservable()));
    }
}
