package listener;

import io.toio.android.update.domain.model.ToioType;

/**
 * Host of the firmware details screen: starts the update flow for the given type.
 */
public interface UpdateTargetListener {
    void onUpdateTarget(ToioType type);
}
