package app.ble;

/**
 * Provider-backed factory. Every get() call resolves both providers afresh and builds a separate
 * DescriptorWriter.
 */
public final class DescriptorWriterFactory implements f1.c_2 {
    private final g1.a_2 writerProvider;

    private final g1.a_2 encoderProvider;

    public DescriptorWriterFactory(g1.a_2 writerProvider, g1.a_2 encoderProvider) {
        this.writerProvider = writerProvider;
        this.encoderProvider = encoderProvider;
    }

    public static DescriptorWriterFactory create(g1.a_2 writerProvider, g1.a_2 encoderProvider) {
        return new DescriptorWriterFactory(writerProvider, encoderProvider);
    }

    public static DescriptorWriter newDescriptorWriter(o6.d_2 adapterCore, m6.i_2 descriptorEncoder) {
        return new DescriptorWriter(adapterCore, descriptorEncoder);
    }

    @Override
    public DescriptorWriter get() {
        // The casts expect the first provider to yield o6.d_2 and the second m6.i_2.
        return newDescriptorWriter((o6.d_2)this.writerProvider.get(), (m6.i_2)this.encoderProvider.get());
    }
}
