/*
 * A JTextArea console that shows text written from any thread and lets the user type commands
 * after the last output line, sending completed lines through the owning AbstractDebugPanel.
 * Output is collected in a buffer guarded by writeLock. An UpdateConsole thread flushes that
 * buffer onto the event thread every 100 ms, or sooner once 700 characters are waiting. A
 * DocumentFilter tracks currentPromptPosition, the offset of the last output newline, and
 * commandListSoFar, the text typed after it; finished lines are split and sent 300 ms apart by
 * daemon CommandThread workers. A CleanUpThread trims the oldest lines every 500 ms, and dispose
 * ends all loops through stayAlive.
 */
package com.tallarix.gear.rice.debug;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;

/**
 * 
 * It is used for display and debugging purpose only.
 *
 */
public class ConsoleWindow extends JTextArea
{
	/**
	 * Guards scrollLock and makes toggling it wait for a trim in progress.
	 */
	private Object mutex = new Object();
	private static final long serialVersionUID = 1L;
	/**
	 * Trimming only happens when this is above zero.
	 */
	private int maxNumLines;
	
	/**
	 * Text typed after the prompt that has not been sent yet.
	 */
	private StringBuffer commandListSoFar = new StringBuffer(1000);
	
	/**
	 * When marking is on, the first three types get the prefixes O:, E: and I:; CLI text gets
	 * none.
	 */
	public static final int TEXT_TYPE_OUTBOUND = 0;
	public static final int TEXT_TYPE_ERROR = 1;
	public static final int TEXT_TYPE_INCOMING = 2;
	public static final int TEXT_TYPE_CLI = 3;
	
	public static final String prompt= "";
	public static final String newline="\n";
	/**
	 * Offset of the last newline written as output; -1 means there is none and user text starts at
	 * offset 0. For example, inserting "abc\n" at 0 sets it to 0+4-1=3, so removals are only
	 * allowed from offset 4.
	 */
	private int currentPromptPosition = -1;
	
	private AbstractDebugPanel window;
	private boolean textTypeMarked = false;
	
	// Caret which does not follow the end
	private class NoScrollCaret extends DefaultCaret
	{
		private static final long serialVersionUID = 1L;
		
		public NoScrollCaret()
		{
			setBlinkRate(500);
		}
		
		protected void adjustVisibility(Rectangle rect) 
        {
        	if (!scrollLock || insertByHand)
        	{
				super.adjustVisibility(rect);
				// Set this flag to false after the caret moves due to caret updates
				if (insertByHand)
					insertByHand = false;
			}
        }
	}
	
