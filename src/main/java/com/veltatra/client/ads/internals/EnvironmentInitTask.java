package com.veltatra.client.ads.internals;

/**
 * Lets the constructor hand loadUserAgent to HttpExecutor instead of running it inline.
 */
final class EnvironmentInitTask implements Runnable {

    private final AdConfig environment;

    public static Runnable create(AdConfig environment) {
        return new EnvironmentInitTask(environment);
    }

    private EnvironmentInitTask(AdConfig environment) {
        this.environment = environment;
    }

    @Override
    public void run() {
        this.environment.loadUserAgent();
    }
}
