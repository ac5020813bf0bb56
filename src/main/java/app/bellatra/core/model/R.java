package app.bellatra.core.model;

public final class R {
    private R() {
        // Resource constants only.
    }
}
