package com.zenlanor.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * The show API stand-in's pictures (placeholders, not any real service's art): every picture path
 * that the stand-in hands out (gift icons and animations, anchor icons, room covers, activity
 * pictures, the user icon) answers with one solid shape in a dark colour taken from its path, so
 * that white text reads on it: a disc for an icon (a square PNG), else a filled rectangle.
 */
final class Pictures {
	private Pictures() {
	}

	static void register(StubServer s) {
		Store store = Store.get();
		for (JSONObject gift : store.gifts) {
			serve(s, gift.optString("giftIcon"), 48, 48);
			serve(s, gift.optString("gifAndroid"), 96, 96);
		}
		for (JSONObject anchor : store.anchors) {
			serve(s, anchor.optString("icon"), 96, 96);
			serve(s, anchor.optString("cover"), 160, 120);
		}
		for (JSONObject activity : store.activities) {
			serve(s, activity.optString("pic"), 320, 90);
		}
		serve(s, Store.USER_ICON, 96, 96);
	}

	/** Serves a placeholder image at a path of this server; other paths are left alone. */
	private static void serve(StubServer s, String path, int width, int height) {
		if (!path.startsWith("/")) {
			return;
		}
		String format = path.endsWith(".gif") ? "gif" : "png";
		s.on(path, call -> call.reply(200, "image/" + format, draw(format, width, height, path)));
	}

	private static byte[] draw(String format, int width, int height, String path) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(((path.hashCode() * 0x9E3779B9) >>> 24) / 255f, 0.6f, 0.5f));
		if ("png".equals(format) && width == height) {
			g.fillOval(2, 2, width - 4, height - 4);
		} else {
			g.fillRect(0, 0, width, height);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}
}
