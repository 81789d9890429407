package nl.oblano.application.data;

/**
 * This interface defines the method that must be implemented to determine the relevant help page.
 */
public interface HelpPage {

    /**
     * Returns the name of the HTML file containing information about the current subject.
     * @return the name of the HTML file containing information about the current subject
     */
    String getPageName();
}
