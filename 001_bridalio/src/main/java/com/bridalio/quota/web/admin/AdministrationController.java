/*
 * Maps the admin entry URLs to view names: the quota-system paths and the root all give the quota
 * subjects view, and /dashboard gives the dashboard view.
 */
package com.bridalio.quota.web.admin;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class AdministrationController {

    @RequestMapping(value = {"/quota-system/admin", "/quota-system/admin/login", "/quota-system"}, method = RequestMethod.GET)
    public String indexNoTrailingSlash() {
        // Delegates so that these paths always return the same view name as the root mapping.
        return index();
    }

    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String index() {
        return "servletRelative:/manage/quota-subjects";
    }


    @RequestMapping(value = "/dashboard", method = RequestMethod.GET)
    public String dashboard() {
        return "dashboard";
    }


}
