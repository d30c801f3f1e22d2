/*
 * Provides a Swing console for one device: a scrolling console view, a command entry field with
 * history, toolbar buttons (copy, paste, clear, save, append to file) and check boxes for scroll
 * lock, time stamps, incoming/outgoing traffic, line wrap and a command-line session. The panel is
 * the ActionListener and ItemListener for all its own controls and works out which control fired
 * by comparing the event source. Subclasses supply the incoming/outgoing toggles and simulated
 * reception, and pass traffic to updateConsoleAndWriteToFile, which shows a possibly truncated
 * line in the console but writes the full line to the append file. The append writer is opened and
 * closed on the event dispatch thread but may be written from other threads, so every use of it is
 * guarded by the panel's own lock.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.rice.debug.cli.api.AbstractCLISession;
import com.tallarix.gear.rice.debug.cli.api.ICommandSession;
import com.tallarix.gear.rice.debug.cli.api.OfflineException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Debug panel.  A panel with a command field for sending commands and a
 * text view for watching the I/O.
 *
 */
public abstract class AbstractDebugPanel extends JPanel implements ActionListener, ItemListener {
   private static final long serialVersionUID = 1L; // for serialized forms

   /**
    * Created by the no-arg constructor and set to null by dispose; the methods that use it assume
    * it is set.
    */
   private ConsoleWindow consoleWindow;

   private JCheckBox scrollLockBox = new JCheckBox("Scroll Lock");
   private JCheckBox timestampBox = new JCheckBox( "Time Stamp");
   private JButton copyButton;
   private JButton pasteButton;
   private JButton clearButton;
   private JButton saveButton;
   private JButton openViewButton;
   private JToggleButton appendButton;
   /**
    * These two boxes, dashboardCLI and the command field are enabled only while a device is set;
    * see updateEnablement.
    */
   private JCheckBox incomingToggle = new JCheckBox( "All Incoming");
   private JCheckBox outgoingToggle = new JCheckBox( "Outgoing");
   private JCheckBox wrapLineCheckBox = new JCheckBox( "Line Wrap");
   private JCheckBox dashboardCLI = new JCheckBox( "Use DashBoard CLI");
   /**
    * Rewritten by the document listener on every console change, once the line count row has been
    * built.
    */
   private JLabel lineCount = new JLabel(" Total Lines: 0");
   /**
    * Non-null only while append mode is on; opened and closed in updateAppendButtonState and
    * written in writeMessageToFile, always under the panel's lock.
    */
   private Writer appendWriter = null;
   /**
    * Command session whose output is printed to the console as CLI text; it never supplies input
    * of its own.
    */
   private ICommandSession session = new AbstractCLISession() {
         public String readLine() throws IOException {
            // We don't read any input.
            return null;
         }

         @Override
         public void writeLine(String ln) throws IOException {
            // A null line prints nothing, so callers can pass the result of processCommand
            // straight in.
            if (ln == null) return;

            // Surrounding whitespace is dropped and exactly one newline is added, so "  ok \r\n"
            // is printed as "ok\n".
            getConsoleWindow().updateConsole(ln.trim() + "\n", ConsoleWindow.TEXT_TYPE_CLI);
         }
   };

   /**
    * Its actions (Enter, plus Shift+Enter and Ctrl+Enter fired by its key listener) are handled in
    * actionPerformed.
    */
   private CommandRememberTextField text = new CommandRememberTextField(20);

   /**
    * The device this panel is debugging.
    */
   private Device device;

   /**
    * Gives hours, minutes, seconds and milliseconds, for example "14:03:07:045".
    */
   public static final String TIMESTAMP_FORMAT = "HH:mm:ss:SSS";
   /**
    * Overrides MAX_LINE_BUFFER as the console's line limit; a value of zero or less is shown as
    * "unlimited".
    */
   public static final String MAX_LINE_PROP = "devices.debug.maxlines";
   public static final int MAX_LINE_BUFFER = 10000;

   // A system property which, unless set to false will truncate any line of
   // text to the following length
   public static final String LINE_LIMIT = "debug.linelimit";
   /**
    * Lines longer than this are cut for display only; the append file still gets the whole line.
    */
   public static final int MAX_LINE_LENGTH = 1000;


   
   /**
    * Set by timestampBox and read by getTimestamp.
    */
   private boolean timestampON = false;

   /**
    * Read only in the constructor, after field initializers have run, so the line count row is
    * built while this stays true.
    */
   private boolean showLineCount = true;

