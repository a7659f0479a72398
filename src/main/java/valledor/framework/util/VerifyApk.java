/*
 * Verifies the file digests inside an APK by treating it as a jar. The public entry opens the file
 * and passes it to a private check, which first requires every non-directory file other than the
 * manifest and signature files to have a manifest section. It then rehashes each listed entry and
 * compares the result with that section's SHA1-Digest, or with SHA-256-Digest when SHA1 is absent.
 * A missing manifest, an unlisted file, an unsigned entry, a mismatch or any thrown exception
 * yields false.
 */
package valledor.framework.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import valledor.framework.sdk.util.Base64Util;

public class VerifyApk { 
	/**
	 * Matches .SF, .RSA and .DSA signature files directly under META-INF (for example
	 * META-INF/CERT.RSA), which are exempt from the manifest listing check.
	 */
	private static Pattern sTripPattern = Pattern.compile("^META-INF/(.*)[.](SF|RSA|DSA)$");

	/**
     * 校验一个APK中各文件的摘要值
     * 
     * @param apkPath APK文件路径
     * @return 所有摘要值都匹配时返回true，否则或出错时返回false
     */
    public static boolean checkDigests(String apkPath) {
    	try {
    		System.out.println("checkDigests apkPath="+apkPath);
			// Try-with-resources closes the jar on every path, including when the inner check
			// throws.
			try (JarFile jarFile = new JarFile(new File(apkPath))) {
				return checkDigests(jarFile);
			}
		} catch (Exception e) {
			// Any exception, including an unavailable digest algorithm or an I/O error from the
			// inner check, ends here and becomes a false result.
			e.printStackTrace();
		}
		return false;
    	
    }

    private static boolean checkDigests(JarFile jar) throws IOException, GeneralSecurityException {
        // Both digesters are reused across entries. Each call to digest() resets its digester, and
        // both are called on every iteration, so every entry is hashed from a clean state.
        MessageDigest md = MessageDigest.getInstance("SHA1");
        MessageDigest md256 = MessageDigest.getInstance("SHA-256");
        InputStream data;
        String jEntryDigest = null;
        String mEntryDigest = null;
        byte[] buffer = new byte[4096];
        int num;

        // 读取apk的JarFile并获得JarEntry map
        TreeMap<String, JarEntry> entrysMap = new TreeMap<String, JarEntry>();
        JarEntry je;
        Enumeration<JarEntry> e = jar.entries();
        while (e.hasMoreElements()) {
            je = e.nextElement();
            entrysMap.put(je.getName(), je);
        }
        
        // 读取MANIFEST.MF文件
        Manifest manifest = jar.getManifest();
        if (manifest == null) {
            return false;
        }
        Map<String, Attributes> entries = manifest.getEntries();

        // 除清单和签名文件外，Jar中的每个文件都必须列在清单中
        for (JarEntry jarEntry : entrysMap.values()) {
            String name = jarEntry.getName();
            if (jarEntry.isDirectory()
                    || JarFile.MANIFEST_NAME.equalsIgnoreCase(name)
                    || sTripPattern.matcher(name).matches()) {
                continue;
            }
            if (!entries.containsKey(name)) {
                return false;
            }
        }

        // 计算清单中每一项的摘要值与Jar文件的摘要值比较
        for (Map.Entry<String, Attributes> entry : entries.entrySet()) {
            //获取Jar文件中对应的项并获得输入流
            je = entrysMap.get(entry.getKey());
            data = jar.getInputStream(je);

            //获取文件的摘要值
            while ((num = data.read(buffer)) > 0) {
                md.update(buffer, 0, num);
                md256.update(buffer, 0, num);
            }
            // Certificates are checked only after this full read, because JarFile reports an
            // entry's signers once its stream has been read to the end.
            data.close();

            //读取完毕后检查该项是否由签名覆盖
            if (je.getCertificates() == null) {
                return false;
            }
            
            //清单中该项的SHA1摘要值，没有时取SHA-256摘要值
            jEntryDigest = Base64Util.encode(md.digest());
            String j256Digest = Base64Util.encode(md256.digest());
            mEntryDigest = entry.getValue().getValue("SHA1-Digest");
            // For example, a section that lists only SHA-256-Digest falls here, so the SHA-256
            // hash replaces the SHA1 hash for the comparison.
            if (mEntryDigest == null) {
                mEntryDigest = entry.getValue().getValue("SHA-256-Digest");
                jEntryDigest = j256Digest;
            }

            //比较摘要值
            if (mEntryDigest == null || !mEntryDigest.endsWith(jEntryDigest)) {
                // The comparison uses endsWith, so the computed Base64 digest must match the tail
                // of the manifest value.
                return false;
            }
        }

        return true;
    }   
    
}
