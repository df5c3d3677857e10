package app.ble;

/**
 * Provider-backed factory. Each get() builds a new ConnectionWriteTask from freshly resolved
 * adapter and packet values.
 */
public final class ConnectionWriteTaskFactory implements f1.c_2 {
    private final g1.a_2 adapterProvider;

    private final g1.a_2 packetProvider;

    public ConnectionWriteTaskFactory(g1.a_2 adapterProvider, g1.a_2 packetProvider) {
        this.adapterProvider = adapterProvider;
        this.packetProvider = packetProvider;
    }

    public static ConnectionWriteTaskFactory create(g1.a_2 adapterProvider, g1.a_2 packetProvider) {
        return new ConnectionWriteTaskFactory(adapterProvider, packetProvider);
    }

    public static ConnectionWriteTask newTask(o6.a_2 adapter, m6.f_2 packet) {
        return new ConnectionWriteTask(adapter, packet);
    }

    @Override
    public ConnectionWriteTask get() {
        // Provider order matters: the adapter comes first and the packet second.
        return newTask((o6.a_2)this.adapterProvider.get(), (m6.f_2)this.packetProvider.get());
    }
}
