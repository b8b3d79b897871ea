package pl.privozo.dysk.api.transfer;

import java.io.OutputStream;

/**
 * Receives the files of a multi-file download. Paths are relative to the root folder.
 */
public interface TransferListener {

    /**
     * @return the stream to write the file to, or null to skip it
     */
    OutputStream openOutputStream(String relPath, long size);

    /** The file could not be written; the transfer goes on with the next one. */
    void onFileError(String relPath);

    /** The download held no files. */
    void onEmptyFolder();
}
