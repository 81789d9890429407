/*
 * Turns a Fact into the display values for one fact-table row. The period and data texts are fixed
 * at construction, while the category is looked up again on each call. createRows also flags later
 * copies of equal facts as duplicates.
 */
package nl.oblano.atm.facts.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.messages.Messages;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;

/**
 * The data for a row representing a fact.
 */
public final class FactRow {


    private final Fact fact;
    private final Translatable period;
    private final String data;
    private boolean duplicate = false;


    public FactRow(final Fact fact) {
        this.fact = fact;
        if (fact.hasPeriod()) {
            this.period = EventTexts.formatPeriod(fact.getPeriod());
        } else {
            this.period = PlainText.EMPTY;
        }
        // Miscellaneous facts show their note text, or an empty string when there is no note;
        // every other type shows getData.
        if (fact.getType() == Fact.Type.MISCELLANEOUS) {
            if (fact.getNote() != null) {
                this.data = fact.getNote().getText();
            } else {
                this.data = "";
            }
        } else {
            this.data = fact.getData();
        }
    }

    public Fact getFact() {
        return fact;
    }

    public String getCategory() {
        if (fact.getType() == Fact.Type.MISCELLANEOUS) {
            return fact.getCategory();
        } else {
            return Messages.getText(fact.getType());
        }
    }

    public String getPeriodText() {
        return period.toString();
    }

    public String getData() {
        return data;
    }

    public void setDuplicate(final boolean duplicate) {
        this.duplicate = duplicate;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    /**
     * Each fact is compared with all later ones, and only the later row of an equal pair is
     * marked. For facts [A, B, A2] with A equal to A2, only the third row is a duplicate and the
     * first stays unmarked. Rows keep the order of person.getFacts(), which lets index j address
     * the matching row. An empty fact list yields an immutable empty list.
     */
    public static List<FactRow> createRows(final Person person) {
        if (person.getFacts().isEmpty()) {
            return Collections.emptyList();
        }
        final List<FactRow> rows = new ArrayList<>();
        for (final Fact fact: person.getFacts()) {
            rows.add(new FactRow(fact));
        }
        final List<Fact> facts = person.getFacts();
        for (int i = 0; i < facts.size() - 1; i++) {
            final Fact fact1 = facts.get(i);
            for (int j = i+1; j < facts.size(); j++) {
                final Fact fact2 = facts.get(j);
                if (fact1.equals(fact2)) {
                    rows.get(j).setDuplicate(true);
                }
            }
        }
        return rows;

    }

}
