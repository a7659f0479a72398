package mm.purchasesdk.core.protocol;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import mm.purchasesdk.core.log.PurchaseListenerProxy;

import org.xmlpull.v1.XmlSerializer;

public class CopyrightRequestBuilder extends RequestBuilder {

    private static final String TAG = CopyrightRequestBuilder.class.getSimpleName();

    /**
     * The document has a UTF-8 standalone declaration and an applyCopyrightDeclaration root. Its
     * children are version, appuid, programid and osid, in that order.
     */
    @Override
    public String buildRequest(Context context, OrderParams orderParams) {
        String protocolVersion = "1.0.0";
        String operatingSystemId = "9";
        String applicationId = orderParams.getAppId();
        String programId = orderParams.getProgramId();

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            // Output is bound first because every later serializer call writes into this writer.
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "applyCopyrightDeclaration");

            serializer.startTag("", "version");
            serializer.text(protocolVersion);
            serializer.endTag("", "version");

            serializer.startTag("", "appuid");
            serializer.text(applicationId);
            serializer.endTag("", "appuid");

            serializer.startTag("", "programid");
            serializer.text(programId);
            serializer.endTag("", "programid");

            serializer.startTag("", "osid");
            serializer.text(operatingSystemId);
            serializer.endTag("", "osid");

            serializer.endTag("", "applyCopyrightDeclaration");
            serializer.endDocument();

            // Read only after endDocument, which flushes pending output into the writer.
            return writer.toString();
        } catch (IllegalArgumentException e) {
            // Each failure is logged with an empty message and replaced by an unchecked exception
            // with no message, so callers never see a checked IOException or the original
            // exception type.
            PurchaseListenerProxy.logException(TAG, "", e);
            throw new RuntimeException();
        } catch (IllegalStateException e) {
            PurchaseListenerProxy.logException(TAG, "", e);
            throw new RuntimeException();
        } catch (IOException e) {
            PurchaseListenerProxy.logException(TAG, "", e);
            throw new RuntimeException();
        }
    }
}
