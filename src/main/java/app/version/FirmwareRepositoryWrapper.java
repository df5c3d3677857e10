package app.version;

import data.FirmwareRepository;

import kotlin.jvm.internal.Intrinsics;

public final class FirmwareRepositoryWrapper {
    private final FirmwareRepository repository;

    /**
     * A null repository is rejected here, so the delegating calls never see null.
     */
    public FirmwareRepositoryWrapper(FirmwareRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.repository = repository;
    }

    public boolean isAvailable() {
        return repository.isAvailable();
    }

    public void clear() {
        repository.clear();
    }
}
