package support.anim.view;

/**
 * Slides a view to the place a ViewTranslation gives, after a start delay (ms).
 */
public class TranslationAnimation {

    private static final long DURATION_MS = 250;

    private final long delayMs;
    private final ViewTranslation translation;

    public TranslationAnimation(long delayMs, ViewTranslation translation) {
        this.delayMs = delayMs;
        this.translation = translation;
    }

    public void start() {
        translation.view.animate().y(translation.targetY).setStartDelay(delayMs).setDuration(DURATION_MS).start();
    }
}
