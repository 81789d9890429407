/*
 * Holds the application-wide settings as a lazily created singleton backed by SharedProperties.xml
 * in the data directory, and applies some of them straight to the running UI: the default locale,
 * message texts, fonts and text field focus behaviour. setLocale and setSelectAllOnFocus compare
 * with the current value, update the UI and the store, then post a PropertyEvent. A post made
 * while no save is pending arms a one-shot timer, and two seconds later a SettingsEvent is sent on
 * the Swing event thread, so a burst of changes yields one SettingsEvent. The font setters only
 * touch stored values, and the apply methods only touch the UI.
 */
package nl.oblano.application.data;

import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.util.EventObject;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import nl.oblano.application.event.SettingsEvent;
import nl.oblano.application.ui.FontManager;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.application.ui.UiDefaults;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppRegistry;
import nl.oblano.util.Equality;
import nl.oblano.util.Locales;

/**
 * This class provides the access to the shared application settings.
 *
 *
 */
public final class AppSettings extends Settings {

    /**
     * Single background thread that only waits out the save delay; SaveTask hands the real work to
     * the event thread.
     */
    private final ScheduledExecutorService saveExecutor;
    /**
     * Still null while the constructor runs setLocale, because it is assigned afterwards; post
     * relies on that to skip scheduling before the executor exists.
     */
    private final SaveTask saveTask;
    /**
     * The pending save, if any; it is replaced only once the previous one has run, which is what
     * merges a burst of posts into one save.
     */
    private ScheduledFuture<?> saveFuture;

    /**
     * The last locale applied by setLocale; it starts null so the constructor's first setLocale
     * always applies the stored locale.
     */
    private Locale locale;

    /**
     * Stored keys; the font settings use the key as a prefix, e.g. DATA_FONT is saved as
     * Data.Font.Name, Data.Font.Style and Data.Font.Size.
     */
    public enum PropertyKey {

        LOCALE("Language"),
        STANDARD_FONT("Standard.Font"),
        DATA_FONT("Data.Font"),
        SELECT_ALL_ON_FOCUS("SelectAllOnFocus");

        private final String key;

        PropertyKey(final String k) {
            key = k;
        }

        @Override
        public String toString() {
            return getKey();
        }

        public String getKey() {
            return key;
        }

    }

    /**
     * Time in milliseconds when SaveTask last sent a SettingsEvent.
     */
    private long lastSaveTime = 0L;

    // Instance holder for singleton
    private static class InstanceHolder {
        /**
         * Created on the first getInstance call; class initialisation makes this thread-safe
         * without locking.
         */
        private static final AppSettings instance = new AppSettings();
    }

    private AppSettings() {
        // Settings loads the file here, so the following getLocale already sees the stored
        // language.
        super(new File(AppRegistry.getDataDirectory(), "SharedProperties.xml"));

        // Initialize variables
        setLocale(getLocale());

        // Create task for flushing the settings
        saveExecutor = Executors.newSingleThreadScheduledExecutor();
        saveTask = new SaveTask();
    }

    // Methods
    // -------

    public static AppSettings getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Example: posts at 0 s, 0.5 s and 1.5 s schedule one save at 2 s; a post at 2.5 s, after that
     * save has run, schedules a new one at 4.5 s. The event itself is delivered at once.
     */
    @Override
    public void post(final EventObject event) {
        // Planning flush settings
        if (saveTask != null) {
            // isDone lets the next post re-arm the timer once the earlier save has fired.
            if (saveFuture == null || saveFuture.isDone()) {
                saveFuture = saveExecutor.schedule(saveTask, 2L, TimeUnit.SECONDS);
            }
        }

        // send event
        super.post(event);
    }

    public void flush() {

    }

    /**
     * A missing or blank Language value falls back to Locales.getDefaultSupported(); any other
     * value goes through Locales.parse.
     */
    public Locale getLocale() {
        String locStr = getString(PropertyKey.LOCALE.getKey());
        return (locStr == null || locStr.trim().isEmpty()) ?
                Locales.getDefaultSupported() :
                Locales.parse(locStr);
    }

    /**
     * newLocale must not be null, since equals is called on it; an unchanged locale does nothing
     * at all.
     */
    public void setLocale(final Locale newLocale) {
        if (!newLocale.equals(locale)) {
            locale = newLocale;
            // The JVM default, the message locale and the UI texts are all updated before the
            // store and the event, so listeners see the new state.
            Locale.setDefault(newLocale);
            Messages.setLocale(newLocale);
            UiDefaults.applyLocaleTexts(newLocale);

            setString(PropertyKey.LOCALE.getKey(), newLocale.toString());
            post(new PropertyEvent(this, PropertyKey.LOCALE));
        }
    }

