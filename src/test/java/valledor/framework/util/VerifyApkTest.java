/*
 * Checks VerifyApk.checkDigests on signed jars from the test resources. Two signed jars pass, one
 * of them with SHA-256 digests only. A copy with one byte of res/a.txt changed fails, and so does
 * a path that does not exist. It runs as a plain JUnit test, with no Robolectric runner.
 */
package valledor.framework.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class VerifyApkTest {

	private static String signedJar() throws Exception {
		return resource("/signed-plugin.jar");
	}

	private static String resource(String name) throws Exception {
		return Paths.get(VerifyApkTest.class.getResource(name).toURI()).toString();
	}

	@Test
	public void signedJarPassesAndFailsOnceAnEntryChanges() throws Exception {
		assertTrue(VerifyApk.checkDigests(signedJar()));
		// Signed by today's tools: SHA-256 digests only.
		assertTrue(VerifyApk.checkDigests(resource("/sha256-signed-plugin.jar")));

		File changed = Files.createTempFile("changed", ".jar").toFile();
		// Every entry, signature files included, is copied unchanged except res/a.txt, so only
		// that entry's digest stops matching.
		try (ZipFile in = new ZipFile(signedJar());
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(changed))) {
			Enumeration<? extends ZipEntry> entries = in.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				byte[] data = in.getInputStream(entry).readAllBytes();
				if (entry.getName().equals("res/a.txt")) {
					// XOR with 1 flips the lowest bit of the first byte; the entry must be
					// non-empty for this index to exist.
					data[0] ^= 1;
				}
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(data);
				out.closeEntry();
			}
		}
		assertFalse(VerifyApk.checkDigests(changed.getPath()));
	}

	@Test
	public void unsignedOrMissingFileFails() throws Exception {
		assertFalse(VerifyApk.checkDigests("/nonexistent/plugin.apk"));
	}
}
