/*
 * The three operations through which the browser panel fills its list and table views, reads their
 * selection and sets it.
 */
package nl.oblano.application.filechooser;

import java.io.File;
import java.util.List;

public interface FileSelectionView {

    public void setItems(List<FileRow> rows);

    public List<File> getSelectedFiles();

    public void selectFiles(List<File> files);

}
