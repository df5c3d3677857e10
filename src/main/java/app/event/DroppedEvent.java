/*
 * Immutable record of why an event was dropped, plus its ttl. Instances are built through Builder,
 * which defaults to a zero ttl and REASON_UNKNOWN. Reason maps each value to a fixed protobuf enum
 * number through ProtoEnum.
 */
package app.event;

import com.google.firebase.encoders.proto.ProtoEnum;

public final class DroppedEvent {
    /**
     * getNumber() reports these fixed codes, not the ordinal, so keep codes stable when adding values.
     */
    public enum Reason implements ProtoEnum {
        /** Default value */
        REASON_UNKNOWN(0),
        MESSAGE_TOO_OLD(1),
        CACHE_FULL(2),
        PAYLOAD_TOO_BIG(3),
        MAX_RETRIES_REACHED(4),
        INVALID_PAYLOD(5),
        SERVER_ERROR(6);

        private final int code;

        Reason(int code) {
            this.code = code;
        }

        @Override
        public int getNumber() {
            return code;
        }
    }

    /**
     * Holds the builder defaults: ttl 0 and REASON_UNKNOWN.
     */
    private static final DroppedEvent DEFAULT =
            DroppedEvent.builder().build();

    private final long   ttl;
    private final Reason reason;

    public static final class Builder {
        private long    ttl = 0L;
        private Reason  reason = Reason.REASON_UNKNOWN;
        Builder() {
        }
        public DroppedEvent build() {
            return new DroppedEvent(ttl, reason);
        }

        public Builder setTtl(long ttl) {
            this.ttl = ttl;
            return this;
        }

        /**
         * No null check, so setReason(null) produces an event whose getReason returns null.
         */
        public Builder setReason(Reason reason) {
            this.reason = reason;
            return this;
        }
    }

    public static DroppedEvent.Builder builder() {
        return new DroppedEvent.Builder();
    }

    public long getTtl() {
        return ttl;
    }

    public Reason getReason() {
        return reason;
    }

    /**
     * Package-private, as is the Builder constructor, so code outside app.event can only create
     * instances through builder().
     */
    DroppedEvent(long ttl, Reason reason) {
        this.ttl = ttl;
        this.reason = reason;
    }
}
