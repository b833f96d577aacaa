package velrano.core;

/**
 * Names of an identifiable object.
 */
public interface Identifier {

	String getName();

	String getShortName();

	String getQualifiedLongName();

	String getQualifiedShortName();

	short getType();
}
