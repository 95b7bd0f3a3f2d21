/*
 * Writes an image for the README's example: WIDTH x HEIGHT, its left half red and right half blue,
 * as PNG or JPEG by the file's extension; a JPEG gets an Exif orientation when one is given.
 * Usage: java examples/MakeImage.java OUT.png|OUT.jpg WIDTH HEIGHT [EXIF-ORIENTATION]
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public class MakeImage {
    public static void main(String[] args) throws Exception {
        int width = Integer.parseInt(args[1]), height = Integer.parseInt(args[2]);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        g.fillRect(width / 2, 0, width - width / 2, height);
        boolean jpeg = args[0].endsWith(".jpg");
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        ImageIO.write(image, jpeg ? "jpeg" : "png", encoded);
        byte[] bytes = encoded.toByteArray();
        try (OutputStream out = new FileOutputStream(args[0])) {
            if (!jpeg || args.length < 4) {
                out.write(bytes);
                return;
            }
            // After SOI: an APP1 segment whose big-endian TIFF block holds one IFD entry,
            // Orientation (0x0112), a SHORT.
            int orientation = Integer.parseInt(args[3]);
            out.write(bytes, 0, 2);
            out.write(new byte[] {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                    'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0,
                    0, 0, 0, 0});
            out.write(bytes, 2, bytes.length - 2);
        }
    }
}
