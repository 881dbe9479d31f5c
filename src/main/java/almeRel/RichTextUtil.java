package almeRel;

import vellavex.commonresources.io.SequenceReader;
import vellavex.commonresources.utils.HTMLColor;
import vellavex.log.Log;
import vellavex.log.utility.WorkBenchWorkspaceHelper;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.filesupport.IMDFResource;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.Pair;
import vellavex.utilities.fileaccess.FileUtil;
import vellavex.utilities.status.IResultStatus;
import vellavex.utilities.status.ResultStatus;

import com.elredor.generalStore.utilities.mofmodel.IRichTextFilter;
import com.elredor.generalStore.utilities.mofmodel.Messages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFRichText;
import ru.jallezo.mdf.impl.MDFRichTextLocalDataBaseManager;
import ru.jallezo.mdf.impl.XMI11WriterSAX2;

public class RichTextUtil {

	public static final String htmlPreviewMarker = "htmlPreviewFile";
	/**
	 * Matching is case-sensitive and greedy. Only an upper-case BODY tag is found, and the
	 * captured text runs to the last </BODY>.
	 */
	private static Pattern bodyPattern = Pattern.compile("(?s)<BODY.*?>(.*)</BODY>");

	/**
	 * Extrahiert den Plain-Text des MDF-RichText-Objektes.
	 * Die HTMLPreview wird hier nicht beruecksichtigt.
	 * 
	 * @param richtext Eine MDFRichText-Instanz
	 * @return Plain-Text.
	 */
	public static String extractPlainText(MDFRichText richtext) {
		String result = null;
		if (richtext != null) {
			result = richtext.getPlainText();
		}
		return result;
	}

	
	public static Map<MDFObject, Map<String, MDFRichText>> collectRichTextAttributes(MDFObject child, IRichTextFilter filter){
		Map<MDFObject, Map<String, MDFRichText>> value = new HashMap<MDFObject, Map<String, MDFRichText>>();
		collectRichTextAttributesInto(child, value, filter);
		return value;
	}

