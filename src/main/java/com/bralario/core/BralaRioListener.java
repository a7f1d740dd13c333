/*
 * Callbacks reporting a payment's outcome: success, failure with code and detail, a pending
 * status, or cancellation.
 */
package com.bralario.core;

public interface BralaRioListener {

    void onTransactionSuccess(String orderId);

    void onTransactionFailure(String errorCode, String errorDetail);

    void onTransactionPending(String orderId, String status);

    void onTransactionCancelled();
}
