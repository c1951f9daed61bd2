package com.dorroro.manager.exception;

/**
 * A DownloadException subtype whose constructor just hands the given message to DownloadException.
 */
public class PauseDownloadException extends DownloadException {

    private static final long serialVersionUID = 2L;

    public PauseDownloadException(String msg) {
        super(msg);
    }

}
