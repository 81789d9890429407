/*
 * Enumerates the pages and page anchors of the help manual, each constant holding an HTML file
 * name, which may end in a "#" anchor, and a pipe-separated help tag key. Constants given only a
 * file name get the tag key "Action|Help|Manual" through the one-argument constructor. Each
 * constant also owns one ManualLocator built from itself during enum construction. getPageName
 * turns the file name into a path under "Pages/", and INDEX is the single exception that stays at
 * the top level.
 */
package nl.oblano.atm.data.general;

import nl.oblano.application.data.HelpPage;
import nl.oblano.application.data.ManualLocator;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Translatable;

/**
 * Class for defining the pages of the manual.
 */
public enum ActionType implements HelpPage {

    /**
     * INDEX is the only constant whose page name gets no "Pages/" prefix, and it uses the default
     * tag key.
     */
    INDEX( "index.html" ),
    DATA_ENTRY( "DataEntry.html", "Action|Help|DataEntry" ),
    NAME( "Name.html", "Action|Help|Name" ),
    DATE( "Date.html", "Action|Help|Date" ),
    PLACE( "Place.html", "Action|Help|Place" ),
    SOURCE( "Source.html", "Action|Help|Source" ),
    CONNECTIONS( "Connections.html", "Action|Help|Connections" ),
    FACTS( "Facts.html", "Action|Help|Facts" ),
    OPTIONS( "Options.html", "Action|Help|Options" ),
    UNDO( "Undo.html", "Action|Help|Undo" ),
    PORTRAIT( "Portrait.html", "Action|Help|Portrait" ),
    /**
     * Constants with a "#" part share a file with another constant and only add an anchor.
     * PORTRAIT and PORTRAIT_DISCONNECT both resolve to "Pages/Portrait.html", but the latter adds
     * "#DISCONNECT" and uses the default tag key instead of "Action|Help|Portrait".
     */
    PORTRAIT_DISCONNECT( "Portrait.html#DISCONNECT" ),
    EVENT_MATERIAL_DISCONNECT( "EventMaterial.html#DISCONNECT" ),
    SCAN_PAGE( "ScanPage.html" ),
    FILE_CONVENTIONS( "FileConventions.html" ),
    FILE_CONVENTIONS_CHECK( "FileConventions.html#CHECK" ),
    LINK_CHECKING( "LinkChecking.html" ),
    MATERIAL( "Material.html", "Action|Help|Material" ),
    MATERIAL_SP_REMOVE( "MaterialSupport.html#SP-REMOVE" ),
    MATERIAL_SHARED( "MaterialSupport.html#SHARED" ),
    MATERIAL_LARGE_PORTRAITS( "MaterialSupport.html#LARGE-PORTRAITS" ),
    MATERIAL_UNSUPPORTED( "MaterialSupport.html#UNSUPPORTED" ),
    MATERIAL_UNUSED( "MaterialSupport.html#UNUSED" ),
    MATERIAL_CLEAN_UP( "MaterialSupport.html#CLEAN-UP" ),
    MATERIAL_IMG_ORIENTATION( "MaterialSupport.html#IMG-ORIENTATION" ),
    NEW_TREE( "NewTree.html" ),
    MERGE_TREES( "MergeTrees.html" ),
    GEDCOM_IMPORT( "GedcomImport.html" ),
    GEDCOM_IMPORT_SEND_FILE( "GedcomImport.html#SEND-FILE" ),
    GEDCOM_EXPORT( "GedcomExport.html" ),
    BACKUP( "Backup.html" ),
    BACKUP_LOAD( "Backup.html#LOAD" ),
    FOLDERS( "Folders.html" ),
    FOLDERS_FAMILY_TREE( "Folders.html#FAMILY-TREE-FOLDER" ),
    REPORTING( "Reporting.html", "Action|Help|Reporting" ),
    REPORTING_NAVIGATION( "Navigation.html" ),
    REPORTING_NAVIGATION_CHECK( "Navigation.html#CHECK" ),
    REPORTING_STYLE( "Styling.html" ),
    REPORTING_STYLE_COLORS( "Styling.html#COLOR_STYLE" ),
    REPORTING_HOME_PAGE( "HomePage.html" ),
    REPORTING_USER_PAGE( "UserPage.html" ),
    REPORTING_USER_PAGE_CONTACT( "UserPage.html#CONTACT" ),
    MAINTENANCE( "Maintenance.html", "Action|Help|Maintenance" ),
    MAINTENANCE_DATA_CHECK( "Maintenance.html#DATA-CHECK" ),
    MAINTENANCE_FIELD( "Maintenance.html#FIELD" ),
    MAINTENANCE_MARK_DECEASED( "Maintenance.html#MARK-DECEASED" ),
    MAINTENANCE_FIND_TEXT( "Maintenance.html#FIND-TEXT" ),
    MAINTENANCE_KINSHIP( "Maintenance.html#KINSHIP" ),
    MAINTENANCE_NOT_DECEASED( "Maintenance.html#NOT-DECEASED" ),
    MAINTENANCE_NOT_RELATED( "Maintenance.html#NOT-RELATED" ),
    MAINTENANCE_WITNESS( "Maintenance.html#WITNESS" ),
    MAINTENANCE_RELATIONSHIP( "Maintenance.html#RELATIONSHIP" ),
    MAINTENANCE_UNCERTAIN( "Maintenance.html#UNCERTAIN" ),
    MAINTENANCE_SORTED( "Maintenance.html#SORTED" ),
    MAINTENANCE_OPTIONS( "Maintenance.html#OPTIONS" ),
    MAINTENANCE_IDENTICAL_FACTS( "Maintenance.html#IDENTICAL-FACTS" ),
    MAINTENANCE_HIDDEN_PREFIX( "Maintenance.html#HIDDEN-PREFIX" ),
    MAINTENANCE_EVENT_SOURCES( "Maintenance.html#EVENT-SOURCES" ),
    MAINTENANCE_FACT_SOURCES( "Maintenance.html#FACT-SOURCES" ),
    MAINTENANCE_ID_NUMBERS( "Maintenance.html#ID-NUMBERS" ),

