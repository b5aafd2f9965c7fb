package com.elrario.sdk;

/**
 * Why a listening session ended without a result.
 */
public enum FailureType {
    NETWORK_ERROR,
    USER_CANCELLED,
    SERVER_ERROR
}
