package app.update.presenter;

import io.toio.android.update.domain.model.ToioType;

public interface UpdateListener {

    void onUpdateStarted(ToioType toioType);

    void onUpdateFinished(ToioType toioType);

}
