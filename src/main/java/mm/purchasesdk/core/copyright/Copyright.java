package mm.purchasesdk.core.copyright;

import java.io.ByteArrayInputStream;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.fingerprint.SignatureVerifier;
import mm.purchasesdk.fingerprint.VerifyException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Copyright {

	private static final String TAG = Copyright.class.getSimpleName();
	
	public String appId;
	/**
	 * Stays null when the message has no contentSignature element; verify then returns false,
	 * because reading it throws inside the try block and the result stays 1.
	 */
	public ContentSignature contentSignature = null;
	public CopyrightSignature copyrightSignature = null;
	
	public class ContentSignature {
		public String time;
		public String programId;
		public String digestAlg;
		public String digest;
		public String certificate;
		public String signature;
	}
	
	public class CopyrightSignature {
		public String copyrightId;
		public String copyrightType;
		public String digestAlg;
		public String digest;
		public String timestamp;
		public String signature;
	}
	
	public static Copyright parse(String copyrightMsg) throws Exception {		
		Copyright copyright = new Copyright();
		
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xrp = factory.newPullParser();
        // Tag names are compared ignoring case throughout, so APPID and appid both match.
        xrp.setInput(new ByteArrayInputStream(copyrightMsg.getBytes()), "utf-8");
       
        int eventType = xrp.getEventType();            
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                	String localName = xrp.getName();
                	
                	// nextText reads the element's text and leaves the parser on its end tag, so
                	// the next() at the bottom of the loop moves past the element.
                	if (0 == localName.compareToIgnoreCase("APPID")) {
                		copyright.appId = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("contentSignature")) {
                		parseContentSignature(copyright, xrp);
                	} else if (0 == localName.compareToIgnoreCase("copyrightSignature")) {
                		parseCopyrightSignature(copyright, xrp);
                	}
                	
                    break;
                }

                case XmlPullParser.END_TAG: {
                    break;
                }

                case XmlPullParser.TEXT: {
                    break;
                }
            }

            eventType = xrp.next();
        }		
		
		return copyright;
	}
	
	private static void parseContentSignature(Copyright copyright, XmlPullParser xrp) throws Exception {
        // Starts on the event the caller stopped at, the contentSignature start tag itself, so the
        // signature object is created on entry even when the block has no children.
        int eventType = xrp.getEventType();        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                	String localName = xrp.getName();
                	
                	if (null == copyright.contentSignature) {
                		copyright.contentSignature = copyright.new ContentSignature();
                	}
                	
                	// Names must match whole, so digest and digestAlg fill separate fields.
                	if (0 == localName.compareToIgnoreCase("time")) {
                		copyright.contentSignature.time = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("programID")) {
                		copyright.contentSignature.programId = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("digestAlg")) {
                		copyright.contentSignature.digestAlg = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("digest")) {
                		copyright.contentSignature.digest = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("certificate")) {
                		copyright.contentSignature.certificate = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("signature")) {
                		copyright.contentSignature.signature = xrp.nextText();
                	}
                	
                    break;
                }

                case XmlPullParser.END_TAG: {
                	String localName = xrp.getName();
                	// Returning on the block's own end tag leaves the parser there, and the
                	// caller's next() continues after the block.
                	if (0 == localName.compareToIgnoreCase("contentSignature")) {
                		return;
                	}                	
                    break;
                }

                case XmlPullParser.TEXT: {
                    break;
                }
            }

            eventType = xrp.next();
        }		
	}

	private static void parseCopyrightSignature(Copyright copyright, XmlPullParser xrp) throws Exception {
        int eventType = xrp.getEventType();        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                	String localName = xrp.getName();
                	
                	if (null == copyright.copyrightSignature) {
                		copyright.copyrightSignature = copyright.new CopyrightSignature();
                	}
                	
                	if (0 == localName.compareToIgnoreCase("copyrightID")) {
                		copyright.copyrightSignature.copyrightId = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("copyRightType")) {
                		copyright.copyrightSignature.copyrightType = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("digestAlg")) {
                		copyright.copyrightSignature.digestAlg = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("digest")) {
                		copyright.copyrightSignature.digest = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("timestamp")) {
                		copyright.copyrightSignature.timestamp = xrp.nextText();
                	} else if (0 == localName.compareToIgnoreCase("signature")) {
                		copyright.copyrightSignature.signature = xrp.nextText();
                	}
                	
                    break;
                }

                case XmlPullParser.END_TAG: {
                	String localName = xrp.getName();
                	if (0 == localName.compareToIgnoreCase("copyrightSignature")) {
                		return;
                	}                	
                    break;
                }

                case XmlPullParser.TEXT: {
                    break;
                }
            }

            eventType = xrp.next();
        }				
	}
	
	public static boolean verify(String fingerprint, Copyright copyright) {
		boolean isVerified = false;
		
		String startCIDC = "<APPID>";
		String endCIDC   = "</APPID>";
		int startCIDCIdx = fingerprint.indexOf(startCIDC);
		// If </APPID> is absent, indexOf gives -1 and the end index becomes 7, which fails the
		// test below. The test also needs the end at index 21 or later, so with <APPID> at
		// position 0 the id text must be at least 6 characters long (7 + 6 + 8 = 21).
		int endCIDCIdx	 = fingerprint.indexOf(endCIDC) + endCIDC.length();

        PurchaseListenerProxy.logDebug(TAG, "localCopyright-->" + fingerprint);

		//查许可文件中是否有CIDC的信息，若有，则使用CIDC的证书来进行验证，否则校验失败
		if (startCIDCIdx >= 0 && endCIDCIdx >= ((startCIDC.length() + endCIDC.length() + 6))) {

			//1.CIDC 需要签名的内容
			String cidcMsg = fingerprint.substring(startCIDCIdx, endCIDCIdx);

            PurchaseListenerProxy.logDebug(TAG, "CIDC content is: " + cidcMsg);

	    	//2. validate by CIDC
	    	int result = 1;

	    	try {
				//CIDC 签名后的内容
				String cidcSignature = copyright.contentSignature.signature;
				// The first span is checked with the certificate carried inside the message
				// itself, and any exception leaves result at 1 so verification ends with false.
				result =  SignatureVerifier.verify( 259, copyright.contentSignature.certificate.trim().getBytes(), cidcMsg.trim().getBytes(),  cidcSignature.trim().getBytes());
			} catch (VerifyException e) {
				PurchaseListenerProxy.logDebug(TAG, e.getMessage());
			}catch(Exception e){
				PurchaseListenerProxy.logWarning(TAG, "base 64 decrypt license file failure");
			}

	    	PurchaseListenerProxy.logDebug(TAG, "CIDC verifyWithCert result is: " + result);
	    	if (result != 0) {
	    		return false;
	    	}

			//TAAC 需要签名的内容		
			String endTAAC = "</contentSignature>";
			// The second span starts again at <APPID> and runs through the end of
			// </contentSignature>, so it covers the id and the whole content signature block.
			int endTAACIdx = fingerprint.indexOf(endTAAC) + endTAAC.length();
			String taacMsg = fingerprint.substring(fingerprint.indexOf(startCIDC), endTAACIdx);
	        PurchaseListenerProxy.logDebug(TAG, "TAAC content is: " + taacMsg);

	    	result = 1;
	    	try{
				//TAAC 签名后的内容
				String taacSignature = copyright.copyrightSignature.signature;
				result = SignatureVerifier.verify(259, Global.getSigningCertificate().getBytes(), taacMsg.trim().getBytes(), taacSignature.trim().getBytes());
			}catch (VerifyException e) {
				PurchaseListenerProxy.logError(TAG, e.getMessage());
			}catch(Exception e){
				PurchaseListenerProxy.logWarning(TAG, "base 64 decrypt license file failure");
			}

	    	PurchaseListenerProxy.logDebug(TAG, "TAAC verifyWithCert result is: " + result);

	    	if (result != 0) {
	    		return false;
	    	}
	    	
	    	// Reached only when both verifier calls returned 0; a message without <APPID> skips
	    	// both checks and returns false.
	    	isVerified = true;
		}

		return isVerified;
	}
}
