/*
 * Answers a merchant's GET query for a user's entitlement, open only to callers with
 * ROLE_API_MERCHANT. The engine service builds the resource from the user id, an optional cost
 * center and the request metadata, scoped to the authenticated merchant's id. The controller then
 * turns that resource into a JSON response.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.vault.engine.entitlement.EntitlementEngineService;
import com.bridalio.vault.web.util.Metadata;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.web.bind.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1", produces = "application/json")
@Secured({ "ROLE_API_MERCHANT" })
public class EntitlementApiController {

    @Autowired
    private EntitlementEngineService entitlementEngineService;

    @RequestMapping(value = "/entitlement", method = RequestMethod.GET)
    public ResponseEntity<?> getEntitlement(@RequestParam String userId, @RequestParam(required = false) String costCenterId, Metadata metadata,
            @AuthenticationPrincipal SimpleUserDetails merchant) {

        // The principal's id is parsed with Long.valueOf, so a non-numeric id throws
        // NumberFormatException; costCenterId is null when the parameter is omitted.
        EntitlementResource response = entitlementEngineService.getEntitlementResource(userId, costCenterId,
                Long.valueOf(merchant.getId()), metadata);

        // An unlimited entitlement is answered with 404 and no body instead of a resource.
        if (response instanceof UnlimitedEntitlementResource) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        return new ResponseEntity<>(response, HttpStatus.OK);
    }
}
