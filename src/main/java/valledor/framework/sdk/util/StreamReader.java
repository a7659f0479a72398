/*
 * Reads an InputStream fully into a StringBuffer, either line by line or as character chunks, then
 * closes the stream. When run as a thread, it picks one of the two static read methods from the
 * read type given to the constructor. This lets callers drain a process's stdout and stderr at the
 * same time and join afterwards.
 */
package valledor.framework.sdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取流类。
 *
 */
class StreamReader extends Thread {
    private InputStream mInputStream;
    private StringBuffer mContent;
    private int mReadType;
    /** 按字符串读取 */
    public static final int READ_BY_STRING = 1;
    /** 按字节读取 */
    public static final int READ_BY_BYTE   = 2;
    
    StreamReader(InputStream in, StringBuffer content, int readType) {
        this.mInputStream = in;
        this.mContent = content;
        this.mReadType = readType;
    }
    
    @Override
    public void run() {
        try {
            // A read type other than the two constants makes the thread end without reading
            // anything.
            if(this.mReadType == READ_BY_STRING) {
                StreamReader.read(this.mInputStream, this.mContent);
            } else if(this.mReadType == READ_BY_BYTE) {
                StreamReader.read(this.mInputStream, this.mContent, null);
            }
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    /**
     * 按行读取流内容并追加到结果中，读取完毕后关闭流。
     * @param in
     * @param result
     * @throws IOException
     */
    public static final void read(InputStream in, StringBuffer result)
                    throws IOException {
            if (in == null || result == null) {
                return;
            }
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            try {
                while ((line = br.readLine()) != null) {
                    // A "\n" follows every line, including the last, and other line endings are
                    // replaced, so "a\r\nb" becomes "a\nb\n".
                    result.append(line).append("\n");
                }
            } finally {
                // Closing the BufferedReader also closes the wrapped InputStreamReader and the
                // stream under it.
                br.close();
            }
    }
	
	/**
	 * 按字节读取流内容并追加到结果中，读取完毕后关闭流。
	 * @param in
	 * @param result
	 * @param buffer 读取缓冲区，为null时使用1024字节的缓冲区。
	 * @throws IOException
	 */
    public static final void read(InputStream in, StringBuffer result,
            byte[] buffer) throws IOException {
        if(in == null || result == null) {
            return;
        }
        // Reads in chunks of at most the buffer length, decoded with the platform charset by one
        // reader, so a character whose bytes span two chunks stays whole.
        if(buffer == null) {
            buffer = new byte[1024];
        }
        int len = 0;
        InputStreamReader reader = new InputStreamReader(in);
        // Only the buffer's length is used, since characters land in this array, so a null buffer
        // gives chunks of up to 1024 chars.
        char[] chars = new char[buffer.length];
        try {
            while((len = reader.read(chars)) != -1) {
                result.append(chars, 0, len);
            }
        } finally {
            in.close();
        }
    }

}
