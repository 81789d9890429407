/*
 * Defines the color and opacity variables of a report theme and moves them between CSS files and
 * PreviewSettings. createThemeVariables builds a fresh variable set with default values.
 * readCssVariables turns a theme file into a map from name to value, and updateTheme copies that
 * map into the set, turning "var(...)" values into references. writeTheme writes the set back in a
 * layout that readCssVariables can read again, references included. The shared spacerVariable
 * separates groups: it is matched by identity, skipped when loading and written as a blank line.
 */
package nl.oblano.atm.reporting;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.ui.ColorUtils;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Messages;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;
import nl.oblano.util.InvalidInputException;

/**
 * This class contains information about the theme and theme file handling.
 */
public final class FlavorFiles extends LoggedReport {

    /**
     * One spacer instance is shared by every variable list and recognized with ==, so a separate
     * ColorVariable with an empty name would not count as a spacer.
     */
    private static final PreviewSettings.ColorVariable spacerVariable
            = new PreviewSettings.ColorVariable("", PlainText.EMPTY);

    static {
        // Gives the spacer a fully transparent color instead of the white default of
        // ColorVariable.
        spacerVariable.setColor(new Color(0, 0, 0, 0));
    }

    /**
     * Returns a new PreviewSettings on each call, so one set can be edited without touching
     * another; only the spacer is shared. The list order fixes the order of declarations in a
     * written file. Each variable keeps the default of its class, white or 0.5, until updateTheme
     * fills it in.
     */
    public static PreviewSettings createThemeVariables() {
        final List<PreviewSettings.ColorVariable> cv = new ArrayList<PreviewSettings.ColorVariable>();
        cv.add(new PreviewSettings.ColorVariable("--theme-body-bg-color", Literals.literal("Css|Theme|Screen|Background")));
        cv.add(new PreviewSettings.ColorVariable("--theme-page-bg-color", Literals.literal("Css|Theme|Page|Background")));
        cv.add(new PreviewSettings.ColorVariable("--theme-source-button-color", Literals.literal("Css|Theme|SourceButton")));
        cv.add(new PreviewSettings.ColorVariable("--theme-link-color", Literals.literal("Css|Theme|Link")));
        cv.add(spacerVariable);
        cv.add(new PreviewSettings.ColorVariable("--theme-main-color", Literals.literal("Css|Theme|Navigation|Background")));
        cv.add(new PreviewSettings.ColorVariable("--theme-text-color", Literals.literal("Css|Theme|Navigation|Text")));
        cv.add(new PreviewSettings.ColorVariable("--theme-text-hover-color", Literals.literal("Css|Theme|Navigation|TextHover")));
        cv.add(spacerVariable);
        cv.add(new PreviewSettings.ColorVariable("--index-selector-bg-color", Literals.literal("Css|Index|Button|Background")));
        cv.add(new PreviewSettings.ColorVariable("--index-selector-bg-hover-color", Literals.literal("Css|Index|Button|BackgroundHover")));
        cv.add(new PreviewSettings.ColorVariable("--index-selector-text-color", Literals.literal("Css|Index|Button|Text")));
        cv.add(new PreviewSettings.ColorVariable("--index-selector-text-hover-color", Literals.literal("Css|Index|Button|TextHover")));
        cv.add(new PreviewSettings.ColorVariable("--index-table-bg-hover-color", Literals.literal("Css|Index|Table|BackgroundHover")));
        cv.add(spacerVariable);
        cv.add(new PreviewSettings.ColorVariable("--table-bg-color", Literals.literal("Css|Table|Background")));
        cv.add(new PreviewSettings.ColorVariable("--table-text-color", Literals.literal("Css|Table|Text")));
        cv.add(new PreviewSettings.ColorVariable("--table-grid-color", Literals.literal("Css|Table|Grid")));
        cv.add(spacerVariable);
        cv.add(new PreviewSettings.ColorVariable("--graph-node-bg-color", Literals.literal("Css|Chart|Rectangle|Background")));
        cv.add(new PreviewSettings.ColorVariable("--graph-node-border-color", Literals.literal("Css|Chart|Rectangle|Border")));
        cv.add(new PreviewSettings.ColorVariable("--graph-line-color", Literals.literal("Css|Chart|Line")));
        cv.add(spacerVariable);
        cv.add(new PreviewSettings.ColorVariable("--sunburst-male-color", Literals.literal("Css|Circle|Male")));
        cv.add(new PreviewSettings.ColorVariable("--sunburst-female-color", Literals.literal("Css|Circle|Female")));
        cv.add(new PreviewSettings.ColorVariable("--sunburst-unknown-color", Literals.literal("Css|Circle|Unknown")));

        // The opacity values go in a separate list because they are parsed as numbers and written
        // in their own block after the colors.
        final List<PreviewSettings.FloatVariable> fv = new ArrayList<PreviewSettings.FloatVariable>();
        fv.add(new PreviewSettings.FloatVariable("--sunburst-opacity-middle",
                Literals.literal("Css|Circle|TransparencyMiddle")));
        fv.add(new PreviewSettings.FloatVariable("--sunburst-opacity-end",
                Literals.literal("Css|Circle|TransparencyEnd")));

        return new PreviewSettings(cv, fv);
    }

