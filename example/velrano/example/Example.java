/*
 * Parses a device name and a whole-number value from the arguments, then builds a simulated setup:
 * the root with a simulator plug and an authentication service, and directory entries for a
 * power-supply type, a device of that type and its three channels. It seeds a maximum inside the
 * simulator, connects a property group to the device, writes the value to "current", reads it
 * back, and prints units, maximum and command names. It then runs "on" and tears everything down.
 */
package velrano.example;

import velrano.core.Root;
import velrano.core.defaults.AuthenticationService;
import velrano.core.defaults.User;
import velrano.framework.ApplicationContext;
import velrano.models.DefaultDistributedDirectory;
import velrano.models.PropertyGroup;
import velrano.models.channel.LongChannel;
import velrano.pluggable.RemoteInfo;
import velrano.simulator.SimulatorPlug;

import java.util.Arrays;

import javax.naming.CompositeName;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * Reaches a simulated power supply: sets its current and reads it back, reads two
 * characteristics, lists and executes a command.
 * Arguments: device name and value, e.g. "PS1 42".
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// With no arguments the run uses device "PS1" and value 42.
		String device = args.length > 0 ? args[0] : "PS1";
		String text = args.length > 1 ? args[1] : "42";
		long value;
		try {
			// A non-integer such as "4.2", or a number beyond the long range, prints a message and
			// returns before any setup.
			value = Long.parseLong(text);
		} catch (NumberFormatException e) {
			System.out.println("'" + text + "' is not a whole number.");
			return;
		}

		// Returns at once if the root already exists, so repeated calls keep the first component
		// manager.
		Root.initialize();
		SimulatorPlug simulator = new SimulatorPlug();
		// installComponent initializes a component that is a plug before keeping it; a failure
		// surfaces as UnableToInstallComponentException out of main.
		Root.getComponentManager().installComponent(simulator);
		// The user is named after the JVM's user.name property; the service only holds it.
		Root.getComponentManager().installComponent(new AuthenticationService(new User(System.getProperty("user.name"))));

		// the device type, the device and its properties, as the directory describes them
		DirContext dir = DefaultDistributedDirectory.getDirectory().getInitialContext();
		BasicAttribute properties = new BasicAttribute("properties");
		properties.add("current");
		properties.add("status");
		properties.add("mode");
		BasicAttribute commands = new BasicAttribute("commands");
		commands.add("on");
		commands.add("off");
		BasicAttributes type = new BasicAttributes();
		type.put(properties);
		type.put(commands);
		// The type entry lists the property names and command names; getCommandNames later prints
		// the "commands" values.
		dir.bind(new CompositeName("PowerSupply"), null, type);
		RemoteInfo ri = new RemoteInfo("velrano-Simulator://" + device);
		dir.bind(ri, null, new BasicAttributes("type", "PowerSupply"));
		BasicAttributes current = new BasicAttributes("type", "velrano.models.channel.LongChannel");
		current.put("units", "A");
		// The "units" attribute "A" is what getUnits prints as the directory's units.
		dir.bind(ri.createHierarchy("current"), null, current);
		dir.bind(ri.createHierarchy("status"), null, new BasicAttributes("type", "velrano.models.channel.StringChannel"));
		dir.bind(ri.createHierarchy("mode"), null, new BasicAttributes("type", "velrano.models.channel.PatternChannel"));

		// what the device itself holds
		simulator.setValue(device + "/current/maximum", new Long(100));

		ApplicationContext context = new ApplicationContext("Example");
		PropertyGroup group = new PropertyGroup(context);
		group.setRemoteInfo(ri);
		group.connect();

		// The cast throws ClassCastException if the group's "current" member is not a LongChannel.
		LongChannel channel = (LongChannel) group.get("current");
		channel.setValue(value);
		System.out.println("current: " + channel.getValue());
		System.out.println("units (directory): " + channel.getUnits());
		System.out.println("maximum (device): " + channel.getMaximum());
		System.out.println("commands: " + Arrays.asList(group.getCommandNames()));
		group.executeCommand("on");
		System.out.println("command 'on': done");

		// Teardown runs in the reverse order of setup, with the context that created the group
		// destroyed last.
		group.disconnect();
		group.destroy();
		context.destroy();
	}
}
