package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for Minecraft's DrawContext: paints one frame into an image (fills, gradients, text in
 * a monospaced font, textures from the class path) and keeps each text it drew, with its position,
 * for the host to print. Glyphs of a font other than the default one are drawn as yellow squares
 * and listed as U+XXXX.
 */
public class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private static final Map<class_2960, BufferedImage> TEXTURES = new ConcurrentHashMap<>();

    /** A text drawn in this frame, with the colour of its first run. */
    public record Drawn(int x, int y, String text, int color) {}

    private final BufferedImage image;
    private final Graphics2D g;
    public final List<Drawn> texts = new ArrayList<>();

    private final int field_63846;
    private final int field_63847;
    private class_2583 field_63848;
    private Runnable field_60305;

    public class_332(int width, int height, int mouseX, int mouseY) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(FONT);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        field_63846 = mouseX;
        field_63847 = mouseY;
    }

    public BufferedImage image() {
        return image;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        g.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * The shadow flag is ignored; the game's drawText draws a drop shadow when it is true.
     */
    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        draw(renderer, class_2561.method_43470(text).method_30937(), x, y, color);
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        draw(renderer, text.method_30937(), x, y, color);
    }

    /**
     * No shadow is drawn, unlike the game's centered text method, which always draws one.
     */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_35719(renderer, text.method_30937(), centerX, y, color);
    }

    public void method_35719(class_327 renderer, class_5481 text, int centerX, int y, int color) {
        draw(renderer, text, centerX - renderer.width(text) / 2, y, color);
    }

    public void draw(class_327 renderer, class_5481 text, int x, int y, int color) {
        StringBuilder seen = new StringBuilder();
        int[] cx = {x};
        int[] firstColor = {color};
        text.accept((style, s) -> {
            int runColor = style.color != null ? 0xFF000000 | style.color : color;
            if (seen.length() == 0) firstColor[0] = runColor;
            s.codePoints().forEach(cp -> {
                if (style.font != null) {
                    method_25294(cx[0], y, cx[0] + 8, y + 8, 0xFFFFD23C);
                    seen.append(String.format("U+%04X", cp));
                    cx[0] += class_327.GLYPH_W;
                } else {
                    g.setColor(new Color(runColor, true));
                    g.drawString(Character.toString(cp), cx[0], y + 8);
                    seen.appendCodePoint(cp);
                    cx[0] += class_327.CHAR_W;
                }
            });
        });
        texts.add(new Drawn(x, y, seen.toString(), firstColor[0]));
    }

    /**
     * The pipeline argument is ignored; the game draws the texture through it.
     */
    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        BufferedImage tex = TEXTURES.computeIfAbsent(texture, class_332::load);
        float sx = tex.getWidth() / (float) textureWidth;
        float sy = tex.getHeight() / (float) textureHeight;
        g.drawImage(tex, x, y, x + width, y + height,
                (int) (u * sx), (int) (v * sy), (int) ((u + width) * sx), (int) ((v + height) * sy), null);
    }

    private static BufferedImage load(class_2960 id) {
        try (InputStream in = class_332.class.getClassLoader().getResourceAsStream("assets/" + id.namespace() + "/" + id.path())) {
            if (in == null) throw new IllegalStateException("Missing texture " + id);
            return ImageIO.read(in);
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable texture " + id, e);
        }
    }

    public int method_51421() {
        return image.getWidth();
    }

    public int method_51443() {
        return image.getHeight();
    }

    /** The stand-in has no blur; the screens' own dimming still shows. */
    public void method_71278() {
    }

    /** Host side: a tooltip for the text under the mouse, drawn at the end of the frame. */
    public void hoverTooltip(class_2583 style, String text) {
        field_63848 = style;
        field_60305 = () -> {
            int w = text.length() * class_327.CHAR_W + 6;
            method_25294(field_63846 + 8, field_63847 - 14, field_63846 + 8 + w, field_63847 - 1, 0xF0100010);
            method_51433(null, text, field_63846 + 11, field_63847 - 12, 0xFFFFFFFF, false);
        };
    }

    /** Draws what was deferred to the end of the frame: the hover tooltip. */
    public void method_73199() {
        if (field_63848 != null && field_60305 != null) {
            field_60305.run();
        }
        field_63848 = null;
        field_60305 = null;
    }
}
