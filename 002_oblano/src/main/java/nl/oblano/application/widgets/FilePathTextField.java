package nl.oblano.application.widgets;

import java.io.File;

/**
 * This class provides a text field to show the path of a file.
 */
public class FilePathTextField
    extends PopupTextField {

  private File file;

  /**
   * Constructs a file path text field.
   *
   * @param nrCols the number of columns of the text field
   */
  public FilePathTextField(final int nrCols) {
    super(nrCols);
    // Calls super because the override below ignores all calls, which keeps the field read-only.
    super.setEditable(false);
  }

  /**
   * Overrides the <code>setEditable()</code> method to disable editing.
   *
   * @param value ignored
   */
  @Override
  public void setEditable(final boolean value) {
    // disabled
  }

  /**
   * Returns the current file.
   *
   * @return the current file
   */
  public File getFile() {
    return file;
  }

  /**
   * Sets the current file.
   *
   * @param file the file
   */
  public void setFile(final File file) {
    this.file = file;
    if ( file != null ) {
      // Only the shown text uses forward slashes, e.g. C:\data\a.txt shows as C:/data/a.txt.
      // getFile returns the File as given.
      setText(file.getPath().replace("\\", "/"));
    } else {
      setText(null);
    }
  }

}
