/*
 * Shows a JsonDevice's JSON traffic in a debug console: each message is serialized to text,
 * stamped with a time and written to both the console and its file. The base panel's incoming and
 * outgoing toggles add or remove one of two listener instances on the device, and dispose removes
 * both. Simulated receive does nothing for this device type.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.device.json.JsonDevice;
import com.tallarix.gear.device.json.JsonListenerManager;

import java.util.Map;

public class JsonDebugConsolePanel extends AbstractDebugPanel
{
	/**
	 * Held in fields so the same instance that was added can later be removed from the device.
	 */
	public JsonListenerManager.IJsonListener incomingListener = new JsonListenerManager.IJsonListener() {
		public void JsonReceived(Map<String, Object> jsonMessage)
		{
			processJsonMessage(jsonMessage, ConsoleWindow.TEXT_TYPE_INCOMING);
		}
	};

	public JsonListenerManager.IJsonListener outgoingListener = new JsonListenerManager.IJsonListener() {
		public void JsonReceived(Map<String, Object> jsonMessage)
		{
			processJsonMessage(jsonMessage, ConsoleWindow.TEXT_TYPE_OUTBOUND);
		}
	};

	private static final long serialVersionUID = 5683926262321955746L;

	public JsonDebugConsolePanel(JsonDevice device)
	{
		super(device);
	}

	@Override
	public void dispose()
	{
		// The device is captured before super.dispose() runs, so both listeners are removed from
		// the device the panel held.
		JsonDevice device = (JsonDevice) this.getDevice();
		super.dispose();
		device.removeIncomingJsonListener(this.incomingListener);
		device.removeOutgoingJsonListener(this.outgoingListener);
	}

	protected void processJsonMessage(Map<String, Object> packet, int textType)
	{
		// isLineWrap selects the serializer's formatting, so line wrapping affects how each
		// message looks in the console and the file.
		String serializedJson = JsonParserUtils.getDefault().serializeJSON(packet, this.isLineWrap());
		// log to console and file
		this.updateConsoleAndWriteToFile(createMessageWithTimestamp(serializedJson), textType);
	}

	@Override
	protected void incomingToggled(boolean on)
	{
		if(on)
			((JsonDevice) this.getDevice()).addIncomingJsonListener(this.incomingListener);
		else
			((JsonDevice) this.getDevice()).removeIncomingJsonListener(this.incomingListener);
	}

	@Override
	protected void outgoingToggled(boolean on)
	{
		if(on)
			((JsonDevice) this.getDevice()).addOutgoingJsonListener(this.outgoingListener);
		else
			((JsonDevice) this.getDevice()).removeOutgoingJsonListener(this.outgoingListener);
	}

	@Override
	protected void simulateRx(String str)
	{}
}
