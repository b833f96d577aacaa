/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

import java.io.Serializable;

/**
 * A named condition that a bit of a pattern stands for.
 */
public class Condition implements Serializable {

	private final String name;

	public Condition(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
