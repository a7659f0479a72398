package com.qualatro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class LineEncoder {
	private PrintStream printStream;

	protected abstract void encodeLine(OutputStream out, byte[] data, int pos, int leftOver) throws IOException;
	
	/**
	 * Fills the buffer until it is full or the stream ends, returning the count read; 0 means end
	 * of input.
	 */
	private static int readBlock(InputStream in, byte[] data) throws IOException {
		int i, c;
		
		for (i = 0; i < data.length; i++) {
			if ((c = in.read()) == -1) {
				return i;
			}
			
			data[i] = (byte) c;
		}
		
		return data.length;
	}
	
	private void encodeStream(InputStream inStream, OutputStream outStream) throws IOException {
		// 57 bytes are 19 whole 3-byte groups, so every full line splits evenly and only the final
		// line can have a short tail.
		byte[] lineBuffer = new byte[57];
		int lineLength;
		int p;
		
		this.printStream = new PrintStream(outStream);
		
		// A zero-length read ends the loop, so empty input produces an empty string with no line
		// break.
		while ((lineLength = readBlock(inStream, lineBuffer)) != 0) {
			// The encoder works in units of 3 bytes; a shorter tail is passed
			// with its actual length.
			for (p = 0; p < lineLength; p += 3) {
				if (p + 3 <= lineLength) {
					this.encodeLine(outStream, lineBuffer, p, 3);
				}
				else {
					this.encodeLine(outStream, lineBuffer, p, lineLength - p);
				}
			}
			
			// Only the last chunk can contain less than 57 bytes, so if
			// we have anything less than 57, then we're finished.
			if (lineLength < 57) {
				break;
			}
			
			// The separator goes only between full lines, never after the last, so output never
			// ends with a line break.
			printStream.println();
		}
	}
	
	public final String encode(byte buf[]) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(buf);
		try {
			encodeStream(in, out);
			// Each output byte maps to one ISO-8859-1 char, so the text matches the encoded bytes.
			return out.toString("8859_1");
		}
		catch (Exception ex) {
			throw new Error("CharacterEncoder.encode internal error");
		}
	}
}
