package pl.privozo.dysk.api.data.common;

/**
 * Share privileges; the name is the value of the "privileges" attribute.
 */
public enum UserPrivilegesType {
    r,
    rw
}
