/*
 * Builds an HtmlPage that holds a contact form, whose data is posted to the external form service
 * described by ContactFormData. createContactPage picks a form-opening template by service type
 * and fills its placeholders with String.replace. It then fills the shared body template with
 * labels, warning text and an optional reCAPTCHA row, and wraps form and body in a contact div.
 * The templates are static constants and the class keeps no state, so calls do not affect each
 * other.
 */
package nl.oblano.atm.html;

import nl.oblano.atm.data.general.ContactFormData;
import nl.oblano.atm.data.general.HtmlPage;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.util.ListUtils;

/**
 * Class for building an HTML-page with a contact form.
 */
public final class ContactFormBuilder {

    /**
     * Joins the generated parts; inside the templates, String.indent(3) puts three spaces before
     * each line and ends each line with \n.
     */
    private static final String lineSeparator = HtmlTags.NL;

    /**
     * Both opening templates leave the form element open so that the shared body can follow; this
     * closing tag is appended after the body.
     */
    private static final String formEnd = "</form>" + lineSeparator;

    // Form template for Formspree
    private static final String formspreeTemplate =
            ("<form method=\"post\" action=\"{ACTION}\">\n" +
                    "<input type=\"hidden\" name=\"_subject\" value=\"{SUBJECT}\">\n" +
                    "<input type=\"hidden\" name=\"_language\" value=\"{LANGUAGE}\">").indent(3);

    // Form template for Getform
    private static final String getformTemplate =
            ("<form method=\"post\" action=\"{ACTION}\">\n" +
                    "<input type=\"hidden\" name=\"subject\" value=\"{SUBJECT}\">").indent(3);

    // Template for recaptcha row
    private static final String recaptchaRow =
            ("<tr>\n" +
                    "<td>&nbsp;</td>\n" +
                    "<td><div class=\"g-recaptcha\" data-sitekey=\"{RECAPTCHA_CODE}\"></div></td>\n" +
                    "</tr>").indent(3);

    // Form-body template
    private static final String formBodyTemplate =
            ("<table>\n" +
                    "<tr><td><label for=\"name\">{LABEL_NAME}</label></td></tr>\n" +
                    "<tr>\n" +
                    "<td><input class=\"lowered\" type=\"text\" name=\"name\" required\n" +
                    "    oninvalid=\"this.setCustomValidity('{WARNING}')\" oninput=\"this.setCustomValidity('')\">\n" +
                    "</td>\n" +
                    "</tr>\n" +
                    "\n" +
                    "<tr><td><label for=\"email\">{LABEL_EMAIL}</label></td></tr>\n" +
                    "<tr>\n" +
                    "<td><input class=\"lowered\" type=\"email\" name=\"email\" required\n" +
                    "    oninvalid=\"this.setCustomValidity('{WARNING}')\" oninput=\"this.setCustomValidity('')\">\n" +
                    "</td>\n" +
                    "</tr>\n" +
                    "\n" +
                    "<tr><td><label for=\"message\">{LABEL_MESSAGE}</label></td></tr>\n" +
                    "<tr>\n" +
                    "<td><textarea class=\"lowered\" name=\"message\" rows=\"20\" required\n" +
                    "    oninvalid=\"this.setCustomValidity('{WARNING}')\" oninput=\"this.setCustomValidity('')\"></textarea>\n" +
                    "</td>\n" +
                    "</tr>\n" +
                    "{RECAPTCHA_PART}\n" +
                    "<tr><td><button type=\"submit\">{SEND_BUTTON}</button></td></tr>\n" +
                    "</table>").indent(3);

    /**
     * Creates an HtmlPage object from the contact form data.
     *
     * @param data the data to use
     * @return an HtmlPage object featuring a contact form
     */
    public static HtmlPage createContactPage(final ContactFormData data) {

        String action = data.getCode();

        // Create form based on template for the type of data service

        final String form;
        // Only FORMSPREE takes this branch, and any other type is handled as Getform; only the
        // Formspree template carries the language code of the data's locale.
        if (data.getType() == ContactFormData.Type.FORMSPREE) {
            if (!action.startsWith("https:")) {
                action = "https://formspree.io/f/{CODE}".replace("{CODE}", action);
            }
            form = formspreeTemplate
                    .replace("{ACTION}", action)
                    .replace("{SUBJECT}", data.getSubject())
                    .replace("{LANGUAGE}", data.getLocale().getLanguage());

        } else {
            if (!action.startsWith("https:")) {
                action = "https://getform.io/f/{CODE}".replace("{CODE}", action);
            }
            form = getformTemplate
                    .replace("{ACTION}", action)
                    .replace("{SUBJECT}", data.getSubject());
        }

        // Create recaptcha part

        String recaptchaPart = "";
        // The row is added only for Getform and only when a site key is set; otherwise an empty
        // string replaces the placeholder, and that table line holds only its indent.
        if (data.getType() == ContactFormData.Type.GETFORM && data.getRecaptchaCode() != null) {
            recaptchaPart = recaptchaRow.replace("{RECAPTCHA_CODE}", data.getRecaptchaCode());
            // The separator in front puts the row on its own line instead of after the indent of
            // the placeholder line.
            recaptchaPart = lineSeparator + recaptchaPart;
        }

        // Create form body

        final String formBody = formBodyTemplate
                .replace("{LABEL_NAME}", data.getNameLabel())
                .replace("{LABEL_EMAIL}", data.getEmailLabel())
                .replace("{LABEL_MESSAGE}", data.getMessageLabel())
                .replace("{SEND_BUTTON}", data.getSendButtonText())
                .replace("{WARNING}", data.getWarning())
                .replace("{RECAPTCHA_PART}", recaptchaPart);

        /* Form content */

        String content = "   " + HtmlTags.divOpen("contact") + lineSeparator;
        // Page order is div, opening form template, body, closing form tag, closing div; moving
        // formEnd before the body would leave the inputs outside the form.
        content += form + lineSeparator;
        content += formBody;
        content += "   " + formEnd;
        content += "   " + HtmlTags.DIV_CLOSE;

        /* Form page */

        final HtmlPage htmlPage = new HtmlPage();

        // The title is stored apart from the head, whose title element stays empty.
        htmlPage.setTitle(data.getTitle());

        // The head holds the CUSTOMIZED HEAD marker, which PageWriter.readPage needs in order to
        // keep this head when the page is read back; it also loads the reCAPTCHA script and resets
        // every form before unload.
        htmlPage.setHead(ListUtils.splitLines(
                "<head>\n" +
                        "   <!--- CUSTOMIZED HEAD --->\n" +
                        "   <meta charset=\"UTF-8\">\n" +
                        "   <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=5.0\">\n" +
                        "   <title></title>\n" +
                        "\n" +
                        "   <link rel=\"icon\" type=\"image/x-icon\" href=\"../Style/WebsiteIcon.ico\">\n" +
                        "   <link rel=\"stylesheet\" href=\"../Style/Atm.css\">\n" +
                        "\n" +
                        "   <script src=\"https://www.google.com/recaptcha/api.js\" async defer></script>\n" +
                        "\n" +
                        "   <script>\n" +
                        "   window.onbeforeunload = () =>\n" +
                        "   {\n" +
                        "      for (const form of document.getElementsByTagName('form'))\n" +
                        "      {\n" +
                        "         form.reset();\n" +
                        "      }\n" +
                        "   }\n" +
                        "   </script>\n" +
                        "</head>"));

        // PageWriter.writePage writes these lines between the start-text and end-text markers of
        // the page template.
        htmlPage.setText(ListUtils.splitLines(content));

        return htmlPage;
    }

}
