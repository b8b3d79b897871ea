// Stand-in for OI File Manager's checked exception (obfuscated e): not enough free space for the file.
package org.openintents.filemanager.lists;

public final class e extends Exception {

    e(final String message) {
        super(message);
    }
}
