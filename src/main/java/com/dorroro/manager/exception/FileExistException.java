package com.dorroro.manager.exception;

/**
 * A DownloadException subtype whose constructor passes its message text straight upward.
 */
public class FileExistException extends DownloadException {

    private static final long serialVersionUID = 1L;

    public FileExistException(String e) {
        super(e);
    }

}
