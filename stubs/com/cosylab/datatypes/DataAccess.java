/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

/**
 * A view through which a property's value is read and written.
 */
public interface DataAccess {
}
