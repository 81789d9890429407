/*
 * A menu action that, when triggered, parses a fixed Unix-style directory listing with the FTP
 * library's FTPFileFactory and prints each resulting FTPFile to standard output. The constructor
 * only sets the label and action command. actionPerformed calls updateTooltip, which does all the
 * work and prints any exception's stack trace instead of passing it on.
 */
package nl.oblano.fth.test;

import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPFileFactory;

import java.awt.event.ActionEvent;
import java.util.Locale;

import nl.oblano.application.actions.AppAction;
import nl.oblano.fth.MainWindow;
import nl.oblano.messages.Literals;
import nl.oblano.util.Locales;

/**
 * Action for testing the file factory.
 */
public final class FileFactoryTestAction extends AppAction {

    private final MainWindow application;

    public FileFactoryTestAction(final MainWindow application) {
        super();
        this.application = application;
        setName(Literals.literal("Test"));
        setActionCommand("TestAction");
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        updateTooltip();
    }

    private static void updateTooltip() {

        System.out.println("Starting file factory test...");

        // The sample lines follow the long listing layout: type and permission letters, link
        // count, owner, group, size, a month-day-time date and the name. They include the "." and
        // ".." entries and names containing dots and "#" signs.
        String[] lines = {
                "drwxr-xr-x  37 ftp      ftp          4096 Apr  2 12:14 .",
                "drwxr-xr-x  37 ftp      ftp          4096 Apr  2 12:14 ..",
                "drwxr-xr-x   2 ftp      ftp          4096 Mar 31 11:05 cgi-bin",
                "-rw-r--r--   1 ftp      ftp          6541 Apr  2 12:08 Gendex.txt",
                "drwxr-xr-x   2 ftp      ftp          4096 Apr  2 12:14 Index",
                "-rw-r--r--   1 ftp      ftp          2240 Apr  2 12:08 index.html",
                "-rw-r--r--   1 ftp      ftp          2160 Feb 24 10:57 index.html.#save#",
                "-rw-r--r--   1 ftp      ftp          2160 Jan 29 13:21 index.html.#save-1#",
                "drwxr-xr-x   2 ftp      ftp          4096 Mar 31 11:58 Miscellaneous",
                "drwxr-xr-x   2 ftp      ftp          4096 Apr  2 12:14 Persons",
                "drwxr-xr-x   3 ftp      ftp          4096 Mar 31 11:59 Pictures",
                "drwxr-xr-x   2 ftp      ftp          4096 Apr  2 12:14 Reports",
                "drwxr-xr-x   2 ftp      ftp          4096 Apr  2 12:14 ScanPages",
                "drwxr-xr-x   2 ftp      ftp          4096 Mar 31 11:59 Sources-A",
                "drwxr-xr-x   7 ftp      ftp          4096 Mar 31 11:59 Sources-B",
        };

        Locale[] locales = new Locale[] {
                Locales.DUTCH, Locales.US, Locales.FRENCH, Locales.GERMAN, Locales.ITALIAN,
                Locales.NORWEGIAN, Locales.PORTUGUESE, Locales.SPANISH
        };

        try {

            System.out.println("Creating factory...");
            // The factory is created for UNIX-style listings, and the eight locales are set before
            // parse is called so that they apply to the parsing that follows.
            FTPFileFactory factory = new FTPFileFactory("UNIX");
            factory.setLocales(locales);

            System.out.println("Parsing lines...");
            FTPFile[] files = factory.parse(lines);

            System.out.println("Resulting files:");
            // parse returns one FTPFile per line it turns into an entry, and each is printed
            // through its own toString.
            for(FTPFile file: files) {
                System.out.println(file);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
