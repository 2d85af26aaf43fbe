/*
 * Static, stateless helpers for the chat protocol. escape and unescape convert text to and from
 * the %XX / %uXXXX form; intToByteArray4 writes a frame length; decompress unpacks a frame
 * payload, inflating it only when it starts with a zlib header; byteArrayToString turns the bytes
 * into UTF-8 text.
 */
package com.zenlanor.meinvshow.chat;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Inflater;

/**
 * Helpers of the chat protocol: the text escaping the chat server uses (the same as JavaScript's
 * escape/unescape), the frame length and the payload bytes.
 */
public class ChatTools {

	/**
	 * Characters in this set are copied as they are; everything else, space included, is escaped.
	 */
	private static final String UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@*_+-./";

	/** %XX for characters below 256, %uXXXX above, the unreserved characters as they are. */
	public static String escape(String src) {
		if (src == null) {
			return "";
		}
		// A capacity of three chars per input char covers the %XX case; %uXXXX output simply grows
		// the builder.
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if (UNRESERVED.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%');
				// Pads to two hex digits, so a newline (0x0A) becomes %0A rather than %A; unescape
				// reads only two-digit escapes.
				if (c < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(c).toUpperCase());
			} else {
				// Four hex digits, zero-padded: 0x100 gives %u0100.
				sb.append("%u");
				String hex = Integer.toHexString(c).toUpperCase();
				for (int pad = hex.length(); pad < 4; pad++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/** Reverses escape; a "%" that starts no valid escape stays as it is. */
	public static String unescape(String src) {
		if (src == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (c == '%') {
				// For example, %u4E2D becomes one char, and i skips all six characters.
				if (i + 1 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
					sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				// Otherwise two hex digits are tried: %20 gives a space. %2G, or a % near the end
				// of the string, falls through and is copied as text.
				if (isHex(src, i + 1, 2)) {
					sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * True only when all count characters starting at from exist and are hex digits in either
	 * case; running past the end gives false, so callers need no bounds check of their own.
	 */
	private static boolean isHex(String s, int from, int count) {
		if (from + count > s.length()) {
			return false;
		}
		for (int i = from; i < from + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/** The frame length as the server reads it: 4 bytes, big-endian. */
	public static byte[] intToByteArray4(int value) {
		// For example, 258 gives {0, 0, 1, 2}; a negative value keeps its sign bits in the first
		// byte.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * The payload of a frame: zlib-compressed payloads are inflated, others are returned as they
	 * came.
	 */
	public static byte[] decompress(byte[] data, int offset, int length) {
		// The data is copied into a new array first, so the caller's buffer is left unchanged; a
		// negative length gives an empty slice.
		byte[] slice = new byte[Math.max(0, length)];
		System.arraycopy(data, offset, slice, 0, slice.length);
		// A zlib header starts with 0x78, and its first two bytes, read as a big-endian number,
		// are a multiple of 31: 0x78 0x9C is 30876 = 31 × 996. Anything else is returned as a
		// plain payload.
		if (slice.length < 2 || (slice[0] & 0xff) != 0x78 || (((slice[0] & 0xff) << 8) | (slice[1] & 0xff)) % 31 != 0) {
			return slice;
		}
		Inflater inflater = new Inflater();
		inflater.setInput(slice);
		ByteArrayOutputStream out = new ByteArrayOutputStream(slice.length * 2);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Stops when nothing was produced and the inflater wants more input or a
				// dictionary, so a truncated stream ends the loop with what was inflated so far
				// instead of looping forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			// Data that fails to inflate returns the raw slice, so a false header match still
			// yields the original bytes.
			return slice;
		} finally {
			// end releases the inflater's native resources on every path, including the early
			// break and the exception.
			inflater.end();
		}
		return out.toByteArray();
	}

	public static String byteArrayToString(byte[] data) {
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}
}
