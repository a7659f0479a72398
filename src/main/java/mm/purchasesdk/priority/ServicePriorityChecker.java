/*
 * Reads the app's own APK, decodes its binary AndroidManifest.xml entry back into XML text, parses
 * that text with a DOM builder and looks up the priority attribute of the intent-filter under the
 * PurchaseService element. As a Thread, run() does this work off the caller's thread. Unless the
 * priority is the text "230", it sends a warning string to the handler with what 8. decodeXml
 * relies on resolveString and readUtf16String, and it reads every binary field with readLeInt32.
 * It calls onXmlElement, an empty hook, for each tag it emits.
 */
package mm.purchasesdk.priority;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mm.purchasesdk.core.log.PurchaseListenerProxy;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServicePriorityChecker extends Thread {

	public static int namespaceEndChunk = 0x100101;
	public static int startTagChunk = 0x100102;
	public static int endTagChunk = 0x100103;
	public static String manifestText = "";

	private Context mContext;
	private Handler mHandler;
	private Boolean started = false;

	private final int requiredPriority = 230;
	private final String serviceClassName = "mm.purchasesdk.iapservice.PurchaseService";
	private final String attrName = "name";
	private final String serviceTag = "service";
	private final String intentFilterTag = "intent-filter";
	private final String priorityAttr = "priority";

	
	public ServicePriorityChecker() {
	}

	public ServicePriorityChecker(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	// 将二进制AndroidManifest.xml 还原为文本XML
	public String decodeXml(byte[] xml) {
		// Reads the string count at byte 16 and a start offset at byte 12, and places the string
		// index at byte 36 with the string data right after it at 4 bytes per index entry, so 10
		// strings put the data at 76. It then scans from the start offset in 4-byte steps for the
		// first word equal to startTagChunk.
		StringBuilder xmlTagBuilder = new StringBuilder();
		int stringCount = readLeInt32(xml, 16);
		int stringIndexOffset = 36;
		int stringTableOffset = stringIndexOffset + stringCount * 4;
		int xmlTagOffset = readLeInt32(xml, 12);
		for (int offset = xmlTagOffset; offset < xml.length - 4; offset += 4) {
			if (readLeInt32(xml, offset) == startTagChunk) {
				xmlTagOffset = offset;
				break;
			}
		}
		int depth = 0;
		// The chunk type decides how far offset moves: a start tag skips 36 header bytes plus 20
		// per attribute, and an end tag skips 24. Any other type, namespaceEndChunk included, ends
		// the loop, so only the element tree is emitted.
		for (int offset = xmlTagOffset; offset < xml.length;) {
			int type = readLeInt32(xml, offset);
			int lineCount = readLeInt32(xml, offset + 8);
			int commentIndex = readLeInt32(xml, offset + 16);
			int nameIndex = readLeInt32(xml, offset + 20);
			if (type == ServicePriorityChecker.startTagChunk) {
				int flags = readLeInt32(xml, offset + 24);
				int attributeCount = readLeInt32(xml, offset + 28);
				offset += 36;
				String xmlTagName = resolveString(xml, stringIndexOffset,
						stringTableOffset, nameIndex);

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < attributeCount; i++) {
					int attrNsIdx = readLeInt32(xml, offset);
					int attrNameIdx = readLeInt32(xml, offset + 4);
					int attrValueIdx = readLeInt32(xml, offset + 8);
					int attrFlags = readLeInt32(xml, offset + 12);
					int attrResId = readLeInt32(xml, offset + 16);
					offset += 20;
					String attrName = resolveString(xml, stringIndexOffset,
							stringTableOffset, attrNameIdx);
					// When the value index is -1, the value is the decimal text of the word at
					// offset+16, so an integer attribute such as priority 230 comes out as "230".
					// The ternary applies the concatenation only to that branch.
					String value = attrValueIdx != -1 ? resolveString(xml,
							stringIndexOffset, stringTableOffset, attrValueIdx) : ""
							+ Integer.toString(attrResId);
					sb.append(" " + attrName + "=\"" + value + "\"");
				}
				xmlTagBuilder.append("<" + xmlTagName + sb + ">");
				onXmlElement(depth, "<" + xmlTagName + sb + ">");
				// depth only goes to onXmlElement; the text built here has no indentation.
				depth++;
			} else if (type == ServicePriorityChecker.endTagChunk) {
				--depth;
				offset += 24;
				String xmlTagName = resolveString(xml, stringIndexOffset,
						stringTableOffset, nameIndex);
				xmlTagBuilder.append("</" + xmlTagName + ">");
				onXmlElement(depth, "</" + xmlTagName + ">");
			} else if (type == ServicePriorityChecker.namespaceEndChunk) {
				break;
			} else {
				break;
			}
		}
		return xmlTagBuilder.toString();
	}

	public String resolveString(byte[] data, int stringIndexOffset,
			int stringTableOffset, int i) {
		// A negative index yields null, which the tag builders append as the text "null".
		if (i < 0) {
			return null;
		}
		int off = stringTableOffset + readLeInt32(data, stringIndexOffset + i * 4);
		return readUtf16String(data, off);
	}

	public void onXmlElement(int indent, String tag) {
	}

	public String readUtf16String(byte[] data, int offset) {
		// The first two bytes give the length in characters, low byte first. The first byte of
		// each two-byte unit is then copied, and the String is built with the platform charset.
		int len = (((data[offset + 1] << 8) & 0xff00) | (data[offset] & 0xff));
		byte[] tmp = new byte[len];
		for (int i = 0; i < len; i++) {
			tmp[i] = data[offset + 2 + i * 2];
		}
		return new String(tmp);
	}

	public int readLeInt32(byte[] data, int offset) {
		// Assembles four bytes little-endian, masking each so sign extension is dropped; the bytes
		// 02 01 10 00 give 0x00100102, the value of startTagChunk.
		return ((data[offset + 3] << 24) & 0xff000000)
				| ((data[offset + 2] << 16) & 0x00ff0000)
				| ((data[offset + 1] << 8) & 0x0000ff00)
				| (data[offset] & 0x000000ff);
	}

	public String readManifestPriority(String path) {
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(path);
			ZipEntry manifestEntry = jarFile.getEntry("AndroidManifest.xml");
			InputStream is = jarFile.getInputStream(manifestEntry);
			// Sized by the entry and read to its end, however many reads the stream takes.
			byte[] buffer = new byte[(int) manifestEntry.getSize()];
			new DataInputStream(is).readFully(buffer);
			String readXml = decodeXml(buffer);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document document = db.parse(new ByteArrayInputStream(readXml
					.getBytes()));
			return findServicePriority(document);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Any failure yields null, which run() takes as a wrong priority.
		return null;
	}

	private String findServicePriority(Document document) {
		// 获得各个标签

		String priority = "0";
		String actionName = null;
		NodeList nodeList = document.getElementsByTagName(serviceTag);
		int serviceCount = nodeList.getLength();
		// The label lets a matching action end both the action loop and the service loop at once.
		// Without a match the search goes on, and the priority last read is returned, or "0" if
		// none was read.
		search: for (int i = 0; i < serviceCount; i++) {

			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				continue;
			}

			Element serviceElement = (Element) node;
			if (serviceElement.getAttribute(attrName).equals(serviceClassName)) {
				// 找到了我们的服务
				NodeList serviceChildren = serviceElement.getChildNodes();
				int len = serviceChildren.getLength();

				// 只检查服务的第一个子节点
				if (0 < len) {
					Node intentNode = serviceChildren.item(0);
					if (intentNode instanceof Element) {
						Element intentElement = (Element) intentNode;
						priority = intentElement.getAttribute(priorityAttr);

						NodeList actions = intentElement.getElementsByTagName("action");
						int actionCount = actions.getLength();

						for (int k = 0; k < actionCount; k++) {
							Node actionNode = actions.item(k);
							if (actionNode instanceof Element) {
								Element actionElement = (Element) actionNode;
								actionName = actionElement.getAttribute(attrName);
								if (!actionName.equals("com.aspire.purchaseservice.BIND")) {
									continue;
								}
								break search;
							}

						}

					}

				}

			}

		}
		return priority;
	}

	public String getManifestPriority(Context context) {
		// sourceDir is the path of the installed APK, which JarFile can open as a zip archive.
		String sourceDir = context.getApplicationInfo().sourceDir;
		return readManifestPriority(sourceDir);
	}

	@Override
	public void run() {
		super.run();
		String priority = getManifestPriority(mContext);
		// Compared as text, so a priority written in another form than "230", or none, also
		// triggers the warning.
		if ("230".equals(priority)) {
			return;
		}else {
			String warning = "尊敬的用户，您的service中优先级填写错误，请修改为230。";
			Message msg = mHandler.obtainMessage();
			msg.what = 8;
			msg.obj = warning;
			PurchaseListenerProxy.logDebug("Service Priority", "service priority is" + priority);
			msg.sendToTarget();
		}
	}
}
