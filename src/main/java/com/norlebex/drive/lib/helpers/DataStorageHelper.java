package com.norlebex.drive.lib.helpers;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Helper class for data storage memory sizes calculation and conversion.
 * 
 */
public class DataStorageHelper {
	
	/**
	 * 1024 * 1024 = 1,048,576, a binary megabyte.
	 */
	public static final int MEGABYTE_IN_BYTES = 1024 * 1024;
	
	protected DataStorageHelper() { /* DO NOTHING */}
	
	/**
	 * Checks if the external storage is mounted
	 */
	public static boolean isExternalMemoryAvailable() {
		// Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY and every other state give
		// false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Get the size of the available memory on the file system holding the given path
	 */
	public static long getAvailableMemorySize(File path) {
		
		final StatFs stat = new StatFs(path.getPath());
		
		// SDK compatibility
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			// Before API 18 only the int getters exist. They are widened to long before
			// multiplying, so large volumes do not overflow int.
			final long blockSize = stat.getBlockSize();
			final long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			final long blockSize = stat.getBlockSizeLong();
			final long availableBlocks = stat.getAvailableBlocksLong();
			return availableBlocks * blockSize;
		} 
		
	}
	
	/**
	 * Get the size of the total memory on the file system holding the given path
	 */
	public static long getTotalMemorySize(File path) {
		
		final StatFs stat = new StatFs(path.getPath());
		// SDK compatibility
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final long blockSize = stat.getBlockSize();
			final long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			final long blockSize = stat.getBlockSizeLong();
			final long totalBlocks = stat.getBlockCountLong();
			return totalBlocks * blockSize;
		}
	}
	
	/**
	 * Get the size of the used memory on the file system holding the given path
	 */
	@SuppressWarnings("ConstantConditions")
  public static long getUsedMemorySize(File path) {

        long usedMemory;
		final StatFs stat = new StatFs(path.getPath());

        // SDK compatibility
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final long blockSize = stat.getBlockSize();
            final long totalBlocks = stat.getBlockCount();
            final long availableBlocks = stat.getAvailableBlocks();
            // Available blocks leave out blocks reserved for the system, so those count as used.
            // Example: 1000 total, 400 available, 4096-byte blocks → 600 * 4096 = 2,457,600 bytes.
            usedMemory = (totalBlocks - availableBlocks) * blockSize;

        } else {
            final long blockSize = stat.getBlockSizeLong();
            final long totalBlocks = stat.getBlockCountLong();
            final long availableBlocks = stat.getAvailableBlocksLong();
            usedMemory = (totalBlocks - availableBlocks) * blockSize;
        }

        return usedMemory;
	}
	
	/**
	 * Gets the available size of the internal memory
	 */
	public static long getAvailableInternalMemorySize() {
		return getAvailableMemorySize(Environment.getDataDirectory());
	}
	
	/**
	 * Gets the total size of the internal memory
	 */
	public static long getTotalInternalMemorySize() {
		return getTotalMemorySize(Environment.getDataDirectory());
	}
	
	/**
	 * Gets the available size of the external memory
	 */
	public static long getAvailableExternalMemorySize() {
		// 0 is returned both when storage is unmounted and when it is full.
		return isExternalMemoryAvailable() ? getAvailableMemorySize(Environment.getExternalStorageDirectory()) : 0;
	}
	
	/**
	 * Gets the total size of the external memory
	 */
	public static long getTotalExternalMemorySize() {
		return isExternalMemoryAvailable() ? getTotalMemorySize(Environment.getExternalStorageDirectory()) : 0;
	}
	
	/**
	 * Formats the memory size using the most appropriate unit
	 */
	public static String getFormatedSize(long size) {
		String[] units = new String[] { "BYTES", "KB", "MB", "GB", "TB" };
		double aux = size;
		int i = 0;
		// The value is divided while it is above 1024. Example: 1,572,864 → 1,536 → 1.5, giving
		// "1.50MB". Exactly 1024 stays "1,024.00BYTES".
		while (aux > 1024 && i < units.length) {
			aux /= 1024;
			i++;
		}
		// Grouping and the decimal sign follow the default locale, and no space separates the
		// number from the unit.
		return String.format("%1$,.2f" + units[i], aux);
	}
	
	/**
	 * Converts megabytes to bytes
	 */
	public static long convertMegabytesToBytes(double mbytes) {
		// The cast truncates toward zero: 1.5 → 1,572,864 bytes.
		return (long) (mbytes * MEGABYTE_IN_BYTES);
	}
	
}
