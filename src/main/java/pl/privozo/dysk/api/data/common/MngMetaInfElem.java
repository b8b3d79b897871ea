/*
 * Models a file or directory as a map of named Serializable properties plus an optional child list
 * and a parent link, forming a tree. Typed getters convert stored values when read, and the
 * predicates such as isDir or isIncomingShare compare properties against the key and value
 * constants. The nested converter builds one element from XML recursively: it copies attributes,
 * reads an optional owner, a users list and a nested "elements" list, and hands that list back to
 * the serializer. The equals, hashCode and toString methods all walk the same three parts: parent,
 * properties and children.
 */
package pl.privozo.dysk.api.data.common;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;
import org.xmlpull.v1.XmlPullParserException;

/**
 * File and dir representation.
 */
public class MngMetaInfElem implements ApiData {

    /**
     * Keys match the XML attribute names, since the converters copy each attribute verbatim under
     * its own name.
     */
    public static final String PROPERTY_FULL_NAME = "name";
    public static final String PROPERTY_DISPLAY_NAME = "displayName";
    public static final String PROPERTY_TIMESTAMP = "timestamp";
    public static final String PROPERTY_SIZE = "size";
    public static final String PROPERTY_MIME = "mime";
    public static final String PROPERTY_TYPE = "type";
    /**
     * Accepted values of the "type" property; isDir and isFile compare against them exactly.
     */
    public static final String TYPE_DIR = "dir";
    public static final String TYPE_FILE = "file";
    public static final String PROPERTY_VISIBILITY = "visibility";
    public static final String VISIBILITY_SHARED = "shared";
    public static final String VISIBILITY_PRIVATE = "private";
    public static final String PROPERTY_SHARE_DIRECTION = "direction";
    /**
     * The value "outgoing" also makes the converters read users as UserPrivilegeState instead of
     * UserInfo.
     */
    public static final String SHARE_DIRECTION_IN = "incoming";
    public static final String SHARE_DIRECTION_OUT = "outgoing";
    public static final String PROPERTY_PRIVILEGED_USERS = "users";
    /**
     * Tag of each child read from the users node.
     */
    private static final String PROPERTY_PRIVILEGED_USER = "user";
    /**
     * Attribute on the owner child node that holds the owner's name; it is not used as a property
     * key.
     */
    private static final String PROPERTY_INCOMING_SHARE_OWNER_NAME = "name";
    public static final String PROPERTY_INCOMING_SHARE_OWNER = "owner";
    public static final String PROPERTY_INCOMING_SHARE_STATE = "state";
    public static final String PROPERTY_INCOMING_SHARE_PRIVILEGES = "privileges";
    /**
     * Named integer codes for the share states.
     */
    public static final int SHARE_STATE_PENDING = 0;
    public static final int SHARE_STATE_ACCEPTED = 1;
    public static final int SHARE_STATE_REJECTED = 2;
    public static final String PROPERTY_LAST_OPERATION = "last_operation";
    private static final String PROPERTY_SUBELEMENTS = "elements";
    public static final String PROPERTY_DIRTY = "dirty";
    public static final String PROPERTY_COTENT_TYPE = "content";
    public static final String PROPERTY_HASH = "hash";
    /**
     * Null until a nested list is read; the volatile field makes a newly set list visible to other
     * threads.
     */
    private volatile MngMetaInfElemList childElements;
    /**
     * Null for a top-level element; set by setChildElementList or by MngListConverter when a list
     * is complete.
     */
    private MngMetaInfElem parentElement;
    /**
     * Values are mostly attribute strings, but "users" holds an ArrayList of user objects.
     */
    private final Map<String, Serializable> properties = new HashMap<String, Serializable>();

    public void setParentElement(MngMetaInfElem parentElement) {
        this.parentElement = parentElement;
    }

    /**
     * Set property value.
     */
    public void setProperty(String key, Serializable value) {
        // Replaces any earlier value for the key.
        this.properties.put(key, value);
    }

    /**
     * Links only the elements the list holds at this moment; elements added afterwards need
     * setParentElement called on them separately.
     */
    public void setChildElementList(MngMetaInfElemList childElements) {
        this.childElements = childElements;

        for (MngMetaInfElem elem : childElements.getElements()) {
            elem.setParentElement(this);
        }
    }

    public MngMetaInfElem getParentElem() {
        return parentElement;
    }

    public Object getProperty(String key) {
        return this.properties.get(key);
    }

    public String getStringProperty(String key) {
        Object obj = this.getProperty(key);
        return obj == null ? null : obj.toString();
    }

    public Integer getIntegerProperty(String key) {
        Object obj = this.getProperty(key);
        // Parses the value's string form, so "42" gives 42 and a non-numeric value throws
        // NumberFormatException.
        return obj == null ? null : Integer.parseInt(obj.toString());
    }

    public Long getLongProperty(String key) {
        Object obj = this.getProperty(key);
        return obj == null ? null : Long.parseLong(obj.toString());
    }

    public <T> T getProperty(String key, Class<T> cls) {
        Object obj = this.getProperty(key);
        // Throws ClassCastException when the stored value is not an instance of cls.
        return obj == null ? null : cls.cast(obj);
    }

    public MngMetaInfElemList getChildElementList() {
        return childElements;
    }

    public Set<String> getPropertyNames() {
        // Returns the map's live key view, so later property changes show through it.
        return this.properties.keySet();
    }

    public boolean isDir() {
        String val = getStringProperty(PROPERTY_TYPE);
        // Exact, case-sensitive match: "Dir" or a missing type gives false.
        return val != null && val.length() > 0 && val.equals(TYPE_DIR);
    }

