/*
 * Stand-in for the SenseTime finance liveness SDK (com.sensetime.library.finance), which no
 * package registry serves. Only the members that this library calls, written from their callers.
 */
package com.sensetime.library.finance.liveness;

public enum LivenessCode {
    OK,
    ERROR_LICENSE_INVALID
}
