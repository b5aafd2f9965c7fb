package net.obrarix.client;

/**
 * A failed content API call, carrying the message shown to the user.
 */
public class ClientException extends Exception {

    public ClientException(final String message) {
        super(message);
    }
}
