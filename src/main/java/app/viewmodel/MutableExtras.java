/*
 * CreationExtras whose entries can be added after construction, starting either from a copy of the
 * entries of given extras or from none.
 */
package app.viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableExtras extends CreationExtras {
 
	public MutableExtras() {
		this(null, 1, null);
	}
	
	public MutableExtras(CreationExtras initialExtras, int i, DefaultConstructorMarker marker) {
		// When bit 0 of i is set, the given extras are ignored and CreationExtras.Empty is used;
		// the no-arg constructor passes 1, so it starts empty.
		this((i & 1) != 0 ? CreationExtras.Empty.INSTANCE : initialExtras);
	}
	
	public MutableExtras(CreationExtras initialExtras) {
		Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
		this.getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
	}
	
	public final void put(CreationExtras.Key key, Object t) {
		Intrinsics.checkNotNullParameter(key, "key");
		this.getMap$lifecycle_viewmodel_release().put(key, t);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(CreationExtras.Key<T> key) {
		Intrinsics.checkNotNullParameter(key, "key");
		return (T) this.getMap$lifecycle_viewmodel_release().get(key);
	}
	
}
