/*
 * Serves a merchant's GET request for the quota information of one subject. The user id comes from
 * the path, and costCenterId is a required query parameter, so Spring rejects a request lacking it
 * with 400 before this method runs. The engine's SubjectQuotas result is returned unchanged as
 * JSON with status 200.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.bridalio.vault.engine.entitlement.EntitlementEngineService;
import com.bridalio.vault.engine.quota.SubjectQuotas;
import com.bridalio.vault.web.util.Metadata;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1", produces = "application/json")
@Secured({ "ROLE_API_MERCHANT" })
public class QuotaApiController {

    @Autowired
    private EntitlementEngineService entitlementEngineService;

    @RequestMapping(value = "/subject/{userId}/quota-info", method = RequestMethod.GET)
    public ResponseEntity<SubjectQuotas> getSubjectQuotas(@PathVariable String userId, @RequestParam String costCenterId, Metadata metadata) {

        // Unlike the entitlement lookup, no merchant id is passed on; only user, cost center and
        // metadata reach the service.
        SubjectQuotas response = entitlementEngineService.getSubjectQuotas(userId, costCenterId, metadata);

        return new ResponseEntity<>(response, HttpStatus.OK);
    }

}
