/*
 * Immutable pairing of one extracted message text with the sorted set of file locations where it
 * occurs. Instances are combined with merge, which returns a new object holding the union of both
 * location sets. Instances are ordered by text alone.
 */
package com.bridalio.gettext.extract;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.SortedSet;

public class ExtractedText implements Comparable<ExtractedText> {
	private String text;
	private SortedSet<FileLocation> locations;
	
	public ExtractedText(String text, FileLocation location) {
		this(text, ImmutableSortedSet.of(location));
	}
	
	public ExtractedText(String text, Set<FileLocation> locations) {
		Preconditions.checkNotNull(text, "text cannot be null");
		Preconditions.checkNotNull(locations, "locations cannot be null");
		Preconditions.checkArgument(!locations.isEmpty(), "locations cannot be empty");
		
		this.text = text;
		// Copying into an ImmutableSortedSet sorts by FileLocation's natural order and stops
		// callers from changing the set afterwards.
		this.locations = ImmutableSortedSet.copyOf(locations);
	}
	
	/**
	 * Creates new object by merging this object and provided one. Objects should have equal text.
	 * <p></p>
	 * <b>NO OBJECTS ARE CHANGED BY THIS METHOD!</b>
	 */
	public ExtractedText merge(ExtractedText that) {
		// Merging "Save" at a.html:3 with "Save" at b.html:7 gives one "Save" with both locations.
		// Differing texts throw IllegalArgumentException.
		Preconditions.checkArgument(this.text.equals(that.getText()), "texts must match");
		return new ExtractedText(this.text, merge(this.getLocations(), that.getLocations()));
	}

	@Override
	public int compareTo(ExtractedText o) {
		// Ordering looks only at text, while equals also compares locations. Two objects with the
		// same text but different locations therefore compare as 0 yet are not equal.
		return this.text.compareTo(o.getText());
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ExtractedText that = (ExtractedText) o;

		if (locations != null ? !locations.equals(that.locations)
				: that.locations != null)
			return false;
		if (text != null ? !text.equals(that.text) : that.text != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		result = (text != null ? text.hashCode() : 0);
		result = 31 * result + (locations != null ? locations.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("LocalizedText");
		sb.append("{text='").append(text).append('\'');
		sb.append(", locations=").append(locations);
		sb.append('}');
		return sb.toString();
	}
	
	private Set<FileLocation> merge(Set<FileLocation> locations1, Set<FileLocation> locations2) {
		// A location present in both sets appears once in the result.
		return ImmutableSortedSet.copyOf(Sets.union(locations1, locations2));
	}

	public String getText() {
		return text;
	}

	public SortedSet<FileLocation> getLocations() {
		return ImmutableSortedSet.copyOf(locations);
	}
	
	public static ExtractedText of(String text, String fileName, int lineno) {
		return new ExtractedText(text, FileLocation.of(fileName, lineno));
	}
}
