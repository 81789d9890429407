package nl.oblano.atm.data.genealogy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.util.Equality;

/**
 * A note containing one or more lines of text.
 */
public final class Note extends GenealogyObject {

  private final List<String> lines;

  /**
   * Built on the first getText call and not rebuilt afterwards.
   */
  private transient String text;

  /**
   * Constructs a note with given text.
   *
   * @param text the note text
   */
  public Note(final String text) {
    // The text must not be null; stripLines calls stripTrailing on each line.
    this(-1, Collections.singletonList(text));
  }

  /**
   * Constructs a note from given text lines.
   *
   * @param lines the text lines
   */
  public Note(final List<String> lines) {
    this(-1, lines);
  }

  /**
   * Constructs a note with given id and text lines.
   *
   * @param id    the id of the note
   * @param lines the text of the note
   */
  public Note(final int id, final List<String> lines) {
    super(id);
    // Lines are copied into a new list with trailing whitespace removed. Leading whitespace is
    // kept, so indentation survives.
    this.lines = stripLines(lines);
  }

  /**
   * Constructs a note as copy of the given note. The id will be undefined.
   *
   * @param note the note to copy
   */
  public Note(final Note note) {
    // An id of -1 marks the copy's id as undefined.
    this(-1, note.getLines());
  }

  /**
   * Returns the notes as lines.
   *
   * @return the notes as lines
   */
  public List<String> getLines() {
    return lines;
  }

  /**
   * Returns the note as text. A single line will contain just the text without line separators. Multiple lines will be concatenated with line separators.
   *
   * @return the note text
   */
  public String getText() {
    if (text == null) {
      // Joined with "\n" whatever the platform separator is.
      text = String.join("\n", lines);
    }
    return text;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof Note note) {
      // Compares the joined text only and ignores the id, so lines ["a", "b"] equal the single
      // line "a\nb".
      return Equality.equal(getText(), note.getText());
    }
    return false;
  }

  @Override
  public String toString() {
    return getText();
  }

  private static List<String> stripLines(final List<String> lines) {
    List<String> list = new ArrayList<>(lines.size());
    for (String line : lines) {
      list.add(line.stripTrailing());
    }
    return list;
  }

}
