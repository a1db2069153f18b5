package melnevex.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * stubs/server: the cover images of the server replacement's data set, drawn as a plain PNG (a GIF
 * when the name asks one) whose colour is computed from the item code.
 */
final class Images {

    private Images() {
    }

    static byte[] cover(String name) throws IOException {
        String code = name.replaceAll("\\.(png|gif)$", "");
        int hash = code.hashCode();
        Color color = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 60, 80);
        g.setColor(color.darker());
        g.fillRect(0, 60, 60, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, name.endsWith(".gif") ? "gif" : "png", out);
        return out.toByteArray();
    }
}
