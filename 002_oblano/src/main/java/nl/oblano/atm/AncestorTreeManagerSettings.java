package nl.oblano.atm;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.KeyedOption;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.general.DataOrder;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.data.general.DebugGroups;
import nl.oblano.atm.data.general.ScreenLayout;
import nl.oblano.atm.data.general.SelectionStyle;
import nl.oblano.atm.person.list.PersonColumn;
import nl.oblano.atm.io.gedcom.GedcomSubmitter;
import nl.oblano.atm.material.MaterialNames;
import nl.oblano.atm.reporting.ChartStyle;
import nl.oblano.atm.reporting.CircleStyle;
import nl.oblano.atm.reporting.IndexStyle;
import nl.oblano.atm.reporting.NumberStyle;
import nl.oblano.atm.reporting.TextBalloonPosition;
import nl.oblano.atm.reporting.TreeStyle;
import nl.oblano.atm.text.ResourceTexts;
import nl.oblano.atm.text.Texts;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppRegistry;
import nl.oblano.util.Locales;

/**
 * This class contains the settings of this application.
 */
public final class AncestorTreeManagerSettings extends ApplicationSettings {

	/**
	 * Keys of the display colors.
	 */
	private static final String[] colorKeys = {
		"Color.Error",
		"Color.Warning",
		"Color.Ancestor",
		"Color.SiblingOfAncestor",
		"Color.EditMessage",
		"Color.UndoRedoMessage"};

	/** Default maximum image size. */
	private static final Dimension defaultImageSize = new Dimension(800, 800);

	/** Minimum image size. */
	public static final Dimension minimumImageSize = new Dimension(300, 300);

