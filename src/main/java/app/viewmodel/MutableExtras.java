package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableExtras extends Extras {
 
	public MutableExtras() {
		this((Extras)null, 1, (DefaultConstructorMarker) null);
	}
	
	public MutableExtras(Extras initialExtras, int i, DefaultConstructorMarker marker) {
		this((i & 1) != 0 ? Extras.Empty.INSTANCE : initialExtras);
	}
	
	public MutableExtras(Extras initialExtras) {
		Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
		this.getMap().putAll(initialExtras.getMap());
	}
	
	public final void put(Extras.Key key, Object t) {
		Intrinsics.checkNotNullParameter(key, "key");
		this.getMap().put(key, t);
	}
	
}
