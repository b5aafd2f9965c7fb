package com.elrario.sdk.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import com.elrario.sdk.log.Logger;

/**
 * fetch service info in background thread.
 */
public final class ServiceInfoFetcher extends Thread {

    private static final byte[] STRING_DATA = {};

    private static int keyOffset = 24;

    private Context context = null;

    private ServiceInfo info = null;

    public ServiceInfoFetcher(final Context c) {
        super(decode(-STRING_DATA[93], 97, 34));
        this.context = c;
    }

    public final ServiceInfo getInfo() {
        return this.info;
    }

    @Override
    public final void run() {
        this.info = null;
        try {
            this.info = this.queryService(this.context);
        } catch (Exception e) {
            Logger.warn(decode(38, 134, 34), decode(42, keyOffset | 0x41, -STRING_DATA[15]));
        }
    }

    private ServiceInfo queryService(final Context c) throws IOException, InterruptedException, RemoteException {

        /* quick check */
        try {
            c.getPackageManager()
                    .getPackageInfo(decode(-STRING_DATA[119], STRING_DATA[131] + 1, STRING_DATA[10]), 0);
        } catch (Exception e) {
            return null;
        }

        /* setup connection */
        final BinderConnection conn = new BinderConnection();
        final Intent intent = new Intent(decode(STRING_DATA[10], -STRING_DATA[15], STRING_DATA[10]));
        intent.setPackage(decode(STRING_DATA[0], STRING_DATA[10], STRING_DATA[10]));
        if (!c.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            throw new IOException(decode(-STRING_DATA[17], 106, keyOffset + 4));
        }
        try {

            /* fetch data */
            final RemoteProxy proxy = new RemoteProxy(conn.awaitBinder());
            return new ServiceInfo(proxy.getVersion(), proxy.queryFlag(true));
        } finally {

            /* unbind */
            c.unbindService(conn);
        }
    }

    /* decodes an obfuscated string from STRING_DATA */
    private static String decode(final int lengthKey, final int offsetKey, final int valueKey) {
        byte[] data = STRING_DATA;
        int length = 51 - lengthKey;
        byte[] out = new byte[length];
        int value = 99 - valueKey;
        int pos = offsetKey + 4;
        int count = 0;
        while (true) {
            int next = count + 1;
            out[count] = (byte) value;
            if (next == length) {
                return new String(out, 0).intern();
            }
            byte delta = data[pos];
            pos++;
            value = value - delta - 8;
            count = next;
        }
    }

    /**
     *  ServiceInfo holds the values returned by the service.
     */
    public static final class ServiceInfo {

        private static final byte[] TEXT_DATA = {};

        public final String token;

        public final boolean optedIn;

        ServiceInfo(final String mToken, final boolean mOptedIn) {
            this.token = mToken;
            this.optedIn = mOptedIn;
        }

        @Override
        public final String toString() {
            byte head = TEXT_DATA[8];
            byte tail = TEXT_DATA[23];
            return decodeText(head, head, tail).intern() + this.token
                    + decodeText(tail, tail, head).intern() + this.optedIn;
        }

        /* decodes an obfuscated string from TEXT_DATA */
        private static String decodeText(final int valueKey, final int offsetKey, final int lengthKey) {
            int length = 24 - lengthKey * 2;
            byte[] data = TEXT_DATA;
            byte[] out = new byte[length];
            int value = 65 - valueKey * 33;
            int pos = 27 - offsetKey * 23;
            int count = 0;
            while (true) {
                out[count] = (byte) value;
                if (++count == length) {
                    return new String(out, 0);
                }
                value = value - data[pos] + 11;
                pos++;
            }
        }
    }

    /**
     * client-side proxy of the remote service
     */
    static final class RemoteProxy implements IInterface {
        private static final byte[] DESCRIPTOR_DATA = {};

        private IBinder remote;

        public RemoteProxy(final IBinder binder) {
            this.remote = binder;
        }

        @Override
        public final IBinder asBinder() {
            return this.remote;
        }

        public final String getVersion() throws RemoteException {
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            try {
                final byte key = DESCRIPTOR_DATA[20];
                data.writeInterfaceToken(decodeDescriptor(key, key, key).intern());
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public final boolean queryFlag(final boolean sData) throws RemoteException {
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            try {
                final byte key = DESCRIPTOR_DATA[20];
                data.writeInterfaceToken(decodeDescriptor(key, key, key).intern());
                data.writeInt(1);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /* decodes an obfuscated string from DESCRIPTOR_DATA */
        private static String decodeDescriptor(final int offsetKey, final int valueKey, final int lengthKey) {
            byte[] source = DESCRIPTOR_DATA;
            int length = 68 - lengthKey * 2;
            byte[] out = new byte[length];
            int value = valueKey * 2 + 99;
            int pos = offsetKey * 4 + 4;
            int count = 0;
            while (true) {
                int next = count + 1;
                out[count] = (byte) value;
                if (next == length) {
                    return new String(out, 0);
                }
                value = value - source[pos] - 5;
                pos++;
                count = next;
            }
        }
    }

    /**
     * a ServiceConnection that hands over the bound binder
     */
    final class BinderConnection implements ServiceConnection {
        private boolean bound;
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private BinderConnection() {
            this.bound = false;
            this.binderQueue = new LinkedBlockingQueue<IBinder>(1);
        }

        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) { } /* can't do nothing */
        }

        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            // do nothing
        }

        public final IBinder awaitBinder() throws InterruptedException {
            if (this.bound) throw new IllegalStateException();
            this.bound = true;
            return this.binderQueue.take();
        }
    }
}
