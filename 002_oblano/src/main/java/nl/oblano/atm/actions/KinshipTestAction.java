/*
 * Debug action that dumps kinship label data and sample relationships into message windows. The
 * handler runs three reports in a fixed order. The first two list every Kinship constant with one
 * label per Sex constant, looked up through two different text sources, so missing translations
 * show up as null. The third uses the loaded genealogy data to look up relationships between fixed
 * person IDs in both directions.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.KinshipRelation;
import nl.oblano.atm.data.general.Kinship;
import nl.oblano.atm.filter.RelationshipFinder;
import nl.oblano.atm.text.Texts;
import nl.oblano.messages.Messages;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;

public final class KinshipTestAction extends MessageAction {


    private final MainWindow application;


    public KinshipTestAction(final MainWindow application) {
        super(application);
        this.application = application;
        setName(new PlainText("Kinship test"));
    }


    /**
     * Each report ends in its own message. The third does nothing when no genealogy data is
     * loaded.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        showKinshipReport();
        showTextReport();
        showPersonKinship();
    }


    /**
     * One line per Kinship constant: its name, then one label per Sex constant in declaration
     * order, each preceded by "  -  ".
     */
    private void showKinshipReport() {
        StringBuilder buf = new StringBuilder();
        for(Kinship r: Kinship.class.getEnumConstants()) {
            buf.append(r.name());
            for(Sex s: Sex.class.getEnumConstants()) {
                buf.append("  -  ").append(translateKinship(r, s));
            }
            buf.append("\n");
        }
        showMessage(new PlainText("Report text"), buf.toString());
    }


    /**
     * Texts.format is treated as returning the key itself when no translation exists, so equality
     * with the key marks a missing entry. Returning null makes StringBuilder print the word null,
     * which makes the gap visible in the report.
     */
    private static String translateKinship(final Kinship relation, final Sex sex) {
        String key = relation.getLabelKey(sex);
        String s = Texts.format(key);
        if(s.equals(key)) { // No translation found
            s = null;
        }
        return s;
    }


    /**
     * Same layout as the kinship report, but uses Messages.getText, so the two windows can be
     * compared line by line for keys that one catalogue has and the other lacks.
     */
    private void showTextReport() {
        StringBuilder buf = new StringBuilder();
        for(Kinship r: Kinship.class.getEnumConstants()) {
            buf.append(r.name());
            for(Sex s: Sex.class.getEnumConstants()) {
                buf.append("  -  ").append(translateText(r, s));
            }
            buf.append("\n");
        }
        showMessage(new PlainText("ATM text"), buf.toString());
    }


    private static String translateText(final Kinship relation, final Sex sex) {
        String key = relation.getLabelKey(sex);
        String s = Messages.getText(key);
        if(s.equals(key)) { // No translation found
            s = null;
        }
        return s;
    }


    private void showPersonKinship() {

        // Without loaded data there are no persons to look up, so the whole section is skipped
        // silently.
        if(application.getGenealogyData() == null) {
            return;
        }

        // Fixed person IDs. Person 4 is compared with this list, then person 7 with the shorter
        // list below, and every pair is checked in both directions.
        Person[] persons = {application.getGenealogyData().getPerson(1), application.getGenealogyData().getPerson(7),
                            application.getGenealogyData().getPerson(98), application.getGenealogyData().getPerson(96),
                            application.getGenealogyData().getPerson(101), application.getGenealogyData().getPerson(151),
                            application.getGenealogyData().getPerson(198), application.getGenealogyData().getPerson(199),
                            application.getGenealogyData().getPerson(202), application.getGenealogyData().getPerson(206),
                            application.getGenealogyData().getPerson(21), application.getGenealogyData().getPerson(99),
                            application.getGenealogyData().getPerson(100), application.getGenealogyData().getPerson(503),
                            application.getGenealogyData().getPerson(533), application.getGenealogyData().getPerson(534)
        };
        StringBuilder buf = new StringBuilder();
        Person p = application.getGenealogyData().getPerson(4);
        buf.append(describeRelations(p, persons));
        Person[] persons2 = {application.getGenealogyData().getPerson(21),
                             application.getGenealogyData().getPerson(202),
                             application.getGenealogyData().getPerson(206),
                             application.getGenealogyData().getPerson(533)
        };
        p = application.getGenealogyData().getPerson(7);
        buf.append("\n").append(describeRelations(p, persons2));
        showMessage(new PlainText("Information"), buf.toString());
    }


    /**
     * For each person in the array, the relationship is looked up from p1 to p2 and again from p2
     * to p1, because the finder is called with the persons in a set order. A null result leaves
     * the label null, and both print as null. Each pair gives two lines in the form "p1 noemt p2:
     * relation  ->  label", followed by a blank line.
     */
    private String describeRelations(final Person p1, final Person[] person2) {
        String s = "";
        for(int i = 0; i < person2.length; i++) {
            Person p2 = person2[i];
            KinshipRelation r1 = RelationshipFinder.findRelationship(p1, p2);
            Translatable desc;
            if(r1 != null) {
                desc = r1.getLabel();
            } else {
                desc = null;
            }
            s += p1+" noemt "+p2+": "+r1+"  ->  "+desc+"\n";
            KinshipRelation r2 = RelationshipFinder.findRelationship(p2, p1);
            Translatable desc2 = null;
            if(r2 != null) {
                desc2 = r2.getLabel();
            }
            s += p2+" noemt "+p1+": "+r2+"  ->  "+desc2+"\n\n";
        }
        return s;
    }

}