   /**
    * Builds the whole UI first, then sets the device so the device-dependent controls are enabled.
    */
   public AbstractDebugPanel(Device device) {
      this();
      setDevice(device);
      invalidate();
   }

   public Device getDevice() {
      return device;
   }

   public void setDevice(Device device) {
      this.device = device;

      // Passing null disables the device controls again; the toolbar buttons are never affected.
      updateEnablement();
   }

   protected void updateEnablement() {
      boolean enabled = getDevice() != null;

      incomingToggle.setEnabled(enabled);
      outgoingToggle.setEnabled(enabled);
      dashboardCLI.setEnabled(enabled);
      text.setEnabled(enabled);
   }

   public String getCommandText() {
      return text.getText();
   }

   public void clearCommandText() {
      text.setText("");
   }

   /**
    * Adds the command to the field's history without changing the field's current text.
    */
   public void insertCommand(String command) {
      text.insertCommand(command);
   }

   public ConsoleWindow getConsoleWindow() {
      return consoleWindow;
   }

   /**
    * Creates the debug panel.
    */
   public AbstractDebugPanel() {
      // Top panel goes NORTH, the console CENTER and the command row SOUTH.
      super(new BorderLayout());

      // Buttons are created in order, so if, say, the third image cannot be loaded, Copy and Paste
      // keep their icons and only the rest are made text-only below.
      try {
         copyButton = new JButton("Copy", new ImageIcon(ImageIO.read(AbstractDebugPanel.class.getResourceAsStream("images/copy_edit_003.gif"))));
         copyButton.setToolTipText("Copy");

         pasteButton = new JButton("Paste", new ImageIcon(ImageIO.read(AbstractDebugPanel.class.getResourceAsStream("images/paste_edit_003.gif"))));
         pasteButton.setToolTipText("Paste");

         clearButton = new JButton("Clear", new ImageIcon(ImageIO.read(AbstractDebugPanel.class.getResourceAsStream("images/edit-clear.png"))));
         clearButton.setToolTipText("Clear");

         saveButton = new JButton("Save Current", new ImageIcon(ImageIO.read(AbstractDebugPanel.class.getResourceAsStream("images/save_edit_003.gif"))));
         saveButton.setToolTipText("Save current log to file");

         appendButton = new JToggleButton("Append to File", new ImageIcon(ImageIO.read(AbstractDebugPanel.class.getResourceAsStream("images/append.gif"))));
         appendButton.setToolTipText("Append to File");

         openViewButton = new JButton("Show Debug Info View", new ImageIcon(ImageIO.read(AbstractDebugPanel.class.getResourceAsStream("images/debug.gif"))));
         openViewButton.setToolTipText("Show Debug Information View");
      } catch (Exception e1) {
         // Fall back to plain buttons for any that could not be created with an icon
         if (copyButton == null) {
            copyButton = new JButton("Copy");
         }
         if (pasteButton == null) {
            pasteButton = new JButton("Paste");
         }
         if (clearButton == null) {
            clearButton = new JButton("Clear");
         }
         if (saveButton == null) {
            saveButton = new JButton("Save Current");
         }
         if (appendButton == null) {
            appendButton = new JToggleButton("Append to File");
         }
         if (openViewButton == null) {
            openViewButton = new JButton("Show Debug Info View");
         }
      }

      // Every button sends its events to actionPerformed, which dispatches on the event source;
      // the boxes below do the same through itemStateChanged.
      copyButton.addActionListener(this);
      pasteButton.addActionListener(this);
      clearButton.addActionListener(this);
      saveButton.addActionListener(this);
      appendButton.addActionListener(this);
      openViewButton.addActionListener(this);

      timestampBox.addItemListener(this);
      scrollLockBox.addItemListener(this);
      incomingToggle.addItemListener(this);
      outgoingToggle.addItemListener(this);
      wrapLineCheckBox.addItemListener(this);
      dashboardCLI.addItemListener(this);
      text.addActionListener(this);

      // createTopPanel places the button fields, so it must run after they are created above.
      add(createTopPanel(), BorderLayout.NORTH);

      // set the max lines limit from a System property
      String maxLinesStr = System.getProperty( MAX_LINE_PROP, String.valueOf( MAX_LINE_BUFFER));

      // A value that does not parse, such as "abc", leaves the default of 10000; "0" parses and is
      // later shown as unlimited.
      int maxLines = MAX_LINE_BUFFER;

      try {
         maxLines = Integer.parseInt( maxLinesStr);

      } catch ( NumberFormatException nfe) {

      }

      // create the console window
      consoleWindow = new ConsoleWindow( maxLines, this);

      JScrollPane scrollPane = new JScrollPane(consoleWindow);
      // Simple scroll mode repaints the whole viewport on every scroll instead of copying pixels.
      scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
      add(scrollPane, BorderLayout.CENTER);

      JPanel bottomPanel = new JPanel( new BorderLayout());
      bottomPanel.add(new JLabel( " Command: "), BorderLayout.WEST);
      bottomPanel.add(text, BorderLayout.CENTER);

      if (showLineCount) {
         // A fixed 100 px width keeps the label from resizing as the count grows.
         lineCount.setPreferredSize(new Dimension(100, (int) lineCount.getPreferredSize().getHeight()));
         lineCount.setMinimumSize(lineCount.getPreferredSize());
         lineCount.setHorizontalAlignment(JLabel.LEFT);
         JPanel linePane = new JPanel(new GridLayout(1, 2, 11, 0));
         linePane.add(lineCount);
         linePane.add(new JLabel("(max lines: " + ((maxLines > 0) ? maxLines : "unlimited") + ") "));
         bottomPanel.add(linePane, BorderLayout.EAST);

         // The root element count includes the empty line after a trailing newline, hence the
         // minus one: "a\nb\n" has three elements and shows 2.
         consoleWindow.getDocument().addDocumentListener(new DocumentListener(){
            @Override
            public void changedUpdate(DocumentEvent e) {
               lineCount.setText(" Total lines: " + (e.getDocument().getDefaultRootElement().getElementCount()-1));
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
               lineCount.setText(" Total lines: " + (e.getDocument().getDefaultRootElement().getElementCount()-1));
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
               lineCount.setText(" Total lines: " + (e.getDocument().getDefaultRootElement().getElementCount()-1));
            }
         });
      }

      add(bottomPanel, BorderLayout.SOUTH);

      // The panel takes focus only to hand it to the console once; the listener then removes
      // itself so later focus works normally.
      setFocusable(true);
      addFocusListener(new FocusListener() {

         public void focusGained(FocusEvent e) {
            consoleWindow.requestFocusInWindow();
            removeFocusListener(this);
         }

         public void focusLost(FocusEvent e) {
         }

      });
   }

