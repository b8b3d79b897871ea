package pl.privozo.dysk.api.transfer;

/**
 * Progress of one transfer (download or upload).
 */
public interface TransferProgressListener {

    /** @param total byte count, or -1 when unknown */
    void onStart(long total);

    /** @param deltaCount bytes moved since the last call */
    void onProgress(long deltaCount);

    void onComplete();

    void onCancel();

    void onFailure();
}
