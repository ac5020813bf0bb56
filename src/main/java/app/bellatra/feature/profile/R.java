package app.bellatra.feature.profile;

public final class R {
    private R() {
        // Resource constants only.
    }
}
