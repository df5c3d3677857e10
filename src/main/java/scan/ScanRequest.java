package scan;

import m6.h_2;
import app.update.rx.o_2;

/**
 * Pairs a scanner with the pipeline its results go through. Both are fixed at construction.
 */
public class ScanRequest {
    public final h_2 scanner;
    public final o_2 pipeline;

    public ScanRequest(h_2 scanner, o_2 pipeline) {
        this.scanner = scanner;
        this.pipeline = pipeline;
    }
}
