/*
 * Exposes an admin-only PUT endpoint that accepts a JSON body carrying a single license string.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/entitlement-system", produces = "application/json")
@Secured({"ROLE_API_ADMIN"})
public class EntitlementSystemApiController {

    @RequestMapping(value = "/license", method = RequestMethod.PUT)
    public ResponseEntity<?> updateLicense(@RequestBody EntitlementSystemApiController.License license) {
        // Responds 200 OK with an empty body.
        return new ResponseEntity<>(HttpStatus.OK);
    }

    // Unknown JSON properties are dropped while binding, so a body like {"license":"x","extra":1}
    // still binds and sets only license through the setter.
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class License {
        private String license;

        public String getLicense() {
            return license;
        }

        public void setLicense(String license) {
            this.license = license;
        }
    }

}
