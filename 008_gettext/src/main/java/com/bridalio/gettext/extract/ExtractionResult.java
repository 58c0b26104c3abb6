/*
 * Collects extracted texts keyed by their text, so each message appears once with all its
 * locations merged. Results from several files are combined through merge, and getExtractedTexts
 * returns them sorted by text.
 */
package com.bridalio.gettext.extract;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

/**
 * Class to wrap result of single file extraction for further merging.
 */
public class ExtractionResult {

	private final Map<String, ExtractedText> extractedTexts = new HashMap<String, ExtractedText>();
	
	public ExtractionResult() {
		this(Collections.<ExtractedText> emptyList());
	}
	
	public ExtractionResult(Collection<ExtractedText> extractedTexts) {
		for (ExtractedText extractedText : extractedTexts) {
			addExtractedText(extractedText);
		}
	}
	
	public void addExtractedText(ExtractedText extractedText) {
		// A repeated text replaces the stored entry with a merged copy, because ExtractedText
		// itself never changes.
		if (this.extractedTexts.containsKey(extractedText.getText())) {
			this.extractedTexts.put(extractedText.getText(), this.extractedTexts.get(extractedText.getText()).merge(extractedText));
		} else {
			this.extractedTexts.put(extractedText.getText(), extractedText);
		}
	}
	
	public void merge(ExtractionResult extractionResult) {
		for (ExtractedText extractedText : extractionResult.getExtractedTexts()) {
			addExtractedText(extractedText);
		}
	}
	
	public SortedSet<ExtractedText> getExtractedTexts() {
		// Returns a snapshot, so later additions do not affect it.
		return ImmutableSortedSet.copyOf(extractedTexts.values());
	}
}
