/*
 * Holds a text with optional formatting (bold, italic, underline, strike-through, font name, size
 * and color) as plain fields with getters and setters. isDefault tells whether any formatting is
 * set, and copy duplicates the formatting.
 */
package almeRel;

/**
 * data object for texts with styles
 * 
 */
class StyledText {

  private String _text;

  private boolean bold;

  private boolean italic;

  private boolean underlined;

  private boolean strikeThrough;

  private String _fontName;

  /**
   * Zero or a negative value counts as unset in isDefault.
   */
  private int _fontSize;

  private String color;

  public StyledText() {
  }

  public StyledText(String text) {
    this._text = text;
  }

  public boolean isBold() {
    return bold;
  }

  public boolean isItalic() {
    return italic;
  }

  public boolean isUnderlined() {
    return underlined;
  }

  public String getFontName() {
    return _fontName;
  }

  public int getFontSize() {
    return _fontSize;
  }

  public String getColor() {
    return color;
  }

  public String getText() {
    return _text;
  }
  
  /**
   * True only when every flag is false, font name and color are null and the font size is not
   * positive. For example, a size of 12 alone makes it false. The text is not considered.
   */
  public boolean isDefault()
  {
      if(bold
         || italic
         || underlined
         || strikeThrough
         || _fontName != null
         || _fontSize > 0
         || color != null)
      {
          return false;
      }
      return true;
  }

  public void setText(String text) {
    this._text = text;
  }

  public void setBold(boolean bold) {
    this.bold = bold;
  }

  public void setItalic(boolean italic) {
    this.italic = italic;
  }

  public void setUnderlined(boolean underlined) {
    this.underlined = underlined;
  }

  public void setFontName(String fontName) {
    this._fontName = fontName;
  }

  public void setFontSize(int fontSize) {
    this._fontSize = fontSize;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public boolean isStrikeThrough() {
    return strikeThrough;
  }

  public void setStrikeThrough(boolean strikeThrough) {
    this.strikeThrough = strikeThrough;
  }

  /**
   * Only the formatting is copied; the copy's text stays null until setText is called.
   */
  public StyledText copy() {
    StyledText copy = new StyledText();
    copy.setBold(bold);
    copy.setColor(color);
    copy.setFontName(_fontName);
    copy.setFontSize(_fontSize);
    copy.setItalic(italic);
    copy.setStrikeThrough(strikeThrough);
    copy.setUnderlined(underlined);
    return copy;
  }
}
