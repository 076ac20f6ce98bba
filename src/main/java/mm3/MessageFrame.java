package mm3;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Two-language message window. messages[0] is the English text and messages[1] the German one, so
 * the array needs at least two entries. Closing the frame exits the JVM with the given code.
 */
public final class MessageFrame extends Frame
        implements ActionListener {

  /**
   * German or English
   */
  private boolean german = false;

  /**
   * Button for the Homepage-Link
   */
  private final Button homepageButton;

  /**
   * TextArea for the displayed messages
   */
  private final TextArea messageArea;

  /**
   * Button for language switch (GERMAN/ENGLISH)
   */
  private final Button languageButton;

  /**
   * Text (URL) of the homepage
   */
  private String homepageUrl;

  /**
   * Messages displayed in the MessageFrame
   */
  private final String[] messages;

  /**
   * Constructor of MessageFrame
   *
   * @param exitCode  Code for exiting the programm
   * @param messages  Text to displayed
   */
  MessageFrame(int exitCode, String[] messages) {
    super("MM3-WebAssistant - Proxy Offline Browser");

    /**
     * Set messages
     */
    this.messages = messages;

    /**
     * Set language
     */
    try {
      // Starts in German only when user.language is exactly "de". Any other value, or a failed
      // property read, leaves English.
      german = "de".equals(System.getProperty("user.language"));
    }
    catch (Exception e) {
    }

    /**
     * Followed by the listeners
     */
    addWindowListener(new ExitWindowAdapter(exitCode));

    /**
     * URL - Homepage
     */
    homepageButton = new Button();
    homepageButton.setFont(new Font("Dialog", Font.BOLD, 14));
    homepageButton.addActionListener(this);

    /**
     * Text - TextArea
     */
    messageArea = new TextArea(22, 62);
    messageArea.setFont(new Font("Dialog", Font.PLAIN, 13));
    messageArea.setBackground(Color.white);
    messageArea.setForeground(Color.red);
    messageArea.setEditable(false);

    /**
     * Button - Deutsch/English
     */
    languageButton = new Button();
    languageButton.setFont(new Font("Dialog", Font.BOLD, 14));
    languageButton.addActionListener(this);

    /**
     * Layout - BorderLayout
     */
    setLayout(new BorderLayout());
    add("North", homepageButton);
    add("Center", messageArea);
    add("South", languageButton);

    /**
     * Refresh the content
     */
    refreshContent();

    /**
     * Show the Frame
     */
    showCentered();
  }

  /**
   * The code to run when one of the action events are triggered.
   * Triggered are:
   * - German || English
   * - Homepage
   *
   * @param actionEvent The resulting action of a triggered event.
   */
  public final void actionPerformed(ActionEvent actionEvent) {
    final Object source = actionEvent.getSource();

    /**
     * Languagebutton GERMAN/ENGLISH
     */
    if (languageButton == source) {
      // Re-packs and re-centers after the switch, because the new texts can change the preferred
      // size.
      german = !german;
      refreshContent();
      showCentered();
      return;
    }

    /**
     * Link
     */
    if (homepageButton == source) {
      // homepageUrl matches the current language, as set in refreshContent.
      Browser.openUrl(homepageUrl);
    }
  }

  /**
   * Show the frame always centered
   */
  private void showCentered() {
    /**
     * Pack into the frame
     */
    pack();

    /**
     * Positioned in the center
     */
    final Dimension frameSize = getSize();
    // Example: a 1920x1080 screen and a 600x400 frame give the location (660, 340).
    final Dimension screenSize = getToolkit().getScreenSize();

    /**
     * Positioning
     */
    setLocation(screenSize.width / 2 - frameSize.width / 2,
            screenSize.height / 2 - frameSize.height / 2);

    /**
     * Set visible
     */
    setVisible(true);
  }

  /**
   * Refresh the MessageFrame content
   */
  private void refreshContent() {
    /**
     * Homepage button text
     */
    homepageUrl = new StringBuffer(40)
            .append("https://homepage.example/")
            .append(german ? "de" : "com").toString();

    /**
     * Refresh Homepage button text
     */
    homepageButton.setLabel(
            new StringBuffer(50)
            .append("Homepage ")
            .append(homepageUrl)
            .toString()
    );

    /**
     * Refresh the message text
     */
    String message = messages[german ? 1 : 0];
    // Index 1 is German and 0 is English.
    messageArea.setText(message);

    /**
     * Language-Button
     */
    languageButton.setLabel(german ? "Englisch (English)"
                                   : "German (Deutsch)");

    // Every refresh, including each language switch, also writes the URL and text to standard
    // output.
    System.out.println(new StringBuffer(500)
            .append("\r\n")
            .append(homepageUrl).append("\r\n")
            .append(message).toString());
  }
}
