package com.elrario.sdk.session;

import android.text.TextUtils;

import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.json.SessionBroadcaster;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.CampaignEntry;
import com.elrario.sdk.parser.MatchProvider;
import com.elrario.sdk.session.ThreadManager.ManagedThread;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;

public final class SessionReader extends Thread implements ManagedThread {
    private static final byte[] stringTable = new byte[] {};
    private static int key = 0x19;
    private int state = 0;
    private ConnectionThread listener = null;
    private CampaignEntry config = null;
    private SessionType sessionType = null;
    private SessionStats handler = null;
    private boolean closed = false;

    public SessionReader(ConnectionThread listener, SessionType sessionType, SessionStats handler) {
        super(decodeString(-stringTable[0x1b], stringTable[0x74] - 1, -stringTable[0x5c]));
        this.listener = listener;
        this.config = listener.getConfig();
        this.sessionType = sessionType;
        this.handler = handler;
        Logger.infoIfEnabled(
                decodeString(-stringTable[0x1b], stringTable[0x74] - 1, -stringTable[0x5c]),
                describe() + decodeString(-stringTable[0x5c], key | 0x24, -stringTable[0x37])
        );
    }

    @Override
    public final void begin() {
        if (state == 0) {
            state = 1;
            start();
        }
    }


    @Override
    public final void run() {
        long messageSize;
        String response;

        DataInputStream byteInput = listener.getInput();

        try {
            while (state == 1) {
                messageSize = byteInput.readByte() & 0x0000000000000FF;
                messageSize = (messageSize << 8) + (byteInput.readByte() & 0x0000000000000FF);
                byte statusCode = byteInput.readByte();
                if(statusCode == 1) {
                    if(messageSize > 1) {
                        byte[] buf = new byte[(int)messageSize - 1];

                        byteInput.readFully(buf);

                        response = new String(buf);

                        Logger.infoIfEnabled(
                                decodeString(-stringTable[0x1b], stringTable[0x74] - 1, -stringTable[0x5c]),
                                response
                        );

                        if(config.flagged && config.code != null && !TextUtils.isEmpty(config.code)) {
                            SessionRequester requester = new SessionRequester();
                            response = requester.postParsedResponse(config, response, sessionType);
                        }
                    } else {
                        response = null;

                        Logger.infoIfEnabled(
                                decodeString(-stringTable[0x1b], stringTable[0x74] - 1, -stringTable[0x5c]),
                                describe() + decodeString(stringTable[0xb], stringTable[0xb] & 0x3d, stringTable[0x74] - 1)
                        );

                    }
                } else {
                    throw new Exception(decodeString(0x60, stringTable[0x5a], key));
                }
                if(response != null) {
                    if(config.enabled) {
                        handler.incrementMatchCount();
                        MatchProvider provider = new MatchProvider(response);
                        SessionBroadcaster.INSTANCE.dispatchMatch(sessionType, provider);

                        Logger.infoIfEnabled(
                                decodeString(-stringTable[0x1b], stringTable[0x74] - 1, -stringTable[0x5c]),
                                describe() + decodeString(stringTable[0x78], key | 0x24, stringTable[0x1a]) + response
                        );
                    }
                    if(config.flagged) {
                        handler.incrementAlertCount();
                    }
                }
            }
        } catch (SocketException e) {
            if(state == 1) {
                listener.fail(FailureType.NETWORK_ERROR);
            }
            listener.markEnded();
        } catch (IOException e) {
            if(state == 3) {
                listener.fail(FailureType.USER_CANCELLED);
            } else if(state == 1) {
                listener.fail(FailureType.NETWORK_ERROR);
                Logger.warn(
                        decodeString(-stringTable[0x1b], stringTable[0x74] - 1, -stringTable[0x5c]),
                        describe() + decodeString(stringTable[0x65], key | 0x24, key | 0x6)
                                + new StringWriter() {{e.printStackTrace(new PrintWriter(this));}}.toString()
                );
            }
        } catch (Exception e) {
            listener.fail(FailureType.SERVER_ERROR);
            Logger.warn(
                    decodeString(-stringTable[0x1b], stringTable[0x74] - 1, -stringTable[0x5c]),
                    describe() + decodeString(0x3a, 0x3d, key)
                            + new StringWriter() {{e.printStackTrace(new PrintWriter(this));}}.toString()
            );
        } finally {
            state = 2;
        }

    }


    private String describe() {
        String typeName = "";
        if (sessionType != null) {
            typeName = sessionType.name();
        }
        if (config != null) {
            return decodeString(stringTable[0x78], stringTable[0x18], stringTable[0x3b])
                    + config.title
                    + decodeString(stringTable[0x78], key | 0x24, stringTable[0x3b])
                    + typeName
                    + decodeString(stringTable[0x78], stringTable[0x3b], stringTable[0x3b]);
        } else {
            return decodeString((key | 0x60), stringTable[0x18], stringTable[0x18])
                    + typeName
                    + decodeString(stringTable[0x78], stringTable[0x3b], stringTable[0x3b]);
        }
    }

    @Override
    public final void terminate() {
        state = 2;
        listener.markEnded();
    }

    @Override
    public final void cancel() {
        state = 3;
    }

    @Override
    public final boolean isFinished() {
        return false;
    }

    // Rebuilds a string by accumulating deltas from the byte table
    private static String decodeString(int mode, int shift, int stringTableIndex) {
        int stringTableOffset = mode + 0x04;
        int outputLength = stringTableIndex + 1;
        byte[] tbl = stringTable;
        byte[] output = new byte[outputLength];
        int outputIndex = 0;
        int currentValue = (0x5d - shift);

        while (true) {
            stringTableOffset += 1;
            output[outputIndex] = (byte)currentValue;
            if (outputIndex == outputLength - 1) {
                break;
            }
            currentValue = currentValue + tbl[stringTableOffset];
            ++outputIndex;
        }

        return new String(output, 0).intern();
    }


}
