/*
 * Wraps a ToioRepository kept for the object's lifetime, exposing only its availability check and
 * clear, both forwarded directly; the constructor rejects a null repository.
 */
package app.version;

import repository.ToioRepository;

import kotlin.jvm.internal.Intrinsics;

public final class FirmwareRepositoryWrapper {
    private final ToioRepository repository;

    public FirmwareRepositoryWrapper(ToioRepository repository) {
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
