/*
 * Checks StringUtil's text helpers and the ContentType extension table. The helpers hash, cut
 * after a separator, look up query parameters, check signed numbers and escape XML.
 */
package com.melvilin.exchange.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {
	@Test
	public void md5OfUtf16Bytes() {
		// The expected digest is uppercase hex.
		assertEquals("CE1473CF80C6B3FDA8E3DFC006ADC315", StringUtil.getMD5HashString("abc"));
	}

	@Test
	public void stringRightTakesTextAfterFirstMatch() {
		assertEquals("doc", StringUtil.stringRight("正文.doc", ".", 0));
		// With no separator in the text the result is null, not the whole string.
		assertNull(StringUtil.stringRight("正文", ".", 0));
	}

	@Test
	public void getPartMatchesWholeNamesOnly() {
		// "id" must not match inside "userid", so each name must equal the part before "=".
		assertEquals("7", StringUtil.getPart("userid=5&id=7", "id", null));
		assertEquals("5", StringUtil.getPart("userid=5&id=7", "userid", null));
		// A part without "=" and a part with an empty value both return the default.
		assertEquals("d", StringUtil.getPart("ab", "ab", "d"));
		assertEquals("d", StringUtil.getPart("a=&b=1", "a", "d"));
	}

	@Test
	public void isNumberNeedsADigit() {
		assertTrue(StringUtil.isNumber("-12"));
		assertTrue(StringUtil.isNumber("+3"));
		// A lone sign has no digit and so is not a number.
		assertFalse(StringUtil.isNumber("+"));
		assertFalse(StringUtil.isNumber("-"));
		assertFalse(StringUtil.isNumber("1a"));
	}

	@Test
	public void encode4XMLEscapesAmpersandFirst() {
		// The result has no double escapes such as &amp;lt;, so the ampersand is not escaped again
		// after the other entities are added.
		assertEquals("&lt;a b=&quot;x&quot;&gt;&amp;&apos;", StringUtil.encode4XML("<a b=\"x\">&'"));
	}

	@Test
	public void contentTypeByExtensionAndBack() {
		assertEquals("application/msword", ContentType.getContentType("doc"));
		// A full file name works too, and the extension's case is ignored.
		assertEquals("application/msword", ContentType.getContentType("正文.DOC"));
		// An unknown extension falls back to octet-stream. The reverse lookup returns the
		// extension with its leading dot.
		assertEquals("application/octet-stream", ContentType.getContentType("x.nosuch"));
		assertEquals(".doc", ContentType.getExtendName("application/msword"));
	}
}
