package com.dorroro.manager.exception;

/**
 * A DownloadException subtype whose constructor only forwards the message to its parent.
 */
public class NoMemoryException extends DownloadException {

    private static final long serialVersionUID = 2L;

    public NoMemoryException(String msg) {
        super(msg);
    }

}
