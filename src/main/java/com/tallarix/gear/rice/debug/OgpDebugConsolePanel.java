/*
 * Debug console for an OgpDevice. It logs received packets, sent packets and device debug
 * messages, sends typed commands either as DebugCommand text or as hex-encoded raw packets,
 * injects fake received packets, and shows device initialization progress in a progress bar.
 * setDevice moves the debug listener from the old device to the new one, and the incoming and
 * outgoing toggles add or remove the packet and send listeners. Progress updates are always
 * applied on the Swing event thread.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.OgpCmdSendListener;
import com.tallarix.gear.device.OgpDevice;
import com.tallarix.gear.device.OgpDeviceDebugListener2;
import com.tallarix.gear.ogp.DebugCommand;
import com.tallarix.gear.ogp.OgpPacket;
import com.tallarix.gear.ogp.OgpPacketHandler;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.rice.debug.ogp.PacketOgpRequest;

import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class OgpDebugConsolePanel extends AbstractDebugPanel implements OgpCmdSendListener, OgpDeviceDebugListener2, OgpPacketHandler
{

	/**
	 * Created in createTopPanel; initUpdate writes to it and needs it to exist.
	 */
	private JProgressBar init;

	private static final long serialVersionUID = 1L;

	public OgpDebugConsolePanel()
	{
		super();
	}

	public OgpDebugConsolePanel(OgpDevice device)
	{
		super();
		this.setDevice(device);
	}

	@Override
	protected JPanel createTopPanel()
	{
		JPanel topPanel = super.createTopPanel();
		this.init = new JProgressBar();
		this.init.setStringPainted(true);
		this.addToTopPanel(topPanel, this.init);
		return topPanel;
	}

	@Override
	public synchronized void setDevice(Device device)
	{
		Device old = this.getDevice();
		// Listeners are detached only when the device really changes, so setting the same device
		// again keeps its registrations.
		if(old instanceof OgpDevice && old != device)
		{
			((OgpDevice) old).removeDebugListener(this);
			((OgpDevice) old).removeAllPacketListener(this);
			((OgpDevice) old).removeSendListener(this);
		}

		super.setDevice(device);

		if(old != device && device instanceof OgpDevice)
		{
			((OgpDevice) device).addDebugListener(this);
			// Reapplies the current toggle states so the packet and send listeners on the new
			// device match the checkboxes.
			this.incomingToggled(this.isIncomingToggled());
			this.outgoingToggled(this.isOutgoingToggled());
			// An already initialized device shows a full bar; a null device resets the bar to 0 of
			// 100.
			if(device.isInitialized())
				this.initUpdate(100, 100, null);
		}
		else if(device == null)
			this.initUpdate(0, 100, null);
	}

	@Override
	public boolean sendMsg(String msg, boolean asDebug)
	{
		// The base class gets the first chance to handle the message; only if it declines does the
		// OGP handling run.
		if(super.sendMsg(msg, asDebug))
			return true;
		OgpDevice device = (OgpDevice) this.getDevice();
		if(device == null)
			return false;

		if(asDebug)
		{
			// Reads the command field rather than msg; the first whitespace-separated token is the
			// hex packet type and the rest are hex body bytes, so "1A 01 ff" gives type 26 and
			// body {1, -1}.
			String commandText = this.getCommandText().trim() + " ";
			try
			{
				String[] byteStrs = commandText.split("\\s+");
				if(byteStrs[0].length() > 0)
				{
					int type = Integer.parseInt(byteStrs[0], 16);
					byte[] bodyBytes = new byte[byteStrs.length - 1];
					for(int i = 0; i < bodyBytes.length; i++)
						bodyBytes[i] = (byte) Integer.parseInt(byteStrs[i + 1], 16);

					this.clearCommandText();
					OgpPacket pack = new OgpPacket(device.getSlot() + 16, 2, type, bodyBytes);
					this.getConsoleWindow().updateConsole("Raw Send: " + pack + "\n", ConsoleWindow.TEXT_TYPE_INCOMING);
					device.send(new PacketOgpRequest(pack));
				}
				else
					return false;
			}
			catch(Exception ex)
			{
				this.getConsoleWindow().updateConsole("Exception with " + commandText + "\n" + ex.getClass().getName() + ": "
						+ ex.getMessage(), ConsoleWindow.TEXT_TYPE_ERROR);
				return false;
			}
		}
		else
		{
			try
			{
				// The plain path sends msg as text in a DebugCommand; an IOException is reported
				// as no response.
				device.send(new DebugCommand(msg));
			}
			catch(IOException e1)
			{
				this.getConsoleWindow().updateConsole("No response from device\n" + e1.getLocalizedMessage() + "\n", ConsoleWindow.TEXT_TYPE_ERROR);
				return false;
			}
		}
		return true;
	}

	@Override
	public void dispose()
	{
		// setDevice(null) detaches every listener and resets the bar before the base panel is
		// disposed.
		this.setDevice(null);
		super.dispose();
	}

	@Override
	protected void incomingToggled(boolean on)
	{
		// No null check: this assumes a device is set, which holds when setDevice calls it right
		// after attaching an OgpDevice.
		OgpDevice device = (OgpDevice) this.getDevice();
		if(!on)
			device.removeAllPacketListener(this);
		else
			device.addAllPacketListener(this);
	}

	@Override
	protected void outgoingToggled(boolean on)
	{
		OgpDevice device = (OgpDevice) this.getDevice();
		if(!on)
			device.removeSendListener(this);
		else
			device.addSendListener(this);
	}

	@Override
	protected void simulateRx(String str)
	{
		OgpDevice device = (OgpDevice) this.getDevice();
		try
		{
			// Uses the same hex format as sendMsg, but the packet goes to device.packetReceived as
			// though the device had sent it, and the text goes to insertCommand.
			String[] byteStrs = str.split("\\s+");
			if(byteStrs[0].length() > 0)
			{
				int type = Integer.parseInt(byteStrs[0], 16);
				byte[] bodyBytes = new byte[byteStrs.length - 1];
				for(int i = 0; i < bodyBytes.length; i++)
					bodyBytes[i] = (byte) Integer.parseInt(byteStrs[i + 1], 16);

				this.clearCommandText();
				OgpPacket pack = new OgpPacket(device.getSlot() + 16, 2, type, bodyBytes);
				this.getConsoleWindow().updateConsole("Fake Receive: " + pack + "\n", ConsoleWindow.TEXT_TYPE_INCOMING);
				this.insertCommand(str.trim());
				device.packetReceived(pack);
			}
		}
		catch(Exception ex)
		{
			this.getConsoleWindow().updateConsole("Exception with " + str + "\n" + ex.getClass().getName() + ": " + ex.getMessage(),
					ConsoleWindow.TEXT_TYPE_ERROR);
		}
	}

	public void packetReceived(OgpPacket packet)
	{
		// log to console and file
		this.updateConsoleAndWriteToFile(createMessageWithTimestamp(packet.toString()), ConsoleWindow.TEXT_TYPE_INCOMING);
	}

	public void packetSent(OgpPacket packet)
	{
		this.updateConsoleAndWriteToFile(createMessageWithTimestamp(packet.toString()), ConsoleWindow.TEXT_TYPE_OUTBOUND);
	}

	public void debugMessageReceived(OgpPacket packet)
	{
		// if we're getting all packets as well, no point in
		// duplicating info, just let the packetReceived() handle it
		if(this.isIncomingToggled())
			return;
		// Prints only the packet's content string from offset 0, not the whole packet.
		this.updateConsoleAndWriteToFile(createMessageWithTimestamp(packet.getContentString(0)), ConsoleWindow.TEXT_TYPE_INCOMING);
	}

	public void debugMessage(String message)
	{}

	public void initUpdate(final int progress, final int total, final ObjectID currentOID)
	{
		// Swing components must be changed on the event thread, so a call from another thread
		// posts itself there with the same arguments and returns.
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					OgpDebugConsolePanel.this.initUpdate(progress, total, currentOID);
				}
			});
			return;
		}

		// The maximum is raised to at least progress so the value never exceeds it; progress 120
		// of total 100 gives a maximum of 120.
		final int realTotal = Math.max(progress, total);

		// The range is reset only when the maximum changes, so repeated updates with the same
		// total only move the value.
		if(this.init.getMaximum() != realTotal)
			this.init.getModel().setRangeProperties(progress,
					/* extent */0, 0, realTotal,
					/* valueIsAdjusting */false);

		this.init.setValue(progress);

		// With progress 40 of 100 and no initialized device, the text reads "Building Parameters
		// 40 of 100"; once progress equals total or the device is initialized, it reads "Device
		// Initialized".
		if(progress != total && (this.getDevice() == null || !this.getDevice().isInitialized()))
		{
			if(currentOID == null)
				init.setString("Building Parameters " + progress + " of " + total);
			else
				init.setString("Building Parameters " + progress + " of " + total + " (" + currentOID + ")");
		}
		else
			this.init.setString("Device Initialized");
	}
}
