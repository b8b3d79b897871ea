// Part of the drive server stand-in (DriveServer): a file or folder of an account's tree.
package standin.server;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A file (content not null) or a folder (children; shares by e-mail with "r"/"rw"). */
final class DriveNode {

    String name;
    final byte[] content;
    final long timestamp = System.currentTimeMillis();
    final Map<String, DriveNode> children = new LinkedHashMap<String, DriveNode>();
    final Map<String, String> shares = new LinkedHashMap<String, String>();
    /** The account that shared this folder, set once it is shared. */
    DriveAccount owner;

    DriveNode(String name, byte[] content) {
        this.name = name;
        this.content = content;
    }

    boolean isDir() {
        return content == null;
    }

    void put(DriveNode child) {
        children.put(child.name, child);
    }

    long size() {
        long size = isDir() ? 0 : content.length;
        for (DriveNode child : children.values()) {
            size += child.size();
        }
        return size;
    }

    /** MD5 of a file's content; of a folder's path and time, which change when it moves. */
    String hash(String path) {
        return DriveServer.md5(isDir() ? (path + timestamp).getBytes(StandardCharsets.UTF_8) : content);
    }

    String mime() {
        String mime = URLConnection.guessContentTypeFromName(name);
        return mime == null ? "application/octet-stream" : mime;
    }

    DriveNode copy(String newName) {
        DriveNode copy = new DriveNode(newName, content);
        for (DriveNode child : children.values()) {
            copy.put(child.copy(child.name));
        }
        return copy;
    }
}
