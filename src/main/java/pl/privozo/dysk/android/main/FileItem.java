package pl.privozo.dysk.android.main;

import java.io.Serializable;

import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;

/**
 * A selected file or folder: its path and what the bottom bar may do with it. Equal by path.
 */
public final class FileItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String path;
    public final boolean isDirectory;
    /** An incoming share still waiting for an answer: it can only be given up. */
    boolean restrictedToDelete;
    /** A declined incoming share: it can only be removed. */
    boolean limitedToDelete;
    /** An incoming share with no known state: it can only be removed. */
    boolean onlyDeletable;
    /** Inside a read-only incoming share: it can only be downloaded. */
    boolean downloadOnly;
    /** Inside an incoming share: no public link. */
    boolean blocksLink;
    /** An accepted incoming share: neither moved nor linked. */
    boolean blocksMoveAndLink;
    /** A folder shared with others: not moved. */
    boolean blocksMove;
    /** Already has a public link: no new one. */
    boolean blocksSingleLink;

    public FileItem(final String path, final boolean isFile) {
        this.path = path;
        this.isDirectory = !isFile;
    }

    FileItem(final FileListItem item) {
        this(item.path, !FileHelper.isDirectory(item));
        final MngMetaInfElem elem = item.elem;
        if (elem != null && elem.isIncomingShare()) {
            final Integer state = elem.getIntegerProperty(MngMetaInfElem.PROPERTY_INCOMING_SHARE_STATE);
            restrictedToDelete = state != null && state == MngMetaInfElem.SHARE_STATE_PENDING;
            limitedToDelete = state != null && state == MngMetaInfElem.SHARE_STATE_REJECTED;
            onlyDeletable = state == null;
            blocksMoveAndLink = true;
        }
        downloadOnly = item.isWithinIncomingShare() && !item.canWrite();
        blocksLink = item.isWithinIncomingShare();
        blocksMove = elem != null && elem.isOutgoingShare();
        blocksSingleLink = item.link != null;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof FileItem && path.equals(((FileItem) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
