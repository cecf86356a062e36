package com.elvovik.picomto;

import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import stub.host.AndroidHost;
import stub.server.StubServer;

/**
 * The backend stand-in on the port the app's settings name, for each test: started before it; after
 * it the app's user signs out (the app keeps its session in singletons, so the next start begins
 * logged out), the host closes the screens left and the stand-in stops.
 */
public class BackendStandIn extends ExternalResource {

    private final AndroidHost host;
    private final TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    public BackendStandIn(AndroidHost host) {
        this.host = host;
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = StubServer.start(8089);
    }

    @Override
    protected void after() {
        PeoplbrainUserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        host.close();
        server.stop();
        folder.delete();
    }

    /** Starts the stand-in again on a copy of its seed and settings, as edit changes them. */
    public void restart(BiConsumer<ObjectNode, ObjectNode> edit) throws IOException {
        server.stop();
        server = start(8089, folder.newFolder(), edit);
    }

    /** Starts a stand-in on the port with a copy of its seed and settings, as edit changes them, in the data folder. */
    public static StubServer start(int port, File data, BiConsumer<ObjectNode, ObjectNode> edit) throws IOException {
        ObjectMapper json = new ObjectMapper();
        ObjectNode seed = (ObjectNode) json.readTree(new File("stubs/server/data/seed.json"));
        ObjectNode settings = (ObjectNode) json.readTree(new File("stubs/server/data/settings.json"));
        edit.accept(seed, settings);
        json.writeValue(new File(data, "seed.json"), seed);
        json.writeValue(new File(data, "settings.json"), settings);
        System.setProperty("stub.data", data.getPath());
        try {
            return StubServer.start(port);
        } finally {
            System.clearProperty("stub.data");
        }
    }

    /** Reads the QR code of the image served at the address, as a scanner does (zxing): a plain, upright code. */
    public static String qrCodeAt(String url) throws Exception {
        BufferedImage image = ImageIO.read(new URL(url));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    public List<ObjectNode> records(String list) {
        return server.records(list);
    }

    public void stop() {
        server.stop();
    }
}
