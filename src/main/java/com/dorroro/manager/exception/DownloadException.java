/*
 * Base checked exception for download failures, carrying only a message.
 */
package com.dorroro.manager.exception;

/**
 * Base of the download exceptions. It extends Exception, not IOException, so DownloadTask's
 * earlier catch of IOException does not take it.
 */
public class DownloadException extends Exception {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the class shape
     * stays the same.
     */
    private static final long serialVersionUID = 1L;

    public DownloadException(String msg) {
        super(msg);
    }

}
