/*
 * Exposes GET /ping, whose handler does nothing, so a request gets an empty successful response.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EntitlementPingController {

	@RequestMapping(value = "/ping", method = RequestMethod.GET)
	public void ping() {
	}
}
