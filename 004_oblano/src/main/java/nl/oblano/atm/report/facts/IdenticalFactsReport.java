/*
 * Builds a filterable report that lists one fact shared by several persons. `addFactRows` turns
 * that fact and its list of holders into one `FactRow` per person. Each row carries the same
 * label, text, period and source. `createComponent` builds a toolbar with filter and copy actions
 * on its first call and returns that same toolbar on later calls.
 */
package nl.oblano.atm.report.facts;

import java.util.List;

import nl.oblano.application.gui.component.ActionMenu;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.general.FactInfo;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.ui.view.report.FactRow;
import nl.oblano.atm.ui.view.report.Report;
import nl.oblano.atm.ui.view.report.ReportComponent;
import nl.oblano.atm.ui.view.report.ReportData;
import nl.oblano.atm.ui.view.report.ReportToolbar;
import nl.oblano.atm.ui.view.report.action.ReportCopyAction;
import nl.oblano.atm.ui.view.report.action.ReportFilterAction;
import nl.oblano.atm.util.PeriodUtils;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.Message;
import nl.oblano.text.Text;
import nl.oblano.text.Texts;

/**
 * Report for identical facts.
 */
public final class IdenticalFactsReport extends Report<FactRow> {

  /**
   * Toolbar of the report.
   */
  private ReportToolbar toolbar;


  /**
   * Creates an identical facts report.
   */
  public IdenticalFactsReport() {

    super("IdenticalFacts");
    // Marks the report as filterable, which matches the filter action placed on the toolbar in
    // `createComponent`.
    setFilterable(true);
  }

  @Override
  public ReportComponent createComponent(
          final Application context,
          final ReportData<FactRow> data) {

    // The toolbar is built only once, so later calls return it unchanged even when they pass a
    // different context or data.
    if (this.toolbar == null) {
      // The filter action is kept in a local because it goes both into the menu and, separately,
      // into the toolbar.
      final ReportFilterAction filterAction = new ReportFilterAction(context, data);
      final ActionMenu actions = new ActionMenu();
      actions.add(filterAction);
      actions.add(new ReportCopyAction(context, data));
      this.toolbar = new ReportToolbar(actions, filterAction);
    }
    return this.toolbar;
  }

  /**
   * Adds data about the given identical fact to the report.
   *
   * @param persons list of persons that have this fact
   * @param factIn  the fact
   */
  public void addFactRows(
          final List<Person> persons,
          final Fact factIn) {

    // Declared as `Object` because it holds either a category or an `EnumLabel`, and both are
    // passed as a message argument.
    final Object type;
    // Miscellaneous facts are labelled by their category, because their type alone tells nothing;
    // every other type uses its enum label.
    if (factIn.getType() == Fact.Type.MISCELLANEOUS) {
      type = factIn.getCategory();
    } else {
      type = new EnumLabel<>(factIn.getType());
    }
    // The label is followed by the number of persons, so three holders give "label (3)".
    final Message message = new Message("{0} ({1})", type, persons.size());
    String text = factIn.getData();
    // Falls back to the note when the fact has no data, and replaces newlines with spaces so the
    // cell stays on one line.
    if (text == null && factIn.getNote() != null) {
      text = factIn.getNote().getText().replace("\n", " ");
    }
    // Texts longer than 80 characters keep their first 79 and gain "...", so a 100-character note
    // becomes 82 characters. A text of exactly 80 is left as is.
    if (text != null && text.length() > 80) {
      text = text.substring(0, 79) + "...";
    }
    // Facts without a period get the empty text rather than null.
    Text period = Texts.EMPTY;
    if (factIn.getPeriod() != null) {
      period = PeriodUtils.toText(factIn.getPeriod());
    }
    // An empty person list adds no rows. Every row shares the same fact object, message and text.
    for (final Person person: persons) {
      final FactRow tableRow = new FactRow(person, message, text, period, factIn.getSource(), factIn);
      tableRow.setInfo(new FactInfo(factIn));
      addRow(tableRow);
    }
  }

}