   /**
    * Time of the last flush in milliseconds, used to flush at most about every 500 ms.
    */
   private long lastFlush = 0;

   /**
    * Appends text to the append file with a one-letter type prefix; it does nothing while append
    * mode is off.
    */
   protected void writeMessageToFile(String text, int textType) {
      // The unlocked read only skips the work when append mode is off; the field is checked again
      // under the lock because the writer can be closed and nulled in between.
      Writer appendWriter = this.appendWriter;

      if (appendWriter != null) {
         // Prefix the text with its type: outgoing, error or incoming
         switch (textType) {
         case ConsoleWindow.TEXT_TYPE_OUTBOUND:
            text = "O:" + text;
            break;
         case ConsoleWindow.TEXT_TYPE_ERROR:
            text = "E:" + text;
            break;
         case ConsoleWindow.TEXT_TYPE_INCOMING:
            text = "I:" + text;
            break;
         default:
            break;
         }

         synchronized (this) {
            if (this.appendWriter != null) {
               try {
                  this.appendWriter.append(text);

                  // Writes within 500 ms of the last flush stay buffered until a later write
                  // flushes or the writer is closed.
                  if (System.currentTimeMillis() - lastFlush > 500) {
                     this.appendWriter.flush();
                     lastFlush = System.currentTimeMillis();
                  }
               } catch (IOException e) {
                  // A failed write switches append mode off, which is carried out on the event
                  // dispatch thread.
                  updateAppendButtonState(false);
               }
            }
         }
      }
   }

