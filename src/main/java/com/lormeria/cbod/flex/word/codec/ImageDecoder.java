package com.lormeria.cbod.flex.word.codec;

import java.util.Base64;

/**
 * Decodes the Base64 picture data of a Word XML document (line breaks allowed).
 */
public class ImageDecoder {

	public static byte[] decodeBuffer(char[] text) {
		// The MIME decoder skips line breaks and any other characters outside the Base64 alphabet,
		// so wrapped picture data still decodes in one piece.
		return Base64.getMimeDecoder().decode(new String(text));
	}
}
