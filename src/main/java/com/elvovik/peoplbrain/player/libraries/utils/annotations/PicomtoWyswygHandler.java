/*
 * Rewrites an HTML fragment from a rich-text editor into a vocabulary of custom XML elements.
 * addBackgroundToPageText wraps the text in a doc root with parseFragment and lets
 * processChildNodes walk and change that one Document in place. It then serialises the Document
 * with an identity Transformer. The walk turns headings into a div holding an h1Picomto to
 * h6Picomto copy, ol into lo with numbered liol items, and ul items into liul. Coloured span, font
 * and fontColor elements get an inner bg element, and sized font elements are wrapped in fontSize.
 * Most rewrites build a new element from deep clones and swap it in with replaceChild, which keeps
 * the sibling indexes of the running loop valid.
 */
package com.elvovik.peoplbrain.player.libraries.utils.annotations;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PicomtoWyswygHandler {

    /**
     * Any exception, including one from a null fragment, prints its message and yields null, which
     * addBackgroundToPageText treats as text to hand back unchanged.
     */
    private static Document parseFragment(String fragment) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // The doc root lets several top-level siblings or bare text parse as one document.
            // Only the exact string "<br>" is made self-closing, so "a<br>b" becomes
            // "<doc>a<br/>b</doc>", while other spellings such as "<BR>" stay as they are.
            fragment = "<doc>" + fragment.replaceAll("<br>", "<br/>") + "</doc>";
            InputSource isSource = new InputSource();
            isSource.setCharacterStream(new StringReader(fragment));
            Document document = documentBuilder.parse(isSource);
            return document;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Needs a node whose getBackgroundAttribute is non-null. The node stays in place, but its
     * content becomes one bg child, e.g. <span style="background-color: red">x</span> turns into
     * <span style=..><bg style=..><span style=..>x</span></bg></span>, and the bg carries every
     * attribute of the span.
     */
    private static void wrapInBackground(Document document, Node node) {
        Node bgNode = document.createElement("bg");
        ((Element) bgNode).setAttribute(getBackgroundAttribute(node).getName(), getBackgroundAttribute(node).getValue());
        // The clone must be taken before removeChilds empties the node, and bg appended only
        // afterwards, or the copy would be empty or would contain bg itself.
        bgNode.appendChild(node.cloneNode(true));
        copyAttributes(node, bgNode);
        removeChilds(node);
        node.appendChild(bgNode);
    }

    /**
     * Replaces an li of an ol with a liol holding a span number prefix, deep copies of the li's
     * children and a trailing br; the li's own attributes are not carried over.
     */
    private static void wrapOrderedItem(Document document, Node node, int index) {
        Node doublePointNode;
        Node sonOfLiLol = document.createElement("liol");
        Node spanSonOfLiLol = document.createElement("span");
        // The ints are added before string concatenation, so a zero-based index of 2 gives "3.".
        spanSonOfLiLol.setTextContent(index + 1 + ".");
        sonOfLiLol.appendChild(spanSonOfLiLol);
        for (int sons = 0; sons < node.getChildNodes().getLength(); sons++)
            sonOfLiLol.appendChild(node.getChildNodes().item(sons).cloneNode(true));
        doublePointNode = document.createElement("br");
        sonOfLiLol.appendChild(doublePointNode);
        node.getParentNode().replaceChild(sonOfLiLol, node);
    }

    /**
     * liol counts too, because earlier items were already replaced by the time later ones are
     * reached; text nodes between items are skipped. For the third li after two converted items it
     * returns 2.
     */
    private static int countPreviousItems(Node node) {
        int count = 0;
        for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling())
            if ("li".equals(sibling.getNodeName()) || "liol".equals(sibling.getNodeName()))
                count++;
        return count;
    }

    /**
     * Runs after the li children were converted, so the new lo receives copies of liol items;
     * attributes of the ol are dropped.
     */
    private static void convertOrderedList(Document document, Node nodeParent, Node node) {
        Node sonOfLoLi;
        sonOfLoLi = document.createElement("lo");

        for (int sons = 0; sons < node.getChildNodes().getLength(); sons++)
            sonOfLoLi.appendChild(node.getChildNodes().item(sons).cloneNode(true));
        nodeParent.replaceChild(sonOfLoLi, node);
    }

    /**
     * Unlike ordered items, no number is added and the ul parent itself stays; only the li is
     * swapped for a liul with display:block and a trailing br.
     */
    private static void wrapUnorderedItem(Document document, Node nodeParent, Node node, int index) {
        Node doublePointNode;
        Node sonOfLiLul = document.createElement("liul");

        ((Element) sonOfLiLul).setAttribute("style", "display:block");

        for (int sons = 0; sons < node.getChildNodes().getLength(); sons++)
            sonOfLiLul.appendChild(node.getChildNodes().item(sons).cloneNode(true));
        doublePointNode = document.createElement("br");
        sonOfLiLul.appendChild(doublePointNode);
        nodeParent.replaceChild(sonOfLiLul, node);
    }

    /**
     * E.g. <h2 class="t">T</h2> with sufix h2Picomto becomes <div><h2Picomto
     * class="t">T</h2Picomto></div> in the same spot of the parent.
     */
    private static void wrapHeading(Document document, Node parentNode, Node headingNode, String sufix) {

        Node divSon = document.createElement("div");
        Node headingSon = document.createElement(sufix);

        copyAttributes(headingNode, headingSon);

        for (int sons = 0; sons < headingNode.getChildNodes().getLength(); sons++)
            headingSon.appendChild(headingNode.getChildNodes().item(sons).cloneNode(true));
        divSon.appendChild(headingSon);
        parentNode.replaceChild(divSon, headingNode);

    }

    /**
     * Depth-first walk over a live NodeList; each rewrite keeps the number of siblings, so index i
     * stays valid while nodes are swapped.
     */
    private static void processChildNodes(Document document, NodeList listaChild) {

        for (int i = 0; i < listaChild.getLength(); i++) {
            Node node = listaChild.item(i);
            if (node != null) {


                // Headings are wrapped before recursing, so the recursion descends into the new
                // div copies rather than the detached originals.
                if (hasHeadingChild(node)) {
                    wrapHeadings(document, node);
                }

                // Children are handled before the node itself, so an ol's li items become liol
                // while their parent is still named ol. The ol is turned into lo only afterwards.
                if (node.hasChildNodes())
                    processChildNodes(document, node.getChildNodes());


                // After a list rewrite the node is detached but keeps its old name ol or li, so
                // the background and font-size checks below never match it.
                if (node.getNodeName() != null && node.getNodeName().equals("ol")) {
                    convertOrderedList(document, node.getParentNode(), node);
                } else if (node.getNodeName() != null && node.getNodeName().equals("li") && node.getParentNode() != null && node.getParentNode().getNodeName().equals("ol")) {
                    // The number shown counts only the list items before this li.
                    wrapOrderedItem(document, node, countPreviousItems(node));
                } else if (node.getNodeName() != null && node.getNodeName().equals("li") && node.getParentNode() != null && node.getParentNode().getNodeName().equals("ul")) {
                    wrapUnorderedItem(document, node.getParentNode(), node, i);
                }


                // A font carrying both a background and a size first gets its bg child, then is
                // itself wrapped in fontSize.
                if (node.getNodeName() != null && (node.getNodeName().equals("fontColor") || node.getNodeName().equals("font") || node.getNodeName().equals("span"))) {
                    if (hasBackgroundStyle(node)) {
                        wrapInBackground(document, node);
                    }
                }

                if (hasFontSizeAttribute(node)) {
                    wrapWithFontSize(document, node);
                }
            }
        }
    }

    /**
     * Copies each attribute by name onto the target, overwriting any of the same name. The target
     * must be an Element or the cast fails, and a source without attributes, such as text, copies
     * nothing.
     */
    private static void copyAttributes(Node node, Node bgNode) {
        if (node.getAttributes() != null && node.getAttributes().getLength() > 0) {
            for (int i = 0; i < node.getAttributes().getLength(); i++) {
                Attr attr = (Attr) node.getAttributes().item(i);
                ((Element) bgNode).setAttribute(attr.getNodeName(), attr.getNodeValue());
            }

        }

    }

    /**
     * Looks at direct children only and matches the exact lowercase names h1 to h6.
     */
    private static boolean hasHeadingChild(Node node) {
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            Node nodeChild = node.getChildNodes().item(i);
            if (nodeChild != null && nodeChild.getNodeName() != null && (nodeChild.getNodeName().equals("h1") || nodeChild.getNodeName().equals("h2") || nodeChild.getNodeName().equals("h3") || nodeChild.getNodeName().equals("h4") || nodeChild.getNodeName().equals("h5") || nodeChild.getNodeName().equals("h6"))) {
                return true;
            }

        }
        return false;
    }

    /**
     * The output keeps the doc wrapper element. Text that cannot be parsed is returned as given;
     * any other exception gives null.
     */
    public static String addBackgroundToPageText(String text) {
        try {
            Document document = parseFragment(text);
            if (document == null) {
                // Text that is not well-formed XML is handed back unchanged.
                return text;
            }
            processChildNodes(document, document.getChildNodes());

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.getBuffer().toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * E.g. <font size="5" color="red">x</font> becomes <fontSize size="5" color="red"><font
     * color="red">x</font></fontSize>; size is removed only from the inner copy.
     */
    private static void wrapWithFontSize(Document document, Node fontNode) {

        Node fontSizeEle = document.createElement("fontSize");

        copyAttributes(fontNode, fontSizeEle);

        Node clone = fontNode.cloneNode(true);

        ((Element) clone).removeAttribute("size");

        fontSizeEle.appendChild(clone);

        if (fontNode.getParentNode() != null)
            fontNode.getParentNode().replaceChild(fontSizeEle, fontNode);
    }

    private static boolean hasBackgroundStyle(Node node) {
        return getBackgroundAttribute(node) != null ? true : false;
    }

    /**
     * Each heading child is swapped for its div wrapper at the same index, so the loop goes on
     * with the next original child; the continue skips non-heading children.
     */
    private static void wrapHeadings(Document document, Node node) {
        String htype;
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            Node nodeChild = node.getChildNodes().item(i);
            if (nodeChild != null && nodeChild.getNodeName() != null) {
                switch (nodeChild.getNodeName()) {
                    case "h1":
                        htype = "h1Picomto";
                        break;
                    case "h2":
                        htype = "h2Picomto";
                        break;
                    case "h3":
                        htype = "h3Picomto";
                        break;
                    case "h4":
                        htype = "h4Picomto";
                        break;
                    case "h5":
                        htype = "h5Picomto";
                        break;
                    case "h6":
                        htype = "h6Picomto";
                        break;
                    default:
                        continue;
                }
                wrapHeading(document, node, nodeChild, htype);
            }
        }

    }

    private static boolean hasFontSizeAttribute(Node node) {
        return getFontSizeAttribute(node) != null;
    }

    private static Attr getFontSizeAttribute(Node node) {
        if (node != null && node != null && node.getNodeName() != null && node.getNodeName().equals("font") && node.getAttributes() != null && node.getAttributes().getLength() > 0) {
            for (int i = 0; i < node.getAttributes().getLength(); i++) {
                Attr attr = (Attr) node.getAttributes().item(i);
                if (attr != null && attr.getNodeName() != null && attr.getNodeName().equals("size")) {
                    return attr;
                }
            }
        }
        return null;
    }

    /**
     * Plain substring checks on the style text: "color: red; background-color: yellow" matches,
     * while the exact forms "background-color: initial" and "background-color: rgb(255, 255, 255)"
     * are excluded. Other spellings of white, such as "#fff", still match.
     */
    private static Attr getBackgroundAttribute(Node node) {
        if (node != null && node.getAttributes() != null && node.getAttributes().getLength() > 0) {
            for (int i = 0; i < node.getAttributes().getLength(); i++) {
                Attr attr = (Attr) node.getAttributes().item(i);
                if (attr != null && attr.getNodeName() != null && attr.getNodeName().equals("style") && attr.getNodeValue() != null && attr.getNodeValue().contains("background-color") && !attr.getNodeValue().contains("background-color: initial") && !attr.getNodeValue().contains("background-color: rgb(255, 255, 255)")) {
                    return attr;
                }
            }
        }
        return null;
    }

    /**
     * Removes the first child until none is left, which avoids index shifts in the live child
     * list.
     */
    public static void removeChilds(Node node) {

        while (node.hasChildNodes()) {
            node.removeChild(node.getFirstChild());
        }

    }

}
