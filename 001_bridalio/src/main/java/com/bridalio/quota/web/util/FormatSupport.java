/*
 * Turns any object into a String through the injected ConversionService; get fails until
 * setConversionService has been called.
 */
package com.bridalio.quota.web.util;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.convert.ConversionService;

public class FormatSupport {

	private ConversionService conversionService;

	public String get(Object argument) {
		return conversionService.convert(argument, String.class);
	}

	@Required
	public void setConversionService(ConversionService conversionService) {
		this.conversionService = conversionService;
	}
}