    PERSON_LIST( "PersonList.html" ),
    PERSON_LIST_SEARCH( "PersonList.html#SEARCH" ),
    PERSON_LIST_FILTER( "PersonList.html#FILTER" ),
    LOOP_ERROR( "LoopError.html" ),
    SELECTION( "Selection.html" ),
    SETTINGS( "Settings.html" ),
    SETTINGS_FAMILY_TREE( "Settings.html#FAMILY-TREE" ),
    /**
     * Unlike the other SETTINGS_ constants, which are anchors within Settings.html, this one names
     * its own file.
     */
    SETTINGS_REPORTING( "ReportSettings.html" ),
    SETTINGS_BEHAVIOR( "Settings.html#BEHAVIOR" ),
    SETTINGS_SHORTCUTS( "Settings.html#SHORTCUTS" ),
    SETTINGS_COLORS( "Settings.html#COLORS" ),
    LOG_VIEWER_SEND_FILE( "LogViewer.html#SEND-FILE" );

    /**
     * File name relative to the Pages folder, except for INDEX, and it may carry an anchor after
     * "#".
     */
    private final String fileName;
    /**
     * Pipe-separated tag key, either given per constant or the default from the one-argument
     * constructor.
     */
    private final String helpTags;
    private final ManualLocator manualItem;

    ActionType( final String fileName ) {
        this( fileName, "Action|Help|Manual" );
    }

    /**
     * fileName and helpTags are assigned before the ManualLocator receives this constant, so any
     * read of them through the constant at that point already sees them set.
     */
    ActionType( final String fileName, final String helpTags ) {
        this.fileName = fileName;
        this.helpTags = helpTags;
        // Each constant builds its own ManualLocator once, during enum construction, and getManualItem
        // always returns that same instance.
        this.manualItem = new ManualLocator( this );
    }

    @Override
    public String getPageName() {
        // The identity comparison picks out INDEX alone. For example, INDEX gives "index.html",
        // NAME gives "Pages/Name.html" and FILE_CONVENTIONS_CHECK gives
        // "Pages/FileConventions.html#CHECK".
        if ( this == INDEX ) {
            return fileName;
        } else {
            return "Pages/" + fileName;
        }
    }

    public String getHelpTags() {
        return helpTags;
    }

    public ManualLocator getManualItem() {
        return manualItem;
    }

    /**
     * Returns the display name of this page.
     *
     * @return the display name
     */
    public Translatable getLabel() {
        // A new EnumLabel is created on each call rather than being kept like manualItem.
        return new EnumLabel<>(this);
    }

}
