// Stand-in for the host's command line: echo, use ADDRESS[PORT]:SLOT and get OID over the host's frames and devices.
package com.tallarix.gear.rice.debug.cli.api;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractCLISession implements ICommandSession {
	private static final Pattern USE = Pattern.compile("use\\s+([^\\s\\[\\]:]+)(?:\\[([^\\]]*)\\])?:(\\d+)");
	private static final Pattern GET = Pattern.compile("get\\s+(\\S+)");

	private boolean echo = true;
	private FrameWrapper frame;
	private int slot;

	/**
	 * Runs one command line and returns its reply, or null when it has nothing to say. While echo
	 * is on, the line is first written back to the session.
	 */
	@Override
	public String processCommand(ICommandSession session, String command) throws IOException {
		String line = command.trim();
		if (line.equals("echo off") || line.equals("echo on")) {
			echo = line.equals("echo on");
			return null;
		}
		if (echo) {
			session.writeLine(line);
		}
		Matcher use = USE.matcher(line);
		if (use.matches()) {
			return use(use.group(1), use.group(2), Integer.parseInt(use.group(3)));
		}
		if (frame == null) {
			return "No device in use: use ADDRESS[PORT]:SLOT first";
		}
		if (!frame.isOnline()) {
			throw new OfflineException(frame.getName() + " is offline");
		}
		Device device = frame.getFrame().getDevice(slot);
		if (device == null) {
			return "No device in slot " + slot;
		}
		Matcher get = GET.matcher(line);
		if (get.matches()) {
			ObjectID oid;
			try {
				oid = ObjectID.parse(get.group(1));
			} catch (NumberFormatException e) {
				return "Not an OID: " + get.group(1);
			}
			Param<?> param = device.getParams().get(oid);
			return param == null ? "No parameter " + oid + " on " + device.getDeviceName() : oid + " " + param.getName() + " = " + param.getValue();
		}
		return "Unknown command: " + line;
	}

	/** Finds the frame with that address (and port, when given) and uses the device in the slot. */
	private String use(String address, String port, int slot) {
		for (IIdentifiableObject object : IdentifiableObjectRegistry.getAll()) {
			if (object instanceof FrameWrapper) {
				ConnectionSettings cs = ((FrameWrapper) object).getConnectionSettings();
				if (address.equals(cs.getSetting("address")) && (port == null || port.equals(cs.getSetting("port")))) {
					Device device = ((FrameWrapper) object).getFrame().getDevice(slot);
					if (device == null) {
						return "No device in slot " + slot + " of " + address;
					}
					this.frame = (FrameWrapper) object;
					this.slot = slot;
					return "Using " + device.getDeviceName() + " at " + address + (port == null ? "" : "[" + port + "]") + ":" + slot;
				}
			}
		}
		return "No frame at " + address + (port == null ? "" : "[" + port + "]");
	}
}
