package net.obrarix.helper;

import android.util.Patterns;

/**
 * Checks the form of an email address before any request is made with it.
 */
public final class EmailValidator {

    public boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