    public boolean isFile() {
        String val = getStringProperty(PROPERTY_TYPE);
        return val != null && val.length() > 0 && val.equals(TYPE_FILE);
    }

    public boolean isShared() {
        String val = getStringProperty(PROPERTY_VISIBILITY);
        return val != null && val.length() > 0 && val.equals(VISIBILITY_SHARED);
    }

    /**
     * Is this object dirty?
     *
     * Determines whether object is in dirty state based on dirty flag.
     *
     * @return True if no dirty flag is set.
     */
    public boolean isDirty() {
        // Any Boolean under "dirty", true or false, makes this return false; a value of another
        // type throws ClassCastException.
        return getProperty(MngMetaInfElem.PROPERTY_DIRTY, Boolean.class) == null;
    }

    public boolean isIncomingShare() {
        // Needs both visibility "shared" and direction "incoming"; the direction alone is not
        // enough.
        return this.isShared() && SHARE_DIRECTION_IN.equals(getStringProperty(
            PROPERTY_SHARE_DIRECTION));
    }

    public boolean isOutgoingShare() {
        return this.isShared() && SHARE_DIRECTION_OUT.equals(
            getStringProperty(PROPERTY_SHARE_DIRECTION));
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if (o == null || this.getClass() != o.getClass()) {
            isEqual = false;
        } else {
            final MngMetaInfElem elem = (MngMetaInfElem) o;

            // Parent, property map and child list must all match, each compared first by reference
            // and then by equals; two null child lists count as equal.
            if ((this.parentElement == elem.parentElement || (this.parentElement != null
                && this.parentElement.equals(elem.parentElement)))
                && (this.properties == elem.properties || this.properties.equals(elem.properties))
                && (this.childElements == elem.childElements || this.childElements != null
                    && this.childElements.equals(elem.childElements))) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses the same three fields as equals, so equal elements give equal hashes.
        hash = 59 * hash + (this.parentElement != null ? this.parentElement.hashCode() : 0);
        hash = 59 * hash + this.properties.hashCode();
        hash = 59 * hash + (this.childElements != null ? this.childElements.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Each line separator inside a value is replaced with separator plus a space, so every
        // nesting level of children adds one space of indent.
        final String delim = System.getProperty("line.separator");
        buffer.append(this.getClass().getName()).append(" {").append(delim);

        for (String s : this.properties.keySet()) {
            buffer.append(" ").append(s).append("=").append(this.properties.get(s).toString().
                replaceAll(delim, delim.concat(" "))).append(delim);
        }

        if (this.childElements != null) {
            buffer.append(" elements: ").append(this.childElements.toString().replaceAll(delim,
                delim.concat(" "))).append(delim);
        }

        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Override state of this element with the one from an other MngMetaInfElem.
     *
     * This will destroy current state.
     *
     * @param elem Providing properties.
     */
    public void copyProperties(final MngMetaInfElem elem) {
        // Parent link and child list are kept; the map gets the other element's entries by
        // reference, so mutable values such as the users list become shared.
        properties.clear();
        properties.putAll(elem.properties);
    }

    /**
     * Converts XML to java object using recursive algorithm.
     */
    public static class MngMetaInfElemConverter implements Converter<MngMetaInfElem> {

        /**
         * Reads each user node and the nested "elements" list.
         */
        private final Serializer serializer;

        public MngMetaInfElemConverter(Serializer serializer) {
            this.serializer = serializer;
        }

        @Override
        public MngMetaInfElem read(InputNode node) throws IOException, ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException, ParseException, XMLStreamException, ConvertException,
            PersistenceException, XmlPullParserException, Exception {
            MngMetaInfElem elem = new MngMetaInfElem();

            for (String attr : node.getAttributes()) {
                elem.setProperty(attr, node.getAttribute(attr).getValue());
            }

            // Only the owner node's "name" attribute is kept, stored under the "owner" key.
            InputNode owner = node.getNext(PROPERTY_INCOMING_SHARE_OWNER);

            if (owner != null) {
                elem.setProperty(PROPERTY_INCOMING_SHARE_OWNER,
                    owner.getAttribute(PROPERTY_INCOMING_SHARE_OWNER_NAME).getValue());
            }

            InputNode users = node.getNext(PROPERTY_PRIVILEGED_USERS);

            if (users != null) {
                String shareDirection = elem.getStringProperty(MngMetaInfElem.PROPERTY_SHARE_DIRECTION);
                ArrayList value = new ArrayList();
                InputNode user;
                // The direction attribute copied above chooses the class, with the same rule as
                // MngListConverter: "outgoing" or otherwise.
                Class userClass = MngMetaInfElem.SHARE_DIRECTION_OUT.equals(shareDirection)
                    ? UserPrivilegeState.class : UserInfo.class;

                while ((user = users.getNext(PROPERTY_PRIVILEGED_USER)) != null) {
                    value.add(this.serializer.read(userClass, user));
                }

                elem.setProperty(PROPERTY_PRIVILEGED_USERS, value);
            }

            InputNode nextObject = node.getNext(PROPERTY_SUBELEMENTS);

            if (nextObject != null) {
                // The nested list is read by whatever converter the serializer uses for
                // MngMetaInfElemList; setChildElementList then links the elements it returns.
                elem.setChildElementList(this.serializer.read(MngMetaInfElemList.class, nextObject));
            }

            return elem;
        }

        @Override
        public void write(OutputNode node, MngMetaInfElem value) {
            throw new UnsupportedOperationException("Serialization not supported.");
        }
    }
}
