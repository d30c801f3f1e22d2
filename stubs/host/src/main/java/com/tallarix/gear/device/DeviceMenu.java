// Stand-in for the host's device menu: the parameter menus under one of a device's menus.
package com.tallarix.gear.device;

import com.tallarix.gear.param.OidMenu;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DeviceMenu implements Iterable<OidMenu> {
	private final List<OidMenu> menus;

	public DeviceMenu(OidMenu... menus) {
		this.menus = Arrays.asList(menus);
	}

	@Override
	public Iterator<OidMenu> iterator() {
		return menus.iterator();
	}
}
