/*
 * Passport helpers: an MD5 hex digest, an empty-text check, a mobile number pattern and a lookup
 * of the device's first IPv4 address.
 */
package com.zenlanor.platformsdk.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;

public class Utils {

	/**
	 * 32位小写md5
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from sign-extending, so each byte gives
				// exactly two hex digits, 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 手机号格式校验
	 */
	public static boolean isMobileNO(String mobile) {
		// Eleven digits, starting with 1 then 3 to 9: "13812345678" matches, while "12812345678"
		// and "1381234567" do not.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 本机第一个非回环的IPv4地址
	 */
	public static String getLocalIPV4() throws SocketException {
		Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
		while (nis != null && nis.hasMoreElements()) {
			Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
			while (addrs.hasMoreElements()) {
				InetAddress addr = addrs.nextElement();
				// A four-byte raw address is IPv4; null is returned when no interface has one.
				if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
					return addr.getHostAddress();
				}
			}
		}
		return null;
	}
}