	/**
	 * A document filter which ensures that the only changes applied to the
	 * document mutate text at or beyond prompt position
	 */
	private DocumentFilter filter = new DocumentFilter()
	{
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
				throws BadLocationException {

			// The prompt moves only when the inserted text ends with a newline; "ok\n" at offset
			// 10 puts it at 10+3-1=12, the newline's offset.
			if (string.endsWith(newline))
			{
				currentPromptPosition = offset+string.length()-1;
			}
			
			fb.insertString(offset, string, attr);
			
			// Unless scroll is locked, the caret jumps to the end so the view follows new output.
			if (!scrollLock)
				setCaretPosition(getDocument().getLength());
		}
		
		public void remove(FilterBypass fb, int offset, int length)
				throws BadLocationException 
		{			
			// Text at or before the prompt can be removed only by line trimming, which also shifts
			// the prompt back by the removed length. Trimming runs on its own thread, so an edit on
			// the event thread never counts as trimming.
			boolean trimming = removeLine && !SwingUtilities.isEventDispatchThread();
			if (offset > currentPromptPosition || trimming)
			{
				fb.remove(offset, length);
				
				if (trimming)
				{
					currentPromptPosition = currentPromptPosition-length;
				}
				
				// After a user deletion, the pending command is read back from the document. The
				// read starts at the prompt's newline itself, which sendCommand's trim and newline
				// split later drop. -1 is treated as 0 only for the read and is then restored.
				if (!commandListSoFar.toString().equals("") && !trimming)
				{
					Document doc = fb.getDocument();
					
					commandListSoFar.delete(0, commandListSoFar.length());
					if (currentPromptPosition == -1)
						currentPromptPosition = 0;
					String cmd = doc.getText(currentPromptPosition, doc.getLength()-currentPromptPosition);
					if (currentPromptPosition == 0)
						currentPromptPosition = -1;
					
					commandListSoFar.append(cmd);
				}
			}
		}
		
		/*
		 * Use this buggy method to detect if the user type or paste text into the text area
		 * Insertion of text this way will append text to the prompt
		 * Also set caret position to be the total length of the document. 
		 * */
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException
		{
			// Trimming's replaceRange arrives here from its own thread and is passed straight
			// through; the prompt moves back by the removed length.
			if (removeLine && !SwingUtilities.isEventDispatchThread())
			{
				fb.replace(offset, length, text, attrs);
				currentPromptPosition = currentPromptPosition-length;
			}
			else
			{
				insertByHand = true;
				Document doc = fb.getDocument();
				
				// Typing or pasting at or before the prompt is redirected to the end of the
				// document.
				if (offset <= currentPromptPosition)
				{
					offset = doc.getLength();
					setCaretPosition(doc.getLength());
				}
				
				// On Enter, an empty buffer first takes the typed text, so sendCommand has
				// something to split. The newline is then inserted and the prompt advances by one.
				if (text.endsWith(newline))
				{
					if (commandListSoFar.length() == 0)
						commandListSoFar.append(text);
					sendCommand();
					text = new StringBuilder(text).toString();
					fb.insertString(offset, text, attrs);
					currentPromptPosition = currentPromptPosition+1;
				}
				else
				{
					if (!text.equals(""))
					{
						// A paste that contains a newline but does not end with one: the buffer
						// plus the text are split on newlines, every complete line is sent, and
						// the last piece stays as the unfinished command. For example, buffer "a"
						// and paste "b\nc" send "ab" and keep "c".
						if (text.contains(newline))
						{
							fb.insertString(offset, text, attrs);
							StringTokenizer token = new StringTokenizer(
									new StringBuilder(commandListSoFar.toString()).append(text).toString(), newline);
							
							ArrayList<String> list = new ArrayList<String>();
							while (token.hasMoreTokens())
							{
								String cmd = token.nextToken();
								list.add(cmd);
							}
							
							commandListSoFar.delete(0, commandListSoFar.length());
							commandListSoFar.append(list.remove(list.size()-1));
							Thread worker = new Thread(new CommandThread(list), "Debug Command Sending Thread" );
							worker.setDaemon(true);
							worker.start();
						}
						else if (offset <= doc.getLength()-1)
						{
							fb.replace(offset, length, text, attrs);

							if (currentPromptPosition == -1)
								currentPromptPosition = 0;
							
							commandListSoFar.delete(0, commandListSoFar.length());
							String cmd = doc.getText(currentPromptPosition, doc.getLength()-currentPromptPosition);
							if (currentPromptPosition == 0)
								currentPromptPosition = -1;
							
							commandListSoFar.append(cmd);
						}
						else
						{
							// Typing at the end of the document extends the buffer and the
							// document together.
							commandListSoFar.append(text);
							fb.insertString(offset, text, attrs);
						}
					}
					else
					{
						// An empty replacement is a plain deletion and is passed through
						// unchanged.
						fb.replace(offset, length, text, attrs);
					}
				}
			}
		}
		
	};
	
	/**
	 * Set by the filter's replace path for user edits and consumed by NoScrollCaret.
	 */
	private boolean insertByHand = false;
	
	private void sendCommand()
	{
		if (!commandListSoFar.toString().equals(""))
		{
			// The buffer is trimmed and split on newlines; StringTokenizer drops empty lines, so
			// an Enter on an empty buffer sends nothing. Sending runs on its own daemon thread, so
			// the 300 ms gaps never block the event thread.
			StringTokenizer token = new StringTokenizer(commandListSoFar.toString().trim(), newline);
			commandListSoFar.delete(0, commandListSoFar.length());
			
			ArrayList<String> list = new ArrayList<String>();
			while (token.hasMoreElements())
			{
				String cmd = token.nextToken();
				list.add(cmd);
			}
			Thread worker = new Thread(new CommandThread(list), "Debug Command Sending Thread" );
			worker.setDaemon(true);
			worker.start();		
		}
	}
	
	private class CommandThread implements Runnable
	{
		private ArrayList<String> cmdList;
		/**
		 * Pause in milliseconds between consecutive commands.
		 */
		private long time = 300;
		
		public CommandThread(ArrayList<String> list)
		{
			cmdList = list;
		}
		
		public void setIntervalTime(long time)
		{
			this.time = time;
		}
		
		public void run() 
		{
			sendCommands();
		}
		
		protected void sendCommands()
		{
			int index = 0;
			// Stops early once dispose clears stayAlive. A window set to null by dispose makes
			// sendMsg throw NullPointerException, which is caught.
			while (stayAlive && index < cmdList.size())
			{
				try
				{
						window.sendMsg(cmdList.get(index++), false);
						Thread.sleep(time);
				}
				catch (InterruptedException ex){}
				catch (NullPointerException ex){}
			}
			cmdList = null;
		}
	}
	
	public ConsoleWindow(int lines, AbstractDebugPanel window)
	{
		setEditable(true);
		this.window = window;
		maxNumLines = lines;
		
		((AbstractDocument)getDocument()).setDocumentFilter(filter);
		append(prompt);
		
		setScrollLock(false);
		
		// The look-and-feel's mono font is used if one is defined; otherwise an 11-point
		// Monospaced font.
		Font f = UIManager.getFont("Fonts.mono");
		if (f != null)
			setFont(f);
		else
			setFont(new Font("Monospaced", Font.PLAIN, 11));
		setCaret(new NoScrollCaret());
		
		// Both background loops are daemons and run until dispose clears stayAlive.
		Thread cleanUpThread = new Thread(new CleanUpThread(), "Debug Console Size Maintenance");
		cleanUpThread.setDaemon(true);
		cleanUpThread.start();
		
		updateConsoleThread = new Thread(new UpdateConsole(), "Update Console Thread");
		updateConsoleThread.setDaemon(true);
		updateConsoleThread.start();
	}
	
