/*
 * Builds the two expansion files a test run needs, at the path the downloader helpers derive from
 * the context and the handler's version numbers. The main file is a stored zip of every regular
 * file under src/main/assets/data, plus any extra name/content pairs, filled up to the handler's
 * main length by a last entry named padding. The patch is an empty zip whose comment fills it to
 * its own length.
 */
package de.daltatra.alhambra;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import de.nornelin.nativ.android.ExpansionFileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the store's part: writes the main expansion file (a zip of the app's data/ assets, stored,
 * padded to its length) and the patch file where the app looks for them.
 */
public class ExpansionFiles {
	public static File file(Context c, boolean main) {
		return new File(Helpers.generateSaveFileName(c, Helpers.getExpansionAPKFileName(c, main,
				main ? ExpansionFileHandler.MAIN_EXPANSION_FILE_VERSION : ExpansionFileHandler.PATCH_EXPANSION_FILE_VERSION)));
	}

	/** Writes both files; extra entries (name, content) go into the main file too. */
	public static void write(Context c, String... extra) throws IOException {
		File main = file(c, true);
		main.getParentFile().mkdirs();
		Path assets = Paths.get("src/main/assets");
		List<Path> files;
		try (Stream<Path> s = Files.walk(assets.resolve("data"))) {
			files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		// The first pass writes into a bare CountingStream with zero padding only to measure the
		// size. The second pass has the same headers and differs only in the padding's data bytes,
		// so adding the gap makes the file exactly MAIN_EXPANSION_FILE_LENGTH long. If the content
		// already exceeds that length, the padding is negative and the array allocation throws.
		long probe = zip(new CountingStream(), assets, files, extra, 0);
		try (OutputStream out = new FileOutputStream(main)) {
			zip(out, assets, files, extra, ExpansionFileHandler.MAIN_EXPANSION_FILE_LENGTH - probe);
		}
		// The patch: an empty zip whose comment fills it to its length.
		ZipOutputStream patch = new ZipOutputStream(new FileOutputStream(file(c, false)));
		// An empty zip is only its 22-byte end record plus the comment, so a comment of the length
		// minus 22 spaces makes the file exactly PATCH_EXPANSION_FILE_LENGTH long.
		patch.setComment(new String(new char[(int) ExpansionFileHandler.PATCH_EXPANSION_FILE_LENGTH - 22]).replace('\0', ' '));
		patch.close();
	}

	private static long zip(OutputStream o, Path assets, List<Path> files, String[] extra, long padding) throws IOException {
		CountingStream out = o instanceof CountingStream ? (CountingStream) o : new CountingStream(o);
		ZipOutputStream z = new ZipOutputStream(out);
		for (Path p : files)
			put(z, assets.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
		// Extras are read as name/content pairs; a trailing name without content is skipped.
		for (int i = 0; i + 1 < extra.length; i += 2)
			put(z, extra[i], extra[i + 1].getBytes("UTF-8"));
		put(z, "padding", new byte[(int) padding]);
		z.close();
		return out.count;
	}

	private static void put(ZipOutputStream z, String name, byte[] data) throws IOException {
		ZipEntry e = new ZipEntry(name);
		// Stored entries need the CRC and both sizes set before putNextEntry, or ZipOutputStream
		// rejects them.
		e.setMethod(ZipEntry.STORED);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setCrc(crc.getValue());
		e.setSize(data.length);
		e.setCompressedSize(data.length);
		z.putNextEntry(e);
		z.write(data);
		z.closeEntry();
	}

	static class CountingStream extends OutputStream {
		long count;
		OutputStream out;

		CountingStream() {
		}

		CountingStream(OutputStream out) {
			this.out = out;
		}

		@Override
		public void write(int b) throws IOException {
			count++;
			if (out != null)
				out.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			count += len;
			if (out != null)
				out.write(b, off, len);
		}

		@Override
		public void close() throws IOException {
			if (out != null)
				out.close();
		}
	}
}
