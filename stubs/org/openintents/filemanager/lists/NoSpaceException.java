// Stand-in for OI File Manager's checked exception: not enough free space for the file.
package org.openintents.filemanager.lists;

public final class NoSpaceException extends Exception {

    NoSpaceException(final String message) {
        super(message);
    }
}
