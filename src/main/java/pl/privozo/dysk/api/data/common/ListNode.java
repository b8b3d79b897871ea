/*
 * Holds one list still being filled by MngListConverter: the list, the element that owns it (null
 * for the root list), and the XML node its entries are read from.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.stream.InputNode;

/**
 * Internal node object for MngListConverter.
 */
class ListNode {

    MngMetaInfElemList elemList;
    MngMetaInfElem owner;
    InputNode listNode;

    public ListNode(MngMetaInfElemList elemList, MngMetaInfElem owner, InputNode node) {
        this.elemList = elemList;
        this.owner = owner;
        this.listNode = node;
    }
}
