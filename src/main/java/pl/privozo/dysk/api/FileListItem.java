package pl.privozo.dysk.api;

import java.io.File;

import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;

/**
 * A row of a file list: the element, its public link and the state shown with it.
 */
public final class FileListItem {

    /** Full path of the element (its "name"). */
    public final String path;
    public final MngMetaInfElem elem;
    /** The element's public link, or null. */
    public final PublicLinkInfo link;
    /** The local file of a queued upload, whose row has no element yet; else null. */
    public final File file;
    private boolean canWrite = true;
    private boolean withinIncomingShare;
    private long downloadDone = -1;
    private long downloadTotal = -1;

    public FileListItem(MngMetaInfElem elem, PublicLinkInfo link) {
        this.elem = elem;
        this.link = link;
        this.path = elem.getStringProperty(MngMetaInfElem.PROPERTY_FULL_NAME);
        this.file = null;
    }

    /** A queued upload of file to the remote path. */
    public FileListItem(File file, String path) {
        this.elem = null;
        this.link = null;
        this.file = file;
        this.path = path;
    }

    /**
     * @return this item, with the folder's write access and incoming-share flag set
     */
    public FileListItem withPermissions(boolean canWrite, boolean withinIncomingShare) {
        this.canWrite = canWrite;
        this.withinIncomingShare = withinIncomingShare;
        return this;
    }

    public boolean canWrite() {
        return canWrite;
    }

    public boolean isWithinIncomingShare() {
        return withinIncomingShare;
    }

    /**
     * Progress of a download of this file; (-1, -1) when none runs.
     */
    public void setDownloadProgress(long done, long total) {
        downloadDone = done;
        downloadTotal = total;
    }

    public long getDownloadDone() {
        return downloadDone;
    }

    public long getDownloadTotal() {
        return downloadTotal;
    }
}
