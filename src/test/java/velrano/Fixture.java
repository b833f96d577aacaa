package velrano;

import velrano.core.Root;
import velrano.framework.ApplicationContext;
import velrano.models.DefaultDistributedDirectory;
import velrano.models.PropertyGroup;
import velrano.pluggable.RemoteInfo;
import velrano.simulator.SimulatorPlug;

import javax.naming.CompositeName;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * Test set-up: the root with the simulated plug installed, and devices described in the directory.
 * Each test class runs in a JVM of its own (surefire reuseForks=false).
 */
public final class Fixture {

	private static SimulatorPlug simulator = null;

	private Fixture() {
	}

	/**
	 * Initializes the root and installs the simulated plug, once per JVM.
	 */
	public static synchronized SimulatorPlug simulator() throws Exception {
		if (simulator == null) {
			Root.initialize();
			simulator = new SimulatorPlug();
			Root.getComponentManager().installComponent(simulator);
		}
		return simulator;
	}

	/**
	 * Binds the device type (its properties and commands) and the device of that type; each
	 * property is "name" or "name:ChannelClass" (a class of velrano.models.channel).
	 */
	public static RemoteInfo device(String device, String type, String[] commands, String[] properties)
		throws Exception {
		DirContext dir = DefaultDistributedDirectory.getDirectory().getInitialContext();
		RemoteInfo ri = new RemoteInfo("velrano-Simulator://" + device);
		BasicAttribute names = new BasicAttribute("properties");
		for (int i = 0; i < properties.length; i++) {
			String[] p = properties[i].split(":");
			names.add(p[0]);
			dir.bind(ri.createHierarchy(p[0]), null,
				p.length > 1 ? new BasicAttributes("type", "velrano.models.channel." + p[1]) : new BasicAttributes());
		}
		BasicAttribute cmds = new BasicAttribute("commands");
		for (int i = 0; i < commands.length; i++)
			cmds.add(commands[i]);
		BasicAttributes typeAttributes = new BasicAttributes();
		typeAttributes.put(names);
		typeAttributes.put(cmds);
		dir.bind(new CompositeName(type), null, typeAttributes);
		dir.bind(ri, null, new BasicAttributes("type", type));
		return ri;
	}

	/**
	 * A group for the device, in a new application context, set up but not connected.
	 */
	public static PropertyGroup group(RemoteInfo ri) throws Exception {
		simulator();
		PropertyGroup group = new PropertyGroup(new ApplicationContext("Test"));
		group.setRemoteInfo(ri);
		return group;
	}
}
