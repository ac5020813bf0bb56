package app.bellatra.feature.workout;

public final class R {
    private R() {
        // Resource constants only.
    }
}
