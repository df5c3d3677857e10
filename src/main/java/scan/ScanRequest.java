/*
 * Holds an Operation and an ObservableTransformer together, both set once by the constructor and
 * exposed as public final fields.
 */
package scan;

import com.polidea.rxandroidble2.internal.operations.Operation;

import io.reactivex.ObservableTransformer;

public class ScanRequest {
    public final Operation scanner;
    public final ObservableTransformer pipeline;

    public ScanRequest(Operation scanner, ObservableTransformer pipeline) {
        this.scanner = scanner;
        this.pipeline = pipeline;
    }
}
