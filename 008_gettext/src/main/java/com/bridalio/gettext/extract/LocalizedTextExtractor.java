package com.bridalio.gettext.extract;

import java.io.File;
import java.util.List;

public interface LocalizedTextExtractor {
	
	/**
	 * @return name of the extractor
	 */
	public String getName();
	
	/**
	 * @return list of supported file extensions
	 */
	public List<String> getSupportedFileExtensions();
	
	/**
	 * @param file file to extract localized texts from
	 * @return result holding the extracted localizable texts
	 */
	public ExtractionResult extractLocalizedTexts(File file);
	
	public ExtractorConfiguration getDefaultConfiguration();
}
