/*
 * Static helpers for local files: recreating a file empty, copying, moving, deleting and renaming,
 * reading a file as text in head, tail or whole mode, writing and extracting zip archives, and
 * changing mode and owner through shell commands. Copying is the core path: deleteAndCreate
 * prepares the target, copyFile(InputStream, File, byte[]) streams into it, then flushes and syncs
 * the descriptor. moveFile and all three unzip variants reach that same routine. Each unzip
 * variant skips entry names that contain a ".." segment. The two ZipFile-based variants extract
 * only entries that match a name prefix.
 */
package valledor.framework.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import valledor.framework.util.MyLogger;

public class FileUtility {

    private static MyLogger sLogger = MyLogger.getLogger(FileUtility.class.getSimpleName());

    /**
     * Matches a path of one or more characters, each of them a word character or one of % + , . /
     * = _ -. A space or a backslash anywhere makes the match fail.
     */
    private final static Pattern SAFE_FILENAME_PATTERN = Pattern.compile("[\\w%+,./=_-]+");

    private static final String TAG = "FileUtility";

    /**
     * Returns the file recreated empty, or null for an empty path or when createNewFile fails or
     * throws. The result of the delete is not checked; if the file still exists, createNewFile
     * returns false and null is returned.
     */
    public static File deleteAndCreate(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        else {
            // The absolute form has a parent even for a bare file name.
            file.getAbsoluteFile().getParentFile().mkdirs();
        }

        boolean isOK = false;

        try {
            isOK = file.createNewFile();
        }
        catch (IOException e) {
            Log.e(TAG, "SAF-A Exception:516001");
            isOK = false;
        }

        return isOK ? file : null;
    }

    /**
     * Same steps as the String overload. copyFile relies on this to truncate or create its
     * destination and any missing parent directories.
     */
    public static File deleteAndCreate(File file) {
        if (file == null) {
            return null;
        }

        if (file.exists()) {
            file.delete();
        }
        else {
            // The mkdirs result is ignored. If the parent still cannot be made, createNewFile
            // throws, and the method returns null.
            file.getAbsoluteFile().getParentFile().mkdirs();
        }

        boolean isOK = false;

        try {
            isOK = file.createNewFile();
        }
        catch (IOException e) {
            Log.e(TAG, "SAF-A Exception:516001");
            isOK = false;
        }

        return isOK ? file : null;
    }

    /**
     * Returns the text after the last separator, so "a/b/c.txt" gives "c.txt" and "a/b/" gives "".
     * A null path, an empty path or a path with no separator comes back unchanged.
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        int position = indexLastSlash(filePath);
        return position >= 0 ? filePath.substring(position + 1) : filePath;
    }

    /**
     * A backslash is searched for only when there is no '/' at all. For "a/b\c" the result is 1,
     * the slash, even though the backslash comes later.
     */
    private static int indexLastSlash(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }

        int position = filePath.lastIndexOf("/");
        if (position < 0) {
            position = filePath.lastIndexOf("\\");
        }

