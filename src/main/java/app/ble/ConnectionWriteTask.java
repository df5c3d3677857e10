package app.ble;

class ConnectionWriteTask implements k6.m_2 {
    private final o6.a_2 adapter;

    private final m6.f_2 packet;

    ConnectionWriteTask(o6.a_2 adapter, m6.f_2 packet) {
        this.adapter = adapter;
        this.packet = packet;
    }

    @Override
    public void a() {
        // Subscribes at once and keeps no handle, so c() has nothing to stop.
        this.adapter.b(this.packet).o0(z6.a_2.d(), z6.a_2.d());
    }

    @Override
    public void c() {
    }
}
