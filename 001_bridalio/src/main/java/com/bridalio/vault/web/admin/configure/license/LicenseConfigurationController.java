/*
 * Handles GET requests to /configure/license. It puts the license service's YPS activation flag
 * into the model as ypsActivated and returns the configure/license/activation view name.
 */
package com.bridalio.vault.web.admin.configure.license;

import com.bridalio.vault.service.LicenseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/configure/license")
public class LicenseConfigurationController {

	@Autowired
	private LicenseService licenseService;

	@RequestMapping(method = RequestMethod.GET)
	public String licenseStart(Model model) {
		model.addAttribute("ypsActivated", licenseService.isYPSActivated());
		return "configure/license/activation";
	}
}