    /**
     * Changes the UI only and stores nothing; null means the default label font, and nothing
     * happens when the result equals the current label font.
     */
    public void applyStandardFont(final Font font) {
        Font newFont = font;
        if (newFont == null) {
            newFont = FontManager.getDefaultLabelFont();
        }
        if (!Equality.equal(newFont, FontManager.getLabelFont())) {
            FontManager.applyPlainFont(newFont);
            // Registered popup menus are refreshed as well, which applyDataFont does not do.
            PopupMenuRegistry.getInstance().refreshUI();
            post(new PropertyEvent(this, PropertyKey.STANDARD_FONT));
        }
    }

    /**
     * Works like applyStandardFont but for the text field font, with the default text field font
     * as the fallback.
     */
    public void applyDataFont(final Font font) {
        Font newFont = font;
        if (newFont == null) {
            newFont = FontManager.getDefaultTextFieldFont();
        }
        if (!Equality.equal(newFont, FontManager.getTextFieldFont())) {
            FontManager.applyExtendedFont(newFont);
            post(new PropertyEvent(this, PropertyKey.DATA_FONT));
        }
    }

    public Font getStandardFont() {
        return loadFont(PropertyKey.STANDARD_FONT);
    }

    /**
     * Only stores the font and posts no event, so on its own it schedules no SettingsEvent.
     */
    public void setStandardFont(final Font font) {
        saveFont(PropertyKey.STANDARD_FONT, font);
    }

    public Font getDataFont() {
        return loadFont(PropertyKey.DATA_FONT);
    }

    public void setDataFont(final Font font) {
        saveFont(PropertyKey.DATA_FONT, font);
    }

    /**
     * Always ISO; no stored key is read.
     */
    public DateFormatType getDateFormat() {
        return DateFormatType.ISO;
    }

    public boolean isSelectAllOnFocus() {
        return getBoolean(PropertyKey.SELECT_ALL_ON_FOCUS.getKey(), false);
    }

    /**
     * Compares with the stored value, not with the UIManager entry.
     */
    public void setSelectAllOnFocus(final boolean selectAll) {
        if (selectAll != isSelectAllOnFocus()) {
            UIManager.put("TextField.selectAllOnFocus", selectAll);
            setBoolean(PropertyKey.SELECT_ALL_ON_FOCUS.getKey(), selectAll);
            post(new PropertyEvent(this, PropertyKey.SELECT_ALL_ON_FOCUS));
        }
    }

    // Private methods
    // ---------------

    private Font loadFont(final PropertyKey propertyKey) {
        String name = getString(propertyKey.getKey() + ".Name");
        // Returns null when no name is stored or FontManager does not support the name in EXTENDED
        // mode, for the standard font as well as the data font.
        if (name != null && FontManager.supports(name, FontManager.FontMode.EXTENDED)) {
            // A missing style or size reads as -1, so a stored name alone gives new Font(name, -1,
            // -1).
            int style = getInt(propertyKey.getKey() + ".Style", -1);
            int size = getInt(propertyKey.getKey() + ".Size", -1);
            return new Font(name, style, size);
        } else {
            return null;
        }
    }

    private void saveFont(final PropertyKey propertyKey, final Font font) {
        // Writes nothing when the font equals what loadFont returns now; null removes all three
        // keys so that loadFont returns null again.
        if (!Equality.equal(font, loadFont(propertyKey))) {
            String key = propertyKey.getKey();
            if (font == null) {
                remove(key + ".Name");
                remove(key + ".Style");
                remove(key + ".Size");
            } else {
                setString(key + ".Name", font.getName());
                setInt(key + ".Style", font.getStyle());
                setInt(key + ".Size", font.getSize());
            }
        }
    }

    // Inner classes
    // -------------

    public static class PropertyEvent extends EventObject {

        private final PropertyKey property;

        public PropertyEvent(final Settings source, final PropertyKey prop) {
            super(source);
            property = prop;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " - property " + property;
        }

        /**
         * Tells listeners which setting changed.
         */
        public PropertyKey getProperty() {
            return property;
        }

    }

    /**
     * Runs on the executor thread after the delay and moves the actual work onto the event thread.
     */
    private class SaveTask implements Runnable {

        final AppSettings owner;

        private SaveTask() {
            owner = AppSettings.this;
        }

        @Override
        public void run() {
            EventQueue.invokeLater(this::save);
        }

        private void save() {
            owner.lastSaveTime = System.currentTimeMillis();
            // Calls Settings.post directly and bypasses AppSettings.post, so sending the
            // SettingsEvent does not schedule yet another save every two seconds.
            AppSettings.super.post(new SettingsEvent(AppSettings.getInstance()));
        }

    }

}
