/*
 * Read-only holder for one grouped-incidents row: a count with the level, source and short
 * description it belongs to.
 */
package com.bridalio.vault.incident;

/**
 * Used for data transferring within grouped incidents view
 */
public class IncidentGrouped {

	/**
	 * Boxed, so it stays null until something assigns it.
	 */
	private Long count;
	private IncidentLevel level;
	private IncidentSource source;
	private String shortDescription;

	public Long getCount() {
		return count;
	}

	public IncidentLevel getLevel() {
		return level;
	}

	public IncidentSource getSource() {
		return source;
	}

	public String getShortDescription() {
		return shortDescription;
	}
}
