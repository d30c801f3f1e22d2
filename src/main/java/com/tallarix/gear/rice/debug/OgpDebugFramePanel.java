/*
 * Pairs a slot spinner with an OgpDebugConsolePanel, so the console follows the OgpDevice that the
 * active GearFrame holds in the chosen slot. A spinner change or a new frame resolves the device
 * again, and the frame listener resolves it again when a device is added while the console has
 * none. After dispose, setActiveFrame ignores further calls.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.GearFrameListener;
import com.tallarix.gear.device.OgpDevice;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OgpDebugFramePanel extends JPanel {
    private GearFrameListener listener = new GearFrameListener() {
        // True so deviceAdded fires even for devices that are not yet initialized, letting the
        // console attach as soon as the device appears.
        public boolean isNotifyOnUninitializedDeviceAdd() {
            return true;
        }

        public void deviceAdded(GearFrame frame, Device device) {
            // checkDevice acts only when the console has no device, so an addition never replaces
            // a device already shown.
            checkDevice();
        }

        public void deviceRemoved(GearFrame frame, Device device) {
        }

        public void frameClosed(GearFrame frame, int closeReason) {
        }

        public void statusChanged(GearFrame frame, int status, String statusMessage) {
        }
    };
    /**
     * Set by dispose; once true, setActiveFrame returns at once.
     */
    private boolean closed;
    private OgpDebugConsolePanel panel;
    private GearFrame frame;

    private JPanel selector;
    private JSpinner spinner;
    private SpinnerNumberModel spinnerModel;

    private static final long serialVersionUID = 7693852440239213020L;

    public OgpDebugFramePanel() {
        super();
        this.panel = new OgpDebugConsolePanel();
        this.setLayout(new BorderLayout());

        this.selector = new JPanel();
        this.add(this.selector, BorderLayout.NORTH);
        this.add(this.panel, BorderLayout.CENTER);
        this.selector.setLayout(new GridBagLayout());
        // Slots start at 0 and step by 1 with no practical upper limit.
        this.spinnerModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
        this.spinner = new JSpinner(this.spinnerModel);

        this.selector.add(new JLabel("Slot: ", JLabel.RIGHT), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(2, 2, 5, 2), 0, 0));
        this.selector.add(this.spinner, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 5, 2), 0, 0));

        this.spinnerModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateDeviceFromUI();
            }
        });
    }

    public OgpDebugFramePanel(GearFrame frame) {
        this();
        this.setActiveFrame(frame);
    }

    public GearFrame getActiveFrame() {
        return this.frame;
    }

    public void setActiveFrame(GearFrame frame) {
        if(this.closed)
            return;
        // Setting the same frame again is a no-op, so listeners are never added twice.
        if(frame == this.frame)
            return;

        if(frame != this.frame) {
            if(this.frame != null)
                this.frame.removeGearFrameListener(this.listener);
            if(frame != null)
                frame.addGearFrameListener(this.listener);
        }
        this.frame = frame;
        // Resolves the device for the new frame; a null frame leaves the console with no device.
        this.updateDeviceFromUI();
    }

    private void updateDeviceFromUI() {
        // Off the event thread the lookup is posted, and the spinner value is read when the
        // runnable runs, not when it is posted.
        if(!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    OgpDebugFramePanel.this.setActiveDevice(spinnerModel.getNumber().intValue());
                }
            });
            return;
        }
        this.setActiveDevice(this.spinnerModel.getNumber().intValue());
    }

    private void checkDevice() {
        if(this.panel.getDevice() == null)
            this.updateDeviceFromUI();
    }

    public void setActiveDevice(int slot) {
        GearFrame frame = this.getActiveFrame();
        Device device = null;
        if(frame != null)
            device = frame.getDevice(slot);
        // An empty slot or a device that is not OGP clears the console's device.
        if(device instanceof OgpDevice)
            this.panel.setDevice(device);
        else
            this.panel.setDevice(null);
    }

    public void dispose() {
        // The frame listener is detached before closed is set, because setActiveFrame ignores
        // calls once closed is true.
        this.setActiveFrame(null);
        this.closed = true;
        this.panel.dispose();
    }
}
