/*
 * Wraps a RingtoneClientApi so AuthActivity.verifySession can run wherever a Callable is accepted.
 */
package net.obrarix.ui;

import java.util.concurrent.Callable;

import net.obrarix.client.RingtoneClientApi;

final class VerifySessionCallable implements Callable {
    private final RingtoneClientApi client;

    private VerifySessionCallable(RingtoneClientApi ringtoneClientApi) {
        this.client = ringtoneClientApi;
    }

    public static Callable create(RingtoneClientApi ringtoneClientApi) {
        return new VerifySessionCallable(ringtoneClientApi);
    }

    @Override
    public Object call() {
        return AuthActivity.verifySession(this.client);
    }
}
