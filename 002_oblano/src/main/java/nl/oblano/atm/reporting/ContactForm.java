/*
 * Builds the PageContent for a contact page. The opening form tag depends on the ContactFormData
 * type, and both types share one body of required name, email and message fields with labels and a
 * validation warning. The head is a fixed block that loads the reCAPTCHA script and resets all
 * forms when the page is left. Every value is filled in with String.replace on the indented
 * templates, and the head and body are then split into lines for the PageContent.
 */
package nl.oblano.atm.reporting;

import nl.oblano.atm.helpers.Formatter;
import nl.oblano.util.TextUtils;

/**
 * Creates the personalized page for a contact form.
 */
public final class ContactForm {

  private static final String closingTags = "</form>" + Formatter.NEWLINE;

  /**
   * Each .indent(3) template gains three leading spaces per line and a trailing line break, which
   * matches the three-space prefix buildPage puts on its own lines.
   */
  private static final String formspreeFormStart = """
      <form method="post" action="{ACTION}">
      <input type="hidden" name="_subject" value="{SUBJECT}">
      <input type="hidden" name="_language" value="{LANGUAGE}">""".indent(3);

  private static final String getformFormStart = """
      <form method="post" action="{ACTION}">
      <input type="hidden" name="subject" value="{SUBJECT}">""".indent(3);

  private static final String recaptchaRow = """
      <tr>
      <td>&nbsp;</td>
      <td><div class="g-recaptcha" data-sitekey="{RECAPTCHA_CODE}"></div></td>
      </tr>""".indent(3);

  private static final String formBody = """
      <table>
      <tr><td><label for="name">{LABEL_NAME}</label></td></tr>
      <tr>
      <td><input class="lowered" type="text" id="name" name="name" required
          oninvalid="this.setCustomValidity('{WARNING}')" oninput="this.setCustomValidity('')">
      </td>
      </tr>

      <tr><td><label for="email">{LABEL_EMAIL}</label></td></tr>
      <tr>
      <td><input class="lowered" type="email" id="email" name="email" required
          oninvalid="this.setCustomValidity('{WARNING}')" oninput="this.setCustomValidity('')">
      </td>
      </tr>

      <tr><td><label for="message">{LABEL_MESSAGE}</label></td></tr>
      <tr>
      <td><textarea class="lowered" id="message" name="message" rows="20" required
          oninvalid="this.setCustomValidity('{WARNING}')" oninput="this.setCustomValidity('')"></textarea>
      </td>
      </tr>
      {RECAPTCHA_PART}
      <tr><td><button class="atm-button" type="submit">{SEND_BUTTON}</button></td></tr>
      </table>""".indent(3);

  public static PageContent buildPage(final ContactFormData contactFormData) {

    String formStart;
    String actionUrl = contactFormData.getEndpoint();
    if (contactFormData.getType() == ContactFormData.Type.FORMSPREE) {
      // An endpoint not starting with "https:" is taken as a bare form code and inserted after the
      // FORMSPREE service's /f/ path. A full https URL is used unchanged.
      if (!actionUrl.startsWith("https:")) {
        actionUrl = "https://formspree.io/f/{CODE}".replace("{CODE}", actionUrl);
      }
      // The FORMSPREE start also carries the locale's language as a hidden field. Both types use
      // formId as the subject.
      formStart = formspreeFormStart
          .replace("{ACTION}", actionUrl)
          .replace("{SUBJECT}", contactFormData.getFormId())
          .replace("{LANGUAGE}", contactFormData.getLocale().getLanguage());

    } else {
      // The same rule applies to GETFORM: a bare code goes into that service's /f/ URL.
      if (!actionUrl.startsWith("https:")) {
        actionUrl = "https://getform.io/f/{CODE}".replace("{CODE}", actionUrl);
      }
      formStart = getformFormStart
          .replace("{ACTION}", actionUrl)
          .replace("{SUBJECT}", contactFormData.getFormId());
    }

    String recaptchaPart = "";
    // The reCAPTCHA row is added only for GETFORM with a non-null code. Otherwise {RECAPTCHA_PART}
    // becomes empty, leaving a blank line in the table.
    if (contactFormData.getType() == ContactFormData.Type.GETFORM && contactFormData.getRecaptchaCode() != null) {
      String code = recaptchaRow.replace("{RECAPTCHA_CODE}", contactFormData.getRecaptchaCode());
      recaptchaPart = Formatter.NEWLINE + code;
    }

    // {WARNING} occurs in all three fields, and replace fills each of them. The warning ends up
    // inside single-quoted script strings in the oninvalid attributes.
    final String body = formBody
        .replace("{LABEL_NAME}", contactFormData.getName())
        .replace("{LABEL_EMAIL}", contactFormData.getEmail())
        .replace("{LABEL_MESSAGE}", contactFormData.getMessage())
        .replace("{SEND_BUTTON}", contactFormData.getSendText())
        .replace("{WARNING}", contactFormData.getWarning())
        .replace("{RECAPTCHA_PART}", recaptchaPart);

    // The page is assembled in order: contact div, form start, body, closing form tag, closing
    // div. The opening and closing parts get three spaces to line up with the indented templates.
    String page = "   " + Formatter.div("contact") + Formatter.NEWLINE;
    page += formStart + Formatter.NEWLINE;
    page += body;
    page += "   " + closingTags;
    page += "   " + Formatter.DIV_END;

    final PageContent pageContent = new PageContent();

    pageContent.setTitle(contactFormData.getTitle());

    // The inline script resets every form in the document on beforeunload, so entered values are
    // cleared when the page is left.
    String head = """
             <head>
                <!-- CUSTOMIZED HEAD -->
                <meta charset="UTF-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=5.0">
                <title></title>

                <link rel="icon" type="image/x-icon" href="../Style/WebsiteIcon.ico">
                <link rel="stylesheet" href="../Style/AtmTheme.css">
                <link rel="stylesheet" href="../Style/Atm.css">

                <script src="https://www.google.com/recaptcha/api.js" async defer></script>

                <script>
                window.onbeforeunload = () =>
                {
                   for (const form of document.getElementsByTagName('form'))
                   {
                      form.reset();
                   }
                }
                </script>
             </head>""";
    pageContent.setHeadLines(TextUtils.splitLines(head));

    pageContent.setBodyLines(TextUtils.splitLines(page));

    return pageContent;
  }

}
