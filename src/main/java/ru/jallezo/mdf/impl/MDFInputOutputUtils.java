package ru.jallezo.mdf.impl;

import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.Base62Utilities;
import vellavex.utilities.Pair;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collections;

import almeRel.RichTextUtil;

import ru.jallezo.mdf.ext.MDFObject;

public class MDFInputOutputUtils {

	/**
	 * Converts the native expression of a text feature into a MDFRichText object.
	 * 
	 * @param expression The string expression.
	 * @return The converted MDFRichText, or a fallback MDFRichText if the expression does not conform.
	 */
	public static MDFRichText convertExpressionToRichText(final String expression) {
		return convertExpressionToRichText(expression, false);
	}
	
	
	
	/**
	 * Converts the native expression of a textual feature into a MDFRichText object.
	 * 
	 * @param expression The string expression.
	 * @param allowMissingOrWrongFormat Set <code>true</code> to accept the expression even if
	 * the declared content length does not match the actual one.
	 * @return The converted MDFRichText, or a fallback MDFRichText if the expression does not conform.
	 */
	public static MDFRichText convertExpressionToRichText(final String expression, final boolean allowMissingOrWrongFormat) {
		// The expression holds four segments (uuid, file id, checksum, content length) and then
		// the content. For example, "2id" "0" "0" "12" "hi" runs to index 7. The length digit then
		// must give 2 so that 7 + 2 equals the total length of 9.
		int nextPos = 0;
		int lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return RichTextUtil.createRichTextChecked(expression, true);
		}
		final String uuid = expression.substring(lastPos + 1, nextPos);
		
		lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return RichTextUtil.createRichTextChecked(expression, true);
		}
		final String fileId = expression.substring(lastPos + 1, nextPos);
		
		lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return RichTextUtil.createRichTextChecked(expression, true);
		}
		String checkSum = expression.substring(lastPos + 1, nextPos);
		
		lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return RichTextUtil.createRichTextChecked(expression, true);
		}
		final String lengthText = expression.substring(lastPos + 1, nextPos);
		
		try {
			final long length = Base62Utilities.parseBase62(lengthText);
			// Only the fourth segment's declared content length is checked. With
			// allowMissingOrWrongFormat set, any content after the four segments is accepted,
			// however long.
			if (allowMissingOrWrongFormat || nextPos + length == expression.length()) {
				// The content is everything after the fourth segment. It is not itself
				// length-prefixed, so it may be longer than 61 characters.
				final String content = expression.substring(nextPos);
				// An empty checksum segment is filled in from the content bytes, which use the
				// platform default charset. Empty content keeps the empty checksum.
				if ((checkSum == null || checkSum.isEmpty()) && content != null && !content.isEmpty()) {
					checkSum = MDFRichText.createCheckSum(Collections.singletonList(content.getBytes()));
				}
				return new MDFRichText(
						content, uuid,
						fileId == null || fileId.isEmpty() ? "_" + UUIDFactory.generateGUID() : fileId,
						checkSum);
			}
		} catch (final NumberFormatException e) {
			// Invalid length segment; fall back below.
		}
		
		return RichTextUtil.createRichTextChecked(expression, true);
	}
	
	
	
	/**
	 * Converts the native expression of a text feature into the plain text.
	 * 
	 * @param expression The string expression.
	 * @return The converted plain text, or <code>null</code> if the expression does not conform.
	 */
	public static String convertExpressionToPlainText(final String expression) {
		int nextPos = 0;
		int lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return null;
		}
		
		lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return null;
		}
		
		lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return null;
		}
		
		lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return null;
		}
		
		// This parses the length segment as a whole base62 number. It may have several digits,
		// unlike the single digit that prefixes each segment.
		final long length;
		try {
			length = Base62Utilities.parseBase62(expression.substring(lastPos + 1, nextPos));
		} catch (final NumberFormatException e) {
			return null;
		}
		if (nextPos + length == expression.length()) {
			return expression.substring(nextPos);
		} else {
			return null;
		}
	}
	
	
	
	// A segment is one base62 digit giving its length, followed by that many characters.
	private static int findSegmentEnd(final String expression, final int startIdx) {
		// A start index that is negative or at the string end yields -1, so an empty expression
		// always fails here. Callers can chain the -1 of a failed step without checking it first.
		if (startIdx > -1 && startIdx < expression.length()) {
			final int length = Base62Utilities.getBase62Digit(expression.charAt(startIdx));
			if (length > -1) {
				final int endIdx = startIdx + 1 + length;
				// Here endIdx may equal the string length, so a segment can end exactly at the
				// string end. The remaining content is then empty.
				if (endIdx-1 < expression.length()) {
					return endIdx;
				}
			}
		}
		return -1;
	}
	
	
	
	/**
	 * Tries to detect whether this string potentially is a rich text expression. Ignores
	 * checksums. This is not for integrity checking but for distinguishing between plain
	 * text and rich text expressions.
	 * 
	 * @param expression The string to check.
	 * @return Whether the string looks like a rich text expression.
	 */
	public static boolean isRichTextExpression(final String expression) {
		int nextPos = 0;
		int lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return false;
		}
		
		lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return false;
		}
		
		lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return false;
		}
		
		lastPos = nextPos;
		nextPos = findSegmentEnd(expression, nextPos);
		if (nextPos < 0) {
			return false;
		}
		
		// Only structure and the declared length are tested here. The checksum segment may hold
		// anything, even nothing.
		final String lengthText = expression.substring(lastPos + 1, nextPos);
		
		try {
			final long length = Base62Utilities.parseBase62(lengthText);
			if (nextPos + length != expression.length()) {
				return false;
			}
		} catch (final NumberFormatException e) {
			return false;
		}
		
		return true;
	}



	/**
	 * Gets the UUID from the text in a rich text compressed string.
	 * 
	 * @param richText The rich text compressed string.
	 * @return The UUID.
	 */
	public static String getRichTextUUID(final String richText) {
		// The rich text must start with a valid segment. Otherwise findSegmentEnd returns -1 and
		// substring throws.
		return richText.substring(0 + 1, findSegmentEnd(richText, 0));
	}



	/**
	 * Gets the UUID and the file id from the text in a rich text compressed string.
	 * 
	 * @param richText The rich text compressed string.
	 * @return A pair of strings, the first is the UUID, the second the file id.
	 */
	public static Pair<String, String> getRichTextUUIDandFileId(final String richText) {
		if (richText == null) {
			return null;
		}
		
		int nextPos = 0;
		int lastPos = nextPos;
		nextPos = findSegmentEnd(richText, nextPos);
		if (nextPos < 0) {
			// A null richText gives null. A malformed one gives a pair whose parts are null from
			// the first segment that cannot be read.
			return new Pair<String, String>(null, null);
		}
		final String uuid = richText.substring(lastPos + 1, nextPos);
		
		lastPos = nextPos;
		nextPos = findSegmentEnd(richText, nextPos);
		if (nextPos < 0) {
			return new Pair<String, String>(uuid, null);
		}
		final String fileId = richText.substring(lastPos + 1, nextPos);
		
		return new Pair<String, String>(uuid, fileId);
	}
	
	
	
	/**
	 * Tells us if a feature has the rich text type.
	 * 
	 * @param obj The MDFObject whose feature to investigate.
	 * @param feat The feature to investigate.
	 * @return True if the feature type is MDFRichText or a subtype, false else.
	 */
	public static boolean isRichText(final MDFObject obj, final String feat) {
		// The feature name is shortened before the type lookup, so qualified and short names give
		// the same result.
		if (MDFRichText.class.isAssignableFrom(obj.mdfGetFeatureType(
				MDFObjectUtil.shortenName(feat)))) {
			return true;
		}
		return false;
	}
	

}
