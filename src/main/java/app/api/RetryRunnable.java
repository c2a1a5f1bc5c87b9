package app.api;

/**
 * Starts the second startup request once the 2.5 s delay has passed.
 */
class RetryRunnable implements Runnable {
    final SplashCallback splashCallback;

    RetryRunnable(SplashCallback splashCallback) {
        this.splashCallback = splashCallback;
    }

    @Override
    public void run() {
        // Clears params and url before fetchSplash sets its own.
        splashCallback.server.params.clear();
        splashCallback.server.url = "";
        splashCallback.server.fetchSplash(splashCallback.retry, splashCallback.resultCallback);
    }
}
