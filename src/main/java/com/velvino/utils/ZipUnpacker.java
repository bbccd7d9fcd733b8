/*
 * Extracts a zip archive into a directory in two passes over the stream, reporting progress to an
 * observer that can also cancel. The first pass reads each file entry and compares its CRC-32 with
 * the one stored in the archive; on a mismatch it deletes the archive and throws. The second pass
 * writes each entry under the target directory, replacing whatever already sits at that path. The
 * progress total is the sum of the uncompressed sizes counted twice, once per pass. On success the
 * archive is deleted and unpackComplete is called, while a cancel returns early without it.
 */
package com.velvino.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipUnpacker {
	public interface UnpackObserver {
		void unpackProgress(long current, long total);

		void unpackComplete();

		boolean isCanceled();
	}

	public static void unpackFile(File zipFile, File targetDirectory,
			UnpackObserver observer) throws Exception {
		long currentSize = 0;
		long currentVal = 0;
		byte[] buffer = new byte[4096];
		int bytesRead;

		// count total size of unzipped file
		ZipFile zip = new ZipFile(zipFile);
		for (ZipEntry entry : Collections.list(zip.entries())) {
			currentSize += entry.getSize();
		}
		zip.close();
		// we run through the file twice, first looking at crc,
		// then actually extracting
		currentSize *= 2;

		/**
		 * CRC check
		 */
		CRC32 crc = new CRC32();
		ZipInputStream crcStream = new ZipInputStream(new FileInputStream(
				zipFile));
		try {
			ZipEntry entry = crcStream.getNextEntry();
			while (entry != null) {
				if (entry.isDirectory()) {

				} else {
					crc.reset();

					// A ZipInputStream read decompresses only the current entry and returns -1 at
					// its end, so this loop covers one entry.
					while ((bytesRead = crcStream.read(buffer, 0, 4096)) > -1) {
						// check if it's aborted
						if (observer.isCanceled()) {
							crcStream.closeEntry();
							zip.close();
							return;
						}

						currentVal += bytesRead;
						crc.update(buffer, 0, bytesRead);

						// currentVal runs across both passes. For entries totalling 1,000 bytes
						// the total is 2,000, so this pass ends near 1,000 and extraction
						// continues from there.
						observer.unpackProgress(currentVal, currentSize);
					}
					if (crc.getValue() != entry.getCrc()) {
						crcStream.closeEntry();
						zip.close();
						zipFile.delete(); // remove invalid zip
						throw new RuntimeException("crc error while unpacking");
					}
				}
				crcStream.closeEntry();
				// advance to next item
				entry = crcStream.getNextEntry();
			}
		} finally {
			crcStream.close();
		}

		/**
		 * Unzip
		 */
		String targetPath = targetDirectory.getCanonicalPath();
		ZipInputStream is = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry = is.getNextEntry();
			while (entry != null) {
				String filename = entry.getName();
				File newFile = new File(targetDirectory, filename);

				// reject entries that would land outside the target directory
				String newPath = newFile.getCanonicalPath();
				// Canonical paths resolve ".." and links, so a name such as ../x lands outside
				// targetPath and is refused. The separator suffix stops a sibling such as target2
				// from matching target.
				if (!newPath.equals(targetPath)
						&& !newPath.startsWith(targetPath + File.separator)) {
					throw new IOException("invalid zip entry: " + filename);
				}

				// Removes an existing file or directory at this path first, so the entry replaces
				// it whatever its type.
				if (newFile.isDirectory()) {
					deleteDirectory(newFile);
				} else if (newFile.isFile()) {
					newFile.delete();
				}

				if (entry.isDirectory()) {
					newFile.mkdirs();
				} else {
					newFile.getParentFile().mkdirs();
					currentVal = unpackFile(is, newFile, currentVal,
							currentSize, observer);
					// The helper returns -1 only on cancel, after it has deleted its partial file.
					if (currentVal == -1) {
						is.closeEntry();
						zip.close();
						return;
					}
				}
				is.closeEntry();

				entry = is.getNextEntry();
			}

		} finally {
			is.close();
		}
		zipFile.delete();
		observer.unpackComplete();
	}

	/**
	 * Deletes the children depth-first, then the directory itself; the result reflects only that
	 * last delete.
	 */
	private static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Copies the current entry into zdest, overwriting it, and returns the running byte count for
	 * progress, or -1 on cancel. On a read or write error it deletes the partial file and
	 * rethrows.
	 */
	private static long unpackFile(InputStream is, File zdest,
			long currentValue, long totalSize, UnpackObserver observer)
			throws IOException {
		OutputStream fout = new FileOutputStream(zdest, false);

		byte[] buffer = new byte[8192];
		int bytesRead;
		long val = currentValue;
		try {
			while ((bytesRead = is.read(buffer)) != -1) {
				if (observer.isCanceled()) {
					fout.close();
					zdest.delete();
					return -1;
				}
				fout.write(buffer, 0, bytesRead);

				val += bytesRead;

				observer.unpackProgress(val, totalSize);
			}
			fout.close();
			return val;
		} catch (IOException e) {
			fout.close();
			zdest.delete();
			throw e;
		}
	}
}
