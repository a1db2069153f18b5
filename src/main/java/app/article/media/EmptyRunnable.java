/*
 * A Runnable whose run does nothing, for places that need a task but have no work to do.
 */
package app.article.media;

public class EmptyRunnable implements Runnable {


    @Override
    public void run() {
        // do nothing
    }
}
