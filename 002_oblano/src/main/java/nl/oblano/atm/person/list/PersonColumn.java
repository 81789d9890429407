/*
 * Defines the fifteen columns of the person table and how each column pulls its value from a
 * PersonRow. The private constructor gives Surname and GivenName preset ascending sort settings.
 * getValue switches on the column key to pick the matching row getter. The two static lists hand
 * out fixed column sets to the panels that build tables.
 */
package nl.oblano.atm.person.list;

import java.util.Arrays;
import java.util.List;

import javax.swing.SortOrder;

import nl.oblano.application.table.ColumnDefinition;
import nl.oblano.atm.data.genealogy.HistoricalDate;

/**
 * This class defines the person columns.
 */
public final class PersonColumn extends ColumnDefinition<PersonRow> {

    /**
     * Column order and initial visibility returned by getDefaultColumns. Nickname, Sex, Added,
     * Changed and Research start hidden; the rest start visible.
     */
    private static final PersonColumn[] defaultColumns = {
            new PersonColumn("Id", "Header|Id", Integer.class, true),
            new PersonColumn("GivenName", "Header|GivenName", GivenNameKey.class, true),
            new PersonColumn("Nickname", "Header|Nickname", NicknameKey.class, false),
            new PersonColumn("Patronymic", "Header|Patronymic", PatronymicKey.class, true),
            new PersonColumn("Surname", "Header|Surname", PersonItem.class, true),
            new PersonColumn("Sex", "Header|Sex", String.class, false),
            new PersonColumn("BirthDate", "Header|Birth|Date", EventDate.class, true),
            new PersonColumn("BirthPlace", "Header|Birth|Place", LabeledValue.class, true),
            new PersonColumn("DeathDate", "Header|Death|Date", EventDate.class, true),
            new PersonColumn("DeathPlace", "Header|Death|Place", LabeledValue.class, true),
            new PersonColumn("Parents", "Header|Parents", List.class, true),
            new PersonColumn("Partners", "Header|Partners", List.class, true),
            new PersonColumn("Added", "Header|Added", HistoricalDate.class, false),
            new PersonColumn("Changed", "Header|Changed", HistoricalDate.class, false),
            new PersonColumn("Research", "Header|Research", Boolean.class, false)
    };

    /**
     * Returned by getAllColumns, which PersonListPanel passes to its base class. These instances
     * are separate objects from the default array, so settings changed on one set do not touch the
     * other.
     */
    private static final PersonColumn[] allColumns = {
            new PersonColumn("Id", "Header|Id", Integer.class, true),
            new PersonColumn("GivenName", "Header|GivenName", GivenNameKey.class, true),
            new PersonColumn("Nickname", "Header|Nickname", NicknameKey.class, false),
            new PersonColumn("Patronymic", "Header|Patronymic", PatronymicKey.class, true),
            new PersonColumn("Surname", "Header|Surname", PersonItem.class, true),
            new PersonColumn("Sex", "Header|Sex", String.class, false),
            new PersonColumn("BirthDate", "Header|Birth|Date", EventDate.class, true),
            new PersonColumn("BirthPlace", "Header|Birth|Place", LabeledValue.class, true),
            new PersonColumn("DeathDate", "Header|Death|Date", EventDate.class, true),
            new PersonColumn("DeathPlace", "Header|Death|Place", LabeledValue.class, true),
            new PersonColumn("Parents", "Header|Parents", List.class, true),
            new PersonColumn("Partners", "Header|Partners", List.class, true),
            new PersonColumn("Added", "Header|Added", HistoricalDate.class, false),
            new PersonColumn("Changed", "Header|Changed", HistoricalDate.class, false),
            new PersonColumn("Research", "Header|Research", Boolean.class, false)
    };

    /**
     * The visible flag only sets the initial state; the last argument is forwarded to
     * ColumnDefinition unchanged.
     */
    private PersonColumn(final String key, final String titleKey, final Class<?> type, boolean visible) {
        super(key, titleKey, type, visible);
        // Surname gets sort index 0 and GivenName index 1, both ascending, so rows sort by surname
        // first and forename second. For example, Adams Zoe comes before Smith Anna, which comes
        // before Smith John. Both columns are also passed setEnabled(false).
        if(key.equals("GivenName")) {
            setEnabled(false);
            getSettings().setSortIndex(1);
            getSettings().setSortOrder(SortOrder.ASCENDING);
        }
        else if(key.equals("Surname")) {
            setEnabled(false);
            getSettings().setSortIndex(0);
            getSettings().setSortOrder(SortOrder.ASCENDING);
        }
    }

    @Override
    public Object getValue(final PersonRow personData) {
        Object value;
        // Name columns return sort-key objects instead of strings, so the table sorts them through
        // their compareTo while showing their toString. The Id column returns an Integer and so
        // sorts numerically.
        switch(getKey()) {
            case "Id" -> value = personData.getId();
            case "GivenName" -> value = personData.getGivenName();
            case "Nickname" -> value = personData.getNickname();
            case "Surname" -> value = personData.getSurname();
            case "Patronymic" -> value = personData.getPatronymic();
            case "Sex" -> value = personData.getSex();
            case "BirthDate" -> value = personData.getBirthDate();
            case "BirthPlace" -> value = personData.getBirthPlace();
            case "DeathDate" -> value = personData.getDeathDate();
            case "DeathPlace" -> value = personData.getDeathPlace();
            case "Parents" -> value = personData.getParents();
            case "Partners" -> value = personData.getPartners();
            case "Added" -> value = personData.getAddedDate();
            case "Changed" -> value = personData.getChangedDate();
            case "Research" -> value = personData.isResearch();
            // Any key outside the fifteen listed gives a null cell value.
            default -> value = null;
        }
        return value;
    }


    /**
     * Arrays.asList returns a fixed-size view backed by the static array. Replacing an element
     * writes through to the array, and add or remove throws UnsupportedOperationException.
     */
    public static List<PersonColumn> getDefaultColumns() {
        return Arrays.asList(defaultColumns);
    }

    /**
     * The view is shared, so every caller gets the same column instances and their settings.
     */
    public static List<PersonColumn> getAllColumns() {
        return Arrays.asList(allColumns);
    }


}
