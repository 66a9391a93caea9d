/*
 * Turns streamed XML into nested Android Bundles and hands each completed top-level element to
 * processElement. The outermost document element is skipped by counting depth, so each of its
 * direct children becomes a root bundle. The tag is stored under "@@name", attributes under "@"
 * plus their name, and child elements under their tag. processElement sends identity, reply,
 * request and subscribe elements to protected hooks that subclasses can override, and request and
 * subscribe unwrap their children; static helpers read values, find the first child, render a
 * bundle as XML text and parse numbers.
 */
package com.norlebex.drive.telematicservice.ibright;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.norlebex.drive.lib.helpers.DoubleHelper;

import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class IbrightXmlHandler extends DefaultHandler {
    /**
     * Counts open elements, including the outer one. The element opened at depth 0 gets no bundle,
     * so its children are each emitted on their own.
     */
    private int depth = 0;
    private final Stack<Bundle> bundleStack = new Stack<>();

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        // Post-increment means the check sees the old depth, so only the first element opened is
        // skipped.
        if (depth++ == 0) return;

        Bundle bundle = new Bundle();
        bundle.putString("@@name", qName);
        for (int i = 0; i < atts.getLength(); i++) {
            bundle.putString("@" + atts.getQName(i), atts.getValue(i));
        }
        // An empty stack means this element is a direct child of the skipped outer element, so it
        // becomes a new root rather than a child.
        if (bundleStack.size() > 0) {
            Bundle parent = bundleStack.peek();
            // Later siblings with the same tag get a numbered key so none is lost.
            String key = qName;
            // For example, three sibling item elements are stored under "item", "item#1" and
            // "item#2".
            for (int n = 1; parent.containsKey(key); n++) key = qName + "#" + n;
            parent.putBundle(key, bundle);
        }
        bundleStack.push(bundle);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (bundleStack.size() > 0) {
            Bundle element = bundleStack.pop();
            // When the stack empties, the popped bundle is a finished root holding all its
            // children, so it is dispatched then.
            if (bundleStack.size() == 0) {
                processElement(element);
            }
        }

        // Depth is lowered for the skipped outer element too, so it returns to 0 when the document
        // element closes.
        depth--;
        if (depth == 0) {
            Log.w("xml", "finished " + localName);
        }
    }

    /**
     * Text content is discarded; only attributes and nesting are kept.
     */
    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
    }

    /**
     * Warnings and errors are logged rather than thrown from these callbacks.
     */
    @Override
    public void warning(SAXParseException e) throws SAXException {
        Log.w("xml", "warning", e);
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        Log.e("xml", "error", e);
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        Log.e("xml", "fatalError", e);
    }

    protected void processElement(Bundle element) {
        String name = element.getString("@@name");
        if ("identity".equals(name))
            identityReceived(element);
        else if ("reply".equals(name))
            replyReceived(element);
        else if ("request".equals(name))
            requestReceived(element);
        else if ("subscribe".equals(name))
            subscribeReceived(element);
        else
            elementReceived(element);
    }

    protected void identityReceived(Bundle element) {
        Log.v("xml", "identity: " + element.getString("@name"));
    }

    protected void replyReceived(Bundle element) {
        Log.d("xml", "reply: " + element.getString("@id") + " " + bundleToXMLString(element));
    }

    protected void requestReceived(Bundle element) {
        Log.v("xml", "request: " + element.getString("@id"));
        // Every key without "@" holds a child bundle, so each child is dispatched as if it were a
        // root element.
        for (String key : element.keySet()) {
            if (!key.startsWith("@")) {
                processElement(element.getBundle(key));
            }
        }
    }

    protected void subscribeReceived(Bundle element) {
        for (String key : element.keySet()) {
            if (!key.startsWith("@")) {
                processElement(element.getBundle(key));
            }
        }
    }

    protected void elementReceived(Bundle element) {
        Log.v("xml", bundleToXMLString(element));
    }

    public static String getBundleValue(String key, Bundle bundle) {
        // Null when the key is absent or maps to null.
        return bundle.containsKey(key) && bundle.get(key) != null ? bundle.getString(key) : null;
    }

    /**
     * Returns the first key that does not start with "@", i.e. a child element, together with its
     * bundle; null when the element has no children.
     */
    public static Pair<String, Bundle> getFirstInnerBundle(Bundle bundle) {
        for (String key : bundle.keySet()) {
            if (!key.startsWith("@")) return new Pair<>(key, bundle.getBundle(key));
        }
        return null;
    }

    /**
     * Rebuilds a tag string: attributes from the "@" keys, then each child recursively. Text
     * content is not kept and values are written exactly as stored.
     */
    public static String bundleToXMLString(Bundle element) {
        StringBuilder s = new StringBuilder();
        String name = element.getString("@@name");
        s.append("<").append(name).append(" ");
        Set<String> keys = element.keySet();
        for (String key : keys) {
            // Both tests are needed because "@@name" also starts with "@" and would otherwise
            // appear as an attribute.
            if (!key.startsWith("@@") && key.startsWith("@")) {
                s.append(key.substring(1)).append("=\"").append(element.getString(key)).append("\" ");
            }
        }
        s.append(">");
        for (String key : keys) {
            if (!key.startsWith("@")) s.append(bundleToXMLString(element.getBundle(key)));
        }
        s.append("</").append(name).append(">");
        return s.toString();
    }

    /**
     * Null when the key is missing; otherwise the result of DoubleHelper.parseDouble.
     */
    public static Double getBundleDouble(String key, Bundle bundle) {
        String value = getBundleValue(key, bundle);
        return value != null ? DoubleHelper.parseDouble(value) : null;
    }

    /**
     * A value that fails to parse gives null instead of throwing, e.g. "12a" gives null and "42"
     * gives 42.
     */
    public static Long getBundleLong(String key, Bundle bundle) {
        String value = getBundleValue(key, bundle);
        Long result = null;
        try {
            if (value != null) result = Long.parseLong(value);
        } catch (Exception ignore) {
        }
        return result;
    }
}
