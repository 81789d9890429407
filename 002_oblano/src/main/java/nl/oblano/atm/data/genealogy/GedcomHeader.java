/*
 * Keeps the program, version and character set read from a GEDCOM header, and toString joins them
 * into one localized summary line.
 */
package nl.oblano.atm.data.genealogy;

import nl.oblano.messages.Messages;

public final class GedcomHeader {

    private ProgramInfo program;
    /**
     * Starts as "?" so the summary shows a placeholder until a version is set.
     */
    private String version = "?";
    private String characterSet = null;


    public ProgramInfo getProgram() {
        return program;
    }

    public void setProgram(ProgramInfo program) {
        this.program = program;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCharacterSet(String charset) {
        this.characterSet = charset;
    }

    @Override
    public String toString() {
        String text;
        // A missing program is shown as "?".
        if (program != null) {
            text = Messages.getText("Info|GedcomProgram", program.getName() + " " + program.getDetail());
        } else {
            text = Messages.getText("Info|GedcomProgram", "?");
        }
        text += ", " + Messages.getText("Info|GedcomVersion", version);
        // The character set has no getter and is appended only once it has been set.
        if (characterSet != null) {
            text += ", " + Messages.getText("Text|CharacterSet", characterSet);
        }
        return text;
    }

}
