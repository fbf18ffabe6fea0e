/*
 * Mutable response base holding a transaction id, status code and status message, defaulting to
 * "", 0 and "".
 */
package com.linecorp.game.network.android.http.domain;

import com.google.common.base.MoreObjects;

public class ResBase {
    public String txid = "";
    public Long statusCode = 0L;
    public String statusMessage = "";

    /**
     * Builds the fallback response for a txid, with status code 99999 and message "internal
     * error", distinct from the default code 0.
     */
    public static ResBase error(String txid) {
        ResBase resBase = new ResBase();
        resBase.setTxid(txid);
        resBase.setStatusCode(99999L);
        resBase.setStatusMessage("internal error");
        return resBase;
    }

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public Long getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Long statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        // toStringHelper is given no fields, so the output is only the runtime class's simple
        // name, for example "ResBase{}".
        return MoreObjects.toStringHelper(ResBase.this).toString();
    }
}
