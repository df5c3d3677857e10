/*
 * Update lifecycle: init once, then start by device address or abort.
 */
package dfu;

import android.content.Context;

public interface DfuController {
    void init(Context context);

    void abort();

    void startUpdate(String bda);
}