	/**
	 * Depth-first over all contained elements. An owner with at least one rich-text attribute gets
	 * a map entry even if the filter rejects every attribute. A SAXException is logged, and the
	 * children are still visited. The bridge's XMI writer must be an XMI11WriterSAX2, or the cast
	 * fails.
	 */
	private static void collectRichTextAttributesInto(MDFObject child, Map<MDFObject, Map<String, MDFRichText>> ownerRichTexts, IRichTextFilter filter) {
		IMDFModelBridge bridge = child.mdfGetOutermostPackage().getBridge();
		try {
			Map<String, MDFRichText> attributes = ((XMI11WriterSAX2) bridge.getXMIWriter()).getMDFRichTextAttributes(child, false);
			if(!attributes.isEmpty() && ownerRichTexts.get(child) == null){
				ownerRichTexts.put(child, new HashMap<String, MDFRichText>());
			}
			Iterator<Entry<String, MDFRichText>> iterator = attributes.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, MDFRichText> entry = iterator.next();

				if(filter != null && !filter.addRichText(child, entry.getKey(), entry.getValue())){
					continue;
				}

				ownerRichTexts.get(child).put(entry.getKey(), entry.getValue());
			}
		} catch (SAXException e) {
			Log.logException("", e);
		}
		for(MDFObject object : child.mdfGetElementContents())
			collectRichTextAttributesInto(object, ownerRichTexts, filter);
	}

	/**
	 * Liefert eine Sammlung von RichText-Attributen. Es wird hier nicht
	 * beruecksichtigt, dass zwei RichText-Attribute auf die gleiche
	 * Richtext-Datenbank-ID verweisen.
	 * 
	 * @param child Das MDF-Objekt, aus dem die RichText-Attribute gezogen
	 *        werden sollen
	 * @param filter Ein IRichTextFilter, das die Auswahl der RichText-Attribute filtert
	 * 
	 * @return Eine Collection die die MDFRichTexts enthaelt
	 */
	public static Collection<MDFRichText> collectRichTexts(MDFObject child, IRichTextFilter filter){
		LinkedList<MDFRichText> richTexts = new LinkedList<MDFRichText>();
		collectRichTextsInto(child, richTexts, filter);
		return richTexts;
	}

	/**
	 * Same traversal as collectRichTextAttributesInto, but keeps only the values. The same
	 * MDFRichText may therefore appear more than once.
	 */
	private static void collectRichTextsInto(MDFObject child, Collection<MDFRichText> richTexts, IRichTextFilter filter){
		IMDFModelBridge bridge = child.mdfGetOutermostPackage().getBridge();
		try {
			Map<String, MDFRichText> attributes = ((XMI11WriterSAX2) bridge.getXMIWriter()).getMDFRichTextAttributes(child, false);
			Iterator<Entry<String, MDFRichText>> iterator = attributes.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, MDFRichText> entry = iterator.next();
				
				if(filter != null && !filter.addRichText(child, entry.getKey(), entry.getValue())){
					continue;
				}
				
				richTexts.add(entry.getValue());
			}
		} catch (SAXException e) {
			Log.logException("", e);
		}

		for(MDFObject object :child.mdfGetElementContents())
			collectRichTextsInto(object, richTexts, filter);
	}

	/**
	 * Extrahiert die zum Anzeigen geeignete Darstellungsform des RichTexts.
	 * Wenn eine HTML-Vorschau mit nicht leerem BODY vorhanden ist, wird deren
	 * Inhalt geliefert, ansonsten der Plaintext.
	 * 
	 * @param richtext Eine MDFRichText-Instanz
	 * @return String
	 */
	public static String getDisplayText(MDFRichText richtext) {
		// A null rich text gives "" here, whereas extractPlainText gives null.
		String result = "";
		if (richtext != null) {
			final Map previewContent = richtext.getHTMLPreviewContent();
			if (previewContent != null) {
				final byte[] bytecontent = (byte[]) previewContent.get("document.html");

				if (bytecontent != null) {
					// The preview bytes are decoded with the platform default charset.
					final String htmlpreview = new String(bytecontent);
					final Matcher matcher = bodyPattern.matcher(htmlpreview);
					String value = "";
					if (matcher.find()) {
						value = matcher.group(1);
						if (value != null && !value.isEmpty()) {
							// CRLF pairs are removed from the body. If the body is empty or not
							// found, the plain text is returned instead.
							value = value.replaceAll("\r\n", "");
							return value;
						}
					}
				}
			}
			result = richtext.getPlainText();
		}

		return result;
	}

	/**
	 * Erzeugt aus einem Text einen RichText. Der Text wird als Plaintext
	 * uebernommen.
	 * 
	 * @param text
	 * @return
	 */
	public static MDFRichText createRichText(String text) {
		return createRichTextChecked(text, false);
	}

	/**
	 * Returns null after logging when parsing fails. withPreservedWhiteSpace decides whether text
	 * that looks like markup is parsed as HTML.
	 */
	public static MDFRichText createRichTextChecked(String text, boolean withPreservedWhiteSpace) {
		IResultStatus<MDFRichText> parseRichText = parseRichTextStatus(text, withPreservedWhiteSpace);
		if (parseRichText.isOK()) {
			return parseRichText.getResult();
		}
		Log.log(parseRichText);
		return null;
	}

	public static MDFRichText createNamedRichText(String text, String name,
	        String fileId, boolean xmlFileCheck) {

		IResultStatus<MDFRichText> parseRichText = parseNamedRichTextStatus(
		        text, name, fileId, xmlFileCheck);
		if (parseRichText.isOK()) {
			return parseRichText.getResult();
		}
		Log.log(parseRichText);
		return null;
	}

	public static MDFRichText createNamedRichTextPlain(String text,
	        String name, String fileId) {
		return createNamedRichText(text, name, fileId, false);
	}

	public static IResultStatus<MDFRichText> parseNamedRichTextStatus(String text, String name, String fileId, boolean xmlFileCheck) {
		List<List<StyledText>> paragraphs = new ArrayList<List<StyledText>>();
		if (xmlFileCheck && looksLikeMarkup(text)) {
			try {
				// Damit man 'fragmented' Text uebergeben kann:
				InputSource source = new InputSource(new SequenceReader(new Reader[] {
				        new StringReader("<html>"), new StringReader(text),
				        new StringReader("</html>") }));
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document document = factory.newDocumentBuilder().parse(source);

				// Text Parsen
				Stack<StyledText> currentline = new Stack<StyledText>();
				parseHtmlNodes(document, currentline, paragraphs);

				// Dangling-Content in paragraphs haengen, damit nichts verloren
				// geht:
				if (currentline.size() > 0) {
					paragraphs.add(new ArrayList<StyledText>(currentline
					        .subList(0, currentline.size() - 1)));
				}
			} catch (SAXException e) {
				Stack<StyledText> currentline = new Stack<StyledText>();
				appendHtmlText(currentline, paragraphs, text);
				paragraphs.add(new ArrayList<StyledText>(currentline.subList(0,
				        currentline.size() - 1)));

			} catch (IOException e) {
				return ResultStatus.createError("could not create rich text", e);
			} catch (ParserConfigurationException e) {
				return ResultStatus.createError("could not create rich text", e);
			}
		} else {
			Stack<StyledText> currentline = new Stack<StyledText>();
			appendHtmlText(currentline, paragraphs, text);
			paragraphs.add(new ArrayList<StyledText>(currentline.subList(0,
			        currentline.size() - 1)));
		}

		return buildRichTextDocument(paragraphs, name, fileId);
	}

	/**
	 * Parst die uebergebene Zeichenkette. Der String wird versuchsweise als XML
	 * geparst. Bei Fehlschlag wird der String als reiner Text behandelt.
	 * Ansonsten wird der Inhalt im DOM-Baum rekursiv analysiert.
	 * 
	 * @param text
	 * @return
	 * @pre None.
	 * @param withPreservedWhiteSpace Schaltet ein, ob ein Text mit Tags als HTML geparst werden soll; sonst wird er als Plaintext uebernommen.
	 * @post Result != null
	 * 
	 */
	public static IResultStatus<MDFRichText> parseRichTextStatus(String text, boolean withPreservedWhiteSpace) {
		List<List<StyledText>> paragraphs = new ArrayList<List<StyledText>>();
		if (withPreservedWhiteSpace && looksLikeMarkup(text)) {
			try {
				// Damit man 'fragmented' Text uebergeben kann:
				InputSource source = new InputSource(new SequenceReader(new Reader[] {
				        new StringReader("<html>"), new StringReader(text),
				        new StringReader("</html>") }));
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// With DOCTYPE declarations disallowed, input containing one fails to parse. It
				// then takes the SAXException path and is kept as plain text.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document document = factory.newDocumentBuilder().parse(source);

				// Text Parsen
				Stack<StyledText> currentline = new Stack<StyledText>();
				parseHtmlNodes(document, currentline, paragraphs);

				// Dangling-Content in paragraphs haengen, damit nichts verloren
				// geht:
				if (currentline.size() > 0) {
					paragraphs.add(new ArrayList<StyledText>(currentline
					        .subList(0, currentline.size() - 1)));
				}
			} catch (SAXException e) {
				Stack<StyledText> currentline = new Stack<StyledText>();
				appendHtmlText(currentline, paragraphs, text);
				paragraphs.add(new ArrayList<StyledText>(currentline.subList(0,
				        currentline.size() - 1)));

			} catch (IOException e) {
				return ResultStatus.createError("could not create rich text", e);
			} catch (ParserConfigurationException e) {
				return ResultStatus.createError("could not create rich text", e);
			}
		} else {
			Stack<StyledText> currentline = new Stack<StyledText>();
			appendHtmlText(currentline, paragraphs, text);
			// appendHtmlText always leaves an empty default StyledText on top of the stack as the
			// slot for the next run, so the last item is dropped here. Example: "a\nb" yields the
			// paragraphs [a, "\n"] and [b]; the trailing placeholder never reaches the document.
			paragraphs.add(new ArrayList<StyledText>(currentline.subList(0,
			        currentline.size() - 1)));
		}

		return buildPlainRichTextStatus(paragraphs);
	}

	private static void parseHtmlNodes(Node root, Stack<StyledText> currentline, List<List<StyledText>> paragraphs)
	{
		NodeList children = root.getChildNodes();
		int len = children.getLength();
		for (int i = 0; i < len; i++)
		{
			Node child = children.item(i);

			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
				// Node name
				String name = child.getNodeName();

				if (name.equalsIgnoreCase("font")) { // font
					Node colorNode = child.getAttributes().getNamedItem("color");
					Node faceNode = child.getAttributes().getNamedItem("face");
					Node sizeNode = child.getAttributes().getNamedItem("size");

					if (colorNode != null) { // color
						String color = colorNode.getNodeValue();

						// Colour is normalised to "#rrggbb". A leading "#" is stripped, a known
						// HTML colour name is turned into hex, and the value is left-padded with
						// zeros. Example: an rgb of 0xFF gives "ff", then "0000ff", then
						// "#0000ff". An unknown name is kept as it is.
						if (color.startsWith("#"))
							color = color.substring(1);
						else {
							HTMLColor htmlColor = HTMLColor.getByName(color);

							if (htmlColor != null)
								color = Integer.toHexString(htmlColor.getRgb());
						}

						while (color.length() < 6)
							color = "0".concat(color);

						color = "#".concat(color);
						peekOrPushStyle(currentline).setColor(color);
					}

					if (faceNode != null) { // font name
						peekOrPushStyle(currentline).setFontName(
						        faceNode.getNodeValue());
					}

					if (sizeNode != null) {
						// The size must be a decimal integer. Otherwise Integer.parseInt throws
						// NumberFormatException, which is not caught in this class.
						peekOrPushStyle(currentline).setFontSize(
						        Integer.parseInt(sizeNode.getNodeValue()));
					}
				} else if (name.equalsIgnoreCase("b")) { // bold
					peekOrPushStyle(currentline).setBold(true);
				} else if (name.equalsIgnoreCase("u")) { // underline
					peekOrPushStyle(currentline).setUnderlined(true);
				} else if (name.equalsIgnoreCase("del")) { // strike-through
					peekOrPushStyle(currentline).setStrikeThrough(true);
				} else if (name.equalsIgnoreCase("i")) { // italic
					peekOrPushStyle(currentline).setItalic(true);
				}
				break;
			case Node.TEXT_NODE:
				// Whitespace
				String text = child.getTextContent();
				Pattern pattern = Pattern
				        .compile("(?s)(?<![^\n\r]+)([\n\r]{1})");
				Matcher matcher = pattern.matcher(text);

				// A text node made only of non-word characters and containing a line break closes
				// the current paragraph. Every further match of the pattern adds an empty one-item
				// paragraph, so extra line breaks between elements become blank lines.
				if (text.matches("\\W+") && matcher.find()) {
					// make new paragraphs
					paragraphs.add(new ArrayList<StyledText>(currentline
					        .subList(0, currentline.size())));
					currentline.clear();

					while (matcher.find()) {
						paragraphs.add(Collections
						        .singletonList(new StyledText()));
					}
				} else {
					// Current text node
					appendHtmlText(currentline, paragraphs, text);
				}

				break;
			default:
				break;
			}

			// Recursive call
			parseHtmlNodes(child, currentline, paragraphs);
		}
	}

	/**
	 * Splits text at "\n" into paragraphs after removing every "\r". Each token is written into
	 * the top-of-stack item, so a style set just before (by a font, b, u, del or i element)
	 * applies to it. Before the next token, a copy of that item is pushed, which carries the style
	 * over. A "\n" token ends the paragraph and stays in it as its own item. This method always
	 * leaves one unfilled item on top of the stack.
	 */
	private static void appendHtmlText(Stack<StyledText> currentline, List<List<StyledText>> paragraphs, String text) {

		text = text.replace("\r", "");
		if (text.indexOf("\n") != -1) {
			StringTokenizer tokenizer = new StringTokenizer(text, "\n", true);

			while (tokenizer.hasMoreTokens()) {
				String next = tokenizer.nextToken();

				peekOrPushStyle(currentline).setText(next);

				StyledText newTextItem;
				// The copy is taken before the stack is cleared, so the style survives the line
				// break into the next paragraph.
				if (tokenizer.hasMoreTokens())
					newTextItem = peekOrPushStyle(currentline).copy();
				else {
					newTextItem = new StyledText();
				}

				if (next.equals("\n")) {
					paragraphs.add(new ArrayList<StyledText>(currentline
					        .subList(0, currentline.size())));
					currentline.clear();
				}

				currentline.push(newTextItem);
			}
		} else {
			peekOrPushStyle(currentline).setText(text);
			// Placeholder for the next run; callers rely on it being the last item when they cut
			// with subList(0, size - 1).
			currentline.push(new StyledText());
		}
	}

	private static StyledText peekOrPushStyle(Stack<StyledText> stack) {
		if (stack.isEmpty()) {
			stack.push(new StyledText());
		}

		return stack.peek();
	}

	/**
	 * Fills the bundled template res/content.xml. The template must contain exactly one text:p,
	 * which is cloned once per paragraph and removed at the end. A paragraph list with no items
	 * produces no text:p, because the clone is only attached inside the inner loop.
	 */
	private static IResultStatus<MDFRichText> buildRichTextDocument(List<List<StyledText>> paragraphs, String name, String fileId) {
		URL url = MDFActivator.getDefault().getBundle()
		        .getResource("res/content.xml");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(url.openStream());

			NodeList elementsByTagName = document
			        .getElementsByTagName("text:p");

			if (elementsByTagName.getLength() != 1) {
				return ResultStatus
				        .createError("Could not find Node to insert text");
			}

			Node paragraph = elementsByTagName.item(0);

			for (List<StyledText> styledTexts : paragraphs) {
				Node newParagraph = paragraph.cloneNode(true);

				for (StyledText styledText : styledTexts) {
					if (!styledText.isDefault()) {

						// With several items in a paragraph, each styled item gets its own
						// text-family style on a text:span. A lone styled item instead styles the
						// whole paragraph with a paragraph-family style.
						if (styledTexts.size() > 1) {
							String uuid = createAutomaticStyle(document,
							        styledText, false);
							Element span = document.createElement("text:span");
							setOrCreateAttribute(span, "text:style-name", uuid);

							newParagraph.appendChild(span);
							// appendChild on a node that is already in the tree moves it to the
							// end. Attaching the same clone once per item therefore never
							// duplicates it.
							paragraph.getParentNode()
							        .appendChild(newParagraph);
							if (styledText.getText() != null) {
								appendTextWithSpaces(span,
								        styledText.getText());
							}
						} else {
							String uuid = createAutomaticStyle(document,
							        styledText, true);
							setOrCreateAttribute(newParagraph,
							        "text:style-name", uuid);
							if (styledText.getText() != null) {
								appendTextWithSpaces(newParagraph,
								        styledText.getText());
							}
						}
					} else if (styledText.getText() != null) {
						appendTextWithSpaces(newParagraph, styledText.getText());
					}

					paragraph.getParentNode().appendChild(newParagraph);
				}
			}

			paragraph.getParentNode().removeChild(paragraph);

			// The named MDFRichText constructor is used only when both name and fileId are
			// non-null and non-empty; otherwise the unnamed one is used.
			if (name != null && !name.isEmpty() && fileId != null
			        && !fileId.isEmpty()) {
				return ResultStatus.createOK(new MDFRichText(document, name,
				        fileId));
			} else {
				return ResultStatus.createOK(new MDFRichText(document));
			}
		} catch (ParserConfigurationException e) {
			return ResultStatus.createError("could not create rich text", e);
		} catch (SAXException e) {
			return ResultStatus.createError("could not create rich text", e);
		} catch (IOException e) {
			return ResultStatus.createError("could not create rich text", e);
		}
	}

	/**
	 * Teilt den uebergebenen Text in Token, die durch Leerzeichen voneinander
	 * getrennt sind. Fuer eine Folge von Leerzeichen wird ein Objekt
	 * {@link Element} der Art <code>text:s</code> mit dem Attribut
	 * <code>text:c</code> erzeugt. Das Attribut gibt die Anzahl von
	 * Leerzeichen an:
	 * 
	 * <pre>
	 * <code>
	 * &lt;text:s text:c="6"/&gt;
	 * &lt;text:s text:c="4"/&gt;
	 * </code>
	 * </pre>
	 * 
	 * Alle anderen Token werden als Textknoten angehaengt.
	 * 
	 * @param paragraph
	 * @param text
	 */
	private static void appendTextWithSpaces(Node paragraph, String text) {
		// Delimiters are returned as tokens, so every run of spaces becomes one text:s element
		// whose text:c is filled in when the run ends. Example: "a   b" gives the text "a", then
		// <text:s text:c="3"/>, then the text "b". A single space also becomes text:s with
		// text:c="1".
		StringTokenizer tknizer = new StringTokenizer(text, " ", true);
		int spaceCount = 0;
		Element cDesc = null;

		while (tknizer.hasMoreTokens()) {
			String next = tknizer.nextToken();

			if (next.equals(" ")) {
				if (spaceCount == 0) {
					cDesc = paragraph.getOwnerDocument().createElement(
					        "text:s");
					paragraph.appendChild(cDesc);
				}
				spaceCount++;
			} else {
				if (cDesc != null) {
					cDesc.setAttribute("text:c",
					        Integer.toString(spaceCount));
					spaceCount = 0;
					cDesc = null;
				}

				paragraph.appendChild(paragraph.getOwnerDocument()
				        .createTextNode(next));
			}
		}

		// A run of spaces at the end of the text is only counted here, since no later token closes
		// it.
		if (cDesc != null)
			cDesc.setAttribute("text:c", Integer.toString(spaceCount));
	}

	private static IResultStatus<MDFRichText> buildPlainRichTextStatus(List<List<StyledText>> paragraphs) {
		return buildRichTextDocument(paragraphs, null, null);
	}

	/**
	 * Creates the attribute through the owner document when it is missing; otherwise it overwrites
	 * the value.
	 */
	public static void setOrCreateAttribute(Node element, String key,
	        String value) {
		Document document = element.getOwnerDocument();
		Node item = element.getAttributes().getNamedItem(key);

		if (item == null) {
			item = document.createAttribute(key);
			element.getAttributes().setNamedItem(item);
		}

		item.setNodeValue(value);
	}

	private static String createAutomaticStyle(Document document,
	        StyledText styledText, boolean paragraphStyle) {
		NodeList elementsByTagName = document
		        .getElementsByTagName("office:automatic-styles");
		// The document must hold exactly one office:automatic-styles element; the Assert fails
		// otherwise.
		Assert.isTrue(elementsByTagName.getLength() == 1);
		// A fresh UUID names the style so that each call yields a distinct style:name, which the
		// caller sets as text:style-name.
		String uuid = UUIDFactory.createUUID();

		Node styleNode = elementsByTagName.item(0);

		Node style = document.createElement("style:style");
		setOrCreateAttribute(style, "style:name", uuid);
		setOrCreateAttribute(style, "style:family", paragraphStyle ? "paragraph" : "text");

		styleNode.appendChild(style);

		Element styleDesc = document.createElement("style:text-properties");

		style.appendChild(styleDesc);

		if (styledText.isBold()) {
			setOrCreateAttribute(styleDesc, "fo:font-weight", "bold");
			setOrCreateAttribute(styleDesc, "style:font-weight-asian", "bold");
			setOrCreateAttribute(styleDesc, "style:font-weight-complex", "bold");
		}

		if (styledText.isItalic()) {
			setOrCreateAttribute(styleDesc, "fo:font-style", "italic");
			setOrCreateAttribute(styleDesc, "style:font-style-asian", "italic");
			setOrCreateAttribute(styleDesc, "style:font-style-complex", "italic");
		}

		if (styledText.isUnderlined()) {
			setOrCreateAttribute(styleDesc, "style:text-underline-style",
			        "solid");
			setOrCreateAttribute(styleDesc, "style:text-underline-width",
			        "auto");
			setOrCreateAttribute(styleDesc, "style:text-underline-color",
			        "font-color");
		}

		if (styledText.isStrikeThrough()) {
			setOrCreateAttribute(styleDesc, "style:text-line-through-style",
			        "solid");
		}

		if (styledText.getFontName() != null) {
			setOrCreateAttribute(styleDesc, "style:font-name",
			        styledText.getFontName());
		}

		if (styledText.getColor() != null) {
			setOrCreateAttribute(styleDesc, "fo:color", styledText.getColor());
		}

		// Only a positive size is written, as the bare integer. 0 means no size was set.
		if (styledText.getFontSize() > 0) {
			setOrCreateAttribute(styleDesc, "fo:font-size",
			        Integer.toString(styledText.getFontSize()));
			setOrCreateAttribute(styleDesc, "style:font-size-asian",
			        Integer.toString(styledText.getFontSize()));
			setOrCreateAttribute(styleDesc, "style:font-size-complex",
			        Integer.toString(styledText.getFontSize()));
		}

		return uuid;
	}

	/**
	 * Naive Umsetzung. Es wird lediglich innerhalb des Strings nach
	 * <code>&lt;xyz&gt;</code> gesucht.
	 * 
	 * @param text
	 * @return True wenn mindestens einmal ein Start-Zeichen <code>&lt;</code>
	 *         mit nachfolgendem <code>&gt;</code> gefunden wurde.
	 *         <code>&lt;#</code> wird ignoriert!
	 */
	private static boolean looksLikeMarkup(String text) {
		// Looks for "<", at least one character other than ">", then ">". Example: "x <b> y"
		// matches, while "a < b" and "<#1>" do not.
		final String result = "<(?!#)[^>]+>";
		Pattern pattern = Pattern.compile(result);
		Matcher matcher = pattern.matcher(text);
		return matcher.find();
	}

	/**
	 * Works on a parsed copy of content.xml and returns a new MDFRichText. The paragraph goes into
	 * the first office:text child of office:body. Without such a child, the paragraph is built but
	 * not attached. Returns null after logging on parse or I/O errors.
	 */
	public static MDFRichText appendParagraph(MDFRichText richText, String text) {
		try {
			byte[] bytes = richText.getRichTextContent().get("content.xml");
			DocumentBuilder documentBuilder = DocumentBuilderFactory
			        .newInstance().newDocumentBuilder();
			Document document = documentBuilder
			        .parse(new ByteArrayInputStream(bytes));
			Node node = findOfficeBody(document);
			Node newParagraph = node.getOwnerDocument().createElement("text:p");
			newParagraph.appendChild(node.getOwnerDocument().createTextNode(
			        text));

			NodeList childNodes = node.getChildNodes();
			for (int i = 0, len = childNodes.getLength(); i < len; i++) {
				if (childNodes.item(i).getNodeName().equals("office:text")) {
					childNodes.item(i).appendChild(newParagraph);
					break;
				}
			}
			return new MDFRichText(document);
		} catch (ParserConfigurationException e) {
			Log.logException("Error while adding String to rich text ", e);
		} catch (FileNotFoundException e) {
			Log.logException("Error while adding String to rich text ", e);
		} catch (SAXException e) {
			Log.logException("Error while adding String to rich text ", e);
		} catch (IOException e) {
			Log.logException("Error while adding String to rich text ", e);
		}
		return null;
	}

	/**
	 * Merges the two rich text objects. Automatic styles of the second one
	 * whose node names already exist in the first one are not merged.
	 * 
	 * @param richText
	 *            The Rich Text object the second one will be merged into
	 * @param appendage
	 *            The Rich Text object that will be appended to the first one
	 * @return The new merged Rich Text object
	 */
	public static MDFRichText mergeRichTexts(MDFRichText richText,
	        MDFRichText appendage) {
		try {
			byte[] mainBytes = richText.getRichTextContent().get("content.xml");
			byte[] appendageBytes = appendage.getRichTextContent().get(
			        "content.xml");
			DocumentBuilder documentBuilder = DocumentBuilderFactory
			        .newInstance().newDocumentBuilder();
			Document mainDocument = documentBuilder
			        .parse(new ByteArrayInputStream(mainBytes));
			Document appendageDocument = documentBuilder
			        .parse(new ByteArrayInputStream(appendageBytes));

			// merge automatic styles
			mergeChildNodes(mainDocument.getElementsByTagName(
			        "office:automatic-styles").item(0),
			        appendageDocument.getElementsByTagName(
			                "office:automatic-styles").item(0));

			// body node will be where the children are added to
			Node mainBody = findOfficeBody(mainDocument);
			NodeList appendedChildren = findOfficeBody(appendageDocument)
			        .getChildNodes();

			// move all children of appended body to main body
			for (int i = 0; i < appendedChildren.getLength(); i++) {
				Node item = appendedChildren.item(i);
				if (!item.getNodeName().isEmpty()) {
					mainBody.appendChild(mainDocument.adoptNode(item
					        .cloneNode(true)));
				}
			}

			return new MDFRichText(mainDocument);
		} catch (ParserConfigurationException e) {
			Log.logException("Error while adding String to rich text ", e);
		} catch (FileNotFoundException e) {
			Log.logException("Error while adding String to rich text ", e);
		} catch (SAXException e) {
			Log.logException("Error while adding String to rich text ", e);
		} catch (IOException e) {
			Log.logException("Error while adding String to rich text ", e);
		}
		return null;
	}

	/**
	 * Children are compared by node name only. The name set is taken before anything is appended,
	 * so several appendage children with the same new name are all added.
	 */
	private static void mergeChildNodes(Node mainNode, Node mergeNode) {
		NodeList mainNodes = mainNode.getChildNodes();
		Document mainDocument = mainNode.getOwnerDocument();
		Set<String> mainNodeNames = new HashSet<String>();
		List<Node> mergeNodes = new ArrayList<Node>();
		// put existing node names in set
		for (int j = 0; j < mainNodes.getLength(); j++) {
			mainNodeNames.add(mainNodes.item(j).getNodeName());
		}

		NodeList mergeNodeNodeList = mergeNode.getChildNodes();
		// check which nodes need to be merged
		for (int j = 0; j < mergeNodeNodeList.getLength(); j++) {
			Node childNode = mergeNodeNodeList.item(j);
			if (!mainNodeNames.contains(childNode.getNodeName())) {
				mergeNodes.add(childNode);
			}
		}

		// append nodes with different name
		for (Node node : mergeNodes) {
			mainNode.appendChild(mainDocument.adoptNode(node.cloneNode(true)));
		}
	}

	/**
	 * Sucht rekursiv nach <code>&lt;office:body&gt;</code>
	 * 
	 * @param node
	 *            Der zu durchsuchende Knoten
	 * @return null wenn kein Element gefunden wurde, sonst die erste Instanz
	 */
	private static Node findOfficeBody(Node node) {
		// Depth-first, pre-order; returns the first office:body found, or null.
		Node result = null;
		NodeList childNodes = node.getChildNodes();

		for (int i = 0, len = childNodes.getLength(); i < len; i++) {
			Node item = childNodes.item(i);

			if ("office:body".equals(item.getNodeName())) {
				result = item;
				break;
			} else {
				Node foundNode = findOfficeBody(item);

				if (foundNode != null) {
					return foundNode;
				}
			}
		}

		return result;
	}

	/**
	 * Imports the zipped rich text file into the rich text database. The part
	 * of the file name before the first dot is used as the rich text id.
	 * 
	 * @param richtextFile
	 *            An IMDFResource file
	 * @param outermostPackage
	 *            The package whose rich text database is used
	 * @throws IOException
	 * @throws SQLException
	 */
	public static void importRichTextFile(IMDFResource richtextFile,
	        MDFOutermostPackage outermostPackage) throws SQLException,
	        IOException {
		FileInputStream fInputStream = new FileInputStream(
		        richtextFile.getFile());
		String name = richtextFile.getFile().getName(); // possible format
		                                                // <file-UUID>.zip
		String utils;
		// The id is the part of the file name before the first dot. Examples: "abc.zip" gives
		// "abc" and "a.b.zip" gives "a". Existing entries for that id are removed before
		// importing.
		int index = name.indexOf(".");
		if (index != -1) {
			utils = name.substring(0, index); // contains the UUID of the unzip
			                                  // folder
		} else {
			utils = name; // name contains the UUID of the unzip folder
		}
		MDFRichTextLocalDataBaseManager.removeRichText(outermostPackage, utils);
		// The file stream is closed by importZipEntries, since closeStream is true.
		importZipEntries(new ZipInputStream(fInputStream), outermostPackage,
		        utils, true, true);
	}

	public static void importRichTextBytes(byte[] zipBytes, MDFRichText richText,
	        boolean immediatelyWriteToFileSystem) throws SQLException,
	        IOException {
		MDFRichTextLocalDataBaseManager.removeRichText(
		        richText.getOutermostPackage(), richText.getUUID());
		importZipEntries(new ZipInputStream(new ByteArrayInputStream(zipBytes)),
		        richText.getOutermostPackage(), richText.getUUID(),
		        immediatelyWriteToFileSystem, true);
	}

	public static void importRichTextStream(InputStream is, MDFRichText richText)
	        throws SQLException, IOException {
		MDFRichTextLocalDataBaseManager.removeRichText(
		        richText.getOutermostPackage(), richText.getUUID());
		importZipEntries(new ZipInputStream(is),
		        richText.getOutermostPackage(), richText.getUUID(), true, true);
	}

	/**
	 * With closeStream false the caller's stream stays open after the import.
	 */
	public static void importRichTextStreamFlagged(InputStream zipStream,
	        boolean closeStream, MDFRichText richText) throws SQLException,
	        IOException {
		MDFRichTextLocalDataBaseManager.removeRichText(
		        richText.getOutermostPackage(), richText.getUUID());
		importZipEntries(new ZipInputStream(zipStream),
		        richText.getOutermostPackage(), richText.getUUID(), true,
		        closeStream);

	}

	/**
	 * Each entry is inserted straight from the ZipInputStream positioned at that entry. Entries
	 * whose extra field equals htmlPreviewMarker are flagged as HTML preview. With doCommit false,
	 * the inserts stay uncommitted for the caller to commit, for example through
	 * commitRichTextDatabase. An SQLException rolls the connection back and is not rethrown. An
	 * IOException is logged and rethrown. The stream is closed only when closeStream is set.
	 */
	private static void importZipEntries(ZipInputStream inputStream,
	        MDFOutermostPackage outermostPackage, String fileUUID,
	        boolean doCommit, boolean closeStream) throws IOException,
	        SQLException {

		Connection connectionToRichTextDataBase = MDFRichTextLocalDataBaseManager
		        .getConnectionToRichTextDataBase(outermostPackage);
		try {
			ZipEntry entry = null;
			while ((entry = inputStream.getNextEntry()) != null) {
				byte[] field = entry.getExtra();

				// entries marked in their extra field are html preview files
				boolean isHtmlPreview = field != null
				        && htmlPreviewMarker.equals(new String(field));

				MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(
				        fileUUID, entry.getName(), inputStream,
				        isHtmlPreview, connectionToRichTextDataBase);

			}
			if (doCommit)
				connectionToRichTextDataBase.commit();
		} catch (java.sql.SQLException e) {
			connectionToRichTextDataBase.rollback();
		} catch (IOException e) {
			Log.logException("", e);
			throw e;
		} finally {
			if (closeStream) {
				inputStream.close();
			}
		}
	}

	/**
	 * Inserts all files from a directory into the rich text database and
	 * executes this method again for each subdirectory, except the HTML
	 * folders. The directory is deleted afterwards.
	 * 
	 * @param dir -
	 *            the directory with all files that are inserted in the rich
	 *            text
	 * @param fileName -
	 *            the file name of the main rich text
	 * @param fileUUID -
	 *            the UUID of the richtext folder
	 * @param nextNodeName -
	 *            the path prefix of the files, or null for the root directory
	 * @throws IOException
	 * @throws SQLException
	 */
	public static void insertDirectoryFiles(File dir, String fileName,
	        String fileUUID, String nextNodeName) throws IOException,
	        SQLException {

		// look in this directory

		File[] files = dir.listFiles();
		// The folders "contentAsHTML" and "preeviewHTML" are skipped. Each directory is deleted
		// after its files are inserted, and subdirectories are deleted by their own recursive
		// call.
		for (File file : files) {
			if (file.isDirectory()) {
				if (file.isDirectory()
				        && !(file.getName()
				                .equals("contentAsHTML") || file
				                .getName().equals("preeviewHTML"))) {
					insertDirectoryFiles(file, fileName, fileUUID, file.getName());
				}
			} else {
				try (FileInputStream fileInputStream = new FileInputStream(file)) {
					byte[] bytes = new byte[(int) file.length()];
					fileInputStream.read(bytes);
					MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(
					        fileUUID, fileName, nextNodeName != null
					                ? nextNodeName + "/" + file.getName()
					                : file.getName(), bytes, false);
				}
			}
		}
		FileUtil.deleteDir(dir);
	}

	/**
	 * Connections are closed before the folder is deleted. A close failure is only logged, and
	 * deletion is still attempted.
	 */
	public static void clearRichTextWorkspace() {
		try {
			MDFRichTextLocalDataBaseManager.closeAllOpenConnections();
		} catch (SQLException e) {
			Log.logException("Could not close connection to rich text database", e);
		}

		File richTextDir = WorkBenchWorkspaceHelper.getWorkspaceFolderAsFile("richtexts", false);
		if (richTextDir.exists() && !FileUtil.deleteDir(richTextDir)) {
			Log.warning("Could not delete rich text directory: {0}", richTextDir.getAbsolutePath());
		}
	}

	/**
	 * Diese Methode schreibt den RichText in ein temporaeres Verzeichnis.
	 * 
	 * @param richText
	 */
	public static void exportRichTextToTempDir(MDFRichText richText){
		try {
			// createTempFile reserves a unique name. The file is then deleted and recreated as a
			// directory with that name.
			File file = File.createTempFile(richText.getUUID(), "");
			file.delete();
			file.mkdir();
			Iterator<Entry<String, byte[]>> iterator = richText.getRichTextContent().entrySet().iterator();
			while (iterator.hasNext())
	        {
				Entry<String, byte[]> element = iterator.next();
				File target = new File(file, element.getKey());
				if (!isInsideDirectory(file, target)) {
					Log.warning("Skipping rich text entry outside of export directory: {0}", element.getKey());
					continue;
				}
				try(FileOutputStream stream = new FileOutputStream(target);){
					stream.write(element.getValue());
					stream.flush();
				}
	        }
			Log.trace("Write richtext {0} to {1}", richText.getUUID(), file.getAbsolutePath());
		} catch (IOException e) {
			Log.logException("", e);
		}


	}

	private static boolean isInsideDirectory(File dir, File target) throws IOException {
		// Path.startsWith compares whole name elements, so "/tmp/abc2/x" is not inside "/tmp/abc".
		// Canonical paths resolve ".." first, so an entry such as "../x" is rejected.
		return target.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath());
	}


	/**
	 * Commits changes to the rich text database for a given outermost package
	 *  
	 * @param outermostPackage
	 * @throws SQLException
	 */
	public static void commitRichTextDatabase(MDFOutermostPackage outermostPackage) throws SQLException {
		Connection connectionToRichTextDataBase = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(outermostPackage);
		connectionToRichTextDataBase.commit();
	}

	/**
	 * Returns the overall size of the given richText's content in bytes.
	 * 
	 * @param richText
	 * @return 0 if the rich text is null or has no content.
	 */
	public static long getRichTextContentSize(MDFRichText richText) {
		// Sums the lengths of all content byte arrays; null arrays count as zero. Example: entries
		// of 100 and 20 bytes give 120.
		long result = 0;
		if (richText == null) {
			return result;
		}

		Map<String, Pair<byte[], Boolean>> richTextContent = richText.getAllRichTextContent(false);
		if (!richTextContent.isEmpty()) {
			Iterator<Pair<byte[], Boolean>> contentIterator = richTextContent
					.values().iterator();

				while (contentIterator.hasNext()) {
				byte[] content = (byte[]) contentIterator.next().getValue1();
					if (content != null) {
						result += content.length;
					}
				}
		}

		return result;

	}

	/**
	 * Returns the overall size of the given richText's content in bytes
	 * together with the content itself.
	 * 
	 * @param richText
	 * @return size and content; the content is null if the rich text is null
	 */
	public static Pair<Long, Map<String, Pair<byte[], Boolean>>> getRichTextSizeAndContent(MDFRichText richText) {
		// A null rich text gives size 0 with a null map; otherwise the map returned is the one the
		// size was computed from.
		long result = 0;
		if (richText == null) {
			return new Pair<>(result, null);
		}

		Map<String, Pair<byte[], Boolean>> richTextContent = richText.getAllRichTextContent(false);
		if (!richTextContent.isEmpty()) {
			Iterator<Pair<byte[], Boolean>> contentIterator = richTextContent
					.values().iterator();

			while (contentIterator.hasNext()) {
				byte[] content = (byte[]) contentIterator.next().getValue1();
				if (content != null) {
					result += content.length;
				}
			}
		}

		return new Pair<Long, Map<String, Pair<byte[], Boolean>>>(result,
				richTextContent);
	}

	/**
	 * Checks whether the file id of the rich text is one of the top-level ids
	 * "_" or ".".
	 * 
	 * @param richText
	 * @return
	 */
	public static boolean isRootFileId(MDFRichText richText) {

		return ("_".equals(richText.getFileId()) || ".".equals(richText.getFileId()));
	}

	/**
	 * Checks whether a rich-text is part of an obObject
	 * 
	 * @param richText
	 *            The rich-text that should checked
	 * @param ownerObject
	 *            The obObject that should own the rich-text
	 * @return <code>true</code> if the rich-text is available in the same rich-text DB as the outermost package of the ownerObject.
	 */
	public static boolean belongsToObject(MDFRichText richText, MDFObject ownerObject) {
		if (richText == null) {
			throw new IllegalArgumentException(Messages.getString("MDFObjectUtil.illegalArgumentException", "richText"));
		}
		if (ownerObject == null) {
			throw new IllegalArgumentException(Messages.getString("MDFObjectUtil.illegalArgumentException", "owner"));
		}
		MDFOutermostPackage outermostPackage = ownerObject.mdfGetOutermostPackage();
		return isAvailableInPackage(richText, outermostPackage);
	}

	
	/**
	 * Checks whether a rich-text is in the same rich-text database as the given package.
	 * 
	 * @param richText
	 *            to test whether it exists in the rich-text database of outermostPackage
	 * @param outermostPackage
	 * @return <code>true</code> if the package is not in offline mode or the rich-text content
	 * 		contains "content.xml".
	 */
	public static boolean isAvailableInPackage(MDFRichText richText, MDFOutermostPackage outermostPackage) {
		if (richText == null) {
			throw new IllegalArgumentException(
					Messages.getString(
							"MDFObjectUtil.illegalArgumentException",
							"richText"));
		}
		if (outermostPackage == null) {
			throw new IllegalArgumentException(
					Messages.getString(
							"MDFObjectUtil.illegalArgumentException",
							"outermost"));
		}
		// When the package is online this is always true. Offline, the local content must contain
		// "content.xml".
		if(!outermostPackage.getDB().isInOfflineMode()){
			return true;
		}
		return getRichTextContentOrEmpty(richText).containsKey("content.xml");
	}

	private static Map<String, byte[]> getRichTextContentOrEmpty(MDFRichText richText)
	{
		// Substitutes an empty map for a null rich text.
		return richText == null ? Collections.<String, byte[]> emptyMap() : richText.getRichTextContent();
	}

	public static boolean haveSamePlainText(MDFRichText l, MDFRichText r) {
		String lPlainText = extractPlainText(l);
		String rPlainText = extractPlainText(r);
		// Two missing plain texts are equal; exactly one missing is not equal.
		if (lPlainText == null && rPlainText == null) {
			return true;
		} else if (lPlainText != null) {
			return lPlainText.equals(rPlainText);
		}
		return false;
	}
}
