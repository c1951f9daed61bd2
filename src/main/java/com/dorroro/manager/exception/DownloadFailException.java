/*
 * Signals a failed download; the constructor only forwards its message to DownloadException.
 */
package com.dorroro.manager.exception;

public class DownloadFailException extends DownloadException {

    public DownloadFailException(String e) {
        super(e);
    }

}
