/*
 * Reads a nested list of file and directory elements from XML without recursion, using a
 * LinkedList of ListNode entries as a stack with its top at index 0. read pushes the root list,
 * then repeatedly takes the next "element" child of the top list. readElem fills that element from
 * its attributes and child nodes and, if it has an "elements" child, pushes a new entry for it, so
 * a nested list is drained before its parent list resumes. When a list has no more elements it is
 * popped and its members get their parent link set to the owning element. Writing is not
 * supported.
 */
package pl.privozo.dysk.api.data.common;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Converts XML list to java object using non-recursive algorithm.
 */
public class MngListConverter implements Converter<MngMetaInfElemList> {

    private final Serializer serializer;

    public MngListConverter(Serializer serializer) {
        this.serializer = serializer;
    }

    @Override
    public MngMetaInfElemList read(InputNode node) throws
        IOException, ClassNotFoundException, IllegalAccessException, InstantiationException,
        NoSuchMethodException, InvocationTargetException, ParseException, XMLStreamException,
        ConvertException, PersistenceException, XmlPullParserException, Exception {
        // Index 0 is always the list currently being read; entries are added and removed only
        // there.
        LinkedList<ListNode> listNodes = new LinkedList<ListNode>();
        MngMetaInfElemList children = null;
        ListNode root = this.readList(node, null);
        // Only the root list is returned; nested lists are reachable through each element's child
        // list.
        children = root.elemList;
        listNodes.add(0, root);

        while (!listNodes.isEmpty()) {
            ListNode listNode = listNodes.get(0);
            InputNode nextElem = listNode.listNode.getNext("element");

            if (nextElem != null) {
                MngMetaInfElem readElem = this.readElem(nextElem, listNodes);
                // The element goes into the list that was on top before readElem ran, because the
                // child list that readElem may have pushed is not the one held in listNode.
                listNode.elemList.getElements().add(readElem);
            } else {
                // The owner's elements were added after readElem called setChildElementList on the
                // then-empty list, so that call linked none of them and their parents must be set
                // here.
                listNodes.remove(0);

                if (listNode.owner != null) {
                    for (MngMetaInfElem elem : listNode.owner.getChildElementList().getElements()) {
                        elem.setParentElement(listNode.owner);
                    }
                }
            }
        }

        return children;
    }

    @Override
    public void write(OutputNode node, MngMetaInfElemList value) {
        throw new UnsupportedOperationException("Serialization not supported yet.");
    }

    private ListNode readList(InputNode node, MngMetaInfElem owner) throws IOException,
        XMLStreamException, XmlPullParserException, Exception {
        MngMetaInfElemList list = new MngMetaInfElemList();
        // size and totalCount must be present and numeric, or reading fails; count may be absent
        // and then is left unset.
        list.setSize(Long.parseLong(node.getAttribute("size").getValue()));

        InputNode count = node.getAttribute("count");

        if (count != null) {
            list.setCount(Integer.parseInt(count.getValue()));
        }

        list.setTotalCount(Integer.parseInt(node.getAttribute("totalCount").getValue()));
        return new ListNode(list, owner, node);
    }

    private MngMetaInfElem readElem(InputNode node, LinkedList<ListNode> listNodes) throws
        IOException, ClassNotFoundException, IllegalAccessException, InstantiationException,
        NoSuchMethodException, InvocationTargetException, ParseException, XMLStreamException,
        ConvertException, PersistenceException, XmlPullParserException, Exception {
        MngMetaInfElem elem = new MngMetaInfElem();

        // Every XML attribute becomes a string property under its own name.
        for (String attr : node.getAttributes()) {
            elem.setProperty(attr, node.getAttribute(attr).getValue());
        }

        InputNode owner = node.getNext("owner");

        if (owner != null) {
            // Only the owner node's "name" attribute is kept, stored under the "owner" key.
            elem.setProperty("owner", owner.getAttribute("name").getValue());
        }

        InputNode users = node.getNext("users");

        if (users != null) {
            String shareDirection = elem.getStringProperty("direction");
            ArrayList value = new ArrayList();
            InputNode user;
            // Uses the "direction" attribute copied above: "outgoing" reads each user as
            // UserPrivilegeState, any other value or none as UserInfo.
            Class userClass = "outgoing".equals(shareDirection) ?
                UserPrivilegeState.class : UserInfo.class;

            while ((user = users.getNext("user")) != null) {
                value.add(serializer.read(userClass, user));
            }

            elem.setProperty("users", value);
        }

        InputNode nextList = node.getNext("elements");

        if (nextList != null) {
            // The child list is pushed instead of read here, so read fills it on its next passes
            // before going back to this element's siblings.
            ListNode ln = this.readList(nextList, elem);
            listNodes.add(0, ln);
            elem.setChildElementList(ln.elemList);
        }

        return elem;
    }
}
