package com.tallarix.gear.rice.debug;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * Extension for the swing text field that has the ability to remember commands.
 *
 *
 */
public class CommandRememberTextField extends JTextField
{
   private static final long serialVersionUID = 1L; // for serialized forms
   private int recallCounter = 0; // Keeps Track of the last command you searched
   private int addInCounter = 0; // Keeps Track of the last command you entered
   /**
    * The history is a ring of 20 entries, and the oldest is overwritten once it is full.
    */
   private static final int MAX_SIZE = 20; // Number of commands to remember
   private String[] previousCommands = new String[MAX_SIZE]; /* String array
    containing the commands up to max size. */
   public static final int UP_MOVE = 0; // User hitting the Up Arrow
   public static final int DOWN_MOVE = 1; // User hitting the down arrow

   /**
    * The one constructor for this thing, wires up the up/down command
    * history and the modified Enter keys.
    * @param columns The size of the JTextField that this is simply extending.
    */
   public CommandRememberTextField(int columns) {
      super(columns);

      addKeyListener(new KeyListener() {
         public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_UP) {
               // User hits the Up arrow and goes backwards in his command history
               setText(getCommand(UP_MOVE));
            }
            if (e.getKeyCode() == KeyEvent.VK_DOWN) {
               /* User hits the Down arrow goes forwards in his command history
                * up to the most recent one */
               setText(getCommand(DOWN_MOVE));
            }
            // JTextField's own Enter binding covers only plain Enter, so Shift and Ctrl+Enter are
            // fired here. The panel reads those modifiers from the resulting event.
            if (e.getKeyCode() == KeyEvent.VK_ENTER && (e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
               fireActionPerformed();
            }
            else if (e.getKeyCode() == KeyEvent.VK_ENTER && (e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
               fireActionPerformed();
            }
         }

         public void keyReleased(KeyEvent e) {
         }

         public void keyTyped(KeyEvent e) {
         }
      });
   }

   /**
    * Adds a command to the remember list.
    * @param command The command you are adding.
    */
   public synchronized void insertCommand(String command) {
      // Wrap around to the start of the circular buffer
      if (addInCounter == MAX_SIZE) {
         addInCounter = 0;
      }
      // After this, recallCounter points one past the newest entry, so the next Up returns it.
      previousCommands[addInCounter++] = command;
      recallCounter = addInCounter; // In Sync with User's "UP" & "DOWN" arrow
   }

   /**
    * Returns the command selected by the user based on 'Up Or Down' movements.
    * Implicitly called when the user presses the up or down arrows.
    * @param move The move that the user makes (Up or Down)
    * @return The command previously / next entered.
    */
   private synchronized String getCommand(int move) {
      // Indices wrap between 0 and 19, and empty slots return null, which clears the field. After
      // a, b and c are entered, Up gives c, then b, and Down gives c again.
      if (move == DOWN_MOVE) {
         if (recallCounter >= MAX_SIZE - 1) {
            recallCounter = -1;
         }
         ++recallCounter;
         return previousCommands[recallCounter];
      }
      if (recallCounter <= 0) {
         recallCounter = MAX_SIZE;
      }
      --recallCounter;
      return previousCommands[recallCounter];
   }
}
