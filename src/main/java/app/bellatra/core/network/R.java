package app.bellatra.core.network;

public final class R {
    private R() {
        // Resource constants only.
    }
}
