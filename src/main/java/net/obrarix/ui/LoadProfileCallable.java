/*
 * Wraps a RingtoneClientApi so AuthActivity.loadProfile can run wherever a Callable is accepted.
 */
package net.obrarix.ui;

import java.util.concurrent.Callable;

import net.obrarix.client.RingtoneClientApi;

final class LoadProfileCallable implements Callable {
    private final RingtoneClientApi client;

    private LoadProfileCallable(RingtoneClientApi ringtoneClientApi) {
        this.client = ringtoneClientApi;
    }

    public static Callable create(RingtoneClientApi ringtoneClientApi) {
        return new LoadProfileCallable(ringtoneClientApi);
    }

    @Override
    public Object call() {
        return AuthActivity.loadProfile(this.client);
    }
}
