// Stand-in for OI File Manager's checked exception (obfuscated f): the target file can't be created.
package org.openintents.filemanager.lists;

public final class f extends Exception {

    f(final String message) {
        super(message);
    }
}