	public void copyAllToSystemClipBoard()
	{
		// With no selection, the whole console text goes to the system clipboard; otherwise only
		// the selection is copied.
		if (getSelectedText() == null)
		{
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection data = new StringSelection(getText());
			clipboard.setContents(data, data);
		}
		else
		{
			copy();
		}
	}
	
	public void clearConsole()
	{
		// setText must run on the event thread, so calls from other threads are queued.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(
					new Runnable()
					{
						public void run() {
							cleanUpConsole();
						}
					});
		}
		else
		{
			cleanUpConsole();
		}
	}
	
	private void cleanUpConsole()
	{
		// Resetting the prompt first matters: setText goes through the filter's replace, and with
		// the prompt at -1, offset 0 is not redirected to the end, so the whole text is removed.
		currentPromptPosition = -1;
		setText("");
		commandListSoFar.delete(0, commandListSoFar.length());
	}
	
	private boolean stayAlive = true;
	public void dispose()
	{
		// The loops stop at their next check of the flag; sends after this point fail because
		// window is null.
		stayAlive = false;
		window = null;
	}
	
	
	private boolean scrollLock = false;
	/**
	 * Locking also pauses trimming, so the text under the view does not shift.
	 */
	public void setScrollLock(boolean lock)
	{
		synchronized(mutex)
		{
			scrollLock = lock;
		}
	}
	
	public void setTextTypeMarked(boolean marked)
	{
		// Only affects text written after the change.
		textTypeMarked = marked;
	}
	
	public void updateConsole(String text, int textType)
	{
		writeDelayToConsole(text, textType);
	}
	
	private Thread updateConsoleThread = null;
	private StringBuilder content = new StringBuilder(1000);
	private Object writeLock = new Object();
	
	private void writeDelayToConsole(String text, int textType)
	{
		synchronized(writeLock)
		{
			if (textTypeMarked)
			{
				switch (textType)
				{
				case TEXT_TYPE_OUTBOUND: text = new StringBuilder("O:").append(text).toString(); break;
				case TEXT_TYPE_ERROR: text = new StringBuilder("E:").append(text).toString(); break;
				case TEXT_TYPE_INCOMING: text = new StringBuilder("I:").append(text).toString(); break;
				default: break;
				}
			}
			
			content.append(text);
			
			// At 700 or more waiting characters, the update thread is interrupted to flush now
			// instead of finishing its 100 ms sleep. The buffer is shrunk when its capacity is
			// over three times its length; for example, 4000/800 gives 5.
			if (content.length() >= 700)
			{
				if ((content.capacity()/content.length())>3)
					content.trimToSize();
				updateConsoleThread.interrupt();
			}
		}
	}
	
	// Thread to update console
	private class UpdateConsole implements Runnable
	{
		public UpdateConsole()
		{}
		
		public void run()
		{
			while (stayAlive) 
			{
				try {
					if (content.length()>0)
						setConsoleWindowToDisplayText();
					Thread.sleep(100);
				} catch (InterruptedException e) { }
			}
		}
		
		private void setConsoleWindowToDisplayText()
		{
			// The buffer is taken and cleared under writeLock, then appended outside the lock
			// through the filter's insertString.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					String msg = "";
					synchronized(writeLock)
					{
						msg = content.toString();
						content.delete(0, content.length());
					}
					append(msg);
				}
			});
		}
	}
	
	/**
	 * True only while CleanUpThread is trimming; the filter checks it together with being off the
	 * event thread.
	 */
	private boolean removeLine = false;
	
	private class CleanUpThread implements Runnable
	{
		private int waitTime = 500;
		
		public CleanUpThread()
		{}
		
		public void run()
		{
			while (stayAlive) 
			{
				try {
					Thread.sleep(waitTime);
					if (stayAlive)
						removeLines();
				} catch (InterruptedException e) {}
			}
		}
		
		private void removeLines()
		{
			synchronized(mutex)
			{
				// No trimming while scroll is locked.
				if (!scrollLock)
				{
					Element root = getDocument().getDefaultRootElement();
				
					int current = 0;
					int lines = root.getElementCount();
					if (maxNumLines > 0 && lines > maxNumLines)
					{	
						lines = lines - maxNumLines - 1;
						Element lineToDelete = root.getElement(lines);
						if (lineToDelete!= null)
						{
							removeLine = true;
							current = lineToDelete.getEndOffset();
							// This call runs off the event thread, which is how the filter
							// recognises it as trimming and moves the prompt back.
							replaceRange("", 0, current-1);
							removeLine = false;
						}
					}
				}
			}
		}
	}
}
