package app.bellatra.core.database;

public final class R {
    private R() {
        // Resource constants only.
    }
}
