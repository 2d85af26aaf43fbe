/*
 * Classifies the CPU from the os.arch property and the text of /proc/cpuinfo, then maps that to a
 * stream quality level. getSupportQuality builds on ifIntelCPU and ifSupportNeon, and every
 * cpuinfo check reads the one cached copy.
 */
package com.telnovel.game.media;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU facts the player needs before any native library is loaded, so this is plain Java: the
 * architecture from the "os.arch" property and the lines of /proc/cpuinfo, read once.
 */
public class CYouInfos
{
	/**
	 * Null until the first getCpuInfo call. After that it is the lower-cased text, which is "" if
	 * the read failed, so a failed read is never retried.
	 */
	private static String sCpuInfo = null;

	/**
	 * The whole of /proc/cpuinfo in lower case, or "" where it cannot be read.
	 */
	private static synchronized String getCpuInfo()
	{
		if (sCpuInfo == null)
		{
			StringBuilder sb = new StringBuilder();
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
				String line;
				while ((line = reader.readLine()) != null)
				{
					sb.append(line).append('\n');
				}
				reader.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// Lower-casing once lets every check match lower-case flags, e.g. "GenuineIntel"
			// matches "genuineintel".
			sCpuInfo = sb.toString().toLowerCase();
		}
		return sCpuInfo;
	}

	private static String getArch()
	{
		String arch = System.getProperty("os.arch");
		return arch == null ? "" : arch.toLowerCase();
	}

	// 64位ARM都带NEON和VFP
	private static boolean isArm64()
	{
		return getArch().contains("aarch64") || getArch().contains("arm64");
	}

	public static boolean ifIntelCPU()
	{
		String arch = getArch();
		// Either the architecture name or the cpuinfo vendor string is enough, so an x86 runtime
		// reporting an unusual arch is still caught.
		return arch.contains("x86") || arch.contains("i686") || arch.contains("amd64") || getCpuInfo().contains("genuineintel");
	}

	public static boolean ifSupportNeon()
	{
		// The leading space matches the flag as a word in the features list, e.g. "features : half
		// thumb vfp neon" contains " neon".
		return isArm64() || getCpuInfo().contains(" neon") || getCpuInfo().contains(" asimd");
	}

	public static boolean ifSupportVfp()
	{
		return isArm64() || getCpuInfo().contains(" vfp");
	}

	/**
	 * The highest stream quality level (1 smooth, 2 high, 3 super) this device decodes in software
	 * without stalling: super needs four cores with x86 or NEON, high two; anything else gets
	 * smooth.
	 */
	public static int getSupportQuality()
	{
		int cores = Runtime.getRuntime().availableProcessors();
		boolean fastCpu = ifIntelCPU() || ifSupportNeon();
		// Worked cases: 8 cores with NEON gives 3; 2 cores on x86 gives 2; 4 cores without NEON or
		// x86 gives 1.
		if (fastCpu && cores >= 4)
		{
			return 3;
		}
		if (fastCpu && cores >= 2)
		{
			return 2;
		}
		return 1;
	}
}
