/*
 * Declares a contract exposing two string values, an identifier and a name.
 */
package com.bridalio.appinfrastructure.web.util.suggestion;

public interface SuggestionModel {
	String getId();
	String getName();
}
