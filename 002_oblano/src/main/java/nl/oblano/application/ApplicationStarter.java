/*
 * Prepares a program's process before its windows open: initProgram parses the command line,
 * copies -D arguments into system properties and installs logging, then initializeGuiSettings sets
 * the look and feel, fonts, locale and tooltip timing. A parse error or the -h flag ends the
 * process after printing help, and any failure while installing logging goes to handleFatalError,
 * which reports it and exits with status 1. The parsed command line and the log buffer are kept in
 * static fields, so subclasses should read them through the getters only after initProgram has
 * run.
 */
package nl.oblano.application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.dialog.ExceptionDialog;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.logging.LoggingSetup;
import nl.oblano.application.ui.FontManager;
import nl.oblano.application.ui.UiDefaults;
import nl.oblano.misty.MistyLookAndFeel;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.help.HelpFormatter;
import org.slf4j.LoggerFactory;

/**
 * Base class for starting an application.
 */
public abstract class ApplicationStarter {

    /**
     * The maximum number of lines for the log buffer.
     */
    private static final int MAXIMUM_LOG_RECORDS = 10000;

    /**
     * This initial delay property of the tooltip manager.
     */
    private static final int TOOLTIP_INITIAL_DELAY = 500;

    /**
     * This dismiss delay property of the tooltip manager.
     */
    private static final int TOOLTIP_DISMISS_DELAY = 20000;

    /**
     * Stays null until initProgram parses the arguments.
     */
    private static CommandLine commandLine;
    private static LogBuffer logBuffer;

    /**
     * Initializes the program.
     *
     * @param programName the name used for logging and error messages
     * @param commandLineSyntax the command line syntax shown in the help
     * @param args the command line arguments
     */
    protected static void initProgram(
            final String programName,
            final String commandLineSyntax,
            final String[] args) {
        // Parse command line arguments
        final Options options = createOptions();
        try {
            // The D option takes two values split on '=', so -Dkey=value passes parsing here and
            // is then handled again by handleSystemProperties.
            commandLine = new DefaultParser().parse(options, args);
        } catch ( ParseException ex ) {
            System.out.println(ex.getMessage());
            displayHelp(commandLineSyntax, options);
            System.exit(1);
        }

        // Print help message
        if ( commandLine.hasOption("h") ) {
            displayHelp(commandLineSyntax, options);
            System.exit(0);
        }

        // Handle system properties
        handleSystemProperties(args);

        // Initialize and install logging
        logBuffer = new LogBuffer(MAXIMUM_LOG_RECORDS);
        // Any Throwable, errors included, raised while installing logging or flushing the settings
        // reaches handleFatalError, which ends the process.
        try {
            LoggingSetup.installLogging(programName, logBuffer);
            AppSettings.getInstance().flush();
        } catch ( Throwable ex ) {
            handleFatalError(programName, ex);
        }
    }

    /** Returns the command line. */
    protected static CommandLine getCommandLine() {
        return commandLine;
    }

    /** Returns the log buffer. */
    protected static LogBuffer getLogBuffer() {
        return logBuffer;
    }

    protected static void initializeGuiSettings() {
        UIManager.installLookAndFeel(
                "Misty",
                "nl.oblano.misty.MistyLookAndFeel");
        try {
            // If the Misty look and feel cannot be set, the exception is ignored and Swing keeps
            // its current look and feel; fonts and UI defaults are applied afterwards either way.
            UIManager.setLookAndFeel(new MistyLookAndFeel());
        } catch ( Exception ignore ) {
        }
        // Fonts
        FontManager.applyFonts();

        // Look and feel
        UiDefaults.installDefaults();

        // Default locale
        JComponent.setDefaultLocale(Locale.getDefault());

        // Tooltip settings
        ToolTipManager.sharedInstance().setInitialDelay(TOOLTIP_INITIAL_DELAY);
        ToolTipManager.sharedInstance().setDismissDelay(TOOLTIP_DISMISS_DELAY);
    }

    protected static void handleFatalError(
            final String programName,
            final Throwable ex) {
        // The error is reported three ways (stack trace on standard error, the SLF4J log and a
        // dialog) before the process exits with status 1.
        ex.printStackTrace();
        LoggerFactory
                .getLogger(ApplicationStarter.class)
                .error("Fatal error in " + programName, ex);
        new ExceptionDialog(
                "Fatal error in " + programName, ex).setVisible(true);
        System.exit(1);
    }

    /**
     * Walks the raw arguments rather than the parsed command line. -Dkey=value sets property key,
     * lowercased, to value; a bare -D takes the next argument as its property and consumes it;
     * -Dkey or -Dkey= sets an empty value, since split drops trailing empty strings. A property
     * with more than one '=' is returned untouched, as is every argument not starting with -D.
     * Example: {"-D", "Foo=Bar", "x"} sets foo to Bar, skips "Foo=Bar" and returns ["x"].
     */
    private static List<String> handleSystemProperties(String[] args) {
        List<String> retval = new ArrayList<>();
        for ( int i = 0 ; i < args.length ; i++ ) {
            if ( args[i].startsWith("-D") ) {
                String prop = args[i].substring(2);
                // A trailing bare -D has no next argument, so prop stays empty and nothing is set.
                if ( args[i].length() == 2 && i < args.length - 1 ) {
                    prop = args[i+1];
                }
                if ( prop.length() > 0 ) {
                    String[] elems = prop.split("=");
                    if ( elems.length == 2 ) {
                        System.setProperty(elems[0].toLowerCase(), elems[1]);
                    } else if ( elems.length == 1 ) {
                        System.setProperty(elems[0].toLowerCase(), "");
                    } else {
                        retval.add(args[i]);
                        if ( args[i].length() == 2 && i < args.length - 1 ) {
                            retval.add(args[i+1]);
                        }
                    }
                }
                // Skip the next element because that is the property
                if ( args[i].length() == 2 && i < args.length - 1 ) {
                    i = i + 1;
                }
            } else {
                retval.add(args[i]);
            }
        }
        return retval;
    }

    /**
     * Besides -D, only -h and -v are known; any other option makes the parser throw, so
     * initProgram prints help and exits with status 1.
     */
    private static Options createOptions() {
        Options options = new Options();
        Option p = new Option("D", "Use value for given system property");
        p.setArgs(2);
        p.setArgName("property=value");
        p.setValueSeparator('=');
        options.addOption(p);
        options.addOption("h", "help", false, "Print this message");
        options.addOption("v", "version", false, "Print version number");
        return options;
    }

    private static void displayHelp(String commandLineSyntax, Options options) {
        HelpFormatter formatter = HelpFormatter.builder().get();
        // Help output is best effort: exceptions from the formatter are ignored so the caller
        // still reaches its exit.
        try {
            formatter.printHelp(commandLineSyntax, "", options, "", false);
        } catch ( Exception ex ) {
        }
    }

}