	/**
	 * Creates the object.
	 */
	public AncestorTreeManagerSettings() {
		super(new File(AppRegistry.getDataDirectory(), "AncestorTreeManagerProperties.xml"));

		if (getFile().exists()) {
			// The upgrade runs on every start that finds an existing settings file, before any
			// option or color is registered. Each step must therefore do nothing harmful when its
			// old keys are already gone.
			upgradeStoredSettings();
		}

		// Add options that appear in the options menu
		List<KeyedOption> options = new ArrayList<>();
		// Add personal items
		for (PersonColumn column: PersonColumn.getAllColumns()) {
			// Column keys take the form "Table.Overview.Column.<name>.Visible".
			// upgradeStoredSettings renames old "Table.Overview.Column.Relation." keys to
			// "Table.Overview.Column.Partners.", so a stored choice for the old column lands on
			// the Partners key.
			options.add(new KeyedOption("Table.Overview.Column." + column.getKey() + ".Visible",
					Literals.literal(column.getTitleKey()),
					column.isVisible(),
					column.isEnabled()));
		}
		addGroup("Column.Visibility", options);
		// Add report items
		options = new ArrayList<>();
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Portraits", Literals.literal("Field|Portraits"), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.SourcesWithMaterial", Literals.literal("Field|SourcesWithMaterial"), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Age", Literals.literal("Field|Age"), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.CauseOfDeath", Literals.literal("Field|Death|Cause"), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Witnesses", Literals.literal("Field|Witnesses"), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.NoteForPerson", Literals.literal("Field|Person|Note"), false));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.NoteForBirth", Literals.literal("Field|Birth|Note"), false));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.NoteForDeath", Literals.literal("Field|Death|Note"), false));
		// upgradeStoredSettings renames a stored "Report.PersonPage.Show.NoteForRelation" to this
		// key, so an earlier choice carries over.
		options.add(new KeyedOption(
				"Report.PersonPage.Show.NoteForRelationship", Literals.literal("Field|Relationship|Note"), false));
		addGroup("Report.Show.Items", options);
		// Add fact sections
		options = new ArrayList<>();
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Address",new EnumLabel(Fact.Type.ADDRESS), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Occupation", new EnumLabel(Fact.Type.OCCUPATION), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Function", new EnumLabel(Fact.Type.FUNCTION), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Education", new EnumLabel(Fact.Type.EDUCATION), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Property", new EnumLabel(Fact.Type.PROPERTY), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Religion", new EnumLabel(Fact.Type.RELIGION), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Honour", new EnumLabel(Fact.Type.HONOUR), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Title", new EnumLabel(Fact.Type.TITLE), true));
		options.add(new KeyedOption(
				"Report.PersonPage.Show.Miscellaneous", new EnumLabel(Fact.Type.MISCELLANEOUS), true));
		addGroup("Report.Show.Facts", options);
		// Add other options
		addOption(new KeyedOption(
				"Report.General.Show.PrivatePeople",
				Literals.literal("Field|ShowPrivatePersons"),
				false));
		addOption(new KeyedOption(
				"Report.Tree.Show.SourcesWithMaterial",
				Literals.literal("Field|SourcesWithMaterial"),
				true));
		addOption(new KeyedOption(
				"Report.Tree.Show.GoogleMaps",
				Literals.literal("Field|ShowGoogleMapsButton"),
				true));
		addOption(new KeyedOption(
				"Report.Tree.Show.Repeats",
				Literals.literal("Field|ShowRepeats"),
				false));
		addOption(new KeyedOption(
				"Report.PersonPage.Show.GoogleMaps",
				Literals.literal("Field|ShowGoogleMapsButton"),
				true));
		addOption(new KeyedOption(
				"Report.PersonPage.Show.Address.GoogleMaps",
				Literals.literal("Field|ShowAddressGoogleMapsButton"),
				false));
		addOption(new KeyedOption(
				"Report.Index.Show.LastModificationDate",
				Literals.literal("Field|ShowLastModificationDate"),
				true));
		addOption(new KeyedOption(
				"Autocomplete",
				Literals.literal("Field|Autocomplete"),
				true));
		addOption(new KeyedOption(
				"Show.EditMessage",
				Literals.literal("Field|ShowEdit"),
				false));
		addOption(new KeyedOption(
				"Show.DisconnectedMaterial",
				Literals.literal("Field|ShowDisconnectedMaterial"),
				true));
		addOption(new KeyedOption(
				"UseRootDirectory",
				Literals.literal("Field|UseRootDirectory"),
				true));
		addOption(new KeyedOption(
				"LoadLastFile",
				Literals.literal("Field|LoadLastFile"),
				true));
		addOption(new KeyedOption(
				"MonitorDocument",
				Literals.literal("Field|MonitorDocument"),
				true));
		addOption(new KeyedOption(
				"Show.Info.StatisScanPages",
				null,
				true));
		// Add colors
		addColor(
				Literals.literal("Color|Error"),
				"Color.Error",
				new Color(255, 0 , 0));
		addColor(
				Literals.literal("Color|Warning"),
				"Color.Warning",
				new Color(255, 130, 0));
		addColor(
				Literals.literal("Color|Ancestor"),
				"Color.Ancestor",
				new Color(102, 0, 204));
		addColor(
				Literals.literal("Color|SiblingOfAncestor"),
				"Color.SiblingOfAncestor",
				new Color(0, 102, 255));
		addColor(
				Literals.literal("Color|EditMessage"),
				"Color.EditMessage",
				new Color(212, 232, 250));
		addColor(
				Literals.literal("Color|UndoRedoMessage"),
				"Color.UndoRedoMessage",
				new Color(255, 255, 150));
		// Apply the formats
		applyStoredFormats();
	}

	/**
	 * Returns the display colors by key.
	 * @return the display colors by key
	 */
	public Map<String, Color> getColorMap() {
		final Map<String, Color> colors = new HashMap<>();
		// colorKeys must list the same keys passed to addColor in the constructor. A key missing
		// from colorKeys is left out of the map. The map is rebuilt on every call.
		for (String key: colorKeys) {
			colors.put(key, getColor(key));
		}
		return colors;
	}

	/**
	 * Returns the ScreenLayout.
	 * @return the ScreenLayout
	 */
	public ScreenLayout getScreenLayout() {
		String layout = getString("ScreenLayout", ScreenLayout.AUTO.name());
		// The stored text must be the exact name of a ScreenLayout constant. Enum.valueOf throws
		// IllegalArgumentException for anything else, such as the name of a renamed or removed
		// constant. The same holds for every enum getter below.
		return Enum.valueOf(ScreenLayout.class, layout);
	}

	/**
	 * Sets the screen layout.
	 * @param layout screen layout
	 */
	public void setScreenLayout(final ScreenLayout layout) {
		// Writes and fires the event only when the value differs, so listeners get no event for a
		// repeated value. layout must not be null.
		if (getScreenLayout() != layout) {
			setString("ScreenLayout", layout.name());
			post(new PropertyEvent(this, "ScreenLayout"));
		}
	}

	/**
	 * Returns the interval to monitor the document for changes.
	 * @return the interval to monitor the document for changes
	 */
	public int getMonitorInterval() {
		return getInt("MonitorDocument.Interval", 30);
	}

	/**
	 * Sets the interval to monitor the document for changes.
	 * @param nSeconds interval
	 */
	public void setMonitorInterval(final int nSeconds) {
		// Interval is in seconds, and 30 when unset. No range is checked on write, and the event
		// fires only when the value changes.
		if (getMonitorInterval() != nSeconds) {
			setInt("MonitorDocument.Interval", nSeconds);
			post(new PropertyEvent(this, "MonitorDocument.Interval"));
		}
	}

	/**
	 * Returns the unique identification number of the selected person.
	 * @param file file for which the number is retrieved
	 * @return unique identification
	 */
	public String getSelectedPersonId(final File file) {
		return getString("SelectedPersonId-" + file.getPath());
	}

	/**
	 * Changes the selected person id.
	 * @param file file for which the number is set
	 * @param id the new unique identification number of the selected person
	 */
	public void setSelectedPersonId(final File file, final String id) {
		if (id != null) {
			// The key is built from file.getPath(), so the same file reached through a different
			// path string gets its own entry. A null id removes the entry instead of storing null.
			setString("SelectedPersonId-" + file.getPath(), id);
		} else {
			remove("SelectedPersonId-" + file.getPath());
		}
	}

	/**
	 * Returns the chosen report language.
	 * @return the chosen report language
	 */
	public Locale getReportLanguage() {
		return Locales.parse(getString("Report.General.Language", Locales.DUTCH.toString()));
	}

	/**
	 * Sets the report language.
	 */
	public void setReportLanguage(final Locale locale) {
		setString("Report.General.Language", locale.toString());
		// Also switches the locale of the report texts at once. No event is fired.
		Texts.setLocale(locale);
	}

	/**
	 * Returns the file convention language.
	 * @return the file convention language
	 */
	public Locale getFileConventionLanguage() {
		return Locales.parse(getString("FileConvention.Language", Locales.DUTCH.toString()));
	}

	/**
	 * Sets the file convention language.
	 */
	public void setFileConventionLanguage(final Locale locale) {
		setString("FileConvention.Language", locale.toString());
		// The refresh comes after the locale switch, so it runs with the new file convention
		// language already set.
		ResourceTexts.setLocale(locale);
		MaterialNames.reset();
	}

	/**
	 * Returns the maximum size of a file for the file convention.
	 * @return maximum file size
	 */
	public int getMaximumFileSize() {
		int maximum = getInt("MaximumFileSize", 10000);
		// Values below 1000 are raised to 1000 on read, but the stored value is left as it is and
		// the setter does not clamp. Example: a stored 400 reads as 1000, and an unset value reads
		// as 10000.
		if (maximum < 1000) {
			maximum = 1000;
		}
		return maximum;
	}

	/**
	 * Sets the maximum size of a file for the file convention.
	 * @param size maximum file size
	 */
	public void setMaximumFileSize(final int size) {
		setInt("MaximumFileSize", size);
	}

	/**
	 * Returns the maximum size of an image.
	 * @return the maximum size of an image
	 */
	public Dimension getMaximumImageSize() {
		int width = getInt("MaximumImageSize.Width", defaultImageSize.width);
		int height = getInt("MaximumImageSize.Height", defaultImageSize.height);
		// Each side is clamped on its own to the 300 by 300 minimum. Example: a stored 200 by 1200
		// reads as 300 by 1200, and unset values give 800 by 800. A new Dimension is returned on
		// each call.
		if (width < minimumImageSize.width) {
			width = minimumImageSize.width;
		}
		if (height < minimumImageSize.height) {
			height = minimumImageSize.height;
		}
		return new Dimension(width, height);
	}

	/**
	 * Sets the maximum size of an image.
	 * @param imageSize maximum size of an image
	 */
	public void setMaximumImageSize(final Dimension imageSize) {
		setInt("MaximumImageSize.Width", imageSize.width);
		setInt("MaximumImageSize.Height", imageSize.height);
	}

	/**
	 * Returns the selection style.
	 * @return the selection style
	 */
	public SelectionStyle getSelectionStyle() {
		String selectionStyle = getString("Parent.SelectionStyle", SelectionStyle.SINGLE_CLICK.name());
		return Enum.valueOf(SelectionStyle.class, selectionStyle);
	}

	/**
	 * Changes the selection style.
	 * @param selectionStyle selection style
	 */
	public void setSelectionStyle(final SelectionStyle selectionStyle) {
		setString("Parent.SelectionStyle", selectionStyle.name());
	}

	/**
	 * Returns the date style.
	 * @return the date style
	 */
	public DateStyle getDateStyle() {
		final String dateStyle = getString("DateStyle", DateStyle.DAY_MONTH_YEAR.name());
		return Enum.valueOf(DateStyle.class, dateStyle);
	}

	/**
	 * Changes the date style.
	 * @param dateStyle the date style
	 */
	public void setDateStyle(final DateStyle dateStyle) {

		// The style is stored on every call. The active style, the program date format and the
		// event change only when the active style differs. This switch must stay in step with the
		// one in applyStoredFormats.
		setString("DateStyle", dateStyle.name());

		if (DateStyle.getActiveStyle() != dateStyle) {
			DateStyle.setActiveStyle(dateStyle);
			switch (dateStyle) {
				case DAY_MONTH_YEAR:
					DateFormat.setProgramFormat(DateFormat.SHORT_DMY);
					break;
				case MONTH_DAY_YEAR:
					DateFormat.setProgramFormat(DateFormat.SHORT_MDY);
					break;
				case YEAR_MONTH_DAY:
					DateFormat.setProgramFormat(DateFormat.SHORT_YMD);
					break;
			}
			post(new PropertyEvent(this, "DateStyle"));
		}

	}

	/**
	 * Returns the date format that is used in the reports.
	 * @return the date format that is used in the reports
	 */
	public DateFormat getDateFormat() {
		final String dateFormat = getString("Report.General.DateFormat", DateFormat.SHORT_DMY.name());
		return Enum.valueOf(DateFormat.class, dateFormat);
	}

	/**
	 * Changes the date format that is used in the reports.
	 * @param dateFormat the date format that is used in the reports
	 */
	public void setDateFormat(final DateFormat dateFormat) {
		setString("Report.General.DateFormat", dateFormat.name());
		DateFormat.setReportFormat(dateFormat);
	}

	/**
	 * Returns the data order that is used in the reports.
	 * @return the data order that is used in the reports
	 */
	public DataOrder getDataOrder() {
		final String dataOrder = getString("Report.General.DataOrder", DataOrder.DATE_PLACE.name());
		return Enum.valueOf(DataOrder.class, dataOrder);
	}

	/**
	 * Changes the data order that is used in the reports.
	 * @param dataOrder the data order that is used in the reports
	 */
	public void setDataOrder(final DataOrder dataOrder) {
		setString("Report.General.DataOrder", dataOrder.name());
		// The active order is set from the value read back from the store, so it always matches
		// what was persisted.
		DataOrder.setActiveOrder(getDataOrder());
	}

	/**
	 * Returns the text balloon position.
	 * @return the text balloon position
	 */
	public TextBalloonPosition getTextBalloonPosition() {
		final String position = getString("Report.General.TextBalloonPosition", TextBalloonPosition.TOP.name());
		return Enum.valueOf(TextBalloonPosition.class, position);
	}

	/**
	 * Changes the text balloon position.
	 * @param position the text balloon position
	 */
	public void setTextBalloonPosition(final TextBalloonPosition position) {
		setString("Report.General.TextBalloonPosition", position.name());
		TextBalloonPosition.setActivePosition(position);
	}

	/**
	 * Returns the style of the index.
	 * @return the style of the index
	 */
	public IndexStyle getIndexStyle() {
		final String indexStyle = getString("Report.Index.Style", IndexStyle.SIMPLE.name());
		return Enum.valueOf(IndexStyle.class, indexStyle);
	}

	/**
	 * Changes the style of the index.
	 * @param indexStyle the style of the index
	 */
	public void setIndexStyle(final IndexStyle indexStyle) {
		setString("Report.Index.Style", indexStyle.name());
	}

	/**
	 * Returns the style of the circles in the report.
	 * @return the style of the circles in the report
	 */
	public CircleStyle getCircleStyle() {
		final String circleStyle = getString("Report.Tree.CircleStyle", CircleStyle.TOP_BOTTOM.name());
		return Enum.valueOf(CircleStyle.class, circleStyle);
	}

	/**
	 * Changes the style of the circles in the report.
	 * @param circleStyle the style of the circles in the report
	 */
	public void setCircleStyle(final CircleStyle circleStyle) {
		setString("Report.Tree.CircleStyle", circleStyle.name());
	}

	/**
	 * Returns the style of the tree in the report.
	 * @return the style of the tree in the report
	 */
	public TreeStyle getTreeStyle() {
		final String treeStyle = getString("Report.Tree.TreeStyle", TreeStyle.BRANCH.name());
		return Enum.valueOf(TreeStyle.class, treeStyle);
	}

	/**
	 * Changes the style of the tree in the report.
	 * @param treeStyle the style of the tree in the report
	 */
	public void setTreeStyle(final TreeStyle treeStyle) {
		setString("Report.Tree.TreeStyle", treeStyle.name());
	}

	/**
	 * Returns the style of the numbers in the tree of the report.
	 * @return the style of the numbers in the tree of the report
	 */
	public NumberStyle getNumberStyle() {
		final String numberStyle = getString("Report.Tree.NumberStyle", NumberStyle.ARABIC.name());
		return Enum.valueOf(NumberStyle.class, numberStyle);
	}

	/**
	 * Changes the style of the numbers in the tree.
	 * @param numberStyle the style of the numbers in the tree
	 */
	public void setNumberStyle(final NumberStyle numberStyle) {
		setString("Report.Tree.NumberStyle", numberStyle.name());
	}

	/**
	 * Returns the style of the chart on the person page.
	 * @return the style of the chart on the person page
	 */
	public ChartStyle getChartStyle() {
		final String chartStyle = getString("Report.PersonPage.ChartStyle", ChartStyle.FOUR_GENERATIONS.name());
		return Enum.valueOf(ChartStyle.class, chartStyle);
	}

	/**
	 * Changes the style of the chart on the person page.
	 * @param chartStyle the style of the chart on the person page
	 */
	public void setChartStyle(final ChartStyle chartStyle) {
		setString("Report.PersonPage.ChartStyle", chartStyle.name());
	}

	/**
	 * Returns the submitter of GEDCOM files.
	 * @return the submitter of GEDCOM files
	 */
	public GedcomSubmitter getSubmitter() {
		final String name = getString("Submitter.Name");
		final String email = getString("Submitter.Email");
		return new GedcomSubmitter(name, email);
	}

	/**
	 * Changes the submitter.
	 * @param submitter The new submitter.
	 */
	public void setSubmitter(final GedcomSubmitter submitter) {

		// A null name or email removes its key instead of storing a null value.
		if (submitter.getName() == null) {
			remove("Submitter.Name");
		} else {
			setString("Submitter.Name", submitter.getName());
		}

		if (submitter.getEmail() == null) {
			remove("Submitter.Email");
		} else {
			setString("Submitter.Email", submitter.getEmail());
		}

	}

	/**
	 * Returns the URL of the website of the user.
	 * @return the URL of the website of the user
	 */
	public String getWebsiteUrl() {
		return getString("WebsiteUrl");
	}

	/**
	 * Changes the URL of the website of the user.
	 * @param websiteUrl URL
	 */
	public void setWebsiteUrl(final String websiteUrl) {
		setString("WebsiteUrl", websiteUrl);
	}

	/**
	 * Returns the debug groups.
	 * @return the debug groups
	 */
	public DebugGroups getDebugGroups() {
		final DebugGroups debugGroups = new DebugGroups();
		for (DebugGroups.Item item: DebugGroups.Item.class.getEnumConstants()) {
			// There is one boolean key per constant: "Debug." followed by the constant name. An
			// unset key means disabled, so renaming a constant loses its stored state.
			debugGroups.setValue(item, getBoolean("Debug." + item.name(), false));
		}
		return debugGroups;
	}

	/**
	 * Changes the debug groups.
	 * @param debugGroups the debug groups.
	 */
	public void setDebugGroups(final DebugGroups debugGroups) {
		// Every constant is written, so disabled groups are stored as false instead of being
		// removed.
		for (DebugGroups.Item item: DebugGroups.Item.class.getEnumConstants()) {
			setBoolean("Debug." + item.name(), debugGroups.isSet(item));
		}
	}

	/**
	 * Apply the stored formats to the program.
	 */
	private void applyStoredFormats() {
		// Pushes the stored values into the static holders used elsewhere. It is called at the end
		// of the constructor, after the upgrade, so migrated values such as the report date format
		// are the ones applied.
		DateStyle.setActiveStyle(getDateStyle());
		switch (getDateStyle()) {
			case DAY_MONTH_YEAR:
				DateFormat.setProgramFormat(DateFormat.SHORT_DMY);
				break;
			case MONTH_DAY_YEAR:
				DateFormat.setProgramFormat(DateFormat.SHORT_MDY);
				break;
			case YEAR_MONTH_DAY:
				DateFormat.setProgramFormat(DateFormat.SHORT_YMD);
				break;
		}
		DateFormat.setReportFormat(getDateFormat());
		DataOrder.setActiveOrder(getDataOrder());
		TextBalloonPosition.setActivePosition(getTextBalloonPosition());
		Texts.setLocale(getReportLanguage());
		ResourceTexts.setLocale(getFileConventionLanguage());
	}

	/**
	 * <p>Upgrade stored settings in order to comply with the current version.</p>
	 */
	private void upgradeStoredSettings() {

		// Remove invalid path names
		final String selectPrefix = "SelectedPersonId-";
		for (String key: getStore().getKeys()) {
			if (key.startsWith(selectPrefix)) {
				final String id = key.substring(selectPrefix.length());
				// The text after the prefix is a file path, not a person id. An entry whose file
				// no longer exists is dropped.
				if (!new File(id).exists()) {
					remove(key);
				}
			}
		}

		// Use old date style if no date format is set
		if (!getStore().contains("Report.General.DateFormat")) {
			// Only when no report date format is stored, it is copied from the program date style.
			// setDateFormat also sets the active report format. A style outside these three cases
			// stores nothing, and getDateFormat then falls back to SHORT_DMY.
			switch (getDateStyle()) {
				case DAY_MONTH_YEAR:
					setDateFormat(DateFormat.SHORT_DMY);
					break;
				case MONTH_DAY_YEAR:
					setDateFormat(DateFormat.SHORT_MDY);
					break;
				case YEAR_MONTH_DAY:
					setDateFormat(DateFormat.SHORT_YMD);
					break;
			}
		}

		// Remove dialog/kinship path sizes
		final String kinshipDialogPrefix = "Dialog.KinshipPath.";
		for (String key: getStore().getKeys()) {
			if (key.startsWith(kinshipDialogPrefix)) {
				remove(key);
			}
		}

		// Remove table/kinship path settings
		final String kinshipTablePrefix = "Table.KinshipPath.";
		for (String key: getStore().getKeys()) {
			if (key.startsWith(kinshipTablePrefix)) {
				remove(key);
			}
		}

		// Remove dialog/find person dialog sizes
		final String findPersonPrefix = "Dialog.FindPersonDialog.";
		for (String key: getStore().getKeys()) {
			if (key.startsWith(findPersonPrefix)) {
				remove(key);
			}
		}

		/*
			- Change "relation" into "relationship"
		 */
		List<KeyRename> keyRenames = new ArrayList<>();
		// Dialog/RelationOverview.
		String dialogPrefix = "Dialog.RelationOverview.";
		String newPrefix = "Dialog.Relationships.";
		for (String key : getStore().getKeys()) {
			if (key.startsWith(dialogPrefix)) {
				// String.replace swaps every occurrence, not only the leading one. With these
				// prefixes, "Dialog.RelationOverview.X" becomes "Dialog.Relationships.X".
				String newKey = key.replace(dialogPrefix, newPrefix);
				keyRenames.add(new KeyRename(key, newKey));
			}
		}
		// Dialog/WitnessOverview.
		dialogPrefix = "Dialog.WitnessOverview.";
		newPrefix = "Dialog.Witnesses.";
		for (String key : getStore().getKeys()) {
			if (key.startsWith(dialogPrefix)) {
				String newKey = key.replace(dialogPrefix, newPrefix);
				keyRenames.add(new KeyRename(key, newKey));
			}
		}
		// Table/Overview.Column.Relation.
		String tablePrefix = "Table.Overview.Column.Relation.";
		newPrefix = "Table.Overview.Column.Partners.";
		for (String key : getStore().getKeys()) {
			if (key.startsWith(tablePrefix)) {
				String newKey = key.replace(tablePrefix, newPrefix);
				keyRenames.add(new KeyRename(key, newKey));
			}
		}
		// Table/RelationOverview.Column.
		tablePrefix = "Table.RelationOverview.Column.";
		newPrefix = "Table.Relationships.Column.";
		for (String key : getStore().getKeys()) {
			if (key.startsWith(tablePrefix)) {
				String newKey = key.replace(tablePrefix, newPrefix);
				keyRenames.add(new KeyRename(key, newKey));
			}
		}
		// Table/WitnessOverview.Column.
		tablePrefix = "Table.WitnessOverview.Column.";
		newPrefix = "Table.Witnesses.Column.";
		for (String key : getStore().getKeys()) {
			if (key.startsWith(tablePrefix)) {
				String newKey = key.replace(tablePrefix, newPrefix);
				keyRenames.add(new KeyRename(key, newKey));
			}
		}
		// Apply renames
		for (KeyRename keyRename : keyRenames) {
			// Renames are gathered during the scans and applied only afterwards, so the key set is
			// not changed while getKeys() is being walked, and a freshly renamed key is never
			// matched again in the same pass.
			getStore().renameProperty(keyRename.oldName, keyRename.newName);
		}

		/*
			- Change "relation" into "relationship"
		 */
		keyRenames.clear();
		// .Column.Relation.
		String oldPart = ".Column.Relation.";
		String newPart = ".Column.Relationship.";
		// This pass must run after the prefix renames above. "Table.Overview.Column.Relation."
		// keys have already become "Table.Overview.Column.Partners." and are left alone. A key
		// such as "Table.RelationOverview.Column.Relation.X" has by now become
		// "Table.Relationships.Column.Relation.X", and here it turns into
		// "Table.Relationships.Column.Relationship.X".
		for (String key : getStore().getKeys()) {
			if (key.contains(oldPart)) {
				String newKey = key.replace(oldPart, newPart);
				keyRenames.add(new KeyRename(key, newKey));
			}
		}
		// Apply renames
		for (KeyRename keyRename : keyRenames) {
			getStore().renameProperty(keyRename.oldName, keyRename.newName);
		}

		// Remove source info and material check dialogs
		for (String key: getStore().getKeys()) {
			// Any key with one of these prefixes is removed outright, whatever follows the prefix.
			// The branches differ only in the prefixes they test.
			if (key.startsWith("Table.FactSourceInfo.")
					|| key.startsWith("Dialog.FactSourceInfo.")) {
				remove(key);
			}
			else if (key.startsWith("Table.SourceInfo.")
					|| key.startsWith("Dialog.SourceInfo.")) {
				remove(key);
			}
			else if (key.startsWith("Table.LocalLinkCheckResult.")
					|| key.startsWith("Dialog.LocalLinkCheckResult.")) {
				remove(key);
			}
			else if (key.startsWith("Table.ScanPagesWithMismatch.")
					|| key.startsWith("Dialog.ScanPagesWithMismatch.")) {
				remove(key);
			}
			else if (key.startsWith("Table.ScanPagesWithWrongTitle.")
					|| key.startsWith("Dialog.ScanPagesWithWrongTitle.")) {
				remove(key);
			}
			else if (key.startsWith("Table.SharedMaterialInfo.")
					|| key.startsWith("Dialog.SharedMaterialInfo.")) {
				remove(key);
			}
			else if (key.startsWith("Table.ReorganizePicturesResult.")
					|| key.startsWith("Dialog.ReorganizePicturesResult.")) {
				remove(key);
			}
			else if (key.startsWith("Table.InternetLinkCkeckResult.")
					|| key.startsWith("Dialog.InternetLinkCkeckResult.")) {
				// Prefixes are matched character for character against stored keys. Keep their
				// spelling exactly as written, or the matching entries stay in the store.
				remove(key);
			}
			else if (key.startsWith("Table.WebPagesCkeckResult.")
				|| key.startsWith("Dialog.WebPagesCkeckResult.")) {
			remove(key);
			}
			else if (key.startsWith("Table.AdjustToConventionResult.")
					|| key.startsWith("Dialog.AdjustToConventionResult.")) {
				remove(key);
			}
			else if (key.startsWith("Table.ComplyToConventionResult.")
					|| key.startsWith("Dialog.ComplyToConventionResult.")) {
				remove(key);
			}
			else if (key.startsWith("Dialog.UpgradeDialog.")) {
				remove(key);
			}
			else if (key.startsWith("Dialog.UnexpectedBaptismInfo.")) {
				remove(key);
			}
			else if (key.startsWith("Dialog.UncertainRelatives.")) {
				remove(key);
			}
			else if (key.startsWith("Dialog.PersonSelectDialog.")) {
				remove(key);
			}
			else if (key.startsWith("Dialog.PersonSelectionDialog.")) {
				remove(key);
			}
			else if (key.startsWith("Dialog.ScanPageDialog.")) {
				remove(key);
			}
		}

		// Rename the relationship note key
		getStore().renameProperty("Report.PersonPage.Show.NoteForRelation", "Report.PersonPage.Show.NoteForRelationship");

		/*
			- Change "Table.Relationships.Column.Relationship." into "Table.Relationships.Column.RelationshipType."
		 */
		keyRenames.clear();
		// Table.Relationships.Column.Relationship.
		oldPart = "Table.Relationships.Column.Relationship.";
		newPart = "Table.Relationships.Column.RelationshipType.";
		// Runs after the ".Column.Relation." pass, so the chain from the previous example ends at
		// "Table.Relationships.Column.RelationshipType.X". A later start leaves that key alone:
		// ".Column.Relation." needs a dot right after "Relation", and this pattern needs a dot
		// right after "Relationship".
		for (String key : getStore().getKeys()) {
			if (key.contains(oldPart)) {
				String newKey = key.replace(oldPart, newPart);
				keyRenames.add(new KeyRename(key, newKey));
			}
		}
		// Apply renames
		for (KeyRename keyRename : keyRenames) {
			getStore().renameProperty(keyRename.oldName, keyRename.newName);
		}

		/*
			- FileConventionLanguage must be replaced by FileConvention.Language
			  and FileConvention.Language. must be removed (1)
			- ScanPagesWithDiscrepancy must be replaced by ScanPageCheckResult (2)
		 */
		// Step 1
		getStore().renameProperty("FileConventionLanguage", "FileConvention.Language");
		// This key ends in a dot and is distinct from "FileConvention.Language", which was just
		// renamed into place. Removing it leaves the renamed value untouched.
		remove("FileConvention.Language.");
		// Step 2
		keyRenames.clear();
		// Table and dialog renames of this step go into one list and are applied together after
		// both scans.
		tablePrefix = "Table.ScanPagesWithDiscrepancy.Column.";
		newPrefix = "Table.ScanPageCheckResult.Column.";
		for (String key : getStore().getKeys()) {
			if (key.startsWith(tablePrefix)) {
				String newKey = key.replace(tablePrefix, newPrefix);
				keyRenames.add(new KeyRename(key, newKey));
			}
		}
		dialogPrefix = "Dialog.ScanPagesWithDiscrepancy.";
		newPrefix = "Dialog.ScanPageCheckResult.";
		for (String key : getStore().getKeys()) {
			if (key.startsWith(dialogPrefix)) {
				String newKey = key.replace(dialogPrefix, newPrefix);
				keyRenames.add(new KeyRename(key, newKey));
			}
		}
		// Apply renames
		for (KeyRename keyRename : keyRenames) {
			getStore().renameProperty(keyRename.oldName, keyRename.newName);
		}

		/*
			- Remove FileConvention.IncludePatronimic (1)
			- Remove FileConvention.FolderUppercase (2)
		 */
		// Step 1
		remove("FileConvention.IncludePatronimic");
		// Step 2
		remove("FileConvention.FolderUppercase");

	}

	// Helper class to store the keys that must be renamed
	private static class KeyRename {

		/**
		 * Old and new key of one pending rename. toString gives "old -> new".
		 */
		final String oldName;
		final String newName;

		KeyRename(final String oldName, final String newName) {
			this.oldName = oldName;
			this.newName = newName;
		}

		@Override
		public String toString() {
			return oldName + " -> " + newName;
		}

	}

}
