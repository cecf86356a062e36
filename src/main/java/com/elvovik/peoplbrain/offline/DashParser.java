package com.elvovik.peoplbrain.offline;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a video's DASH manifest (PageElement.mpd) and picks the files to keep offline: one video
 * representation of the wanted container and quality, and one audio representation. The manifest
 * is saved in the offline cache under its own URL, reduced to these two representations whose
 * BaseURL points at the cached copies, so the player opens it unchanged when offline.
 */
public class DashParser {

    /**
     * The absolute URLs of the chosen video and audio files; the audio URL is null when the
     * manifest has no audio.
     */
    public static class DashItem {
        private final String videoUrl;
        private final String audioUrl;

        public DashItem(String videoUrl, String audioUrl) {
            this.videoUrl = videoUrl;
            this.audioUrl = audioUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getAudioUrl() {
            return audioUrl;
        }
    }

    /**
     * @param inputStream  the manifest
     * @param context      for the offline cache
     * @param url          where the manifest was read, base of its relative links
     * @param quality      "HD" takes the highest video, "SD" the highest below 720 lines
     * @param mimeRequired container wanted, "mp4" or "webm"; any container when none matches
     * @return the chosen files, or null when the manifest has no downloadable video
     */
    public DashItem parse(InputStream inputStream, Context context, URL url, String quality, String mimeRequired) throws IOException, TransformerException, SAXException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(inputStream);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        } finally {
            inputStream.close();
        }

        Element video = selectVideo(representations(document, "video", mimeRequired), quality);
        if (video == null) {
            return null;
        }
        Element audio = selectAudio(representations(document, "audio", mimeRequired));

        String videoUrl = resolveBaseUrl(video, url);
        String audioUrl = audio != null ? resolveBaseUrl(audio, url) : null;

        // Keep only the chosen representations, pointing at their cached files
        NodeList adaptationSets = document.getElementsByTagNameNS("*", "AdaptationSet");
        for (int i = adaptationSets.getLength() - 1; i >= 0; i--) {
            Element adaptationSet = (Element) adaptationSets.item(i);
            NodeList representations = adaptationSet.getElementsByTagNameNS("*", "Representation");
            for (int j = representations.getLength() - 1; j >= 0; j--) {
                Node representation = representations.item(j);
                if (representation != video && representation != audio) {
                    representation.getParentNode().removeChild(representation);
                }
            }
            if (adaptationSet.getElementsByTagNameNS("*", "Representation").getLength() == 0) {
                adaptationSet.getParentNode().removeChild(adaptationSet);
            }
        }
        setLocalBaseUrl(video, context, videoUrl);
        if (audio != null) {
            setLocalBaseUrl(audio, context, audioUrl);
        }

        File manifest = SyncOffline.getInstance().getCachedFile(context, url.toString());
        if (manifest != null) {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(manifest));
        }

        return new DashItem(videoUrl, audioUrl);
    }

    /**
     * Representations of one content type ("video" or "audio") that name a single file. Those in
     * the required container come first; the others are used only when none is.
     */
    private List<Element> representations(Document document, String contentType, String mimeRequired) {
        List<Element> matching = new ArrayList<>();
        List<Element> others = new ArrayList<>();
        NodeList representations = document.getElementsByTagNameNS("*", "Representation");
        for (int i = 0; i < representations.getLength(); i++) {
            Element representation = (Element) representations.item(i);
            String mimeType = attribute(representation, "mimeType");
            String type = attribute(representation, "contentType");
            boolean isType = (mimeType != null && mimeType.startsWith(contentType + "/")) || contentType.equals(type);
            if (isType && child(representation, "BaseURL") != null) {
                if (mimeType != null && mimeType.equals(contentType + "/" + mimeRequired)) {
                    matching.add(representation);
                } else {
                    others.add(representation);
                }
            }
        }
        return matching.isEmpty() ? others : matching;
    }

    private Element selectVideo(List<Element> representations, String quality) {
        Element best = null;
        Element lowest = null;
        for (Element representation : representations) {
            int height = number(attribute(representation, "height"));
            if (lowest == null || height < number(attribute(lowest, "height"))) {
                lowest = representation;
            }
            if (("HD".equals(quality) || height < 720) && (best == null || height > number(attribute(best, "height")))) {
                best = representation;
            }
        }
        return best != null ? best : lowest;
    }

    private Element selectAudio(List<Element> representations) {
        Element best = null;
        for (Element representation : representations) {
            if (best == null || number(attribute(representation, "bandwidth")) > number(attribute(best, "bandwidth"))) {
                best = representation;
            }
        }
        return best;
    }

    /**
     * A representation's attribute, else its adaptation set's.
     */
    private String attribute(Element representation, String name) {
        if (representation.hasAttribute(name)) {
            return representation.getAttribute(name);
        }
        Node parent = representation.getParentNode();
        if (parent instanceof Element && ((Element) parent).hasAttribute(name)) {
            return ((Element) parent).getAttribute(name);
        }
        return null;
    }

    private int number(String value) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Element child(Element element, String name) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * The BaseURLs from the MPD down to the representation, each relative to the one above, the
     * first relative to the manifest URL.
     */
    private String resolveBaseUrl(Element representation, URL url) throws IOException {
        List<Element> chain = new ArrayList<>();
        for (Node node = representation; node instanceof Element; node = node.getParentNode()) {
            chain.add(0, (Element) node);
        }
        URL resolved = url;
        for (Element element : chain) {
            Element baseUrl = child(element, "BaseURL");
            if (baseUrl != null) {
                resolved = new URL(resolved, baseUrl.getTextContent().trim());
            }
        }
        return resolved.toString();
    }

    private void setLocalBaseUrl(Element representation, Context context, String remoteUrl) {
        File file = SyncOffline.getInstance().getCachedFile(context, remoteUrl);
        if (file != null) {
            child(representation, "BaseURL").setTextContent("file://" + file.getAbsolutePath());
        }
    }
}