   /**
    * Turns append mode on or off, moving itself onto the event dispatch thread first. On, it asks
    * for a file and opens it for appending; if the user cancels or the file cannot be opened, it
    * calls itself with false, which unselects the toggle. Off, it flushes and closes the writer
    * under the lock.
    */
   protected void updateAppendButtonState(final boolean on) {
      if (!SwingUtilities.isEventDispatchThread()) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               updateAppendButtonState(on);
            }
         });
      }
      else {
         // Keeps the toggle in step when the call does not come from a click, as with a write
         // failure or dispose.
         if (appendButton.isSelected() != on) {
            appendButton.setSelected(on);
         }

         if (on) {
            File selFile = chooseFile();

            if (selFile != null) {
               try {
                  // The second argument opens the file in append mode, so existing content is
                  // kept.
                  appendWriter = new FileWriter(selFile, true);
               } catch (IOException e) {
                  appendWriter = null;
                  JOptionPane.showMessageDialog(this, "Unable to open file writer.\n"
                        + e.getMessage(), "Error opening file", JOptionPane.ERROR_MESSAGE);
                  updateAppendButtonState(false);
               }
            } else {
               updateAppendButtonState(false);
            }
         } else {
            if (appendWriter != null) {
               // Holding the lock stops writeMessageToFile from appending to a writer that is
               // being closed.
               synchronized (this) {
                  try {

                     appendWriter.flush();
                     appendWriter.close();
                     appendWriter = null;
                  } catch (IOException e) {
                     appendWriter = null;
                     JOptionPane.showMessageDialog(this, "Unable to open file writer.\n"
                           + e.getMessage(), "Error opening file", JOptionPane.ERROR_MESSAGE);
                  }
               }
            }
         }
      }
   }

   /**
    * Hook that lets subclasses change how each row is added to the top panel.
    */
   protected void addToTopPanel(JPanel top, JComponent addition) {
      top.add(addition);
   }

   protected JPanel createTopPanel() {
      JPanel menuPanel = new JPanel(new GridBagLayout());

      // One row of five equally wide cells, one for each toolbar button.
      JPanel tbPanel = new JPanel(new GridLayout(1, 5, 0, 0));
      tbPanel.add(copyButton);
      tbPanel.add(pasteButton);
      tbPanel.add(clearButton);
      tbPanel.add(saveButton);
      tbPanel.add(appendButton);

      // The toolbar keeps its natural width; the view button takes the spare width and sits at the
      // east edge.
      menuPanel.add(tbPanel,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
      menuPanel.add(openViewButton,
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

      JPanel viewPanel = new JPanel(new GridBagLayout());
      // The default GridLayout puts every box in one row of equal cells.
      JPanel viewOpts = new JPanel(new GridLayout());
      viewOpts.add(scrollLockBox);
      viewOpts.add(timestampBox);
      viewOpts.add(incomingToggle);
      viewOpts.add(outgoingToggle);
      viewOpts.add(wrapLineCheckBox);
      viewOpts.add(dashboardCLI);
      viewPanel.add(viewOpts,
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

      // add the various top panels that we have together
      JPanel topPanel = new JPanel();
      // Stacks the button row above the option row.
      topPanel.setLayout( new BoxLayout(topPanel, BoxLayout.Y_AXIS));
      addToTopPanel(topPanel, menuPanel);
      addToTopPanel(topPanel, viewPanel);

      return topPanel;
   }

   /**
    * Detaches the panel's listeners, closes any append file and drops the device and console; the
    * console is null afterwards.
    */
   public void dispose() {
      text.removeActionListener(this);

      copyButton.removeActionListener(this);
      pasteButton.removeActionListener(this);
      clearButton.removeActionListener(this);
      saveButton.removeActionListener(this);
      appendButton.removeActionListener(this);
      // Off the event dispatch thread the close is posted to run later rather than done at once.
      updateAppendButtonState(false);
      scrollLockBox.removeItemListener(this);
      timestampBox.removeItemListener(this);
      incomingToggle.removeItemListener(this);
      outgoingToggle.removeItemListener(this);
      wrapLineCheckBox.removeItemListener(this);

      device = null;

      consoleWindow.dispose();
      consoleWindow = null;
   }


   /**
    * Dispatches check box changes by source.
    */
   public void itemStateChanged(ItemEvent e) {
      if (e.getSource().equals(scrollLockBox)) {
         if (e.getStateChange() == ItemEvent.DESELECTED) {
            consoleWindow.setScrollLock(false);
         } else {
            consoleWindow.setScrollLock(true);
         }
      } else if (e.getSource() == timestampBox) {
         if (e.getStateChange() == ItemEvent.DESELECTED) {
            timestampON = false;
         } else {
            timestampON = true;
         }
      } else if (e.getSource() == incomingToggle) {
         incomingToggled(isIncomingToggled());
      } else if (e.getSource() == outgoingToggle) {
         outgoingToggled(isOutgoingToggled());
      } else if (e.getSource() == wrapLineCheckBox) {
         if (e.getStateChange() == ItemEvent.DESELECTED) {
            consoleWindow.setLineWrap(false);
            consoleWindow.setWrapStyleWord(false);
         } else {
            consoleWindow.setLineWrap(true);
            consoleWindow.setWrapStyleWord(true);
         }
      } else if (e.getSource() == dashboardCLI) {
         commandLineToggled(isCommandLineToggled());
      }

      // Runs after every item event, whichever box changed, pushing the outgoing box's state to
      // the console.
      consoleWindow.setTextTypeMarked(outgoingToggle.isSelected());
   }

   public boolean isLineWrap() {
      return consoleWindow.getLineWrap();
   }

   /**
    * Called when the user toggles the incoming messages on and off.
    * @param value The state they are being toggled to.
    */
   protected abstract void incomingToggled(boolean value);

   /**
    * Gets the state of the incoming messages toggle.
    * @return <code>true</code> if the incoming messages are on,
    * <code>false</code> if they are not.
    */
   protected boolean isIncomingToggled() {
      return incomingToggle.isSelected();
   }

   /**
    * Called when the user toggles the outgoing messages on and off.
    * @param value The state they are being toggled to.
    */
   protected abstract void outgoingToggled(boolean value);


   /**
    * Gets the state of the outgoing messages toggle.
    * @return <code>true</code> if the outgoing messages are on,
    * <code>false</code> if they are not.
    */
   protected boolean isOutgoingToggled() {
      return outgoingToggle.isSelected();
   }

   /**
    * Called when the user toggles the command line on and off.
    * @param value The state they are being toggled to.
    */
   protected void commandLineToggled(boolean value) {
      // Opens the command-line session for this device. Switching the box off sends nothing;
      // sendMsg simply stops routing text to the session.
      Device device = getDevice();

      if (value) {
         try {
            // Suppress the echo of commands that we do.
            session.writeLine(session.processCommand(session, "echo off"));

            StringBuilder sb = new StringBuilder();

            ConnectionSettings cs = device.getFrame().getConnectionSettings();
            sb.append(cs.getSetting("address"));

            if (cs.hasSetting("port")) {
               sb.append('[');
               sb.append(cs.getSetting("port"));
               sb.append(']');
            }

            session.writeLine(session.processCommand(session, "use " + sb.toString() + ":" + device.getSlot()));
            session.writeLine(session.processCommand(session, "echo on"));

         } catch (IOException e1) {
            // Unchecking the box fires itemStateChanged again with false, which this method
            // ignores.
            e1.printStackTrace();
            // The target was not set, so the command line is switched off again.
            dashboardCLI.setSelected(false);
         }
      }
   }

   /**
    * Gets the state of the command line toggle.
    * @return <code>true</code> if the command line is on,
    * <code>false</code> if it is not.
    */
   protected boolean isCommandLineToggled() {
      return dashboardCLI.isSelected();
   }

   /**
    * Gets the timestamp string.
    *
    * @return the timestamp string
    */
   public String getTimestamp() {
      // Empty when time stamps are off.
      String timestamp = "";

      if (timestampON) {
         Calendar calendar = Calendar.getInstance();
         final SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT);
         // Ends in two spaces; createMessageWithTimestamp adds a third before the message.
         timestamp = sdf.format(calendar.getTime()) + "  ";
      }

      return timestamp;
   }

   /**
    * Implements ActionListener.actionPerformed().
    * @param e the action event.
    */
   public void actionPerformed(ActionEvent e) {
      // Dispatches button and command field actions by source.
      if (e.getSource() == copyButton) {
         consoleWindow.copyAllToSystemClipBoard();
      } else if (e.getSource() == pasteButton) {
         consoleWindow.paste();
         consoleWindow.requestFocusInWindow();
      } else if (e.getSource() == clearButton) {
         // Asks for confirmation only when there is text to clear.
         if (!consoleWindow.getText().equals("")) {
            int choice = JOptionPane.showConfirmDialog(this.getParent(), "Clear all text?", "Clear", JOptionPane.YES_NO_OPTION);

            if (choice == JOptionPane.YES_OPTION) {
               consoleWindow.clearConsole();
            }
         }
      } else if (e.getSource() == saveButton) {
         dumpFile();
      } else if (e.getSource() == appendButton) {
         updateAppendButtonState(appendButton.isSelected());
      } else if (e.getSource() == openViewButton) {
         // Only inside a running workbench; the view is opened on the SWT UI thread, which is not
         // the Swing event thread, and a failure to open it is ignored.
         if (PlatformUI.isWorkbenchRunning()) {
            Display.getDefault().asyncExec(new Runnable() {
               public void run() {
                  try {
                     PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.tallarix.gear.rice.debug.opengearinfo");
                  } catch (PartInitException e) {
                  }
               }
            });
         }
      }
      else if (e.getSource() == text) {
         // Empty input is ignored and the field is left as it is.
         if (!text.getText().equals("")) {
            // Hitting Shift simulates the reception of the text
            if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
               // Simulated input is trimmed and followed by one space, and it is not added to the
               // command history.
               String str = text.getText().trim() + " ";
               simulateRx(str);
            }
            // Otherwise send it, noting whether Ctrl was held
            else {
               // Whether Ctrl was held is passed on as asCommand.
               sendMsg(text.getText(), (e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
            }

            // The field is cleared after either path.
            text.setText("");
         }
      }
   }

   /**
    * Called to simulate the reception of a packet, if supported by the label.
    * @param message The message to be simulated.
    */
   protected abstract void simulateRx(String message);

   /**
    * Send a message when requested by the user.
    * @param txt The text of the message to send.
    * @param asCommand Whether Ctrl was held when the message was entered.
    * @return <code>true</code> if the message was handled by the command line.
    */
   public boolean sendMsg( final String txt, final boolean asCommand) {
      // Every text is added to the history before routing, even when the command line does not
      // take it.
      insertCommand(txt);

      // Returns true whenever the command line is on, even if the command failed; false means
      // nothing was sent from here.
      if (isCommandLineToggled()) {
         try {
            session.writeLine(session.processCommand(session, txt.trim()));
         } catch (OfflineException e) {
            try {
               session.writeLine("OFFLINE");
            } catch (IOException e1) {
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

         return true;
      }
      else {
         return false;
      }
   }


   /**
    * Pops up a dialog box and lets the user choose a file.
    * @return The file chosen, null if none was specified.
    */
   protected File chooseFile() {
      // Shows a save dialog; for an existing file, Yes accepts it, Cancel returns null and No
      // shows the dialog again. Cancelling any save dialog returns null.
      JFileChooser fileChooser = new JFileChooser();
      int options = fileChooser.showSaveDialog(this);

      if (options != JFileChooser.CANCEL_OPTION) {
         while (fileChooser.getSelectedFile().exists()) {
            int response = JOptionPane.showConfirmDialog(this,
                  "Are you sure you want to overwrite the selected file?\n"
                  + fileChooser.getSelectedFile().getAbsolutePath());
            if (response == JOptionPane.CANCEL_OPTION) {
               return null;
            } else if (response == JOptionPane.YES_OPTION) {
               break;
            }
            options = fileChooser.showSaveDialog(this);

            if (options == JFileChooser.CANCEL_OPTION) {
               return null;
            }
         }

         return fileChooser.getSelectedFile();
      }
      else {
         return null;
      }
   }

   /**
    * Pops up a dialog box and lets the user choose a file to dump to.
    */
   private void dumpFile() {
      // If the user cancels the dialog, nothing is written.
      File selFile = chooseFile();

      if (selFile != null) {
         // Overwrites the file with the whole console text, unlike append mode. The file is closed
         // even when the write fails.
         try (BufferedWriter out = new BufferedWriter(new FileWriter(selFile.getPath()))) {
            String text = consoleWindow.getText();
            out.write(text);
         } catch (IOException ioe) {
            // A failure is only printed to standard error; the user sees no dialog.
            ioe.printStackTrace();
         }
      }
   }

   /**
    * With time stamps on, "ok" becomes "14:03:07:045   ok\n"; with them off it becomes " ok\n".
    */
   protected String createMessageWithTimestamp(String message) {
      return getTimestamp() + " " + message + "\n";
   }

   /**
    * For example a 1500-character line is shown as its first 1000 characters plus "...\n", while
    * all 1500 go to the append file.
    */
   protected void updateConsoleAndWriteToFile(String text, int textType) {
      // Truncate our text if requested
      String fullText = text;
      
      if (shouldLimitOutput(fullText)) {
         text = fullText.substring(0, MAX_LINE_LENGTH) + "..." + "\n";
      }
      
      
      consoleWindow.updateConsole(text, textType);
      writeMessageToFile(fullText, textType);
   }

   private boolean shouldLimitOutput(String text) {
      // Only the exact lower-case value "false" turns truncation off; a line of exactly 1000
      // characters is never cut.
      if ("false".equals( System.getProperty( LINE_LIMIT)) || (text.length() <= MAX_LINE_LENGTH)) {
         return false;
         
      } else {
         return true;
      }
   }
}
