package com.bridalio.gettext.extract;

import java.util.List;

public interface ExtractorConfiguration {
	
	/**
	 * Returns patterns to include supported files in export
	 * @return File location patterns
	 */
	public List<String> getIncludes();
	
	/**
	 * Returns patterns to exclude supported files from export
	 * @return File location patterns
	 */
	public List<String> getExcludes();
	
	/**
	 * Returns bundle name of translations
	 * @return Bundle name of translations
	 */
	public String getBundleName();
}
