package com.ibm.rcp.search.ui.controls;

/**
 * Stand-in for the host client's search control; an engine that gives none gets the host's default.
 */
public abstract class AbstractSearchControl {
}
