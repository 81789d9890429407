/*
 * Holds static startup helpers for program main classes. initProgram parses the arguments with
 * Apache Commons CLI, handles help, copies -D pairs into system properties, creates the shared log
 * buffer, configures logging and loads settings. A failure in logging or settings goes to
 * handleFatalError, which reports it and exits with status 1. initializeGuiSettings is a separate
 * step for look and feel, fonts, locale and tooltip timing. The command line and log buffer stay
 * null until initProgram has run.
 */
package nl.oblano.application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import nl.oblano.application.data.Settings;
import nl.oblano.application.dialog.ExceptionDialog;
import nl.oblano.application.gui.FontHelper;
import nl.oblano.application.gui.WindowUtils;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.logging.Logging;
import nl.oblano.misty.MistyLookAndFeel;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.LoggerFactory;

/**
 * This class is the base class for programs.
 *
 */

public abstract class ProgramBase {

	/**
	 * Capacity handed to the LogBuffer created in initProgram.
	 */
	private static final int MAXIMUM_LOG_RECORDS = 10000;
	/**
	 * Tooltip delays are in milliseconds: 500 ms before a tooltip shows, 20000 ms (20 s) before it
	 * hides.
	 */
	private static final int TOOLTIP_INITIAL_DELAY = 500;
	private static final int TOOLTIP_DISMISS_DELAY = 20000;

	private static CommandLine commandLine;

	private static LogBuffer logBuffer;

	protected static void initProgram(final String programName, final String cmdLineSyntax, final String[] args) {
		final Options options = createOptions();
		try {
			// A parse error prints the message and usage and exits with 1, while -h prints usage
			// and exits with 0.
			commandLine = new DefaultParser().parse(options, args);
		} catch (final ParseException exception) {
			System.out.println(exception.getMessage());
			new HelpFormatter().printHelp(cmdLineSyntax, options);
			System.exit(1);
		}
		if (commandLine.hasOption("h")) { // NON-NLS
			new HelpFormatter().printHelp(cmdLineSyntax, options);
			System.exit(0);
		}
		// System properties are set before logging is configured and settings are loaded, so the
		// -D values are already in place for those steps.
		handleSystemProperties(args);
		logBuffer = new LogBuffer(MAXIMUM_LOG_RECORDS);
		try {
			Logging.configure(programName, logBuffer);
			Settings.getInstance().load();
		} catch (final Throwable exception) {
			handleFatalError(programName, exception);
		}
	}

	protected static CommandLine getCommandLine() {
		return commandLine;
	}

	protected static LogBuffer getLogBuffer() {
		return logBuffer;
	}

	protected static void initializeGuiSettings() {
		UIManager.installLookAndFeel("Misty", "nl.oblano.misty.MistyLookAndFeel"); // NON-NLS
		try {
			UIManager.setLookAndFeel(new MistyLookAndFeel());
		} catch (final Exception ignored) {
		}
		FontHelper.initialize();
		WindowUtils.initialize();
		JComponent.setDefaultLocale(Locale.getDefault());
		ToolTipManager.sharedInstance().setInitialDelay(TOOLTIP_INITIAL_DELAY);
		ToolTipManager.sharedInstance().setDismissDelay(TOOLTIP_DISMISS_DELAY);
	}

	protected static void handleFatalError(final String programName, final Throwable exception) {
		exception.printStackTrace();
		LoggerFactory.getLogger(ProgramBase.class).error("Fatal error in " + programName, exception); // NON-NLS
		new ExceptionDialog("Fatal error in " + programName, exception).setVisible(true);
		System.exit(1);
	}

	private static Options createOptions() {
		final Options options = new Options();
		final Option property = new Option("D", "Use value for given system property");
		// With two arguments and '=' as separator, "-Dkey=value" yields the key and the value as
		// separate values.
		property.setArgs(2);
		property.setArgName("property=value");
		property.setValueSeparator('=');
		options.addOption(property);
		options.addOption("h", "help", false, "Print this message");
		options.addOption("v", "version", false, "Print version number");
		return options;
	}

	/**
	 * For example, "-Dfoo=bar" sets foo to bar, "-D Foo=bar" reads the next argument and sets foo,
	 * and "-Dflag" or "-Dflag=" sets flag to the empty string. "-Da=b=c" goes into the returned
	 * list unchanged, as do arguments that do not start with -D.
	 */
	private static List<String> handleSystemProperties(final String[] args) {
		final List<String> list = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-D")) { // NON-NLS
				String prop = args[i].substring(2);
				// A bare "-D" takes its pair from the following argument. A bare "-D" as the last
				// argument leaves prop empty, so nothing is set.
				if (args[i].length() == 2 && i < args.length - 1) {
					prop = args[i + 1];
				}
				if (prop.length() > 0) {
					final String[] pair = prop.split("=");
					if (pair.length == 2) {
						System.setProperty(pair[0].toLowerCase(), pair[1]);
					} else if (pair.length == 1) {
						System.setProperty(pair[0].toLowerCase(), "");
					} else {
						list.add(args[i]);
						if (args[i].length() == 2 && i < args.length - 1) {
							list.add(args[i + 1]);
						}
					}
				}
				// This skips the argument already used as the pair, so it is not handled again as
				// its own argument.
				if (args[i].length() == 2 && i < args.length - 1) {
					i++;
				}
			} else {
				list.add(args[i]);
			}
		}
		return list;
	}
}
