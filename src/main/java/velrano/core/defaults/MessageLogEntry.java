package velrano.core.defaults;

import velrano.core.Identifiable;
import velrano.core.Identifier;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Message log entry wraps the data in a regular log entry
 */
public class MessageLogEntry extends LogRecord implements Message {

	/**
	 * Dummy identifier object that is used when no source object is available. 
	 */
	private static final Identifier dummyIdentifier = new Identifier() {
		/* dummy identifier with dummy implementation */
		public final String getName() {
			// Every name getter returns the same "Unknown" text, so an entry without a source
			// still has an originator that can be printed. Code should never need to null-check
			// getOriginator().
			return "Unknown";
		}
	
		public final String getQualifiedLongName() {
			return "Unknown";
		}
	
		public final String getQualifiedShortName() {
			return "Unknown";
		}
			
		public final String getShortName() {
			return "Unknown";
		}

		public final short getType() {
			// Zero is returned as the type of the placeholder originator.
			return 0;
		}
	};

	/**
	 * Identifier of object that originated the message.
	 */
	private Identifier originator = null;

	/**
	 * LogService to which entries are sent.
	 */
	private static MessageLog log = null;
	
	/**
	 * Console dumper of the message log.
	 */
	private static ConsoleDumper consoleDumper = new ConsoleDumper();
	
	/**
	 * Contructs new entry.
	 * <p>
	 * The severity of the entry is set to <code>INFO</code>.
	 * Such entry is a simple notification. 
	 * Resolution of timestamp is milliseconds.
	 * <p>
	 * In design by contract notation the following applies:
	 * <br>	source != null.
	 * <br>	message != null.
	 * @param source source object of the exception.
	 * @param message message of the log entry.
	 */
	public MessageLogEntry(Identifiable source, String message) {
		// This constructor never calls consoleDumper.dump, so INFO entries built here are not
		// echoed to the console, whatever the "velrano.consoleDump" threshold is.
		super(Level.INFO, message);
			
		assert message != null;

		// A null source gets the dummy identifier, so the originator is never null.
		if (source != null)
			originator = source.getIdentifier();
		else
			originator = dummyIdentifier;
		
	}
	
	/**
	 * Contructs new entry.
	 * <p>
	 * The severity of the entry is set to <code>SEVERE</code>.
	 * @param source object from which the exception originated.
	 * @param message exception message.
	 * @param exc encapsulated exception.
	 * <p>
	 * In design by contract notation the following applies:
	 * <br>	source != null.
	 * <br>	message != null.
	 * <br>	exc != null.
	 */
	public MessageLogEntry(Identifiable source, String message,
							Throwable exc) {

		// This delegates to the Identifiable constructor with a severity, which also echoes the
		// entry to the console.
		this(source, message, exc, Level.SEVERE);
		
		assert message != null;
		assert exc != null;
	}

	/**
	 * Contructs new entry.
	 * <p>
	 * The severity of the entry is set to <code>SEVERE</code>.
	 * @param id identifier of the object from which the exception originated.
	 * @param message exception message.
	 * @param exc encapsulated exception.
	 * <p>
	 * In design by contract notation the following applies:
	 * <br>	id != null.
	 * <br>	message != null.
	 * <br>	exc != null.
	 */
	public MessageLogEntry(Identifier id, String message,
							Throwable exc) {

		this(id, message, exc, Level.SEVERE);
		
		assert message != null;
		assert exc != null;
	}

	/**
	 * Contructs new entry.
	 * <p>Resolution of timestamp is milliseconds.
	 * <p>In design by contract notation the following applies:
	 * <br>	id != null.
	 * <br>	message != null.
	 * <br>	severity != null.
	 * @param id identifier of the object from which the exception originated.
	 * @param message exception message.
	 * @param exc encapsulated exception.
	 * @param severity severity of the exception.
	 */
	public MessageLogEntry(Identifiable id, String message, Throwable exc,
							Level severity) {
		super(severity, message);
		
		// With assertions disabled, a null id does not fail here. It falls back to the dummy
		// identifier below.
		assert id != null;
		assert message != null;
		assert severity != null;
		
		if (id != null)
			originator = id.getIdentifier();
		else
			originator = dummyIdentifier;

		// The exception must be set before the dump, because dump() appends
		// getThrown().getMessage() to the console line.
		setThrown(exc);
		// The echo happens inside the constructor. The delegating constructors set the method and
		// class names only after this line, but dump() reads just the level, message and thrown
		// exception.
		consoleDumper.dump(this);  
	}
	
