/*
 * Static helpers shared by the report classes. They read and write text files, map a report type
 * and person to a title and a relative file path, build quality labels and test for grandparents.
 * The one instance method uses the application's options and genealogy to list the persons that
 * qualify as the main person of a tree or genealogy report.
 */
package nl.oblano.atm.html;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.general.ReportType;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.text.TextManager;
import nl.oblano.util.AppException;
import nl.oblano.util.ListUtils;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains helper methods for the ReportBase class and
 * its subclasses.
 */
public final class ReportHelper {

    private static final Logger LOG = LoggerFactory.getLogger(ReportHelper.class);

    private final MainWindow app;

    
    public ReportHelper(final MainWindow app) {
        this.app = app;
    }


    public static String readText(final File file) throws AppException {
        try {
            // Files.readAllLines decodes as UTF-8, and the lines are rejoined with HtmlTags.NL.
            // Any failure is logged and rethrown as an AppException that names the file.
            return String.join(HtmlTags.NL, Files.readAllLines(file.toPath()));
        } catch (Exception e) {
            LOG.error(Messages.translate("Msg|FailedToLoad", file), e);
            throw new AppException(new KeyedMessage("Msg|FailedToLoad", file));
        }
    }


    public static void writeText(final File file, final String text) throws AppException {
        try {
            // Files.write with no options creates the file or truncates an existing one before
            // writing the lines in UTF-8.
            Files.write(file.toPath(), ListUtils.toLines(text), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.error(Messages.translate("Msg|FailedToSave", file), e);
            throw new AppException(new KeyedMessage("Msg|FailedToSave", file));
        }
    }


    public static String title(final ReportType reportType, final Person principal) {
        // Only the tree and genealogy types have a title, and any other type yields null.
        return switch (reportType) {
            case ANCESTOR_TREE -> TextManager.format("Title|AncestorTreeOf", principal);
            case DESCENDANT_TREE -> TextManager.format("Title|DescendantTreeOf", principal);
            case GENEALOGY -> TextManager.format("Title|GenealogyOf", principal);
            default -> null;
        };
    }


    public static String fileName(final ReportType reportType, final Person person) {
        // Paths are relative to the export folders. For the person with id 42, DESCENDANT_TREE
        // gives Reports/DescendantTree-I42.html and PERSON_PAGE gives Persons/I42.html. A switch
        // expression without a default compiles only when it covers every ReportType constant.
        return switch (reportType) {
            case ANCESTOR_TREE -> "Reports/AncestorTree-I" + person.getId() + ".html";
            case DESCENDANT_TREE -> "Reports/DescendantTree-I" + person.getId() + ".html";
            case GENEALOGY -> "Reports/Genealogy-I" + person.getId() + ".html";
            case PERSON_PAGE -> personPath(person);
        };
    }


    public static String personPath(final Person person) {
        return "Persons/" + personFileName(person);
    }


    public static String personFileName(final Person person) {
        return "I" + person.getId() + ".html";
    }


    public static String qualityLabel(final Quality quality) {
        // Null and CERTAIN give no label, and any other quality gives its enum name in square
        // brackets.
        if ( quality == null || quality == Quality.CERTAIN ) {
            return "";
        }
        return "[" + TextManager.enumName(quality) + "]";
    }


    public static boolean hasGrandparent(final Person person) {
        // True as soon as any parent has a parent of its own. A person with no parents gives
        // false.
        for ( Person parent : person.getParents() ) {
            if ( parent.hasParent() ) {
                return true;
            }
        }
        return false;
    }


    public List<Person> listPersons(final ReportType reportType) {
        final boolean showPrivatePersons = app.getOptions()
                .isEnabled("Report.General.Show.PrivatePeople");
        
        final Person.Option pageType;
        
        // Only the three tree and genealogy types have a matching page option, and any other type
        // returns an empty list.
        if ( reportType == ReportType.ANCESTOR_TREE ) {
            pageType = Person.Option.PROBAND_ANCESTOR_TREE;
        } else if ( reportType == ReportType.DESCENDANT_TREE ) {
            pageType = Person.Option.PROBAND_DESCENDANT_TREE;
        } else if ( reportType == ReportType.GENEALOGY ) {
            pageType = Person.Option.PROBAND_GENEALOGY;
        } else {
            return Collections.emptyList();
        }

        List<Person> result = new ArrayList<>();

        // A person is kept when valid, when that page option is enabled, and when public unless
        // private people are shown. Persons stay in the genealogy's order.
        for ( Person person : app.getGenealogy().getPersons() ) {
            if ( person.isValid() ) {
                if ( person.isOptionEnabled(pageType)) {
                    if ( showPrivatePersons || person.isPublic() ) {
                        result.add(person);
                    }
                }
            }
        }
        return result;
    }

}
