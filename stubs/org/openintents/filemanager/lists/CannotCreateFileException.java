// Stand-in for OI File Manager's checked exception: the target file can't be created.
package org.openintents.filemanager.lists;

public final class CannotCreateFileException extends Exception {

    CannotCreateFileException(final String message) {
        super(message);
    }
}