	/**
	 * Contructs new entry.
	 * <p>Resolution of timestamp is milliseconds.
	 * <p>In design by contract notation the following applies:
	 * <br>	id != null.
	 * <br>	message != null.
	 * <br>	severity != null.
	 * @param id identifier of the object from which the exception originated.
	 * @param message exception message.
	 * @param exc encapsulated exception.
	 * @param severity severity of the exception.
	 */
	public MessageLogEntry(Identifier id, String message, Throwable exc,
							Level severity) {
		super(severity, message);

		assert message != null;
		assert severity != null;
		
		// A null Identifier is replaced by the dummy, so the originator is never null.
		originator = id;
		if (originator == null)
			originator = dummyIdentifier;

		setThrown(exc);
		consoleDumper.dump(this);  
	}
	
	/**
	 * Contructs new entry.
	 * <p>The entry is not encapsulating an exception
	 * and the resolution of the field
	 * timestamp is milliseconds.
	 * <p>In design by contract notation the following applies:
	 * <br>	source != null.
	 * <br>	message != null.
	 * <br>	severity != null.
	 * @param source source object of the exception.
	 * @param message message of the log entry.
	 * @param severity severity of the log message.
	 */
	public MessageLogEntry(Identifiable source, String message,
							Level severity) {

		// The cast is required because null would match both this four-argument overload and the
		// (Identifiable, String, String, Level) one, and the call would not compile.
		this(source, message, (Throwable)null, severity);
		
		assert message != null;
		assert severity != null;
	}
	
	/**
	 * Contructs new entry.
	 * <p>The entry is not encapsulating an exception
	 * and the resolution of the field
	 * timestamp is milliseconds.
	 * <p>In design by contract notation the following applies:
	 * <br>	source != null.
	 * <br>	message != null.
	 * <br>	severity != null.
	 * @param source source of the exception.
	 * @param message message of the log entry.
	 * @param severity severity of the log message.
	 */
	public MessageLogEntry(Identifier source, String message,
							Level severity) {

		// The cast picks the Throwable overload over (Identifier, String, String, Level).
		this(source, message, (Throwable)null, severity);
		
		assert message != null;
		assert severity != null;
	}
	
	/**
	 * Constructs new entry.
	 * <p>Exception field is set to <code>null</code>.
	 * <p>Resolution of timestamp is milliseconds.
	 * <p>In design by contract notation the following applies:
	 * <br>	source != null.	
	 * <br>	message != null.	
	 * <br>	severity != null.
	 * @param source source object of the exception.
	 * @param method name of the method that has originated entry.
	 * @param message exception message.
	 * @param severity severity of the exception.
	 */
	public MessageLogEntry(Identifiable source, String method, String message,
							Level severity) {
		this(source, message, (Throwable)null, severity);

		assert method != null;
		assert message != null;
		assert severity != null;

		// The class name is only known from an Identifiable instance. The Identifier-based
		// constructors never set it.
		if (source != null)
			setSourceClassName(source.getClass().getName());
		setSourceMethodName(method);
	}

	/**
	 * Constructs new entry.
	 * <p>Exception field is set to <code>null</code>.
	 * <p>Resolution of timestamp is milliseconds.
	 * <p>In design by contract notation the following applies:
	 * <br>	source != null.	
	 * <br>	message != null.	
	 * <br>	severity != null.
	 * @param source source (the object from which the method originated.
	 * @param method name of the method that has originated entry.
	 * @param message exception message.
	 * @param severity severity of the exception.
	 */
	public MessageLogEntry(Identifier source, String method, String message,
							Level severity) {
		this(source, message, (Throwable)null, severity);

		assert method != null;
		assert message != null;
		assert severity != null;

		setSourceMethodName(method);
	}
	
	/**
	 * Constructs new entry.
	 * <p>Resolution of timestamp is milliseconds.
	 * <p>In design by contract notation the following applies:
	 * <br>	source != null.	
	 * <br>	method != null.	
	 * <br>	message != null.	
	 * <br>	exc != null.	
	 * <br>	severity != null.
	 * @param source source object of the exception.
	 * @param method name of the method that has originated entry.
	 * @param message exception message.
	 * @param exc encapsulated exception.
	 * @param severity severity of the exception.
	 */
	public MessageLogEntry(Identifiable source, String method, String message,
							Throwable exc, Level severity) {
		this(source, message, exc, severity);

		assert method != null;
		assert message != null;
		assert severity != null;


		if (source != null)
			setSourceClassName(source.getClass().getName());
		setSourceMethodName(method);

	}
	
