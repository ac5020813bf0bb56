package app.bellatra.feature.progress;

public final class R {
    private R() {
        // Resource constants only.
    }
}
