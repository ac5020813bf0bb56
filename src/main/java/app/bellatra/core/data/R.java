package app.bellatra.core.data;

public final class R {
    private R() {
        // Resource constants only.
    }
}