	/**
	 * Constructs new entry.
	 * <p>Resolution of timestamp is milliseconds.
	 * <p>In design by contract notation the following applies:
	 * <br>	id != null.	
	 * <br>	method != null.	
	 * <br>	message != null.	
	 * <br>	exc != null.	
	 * <br>	severity != null.
	 * @param source source object of the exception.
	 * @param method name of the method that has originated entry.
	 * @param message exception message.
	 * @param exc encapsulated exception.
	 * @param severity severity of the exception.
	 */
	public MessageLogEntry(Identifier source, String method, String message,
							Throwable exc, Level severity) {
		this(source, message, exc, severity);

		assert method != null;
		assert message != null;
		assert severity != null;

		setSourceMethodName(method);
	}
	
	/**
	 * Constructs new entry for indicating entry into method.
	 * <p>The finest severity level is used.
	 * <p>In design by contract notation the following applies:
	 * <br>	method != null.	
	 * <br>	params != null.
	 * @param source source object of the entry.
	 * @param method method name from which the exception originated.
	 * @param params parameters passed to the method.
	 */
	public MessageLogEntry(Identifiable source, String method, Object[] params) {
		// Entries at FINEST are echoed only when the console threshold is FINEST or ALL.
		this(source, "Entering.", (Throwable)null, Level.FINEST);
		
		assert method != null;
		assert params != null;
		
		// The parameters are stored on the record as given; they are not copied here.
		setParameters(params);

		setSourceMethodName(method);
		if (source != null)
			setSourceClassName(source.getClass().getName());
	}
	
	/**
	 * Sends this entry to the message log, if one is set.
	 */
	public void dispatch() {
		// dispatch() does nothing until setMessageLog has been called. The log is shared by all
		// entries.
		if (log == null) return;
		
		log.log(this);		
	}
	
	/**
	 * Sets the log service that is used to store the exception log entries.
	 * @param log log to set.
	 */
	public static void setMessageLog(MessageLog log) {
		// This setting is static and affects every entry. Passing null turns dispatch() off again.
		MessageLogEntry.log = log;
	}
	
	/**
	 * @see velrano.core.defaults.Message#getOriginator()
	 */
	public Identifier getOriginator() {
		return originator;
	}

	/** 
	 * Returns the encapsulated exception.
	 */
	public Throwable getException() {
		return getThrown();
	}
	
	/** 
	 * Returns the severity of the entry.
	 */
	public Level getSeverity() {
		return getLevel();
	}
	
	/** 
	 * Returns the timestamp of the entry.
	 */
	public Date getTimestamp() {
		// A new Date is created on each call, so callers can change the result without affecting
		// the record's millis.
		return new Date(getMillis());
	}

	/**
	 * @return short report of this entry.
	 */
	public String toString() {
		return DefaultLogFormatter.createShortReport(this);
	}

	/**
	 * Simple console dumper
	 */
	private static class ConsoleDumper {

		/**
		 * Level filter
		 */
		private Level level = null;

		/**
		 * Creates new console dumper
		 */
		protected ConsoleDumper() {
			// The property is read once, when the static consoleDumper is created at class load.
			// Changing it later has no effect. Level.parse accepts level names such as "WARNING"
			// or integer values such as "900".
			String strLevel = System.getProperty("velrano.consoleDump");
			if (strLevel != null) {
				try {
					level = Level.parse(strLevel);
				} catch (IllegalArgumentException e) {
					// An unparsable value leaves level null, which turns console dumping off
					// entirely.
					System.out.println("!!! Unable to set level because of: "+e.getMessage());
				}
			}
		}

		/**
		 * Dumps log entry
		 */
		protected void dump(MessageLogEntry entry) {
			if (level == null) return;
			// The comparison uses integer level values. With a WARNING (900) threshold, INFO (800)
			// entries are skipped and SEVERE (1000) entries are printed.
			if (entry.getLevel().intValue() < level.intValue()) return;

			// The exception message is appended with no separator between it and the entry
			// message.
			System.out.println(entry.getMessage()+(entry.getThrown() == null ? "" : entry.getThrown().getMessage()));
		}

	}

}