        return position;
    }

    /**
     * Compares canonical forms, so "d/../x" and "x" match when both resolve against the same
     * working directory. An IOException while resolving gives false.
     */
    public static boolean isSame(String filePath1, String filePath2) {
        try {
            return new File(filePath1).getCanonicalFile().equals(new File(filePath2).getCanonicalFile());
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Delegates with a default buffer and closes the source stream here in every case. A missing
     * source makes the FileInputStream constructor throw FileNotFoundException, an IOException, so
     * the result is false.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        if (srcFile == null || destFile == null) {
            return false;
        }

        boolean result = false;

        try {
            FileInputStream inputStream = new FileInputStream(srcFile);
            try {
                result = copyFile(inputStream, destFile, null);
            }
            finally {
                inputStream.close();
            }
        }
        catch (IOException e) {
            Log.e(TAG, "SAF-A Exception:516002");
            result = false;
        }

        return result;
    }

    /**
     * The destination is recreated empty before any bytes are read, and then only the count from
     * each read is written. The caller owns inputStream, which is never closed here, so unzip can
     * pass a ZipInputStream and copy one entry per call.
     */
    public static boolean copyFile(InputStream inputStream, File destFile, byte[] buffer) {
        if (inputStream == null) {
            return false;
        }

        if (deleteAndCreate(destFile) == null) {
            return false;
        }

        if (buffer == null) {
            buffer = new byte[1024 * 4];
        }

        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            try {
                int readCount;
                // Only -1 ends the loop; a read of 0 just writes nothing and reads again.
                while ((readCount = inputStream.read(buffer)) >= 0) {
                    fos.write(buffer, 0, readCount);
                }
                return true;
            }
            catch (IOException e) {
                Log.e(TAG, "SAF-A Exception:516002");
                return false;
            }
            finally {
                // Flush, sync and close run on both success and failure, so bytes already written
                // reach the device. An IOException thrown here replaces the pending return and is
                // turned into false by the outer catch.
                fos.flush();
                sync(fos);
                fos.close();
            }
        }
        catch (IOException e) {
            Log.e(TAG, "SAF-A Exception:516002");
            return false;
        }

    }

    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        return deleteFile(file);
    }

    /**
     * A file that does not exist counts as deleted and gives true. Otherwise the result is
     * File.delete's, which for a directory succeeds only when it is empty.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }

        if (!file.exists()) {
            return true;
        }

        return file.delete();

    }

    /**
     * Moves by copying and then deleting rather than renaming, so source and destination need not
     * share a file system. The source is deleted only after a full copy; if that delete fails, the
     * copy stays and false is returned.
     */
    public static boolean moveFile(String srcFilePath, String destFilePath) {
        if (srcFilePath == null || srcFilePath.length() == 0) {
            return false;
        }

        if (destFilePath == null || destFilePath.length() == 0) {
            return false;
        }

        File srcFile = new File(srcFilePath);
        File destFile = new File(destFilePath);

        sLogger.d("src.exits:" + srcFile.exists() + ",src.canRead:" + srcFile.canRead()
                + ",src.canWrite:" + srcFile.canWrite() + ",dest.canWrite:" + destFile.canWrite());
        boolean result = copyFile(srcFile, destFile);

        if (result) {
            result = srcFile.delete();
        }

        return result;
    }

    public static boolean renameFile(String fileDirectory, String oldName, String newName) {
        return new File(fileDirectory, oldName).renameTo(new File(fileDirectory, newName));
    }

    /**
     * Keeps the file in its parent directory under newName. For a bare name such as "a.txt" the
     * parent is null, and the new name resolves against the working directory.
     */
    public static boolean renameFile(String filePath, String newName) {
        File file = new File(filePath);
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    /**
     * Checks the whole path, directories included. "/sdcard/a b.txt" fails on the space.
     */
    public static boolean isFilenameSafe(File file) {
        return SAFE_FILENAME_PATTERN.matcher(file.getPath()).matches();
    }

    /**
     * The sign of max picks the mode: positive keeps at most the first max bytes, negative keeps
     * the last -max bytes, and zero reads the whole file. A non-null ellipsis is added after a cut
     * head or before a cut tail. Bytes are decoded with the platform default charset.
     */
    public static String readTextFile(File file, int max, String ellipsis) throws IOException {
        InputStream input = new FileInputStream(file);
        try {
            long size = file.length();
            // Zero with a known size takes the head branch, with max set to that size. Zero with
            // length 0 falls through to the whole-file branch.
            if (max > 0 || (size > 0 && max == 0)) { // "head" mode: read the first N bytes
                // max drops to the size when the file is smaller: size 10 and max 100 give max 10.
                // One read of up to max + 1 bytes detects overflow: size 200 and max 100 reads 101
                // bytes, so the text is cut to 100 and the ellipsis added.
                if (size > 0 && (max == 0 || size < max))
                    max = (int) size;
                byte[] data = new byte[max + 1];
                int length = input.read(data);
                if (length <= 0)
                    return "";
                if (length <= max)
                    return new String(data, 0, length);
                if (ellipsis == null)
                    return new String(data, 0, max);
                return new String(data, 0, max) + ellipsis;
            }
            else if (max < 0) { // "tail" mode: keep the last N
                int len;
                boolean rolled = false;
                // Two buffers of -max bytes swap roles; data takes the next block and last keeps
                // the previous full one, and the loop ends at the first short read. Example: max
                // -4 on a 10-byte file reads bytes 0-3, then 4-7, then 2 bytes.
                byte[] last = null, data = null;
                do {
                    if (last != null)
                        rolled = true;
                    byte[] tmp = last; last = data; data = tmp;
                    if (data == null)
                        data = new byte[-max];
                    len = input.read(data);
                } while (len == data.length);

                if (last == null && len <= 0)
                    return "";
                if (last == null)
                    return new String(data, 0, len);
                // In that example len is 2: bytes 6-7 of last move to the front and the two new
                // bytes fill the end, giving bytes 6-9.
                if (len > 0) {
                    rolled = true;
                    System.arraycopy(last, len, last, 0, last.length - len);
                    System.arraycopy(data, 0, last, last.length - len, len);
                }
                // rolled stays false only when the file is exactly one block long, since then no
                // byte was dropped.
                if (ellipsis == null || !rolled)
                    return new String(last);
                return ellipsis + new String(last);
            }
            else { // "cat" mode: size unknown, read it all in streaming fashion
                // Reads 1 KB blocks until a read returns fewer than 1024 bytes, then decodes
                // everything with the default charset.
                ByteArrayOutputStream contents = new ByteArrayOutputStream();
                int len;
                byte[] data = new byte[1024];
                do {
                    len = input.read(data);
                    if (len > 0)
                        contents.write(data, 0, len);
                } while (len == data.length);
                return contents.toString();
            }
        }
        finally {
            if (input != null)
                input.close();
        }
    }

    /**
     * Writes a new archive holding each existing source, file or directory, with entry names
     * relative to that source's parent, so "/data/logs" yields entries under "logs/". A bare name
     * has a null parent and adds nothing. On an IOException the stream is closed, the partial
     * archive deleted and the exception rethrown.
     */
    private static void zip(String destZipFilePath, String... srcPaths) throws IOException {
        if (TextUtils.isEmpty(destZipFilePath)) {
            return;
        }

        if (srcPaths == null || srcPaths.length == 0) {
            return;
        }

        File destZipFile = new File(destZipFilePath);
        FileOutputStream fos = new FileOutputStream(destZipFile);
        ZipOutputStream zos = new ZipOutputStream(fos);

        for (String filePathOrFolderPath : srcPaths) {
            File fileOrFolder = new File(filePathOrFolderPath);
            if (!fileOrFolder.exists()) {
                continue;
            }

            try {
                zip(fileOrFolder.getParent(), fileOrFolder.getName(), zos);
            }
            catch (IOException e) {
                try {
                    zos.close();
                    throw e;
                }
                finally {
                    destZipFile.delete();
                }
            }
        }

        // finish writes the archive's closing directory before the descriptor is synced, so the
        // synced file is a complete zip.
        zos.finish();
        zos.flush();

        sync(fos);
        zos.close();
    }

    /**
     * A file becomes one entry named by its relative path. A directory is walked recursively, with
     * fileName growing by one segment per level. An empty directory becomes a single entry ending
     * in the separator, so it survives extraction.
     */
    private static void zip(String directory, String fileName, ZipOutputStream zipOutputStream)
            throws IOException {
        if (zipOutputStream == null) {
            return;
        }

        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)) {
            return;
        }

        File f = new File(directory + File.separator + fileName);
        if (f.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            FileInputStream inputStream = new FileInputStream(f);
            try {
                zipOutputStream.putNextEntry(zipEntry);
                byte[] buf = new byte[1024 * 4];
                int readCount;
                while ((readCount = inputStream.read(buf)) != -1) {
                    zipOutputStream.write(buf, 0, readCount);
                }
                zipOutputStream.closeEntry();
            }
            finally {
                inputStream.close();
            }
        }
        else {
            String fileList[] = f.list();
            if (fileList.length <= 0) {
                ZipEntry zipentry = new ZipEntry(fileName + File.separator);
                zipOutputStream.putNextEntry(zipentry);
                zipOutputStream.closeEntry();
                return;
            }
            for (int i = 0; i < fileList.length; i++) {
                zip(directory, fileName + File.separator + fileList[i], zipOutputStream);
            }
        }

    }

    // Rejects entry names that would escape the destination directory.
    private static boolean isEntryNameSafe(String entryName) {
        // Splits on both separators, so "../x" and "x\..\y" are rejected. A name such as "a..b"
        // passes, because only whole segments are compared.
        for (String part : entryName.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts every entry under destDirectory; an empty path or a missing archive returns at
     * once. ZipInputStream returns -1 at the end of the current entry, so each copyFile call
     * copies exactly one entry. Directory entries only create directories, and a failed copy
     * deletes its partial file and moves on.
     */
    public static void unzip(String zipFilePath, String destDirectory) throws IOException {
        if (TextUtils.isEmpty(zipFilePath)) {
            return;
        }

        File file = new File(zipFilePath);
        if (!file.exists()) {
            return;
        }

        byte[] bytes = new byte[1024 * 4];
        FileInputStream fileInputStream = new FileInputStream(file);
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
        try {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();
                if (!isEntryNameSafe(zipEntryName)) {
                    continue;
                }

                File destFile = new File(destDirectory, zipEntryName);
                if (zipEntry.isDirectory()) {
                    destFile.mkdirs();
                    continue;
                }

                // The shared 4 KB buffer is reused for every entry.
                if (!copyFile(zipInputStream, destFile, bytes)) {
                    sLogger.d("unzip().copy erroe:" + zipEntryName);
                    destFile.delete();
                    continue;
                }
            }
        }
        finally {
            zipInputStream.close();
        }
    }

    /**
     * Returns the files written for entries whose last path segment starts with any of
     * prefixNames; the match is case-sensitive. Matches keep their full entry path under
     * destDirectory. Failed copies are deleted and left out. Empty arguments or a missing archive
     * give an empty list.
     */
    public static List unzip(String zipFilePath, String destDirectory, String... prefixNames)
            throws IOException {
        List<File> matchFileList = new ArrayList<File>();
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(destDirectory)) {
            return matchFileList;
        }

        if (prefixNames == null || prefixNames.length == 0) {
            return matchFileList;
        }

        File file = new File(zipFilePath);
        if (!file.exists()) {
            return matchFileList;
        }

        byte[] bytes = new byte[1024 * 4];
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            ZipEntry zipEntry;
            while (enumeration.hasMoreElements()) {
                zipEntry = enumeration.nextElement();
                String zipEntryName = zipEntry.getName();
                boolean isContained = false;
                for (String prefixName : prefixNames) {
                    if (getFileName(zipEntryName).startsWith(prefixName)) {
                        isContained = true;
                    }
                }

                sLogger.d("unzip().entryName:" + zipEntryName + ",isContained:" + isContained);

                if (isContained && isEntryNameSafe(zipEntryName)) {
                    File destFile = new File(destDirectory, zipEntryName);
                    // copyFile does not close this stream; it is released when zipFile is closed
                    // in the finally block.
                    InputStream inputStream = zipFile.getInputStream(zipEntry);

                    if (!copyFile(inputStream, destFile, bytes)) {
                        sLogger.d("unzip().copy erroe:" + zipEntryName);
                        destFile.delete();
                        continue;
                    }

                    matchFileList.add(destFile);
                }
            }
        }
        finally {
            zipFile.close();
        }

        return matchFileList;
    }

    /**
     * Extracts only the first entry whose whole name starts with prefixName, ignoring case, so "a"
     * matches "abc/x.txt" but not "d/a.txt". Returns that file, or null when nothing matches, an
     * argument is empty, the archive is missing or the copy fails.
     */
    public static File unzip(String zipFilePath, String destDirectory, String prefixName)
            throws IOException {
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(destDirectory)
                || TextUtils.isEmpty(prefixName)) {
            return null;
        }

        File file = new File(zipFilePath);
        if (!file.exists()) {
            return null;
        }

        byte[] bytes = new byte[1024 * 4];
        ZipFile zipFile = new ZipFile(zipFilePath);
        File destFile = null;
        try {
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();

            ZipEntry zipEntry;
            while (enumeration.hasMoreElements()) {
                zipEntry = enumeration.nextElement();
                String zipEntryName = zipEntry.getName();
                if (!zipEntryName.toLowerCase().startsWith(prefixName.toLowerCase())) {
                    continue;
                }
                if (!isEntryNameSafe(zipEntryName)) {
                    continue;
                }

                sLogger.d("unzip().entryName:" + zipEntryName + ",prefixName:" + prefixName);

                destFile = new File(destDirectory, zipEntryName);
                InputStream inputStream = zipFile.getInputStream(zipEntry);

                // Extraction stops after the first matching entry whether or not it succeeds. On
                // failure null is returned.
                if (!copyFile(inputStream, destFile, bytes)) {
                    sLogger.d("unzip().copy erroe:" + zipEntryName);
                    destFile.delete();
                    destFile = null;
                    break;
                }
                else {
                    break;
                }
            }
        }
        finally {
            zipFile.close();
        }

        return destFile;
    }

    /**
     * Forces buffered bytes of the descriptor to the storage device. Returns false if sync throws;
     * callers here ignore the result.
     */
    private static boolean sync(FileOutputStream fileOutputStream) {
        try {
            if (fileOutputStream != null) {
                fileOutputStream.getFD().sync();
            }
        }
        catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * mod is turned into octal text, so 0755 (decimal 493) becomes "755". A launch failure or an
     * interrupted wait is caught and gives false.
     */
    public static boolean chmod(String filePath, int mod) {
        try {
            // The command is waited for, but its exit status is not checked, so true means only
            // that the process ran.
            Process process = Runtime.getRuntime().exec(new String[] {"chmod", Integer.toOctalString(mod), filePath});
            process.waitFor();
            process.destroy();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * The uid is joined to the group with a dot, so uid 1000 gives "1000.sdcard_rw". Exceptions
     * from launching or waiting give false.
     */
    public static boolean chgrp2sd(String filePath, int uid) {
        try {
            // The owner is set to uid and the group to "sdcard_rw". As with chmod, the exit status
            // is not checked.
            Process process = Runtime.getRuntime().exec(new String[] {"chown", uid + ".sdcard_rw", filePath});
            process.waitFor();
            process.destroy();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