    /**
     * Reads the custom properties of a CSS file into a map from name to raw value text. Any
     * exception while reading is printed and the entries gathered so far are returned, so an
     * unreadable file gives an empty map instead of an error.
     */
    public static Map<String, String> readCssVariables(final File file) {
        final Map<String, String> variables = new HashMap<String, String>();
        try {
            // Block comments are removed first, non-greedily and across lines, so the version
            // header or a commented-out declaration is not read as a variable.
            final String text = Files.readString(file.toPath()).replaceAll("(?s)/\\*.*?\\*/", "");
            // Each chunk between semicolons holds at most one declaration; leading text such as
            // ":root {" on the first chunk is cut off below.
            final List<String> lines = Arrays.asList(text.split(";"));
            for (String line : lines) {
                if (!line.contains("--")) {
                    continue;
                }
                // Starts the chunk at its first "--". For example, ":root\n{\n
                // --theme-body-bg-color: #ffffff" becomes "--theme-body-bg-color: #ffffff", which
                // splits into the key "--theme-body-bg-color" and the value "#ffffff".
                line = line.substring(line.indexOf("--"));
                final String[] p = line.split(":");
                // Chunks without a colon are skipped, and a name seen twice keeps its later value.
                if (p.length > 1) {
                    variables.put(p[0].trim(), p[1].trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return variables;
    }

    /**
     * Applies the values read by readCssVariables to the variables of pcv in place. Names absent
     * from the map keep their current values, so a partial file only changes the variables it
     * mentions.
     */
    public static void updateTheme(final PreviewSettings pcv,
                                   final Map<String, String> variables) {

        if (logger.isDebugEnabled()) {
            logger.debug("CssThemeHandler.updateTheme");
        }

        for (PreviewSettings.ColorVariable v : pcv.getColorVariables()) {
            // Spacers carry no CSS name and are written only as blank lines, so they take no
            // value.
            if (v == spacerVariable) {
                continue;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Handling: " + v.getName());
            }
            // A missing color logs a warning and leaves the variable unchanged.
            String value = variables.get(v.getName());
            if (value == null) {
                logger.warn(Messages.getText("Msg|CssVariableNotFound", v.getName()));
                continue;
            }
            // For a value like "var(--theme-main-color)", i is 3 and j is the closing parenthesis,
            // so the text between them is looked up among all variables of pcv rather than in the
            // map. Because of this, declaration order in the file does not matter. The reference
            // is set only when the target is a color, and it does not clear the variable's own
            // color.
            if (value.startsWith("var")) {
                final int i = value.indexOf("(");
                final int j = value.indexOf(")");
                if (i != -1 && j > i) {
                    PreviewSettings.ThemeVariable cv = pcv.findVariable(value.substring(i + 1, j).trim());
                    if (cv instanceof PreviewSettings.ColorVariable) {
                        v.setReference((PreviewSettings.ColorVariable)cv);
                    } else if (logger.isDebugEnabled()) {
                        logger.debug("Color reference not found for: " + v.getName());
                    }
                }
            } else {
                // Any other value is parsed as a color. A value that cannot be parsed logs at
                // debug level and leaves the old color in place.
                final Color c = ColorUtils.parseColor(value);
                if (c != null) {
                    v.setColor(c);
                } else if (logger.isDebugEnabled()) {
                    logger.debug("Color not found for: " + v.getName());
                }
            }
        }

        for (PreviewSettings.FloatVariable v : pcv.getFloatVariables()) {
            final String value = variables.get(v.getName());
            // Unlike colors, a missing float variable is skipped without a warning.
            if (value == null) {
                continue;
            }
            // References work as they do for colors, but may only point to another FloatVariable.
            if (value.startsWith("var")) {
                final int i = value.indexOf("(");
                final int j = value.indexOf(")");
                if (i != -1 && j > i) {
                    final PreviewSettings.ThemeVariable fv = pcv.findVariable(value.substring(i + 1, j).trim());
                    if (fv instanceof PreviewSettings.FloatVariable) {
                        v.setReference((PreviewSettings.FloatVariable)fv);
                    }
                }
            } else {
                // A plain number such as "0.75" becomes 0.75f.
                final Float f = Float.valueOf(value);
                if (f != null) {
                    v.setValue(f);
                }
            }
        }

    }

    /**
     * Builds the file name for a theme; for example, "Dark" gives "Theme-Dark.css", which
     * getThemeName turns back into "Dark".
     */
    public static String getThemeFileName(final String themeName) {
        return "Theme-" + themeName + ".css";
    }

    /**
     * Returns null unless the file name has both the "Theme-" prefix and the ".css" suffix.
     */
    public static String getThemeName(final File file) {
        final String fileName = file.getName();
        if (fileName.startsWith("Theme-")) {
            final String name = fileName.substring("Theme-".length());
            if (name.endsWith(".css")) {
                return name.substring(0, name.lastIndexOf(".css"));
            }
        }
        return null;
    }

    /**
     * Writes the variables of previewSettings as one ":root" block, replacing any file already at
     * that path. The parent folder is created first when it is not a directory. Each declaration
     * ends with ";" so readCssVariables can split the file back into declarations.
     */
    public static void writeTheme(final File file, final String themeName,
                                  final PreviewSettings previewSettings)
            throws IOException, AppException {
        final File folder = file.getParentFile();
        if (!folder.isDirectory()) {
            FileUtils.createDirectory(folder);
        }
        final List<String> lines = new ArrayList<String>();
        lines.add("/* NAME Version X */"
                .replace("NAME", themeName)
                .replace("X", ThemeVersion.getCurrentVersion()));
        lines.add("");
        lines.add(":root");
        lines.add("{");
        // Spacers become blank lines, which keeps the grouping of createThemeVariables visible in
        // the file.
        for (PreviewSettings.ColorVariable v : previewSettings.getColorVariables()) {
            if (v == spacerVariable) {
                lines.add("");
            } else {
                lines.add("   " + formatColorVariable(v));
            }
        }
        lines.add("");
        for (PreviewSettings.FloatVariable v : previewSettings.getFloatVariables()) {
            lines.add("   " + formatFloatVariable(v));
        }
        lines.add("}");
        Files.write(file.toPath(), lines);
    }

    /**
     * A referencing variable is written as "var(name)" rather than its resolved color, so
     * updateTheme restores the link when the file is read again. Otherwise the color is written as
     * the hex text from ColorUtils.
     */
    private static String formatColorVariable(final PreviewSettings.ColorVariable variable) {
        if (variable.getReference() != null) {
            return variable.getName() + ": "
                    + formatReference(variable.getReference()) + ";";
        } else {
            return variable.getName() + ": "
                    + ColorUtils.toHexString(variable.getColor()) + ";";
        }
    }

    /**
     * Works like formatColorVariable but for numbers; an unreferenced value uses Java float
     * formatting, so 0.5f is written as "0.5".
     */
    private static String formatFloatVariable(final PreviewSettings.FloatVariable variable) {
        if (variable.getReference() != null) {
            return variable.getName() + ": "
                    + formatReference(variable.getReference()) + ";";
        } else {
            return variable.getName() + ": "
                    + variable.getValue() + ";";
        }
    }

    private static String formatReference(final PreviewSettings.ThemeVariable referencedVariable) {
        return "var(" + referencedVariable.getName() + ")";
    }

}
