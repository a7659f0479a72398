/*
 * Checks the file helpers on real files in a JUnit temporary folder. It covers unzip with and
 * without a name prefix, chmod, copy, move, rename, path comparison, the SD card path against the
 * mount state, and ShellExecutor's exit code and captured output. zipOf writes the archive the
 * unzip test reads.
 */
package valledor.framework.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.SharedServer;

@RunWith(RobolectricTestRunner.class)
public class FileUtilityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments alternate entry name and content; a name ending in '/' with empty text becomes a
	 * directory entry.
	 */
	private File zipOf(String... namesAndTexts) throws Exception {
		// Always named in.zip, so each test can call zipOf only once, because
		// TemporaryFolder.newFile throws for an existing name.
		File zip = tmp.newFile("in.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return zip;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static String mode(File file) {
		try {
			return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
		} catch (IOException e) {
			return e.toString();
		}
	}

	@Test
	public void unzipRestoresEntriesAndDirectoriesAndSkipsUnsafeNames() throws Exception {
		// If the "../evil.txt" entry were followed, it would land in the temporary root, which the
		// last assert checks.
		File zip = zipOf("lib/a.so", "alpha", "docs/", "", "docs/readme.md", "doc", "res/b.txt", "beta", "../evil.txt", "x");
		File dest = tmp.newFolder("out");

		FileUtility.unzip(zip.getPath(), dest.getPath());
		assertEquals("alpha", read(new File(dest, "lib/a.so")));
		assertEquals("doc", read(new File(dest, "docs/readme.md")));
		assertEquals("beta", read(new File(dest, "res/b.txt")));
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());

		File so = new File(dest, "lib/a.so");
		assertTrue(FileUtility.chmod(so.getPath(), 0640));
		// Octal 0640 reads rw-r-----; the mode is polled rather than read once.
		SharedServer.await(() -> "rw-r-----".equals(mode(so)));

		File only = tmp.newFolder("only");
		// With prefix "RES/", only res/b.txt is extracted, so the match ignores case, and the file
		// returned is that entry.
		File first = FileUtility.unzip(zip.getPath(), only.getPath(), "RES/");
		assertEquals("beta", read(first));
		assertFalse(new File(only, "lib/a.so").exists());
	}

	@Test
	public void copyAndMoveKeepContent() throws Exception {
		File src = tmp.newFile("src.txt");
		Files.write(src.toPath(), "payload".getBytes(StandardCharsets.UTF_8));
		// The copy's parent folder does not exist yet, so copyFile has to create it.
		File copy = new File(tmp.getRoot(), "copy/dst.txt");
		assertTrue(FileUtility.copyFile(src, copy));
		assertEquals("payload", read(copy));

		File moved = new File(tmp.getRoot(), "moved.txt");
		assertTrue(FileUtility.moveFile(copy.getPath(), moved.getPath()));
		assertFalse(copy.exists());
		assertEquals("payload", read(moved));
	}

	@Test
	public void renameStaysInTheFoldersAndIsSameTellsFilesApart() throws Exception {
		File a = tmp.newFile("a.txt");
		File b = tmp.newFile("b.txt");
		// The "./" segment makes the path text differ, so isSame must compare resolved paths
		// rather than strings.
		assertTrue(FileUtility.isSame(a.getPath(), new File(tmp.getRoot(), "./a.txt").getPath()));
		assertFalse(FileUtility.isSame(a.getPath(), b.getPath()));

		assertTrue(FileUtility.renameFile(a.getPath(), "c.txt"));
		assertTrue(new File(tmp.getRoot(), "c.txt").exists() && !a.exists());
		// The three-argument form takes the folder and two plain names.
		assertTrue(FileUtility.renameFile(tmp.getRoot().getPath(), "b.txt", "d.txt"));
		assertTrue(new File(tmp.getRoot(), "d.txt").exists() && !b.exists());
	}

	@Test
	public void sdCardPathFollowsMountState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage gives the external directory plus "/" and the name; removed storage
		// gives "" and reports no free space.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/saf", SDCardUtility.getSdcardDirPath("saf"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", SDCardUtility.getSdcardDirPath("saf"));
		assertFalse(SDCardUtility.isSdcardSpaceEnough(1));
	}

	@Test
	public void shellExecutorReturnsCommandOutput() {
		StringBuffer out = new StringBuffer();
		// echo's trailing newline is trimmed before comparing.
		assertEquals(0, new ShellExecutor().execute(new String[] {"sh", "-c", "echo shell-ok"}, "/", out, true));
		assertEquals("shell-ok", out.toString().trim());

		StringBuffer err = new StringBuffer();
		// The two-argument form captures the command's stderr here and returns its exit status, 3.
		assertEquals(3, new ShellExecutor().execute(new String[] {"sh", "-c", "echo oops >&2; exit 3"}, err));
		assertEquals("oops", err.toString().trim());
	}
}
